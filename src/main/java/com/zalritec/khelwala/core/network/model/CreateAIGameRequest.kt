/*
 * Request body with four optional fields that each default to null; every parameter maps to the
 * JSON key of the same name.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateAIGameRequest(
    @param:Json(name = "avatar")
    val avatar: String? = null,
    @param:Json(name = "userColor")
    val userColor: String? = null,
    @param:Json(name = "aiColor")
    val aiColor: String? = null,
    @param:Json(name = "isPawnOpen")
    val isPawnOpen: Boolean? = null
)
