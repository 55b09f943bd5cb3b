package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────────────────────────
// Auth DTOs
// ─────────────────────────────────────────────────────────────────────────────

@Serializable data class OtpRequest(val phone: String, val countryCode: String = "+91")
