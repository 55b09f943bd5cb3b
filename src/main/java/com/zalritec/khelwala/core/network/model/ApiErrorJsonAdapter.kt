/*
 * Reads and writes ApiError as a JSON object. code and message share one String adapter, and
 * details uses a Map<String, Any?> adapter built from a parameterized type. fromJson skips unknown
 * names and rejects a null or missing code or message. A mask records whether details appeared,
 * and the mask picks either the plain constructor or a reflective call to the defaults
 * constructor.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiErrorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApiError>() {
  /**
   * These indices (0 code, 1 message, 2 details) must stay in step with the branches of the when
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message",
      "details")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(),
      "details")

  /**
   * Cached after the first payload without details, so the reflective lookup happens at most once
   * per thread race.
   */
  @Volatile
  private var constructorRef: Constructor<ApiError>? = null

  override fun fromJson(reader: JsonReader): ApiError {
    var code: String? = null
    var message: String? = null
    var details: Map<String, Any?>? = null
    // Bit 2 (value 4) stands for details. It is cleared only when that key is read, even when its
    // value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws unexpectedNull. An absent key instead surfaces later as
          // missingProperty.
          code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
              reader)
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
        }
        2 -> {
          details = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // {"code":"E1","message":"m","details":null} gives 0xfffffffb and a direct call.
    // {"code":"E1","message":"m"} keeps -1, so the defaults constructor sets details to null.
    if (mask0 == 0xfffffffb.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ApiError(
          code = code ?: throw Util.missingProperty("code", "code", reader),
          message = message ?: throw Util.missingProperty("message", "message", reader),
          details = details
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
        ApiError::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          code ?: throw Util.missingProperty("code", "code", reader),
          message ?: throw Util.missingProperty("message", "message", reader),
          details,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApiError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("details")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.details)
    writer.endObject()
  }

  /**
   * The capacity of 30 is the exact length of "GeneratedJsonAdapter(ApiError)".
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("ApiError").append(')') }
}
