/*
 * Converts between a JSON object and LeaderboardEntryDto with Moshi. fromJson walks the keys once,
 * matches each against a fixed name list and reads its value through a type adapter fetched from
 * Moshi at construction; toJson writes all seven keys in a fixed order through the same adapters.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LeaderboardEntryDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LeaderboardEntryDto>() {
  /**
   * selectName returns the index in this list, so its order must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rank", "userId", "displayName",
      "avatar", "level", "xp", "isMe")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "rank")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "displayName")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isMe")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(LeaderboardEntryDto)") }

  public override fun fromJson(reader: JsonReader): LeaderboardEntryDto {
    // Locals start at the data class defaults, so absent keys keep them: {"rank":3} gives rank 3,
    // level 1, xp 0 and isMe false.
    var rank: Int? = 0
    var userId: String? = ""
    var displayName: String? = null
    var avatar: String? = null
    var level: Int? = 1
    var xp: Int? = 0
    var isMe: Boolean? = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null result for a non-null field throws the error from Util.unexpectedNull instead of
        // falling back to the default.
        0 -> rank = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rank", "rank", reader)
        1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)
        // displayName and avatar keep a JSON null as null.
        2 -> displayName = nullableStringAdapter.fromJson(reader)
        3 -> avatar = nullableStringAdapter.fromJson(reader)
        4 -> level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level",
            reader)
        5 -> xp = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xp", "xp", reader)
        6 -> isMe = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMe", "isMe",
            reader)
        -1 -> {
          // Unmatched keys are skipped, name and value, so the loop resumes at the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // By now each non-null local holds its default or a parsed value, so these fallbacks never
    // apply.
    return LeaderboardEntryDto(
        rank = rank ?: 0,
        userId = userId ?: "",
        displayName = displayName,
        avatar = avatar,
        level = level ?: 1,
        xp = xp ?: 0,
        isMe = isMe ?: false,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: LeaderboardEntryDto?) {
    // Null input is rejected; wrap the adapter with nullSafe to allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rank")
    intAdapter.toJson(writer, value_.rank)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("level")
    intAdapter.toJson(writer, value_.level)
    writer.name("xp")
    intAdapter.toJson(writer, value_.xp)
    writer.name("isMe")
    booleanAdapter.toJson(writer, value_.isMe)
    writer.endObject()
  }
}
