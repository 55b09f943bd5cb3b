/*
 * Converts PlayerDto to and from JSON with Moshi. fromJson matches each key against a fixed
 * options table and decodes its value with one of three delegate adapters. For each key it reads,
 * it also clears one bit in a mask to record that the parameter was seen. If every key appeared,
 * it calls the primary constructor directly. Otherwise it calls Kotlin's defaults constructor,
 * looked up once by reflection, and passes the mask so the declared defaults fill the unseen
 * parameters; toJson writes all thirteen keys in a fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PlayerDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlayerDto>() {
  /**
   * The position of each name here is the index that selectName returns, and the when branches in
   * fromJson depend on it. Reordering this list without renumbering those branches would put
   * values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "_id", "displayName",
      "name", "avatar", "color", "position", "playerIndex", "score", "isConnected", "isReady",
      "isAI", "result")

  /**
   * One String? adapter serves all seven nullable string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "position")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isConnected")

  @Volatile
  private var constructorRef: Constructor<PlayerDto>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("PlayerDto").append(')') }

  @OptIn(ExperimentalStdlibApi::class)
  override fun fromJson(reader: JsonReader): PlayerDto {
    var id: String? = null
    var legacyId: String? = null
    var displayName: String? = null
    var name: String? = null
    var avatar: String? = null
    var color: String? = null
    var position: Int = 0
    var playerIndex: Int = 0
    var score: Int = 0
    // These starting values are used only when their key is read. If a key is missing, its mask
    // bit stays set and the defaults constructor uses the declared default instead, so a missing
    // isConnected still becomes true.
    var isConnected: Boolean = false
    var isReady: Boolean = false
    var isAI: Boolean = false
    var result: String? = null
    // Starts with all 32 bits set, and bit i is cleared when the key at options index i is read.
    // Example: reading only userId (bit 0) and score (bit 8) leaves 0xfffffefe.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // legacyId
          legacyId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // displayName
          displayName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // name
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // avatar
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // color
          color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // position
          position = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
              "position", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // playerIndex
          playerIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playerIndex",
              "playerIndex", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // score
          score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // isConnected
          isConnected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isConnected",
              "isConnected", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // isReady
          isReady = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReady",
              "isReady", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          // isAI
          isAI = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAI", "isAI",
              reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          // result
          result = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        -1 -> {
          // Unknown name, skip it and its value
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when bits 0 through 12, one per constructor parameter, are all cleared, meaning
    // every key appeared at least once. A repeated key simply overwrites the earlier value.
    if (mask0 == 0xffffe000.toInt()) {
      // All parameters with defaults are set
      return PlayerDto(
          id = id,
          legacyId = legacyId,
          displayName = displayName,
          name = name,
          avatar = avatar,
          color = color,
          position = Unit.let {
              position as Int },
          playerIndex = Unit.let {
              playerIndex as Int },
          score = Unit.let {
              score as Int },
          isConnected = Unit.let {
              isConnected as Boolean },
          isReady = Unit.let {
              isReady as Boolean },
          isAI = Unit.let {
              isAI as Boolean },
          result = result,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      var localConstructor = constructorRef
      if (localConstructor == null) {
        @Suppress("UNCHECKED_CAST")
        localConstructor = PlayerDto::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // The mask tells the constructor which parameters to replace with defaults. The trailing
      // null fills the marker parameter.
      return localConstructor.newInstance(
          id,
          legacyId,
          displayName,
          name,
          avatar,
          color,
          position,
          playerIndex,
          score,
          isConnected,
          isReady,
          isAI,
          result,
          mask0,
          null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PlayerDto?) {
    // This adapter does not handle null itself.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every field is written, including both id keys and both name keys, so a round trip keeps the
    // value under whichever alias held it.
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("_id")
    nullableStringAdapter.toJson(writer, value_.legacyId)
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.name("position")
    intAdapter.toJson(writer, value_.position)
    writer.name("playerIndex")
    intAdapter.toJson(writer, value_.playerIndex)
    writer.name("score")
    intAdapter.toJson(writer, value_.score)
    writer.name("isConnected")
    booleanAdapter.toJson(writer, value_.isConnected)
    writer.name("isReady")
    booleanAdapter.toJson(writer, value_.isReady)
    writer.name("isAI")
    booleanAdapter.toJson(writer, value_.isAI)
    writer.name("result")
    nullableStringAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
