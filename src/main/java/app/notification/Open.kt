package app.notification

import app.notification.PushDestination as ActivityHelper

/**
 * A request to open [link].
 */
data class Open(val link: DeepLink) : ActivityHelper()
