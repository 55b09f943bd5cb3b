/*
 * Converts MatchStatsDto to and from JSON using the same present-field bit mask as the player
 * adapter. Because all three fields have defaults, a missing field never throws. Only explicit
 * nulls do.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MatchStatsDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MatchStatsDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("totalTurns", "totalCaptures",
      "duration")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "totalTurns")

  @Volatile
  private var constructorRef: Constructor<MatchStatsDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MatchStatsDto").append(')') }

  public override fun fromJson(reader: JsonReader): MatchStatsDto {
    var totalTurns: Int? = 0
    var totalCaptures: Int? = 0
    var duration: Int? = 0
    // Bits 0, 1 and 2 are cleared as totalTurns, totalCaptures and duration are read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          totalTurns = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalTurns",
              "totalTurns", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          totalCaptures = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalCaptures",
              "totalCaptures", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
              "duration", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        else -> {
          // Unknown name, skip it.
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means all three bits were cleared, so every field came from the JSON.
    if (mask0 == 0xfffffff8.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return MatchStatsDto(
        totalTurns = totalTurns!!,
        totalCaptures = totalCaptures!!,
        duration = duration!!,
      )
    } else {
      // Three property ints plus the mask int, followed by the marker.
      val localConstructor: Constructor<MatchStatsDto> = this.constructorRef ?:
          MatchStatsDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For an empty object {}, mask0 stays -1, every bit is set, and all three fields take their
      // declared default of 0.
      return localConstructor.newInstance(
          totalTurns,
          totalCaptures,
          duration,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: MatchStatsDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three fields are written even when they hold their default value.
    writer.beginObject()
    writer.name("totalTurns")
    intAdapter.toJson(writer, value_.totalTurns)
    writer.name("totalCaptures")
    intAdapter.toJson(writer, value_.totalCaptures)
    writer.name("duration")
    intAdapter.toJson(writer, value_.duration)
    writer.endObject()
  }
}
