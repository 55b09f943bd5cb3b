/*
 * Converts AIPlayerDto to and from JSON with Moshi, field by field. One child adapter per value
 * type is fetched from the Moshi instance at construction and reused for every field of that type.
 * fromJson matches names against a fixed option table and records in a bit mask which defaulted
 * fields were present. It then builds the object either through the primary constructor or through
 * a cached reflective defaults constructor. toJson writes all fourteen properties in a fixed
 * order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AIPlayerDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AIPlayerDto>() {
  /**
   * The order of these names fixes the indexes selectName returns, which the when branches in
   * fromJson depend on, so reordering one without the other assigns values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "displayName", "avatar",
      "playerIndex", "color", "pawns", "pawnScores", "isAI", "isActive", "state", "skipLivesUsed",
      "score", "boardLoaded", "wsConnected")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "playerIndex")

  /**
   * The element type is the boxed Integer because a List can only hold objects.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "pawns")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isAI")

  /**
   * Filled on the first parse that lacks some defaulted field; Volatile lets other threads see the
   * cached value, and threads racing here only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AIPlayerDto>? = null

  /**
   * Capacity 33 is the exact result length: 21 characters for the prefix with its opening
   * parenthesis, 11 for AIPlayerDto and 1 for the closing one.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("AIPlayerDto").append(')') }

  override fun fromJson(reader: JsonReader): AIPlayerDto {
    var userId: String? = null
    var displayName: String? = null
    var avatar: String? = null
    // Primitive-backed fields start at 0 or false rather than null because the reflective
    // constructor takes primitives and would reject null; when such a field is absent, its set
    // mask bit makes the constructor ignore this placeholder.
    var playerIndex: Int? = 0
    var color: String? = null
    var pawns: List<Int>? = null
    var pawnScores: List<Int>? = null
    var isAI: Boolean? = false
    var isActive: Boolean? = false
    var state: String? = null
    var skipLivesUsed: Int? = 0
    var score: Int? = 0
    var boardLoaded: Boolean? = false
    var wsConnected: Boolean? = false
    // Bit n stands for constructor parameter n, with userId as bit 0; all bits start set, and
    // reading a defaulted field clears its bit, so a bit still set means use the Kotlin default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // userId.parse
          userId = stringAdapter.fromJson(reader)
          // A JSON null is rejected for every field, defaulted or not, so null never falls back to
          // a default; a repeated name is simply parsed again and the later value wins.
          if (userId == null) {
            throw Util.unexpectedNull("userId", "userId", reader)
          }
        }

        1 -> {
          // displayName.parse
          displayName = stringAdapter.fromJson(reader)
          if (displayName == null) {
            throw Util.unexpectedNull("displayName", "displayName", reader)
          }
          // displayName is parameter 1, so 0xfffffffd clears bit 1; the later branches clear bits
          // 2 through 13 the same way.
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        2 -> {
          // avatar.parse
          avatar = stringAdapter.fromJson(reader)
          if (avatar == null) {
            throw Util.unexpectedNull("avatar", "avatar", reader)
          }
          mask0 = mask0 and 0xfffffffb.toInt()
        }

        3 -> {
          // playerIndex.parse
          playerIndex = intAdapter.fromJson(reader)
          if (playerIndex == null) {
            throw Util.unexpectedNull("playerIndex", "playerIndex", reader)
          }
          mask0 = mask0 and 0xfffffff7.toInt()
        }

        4 -> {
          // color.parse
          color = stringAdapter.fromJson(reader)
          if (color == null) {
            throw Util.unexpectedNull("color", "color", reader)
          }
          mask0 = mask0 and 0xffffffef.toInt()
        }

        5 -> {
          // pawns.parse
          pawns = listOfIntAdapter.fromJson(reader)
          if (pawns == null) {
            throw Util.unexpectedNull("pawns", "pawns", reader)
          }
          mask0 = mask0 and 0xffffffdf.toInt()
        }

        6 -> {
          // pawnScores.parse
          pawnScores = listOfIntAdapter.fromJson(reader)
          if (pawnScores == null) {
            throw Util.unexpectedNull("pawnScores", "pawnScores", reader)
          }
          mask0 = mask0 and 0xffffffbf.toInt()
        }

        7 -> {
          // isAI.parse
          isAI = booleanAdapter.fromJson(reader)
          if (isAI == null) {
            throw Util.unexpectedNull("isAI", "isAI", reader)
          }
          mask0 = mask0 and 0xffffff7f.toInt()
        }

        8 -> {
          // isActive.parse
          isActive = booleanAdapter.fromJson(reader)
          if (isActive == null) {
            throw Util.unexpectedNull("isActive", "isActive", reader)
          }
          mask0 = mask0 and 0xfffffeff.toInt()
        }

        9 -> {
          // state.parse
          state = stringAdapter.fromJson(reader)
          if (state == null) {
            throw Util.unexpectedNull("state", "state", reader)
          }
          mask0 = mask0 and 0xfffffdff.toInt()
        }

        10 -> {
          // skipLivesUsed.parse
          skipLivesUsed = intAdapter.fromJson(reader)
          if (skipLivesUsed == null) {
            throw Util.unexpectedNull("skipLivesUsed", "skipLivesUsed", reader)
          }
          mask0 = mask0 and 0xfffffbff.toInt()
        }

        11 -> {
          // score.parse
          score = intAdapter.fromJson(reader)
          if (score == null) {
            throw Util.unexpectedNull("score", "score", reader)
          }
          mask0 = mask0 and 0xfffff7ff.toInt()
        }

        12 -> {
          // boardLoaded.parse
          boardLoaded = booleanAdapter.fromJson(reader)
          if (boardLoaded == null) {
            throw Util.unexpectedNull("boardLoaded", "boardLoaded", reader)
          }
          mask0 = mask0 and 0xffffefff.toInt()
        }

        13 -> {
          // wsConnected.parse
          wsConnected = booleanAdapter.fromJson(reader)
          if (wsConnected == null) {
            throw Util.unexpectedNull("wsConnected", "wsConnected", reader)
          }
          mask0 = mask0 and 0xffffdfff.toInt()
        }

        -1 -> {
          // Unknown name, skip
          reader.skipName()
          // Skipping the value as well leaves the reader on the next name, even when the value is
          // a nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc001 has bits 1 through 13 clear and bits 0 and 14 to 31 set, reached only when all 13
    // defaulted fields appeared; the null checks above are what make the non-null assertions below
    // hold.
    if (mask0 == 0xffffc001.toInt()) {
      // Every parameter with a default was read, so the primary constructor can be called directly
      return AIPlayerDto(
          userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
          displayName = displayName!!,
          avatar = avatar!!,
          playerIndex = playerIndex!!,
          color = color!!,
          pawns = pawns!!,
          pawnScores = pawnScores!!,
          isAI = isAI!!,
          isActive = isActive!!,
          state = state!!,
          skipLivesUsed = skipLivesUsed!!,
          score = score!!,
          boardLoaded = boardLoaded!!,
          wsConnected = wsConnected!!
      )
    }
    // Reflectively invoke the synthetic defaults-constructor
    var localConstructor = this.constructorRef
    // Example: JSON holding only userId and score leaves the mask at -1 and 0xfffff7ff, with just
    // bit 11 cleared, so this path runs and every other field takes its default, such as isActive
    // becoming true despite its false placeholder.
    if (localConstructor == null) {
      // The parameter list is the 14 property types, with primitive Int and Boolean, then an Int
      // mask and the marker type; if it differs from the data class's defaults constructor, the
      // lookup throws NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      localConstructor = AIPlayerDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
          List::class.java, List::class.java, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    // userId is checked again because it has no default; the mask picks which arguments are
    // replaced by defaults, and null fills the marker parameter.
    return localConstructor.newInstance(
        userId ?: throw Util.missingProperty("userId", "userId", reader),
        displayName,
        avatar,
        playerIndex,
        color,
        pawns,
        pawnScores,
        isAI,
        isActive,
        state,
        skipLivesUsed,
        score,
        boardLoaded,
        wsConnected,
        mask0,
        null
    )
  }

  /**
   * Every name is written each time, defaults included, in the options table's order; a null value
   * is refused here, while an adapter wrapped with nullSafe writes a JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: AIPlayerDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("avatar")
    stringAdapter.toJson(writer, value_.avatar)
    writer.name("playerIndex")
    intAdapter.toJson(writer, value_.playerIndex)
    writer.name("color")
    stringAdapter.toJson(writer, value_.color)
    writer.name("pawns")
    listOfIntAdapter.toJson(writer, value_.pawns)
    writer.name("pawnScores")
    listOfIntAdapter.toJson(writer, value_.pawnScores)
    writer.name("isAI")
    booleanAdapter.toJson(writer, value_.isAI)
    writer.name("isActive")
    booleanAdapter.toJson(writer, value_.isActive)
    writer.name("state")
    stringAdapter.toJson(writer, value_.state)
    writer.name("skipLivesUsed")
    intAdapter.toJson(writer, value_.skipLivesUsed)
    writer.name("score")
    intAdapter.toJson(writer, value_.score)
    writer.name("boardLoaded")
    booleanAdapter.toJson(writer, value_.boardLoaded)
    writer.name("wsConnected")
    booleanAdapter.toJson(writer, value_.wsConnected)
    writer.endObject()
  }
}
