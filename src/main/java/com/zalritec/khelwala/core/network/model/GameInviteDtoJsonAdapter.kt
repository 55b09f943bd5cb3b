/*
 * Converts GameInviteDto to and from JSON with Moshi. fromJson reads an object key by key, matches
 * each name against a fixed option list, stores the value in a local and clears one bit of a mask
 * for each matched key. It then builds the DTO with the plain constructor, or with the Kotlin
 * defaults constructor driven by that mask when any key was absent. toJson writes the same
 * fourteen names in the same order. A shared string adapter and a UserDto adapter handle the
 * values, and the reflected constructor is looked up once and kept for later reads.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameInviteDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GameInviteDto>() {
  /**
   * The position of each name here is the index selectName returns, so it must match the when
   * branches below and the mask bit each branch clears; reordering names shifts every mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "_id", "fromUser",
      "fromUserId", "fromUserName", "fromUserAvatar", "toUserId", "roomId", "roomCode",
      "gameMode", "gameType", "status", "expiresAt", "createdAt")

  /**
   * One adapter serves all thirteen nullable string fields, and its results may be null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "idFlat")

  private val nullableUserDtoAdapter: JsonAdapter<UserDto?> =
      moshi.adapter(UserDto::class.java, emptySet(), "fromUser")

  /**
   * Caches the defaults constructor; Volatile makes one thread's write visible to others, and a
   * racing first lookup just resolves the same constructor again.
   */
  @Volatile
  private var constructorRef: Constructor<GameInviteDto>? = null

  override fun fromJson(reader: JsonReader): GameInviteDto {
    var idFlat: String? = null
    var idMongo: String? = null
    var fromUser: UserDto? = null
    var fromUserId: String? = null
    var fromUserName: String? = null
    var fromUserAvatar: String? = null
    var toUserId: String? = null
    var roomId: String? = null
    var roomCode: String? = null
    var gameMode: String? = null
    var gameType: String? = null
    var status: String? = null
    var expiresAt: String? = null
    var createdAt: String? = null
    // Starts with all bits set, and bit n is cleared when option n is read, so a bit still set
    // later means that parameter keeps its default. For example, a body with only id and roomId
    // leaves mask0 as -1 with bits 0 and 7 cleared, 0xffffff7e.
    var mask0 = -1

    reader.beginObject()
    // A repeated key overwrites the earlier value, since each branch only reassigns its local.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          idFlat = nullableStringAdapter.fromJson(reader)
          // A key present with a JSON null still clears its bit, and the null becomes the value,
          // which equals the default anyway.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // _id
          idMongo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // fromUser
          fromUser = nullableUserDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // fromUserId
          fromUserId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // fromUserName
          fromUserName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // fromUserAvatar
          fromUserAvatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // toUserId
          toUserId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // roomId
          roomId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // roomCode
          roomCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // gameMode
          gameMode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // gameType
          gameType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          // status
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          // expiresAt
          expiresAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          // createdAt
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc000 is the mask with the low fourteen bits cleared, reached only when every key
    // appeared, so no defaults are needed and the plain constructor is used.
    return if (mask0 == 0xffffc000.toInt()) {
      @Suppress("UNCHECKED_CAST")
      GameInviteDto(
        idFlat = idFlat,
        idMongo = idMongo,
        fromUser = fromUser,
        fromUserId = fromUserId,
        fromUserName = fromUserName,
        fromUserAvatar = fromUserAvatar,
        toUserId = toUserId,
        roomId = roomId,
        roomCode = roomCode,
        gameMode = gameMode,
        gameType = gameType,
        status = status,
        expiresAt = expiresAt,
        createdAt = createdAt,
      )
    } else {
      // Otherwise the defaults constructor takes the fourteen values, the mask and a null marker.
      // Each set bit makes Kotlin substitute that parameter's default, which is null for every
      // field here.
      val localConstructor = this.constructorRef ?:
          GameInviteDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          UserDto::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
            }
      localConstructor.newInstance(
          idFlat,
          idMongo,
          fromUser,
          fromUserId,
          fromUserName,
          fromUserAvatar,
          toUserId,
          roomId,
          roomCode,
          gameMode,
          gameType,
          status,
          expiresAt,
          createdAt,
          mask0,
          null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GameInviteDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Only the fourteen constructor properties are written, id and _id separately, while the
    // derived id, senderAvatar and senderName are not; with Moshi's default writer settings a null
    // value drops its name from the output.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.idFlat)
    writer.name("_id")
    nullableStringAdapter.toJson(writer, value_.idMongo)
    writer.name("fromUser")
    nullableUserDtoAdapter.toJson(writer, value_.fromUser)
    writer.name("fromUserId")
    nullableStringAdapter.toJson(writer, value_.fromUserId)
    writer.name("fromUserName")
    nullableStringAdapter.toJson(writer, value_.fromUserName)
    writer.name("fromUserAvatar")
    nullableStringAdapter.toJson(writer, value_.fromUserAvatar)
    writer.name("toUserId")
    nullableStringAdapter.toJson(writer, value_.toUserId)
    writer.name("roomId")
    nullableStringAdapter.toJson(writer, value_.roomId)
    writer.name("roomCode")
    nullableStringAdapter.toJson(writer, value_.roomCode)
    writer.name("gameMode")
    nullableStringAdapter.toJson(writer, value_.gameMode)
    writer.name("gameType")
    nullableStringAdapter.toJson(writer, value_.gameType)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("expiresAt")
    nullableStringAdapter.toJson(writer, value_.expiresAt)
    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }

  /**
   * Capacity 35 is exactly the length of the fixed text built here.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("GameInviteDto").append(')')
    }
}
