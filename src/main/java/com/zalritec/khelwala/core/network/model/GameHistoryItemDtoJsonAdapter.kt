/*
 * Converts GameHistoryItemDto to and from a JSON object with eighteen fixed property names,
 * matched by position in options so that index n in fromJson belongs to the nth name. fromJson
 * reads each field into a local and clears bit n of a mask as each optional field arrives. It then
 * builds the object through the primary constructor when every optional field was seen, and
 * otherwise through a reflected defaults constructor that receives the mask. toJson writes the
 * same names back in the same order. Value conversion is handed to adapters obtained once from the
 * Moshi instance and shared by fields of the same type.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameHistoryItemDtoJsonAdapter(moshi: Moshi) : JsonAdapter<GameHistoryItemDto>() {
    /**
     * Order matters: selectName returns the index of the matched name in this list, and each index
     * is paired with one branch in fromJson and one mask bit.
     */
    private val options =
        JsonReader.Options.of(
            "id",
            "matchId",
            "userId",
            "mode",
            "result",
            "placement",
            "totalMoves",
            "captures",
            "opponent",
            "players",
            "duration",
            "endedAt",
            "finishedAt",
            "createdAt",
            "startedAt",
            "gameType",
            "xpEarned",
            "score",
        )

    /**
     * Shared by id, mode and result; a JSON null for any of them is rejected in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Used for matchId, userId and the five timestamp and type strings, so JSON null is accepted
     * and kept as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "matchId")

    /**
     * Shared by placement, totalMoves, captures and duration, which are primitive ints, so a JSON
     * null for them throws.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "placement")

    private val nullableGameOpponentDtoAdapter: JsonAdapter<GameOpponentDto?> =
        moshi.adapter(
            GameOpponentDto::class.java,
            emptySet(),
            "opponent",
        )

    /**
     * Built from a parameterized List<GameOpponentDto> type so each element goes through the
     * opponent adapter; a null players value is allowed.
     */
    private val nullableListOfGameOpponentDtoAdapter =
        moshi.adapter<List<GameOpponentDto>?>(
            Types.newParameterizedType(List::class.java, GameOpponentDto::class.java),
            emptySet(),
            "players",
        )

    /**
     * Uses the boxed Integer class so xpEarned and score can hold null, unlike intAdapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "xpEarned")

    @Volatile
    private var constructorRef: Constructor<GameHistoryItemDto>? = null

    /**
     * Absent fields keep their Kotlin defaults, while an absent or null id throws and a null for
     * mode, result or any int field throws. If a name repeats, the later value overwrites the
     * earlier one.
     */
    override fun fromJson(reader: JsonReader): GameHistoryItemDto {
        var id: String? = null
        var matchId: String? = null
        var userId: String? = null
        var mode: String? = null
        var result: String? = null
        // Placeholder values: when a field is absent its mask bit stays set, and the defaults
        // constructor ignores this 0 in favour of the declared default.
        var placement = 0
        var totalMoves = 0
        var captures = 0
        var opponent: GameOpponentDto? = null
        var players: List<GameOpponentDto>? = null
        var duration = 0
        var endedAt: String? = null
        var finishedAt: String? = null
        var createdAt: String? = null
        var startedAt: String? = null
        var gameType: String? = null
        var xpEarned: Int? = null
        var score: Int? = null
        // A cleared bit marks a parameter that was read; parameters left set take their default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name: skip it and its value.
                    reader.skipName()
                    reader.skipValue()
                }
                // id clears no mask bit because it has no default, so its presence is checked only
                // when the object is built.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> {
                    matchId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }

                2 -> {
                    userId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }

                3 -> {
                    mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode", reader)
                    mask = mask and (1 shl 3).inv()
                }

                4 -> {
                    result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                    mask = mask and (1 shl 4).inv()
                }

                5 -> {
                    placement = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("placement", "placement", reader)
                    mask = mask and (1 shl 5).inv()
                }

                6 -> {
                    totalMoves = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalMoves", "totalMoves", reader)
                    mask = mask and (1 shl 6).inv()
                }

                7 -> {
                    captures = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("captures", "captures", reader)
                    mask = mask and (1 shl 7).inv()
                }

                8 -> {
                    opponent = nullableGameOpponentDtoAdapter.fromJson(reader)
                    mask = mask and (1 shl 8).inv()
                }

                9 -> {
                    players = nullableListOfGameOpponentDtoAdapter.fromJson(reader)
                    mask = mask and (1 shl 9).inv()
                }

                10 -> {
                    duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
                    mask = mask and (1 shl 10).inv()
                }

                11 -> {
                    endedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 11).inv()
                }

                12 -> {
                    finishedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 12).inv()
                }

                13 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 13).inv()
                }

                14 -> {
                    startedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 14).inv()
                }

                15 -> {
                    gameType = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 15).inv()
                }

                16 -> {
                    xpEarned = nullableIntAdapter.fromJson(reader)
                    mask = mask and (1 shl 16).inv()
                }

                17 -> {
                    score = nullableIntAdapter.fromJson(reader)
                    mask = mask and (1 shl 17).inv()
                }
            }
        }
        reader.endObject()
        // 0xfffc0001 has bits 1 to 17 cleared, with bit 0 and every bit from 18 up still set, so
        // this path runs only when all seventeen optional fields were read. For example,
        // {"id":"a","mode":"m","result":"w"} clears only bits 3 and 4, giving 0xffffffe7, so it
        // falls through to the defaults constructor. The casts on mode and result hold here
        // because their bits are cleared only after a non-null read.
        if (mask == 0xfffc0001.toInt()) {
            // Every optional parameter was present.
            return GameHistoryItemDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                matchId = matchId,
                userId = userId,
                mode = mode as String,
                result = result as String,
                placement = placement,
                totalMoves = totalMoves,
                captures = captures,
                opponent = opponent,
                players = players,
                duration = duration,
                endedAt = endedAt,
                finishedAt = finishedAt,
                createdAt = createdAt,
                startedAt = startedAt,
                gameType = gameType,
                xpEarned = xpEarned,
                score = score,
            )
        }
        // The signature mirrors the constructor Kotlin emits for default arguments: the eighteen
        // property types, then one Int mask and the marker parameter. Primitive and boxed Int
        // classes must match exactly or getDeclaredConstructor throws NoSuchMethodException.
        val localConstructor =
            this.constructorRef
                ?: GameHistoryItemDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    GameOpponentDto::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
        // Locals for absent fields are passed as they are and replaced inside the constructor
        // wherever their mask bit is set, and the trailing null fills the marker slot. id is still
        // checked first because it has no default to fall back on.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            matchId,
            userId,
            mode,
            result,
            placement,
            totalMoves,
            captures,
            opponent,
            players,
            duration,
            endedAt,
            finishedAt,
            createdAt,
            startedAt,
            gameType,
            xpEarned,
            score,
            mask,
            null,
        )
    }

    /**
     * Writes all eighteen names in declaration order. Nullable values reach the writer as nulls,
     * which it emits or drops according to its serializeNulls setting. A null value itself is
     * rejected, so callers must wrap the adapter with nullSafe to allow it.
     */
    override fun toJson(writer: JsonWriter, value: GameHistoryItemDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("matchId")
        nullableStringAdapter.toJson(writer, value.matchId)
        writer.name("userId")
        nullableStringAdapter.toJson(writer, value.userId)
        writer.name("mode")
        stringAdapter.toJson(writer, value.mode)
        writer.name("result")
        stringAdapter.toJson(writer, value.result)
        writer.name("placement")
        intAdapter.toJson(writer, value.placement)
        writer.name("totalMoves")
        intAdapter.toJson(writer, value.totalMoves)
        writer.name("captures")
        intAdapter.toJson(writer, value.captures)
        writer.name("opponent")
        nullableGameOpponentDtoAdapter.toJson(writer, value.opponent)
        writer.name("players")
        nullableListOfGameOpponentDtoAdapter.toJson(writer, value.players)
        writer.name("duration")
        intAdapter.toJson(writer, value.duration)
        writer.name("endedAt")
        nullableStringAdapter.toJson(writer, value.endedAt)
        writer.name("finishedAt")
        nullableStringAdapter.toJson(writer, value.finishedAt)
        writer.name("createdAt")
        nullableStringAdapter.toJson(writer, value.createdAt)
        writer.name("startedAt")
        nullableStringAdapter.toJson(writer, value.startedAt)
        writer.name("gameType")
        nullableStringAdapter.toJson(writer, value.gameType)
        writer.name("xpEarned")
        nullableIntAdapter.toJson(writer, value.xpEarned)
        writer.name("score")
        nullableIntAdapter.toJson(writer, value.score)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GameHistoryItemDto)"
}
