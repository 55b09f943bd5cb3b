/*
 * One notification as received; icon and action fields may be absent, and priority defaults to
 * zero.
 */
package com.zalritec.khelwala.core.network.api

data class NotificationDto(
    val id: String,
    val title: String,
    val message: String,
    val type: String,
    val icon: String? = null,
    val actionUrl: String? = null,
    val actionText: String? = null,
    val priority: Int = 0,
    val createdAt: String
)
