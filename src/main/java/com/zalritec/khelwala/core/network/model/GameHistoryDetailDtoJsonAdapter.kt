/*
 * Converts a GameHistoryDetailDto to and from JSON, reading keys in any order and ignoring unknown
 * ones. The keys id, mode and status are required and must not be null. The other five keys may be
 * absent, and each one present clears a bit in mask0. If all five were present, fromJson calls the
 * primary constructor directly. Otherwise it passes the mask to the synthetic defaults
 * constructor, which it finds by reflection and caches in constructorRef, so the Kotlin defaults
 * fill the absent fields. toJson always writes all eight keys in the same fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

public class GameHistoryDetailDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GameHistoryDetailDto>() {
    /**
     * Each key's index here matches its constructor parameter position, which is also the bit that
     * index clears in mask0, for example winner at index 3 and bit 0x8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "mode", "status", "winner",
            "players", "stats", "startedAt", "endedAt")

    /**
     * This single non-null String adapter is shared by id, mode and status.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableWinnerDtoAdapter: JsonAdapter<WinnerDto?> =
        moshi.adapter(WinnerDto::class.java, emptySet(), "winner")

    private val listOfMatchPlayerDtoAdapter: JsonAdapter<List<MatchPlayerDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MatchPlayerDto::class.java),
            emptySet(), "players")

    private val nullableMatchStatsDtoAdapter: JsonAdapter<MatchStatsDto?> =
        moshi.adapter(MatchStatsDto::class.java, emptySet(), "stats")

    /**
     * This single nullable String adapter is shared by startedAt and endedAt.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "startedAt")

    /**
     * The field is volatile so that a constructor cached by one thread is visible to the others;
     * if several threads parse at the same time, each may look the constructor up, and the last
     * write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<GameHistoryDetailDto>? = null

    public override fun fromJson(reader: JsonReader): GameHistoryDetailDto {
        // mask0 starts with every bit set, and a set bit tells the defaults constructor to use the
        // default for that parameter.
        var mask0 = -1
        var id: String? = null
        var mode: String? = null
        var status: String? = null
        var winner: WinnerDto? = null
        var players: List<MatchPlayerDto>? = null
        var stats: MatchStatsDto? = null
        var startedAt: String? = null
        var endedAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode",
                        "mode", reader)
                2 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                3 -> {
                    winner = nullableWinnerDtoAdapter.fromJson(reader)
                    // The bit is cleared even when winner is an explicit JSON null, because a
                    // present null replaces the default.
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    // players may be absent but may not be null, since its default is an empty
                    // list.
                    players = listOfMatchPlayerDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("players", "players", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    stats = nullableMatchStatsDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    startedAt = nullableStringAdapter.fromJson(reader)
                    // -65 is 0x40.inv(), which clears bit 6 for startedAt.
                    mask0 = mask0 and -65
                }
                7 -> {
                    endedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff07 means bits 0x8 through 0x80 are all cleared, so every defaulted field was
        // present. For example, JSON without "players" and "endedAt" leaves mask0 at 0xffffff97
        // and takes the reflective branch. In this branch the players cast holds, because bit 0x10
        // is cleared only after a non-null value has been assigned.
        if (mask0 == 0xffffff07.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return GameHistoryDetailDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                mode = mode ?: throw Util.missingProperty("mode", "mode", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                winner = winner,
                players = players as List<MatchPlayerDto>,
                stats = stats,
                startedAt = startedAt,
                endedAt = endedAt,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<GameHistoryDetailDto> =
                this.constructorRef ?: GameHistoryDetailDto::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, WinnerDto::class.java,
                        List::class.java, MatchStatsDto::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // mask0 is passed as the int argument and null as the DefaultConstructorMarker
            // argument. Any absent required field still raises missingProperty before the
            // constructor is called.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                mode ?: throw Util.missingProperty("mode", "mode", reader),
                status ?: throw Util.missingProperty("status", "status", reader),
                winner,
                players,
                stats,
                startedAt,
                endedAt,
                mask0,
                null,
            )
        }
    }

    /**
     * Even null nullable fields have their key written here, and how a null value is emitted is
     * left to the writer.
     */
    public override fun toJson(writer: JsonWriter, value: GameHistoryDetailDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("mode")
        stringAdapter.toJson(writer, value.mode)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("winner")
        nullableWinnerDtoAdapter.toJson(writer, value.winner)
        writer.name("players")
        listOfMatchPlayerDtoAdapter.toJson(writer, value.players)
        writer.name("stats")
        nullableMatchStatsDtoAdapter.toJson(writer, value.stats)
        writer.name("startedAt")
        nullableStringAdapter.toJson(writer, value.startedAt)
        writer.name("endedAt")
        nullableStringAdapter.toJson(writer, value.endedAt)
        writer.endObject()
    }

    /**
     * 42 is only the starting capacity of the builder.
     */
    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("GameHistoryDetailDto").append(')') }
}
