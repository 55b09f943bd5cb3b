package app.notification

import app.activity.ActivityHelper

/**
 * A request to open [link].
 */
data class Open(val link: DeepLink) : ActivityHelper()
