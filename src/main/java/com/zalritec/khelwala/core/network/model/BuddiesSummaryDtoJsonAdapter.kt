/*
 * Reads and writes BuddiesSummaryDto as a JSON object with the keys count, max, bestShared and
 * pendingIncoming, all handled by one nullable Int adapter from Moshi. fromJson clears one bit of
 * mask0 for each key it sees. If all four keys appeared, it calls the constructor directly.
 * Otherwise a cached reflective constructor fills in the defaults for the missing keys.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BuddiesSummaryDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BuddiesSummaryDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("count", "max", "bestShared",
      "pendingIncoming")

  /**
   * This adapter is shared by all four keys, and because it accepts null, a JSON null is stored
   * rather than rejected.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "count")

  @Volatile
  private var constructorRef: Constructor<BuddiesSummaryDto>? = null

  public override fun fromJson(reader: JsonReader): BuddiesSummaryDto {
    var count: Int? = null
    var max: Int? = null
    var bestShared: Int? = null
    var pendingIncoming: Int? = null
    // Set bits mark constructor parameters that take their default value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Clearing bit n here stands for the nth constructor parameter. An explicit null still
        // clears its bit, so that key counts as present.
        0 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          max = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          bestShared = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          pendingIncoming = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 through 3 were all cleared. For input with only count and max, the
    // mask is 0xfffffffc and the else branch runs.
    if (mask0 == 0xfffffff0.toInt()) {
      return BuddiesSummaryDto(
          count = count,
          max = max,
          bestShared = bestShared,
          pendingIncoming = pendingIncoming
      )
    } else {
      // Let the synthetic constructor fill in the defaults for the missing properties.
      val localConstructor: Constructor<BuddiesSummaryDto> = this.constructorRef
          ?: BuddiesSummaryDto::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The reflective lookup runs only while constructorRef is null, and its result is reused
      // after that. Its parameters are the four Int values, the Int mask and the marker, which is
      // passed here as null.
      return localConstructor.newInstance(
          count,
          max,
          bestShared,
          pendingIncoming,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: BuddiesSummaryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)
    writer.name("max")
    nullableIntAdapter.toJson(writer, value_.max)
    writer.name("bestShared")
    nullableIntAdapter.toJson(writer, value_.bestShared)
    writer.name("pendingIncoming")
    nullableIntAdapter.toJson(writer, value_.pendingIncoming)
    writer.endObject()
  }

  /**
   * The capacity 39 matches the length of GeneratedJsonAdapter(BuddiesSummaryDto).
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BuddiesSummaryDto").append(')') }
}
