/*
 * Converts between a JSON reply object and LeaderboardResponseDto with Moshi. fromJson reads keys
 * in any order, matching them against three names, and hands the data value to whatever adapter
 * Moshi returns for LeaderboardDataDto, so nested parsing happens there; toJson writes success,
 * message and data in that order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LeaderboardResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LeaderboardResponseDto>() {
  /**
   * Indices 0, 1 and 2 in the when branches below follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "data")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableLeaderboardDataDtoAdapter: JsonAdapter<LeaderboardDataDto?> =
      moshi.adapter(LeaderboardDataDto::class.java, emptySet(), "data")

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(LeaderboardResponseDto)") }

  public override fun fromJson(reader: JsonReader): LeaderboardResponseDto {
    // Defaults mirror the data class, so {} yields success false with null message and data.
    var success: Boolean? = false
    var message: String? = null
    var data: LeaderboardDataDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // success may be absent but not null; a null result throws via Util.unexpectedNull.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> message = nullableStringAdapter.fromJson(reader)
        2 -> data = nullableLeaderboardDataDtoAdapter.fromJson(reader)
        -1 -> {
          // Unknown keys are skipped whole, nested objects included, since skipValue consumes the
          // entire value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LeaderboardResponseDto(
        success = success ?: false,
        message = message,
        data = data,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: LeaderboardResponseDto?) {
    // Null input throws; use nullSafe where the reply may be null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("data")
    nullableLeaderboardDataDtoAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
