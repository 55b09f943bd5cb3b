/*
 * Reads and writes CreateAIGameRequest as a JSON object with four keys. fromJson clears a bit in
 * an int mask for each key it sees. If all four keys appeared, it calls the constructor directly.
 * Otherwise it uses a cached reflective default-argument constructor, so missing keys fall back to
 * their declared null defaults. toJson always names all four keys in the same order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CreateAIGameRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateAIGameRequest>() {

    /**
     * The index here picks both the when branch and the mask bit: key n clears bit 1 shl n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("avatar", "userColor", "aiColor", "isPawnOpen")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "avatar")

    /**
     * Uses the boxed Boolean type, so a JSON null for isPawnOpen becomes null instead of an error.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPawnOpen")

    @Volatile
    private var constructorRef: Constructor<CreateAIGameRequest>? = null

    override fun fromJson(reader: JsonReader): CreateAIGameRequest? {
        reader.beginObject()
        var avatar: String? = null
        var userColor: String? = null
        var aiColor: String? = null
        var isPawnOpen: Boolean? = null

        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {

                0 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffffe.toInt()
                }

                1 -> {
                    userColor = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffffd.toInt()
                }

                2 -> {
                    aiColor = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffffb.toInt()
                }

                3 -> {
                    isPawnOpen = nullableBooleanAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffff7.toInt()
                }

                -1 -> {
                    // Unknown keys are skipped together with their entire value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means bits 0 to 3 are all cleared, so every key is present. If only "aiColor"
        // is missing, bit 2 (0x4) stays set and the mask is 0xfffffff4.
        if (mask == 0xfffffff0.toInt()) {
            return CreateAIGameRequest(
                avatar = avatar,
                userColor = userColor,
                aiColor = aiColor,
                isPawnOpen = isPawnOpen
            )
        } else {
            // The signature is the four field types followed by Kotlin's int mask and marker. It
            // is looked up once, on the first incomplete object, and then cached.
            val localConstructor = this.constructorRef ?:
                CreateAIGameRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // A set bit makes the constructor use the declared default, null here, so an absent
            // key and an explicit JSON null give the same object.
            return localConstructor.newInstance(
                avatar,
                userColor,
                aiColor,
                isPawnOpen,
                mask,
                null
            )
        }
    }

    /**
     * A null value throws; wrapping this adapter with nullSafe() allows null.
     */
    override fun toJson(writer: JsonWriter, value_: CreateAIGameRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("userColor")
        nullableStringAdapter.toJson(writer, value_.userColor)
        writer.name("aiColor")
        nullableStringAdapter.toJson(writer, value_.aiColor)
        writer.name("isPawnOpen")
        nullableBooleanAdapter.toJson(writer, value_.isPawnOpen)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"CreateAIGameRequest"})"
    }
}
