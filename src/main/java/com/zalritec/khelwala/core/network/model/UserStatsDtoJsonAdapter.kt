/*
 * Converts UserStatsDto to and from a JSON object with the keys gamesPlayed, gamesWon and winRate,
 * reading and writing values through Moshi's Int and Double adapters. fromJson tracks which keys
 * appeared in a bit mask. If all three keys are present, it calls the plain constructor. Otherwise
 * it calls the Kotlin default-argument constructor, found by reflection and cached, so that absent
 * fields take their declared defaults.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserStatsDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserStatsDto>() {
    /**
     * The key order fixes the indexes that selectName returns: 0 is gamesPlayed, 1 is gamesWon and
     * 2 is winRate, and any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gamesPlayed", "gamesWon",
        "winRate")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "gamesPlayed")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "winRate")

    /**
     * Filled on the first default-argument read and reused afterwards, and volatile so other
     * threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<UserStatsDto>? = null
    override fun toString(): String = "GeneratedJsonAdapter(UserStatsDto)"
    override fun fromJson(reader: JsonReader): UserStatsDto {
        var gamesPlayed: Int = 0
        var gamesWon: Int = 0
        var winRate: Double = 0.0
        // Starts with all bits set, and bits 0, 1 and 2 are cleared as gamesPlayed, gamesWon and
        // winRate are read, so a bit still set marks a field that needs its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here instead of falling back to the default.
                    gamesPlayed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gamesPlayed",
                        "gamesPlayed", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    gamesWon = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gamesWon",
                        "gamesWon", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    winRate = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("winRate",
                        "winRate", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // The mask equals -8 only when all three low bits were cleared, meaning every key was
        // present.
        if (mask0 == 0xfffffff8.toInt()) {
            return UserStatsDto(
                gamesPlayed = gamesPlayed,
                gamesWon = gamesWon,
                winRate = winRate
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserStatsDto> = this.constructorRef ?:
                UserStatsDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Passes the values, the mask and a null marker, so for {"gamesWon":3} bits 0 and 2
            // stay set and gamesPlayed and winRate become 0 and 0.0.
            return localConstructor.newInstance(
                gamesPlayed,
                gamesWon,
                winRate,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserStatsDto?) {
        // A null value is refused, and writing null requires wrapping this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gamesPlayed")
        intAdapter.toJson(writer, value_.gamesPlayed)
        writer.name("gamesWon")
        intAdapter.toJson(writer, value_.gamesWon)
        writer.name("winRate")
        doubleAdapter.toJson(writer, value_.winRate)
        writer.endObject()
    }
}
