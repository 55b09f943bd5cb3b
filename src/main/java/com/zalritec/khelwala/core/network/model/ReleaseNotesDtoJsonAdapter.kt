/*
 * Converts ReleaseNotesDto to and from a JSON object with keys en and hi. fromJson notes in a bit
 * mask which keys it read. When both were read, it builds the object through the plain
 * constructor. Otherwise it calls, by reflection, the Kotlin constructor that fills missing fields
 * with defaults; that constructor is looked up once and kept in a volatile field.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ArrayInDataClass")
public class ReleaseNotesDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReleaseNotesDto>() {
    /**
     * Name order fixes the indices selectName returns: 0 for en, 1 for hi, -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("en", "hi")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "en")

    @Volatile
    private var constructorRef: Constructor<ReleaseNotesDto>? = null

    /**
     * Capacity 37 is 21 characters of prefix, 15 for the class name and one for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("ReleaseNotesDto").append(')')
        }

    override fun fromJson(reader: JsonReader): ReleaseNotesDto {
        var en: String? = null
        var hi: String? = null
        // All bits set means every parameter takes its default; reading a key clears its bit, bit
        // 0 for en and bit 1 for hi.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is rejected here because en cannot be null; a repeated key
                    // simply overwrites the earlier value.
                    en = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("en", "en",
                        reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    hi = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hi", "hi",
                        reader)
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
        // Both low bits cleared gives 0xfffffffc, so both strings were read as non-null, which
        // makes the !! below hold.
        if (mask0 == 0xfffffffc.toInt()) {
            return ReleaseNotesDto(
                en = en!!,
                hi = hi!!
            )
        } else {
            // Example: with only en present the mask is 0xfffffffe; bit 1 stays set, so hi gets
            // its empty-string default.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ReleaseNotesDto> = this.constructorRef ?:
                ReleaseNotesDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            return localConstructor.newInstance(
                en,
                hi,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ReleaseNotesDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("en")
        stringAdapter.toJson(writer, value.en)
        writer.name("hi")
        stringAdapter.toJson(writer, value.hi)
        writer.endObject()
    }
}
