package com.zalritec.khelwala.domain.repository

/** A backend rejection with a stable machine-readable code; null when the answer named none. */
class EngagementApiException(
    val code: String?,
    val httpStatus: Int,
    message: String? = null
) : Exception(message ?: code)
