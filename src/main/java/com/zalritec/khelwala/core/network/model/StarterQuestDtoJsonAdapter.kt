/*
 * Converts StarterQuestDto to and from a JSON object with keys wonGames, complete and claimed.
 * fromJson clears one mask bit per key it reads. If all three were read, it uses the plain
 * constructor. Otherwise it uses the Kotlin default-arguments constructor, passing the mask so
 * unread fields get their defaults; that constructor is found by reflection on first need and
 * cached. toJson hands all three fields to the writer, nulls included.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ArrayInDataClass")
public class StarterQuestDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StarterQuestDto>() {
    /**
     * Indices from selectName follow this order: 0 wonGames, 1 complete, 2 claimed, -1 for unknown
     * keys.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("wonGames", "complete", "claimed")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "wonGames")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "complete")

    @Volatile
    private var constructorRef: Constructor<StarterQuestDto>? = null

    /**
     * Capacity 37 is the 21-character prefix plus 15 for StarterQuestDto plus the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("StarterQuestDto").append(')')
        }

    override fun fromJson(reader: JsonReader): StarterQuestDto {
        var wonGames: List<String>? = null
        var complete: Boolean? = null
        var claimed: Boolean? = null
        // Starts with every bit set; bit 0 tracks wonGames, bit 1 complete and bit 2 claimed, and
        // each is cleared once its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is accepted and still clears the bit, so null is passed in
                    // directly rather than through the default, which is also null.
                    wonGames = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    complete = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    claimed = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three low bits are cleared, so every key appeared at least once.
        if (mask0 == 0xfffffff8.toInt()) {
            return StarterQuestDto(
                wonGames = wonGames,
                complete = complete,
                claimed = claimed
            )
        } else {
            // Example: with only claimed present the mask is 0xfffffffb; bits 0 and 1 stay set, so
            // wonGames and complete take their null defaults.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<StarterQuestDto> = this.constructorRef ?:
                StarterQuestDto::class.java.getDeclaredConstructor(List::class.java,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Two threads arriving here together may each do the lookup; both store an
                    // equivalent constructor.
                    this.constructorRef = it
                }
            return localConstructor.newInstance(
                wonGames,
                complete,
                claimed,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: StarterQuestDto?) {
        // A null top-level value is refused; callers that need null must wrap the adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("wonGames")
        // Whether a null field shows up in the output depends on the writer's serializeNulls
        // setting.
        nullableListOfStringAdapter.toJson(writer, value.wonGames)
        writer.name("complete")
        nullableBooleanAdapter.toJson(writer, value.complete)
        writer.name("claimed")
        nullableBooleanAdapter.toJson(writer, value.claimed)
        writer.endObject()
    }
}
