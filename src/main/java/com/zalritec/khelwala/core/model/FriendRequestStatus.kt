/*
 * Serializable states for a friend request, each encoded by its constant name.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class FriendRequestStatus {
    PENDING,
    ACCEPTED,
    REJECTED,
}
