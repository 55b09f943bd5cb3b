/*
 * Reads and writes AcceptInviteResponseDto as a JSON object using per-field adapters obtained once
 * from Moshi. fromJson keeps each recognised value in a local and tracks in a bit mask whether
 * room appeared. It then calls the constructor directly, or calls the defaults constructor
 * reflectively so that a missing room becomes null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AcceptInviteResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AcceptInviteResponseDto>() {
  /**
   * The name order fixes the indices that the when in fromJson matches: 0 is roomId and 1 is room.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("roomId", "room")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "roomId")

  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "room")

  /**
   * Looked up lazily the first time room is absent. Two racing threads may each do the lookup, and
   * the later write replaces the earlier one with the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<AcceptInviteResponseDto>? = null

  override fun fromJson(reader: JsonReader): AcceptInviteResponseDto {
    var roomId: String? = null
    var room: Any? = null
    // All bits start set, which means "use the default". Clearing bit 1 (value 2) marks room as
    // supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for roomId throws here. A repeated key overwrites the earlier
          // value.
          roomId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roomId", "roomId",
              reader)
        }
        1 -> {
          room = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // {"roomId":"r1","room":{}} leaves mask0 at 0xfffffffd and takes the direct call.
    // {"roomId":"r1"} leaves mask0 at -1 and takes the reflective call, which fills room with
    // null.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AcceptInviteResponseDto(
          roomId = roomId ?: throw Util.missingProperty("roomId", "roomId", reader),
          room = room
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AcceptInviteResponseDto::class.java.getDeclaredConstructor(String::class.java,
          Any::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          roomId ?: throw Util.missingProperty("roomId", "roomId", reader),
          room,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AcceptInviteResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("roomId")
    stringAdapter.toJson(writer, value_.roomId)
    writer.name("room")
    nullableAnyAdapter.toJson(writer, value_.room)
    writer.endObject()
  }

  /**
   * The capacity of 45 matches the exact length of the built text.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AcceptInviteResponseDto").append(')') }
}
