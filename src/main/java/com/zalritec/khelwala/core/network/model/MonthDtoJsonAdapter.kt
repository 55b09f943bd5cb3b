/*
 * Converts MonthDto to and from a JSON object with eight keys, delegating strings, ints and the
 * two nested lists to Moshi adapters fetched when the adapter is built. fromJson reads keys in any
 * order into locals and tracks which were seen in a bit mask. If every key was seen it uses
 * MonthDto's ordinary constructor. Otherwise it passes the mask to the Kotlin defaults
 * constructor, found by reflection once and kept in constructorRef, so unseen properties get their
 * null defaults. toJson always names all eight keys in declaration order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MonthDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MonthDto>() {

    @Volatile
    private var constructorRef: Constructor<MonthDto>? = null

    /**
     * Index order here must match the when branches and bit values in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "month", "label", "daysPlayed", "days", "games",
        "totalPlayed", "totalWon", "favourite"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "month")

    /**
     * Shared by daysPlayed, totalPlayed and totalWon.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "daysPlayed")

    /**
     * Built from a parameterized List type so Moshi picks an element adapter for MonthDayDto, not
     * a raw list.
     */
    private val nullableListOfMonthDayDtoAdapter: JsonAdapter<List<MonthDayDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MonthDayDto::class.java), emptySet(), "days")

    private val nullableListOfMonthGameDtoAdapter: JsonAdapter<List<MonthGameDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MonthGameDto::class.java), emptySet(), "games")

    override fun fromJson(reader: JsonReader): MonthDto {
        reader.beginObject()
        var month: String? = null
        var label: String? = null
        var daysPlayed: Int? = null
        var days: List<MonthDayDto>? = null
        var games: List<MonthGameDto>? = null
        var totalPlayed: Int? = null
        var totalWon: Int? = null
        var favourite: String? = null
        // Each property read clears its bit; properties left set take their defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { month = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 1.inv() }
                1 -> { label = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
                2 -> { daysPlayed = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
                3 -> { days = nullableListOfMonthDayDtoAdapter.fromJson(reader); mask0 = mask0 and 8.inv() }
                4 -> { games = nullableListOfMonthGameDtoAdapter.fromJson(reader); mask0 = mask0 and 0x10.inv() }
                5 -> { totalPlayed = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 0x20.inv() }
                6 -> { totalWon = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 0x40.inv() }
                7 -> { favourite = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x80.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Eight keys clear the low eight bits, so all seen gives 0xffffff00. Example: if only
        // favourite is missing, mask0 is 0xffffff80, so the reflective path runs and favourite
        // takes its default of null.
        if (mask0 == 0xffffff00.toInt()) {
            return MonthDto(month, label, daysPlayed, days, games, totalPlayed, totalWon, favourite)
        }
        // The parameter types must list MonthDto's constructor properties in order, then the Int
        // mask and the marker. Adding, removing or retyping a property in MonthDto requires
        // updating this list.
        val localConstructor: Constructor<MonthDto> = this.constructorRef
            ?: MonthDto::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Int::class.javaObjectType, List::class.java,
                List::class.java, Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The marker argument is passed as null and the mask tells the constructor which
        // properties to default.
        return localConstructor.newInstance(
            month, label, daysPlayed, days, games, totalPlayed, totalWon, favourite, mask0, null
        )
    }

    override fun toJson(writer: JsonWriter, value: MonthDto?) {
        // Null input throws instead of writing JSON null, unless the adapter is wrapped with
        // nullSafe.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Null property values go to the writer as null; whether the key then appears depends on
        // the writer's serializeNulls setting.
        writer.name("month"); nullableStringAdapter.toJson(writer, value.month)
        writer.name("label"); nullableStringAdapter.toJson(writer, value.label)
        writer.name("daysPlayed"); nullableIntAdapter.toJson(writer, value.daysPlayed)
        writer.name("days"); nullableListOfMonthDayDtoAdapter.toJson(writer, value.days)
        writer.name("games"); nullableListOfMonthGameDtoAdapter.toJson(writer, value.games)
        writer.name("totalPlayed"); nullableIntAdapter.toJson(writer, value.totalPlayed)
        writer.name("totalWon"); nullableIntAdapter.toJson(writer, value.totalWon)
        writer.name("favourite"); nullableStringAdapter.toJson(writer, value.favourite)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MonthDto)"
}
