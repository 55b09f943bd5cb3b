/*
 * Request body naming which notification a given user has read.
 */
package com.zalritec.khelwala.core.network.api

data class MarkNotificationReadRequest(
    val notificationId: String,
    val userId: String
)
