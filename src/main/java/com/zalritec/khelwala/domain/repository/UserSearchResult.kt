package com.zalritec.khelwala.domain.repository

import com.zalritec.khelwala.core.model.User

/**
 * A single user search result row, carrying the friendship state (if any).
 */
data class UserSearchResult(
    val user: User,
    /** Friendship status, or null. */
    val friendshipStatus: String?,
)
