package com.zalritec.khelwala.domain.repository

/** A user this player has blocked. */
data class BlockedPlayer(val id: String, val displayName: String, val avatar: String?)
