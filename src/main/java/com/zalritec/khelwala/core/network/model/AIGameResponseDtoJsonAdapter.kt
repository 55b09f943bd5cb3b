/*
 * Reads and writes AIGameResponseDto as a JSON object with the keys success, data, message and
 * error. fromJson clears one mask bit for each key it meets, in the order of options. It uses the
 * primary constructor only when all four keys appeared. Otherwise the defaults-aware constructor,
 * found once and cached in constructorRef, fills in the declared defaults for the missing keys.
 * The nested data object is read and written by whatever adapter Moshi supplies for AIGameDataDto.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AIGameResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AIGameResponseDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "message", "error")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val nullableAIGameDataDtoAdapter: JsonAdapter<AIGameDataDto?> =
        moshi.adapter(AIGameDataDto::class.java, emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<AIGameResponseDto>? = null

    override fun fromJson(reader: JsonReader): AIGameResponseDto {
        // This false is only a placeholder: when success is absent, its mask bit stays set and the
        // constructor's default of true wins.
        var success: Boolean? = false
        var data: AIGameDataDto? = null
        var message: String? = null
        var error: String? = null
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Only success rejects an explicit null. data, message and error accept it, and a null
            // still clears that key's bit.
            when (reader.selectName(options)) {
                0 -> { success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader); mask = mask and 1.inv() }
                1 -> { data   = nullableAIGameDataDtoAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { message = nullableStringAdapter.fromJson(reader); mask = mask and 4.inv() }
                3 -> { error   = nullableStringAdapter.fromJson(reader); mask = mask and 8.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -16 is -1 with bits 0 through 3 cleared, meaning every key was present. For
        // {"data":null} the mask is -3, so success defaults to true.
        if (mask == -16) {
            return AIGameResponseDto(success = success!!, data = data, message = message, error = error)
        }

        val ctor = constructorRef
            ?: AIGameResponseDto::class.java.getDeclaredConstructor(
                Boolean::class.java, AIGameDataDto::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

        // The final null fills the marker parameter that the defaults-aware constructor requires.
        return ctor.newInstance(success, data, message, error, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: AIGameResponseDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success"); booleanAdapter.toJson(writer, value_.success)
        writer.name("data");    nullableAIGameDataDtoAdapter.toJson(writer, value_.data)
        writer.name("message"); nullableStringAdapter.toJson(writer, value_.message)
        writer.name("error");   nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter("); append("AIGameResponseDto"); append(')')
    }.toString()
}
