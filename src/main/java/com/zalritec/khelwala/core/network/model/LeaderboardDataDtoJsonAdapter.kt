/*
 * Converts LeaderboardDataDto to and from a JSON object with the keys period, entries and me.
 * fromJson clears one mask bit for each key it reads. It uses the primary constructor when all
 * three keys are present and the reflective defaults constructor otherwise, so an absent entries
 * key yields an empty list. The list adapter is built from a parameterized
 * List<LeaderboardEntryDto> type, so each element goes through the entry adapter.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LeaderboardDataDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LeaderboardDataDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("period", "entries", "me")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "period")

  /**
   * Types.newParameterizedType keeps the element type, which List::class.java alone would lose to
   * erasure.
   */
  private val listOfLeaderboardEntryDtoAdapter: JsonAdapter<List<LeaderboardEntryDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LeaderboardEntryDto::class.java),
      emptySet(), "entries")

  private val nullableLeaderboardEntryDtoAdapter: JsonAdapter<LeaderboardEntryDto?> =
      moshi.adapter(LeaderboardEntryDto::class.java, emptySet(), "me")

  @Volatile
  private var constructorRef: Constructor<LeaderboardDataDto>? = null

  override fun fromJson(reader: JsonReader): LeaderboardDataDto {
    var period: String? = null
    var entries: List<LeaderboardEntryDto>? = null
    var me: LeaderboardEntryDto? = null
    // Bit 0 is period, bit 1 is entries and bit 2 is me; a cleared bit means the key was read.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          period = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          // entries is a non-null list, so {"entries":null} throws instead of defaulting to empty.
          // Only a missing key gets the empty default.
          entries = listOfLeaderboardEntryDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entries", "entries", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          me = nullableLeaderboardEntryDtoAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all three bits gives 0xfffffff8. entries!! holds here because bit 1 is cleared only
    // after a non-null list has been assigned.
    if (mask == 0xfffffff8.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return LeaderboardDataDto(
        period = period,
        entries = entries!!,
        me = me,
      )
    } else {
      // For {"period":"x"} the mask is 0xfffffffe with bits 1 and 2 still set, so the defaults
      // constructor makes entries emptyList() and me null.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<LeaderboardDataDto> = this.constructorRef ?: LeaderboardDataDto::class.java.getDeclaredConstructor(String::class.java, List::class.java, LeaderboardEntryDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          period,
          entries,
          me,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LeaderboardDataDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("period")
    nullableStringAdapter.toJson(writer, value_.period)
    writer.name("entries")
    listOfLeaderboardEntryDtoAdapter.toJson(writer, value_.entries)
    writer.name("me")
    nullableLeaderboardEntryDtoAdapter.toJson(writer, value_.me)
    writer.endObject()
  }

  /**
   * Capacity 40 is the exact length of the string built here.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("LeaderboardDataDto").append(')')
    }
}
