package com.zalritec.khelwala.domain.repository

/**
 * A streak buddy.
 *
 * [accepted]   false while the invite is pending.
 * [invitedByMe] on a pending invite, distinguishes "you invited them"
 *              (outgoing) from "they invited you" (incoming).
 */
data class Buddy(
    val id: String,
    val buddyId: String,
    val name: String,
    val avatar: String?,
    val currentStreak: Int,
    val playedToday: Boolean,
    val sharedStreak: Int,
    val sharedToday: Boolean,
    val accepted: Boolean,
    val invitedByMe: Boolean,
) {
    /** A pending invite someone sent to you. */
    val incoming: Boolean get() = !accepted && !invitedByMe

    /** A pending invite you sent. */
    val outgoing: Boolean get() = !accepted && invitedByMe
}
