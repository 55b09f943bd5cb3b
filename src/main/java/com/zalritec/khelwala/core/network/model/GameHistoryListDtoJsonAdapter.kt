/*
 * Converts GameHistoryListDto to and from JSON with the names games, total, hasMore and
 * pagination, whose order in options fixes each field's selectName index and mask bit. fromJson
 * reads the fields that are present and clears their bits. It builds the object directly when all
 * four were seen and through a reflected defaults constructor otherwise. toJson writes all four
 * back.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameHistoryListDtoJsonAdapter(moshi: Moshi) : JsonAdapter<GameHistoryListDto>() {
    private val options =
        JsonReader.Options.of(
            "games",
            "total",
            "hasMore",
            "pagination",
        )

    /**
     * Parameterized List<GameHistoryItemDto> type, so each element is read by the item adapter;
     * the list itself may not be null.
     */
    private val listOfGameHistoryItemDtoAdapter =
        moshi.adapter<List<GameHistoryItemDto>>(
            Types.newParameterizedType(List::class.java, GameHistoryItemDto::class.java),
            emptySet(),
            "games",
        )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "total")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "hasMore")

    private val nullableHistoryPaginationDtoAdapter: JsonAdapter<HistoryPaginationDto?> =
        moshi.adapter(
            HistoryPaginationDto::class.java,
            emptySet(),
            "pagination",
        )

    /**
     * Defaults constructor cache, filled on the first object that is missing a field.
     */
    @Volatile
    private var constructorRef: Constructor<GameHistoryListDto>? = null

    /**
     * A null for games, total or hasMore throws, whereas pagination accepts null; unknown names
     * are skipped.
     */
    override fun fromJson(reader: JsonReader): GameHistoryListDto {
        // games starts as null only in this local; if the field stays absent, the defaults
        // constructor substitutes the declared empty list.
        var games: List<GameHistoryItemDto>? = null
        var total = 0
        var hasMore = false
        var pagination: HistoryPaginationDto? = null
        // A cleared bit marks a parameter that was read; parameters left set take their default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    games =
                        listOfGameHistoryItemDtoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("games", "games", reader)
                    mask = mask and (1 shl 0).inv()
                }

                1 -> {
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
                    mask = mask and (1 shl 1).inv()
                }

                2 -> {
                    hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore", "hasMore", reader)
                    mask = mask and (1 shl 2).inv()
                }

                3 -> {
                    pagination = nullableHistoryPaginationDtoAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means bits 0 to 3 are all cleared. For {"games":[]} the mask is 0xfffffffe,
        // so total, hasMore and pagination take their declared defaults 0, false and null through
        // the reflected constructor. The cast on games holds because bit 0 is cleared only after a
        // non-null read.
        if (mask == 0xfffffff0.toInt()) {
            // Every parameter was present.
            return GameHistoryListDto(
                games = games as List<GameHistoryItemDto>,
                total = total,
                hasMore = hasMore,
                pagination = pagination,
            )
        }
        // Four property types, one Int mask and the marker, matching the constructor Kotlin
        // generates for default arguments.
        val localConstructor =
            this.constructorRef
                ?: GameHistoryListDto::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    HistoryPaginationDto::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
        return localConstructor.newInstance(games, total, hasMore, pagination, mask, null)
    }

    /**
     * Rejects a null value and writes every field, using the item adapter for each game.
     */
    override fun toJson(writer: JsonWriter, value: GameHistoryListDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("games")
        listOfGameHistoryItemDtoAdapter.toJson(writer, value.games)
        writer.name("total")
        intAdapter.toJson(writer, value.total)
        writer.name("hasMore")
        booleanAdapter.toJson(writer, value.hasMore)
        writer.name("pagination")
        nullableHistoryPaginationDtoAdapter.toJson(writer, value.pagination)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GameHistoryListDto)"
}
