/*
 * Converts UpdateProfileResponseDto to and from a JSON object with keys "success", "message" and
 * "user", using one adapter per key that is fetched from Moshi once per instance. fromJson records
 * in a bitmask which optional keys appeared. When both appeared it calls the primary constructor;
 * otherwise it calls the Kotlin defaults constructor, found by reflection and cached, so absent
 * keys take the class's declared defaults. toJson writes all three names in that order and rejects
 * a null value.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class UpdateProfileResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateProfileResponseDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "user")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")
    private val nullableFirebaseUserDtoAdapter: JsonAdapter<FirebaseUserDto?> =
        moshi.adapter(FirebaseUserDto::class.java, emptySet(), "user")

    /**
     * Set without locking, so concurrent first calls may each look up the constructor, and each
     * gets the same one.
     */
    @Volatile
    private var constructorRef: Constructor<UpdateProfileResponseDto>? = null

    override fun fromJson(reader: JsonReader): UpdateProfileResponseDto {
        var success: Boolean? = null
        var message: String? = null
        var user: FirebaseUserDto? = null
        // Starts with all bits set; bits 0x2 and 0x4 stand for message and user, and each is
        // cleared when its key is read, even if the value is null.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> { message = nullableStringAdapter.fromJson(reader); mask = mask and 0x2.inv() }
                2 -> { user = nullableFirebaseUserDtoAdapter.fromJson(reader); mask = mask and 0x4.inv() }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -7 is -1 with 0x2 and 0x4 cleared, so both optional keys were read; with only "message"
        // present the mask is -3 and the reflective path runs.
        if (mask == -7) {
            // All optional fields were present: call the primary constructor directly
            return UpdateProfileResponseDto(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                message = message,
                user    = user,
            )
        } else {
            // Some fields are missing: use the synthetic defaults constructor with the presence mask
            val localConstructor = constructorRef ?: UpdateProfileResponseDto::class.java
                .getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    FirebaseUserDto::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }

            // Set bits in the mask tell the defaults constructor which arguments to replace with
            // defaults; the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                message,
                user,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UpdateProfileResponseDto?) {
        if (value_ == null) throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("user")
        nullableFirebaseUserDtoAdapter.toJson(writer, value_.user)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UpdateProfileResponseDto)"
}
