/*
 * Reads and writes a TokenRefreshResponseDto as a JSON object whose one required key, "tokens",
 * holds a value handled by a TokenDto adapter taken from Moshi at construction. fromJson fails
 * when "tokens" is null or absent and ignores other keys. toJson rejects a null value.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokenRefreshResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TokenRefreshResponseDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("tokens")

    private val tokenDtoAdapter: JsonAdapter<TokenDto> =
        moshi.adapter(TokenDto::class.java, emptySet(), "tokens")

    override fun fromJson(reader: JsonReader): TokenRefreshResponseDto {
        var tokens: TokenDto? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "tokens" and -1 for any other key, whose name and value are
            // skipped.
            when (reader.selectName(options)) {
                0 -> tokens = tokenDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tokens", "tokens", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // If "tokens" appeared twice, the last value wins; if never, missingProperty throws.
        return TokenRefreshResponseDto(
            tokens = tokens ?: throw Util.missingProperty("tokens", "tokens", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: TokenRefreshResponseDto?) {
        if (value_ == null) throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("tokens")
        tokenDtoAdapter.toJson(writer, value_.tokens)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TokenRefreshResponseDto)"
}
