/*
 * Converts GameOpponentDto to and from a JSON object with Moshi. One nullable String adapter
 * serves the four text fields and one nullable Int adapter serves placement and score. Reading
 * records in a bit mask which of the six keys appeared. It then builds the object directly when
 * all six did, or otherwise through a cached reflective constructor that fills in the class
 * defaults.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameOpponentDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GameOpponentDto>() {
  /**
   * The key order here fixes the indexes that selectName returns in fromJson, and bit n of the
   * mask belongs to index n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "displayName",
      "avatar", "placement", "color", "score")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "userId")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "placement")

  @Volatile
  private var constructorRef: Constructor<GameOpponentDto>? = null

  override fun fromJson(reader: JsonReader): GameOpponentDto {
    var userId: String? = null
    var displayName: String? = null
    var avatar: String? = null
    var placement: Int? = null
    var color: String? = null
    var score: Int? = null
    // Starts with every bit set, and each key read clears its bit, so a key sent as JSON null
    // still counts as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values instead of failing the read.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          userId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          displayName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          placement = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          score = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
      }
    }
    reader.endObject()
    // -1 with its low six bits cleared is -64, meaning all six keys were seen. With only userId
    // and score sent, mask0 is -1 & ~0x1 & ~0x20 = -34, so the else branch runs.
    if (mask0 == -64) {
      @Suppress("UNCHECKED_CAST")
      return GameOpponentDto(
        userId = userId,
        displayName = displayName,
        avatar = avatar,
        placement = placement,
        color = color,
        score = score,
      )
    } else {
      // The constructor is looked up once and kept in the volatile field, and two threads racing
      // here just repeat the lookup. It takes the mask plus a null marker, and each set bit makes
      // the class use its own default for that parameter.
      val localConstructor : Constructor<GameOpponentDto> = this.constructorRef ?:
          GameOpponentDto::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
              Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      return localConstructor.newInstance(
          userId,
          displayName,
          avatar,
          placement,
          color,
          score,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GameOpponentDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All six names are written in fixed order, and null field values are handed to the String and
    // Int adapters as null.
    writer.beginObject()
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("placement")
    nullableIntAdapter.toJson(writer, value_.placement)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.name("score")
    nullableIntAdapter.toJson(writer, value_.score)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("GameOpponentDto").append(')') }
}
