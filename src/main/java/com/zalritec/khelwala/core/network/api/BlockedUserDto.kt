/*
 * Blocked user entry; only id is required, other fields default null.
 */
package com.zalritec.khelwala.core.network.api

data class BlockedUserDto(
    val id: String,
    val displayName: String? = null,
    val avatar: String? = null
)
