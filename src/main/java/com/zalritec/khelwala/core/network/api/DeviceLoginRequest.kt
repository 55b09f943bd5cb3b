package com.zalritec.khelwala.core.network.api

// ── Auth Endpoints ──────────────────────────────────────────────────────────

data class DeviceLoginRequest(
    val deviceId: String,
    val displayName: String? = null
)
