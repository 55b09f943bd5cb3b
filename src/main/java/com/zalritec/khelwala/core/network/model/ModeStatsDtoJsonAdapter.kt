/*
 * Maps a JSON object with the keys 2p, 4p and ai to ModeStatsDto, skipping other keys and handing
 * each nested value to whatever adapter Moshi supplies for ModeStatEntryDto. Each key read clears
 * one bit of mask. With all three present, the primary constructor runs. Otherwise the
 * reflectively found and cached synthetic constructor receives the mask and fills the missing
 * entries with their null defaults. toJson writes the three keys in the same order and passes
 * nulls on to the shared adapter.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ModeStatsDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ModeStatsDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("2p", "4p", "ai")

    /**
     * One adapter serves all three keys, since they share a type.
     */
    private val nullableModeStatEntryDtoAdapter: JsonAdapter<ModeStatEntryDto?> =
        moshi.adapter(
            ModeStatEntryDto::class.java,
            emptySet(),
            "twoPlayer"
        )

    @Volatile
    private var constructorRef: Constructor<ModeStatsDto>? = null

    override fun fromJson(reader: JsonReader): ModeStatsDto {
        var twoPlayer: ModeStatEntryDto? = null
        var fourPlayer: ModeStatEntryDto? = null
        var ai: ModeStatEntryDto? = null
        reader.beginObject()
        // Every bit starts set; bit 0 stands for 2p, bit 1 for 4p and bit 2 for ai.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    twoPlayer = nullableModeStatEntryDtoAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    fourPlayer = nullableModeStatEntryDtoAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    ai = nullableModeStatEntryDtoAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"2p":{"played":4,"won":1}} clears only bit 0, giving 0xFFFFFFFE, so this
        // test fails and fourPlayer and ai come from the constructor defaults.
        if (mask == 0xFFFFFFF8.toInt()) {
            return ModeStatsDto(twoPlayer, fourPlayer, ai)
        }
        val constructor = constructorRef ?: ModeStatsDto::class.java.getDeclaredConstructor(
            ModeStatEntryDto::class.java,
            ModeStatEntryDto::class.java,
            ModeStatEntryDto::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        return constructor.newInstance(twoPlayer, fourPlayer, ai, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: ModeStatsDto?) {
        // Throws rather than writing a null; callers who want null output need the nullSafe
        // wrapper named in the message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("2p")
        nullableModeStatEntryDtoAdapter.toJson(writer, value_.twoPlayer)
        writer.name("4p")
        nullableModeStatEntryDtoAdapter.toJson(writer, value_.fourPlayer)
        writer.name("ai")
        nullableModeStatEntryDtoAdapter.toJson(writer, value_.ai)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ModeStatsDto)"
}
