/*
 * Reads and writes CreateRoomResponseDto as JSON through Moshi, using one name table for both
 * directions and a delegate adapter for each field type. fromJson records which keys appeared in a
 * bitmask. When all six keys appear, it calls the primary constructor. Otherwise it calls Kotlin's
 * default-argument constructor by reflection, so absent keys take their declared defaults. That
 * reflective constructor is looked up once and cached for later calls.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateRoomResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreateRoomResponseDto>() {
    /**
     * The index order here must match the when branches in fromJson: index 0 is success and 5 is
     * error, and names not listed select -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("success", "roomId", "roomCode", "data", "message", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")

    /**
     * One nullable string adapter serves all four string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "roomIdTop")

    private val nullableCreateRoomDataDtoAdapter: JsonAdapter<CreateRoomDataDto?> =
        moshi.adapter(CreateRoomDataDto::class.java, emptySet(), "data")

    /**
     * Volatile, so a constructor cached by one thread is seen by others; if two threads race, the
     * lookup only runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<CreateRoomResponseDto>? = null

    override fun fromJson(reader: JsonReader): CreateRoomResponseDto {
        reader.beginObject()

        // All bits start set, meaning every parameter takes its default; each key read clears its
        // own bit, from success at bit 0 to error at bit 5.
        var mask0 = -1
        var success: Boolean? = false
        var roomId: String? = null
        var roomCode: String? = null
        var data: CreateRoomDataDto? = null
        var message: String? = null
        var error: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // An explicit JSON null for success is rejected, since the property is a
                    // non-null Boolean.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                    mask0 = mask0 and 1.inv()
                }
                1 -> { roomId = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
                2 -> { roomCode = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
                3 -> { data = nullableCreateRoomDataDtoAdapter.fromJson(reader); mask0 = mask0 and 8.inv() }
                4 -> { message = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 16.inv() }
                5 -> { error = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 32.inv() }
            }
        }
        reader.endObject()

        // -64 is -1 with its low six bits cleared, so every key was present. Example: with only
        // success and roomId, bits 0 and 1 are cleared, giving -4, so the else branch runs and
        // bits 2 to 5 make roomCode, data, message and error take their defaults.
        return if (mask0 == -64) {
            CreateRoomResponseDto(
                success = success!!,
                roomIdTop = roomId,
                roomCodeTop = roomCode,
                data = data,
                message = message,
                error = error
            )
        } else {
            var ctor = constructorRef
            if (ctor == null) {
                ctor = CreateRoomResponseDto::class.java
                    .getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        CreateRoomDataDto::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                constructorRef = ctor
            }

            // The trailing null fills the marker parameter that tells the default-argument
            // constructor apart from the primary one.
            ctor.newInstance(
                success,
                roomId,
                roomCode,
                data,
                message,
                error,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateRoomResponseDto?) {
        // Null values are rejected here; callers that need null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)

        writer.name("roomId")
        nullableStringAdapter.toJson(writer, value.roomIdTop)

        writer.name("roomCode")
        nullableStringAdapter.toJson(writer, value.roomCodeTop)

        writer.name("data")
        nullableCreateRoomDataDtoAdapter.toJson(writer, value.data)

        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)

        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CreateRoomResponseDto)"
}
