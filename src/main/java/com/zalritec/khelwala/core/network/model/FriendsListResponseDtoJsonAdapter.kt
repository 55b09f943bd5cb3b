/*
 * Converts a FriendsListResponseDto to and from a JSON object whose "friends" and "pagination"
 * keys are both required. The nested adapters come from the given Moshi instance once, at
 * construction. fromJson accepts the keys in any order, ignores unknown keys and hands each value
 * to its nested adapter. toJson writes the two keys in a fixed order through the same adapters.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class FriendsListResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FriendsListResponseDto>() {
    /**
     * selectName returns the position of a key in this list, so 0 means "friends" and 1 means
     * "pagination".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("friends", "pagination")

    /**
     * The List<FriendDto> adapter is built from a parameterized type so that Moshi resolves the
     * element type; it is looked up once for each instance of this adapter.
     */
    private val listOfFriendDtoAdapter: JsonAdapter<List<FriendDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, FriendDto::class.java), emptySet(),
            "friends")

    private val paginationDtoAdapter: JsonAdapter<PaginationDto> =
        moshi.adapter(PaginationDto::class.java, emptySet(), "pagination")

    public override fun fromJson(reader: JsonReader): FriendsListResponseDto {
        var friends: List<FriendDto>? = null
        var pagination: PaginationDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means the key is not in options, so both its name and its value are skipped and
            // the field is ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails at once with unexpectedNull, while a key that never
                // appears is caught only after the whole object has been read.
                0 -> friends = listOfFriendDtoAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("friends", "friends", reader)
                1 -> pagination = paginationDtoAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("pagination", "pagination", reader)
            }
        }
        reader.endObject()
        // Both locals are still null here only if their key never appeared, and that case raises
        // missingProperty.
        return FriendsListResponseDto(
            friends = friends ?: throw Util.missingProperty("friends", "friends", reader),
            pagination = pagination ?: throw Util.missingProperty("pagination", "pagination", reader),
        )
    }

    /**
     * Nulls are rejected rather than written, so callers that need null support must wrap this
     * adapter with nullSafe().
     */
    public override fun toJson(writer: JsonWriter, value: FriendsListResponseDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("friends")
        listOfFriendDtoAdapter.toJson(writer, value.friends)
        writer.name("pagination")
        paginationDtoAdapter.toJson(writer, value.pagination)
        writer.endObject()
    }

    public override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("FriendsListResponseDto").append(')') }
}
