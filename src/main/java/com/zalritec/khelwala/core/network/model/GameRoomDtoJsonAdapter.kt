/*
 * Converts GameRoomDto to and from JSON with Moshi: fromJson matches keys against options by
 * index, and toJson writes them back in a fixed order. fromJson stores each key in a local and
 * throws on a null or missing mode, status or players. It also records which optional keys
 * appeared by clearing bits in mask. When every optional key appeared, it calls the data class
 * constructor directly. Otherwise newInstance passes the mask to Kotlin's synthetic
 * default-argument constructor, which is looked up once by reflection and cached in
 * constructorRef. The id property maps to roomId and legacyId maps to _id.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameRoomDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GameRoomDto>() {
    /**
     * The position of each name is both the index selectName returns and the branch number in
     * fromJson, and index n from 0 to 14 owns bit n of mask. Reordering this list means changing
     * the branches and the mask constants together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "roomId",
            "_id",
            "mode",
            "status",
            "players",
            "gameType",
            "currentTurn",
            "turnStartTime",
            "turnDuration",
            "createdAt",
            "startedAt",
            "endedAt",
            "gameStartTime",
            "gameEndTime",
            "gameDuration",
        )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "mode")
    private val listOfPlayerDtoAdapter: JsonAdapter<List<PlayerDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PlayerDto::class.java), emptySet(), "players")
    /**
     * Requested as the boxed Integer type so that a JSON null reads as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "currentTurn")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "turnDuration")

    override fun fromJson(reader: JsonReader): GameRoomDto {
        var id: String? = null
        var legacyId: String? = null
        var mode: String? = null
        var status: String? = null
        var players: List<PlayerDto>? = null
        var gameType: String? = null
        var currentTurn: Int? = null
        var turnStartTime: String? = null
        // turnDuration and gameDuration start at 0, but that 0 only reaches the object through the
        // plain constructor, which needs the key to have been read. If the key was absent, its bit
        // stays set and the synthetic constructor applies the parameter's default instead.
        var turnDuration = 0
        var createdAt: String? = null
        var startedAt: String? = null
        var endedAt: String? = null
        var gameStartTime: String? = null
        var gameEndTime: String? = null
        var gameDuration = 0
        // All bits start set, and reading an optional key clears its bit even when the JSON value
        // is null, so an explicit null and an absent key end up different. Bits 2 to 4 belong to
        // mode, status and players and are never cleared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the object is read again, and the last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped together with their whole value, so extra fields
                    // in the payload do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    legacyId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    // A JSON null for a required field throws here at once, while an absent key is
                    // only detected after endObject, by missingProperty.
                    mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode", reader)
                }
                3 -> {
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                }
                4 -> {
                    players = listOfPlayerDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("players", "players", reader)
                }
                5 -> {
                    gameType = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    currentTurn = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    turnStartTime = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    val raw = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("turnDuration", "turnDuration", reader)
                    turnDuration = raw
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    startedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    endedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }
                12 -> {
                    gameStartTime = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    gameEndTime = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }
                14 -> {
                    val raw = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameDuration", "gameDuration", reader)
                    gameDuration = raw
                    mask = mask and 0xffffbfff.toInt()
                }
            }
        }
        reader.endObject()
        // All optional properties present: the plain constructor can be used.
        if (mask == 0xffff801c.toInt()) {
            return GameRoomDto(
                id = id,
                legacyId = legacyId,
                mode = mode ?: throw Util.missingProperty("mode", "mode", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                players = players ?: throw Util.missingProperty("players", "players", reader),
                gameType = gameType,
                currentTurn = currentTurn,
                turnStartTime = turnStartTime,
                turnDuration = turnDuration,
                createdAt = createdAt,
                startedAt = startedAt,
                endedAt = endedAt,
                gameStartTime = gameStartTime,
                gameEndTime = gameEndTime,
                gameDuration = gameDuration,
            )
        }
        // Example: an object holding only mode, status and players leaves mask at -1 (0xffffffff),
        // which differs from 0xffff801c, so this call runs and every optional parameter takes its
        // default. If even one optional key such as turnDuration is missing, the result is also
        // this path.
        return newInstance(
            reader = reader,
            id = id,
            legacyId = legacyId,
            mode = mode,
            status = status,
            players = players,
            gameType = gameType,
            currentTurn = currentTurn,
            turnStartTime = turnStartTime,
            turnDuration = turnDuration,
            createdAt = createdAt,
            startedAt = startedAt,
            endedAt = endedAt,
            gameStartTime = gameStartTime,
            gameEndTime = gameEndTime,
            gameDuration = gameDuration,
            mask0 = mask,
        )
    }

    @Volatile
    private var constructorRef: Constructor<GameRoomDto>? = null

    private fun newInstance(
        reader: JsonReader,
        id: String?,
        legacyId: String?,
        mode: String?,
        status: String?,
        players: List<PlayerDto>?,
        gameType: String?,
        currentTurn: Int?,
        turnStartTime: String?,
        turnDuration: Int,
        createdAt: String?,
        startedAt: String?,
        endedAt: String?,
        gameStartTime: String?,
        gameEndTime: String?,
        gameDuration: Int,
        mask0: Int,
    ): GameRoomDto {
        // Reads the field once into a local so that the null check and the later call use the same
        // reference.
        var localConstructor = this.constructorRef
        if (localConstructor == null) {
            // This is Kotlin's synthetic default-argument constructor: the 15 property types, then
            // an Int bitmask in which a set bit selects that parameter's default, then
            // DefaultConstructorMarker. The list must match GameRoomDto's parameter order and
            // types exactly, or getDeclaredConstructor throws NoSuchMethodException; currentTurn
            // uses the boxed Integer to match Int?.
            localConstructor =
                GameRoomDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    Int::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    this.constructorRef = it
                }
        }
        // Arguments are in constructor order, with mask0 in the bitmask slot and the trailing null
        // filling the marker slot. The Int values are boxed for the reflective call.
        val values =
            arrayOf(
                id,
                legacyId,
                mode ?: throw Util.missingProperty("mode", "mode", reader),
                status ?: throw Util.missingProperty("status", "status", reader),
                players ?: throw Util.missingProperty("players", "players", reader),
                gameType,
                currentTurn,
                turnStartTime,
                turnDuration,
                createdAt,
                startedAt,
                endedAt,
                gameStartTime,
                gameEndTime,
                gameDuration,
                mask0,
                null,
            )
        // An exception thrown inside the constructor reaches the caller wrapped in
        // InvocationTargetException.
        return localConstructor.newInstance(*values)
    }

    override fun toJson(writer: JsonWriter, value_: GameRoomDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every property is written on each call in a fixed order, with id going out as roomId and
        // legacyId as _id, so both survive a round trip. Whether null values appear depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("roomId")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("_id")
        nullableStringAdapter.toJson(writer, value_.legacyId)
        writer.name("mode")
        stringAdapter.toJson(writer, value_.mode)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("players")
        listOfPlayerDtoAdapter.toJson(writer, value_.players)
        writer.name("gameType")
        nullableStringAdapter.toJson(writer, value_.gameType)
        writer.name("currentTurn")
        nullableIntAdapter.toJson(writer, value_.currentTurn)
        writer.name("turnStartTime")
        nullableStringAdapter.toJson(writer, value_.turnStartTime)
        writer.name("turnDuration")
        intAdapter.toJson(writer, value_.turnDuration)
        writer.name("createdAt")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("startedAt")
        nullableStringAdapter.toJson(writer, value_.startedAt)
        writer.name("endedAt")
        nullableStringAdapter.toJson(writer, value_.endedAt)
        writer.name("gameStartTime")
        nullableStringAdapter.toJson(writer, value_.gameStartTime)
        writer.name("gameEndTime")
        nullableStringAdapter.toJson(writer, value_.gameEndTime)
        writer.name("gameDuration")
        intAdapter.toJson(writer, value_.gameDuration)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GameRoomDto)"
}
