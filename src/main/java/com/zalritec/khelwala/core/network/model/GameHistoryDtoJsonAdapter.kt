/*
 * Reads and writes GameHistoryDto JSON objects for Moshi. fromJson matches each key by its
 * position in the options table and hands the value to one of three adapters built once in the
 * constructor. The parsed fields are then passed to the DTO constructor. toJson writes the eight
 * keys in the same order. Keys outside the table are skipped, so extra fields do not fail parsing.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GameHistoryDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GameHistoryDto>() {
  /**
   * Indices 0 to 7 here must match the branches in fromJson, so any reordering has to be made in
   * both places.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "_id", "matchId", "mode",
      "players", "winnerId", "result", "playedAt")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "idFlat")

  private val listOfPlayerDtoAdapter: JsonAdapter<List<PlayerDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PlayerDto::class.java), emptySet(),
      "players")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "playedAt")

  override fun fromJson(reader: JsonReader): GameHistoryDto? {
    var idFlat: String? = null
    var idMongo: String? = null
    var matchId: String? = null
    var mode: String? = null
    // Locals start from the constructor defaults, so a missing "players" or "playedAt" gives an
    // empty list or 0L, and only an explicit JSON null throws.
    var players: List<PlayerDto>? = emptyList()
    var winnerId: String? = null
    var result: String? = null
    var playedAt: Long? = 0L
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> idFlat = nullableStringAdapter.fromJson(reader)
        1 -> idMongo = nullableStringAdapter.fromJson(reader)
        2 -> matchId = nullableStringAdapter.fromJson(reader)
        3 -> mode = nullableStringAdapter.fromJson(reader)
        4 -> players = listOfPlayerDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("players",
            "players", reader)
        5 -> winnerId = nullableStringAdapter.fromJson(reader)
        6 -> result = nullableStringAdapter.fromJson(reader)
        7 -> playedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playedAt",
            "playedAt", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The two !! cannot fail, because both locals start non-null and are only reassigned with
    // non-null values.
    return GameHistoryDto(
        idFlat = idFlat,
        idMongo = idMongo,
        matchId = matchId,
        mode = mode,
        players = players!!,
        winnerId = winnerId,
        result = result,
        playedAt = playedAt!!,
    )
  }

  override fun toJson(writer: JsonWriter, `value`: GameHistoryDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    // Each raw key is written back as it was stored, while the derived id property is not written.
    nullableStringAdapter.toJson(writer, value.idFlat)
    writer.name("_id")
    nullableStringAdapter.toJson(writer, value.idMongo)
    writer.name("matchId")
    nullableStringAdapter.toJson(writer, value.matchId)
    writer.name("mode")
    nullableStringAdapter.toJson(writer, value.mode)
    writer.name("players")
    listOfPlayerDtoAdapter.toJson(writer, value.players)
    writer.name("winnerId")
    nullableStringAdapter.toJson(writer, value.winnerId)
    writer.name("result")
    nullableStringAdapter.toJson(writer, value.result)
    writer.name("playedAt")
    longAdapter.toJson(writer, value.playedAt)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(GameHistoryDto)"
}
