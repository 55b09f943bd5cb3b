/*
 * Converts between JSON objects and UserStatisticsDto with Moshi. fromJson starts each local at a
 * placeholder, reads known keys in any order, skips unknown ones and clears one mask bit for each
 * key it finds. All ten properties have defaults: a full object goes straight to the constructor,
 * and a partial one goes through the reflective synthetic defaults constructor cached in
 * constructorRef. toJson writes all ten keys in constructor order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserStatisticsDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserStatisticsDto>() {
  /**
   * The index order here matches the when branches and the mask bit positions, which follow
   * UserStatisticsDto's parameter order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gamesPlayed", "gamesWon",
      "gamesLost", "winRate", "totalScore", "currentStreak", "bestStreak", "averageGameDuration",
      "favoriteMode", "byMode")

  /**
   * This one adapter serves all seven Int properties.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "gamesPlayed")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "winRate")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "favoriteMode")

  private val nullableModeStatsDtoAdapter: JsonAdapter<ModeStatsDto?> =
      moshi.adapter(ModeStatsDto::class.java, emptySet(), "byMode")

  /**
   * This is a volatile cache of the reflective constructor; if two threads race, the lookup only
   * runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<UserStatisticsDto>? = null

  /**
   * The capacity 39 is 21 for "GeneratedJsonAdapter(" plus 17 for "UserStatisticsDto" plus 1 for
   * ")".
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("UserStatisticsDto").append(')') }

  override fun fromJson(reader: JsonReader): UserStatisticsDto {
    // These starting values are only placeholders: when a key is absent, its mask bit stays set
    // and the defaults constructor replaces the value.
    var gamesPlayed: Int = 0
    var gamesWon: Int = 0
    var gamesLost: Int = 0
    var winRate: Double = 0.0
    var totalScore: Int = 0
    var currentStreak: Int = 0
    var bestStreak: Int = 0
    var averageGameDuration: Int = 0
    var favoriteMode: String? = null
    var byMode: ModeStatsDto? = null
    reader.beginObject()
    // Reading the key for parameter n clears bit n, so the ten parameters use bits 0 to 9.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // The Int properties are non-null, so a JSON null throws here instead of falling back to
          // 0; only an absent key gets the default.
          gamesPlayed = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("gamesPlayed", "gamesPlayed", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          gamesWon = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("gamesWon", "gamesWon", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          gamesLost = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("gamesLost", "gamesLost", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          winRate = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("winRate", "winRate", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          totalScore = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("totalScore", "totalScore", reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          currentStreak = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("currentStreak", "currentStreak", reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          bestStreak = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("bestStreak", "bestStreak", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          averageGameDuration = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("averageGameDuration", "averageGameDuration", reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          // Unlike the numeric fields, favoriteMode and byMode accept an explicit null, and that
          // null still clears the bit.
          favoriteMode = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          byMode = nullableModeStatsDtoAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 has bits 0 to 9 clear, meaning every key was present. Example:
    // {"gamesPlayed":5,"winRate":0.5} clears bits 0 and 3, giving 0xfffffff6, so the reflective
    // branch runs and the other eight properties take their defaults.
    if (mask == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserStatisticsDto(
          gamesPlayed = gamesPlayed,
          gamesWon = gamesWon,
          gamesLost = gamesLost,
          winRate = winRate,
          totalScore = totalScore,
          currentStreak = currentStreak,
          bestStreak = bestStreak,
          averageGameDuration = averageGameDuration,
          favoriteMode = favoriteMode,
          byMode = byMode
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, then copy in all values from the
      // mask.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: UserStatisticsDto::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
          ModeStatsDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The arguments follow the looked-up parameter types: the ten properties, the Int mask, then
      // a null marker. Changing UserStatisticsDto's constructor makes that lookup throw
      // NoSuchMethodException.
      return localConstructor.newInstance(
          gamesPlayed,
          gamesWon,
          gamesLost,
          winRate,
          totalScore,
          currentStreak,
          bestStreak,
          averageGameDuration,
          favoriteMode,
          byMode,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * A null value throws rather than writing JSON null, and nullSafe() adds that handling. A null
   * favoriteMode or byMode is passed to its adapter as null.
   */
  override fun toJson(writer: JsonWriter, value_: UserStatisticsDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gamesPlayed")
    intAdapter.toJson(writer, value_.gamesPlayed)
    writer.name("gamesWon")
    intAdapter.toJson(writer, value_.gamesWon)
    writer.name("gamesLost")
    intAdapter.toJson(writer, value_.gamesLost)
    writer.name("winRate")
    doubleAdapter.toJson(writer, value_.winRate)
    writer.name("totalScore")
    intAdapter.toJson(writer, value_.totalScore)
    writer.name("currentStreak")
    intAdapter.toJson(writer, value_.currentStreak)
    writer.name("bestStreak")
    intAdapter.toJson(writer, value_.bestStreak)
    writer.name("averageGameDuration")
    intAdapter.toJson(writer, value_.averageGameDuration)
    writer.name("favoriteMode")
    nullableStringAdapter.toJson(writer, value_.favoriteMode)
    writer.name("byMode")
    nullableModeStatsDtoAdapter.toJson(writer, value_.byMode)
    writer.endObject()
  }
}
