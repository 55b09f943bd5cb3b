/*
 * Reads and writes AuthResponseDto as a JSON object with the keys user, tokens and isNewUser. Each
 * value goes to a child adapter that Moshi supplies when this adapter is built. fromJson matches
 * each key to an index in options, stores the value in a local variable, and uses a bit mask to
 * record whether isNewUser appeared. It then calls either the plain constructor or a defaulting
 * constructor found by reflection and cached in constructorRef. toJson writes the same three keys
 * in a fixed order.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AuthResponseDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AuthResponseDto>() {
  /**
   * Indices 0, 1 and 2 here are the branch numbers in fromJson, so reordering these names means
   * reordering the when branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user", "tokens", "isNewUser")

  private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter<UserDto>(UserDto::class.java,
      emptySet(), "user")

  private val tokenDtoAdapter: JsonAdapter<TokenDto> = moshi.adapter<TokenDto>(TokenDto::class.java,
      emptySet(), "tokens")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "isNewUser")

  @Volatile
  private var constructorRef: Constructor<AuthResponseDto>? = null

  public override fun fromJson(reader: JsonReader): AuthResponseDto {
    var user: UserDto? = null
    var tokens: TokenDto? = null
    var isNewUser: Boolean = false
    // Set bits mark constructor parameters that take their default value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value. user and tokens get no mask bit because the
      // constructor gives them no default, and a JSON null for any of the three keys throws.
      when (reader.selectName(options)) {
        0 -> user = userDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user",
            reader)
        1 -> tokens = tokenDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokens",
            "tokens", reader)
        2 -> {
          isNewUser = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isNewUser",
              "isNewUser", reader)
          // Clearing bit 2, which stands for the third parameter, marks isNewUser as supplied: -1
          // becomes 0xfffffffb.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals this value only when isNewUser was read, so every parameter has an explicit
    // value and the ordinary constructor can be called; otherwise bit 2 is still set.
    if (mask0 == 0xfffffffb.toInt()) {
      return AuthResponseDto(
          user = user ?: throw Util.missingProperty("user", "user", reader),
          tokens = tokens ?: throw Util.missingProperty("tokens", "tokens", reader),
          isNewUser = isNewUser
      )
    } else {
      // Let the synthetic constructor fill in the default for isNewUser.
      val localConstructor: Constructor<AuthResponseDto> = this.constructorRef
          ?: AuthResponseDto::class.java.getDeclaredConstructor(UserDto::class.java,
          TokenDto::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are the three values, the mask, and null for the marker parameter. The local
      // false for isNewUser is ignored while bit 2 is set.
      return localConstructor.newInstance(
          user ?: throw Util.missingProperty("user", "user", reader),
          tokens ?: throw Util.missingProperty("tokens", "tokens", reader),
          isNewUser,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: AuthResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user")
    userDtoAdapter.toJson(writer, value_.user)
    writer.name("tokens")
    tokenDtoAdapter.toJson(writer, value_.tokens)
    writer.name("isNewUser")
    booleanAdapter.toJson(writer, value_.isNewUser)
    writer.endObject()
  }

  /**
   * The capacity 37 is the length of the result, GeneratedJsonAdapter(AuthResponseDto).
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AuthResponseDto").append(')') }
}
