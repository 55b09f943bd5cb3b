/*
 * Converts between a JSON object and FirebaseUserDto using Moshi. fromJson matches each key to an
 * index from options and stores its value in a local slot. It also records in mask0 which
 * parameters that have defaults were present. At the end it calls the constructor directly, or, if
 * any such key was absent, it calls the Kotlin defaults constructor, which is found by reflection
 * and cached in constructorRef. toJson writes the eight properties back in the same key order, and
 * only id is required and non-null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FirebaseUserDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FirebaseUserDto>() {
  /**
   * Key order sets the index selectName returns: "id" is 0 and "updatedAt" is 7, matching the when
   * branches and the result slots, so reordering here alone would put values in the wrong slots.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "phone", "displayName",
      "avatar", "email", "isVerified", "createdAt", "updatedAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "phone")

  /**
   * Reads a primitive boolean, so a JSON null for isVerified comes back as null and fromJson turns
   * it into an error.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isVerified")

  @Volatile
  private var constructorRef: Constructor<FirebaseUserDto>? = null

  public override fun fromJson(reader: JsonReader): FirebaseUserDto {
    var result0: String? = null
    var result1: String? = null
    var result2: String? = null
    var result3: String? = null
    var result4: String? = null
    var result5: Boolean = false
    var result6: String? = null
    var result7: String? = null
    // All bits start set, and each optional key that is read clears bit i for parameter i, so a
    // bit still set later means "use the declared default". Bit 0 (id) is never cleared because id
    // has no default.
    var mask0 = -1
    reader.beginObject()
    // A key repeated in the input overwrites its earlier slot, and its mask bit stays cleared.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A present but null id fails here, while an absent id fails later through
          // missingProperty.
          result0 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          result1 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          result2 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          result3 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          result4 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          result5 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVerified",
              "isVerified", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          result6 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          result7 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader positioned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff01 means bits 1 to 7 are all cleared, so all seven defaulted keys appeared. For
    // example, an object with only id and phone leaves mask0 at 0xfffffffd, so the else branch
    // runs and bits 2 to 7 give displayName through updatedAt their declared defaults.
    if (mask0 == 0xffffff01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FirebaseUserDto(
          id = result0 ?: throw Util.missingProperty("id", "id", reader),
          phone = result1,
          displayName = result2,
          avatar = result3,
          email = result4,
          isVerified = result5,
          createdAt = result6,
          updatedAt = result7
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: FirebaseUserDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then the mask, then null for the marker
      // slot. Set mask bits make the constructor ignore the matching values, such as the
      // placeholder false in result5.
      return localConstructor.newInstance(
          result0 ?: throw Util.missingProperty("id", "id", reader),
          result1,
          result2,
          result3,
          result4,
          result5,
          result6,
          result7,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all eight names in options order. Null properties go through the nullable adapter, so
   * whether they appear as JSON null depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: FirebaseUserDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)

    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)

    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)

    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)

    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)

    writer.name("isVerified")
    booleanAdapter.toJson(writer, value_.isVerified)

    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)

    writer.name("updatedAt")
    nullableStringAdapter.toJson(writer, value_.updatedAt)

    writer.endObject()
  }

  /**
   * Capacity 37 is the exact length: 21 for "GeneratedJsonAdapter(", plus 15 for
   * "FirebaseUserDto", plus 1 for ")".
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("FirebaseUserDto").append(')') }
}
