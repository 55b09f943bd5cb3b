/*
 * Converts CreateRoomDataDto to and from a JSON object with five string keys, all handled by one
 * shared String? delegate. fromJson clears one mask bit for each key it finds. If all five are
 * present, it calls the constructor directly. If any is missing, it calls a lazily cached
 * reflective default-argument constructor with the mask, which leaves those fields at their null
 * defaults. toJson writes the five keys in the same order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CreateRoomDataDtoJsonAdapter(moshi: Moshi) : JsonAdapter<CreateRoomDataDto>() {

    /**
     * The order here fixes the index returned by selectName and therefore the bit each key clears:
     * "message" at index 4 clears 0x10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "roomId",
        "roomCode",
        "mode",
        "status",
        "message"
    )

    /**
     * A single delegate serves all five keys; the "roomId" argument does not limit it to that key.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "roomId")

    /**
     * Stays null until the first object with a missing key, then holds the constructor for later
     * calls.
     */
    @Volatile
    private var constructorRef: Constructor<CreateRoomDataDto>? = null

    override fun fromJson(reader: JsonReader): CreateRoomDataDto? {
        reader.beginObject()
        var roomId: String? = null
        var roomCode: String? = null
        var mode: String? = null
        var status: String? = null
        var message: String? = null
        var mask = -1
        // A repeated key keeps its last value, and its bit stays cleared.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    roomId = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffffe.toInt()
                }

                1 -> {
                    roomCode = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffffd.toInt()
                }

                2 -> {
                    mode = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffffb.toInt()
                }

                3 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xfffffff7.toInt()
                }

                4 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask =
                        mask and 0xffffffef.toInt()
                }

                -1 -> {
                    // Keys outside options are discarded along with their values, so new fields do
                    // not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 has bits 0 to 4 cleared, meaning every key appeared. If "status" (index 3) is
        // absent, bit 0x8 survives, the mask is 0xffffffe8 and reflection is used.
        if (mask == 0xffffffe0.toInt()) {
            return CreateRoomDataDto(
                roomId = roomId,
                roomCode = roomCode,
                mode = mode,
                status = status,
                message = message
            )
        } else {
            // Looks up the five String parameters plus Kotlin's int mask and marker. A differing
            // constructor shape makes this throw NoSuchMethodException.
            val localConstructor = this.constructorRef ?:
                CreateRoomDataDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Parameters whose bit is still set take the declared null default. An absent key and
            // a JSON null therefore give the same result.
            return localConstructor.newInstance(
                roomId,
                roomCode,
                mode,
                status,
                message,
                mask,
                null
            )
        }
    }

    /**
     * Rejects null instead of emitting JSON null; nullSafe() is the wrapper that permits it.
     */
    override fun toJson(writer: JsonWriter, value_: CreateRoomDataDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five names are always written. Null values are kept or dropped according to the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("roomId")
        nullableStringAdapter.toJson(writer, value_.roomId)
        writer.name("roomCode")
        nullableStringAdapter.toJson(writer, value_.roomCode)
        writer.name("mode")
        nullableStringAdapter.toJson(writer, value_.mode)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"CreateRoomDataDto"})"
    }
}
