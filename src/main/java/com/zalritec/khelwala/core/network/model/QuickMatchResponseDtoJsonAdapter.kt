/*
 * Converts QuickMatchResponseDto to and from JSON with Moshi, giving each field to a per-type
 * adapter fetched once from the Moshi instance. fromJson matches keys by index, keeps each value
 * in a local and clears that field's bit in mask0. Once the object closes, it calls the
 * constructor directly if every key was read. Otherwise it calls the synthetic defaults
 * constructor by reflection, so the data class's own defaults fill the gaps. toJson writes all
 * nine keys in declaration order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuickMatchResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<QuickMatchResponseDto>() {
  /**
   * The order of names here fixes the indexes that selectName returns, so each branch number in
   * fromJson must match its name's position in this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "roomId", "playerColor",
      "position", "players", "message", "error", "checkOnly", "gameType")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "roomId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "position")

  private val nullableListOfPlayerDtoAdapter: JsonAdapter<List<PlayerDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PlayerDto::class.java), emptySet(),
      "players")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "checkOnly")

  @Volatile
  private var constructorRef: Constructor<QuickMatchResponseDto>? = null

  override fun fromJson(reader: JsonReader): QuickMatchResponseDto {
    reader.beginObject()
    // A set bit i means parameter i was not read and should take its default; the nine parameters
    // use bits 0 to 8.
    var mask0 = 0xffffffff.toInt()
    // This false is only a placeholder: if success is absent, bit 0 stays set and the defaults
    // constructor supplies true instead.
    var success: Boolean = false
    var roomId: String? = null
    var playerColor: String? = null
    var position: Int = 0
    var players: List<PlayerDto>? = null
    var message: String? = null
    var error: String? = null
    var checkOnly: Boolean? = null
    var gameType: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for success or position throws through Util.unexpectedNull
          // because neither field is nullable; an absent key is handled by the mask instead.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          roomId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          playerColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          position = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          players = nullableListOfPlayerDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          checkOnly = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          gameType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        else -> {
          // Unknown name, skip.
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 has bits 0 to 8 clear, which happens only when all nine keys were read. For
    // example, a body with just success and roomId leaves mask0 at 0xfffffffc, so the reflective
    // path runs and the other seven fields get their defaults.
    if (mask0 == 0xfffffe00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.
      return QuickMatchResponseDto(
        success = success,
        roomId = roomId,
        playerColor = playerColor,
        position = position,
        players = players,
        message = message,
        error = error,
        checkOnly = checkOnly,
        gameType = gameType,
      )
    }
    // Reflectively invoke the synthetic defaults constructor.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<QuickMatchResponseDto> = this.constructorRef ?: run {
      // Matches the synthetic constructor's signature: the nine declared parameter types, then the
      // int bitmask, then the DefaultConstructorMarker slot, which is passed null.
      val constructorParameterTypes = arrayOf<Class<*>>(Boolean::class.javaPrimitiveType!!,
          String::class.java, String::class.java, Int::class.javaPrimitiveType!!, List::class.java,
          String::class.java, String::class.java, Boolean::class.javaObjectType, String::class.java,
          Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER!!)
      QuickMatchResponseDto::class.java.getDeclaredConstructor(*constructorParameterTypes).also {
          this.constructorRef = it }
    }
    return localConstructor.newInstance(success, roomId, playerColor, position, players, message,
        error, checkOnly, gameType, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: QuickMatchResponseDto?) {
    if (value_ == null) {
      // A null value is rejected rather than written as JSON null; callers who want null written
      // must wrap the adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("roomId")
    // Null values go through the nullable adapters, so whether the key appears with null depends
    // on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.roomId)
    writer.name("playerColor")
    nullableStringAdapter.toJson(writer, value_.playerColor)
    writer.name("position")
    intAdapter.toJson(writer, value_.position)
    writer.name("players")
    nullableListOfPlayerDtoAdapter.toJson(writer, value_.players)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("checkOnly")
    nullableBooleanAdapter.toJson(writer, value_.checkOnly)
    writer.name("gameType")
    nullableStringAdapter.toJson(writer, value_.gameType)
    writer.endObject()
  }

  /**
   * The capacity of 43 is exactly the length of the resulting string.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("QuickMatchResponseDto").append(')') }
}
