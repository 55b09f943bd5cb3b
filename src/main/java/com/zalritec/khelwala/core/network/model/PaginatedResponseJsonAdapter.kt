/*
 * Converts PaginatedResponse<T> to and from JSON for one concrete element type T, which is
 * supplied at construction. The constructor builds an adapter for List<T> plus shared int and
 * boolean adapters. Reading collects the five keys and then builds the response, and writing emits
 * every field in a fixed order. All five fields are required: a key holding JSON null and a key
 * absent from the object both end parsing with an exception.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class PaginatedResponseJsonAdapter<T>(moshi: Moshi, types: Array<out Type>) :
    JsonAdapter<PaginatedResponse<T>>() {
    private val options: JsonReader.Options = JsonReader.Options.of("items", "page", "limit",
        "total", "hasMore")

    private val listOfTNullableAnyAdapter: JsonAdapter<List<T>>

    private val intAdapter: JsonAdapter<Int>

    private val booleanAdapter: JsonAdapter<Boolean>

    init {
        // types carries the actual argument for T, so a call with zero or two types fails here
        // with IllegalArgumentException before any adapter is built.
        require(types.size == 1) { "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}" }
        listOfTNullableAnyAdapter = moshi.adapter(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "items")
        // One int adapter serves page, limit and total.
        intAdapter = moshi.adapter(Int::class.java, emptySet(), "page")
        booleanAdapter = moshi.adapter(Boolean::class.java, emptySet(), "hasMore")
    }

    override fun fromJson(reader: JsonReader): PaginatedResponse<T> {
        var items: List<T>? = null
        var page: Int? = null
        var limit: Int? = null
        var total: Int? = null
        var hasMore: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and unknown keys are skipped whole.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is reported at once, with the reader's current path, instead of
                    // being left for the missing-key check.
                    items = listOfTNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items", reader)
                }
                1 -> {
                    page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
                }
                2 -> {
                    limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit", reader)
                }
                3 -> {
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
                }
                4 -> {
                    hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore", "hasMore", reader)
                }
            }
        }
        reader.endObject()
        // Missing keys are checked only after the whole object has been consumed, in field order,
        // so when both page and total are absent the error names page.
        return PaginatedResponse<T>(
            items = items ?: throw Util.missingProperty("items", "items", reader),
            page = page ?: throw Util.missingProperty("page", "page", reader),
            limit = limit ?: throw Util.missingProperty("limit", "limit", reader),
            total = total ?: throw Util.missingProperty("total", "total", reader),
            hasMore = hasMore ?: throw Util.missingProperty("hasMore", "hasMore", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PaginatedResponse<T>?) {
        // A null response is refused rather than written as JSON null; a caller that needs
        // nullable values must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("items")
        listOfTNullableAnyAdapter.toJson(writer, value_.items)
        writer.name("page")
        intAdapter.toJson(writer, value_.page)
        writer.name("limit")
        intAdapter.toJson(writer, value_.limit)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.name("hasMore")
        booleanAdapter.toJson(writer, value_.hasMore)
        writer.endObject()
    }

    /**
     * 39 is the exact length of the text built here: 21 characters of prefix, 17 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("PaginatedResponse").append(')') }
}
