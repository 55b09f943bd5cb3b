/*
 * Reads and writes HistoryPaginationDto with Moshi. fromJson reads the four integer keys and
 * clears one mask bit for each key present. With all four present, it calls the constructor
 * directly. Otherwise newInstance calls the synthetic default-argument constructor with the mask,
 * so each absent key gets its data class default. toJson writes all four keys.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HistoryPaginationDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<HistoryPaginationDto>() {
    /**
     * Index n in this list is the selectName result and owns bit n of mask.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "page",
            "limit",
            "total",
            "totalPages",
        )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "page")

    override fun fromJson(reader: JsonReader): HistoryPaginationDto {
        // These zeros are not the class defaults (page is 1, limit is 20). A local only reaches
        // the object once its key was read, because otherwise its bit stays set and the
        // constructor applies the default.
        var page = 0
        var limit = 0
        var total = 0
        var totalPages = 0
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected with a JsonDataException instead of
                    // falling back to the default.
                    val raw = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
                    page = raw
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    val raw = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit", reader)
                    limit = raw
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    val raw = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
                    total = raw
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    val raw = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPages", "totalPages", reader)
                    totalPages = raw
                    mask = mask and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means bits 0 to 3 were all cleared. Example: {"page":2,"total":45} clears
        // bits 0 and 2 and leaves 0xfffffffa, so newInstance runs and the result has page 2, limit
        // 20, total 45 and totalPages 0.
        if (mask == 0xfffffff0.toInt()) {
            return HistoryPaginationDto(
                page = page,
                limit = limit,
                total = total,
                totalPages = totalPages,
            )
        } else {
            return newInstance(
                page = page,
                limit = limit,
                total = total,
                totalPages = totalPages,
                mask0 = mask,
            )
        }
    }

    @Volatile
    private var constructorRef: Constructor<HistoryPaginationDto>? = null

    private fun newInstance(
        page: Int,
        limit: Int,
        total: Int,
        totalPages: Int,
        mask0: Int,
    ): HistoryPaginationDto {
        var localConstructor = this.constructorRef
        if (localConstructor == null) {
            // Signature of the synthetic constructor: four Int properties, the Int mask, then the
            // marker. It must keep pace with the data class's parameters or the lookup throws
            // NoSuchMethodException.
            localConstructor =
                HistoryPaginationDto::class.java.getDeclaredConstructor(
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    this.constructorRef = it
                }
        }
        // The trailing null fills the DefaultConstructorMarker slot.
        val values =
            arrayOf(
                page,
                limit,
                total,
                totalPages,
                mask0,
                null,
            )
        return localConstructor.newInstance(*values)
    }

    override fun toJson(writer: JsonWriter, value_: HistoryPaginationDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // All four keys are written every time, so defaults that were absent from the input do
        // appear in the output.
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

    override fun toString(): String = "GeneratedJsonAdapter(HistoryPaginationDto)"
}
