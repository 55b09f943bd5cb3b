/*
 * Moshi request body whose only JSON field is the friend id, under the key friendId.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BuddyInviteRequest(@Json(name = "friendId") val friendId: String)
