package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

// Requests
@Serializable
data class VerifyOtpRequest(
    val phone: String,
    val otp: String,
    val countryCode: String = "+91"
)
