/*
 * Reads and writes AIRoomDto as a JSON object with fifteen named fields, using Moshi adapters
 * fetched once in the constructor, one per value type. fromJson matches each name against options
 * and fills a local for each field it finds. It also clears one bit of a mask per field found,
 * skips unknown names and rejects nulls in non-null fields. If every field appeared it calls the
 * primary constructor; otherwise it calls a defaults constructor found by reflection and cached in
 * constructorRef. toJson writes all fields back in the same fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AIRoomDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AIRoomDto>() {
  /**
   * Holds the reflective defaults constructor from the first time fromJson needs it; it is
   * volatile so a write from one thread is seen by others, and concurrent first calls just repeat
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AIRoomDto>? = null

  /**
   * The index of each name here is both its branch number in fromJson's when and the bit it clears
   * in mask0, so reordering or inserting names means renumbering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("roomId", "mode", "status",
      "aiDifficulty", "aiThinkingDelay", "players", "currentTurn", "turnCount", "rollCount",
      "diceRolls", "lastRoll", "consecutiveSixes", "createdAt", "updatedAt", "startedAt")

  /**
   * One String adapter serves all four string fields; the last argument only names a field for
   * Moshi's error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "roomId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "aiThinkingDelay")

  private val listOfAIPlayerDtoAdapter: JsonAdapter<List<AIPlayerDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AIPlayerDto::class.java),
      emptySet(), "players")

  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "diceRolls")

  /**
   * Built on the boxed Integer type so lastRoll can carry JSON null, unlike intAdapter.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "lastRoll")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "createdAt")

  public override fun fromJson(reader: JsonReader): AIRoomDto {
    var roomId: String? = null
    var mode: String? = null
    var status: String? = null
    var aiDifficulty: String? = null
    // Primitive fields start at 0 rather than null because the defaults constructor cannot take
    // null in an int or long slot; if the key is absent, its bit stays set and the constructor
    // replaces this placeholder with the declared default.
    var aiThinkingDelay: Int? = 0
    var players: List<AIPlayerDto>? = null
    var currentTurn: Int? = 0
    var turnCount: Int? = 0
    var rollCount: Int? = 0
    var diceRolls: List<Int>? = null
    var lastRoll: Int? = null
    var consecutiveSixes: Int? = 0
    var createdAt: Long? = 0L
    var updatedAt: Long? = 0L
    var startedAt: Long? = 0L
    // Bit n is cleared once the n-th parameter has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the index of a known name or -1; a repeated name is read again and the
      // later value wins.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here is rejected with the JsonDataException built by Util.unexpectedNull,
          // naming both the property and the JSON key.
          roomId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roomId", "roomId",
              reader)
          // Clearing bit 0 turns -1 (0xffffffff) into 0xfffffffe; every later branch clears its
          // own bit the same way.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
              "status", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          aiDifficulty = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "aiDifficulty", "aiDifficulty", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          aiThinkingDelay = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "aiThinkingDelay", "aiThinkingDelay", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          players = listOfAIPlayerDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "players", "players", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          currentTurn = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currentTurn",
              "currentTurn", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          turnCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("turnCount",
              "turnCount", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          rollCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rollCount",
              "rollCount", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          diceRolls = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("diceRolls",
              "diceRolls", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // lastRoll is the only field that accepts null; an explicit null still clears bit 10, so
          // it overrides any default the class declares.
          lastRoll = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          consecutiveSixes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "consecutiveSixes", "consecutiveSixes", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "createdAt", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          updatedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
              "updatedAt", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          startedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startedAt",
              "startedAt", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff8000 has bits 0 to 14 clear, meaning all fifteen fields were present; if only
    // startedAt is missing, bit 14 stays set, the mask is 0xffffc000 and the defaults path runs.
    if (mask0 == 0xffff8000.toInt()) {
      // All parameters were read, so the primary constructor is used directly.
      return AIRoomDto(
          roomId = roomId as String,
          mode = mode as String,
          status = status as String,
          aiDifficulty = aiDifficulty as String,
          aiThinkingDelay = aiThinkingDelay as Int,
          players = players as List<AIPlayerDto>,
          currentTurn = currentTurn as Int,
          turnCount = turnCount as Int,
          rollCount = rollCount as Int,
          diceRolls = diceRolls as List<Int>,
          lastRoll = lastRoll,
          consecutiveSixes = consecutiveSixes as Int,
          createdAt = createdAt as Long,
          updatedAt = updatedAt as Long,
          startedAt = startedAt as Long
      )
    }
    // Missing parameters take their defaults through the synthetic defaults constructor.
    val localConstructor: Constructor<AIRoomDto> = this.constructorRef
        ?: AIRoomDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType, List::class.java,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        List::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
        Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Caching means the reflective lookup runs only for the first incomplete object; its
        // signature is the fifteen field types, then an int mask and the marker type, and must
        // match AIRoomDto's parameters.
        this.constructorRef = it }
    // The mask follows the fifteen values and null fills the marker slot; each field whose bit is
    // still set gets the class's declared default instead of its placeholder.
    return localConstructor.newInstance(roomId, mode, status, aiDifficulty, aiThinkingDelay,
        players, currentTurn, turnCount, rollCount, diceRolls, lastRoll, consecutiveSixes,
        createdAt, updatedAt, startedAt, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value_: AIRoomDto?) {
    // A null value is refused rather than written as JSON null; callers needing null output wrap
    // this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, including defaulted ones, in the order of options; lastRoll uses the
    // nullable adapter so a null value does not fail.
    writer.beginObject()
    writer.name("roomId")
    stringAdapter.toJson(writer, value_.roomId)
    writer.name("mode")
    stringAdapter.toJson(writer, value_.mode)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("aiDifficulty")
    stringAdapter.toJson(writer, value_.aiDifficulty)
    writer.name("aiThinkingDelay")
    intAdapter.toJson(writer, value_.aiThinkingDelay)
    writer.name("players")
    listOfAIPlayerDtoAdapter.toJson(writer, value_.players)
    writer.name("currentTurn")
    intAdapter.toJson(writer, value_.currentTurn)
    writer.name("turnCount")
    intAdapter.toJson(writer, value_.turnCount)
    writer.name("rollCount")
    intAdapter.toJson(writer, value_.rollCount)
    writer.name("diceRolls")
    listOfIntAdapter.toJson(writer, value_.diceRolls)
    writer.name("lastRoll")
    nullableIntAdapter.toJson(writer, value_.lastRoll)
    writer.name("consecutiveSixes")
    intAdapter.toJson(writer, value_.consecutiveSixes)
    writer.name("createdAt")
    longAdapter.toJson(writer, value_.createdAt)
    writer.name("updatedAt")
    longAdapter.toJson(writer, value_.updatedAt)
    writer.name("startedAt")
    longAdapter.toJson(writer, value_.startedAt)
    writer.endObject()
  }

  /**
   * Capacity 31 is the exact result length: a 21-character prefix, the 9-character class name and
   * the closing parenthesis.
   */
  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("AIRoomDto").append(')') }
}
