/*
 * Converts WinnerDto to and from a JSON object with userId and displayName, both read and written
 * through Moshi's String adapter. fromJson collects the two values while scanning the keys and
 * builds the object only after the whole JSON object has been consumed.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WinnerDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WinnerDto>() {
    /**
     * Index 0 is userId and 1 is displayName, while other keys give -1 and are skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "displayName")

    /**
     * This single String adapter serves both properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "userId")

    override fun toString(): String = "GeneratedJsonAdapter(WinnerDto)"
    override fun fromJson(reader: JsonReader): WinnerDto {
        // Null here means the key has not been seen yet, and a repeated key overwrites the earlier
        // value.
        var userId: String? = null
        var displayName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here, which is separate from a missing key, because
                // that case fails after the loop.
                0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                    "userId", reader)
                1 -> displayName = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("displayName", "displayName", reader)
            }
        }
        reader.endObject()
        // Missing keys are detected only after endObject, so for {"userId":"a"} the error names
        // displayName.
        return WinnerDto(
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
            displayName = displayName ?: throw Util.missingProperty("displayName", "displayName",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: WinnerDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("displayName")
        stringAdapter.toJson(writer, value_.displayName)
        writer.endObject()
    }
}
