/*
 * Converts OfflineResultsSyncDto to and from a JSON object keyed accepted, duplicates and
 * rejected. Reading keeps each known value plus a bit mask of which keys appeared. It then calls
 * the plain constructor when all three keys appeared, or a cached default-value constructor
 * otherwise. Writing emits all three keys in a fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OfflineResultsSyncDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OfflineResultsSyncDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("accepted", "duplicates",
        "rejected")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "accepted")

    @Volatile
    private var constructorRef: Constructor<OfflineResultsSyncDto>? = null

    override fun fromJson(reader: JsonReader): OfflineResultsSyncDto {
        var accepted: Int? = null
        var duplicates: Int? = null
        var rejected: Int? = null
        // Every bit starts set. Reading accepted, duplicates or rejected clears bit 0, 1 or 2, so
        // a bit still set marks a count that must take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any other key; both the name
            // and the value of such a key are skipped, so extra fields do not fail parsing.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    accepted = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    duplicates = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    rejected = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF8 means bits 0 to 2 are all clear, so every key appeared, even if its value was
        // a JSON null.
        if (mask0 == 0xFFFFFFF8.toInt()) {
            return OfflineResultsSyncDto(
                accepted = accepted,
                duplicates = duplicates,
                rejected = rejected
            )
        } else {
            // Kotlin's default-argument constructor takes the three counts, the mask and a marker.
            // With only accepted read, the mask is 0xFFFFFFFE, so duplicates and rejected get
            // their null defaults. The lookup is kept in the @Volatile field so later calls skip
            // reflection.
            val localConstructor: Constructor<OfflineResultsSyncDto> =
                this.constructorRef ?: OfflineResultsSyncDto::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                accepted,
                duplicates,
                rejected,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: OfflineResultsSyncDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accepted")
        nullableIntAdapter.toJson(writer, value_.accepted)
        writer.name("duplicates")
        nullableIntAdapter.toJson(writer, value_.duplicates)
        writer.name("rejected")
        nullableIntAdapter.toJson(writer, value_.rejected)
        writer.endObject()
    }

    /**
     * 43 is the exact length of the text built here: 21 characters of prefix, 21 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("OfflineResultsSyncDto").append(')') }
}
