/*
 * Converts MatchPlayerDto to and from JSON objects. fromJson reads fields in any order into local
 * variables and tracks which defaulted fields appeared in a bit mask. If both defaulted fields
 * were present, it calls the normal constructor; otherwise it calls Kotlin's default-argument
 * constructor, found once by reflection and cached. toJson always writes all six fields in a fixed
 * order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MatchPlayerDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MatchPlayerDto>() {
  /**
   * The index of each name here is the value selectName returns, so it must match the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "displayName", "color",
      "placement", "score", "pawnsFinished")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "placement")

  /**
   * The lookup is cached after first use; concurrent first calls may each look it up, and either
   * result can be used.
   */
  @Volatile
  private var constructorRef: Constructor<MatchPlayerDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("MatchPlayerDto").append(')') }

  public override fun fromJson(reader: JsonReader): MatchPlayerDto {
    var userId: String? = null
    var displayName: String? = null
    var color: String? = null
    var placement: Int? = null
    var score: Int? = 0
    var pawnsFinished: Int? = 0
    // Starts with every bit set; bit 4 (0x10) is cleared when score is read and bit 5 (0x20) when
    // pawnsFinished is read, matching their parameter positions.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // A name not in options gives -1, so both its name and its value are skipped to keep the
          // reader aligned.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for any field throws here, even for the defaulted ones, since none
        // of the properties is nullable.
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)
        1 -> displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
            "displayName", reader)
        2 -> color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color",
            reader)
        3 -> placement = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("placement",
            "placement", reader)
        4 -> {
          score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          pawnsFinished = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pawnsFinished",
              "pawnsFinished", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        else -> {
          // Unknown name, skip it.
        }
      }
    }
    reader.endObject()
    // 0xffffffcf is -1 with bits 4 and 5 cleared, meaning both score and pawnsFinished were
    // present, so no default is needed and the direct constructor can be used.
    if (mask0 == 0xffffffcf.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return MatchPlayerDto(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        displayName = displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
        color = color ?: throw Util.missingProperty("color", "color", reader),
        placement = placement ?: throw Util.missingProperty("placement", "placement", reader),
        score = score!!,
        pawnsFinished = pawnsFinished!!,
      )
    } else {
      // The signature is the six properties, one int mask and the marker, which is the shape of
      // Kotlin's default-argument constructor for this class.
      val localConstructor: Constructor<MatchPlayerDto> = this.constructorRef ?:
          MatchPlayerDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set mask bits make the constructor use defaults. For example, JSON with score but no
      // pawnsFinished leaves mask0 as 0xffffffef, so the placeholder 0 passed for pawnsFinished is
      // replaced by its declared default. Required fields still throw missingProperty if absent.
      return localConstructor.newInstance(
          userId ?: throw Util.missingProperty("userId", "userId", reader),
          displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
          color ?: throw Util.missingProperty("color", "color", reader),
          placement ?: throw Util.missingProperty("placement", "placement", reader),
          score,
          pawnsFinished,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: MatchPlayerDto?): Unit {
    if (value_ == null) {
      // Writing null needs a nullSafe wrapper around this adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("color")
    stringAdapter.toJson(writer, value_.color)
    writer.name("placement")
    intAdapter.toJson(writer, value_.placement)
    writer.name("score")
    intAdapter.toJson(writer, value_.score)
    writer.name("pawnsFinished")
    intAdapter.toJson(writer, value_.pawnsFinished)
    writer.endObject()
  }
}
