/*
 * Immutable data for one in-app notification shown in the Compose UI.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable

/**
 * Marks the class as never changing after construction, so Compose can skip recomposing when an
 * equal instance is passed again.
 */
@Immutable
data class AppNotification(
    val id: String,
    val title: String,
    val message: String,
    val type: NotificationType,
    val icon: String? = null,
    val actionUrl: String? = null,
    val actionText: String? = null,
    val priority: Int = 0,
    val createdAt: String,
    val isRead: Boolean = false
)
