/*
 * Converts between JSON objects and MilestoneDto, reading the keys days, xp, reached and claimed
 * and skipping any others. fromJson records in a bit mask which of the four keys appeared. When
 * all four appear, it calls the primary constructor directly. Otherwise it passes the mask to
 * Kotlin's synthetic default constructor, found by reflection once and cached in constructorRef,
 * so absent properties get their declared defaults. toJson always writes all four names in the
 * same fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JsonAdapter for [MilestoneDto], in the shape the Moshi codegen produces:
 *  - nullable adapters keyed on field type
 *  - selectName() loop with skipValue() fallback for unknown keys
 *  - default-mask short-circuit when every property is present
 */
class MilestoneDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MilestoneDto>() {
    /**
     * The index order here is what selectName returns, and it must match the when branches and the
     * mask bits in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("days", "xp", "reached", "claimed")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "days")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "reached")

    /**
     * Volatile so that a constructor looked up on one thread is seen by other threads; a race
     * between first calls only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MilestoneDto>? = null

    override fun fromJson(reader: JsonReader): MilestoneDto {
        var days: Int? = null
        var xp: Int? = null
        var reached: Boolean? = null
        var claimed: Boolean? = null
        reader.beginObject()
        // All bits start set, and each key found clears its own bit, even when its value is an
        // explicit null; for example, {"days":7,"xp":50} leaves mask at 0xFFFFFFFC.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { days = nullableIntAdapter.fromJson(reader); mask = mask and 1.inv() }
                1 -> { xp = nullableIntAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { reached = nullableBooleanAdapter.fromJson(reader); mask = mask and 4.inv() }
                3 -> { claimed = nullableBooleanAdapter.fromJson(reader); mask = mask and 8.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // This is equal only when the low four bits are all cleared, which means every key was
        // present in the input.
        if (mask == 0xFFFFFFF0.toInt()) {
            return MilestoneDto(days, xp, reached, claimed)
        }
        val constructor = constructorRef ?: MilestoneDto::class.java.getDeclaredConstructor(
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Boolean::class.javaObjectType,
            Boolean::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // The bits still set in mask tell the synthetic constructor which arguments to replace
        // with their defaults, and the trailing null fills the marker parameter.
        return constructor.newInstance(days, xp, reached, claimed, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: MilestoneDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("days")
        nullableIntAdapter.toJson(writer, value_.days)
        writer.name("xp")
        nullableIntAdapter.toJson(writer, value_.xp)
        writer.name("reached")
        nullableBooleanAdapter.toJson(writer, value_.reached)
        writer.name("claimed")
        nullableBooleanAdapter.toJson(writer, value_.claimed)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MilestoneDto)"
}
