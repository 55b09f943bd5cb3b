/*
 * The status of a Challenge: in progress, claimable, or already claimed.
 */
package com.zalritec.khelwala.domain.repository

enum class ChallengeStatus { IN_PROGRESS, CLAIMABLE, CLAIMED }
