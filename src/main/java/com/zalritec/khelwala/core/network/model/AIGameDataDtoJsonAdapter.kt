/*
 * Reads and writes AIGameDataDto as a JSON object with the keys roomId, mode and players. Both
 * string fields share one Moshi string adapter, and players uses a list adapter. fromJson records
 * which defaulted fields it saw in a bitmask. It then calls either the primary constructor or
 * Kotlin's defaults-aware constructor, which it looks up once and caches in constructorRef. toJson
 * writes every field in a fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AIGameDataDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AIGameDataDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("roomId", "mode", "players")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "roomId")

    private val listOfAIPlayerDtoAdapter: JsonAdapter<List<AIPlayerDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AIPlayerDto::class.java),
            emptySet(),
            "players",
        )

    @Volatile
    private var constructorRef: Constructor<AIGameDataDto>? = null

    override fun fromJson(reader: JsonReader): AIGameDataDto {
        var roomId: String? = null
        var mode: String? = null
        var players: List<AIPlayerDto>? = null
        // All bits start set; reading mode clears bit 1 and reading players clears bit 2. Any bit
        // still set tells the defaults constructor to use that parameter's declared default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and unknown keys are skipped along with
            // their values. An explicit null for any of the three fields throws.
            when (reader.selectName(options)) {
                0 -> { roomId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roomId", "roomId", reader) }
                1 -> { mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode", reader); mask = mask and 2.inv() }
                2 -> { players = listOfAIPlayerDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("players", "players", reader); mask = mask and 4.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -7 is -1 with bits 1 and 2 cleared, so both defaulted fields arrived and the plain
        // constructor is enough. For {"roomId":"r1","players":[]} the mask is -5, so the
        // reflective path runs and mode becomes "ai".
        if (mask == -7) {
            return AIGameDataDto(roomId = roomId ?: throw Util.missingProperty("roomId", "roomId", reader), mode = mode!!, players = players!!)
        }

        val ctor = constructorRef
            ?: AIGameDataDto::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, List::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

        // roomId has no default, so its absence throws here; the trailing null fills the
        // constructor's marker parameter.
        return ctor.newInstance(roomId ?: throw Util.missingProperty("roomId", "roomId", reader), mode, players, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: AIGameDataDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("roomId"); stringAdapter.toJson(writer, value_.roomId)
        writer.name("mode");   stringAdapter.toJson(writer, value_.mode)
        writer.name("players"); listOfAIPlayerDtoAdapter.toJson(writer, value_.players)
        writer.endObject()
    }

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter("); append("AIGameDataDto"); append(')')
    }.toString()
}
