/*
 * Carries a required fcmToken; platform defaults to "android", and deviceModel and osVersion
 * default to null.
 */
package com.zalritec.khelwala.core.network.api

data class RegisterDeviceRequest(
    val fcmToken: String,
    val platform: String = "android",
    val deviceModel: String? = null,
    val osVersion: String? = null
)
