/*
 * Serializable enum of the five values a room's status can take.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class RoomStatus {
    WAITING, READY, IN_PROGRESS, COMPLETED, CANCELLED
}
