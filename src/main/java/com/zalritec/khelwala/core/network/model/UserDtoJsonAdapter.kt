/*
 * Converts between JSON objects and UserDto with Moshi, reading eight known keys in any order and
 * skipping all others. fromJson collects values into locals plus a bit mask of which defaulted
 * properties appeared. If all of them appeared, it calls the UserDto constructor directly;
 * otherwise it calls the synthetic defaults constructor, found by reflection and cached in
 * constructorRef. The options order, the when indices, the mask bits and the reflective parameter
 * list all follow UserDto's constructor order, so they must change together.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserDto>() {
  /**
   * selectName returns a key's index in this list, or -1 for an unknown key, and the when branches
   * in fromJson switch on that index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "phone",
      "friendshipStatus", "displayName", "avatar", "email", "stats", "createdAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "phone")

  private val nullableUserStatsDtoAdapter: JsonAdapter<UserStatsDto?> =
      moshi.adapter(UserStatsDto::class.java, emptySet(), "stats")

  /**
   * Volatile so a constructor cached on one thread is seen by others; if two threads race, the
   * lookup only runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<UserDto>? = null

  /**
   * The capacity 29 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 7 for
   * "UserDto" and 1 for ")".
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("UserDto").append(')') }

  override fun fromJson(reader: JsonReader): UserDto {
    reader.beginObject()

    // All bits start set, and reading the key for parameter n clears bit n for n from 1 to 7; bit
    // 0 (id) is never cleared.
    var mask = -1
    var id: String? = null
    var phone: String? = null
    var friendshipStatus: String? = null
    var displayName: String? = null
    var avatar: String? = null
    var email: String? = null
    var stats: UserStatsDto? = null
    var createdAt: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for id throws here, while an absent id throws missingProperty after the
        // loop.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          // An explicit null is kept and still clears the bit, so the default applies only when
          // the key is absent.
          phone = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          friendshipStatus = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          displayName = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          stats = nullableUserStatsDtoAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff01 means bits 1 to 7 are all clear, so every defaulted key was present. Example:
    // {"id":"a","phone":null} leaves the mask at 0xfffffffd, so the reflective branch runs and
    // bits 2 to 7 make the constructor use defaults for friendshipStatus through createdAt.
    if (mask == 0xffffff01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          phone = phone,
          friendshipStatus = friendshipStatus,
          displayName = displayName,
          avatar = avatar,
          email = email,
          stats = stats,
          createdAt = createdAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, then copy in all values from the
      // mask.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: UserDto::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, UserStatsDto::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The arguments mirror the parameter types looked up above, then the mask, then a null
      // marker; changing UserDto's constructor makes that lookup throw NoSuchMethodException.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          phone,
          friendshipStatus,
          displayName,
          avatar,
          email,
          stats,
          createdAt,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Null is rejected here, and nullSafe() wraps the adapter to write JSON null instead. All eight
   * keys are written even when their values are null.
   */
  override fun toJson(writer: JsonWriter, value_: UserDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("friendshipStatus")
    nullableStringAdapter.toJson(writer, value_.friendshipStatus)
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("stats")
    nullableUserStatsDtoAdapter.toJson(writer, value_.stats)
    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
