/*
 * Converts TokenDto to and from JSON with Moshi and rejects null values and missing token strings.
 * fromJson collects the three values and tracks only whether expiresIn appeared. It then chooses
 * between the plain constructor and a cached reflective one that fills in expiresIn's default.
 * toJson always writes all three keys in order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TokenDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TokenDto>() {
    @Volatile
    private var constructorRef: Constructor<TokenDto>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("accessToken", "refreshToken",
        "expiresIn")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "accessToken")

    /**
     * Int::class.java requests the primitive int adapter, so a JSON null for expiresIn is rejected
     * rather than returned.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "expiresIn")

    override fun fromJson(reader: JsonReader): TokenDto {
        // The 0 is a placeholder; when expiresIn is absent, the defaults constructor ignores it
        // and uses 900.
        var expiresIn: Int = 0
        var accessToken: String? = null
        var refreshToken: String? = null
        // A cleared bit marks a defaulted property that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The token branches clear no mask bit because their parameters have no default;
                // their presence is checked after the loop instead.
                0 -> accessToken = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("accessToken", "accessToken", reader)
                1 -> refreshToken = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("refreshToken", "refreshToken", reader)
                2 -> {
                    expiresIn = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("expiresIn", "expiresIn", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only bit 2, which is expiresIn's parameter position, can be cleared, so equality means
        // expiresIn appeared. A missing token throws missingProperty on either path.
        if (mask0 == 0x4.inv()) {
            return TokenDto(
                accessToken = accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
                refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refreshToken", reader),
                expiresIn = expiresIn,
            )
        }
        // expiresIn was absent: use the synthetic defaults constructor.
        val localConstructor: Constructor<TokenDto> = this.constructorRef
            ?: TokenDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // For example, {"accessToken":"a","refreshToken":"r"} leaves mask0 at -1, so bit 2 is set
        // and the result has expiresIn 900, not the 0 passed here.
        return localConstructor.newInstance(
            accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
            refreshToken ?: throw Util.missingProperty("refreshToken", "refreshToken", reader),
            expiresIn,
            mask0,
            null,
        )
    }

    /**
     * A null root value throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: TokenDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("refreshToken")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.name("expiresIn")
        intAdapter.toJson(writer, value.expiresIn)
        writer.endObject()
    }

    /**
     * Capacity 30 is the exact length of "GeneratedJsonAdapter(TokenDto)".
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("TokenDto").append(')')
    }
}
