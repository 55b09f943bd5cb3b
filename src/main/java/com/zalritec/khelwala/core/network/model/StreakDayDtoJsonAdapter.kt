/*
 * Converts StreakDayDto to and from a JSON object with keys date and state. fromJson clears a mask
 * bit for each key it reads. When both were read it calls the plain constructor; otherwise it
 * calls the cached reflective default-arguments constructor, so fields that were not read take
 * null defaults. toJson always writes both names.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ArrayInDataClass")
public class StreakDayDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StreakDayDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("date", "state")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "date")

    @Volatile
    private var constructorRef: Constructor<StreakDayDto>? = null

    /**
     * Capacity 34 is 21 for the prefix, 12 for StreakDayDto and one for the parenthesis.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("StreakDayDto").append(')')
        }

    override fun fromJson(reader: JsonReader): StreakDayDto {
        var date: String? = null
        var state: String? = null
        // Bit 0 tracks date and bit 1 tracks state; a set bit tells the Kotlin constructor to use
        // that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is kept and still counts as read, clearing the bit.
                    date = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    state = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both low bits were cleared, so each key was seen at least once.
        if (mask0 == 0xfffffffc.toInt()) {
            return StreakDayDto(
                date = date,
                state = state
            )
        } else {
            // Example: with only date present the mask is 0xfffffffe; bit 1 stays set, so state
            // takes its null default.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<StreakDayDto> = this.constructorRef ?:
                StreakDayDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            return localConstructor.newInstance(
                date,
                state,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: StreakDayDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Nulls go to the writer as-is; serializeNulls decides whether they are emitted.
        writer.beginObject()
        writer.name("date")
        nullableStringAdapter.toJson(writer, value.date)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value.state)
        writer.endObject()
    }
}
