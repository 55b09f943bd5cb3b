/*
 * Separates an action that took effect now from one already in effect.
 */
package com.zalritec.khelwala.domain.repository

enum class FriendActionOutcome { DONE, ALREADY_DONE }
