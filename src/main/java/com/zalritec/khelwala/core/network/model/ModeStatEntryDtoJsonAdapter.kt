/*
 * Reads and writes ModeStatEntryDto as a JSON object with the non-null integer keys played and
 * won, ignoring any unknown keys. A key that is present but null fails through
 * Util.unexpectedNull. A missing key clears no bit in the mask, so the cached synthetic
 * constructor gives it the declared default of 0. When both keys appear, the primary constructor
 * is used.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ModeStatEntryDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ModeStatEntryDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("played", "won")

    /**
     * One adapter serves both keys, since they share a type.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "played"
        )

    @Volatile
    private var constructorRef: Constructor<ModeStatEntryDto>? = null

    override fun fromJson(reader: JsonReader): ModeStatEntryDto {
        // These zeros are placeholders: if a key is missing, its mask bit stays set and the
        // synthetic constructor substitutes the declared default instead.
        var played: Int = 0
        var won: Int = 0
        reader.beginObject()
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    played = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("played", "played", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    won = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("won", "won", reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The low two bits are cleared only when both keys were read; for example, {"won":3} gives
        // 0xFFFFFFFE, so the reflective path runs and played takes its default of 0.
        if (mask == 0xFFFFFFFC.toInt()) {
            return ModeStatEntryDto(played, won)
        }
        val constructor = constructorRef ?: ModeStatEntryDto::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        return constructor.newInstance(played, won, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: ModeStatEntryDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("played")
        intAdapter.toJson(writer, value_.played)
        writer.name("won")
        intAdapter.toJson(writer, value_.won)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ModeStatEntryDto)"
}
