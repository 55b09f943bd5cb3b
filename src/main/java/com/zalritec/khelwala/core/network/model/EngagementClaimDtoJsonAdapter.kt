/*
 * Converts EngagementClaimDto to and from JSON with Moshi, sharing one nullable Int adapter among
 * all three fields. fromJson tracks which keys are present in a bitmask. It then calls either the
 * primary constructor or a cached reflective default-argument constructor. toJson visits the three
 * fields in a fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EngagementClaimDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EngagementClaimDto>() {
    /**
     * Positions 0 to 2 must line up with the branches in fromJson; unknown keys select -1 and are
     * skipped along with their values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("xp", "totalXp", "level")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "xp")

    @Volatile
    private var constructorRef: Constructor<EngagementClaimDto>? = null

    override fun fromJson(reader: JsonReader): EngagementClaimDto {
        reader.beginObject()

        var xp: Int? = null
        var totalXp: Int? = null
        var level: Int? = null
        // Bits 0, 1 and 2 stand for xp, totalXp and level; a set bit means that parameter takes
        // its default.
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { xp = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 1.inv() }
                1 -> { totalXp = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
                2 -> { level = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
            }
        }
        reader.endObject()

        // -8 means all three low bits were cleared. Example: if only xp is present, only bit 0 is
        // cleared, giving -2, so the reflective path runs; since every default is null, the result
        // matches the direct call.
        return if (mask0 == -8) {
            EngagementClaimDto(
                xp = xp,
                totalXp = totalXp,
                level = level
            )
        } else {
            var ctor = constructorRef
            if (ctor == null) {
                ctor = EngagementClaimDto::class.java
                    .getDeclaredConstructor(
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                constructorRef = ctor
            }

            ctor.newInstance(
                xp,
                totalXp,
                level,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: EngagementClaimDto?) {
        // A null value throws; wrap this adapter with nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("xp")
        nullableIntAdapter.toJson(writer, value.xp)

        writer.name("totalXp")
        nullableIntAdapter.toJson(writer, value.totalXp)

        writer.name("level")
        nullableIntAdapter.toJson(writer, value.level)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EngagementClaimDto)"
}
