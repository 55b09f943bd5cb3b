/*
 * Converts StreakDto to and from JSON with Moshi. Construction builds one option table and one
 * delegate adapter per property type, and fromJson and toJson share them. fromJson reads the
 * object key by key and records which keys appeared in a bit mask. That mask decides between the
 * plain constructor and a cached reflective defaults constructor. toJson writes all ten properties
 * in a fixed order, and the only state that changes between calls is that constructor cache.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StreakDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StreakDto>() {
    @Volatile
    private var constructorRef: Constructor<StreakDto>? = null

    /**
     * Order matters: selectName returns the index of the matched name in this table, and the when
     * branches in fromJson map that index to a property and a mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "current",
        "best",
        "playedToday",
        "atRisk",
        "freezes",
        "maxFreezes",
        "nextFreezeIn",
        "week",
        "milestones",
        "nextMilestone",
    )

    /**
     * Int::class.javaObjectType asks for the boxed Integer type so a JSON null can be returned;
     * this one adapter serves all five Int properties.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "current")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "playedToday")

    /**
     * Types.newParameterizedType builds List<StreakDayDto> at runtime so Moshi can find an element
     * adapter; a plain class literal would lose the element type.
     */
    private val nullableListOfStreakDayDtoAdapter: JsonAdapter<List<StreakDayDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, StreakDayDto::class.java),
            emptySet(),
            "week",
        )

    private val nullableListOfMilestoneDtoAdapter: JsonAdapter<List<MilestoneDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, MilestoneDto::class.java),
            emptySet(),
            "milestones",
        )

    private val nullableMilestoneDtoAdapter: JsonAdapter<MilestoneDto?> =
        moshi.adapter(MilestoneDto::class.java, emptySet(), "nextMilestone")

    /**
     * Returns a StreakDto even for an empty object, since every property has a default; a JSON
     * null value counts as present and is passed through as null.
     */
    override fun fromJson(reader: JsonReader): StreakDto {
        var current: Int? = null
        var best: Int? = null
        var playedToday: Boolean? = null
        var atRisk: Boolean? = null
        var freezes: Int? = null
        var maxFreezes: Int? = null
        var nextFreezeIn: Int? = null
        var week: List<StreakDayDto>? = null
        var milestones: List<MilestoneDto>? = null
        var nextMilestone: MilestoneDto? = null
        // A cleared bit marks a property that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch reads one value and clears the bit at the property's constructor
            // position; for example, "freezes" is index 4 and clears 0x10. A repeated key is read
            // again, and the later value wins.
            when (reader.selectName(options)) {
                0 -> {
                    current = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    best = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    playedToday = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    atRisk = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    freezes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    maxFreezes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    nextFreezeIn = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    week = nullableListOfStreakDayDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    milestones = nullableListOfMilestoneDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    nextMilestone = nullableMilestoneDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0x3ff covers ten bits, one per property, so equality means every key appeared and the
        // plain constructor can take the values as read. For example, {"current":3,"best":7}
        // leaves mask0 at ~0x3, which differs, so the reflective path runs.
        if (mask0 == 0x3ff.inv()) {
            return StreakDto(
                current = current,
                best = best,
                playedToday = playedToday,
                atRisk = atRisk,
                freezes = freezes,
                maxFreezes = maxFreezes,
                nextFreezeIn = nextFreezeIn,
                week = week,
                milestones = milestones,
                nextMilestone = nextMilestone,
            )
        }
        // Some properties were absent: use the synthetic defaults constructor.
        val localConstructor: Constructor<StreakDto> = this.constructorRef
            ?: StreakDto::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                List::class.java,
                List::class.java,
                MilestoneDto::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The mask tells the defaults constructor which parameters to replace with their declared
        // defaults. With ~0x3, parameters 2 through 9 become null, while the explicit arguments
        // for 0 and 1 are kept. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            current,
            best,
            playedToday,
            atRisk,
            freezes,
            maxFreezes,
            nextFreezeIn,
            week,
            milestones,
            nextMilestone,
            mask0,
            null,
        )
    }

    /**
     * A null root value throws here instead of being written as JSON null; nullSafe() wraps the
     * adapter to allow it.
     */
    override fun toJson(writer: JsonWriter, value: StreakDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All ten names are written in declaration order; for a null property, Moshi's writer
        // drops the name unless serializeNulls is enabled.
        writer.beginObject()
        writer.name("current")
        nullableIntAdapter.toJson(writer, value.current)
        writer.name("best")
        nullableIntAdapter.toJson(writer, value.best)
        writer.name("playedToday")
        nullableBooleanAdapter.toJson(writer, value.playedToday)
        writer.name("atRisk")
        nullableBooleanAdapter.toJson(writer, value.atRisk)
        writer.name("freezes")
        nullableIntAdapter.toJson(writer, value.freezes)
        writer.name("maxFreezes")
        nullableIntAdapter.toJson(writer, value.maxFreezes)
        writer.name("nextFreezeIn")
        nullableIntAdapter.toJson(writer, value.nextFreezeIn)
        writer.name("week")
        nullableListOfStreakDayDtoAdapter.toJson(writer, value.week)
        writer.name("milestones")
        nullableListOfMilestoneDtoAdapter.toJson(writer, value.milestones)
        writer.name("nextMilestone")
        nullableMilestoneDtoAdapter.toJson(writer, value.nextMilestone)
        writer.endObject()
    }

    /**
     * Capacity 31 is the exact length of "GeneratedJsonAdapter(StreakDto)".
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("StreakDto").append(')')
    }
}
