/*
 * Serializable friendship states, which include blocking where request states have rejection.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class FriendStatus {
    PENDING,
    ACCEPTED,
    BLOCKED,
}
