/*
 * Converts between a JSON object and FirebaseVerifyResponseDto using Moshi, with the nested "user"
 * object handled by a FirebaseUserDto adapter. fromJson matches keys by index against options,
 * keeps each value in a local slot and clears mask0 bits for the defaulted parameters it sees. If
 * all seven are present it calls the constructor directly. Otherwise it calls the reflective
 * defaults constructor, cached in constructorRef, which fills the missing ones from their declared
 * defaults. toJson writes every property in the same key order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FirebaseVerifyResponseDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<FirebaseVerifyResponseDto>() {
  /**
   * Index order, from "success" at 0 to "needsOnboarding" at 7, must match the when branches, the
   * result slots and the mask bit positions.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "accessToken",
      "refreshToken", "expiresIn", "user", "isNewUser", "needsOnboarding")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  /**
   * Boxed Int adapter, so expiresIn can hold null, matching the Int? property and the
   * Int::class.javaObjectType type in the reflective lookup.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "expiresIn")

  /**
   * The nested "user" value is read and written by the FirebaseUserDto adapter that Moshi
   * resolves, so that adapter's id rules apply inside the response.
   */
  private val nullableFirebaseUserDtoAdapter: JsonAdapter<FirebaseUserDto?> =
      moshi.adapter(FirebaseUserDto::class.java, emptySet(), "user")

  @Volatile
  private var constructorRef: Constructor<FirebaseVerifyResponseDto>? = null

  public override fun fromJson(reader: JsonReader): FirebaseVerifyResponseDto {
    // Unlike result6 and result7, this is a nullable Boolean so an absent success stays null and
    // is caught by missingProperty. success has no default and so no mask bit.
    var result0: Boolean? = null
    var result1: String? = null
    var result2: String? = null
    var result3: String? = null
    var result4: Int? = null
    var result5: FirebaseUserDto? = null
    // false is only a placeholder: if the key is absent, its mask bit stays set and the
    // constructor supplies the declared default.
    var result6: Boolean = false
    var result7: Boolean = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for success throws at once instead of counting as absent.
        0 -> {
          result0 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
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
          result4 = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          result5 = nullableFirebaseUserDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // JSON null is rejected for the two flags even though they have defaults, so only an
          // absent key falls back to false.
          result6 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isNewUser",
              "isNewUser", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          result7 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("needsOnboarding",
              "needsOnboarding", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"success":true,"accessToken":"t"} clears only bit 2 and gives 0xfffffffb. The
    // reflective path then sets message, refreshToken, expiresIn and user to null and both flags
    // to false.
    if (mask0 == 0xffffff01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FirebaseVerifyResponseDto(
          success = result0 ?: throw Util.missingProperty("success", "success", reader),
          message = result1,
          accessToken = result2,
          refreshToken = result3,
          expiresIn = result4,
          user = result5,
          isNewUser = result6,
          needsOnboarding = result7
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: FirebaseVerifyResponseDto::class.java.getDeclaredConstructor(
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
          Int::class.javaObjectType, FirebaseUserDto::class.java, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The lookup's parameter types must follow the declared order, ending with the Int mask and
      // the marker class. The marker argument is passed as null, and set mask bits make the
      // constructor ignore the placeholder values.
      return localConstructor.newInstance(
          result0 ?: throw Util.missingProperty("success", "success", reader),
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
   * Null is rejected rather than written. Non-null values get all eight names in options order,
   * with user delegated to the nested adapter.
   */
  public override fun toJson(writer: JsonWriter, value_: FirebaseVerifyResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)

    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)

    writer.name("accessToken")
    nullableStringAdapter.toJson(writer, value_.accessToken)

    writer.name("refreshToken")
    nullableStringAdapter.toJson(writer, value_.refreshToken)

    writer.name("expiresIn")
    nullableIntAdapter.toJson(writer, value_.expiresIn)

    writer.name("user")
    nullableFirebaseUserDtoAdapter.toJson(writer, value_.user)

    writer.name("isNewUser")
    booleanAdapter.toJson(writer, value_.isNewUser)

    writer.name("needsOnboarding")
    booleanAdapter.toJson(writer, value_.needsOnboarding)

    writer.endObject()
  }

  /**
   * Capacity 47 is the exact length: 21 for "GeneratedJsonAdapter(", plus 25 for
   * "FirebaseVerifyResponseDto", plus 1 for ")".
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("FirebaseVerifyResponseDto").append(')') }
}
