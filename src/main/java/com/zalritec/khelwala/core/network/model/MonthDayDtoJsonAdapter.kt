/*
 * Converts MonthDayDto to and from a JSON object with the keys date, played, frozen and games,
 * using nullable Moshi adapters built once in the constructor. fromJson stores each known value
 * and clears one mask bit per key seen. It then calls the plain constructor if all four keys were
 * seen; otherwise it calls the defaults-filling constructor, looked up by reflection and cached in
 * constructorRef. toJson writes the four keys in a fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MonthDayDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MonthDayDto>() {

    /**
     * Set on the first read that lacks a key. Volatile so other threads see the stored value; two
     * threads racing may each look it up, and whichever stores last stays.
     */
    @Volatile
    private var constructorRef: Constructor<MonthDayDto>? = null

    /**
     * The position of each key here is the index matched in fromJson, so adding or reordering keys
     * means changing both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("date", "played", "frozen", "games")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "date")

    /**
     * One Boolean adapter serves both played and frozen.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "played")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "games")

    override fun fromJson(reader: JsonReader): MonthDayDto {
        reader.beginObject()
        var date: String? = null
        var played: Boolean? = null
        var frozen: Boolean? = null
        var games: Int? = null
        // Each property read clears its bit; properties left set take their defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { date = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 1.inv() }
                1 -> { played = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
                2 -> { frozen = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
                3 -> { games = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 8.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Example: with only date and games present, mask0 is -1 with bits 1 and 8 cleared, giving
        // 0xfffffff6. That misses this value, so the reflective path runs and played and frozen
        // take their declared defaults. A key sent as JSON null still clears its bit and yields
        // null.
        if (mask0 == 0xfffffff0.toInt()) {
            return MonthDayDto(date, played, frozen, games)
        }
        val localConstructor: Constructor<MonthDayDto> = this.constructorRef
            ?: MonthDayDto::class.java.getDeclaredConstructor(
                String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(date, played, frozen, games, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: MonthDayDto?) {
        // Null input is refused here; callers need the nullSafe wrapper to write null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("date"); nullableStringAdapter.toJson(writer, value.date)
        writer.name("played"); nullableBooleanAdapter.toJson(writer, value.played)
        writer.name("frozen"); nullableBooleanAdapter.toJson(writer, value.frozen)
        writer.name("games"); nullableIntAdapter.toJson(writer, value.games)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MonthDayDto)"
}
