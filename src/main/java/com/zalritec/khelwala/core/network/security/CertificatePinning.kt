package com.zalritec.khelwala.core.network.security

import okhttp3.CertificatePinner

object CertificatePinning {
    private const val API_HOST = "api.gameserver.example"
    private const val GAME_HOST = "ws.gameserver.example"

    /** Builds a pinner with an empty pin set, so no host is pinned. */
    fun createPinner(): CertificatePinner {
        // With no add() calls, the pinner matches no host, so OkHttp's default certificate checks
        // alone decide trust.
        return CertificatePinner.Builder().build()
    }
}
