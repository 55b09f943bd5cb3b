package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Live game invite from a friend. The sender may come nested (`fromUser`) or as flat fields. */
@JsonClass(generateAdapter = true)
data class GameInviteDto(
    @Json(name = "id")            val idFlat: String? = null,
    @Json(name = "_id")           val idMongo: String? = null,
    @Json(name = "fromUser")      val fromUser: UserDto? = null,
    @Json(name = "fromUserId")    val fromUserId: String? = null,
    @Json(name = "fromUserName")  val fromUserName: String? = null,
    @Json(name = "fromUserAvatar") val fromUserAvatar: String? = null,
    @Json(name = "toUserId")      val toUserId: String? = null,
    @Json(name = "roomId")        val roomId: String? = null,
    @Json(name = "roomCode")      val roomCode: String? = null,
    @Json(name = "gameMode")      val gameMode: String? = null,
    @Json(name = "gameType")      val gameType: String? = null,
    @Json(name = "status")        val status: String? = null,
    @Json(name = "expiresAt")     val expiresAt: String? = null,
    @Json(name = "createdAt")     val createdAt: String? = null,
) {
    /** Picks whichever id field was populated, or an empty string. */
    val id: String get() = idFlat ?: idMongo ?: ""
    /** Sender's avatar — nested value preferred over the flat one. */
    val senderAvatar: String? get() = fromUser?.avatar ?: fromUserAvatar
    /** Sender display name with graceful fallback. */
    val senderName: String get() = fromUser?.displayName ?: fromUserName ?: "A friend"
}
