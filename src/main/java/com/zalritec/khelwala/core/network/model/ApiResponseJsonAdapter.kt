/*
 * Reads and writes the generic ApiResponse<T> as a JSON object. Moshi passes the concrete type
 * argument for T in types, and that type builds the adapter used for data. fromJson decodes
 * success, message, data and error with their own adapters, and clears one mask bit for each
 * optional key it sees. Only when all three optional keys are present does it call the constructor
 * directly. Otherwise it reflectively calls the defaults constructor, which fills each absent
 * field with null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class ApiResponseJsonAdapter<T>(
  moshi: Moshi,
  types: Array<out Type>,
) : JsonAdapter<ApiResponse<T>>() {
  /**
   * Exactly one Type is required, matching the single parameter T. Any other count fails at
   * construction, before any JSON is read.
   */
  init {
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
    }
  }

  /**
   * The indices 0 success, 1 message, 2 data and 3 error must match the branches of the when in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "data",
      "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  /**
   * The nested adapter comes from the caller-supplied type, so ApiResponse<Foo> decodes data as
   * Foo.
   */
  private val nullableTNullableAnyAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(),
      "data")

  private val nullableApiErrorAdapter: JsonAdapter<ApiError?> = moshi.adapter(ApiError::class.java,
      emptySet(), "error")

  /**
   * Filled on the first reply that omits an optional field, then reused for later replies.
   */
  @Volatile
  private var constructorRef: Constructor<ApiResponse<T>>? = null

  override fun fromJson(reader: JsonReader): ApiResponse<T> {
    var success: Boolean? = null
    var message: String? = null
    var data: T? = null
    var error: ApiError? = null
    // Bits 1, 2 and 3 (values 2, 4 and 8) stand for message, data and error. Bit 0 stays set
    // because success has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for success is rejected here. A missing success is caught only after the
          // whole object has been read.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          data = nullableTNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          error = nullableApiErrorAdapter.fromJson(reader)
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
    // 0xfffffff1 is -1 with bits 1 to 3 cleared. {"success":true,"data":5} leaves 0xfffffff3 (only
    // bit 2 cleared), so it takes the reflective path with message and error defaulted.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ApiResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          message = message,
          data = data,
          error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ApiResponse<T>> = this.constructorRef ?:
          (ApiResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, Any::class.java, ApiError::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER) as Constructor<ApiResponse<T>>).also { this.constructorRef = it }
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          message,
          data,
          error,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws unless the adapter is wrapped with nullSafe. All four names are written in
   * a fixed order, with nulls handed to their adapters.
   */
  override fun toJson(writer: JsonWriter, value_: ApiResponse<T>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("data")
    nullableTNullableAnyAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableApiErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }

  /**
   * The capacity of 33 is the exact length of "GeneratedJsonAdapter(ApiResponse)".
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ApiResponse").append(')') }
}
