/*
 * Pairs a notification id with a user id, and both are required non-null strings.
 */
package com.zalritec.khelwala.core.network.api

data class RecordNotificationClickRequest(
    val notificationId: String,
    val userId: String
)
