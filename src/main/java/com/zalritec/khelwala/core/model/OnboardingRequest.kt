/*
 * Serializable onboarding payload carrying a name and an optional avatar that defaults to null.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable data class OnboardingRequest(val name: String, val avatar: String? = null)
