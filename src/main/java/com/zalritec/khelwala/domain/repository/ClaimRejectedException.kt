package com.zalritec.khelwala.domain.repository

/** Thrown when a claim is rejected. */
class ClaimRejectedException(message: String? = null) : Exception(message)
