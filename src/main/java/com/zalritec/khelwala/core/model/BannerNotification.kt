/*
 * Compose-stable banner content with an id, title, message, NotificationType, and an optional
 * action URL and label.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable

@Immutable
data class BannerNotification(
    val id: String,
    val title: String,
    val message: String,
    val type: NotificationType,
    val actionUrl: String? = null,
    val actionText: String? = null
)
