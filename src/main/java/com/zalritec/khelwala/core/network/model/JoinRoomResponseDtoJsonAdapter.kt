/*
 * Converts JoinRoomResponseDto to and from a JSON object with the keys success, data, roomId,
 * message and error. fromJson reads each known key through a per-type adapter, skips unknown keys,
 * and tracks the keys it saw in a five-bit mask. When every key appears it calls the constructor
 * directly; otherwise the defaults constructor fills the gaps. The JSON key roomId is stored in
 * roomIdTop and written back from it, and all three string fields share one nullable String
 * adapter.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class JoinRoomResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<JoinRoomResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "roomId",
      "message", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableJoinRoomDataDtoAdapter: JsonAdapter<JoinRoomDataDto?> =
      moshi.adapter(JoinRoomDataDto::class.java, emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "roomIdTop")

  @Volatile
  private var constructorRef: Constructor<JoinRoomResponseDto>? = null

  override fun fromJson(reader: JsonReader): JoinRoomResponseDto {
    // This false never reaches the object when success is absent, because its mask bit stays set
    // and the defaults constructor substitutes the declared default true.
    var success: Boolean? = false
    var data: JoinRoomDataDto? = null
    var roomIdTop: String? = null
    var message: String? = null
    var error: String? = null
    // Bits 0 to 4 follow the options order (success, data, roomId, message, error), and reading a
    // key clears its bit.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success is non-null in the model, so an explicit JSON null is rejected here rather
          // than replaced by the default.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          data = nullableJoinRoomDataDtoAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          roomIdTop = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all five low bits gives 0xffffffe0. A response like {"success":true,"data":{...}}
    // leaves bits 2, 3 and 4 set (mask 0xffffffe3), so the else branch runs and roomIdTop, message
    // and error take their default null.
    if (mask == 0xffffffe0.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return JoinRoomResponseDto(
        success = success!!,
        data = data,
        roomIdTop = roomIdTop,
        message = message,
        error = error,
      )
    } else {
      // These parameter types must match the synthetic constructor's signature exactly: the five
      // fields, then the mask int, then the marker. The constructor is looked up once and kept in
      // constructorRef.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<JoinRoomResponseDto> = this.constructorRef ?: JoinRoomResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, JoinRoomDataDto::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          success,
          data,
          roomIdTop,
          message,
          error,
          mask,
          null
      )
    }
  }

  /**
   * Every field is written, null ones included. Passing a null response needs the adapter to be
   * wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: JoinRoomResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableJoinRoomDataDtoAdapter.toJson(writer, value_.data)
    writer.name("roomId")
    nullableStringAdapter.toJson(writer, value_.roomIdTop)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }

  /**
   * Capacity 41 is the exact length of the string built here.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("JoinRoomResponseDto").append(')')
    }
}
