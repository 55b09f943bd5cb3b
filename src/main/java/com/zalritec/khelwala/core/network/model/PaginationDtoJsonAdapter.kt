/*
 * Converts PaginationDto to and from a JSON object with four required integer keys. Reading
 * records each known key as it appears and skips the others. Only after the object closes does it
 * check that all four keys were seen. Writing emits the four keys in a fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PaginationDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PaginationDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("page", "limit", "total",
        "totalPages")

    /**
     * Shared by all four fields; it is the adapter for the primitive int type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "page")

    override fun fromJson(reader: JsonReader): PaginationDto {
        var page: Int? = null
        var limit: Int? = null
        var total: Int? = null
        var totalPages: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null fails at once and names the key, rather than reaching the
                    // constructor.
                    page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page",
                            "page", reader)
                }
                1 -> {
                    limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit",
                            "limit", reader)
                }
                2 -> {
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total",
                            "total", reader)
                }
                3 -> {
                    totalPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPages",
                            "totalPages", reader)
                }
            }
        }
        reader.endObject()
        // For {"page":2,"limit":20,"total":45} the loop ends with totalPages still null, so this
        // throws a missing-property error for totalPages. The four values are never checked
        // against each other.
        return PaginationDto(
            page = page ?: throw Util.missingProperty("page", "page", reader),
            limit = limit ?: throw Util.missingProperty("limit", "limit", reader),
            total = total ?: throw Util.missingProperty("total", "total", reader),
            totalPages = totalPages ?: throw Util.missingProperty("totalPages",
                    "totalPages", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PaginationDto?) {
        // A null DTO is refused rather than written as JSON null; a caller that needs nullable
        // values must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        intAdapter.toJson(writer, value_.page)
        writer.name("limit")
        intAdapter.toJson(writer, value_.limit)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.name("totalPages")
        intAdapter.toJson(writer, value_.totalPages)
        writer.endObject()
    }

    /**
     * 35 is the exact length of the text built here: 21 characters of prefix, 13 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("PaginationDto").append(')') }
}
