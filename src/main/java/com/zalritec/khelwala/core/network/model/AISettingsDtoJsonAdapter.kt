/*
 * Converts AISettingsDto to and from a JSON object with four fields, sharing one String adapter
 * for the three text fields. fromJson clears one mask bit for each field present and uses the
 * primary constructor only when all four appeared. Otherwise it calls a cached reflective defaults
 * constructor, so missing fields get the defaults AISettingsDto declares. toJson writes all four
 * fields back in the same order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AISettingsDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AISettingsDto>() {
  @Volatile
  private var constructorRef: Constructor<AISettingsDto>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("displayName", "avatar",
      "difficulty", "thinkingDelay")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "displayName")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "thinkingDelay")

  public override fun fromJson(reader: JsonReader): AISettingsDto {
    var displayName: String? = null
    var avatar: String? = null
    var difficulty: String? = null
    // thinkingDelay starts at 0 only as a placeholder for the primitive slot; if the key is
    // missing, bit 3 stays set and the defaults constructor supplies the declared 1000.
    var thinkingDelay: Int? = 0
    // Bit n is cleared once the n-th parameter has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // An unknown key gives -1 and is skipped; a repeated key is read again and its later value
      // wins.
      when (reader.selectName(options)) {
        0 -> {
          displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
              "displayName", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          avatar = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatar", "avatar",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          difficulty = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("difficulty",
              "difficulty", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          thinkingDelay = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "thinkingDelay", "thinkingDelay", reader)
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
    // 0xfffffff0 means bits 0 to 3 are all clear; an object holding only difficulty clears just
    // bit 2, leaving mask 0xfffffffb, so the defaults path fills the other three fields.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters were read, so the primary constructor is used directly.
      return AISettingsDto(
          displayName = displayName as String,
          avatar = avatar as String,
          difficulty = difficulty as String,
          thinkingDelay = thinkingDelay as Int
      )
    }
    // Missing parameters take their defaults through the synthetic defaults constructor.
    val localConstructor: Constructor<AISettingsDto> = this.constructorRef
        ?: AISettingsDto::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // The reflective lookup of the defaults constructor, with four field types, an int mask
        // and the marker type, runs only for the first incomplete object and is reused afterwards.
        this.constructorRef = it }
    // The mask follows the four values and null fills the marker slot; defaults are applied only
    // for set bits, so a field that was present keeps its parsed value.
    return localConstructor.newInstance(displayName, avatar, difficulty, thinkingDelay, mask0,
        null)
  }

  public override fun toJson(writer: JsonWriter, value_: AISettingsDto?) {
    // A null value is refused rather than written as JSON null; wrap the adapter with nullSafe()
    // to allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("avatar")
    stringAdapter.toJson(writer, value_.avatar)
    writer.name("difficulty")
    stringAdapter.toJson(writer, value_.difficulty)
    writer.name("thinkingDelay")
    intAdapter.toJson(writer, value_.thinkingDelay)
    writer.endObject()
  }

  /**
   * 35 is the exact result length: a 21-character prefix, the 13-character class name and the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("AISettingsDto").append(')') }
}
