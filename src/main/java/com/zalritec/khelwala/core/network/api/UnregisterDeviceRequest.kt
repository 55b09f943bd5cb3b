package com.zalritec.khelwala.core.network.api

/**
 * The FCM token to stop sending pushes to.
 */
data class UnregisterDeviceRequest(
    val token: String
)
