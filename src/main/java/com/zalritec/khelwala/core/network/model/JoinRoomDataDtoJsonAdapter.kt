/*
 * Reads and writes JoinRoomDataDto as a JSON object with optional "room" and "player" keys,
 * handing each value to the Moshi adapter for its type. fromJson records which keys appeared in a
 * bitmask. When both keys appeared it calls the constructor directly; otherwise it goes through a
 * reflectively found defaults constructor so that absent keys keep their declared defaults. toJson
 * writes both keys in a fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class JoinRoomDataDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<JoinRoomDataDto>() {
  /**
   * The index order here (room = 0, player = 1) is what selectName returns, and the mask bits in
   * fromJson are tied to it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("room", "player")

  private val nullableGameRoomDtoAdapter: JsonAdapter<GameRoomDto?> =
      moshi.adapter(GameRoomDto::class.java, emptySet(), "room")

  private val nullablePlayerDtoAdapter: JsonAdapter<PlayerDto?> =
      moshi.adapter(PlayerDto::class.java, emptySet(), "player")

  @Volatile
  private var constructorRef: Constructor<JoinRoomDataDto>? = null

  override fun fromJson(reader: JsonReader): JoinRoomDataDto {
    var room: GameRoomDto? = null
    var player: PlayerDto? = null
    // All bits start set. Reading "room" clears bit 0 and reading "player" clears bit 1, so a bit
    // that is still set means that key was absent. An explicit JSON null still clears the bit.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          room = nullableGameRoomDtoAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          player = nullablePlayerDtoAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing both bits leaves 0xfffffffc, as with {"room":{...},"player":null}. Any absent key
    // sends control to the else branch.
    if (mask == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return JoinRoomDataDto(
        room = room,
        player = player,
      )
    } else {
      // The synthetic constructor takes the fields, then the mask and a marker, and it uses the
      // declared default for each parameter whose bit is still set. With only "room" present the
      // mask is 0xfffffffe, so player gets its default. The lookup is cached in constructorRef,
      // which is volatile so that other threads see the stored reference.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<JoinRoomDataDto> = this.constructorRef ?: JoinRoomDataDto::class.java.getDeclaredConstructor(GameRoomDto::class.java, PlayerDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          room,
          player,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: JoinRoomDataDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("room")
    nullableGameRoomDtoAdapter.toJson(writer, value_.room)
    writer.name("player")
    nullablePlayerDtoAdapter.toJson(writer, value_.player)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("JoinRoomDataDto").append(')')
    }
}
