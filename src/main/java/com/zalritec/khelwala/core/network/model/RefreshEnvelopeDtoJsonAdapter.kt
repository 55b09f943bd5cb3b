/*
 * Converts RefreshEnvelopeDto to and from JSON with Moshi. fromJson records in mask0 which
 * optional keys were read and tracks the required success separately as a nullable local. Once the
 * object closes, it calls the constructor directly if all optional keys were present, and
 * otherwise calls the synthetic defaults constructor. On both paths a missing success throws.
 * toJson writes the four keys in declaration order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RefreshEnvelopeDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RefreshEnvelopeDto>() {
  /**
   * The indexes in this list are the branch numbers used in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "tokens",
      "data")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableTokenDtoAdapter: JsonAdapter<TokenDto?> = moshi.adapter(TokenDto::class.java,
      emptySet(), "tokens")

  private val nullableTokenRefreshResponseDtoAdapter: JsonAdapter<TokenRefreshResponseDto?> =
      moshi.adapter(TokenRefreshResponseDto::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<RefreshEnvelopeDto>? = null

  override fun fromJson(reader: JsonReader): RefreshEnvelopeDto {
    reader.beginObject()
    var mask0 = 0xffffffff.toInt()
    // Nullable so that an absent success can be told apart from false and reported through
    // Util.missingProperty.
    var success: Boolean? = null
    var message: String? = null
    var tokens: TokenDto? = null
    var data: TokenRefreshResponseDto? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
        // success clears no mask bit because it has no default, so bit 0 stays set on every path.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          tokens = nullableTokenDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          data = nullableTokenRefreshResponseDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        else -> {
          // Unknown name, skip.
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 has bits 1 to 3 clear, meaning message, tokens and data were all read. For
    // example, a body with only success and tokens gives 0xfffffffb, so message and data take
    // their null defaults through the reflective constructor.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.
      return RefreshEnvelopeDto(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        message = message,
        tokens = tokens,
        data = data
      )
    }
    // Reflectively invoke the synthetic defaults constructor.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<RefreshEnvelopeDto> = this.constructorRef ?: run {
      // The four declared parameter types, then the int mask, then the DefaultConstructorMarker
      // slot, which receives null.
      val constructorParameterTypes = arrayOf<Class<*>>(Boolean::class.javaPrimitiveType!!,
          String::class.java, TokenDto::class.java, TokenRefreshResponseDto::class.java,
          Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER!!)
      RefreshEnvelopeDto::class.java.getDeclaredConstructor(*constructorParameterTypes).also {
          this.constructorRef = it }
    }
    // success is checked again here because the reflective path bypasses the direct constructor's
    // check.
    return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader), message, tokens, data,
        mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: RefreshEnvelopeDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("tokens")
    nullableTokenDtoAdapter.toJson(writer, value_.tokens)
    writer.name("data")
    nullableTokenRefreshResponseDtoAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  /**
   * The capacity of 40 is exactly the length of the resulting string.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RefreshEnvelopeDto").append(')') }
}
