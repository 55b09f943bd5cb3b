/*
 * Converts between JSON objects and AppConfigDto with Moshi. fromJson reads the object once: it
 * matches each key against options, decodes the value with that field's adapter and clears the
 * field's bit in mask0. It then builds the object either directly or through the Kotlin defaults
 * constructor, so absent keys take the data class defaults. toJson writes all eleven keys in a
 * fixed order. The only mutable state is the cached reflective constructor.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AppConfigDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppConfigDto>() {
  /**
   * The when branches 0 to 10 in fromJson depend on this index order, so adding or reordering a
   * key needs matching branches, mask bits and constructor arguments.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("logoUrl", "appName",
      "latestVersion", "downloadUrl", "latestVersionCode", "minSupportedVersionCode", "apkSha256",
      "releaseNotes", "apkSizeBytes", "forceUpdate", "publishedAt")

  /**
   * Shared by all five non-null String fields; a JSON null decoded through it gives null, which
   * fromJson turns into an exception.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "logoUrl")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "latestVersionCode")

  private val nullableReleaseNotesDtoAdapter: JsonAdapter<ReleaseNotesDto?> =
      moshi.adapter(ReleaseNotesDto::class.java, emptySet(), "releaseNotes")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "apkSizeBytes")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "forceUpdate")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "publishedAt")

  /**
   * Filled on the first decode that misses a key; Volatile makes the stored constructor visible to
   * other threads, and a race only costs a second lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AppConfigDto>? = null

  /**
   * The capacity 34 is the exact length of "GeneratedJsonAdapter(AppConfigDto)": 21 + 12 + 1.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AppConfigDto").append(')') }

  /**
   * Keys may arrive in any order; a repeated key overwrites the earlier value and clears the same
   * bit again, so the last one wins.
   */
  override fun fromJson(reader: JsonReader): AppConfigDto {
    var logoUrl: String? = null
    var appName: String? = null
    var latestVersion: String? = null
    var downloadUrl: String? = null
    // These starting values never reach the object when the key is missing, because the still-set
    // bit makes the constructor use the declared default.
    var latestVersionCode: Int? = 0
    var minSupportedVersionCode: Int? = 0
    var apkSha256: String? = null
    var releaseNotes: ReleaseNotesDto? = null
    var apkSizeBytes: Long? = 0L
    var forceUpdate: Boolean? = false
    var publishedAt: String? = null
    // All 32 bits start set, and bit i is cleared once the key at options index i is read, so only
    // the low 11 bits carry meaning.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            logoUrl = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("logoUrl", "logoUrl", reader)
            // Branch i ANDs with the complement of 1 shl i; for example, branch 4 clears bit 4
            // with 0xffffffef.
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            appName = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("appName", "appName", reader)
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
            latestVersion = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("latestVersion", "latestVersion", reader)
            mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
            downloadUrl = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("downloadUrl", "downloadUrl", reader)
            mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
            latestVersionCode = intAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("latestVersionCode", "latestVersionCode", reader)
            mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
            minSupportedVersionCode = intAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("minSupportedVersionCode", "minSupportedVersionCode", reader)
            mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
            apkSha256 = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("apkSha256", "apkSha256", reader)
            mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
            // There is no null check because releaseNotes is nullable, so an explicit JSON null is
            // kept as null.
            releaseNotes = nullableReleaseNotesDtoAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
            apkSizeBytes = longAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("apkSizeBytes", "apkSizeBytes", reader)
            mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
            forceUpdate = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("forceUpdate", "forceUpdate", reader)
            mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
            publishedAt = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffbff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value leaves the reader on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal to 0xfffff800 only when bits 0 through 10 are all cleared, meaning every key appeared.
    // In that case each non-null local was assigned by its branch, so the !! calls cannot fail.
    if (mask0 == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AppConfigDto(
        logoUrl = logoUrl!!,
        appName = appName!!,
        latestVersion = latestVersion!!,
        downloadUrl = downloadUrl!!,
        latestVersionCode = latestVersionCode!!,
        minSupportedVersionCode = minSupportedVersionCode!!,
        apkSha256 = apkSha256!!,
        releaseNotes = releaseNotes,
        apkSizeBytes = apkSizeBytes!!,
        forceUpdate = forceUpdate!!,
        publishedAt = publishedAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (once)
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AppConfigDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, ReleaseNotesDto::class.java,
          Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults. If only logoUrl
      // was absent, mask0 is 0xfffff801, and the null passed for logoUrl is ignored in favour of
      // the empty-string default.
      return localConstructor.newInstance(
          logoUrl,
          appName,
          latestVersion,
          downloadUrl,
          latestVersionCode,
          minSupportedVersionCode,
          apkSha256,
          releaseNotes,
          apkSizeBytes,
          forceUpdate,
          publishedAt,
          mask0,
          null // DefaultConstructorMarker
      )
    }
  }

  /**
   * A null value is rejected rather than written; the message points callers who need null output
   * to nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AppConfigDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, including fields that still hold defaults, in the same order as
    // options.
    writer.beginObject()
    writer.name("logoUrl")
    stringAdapter.toJson(writer, value_.logoUrl)
    writer.name("appName")
    stringAdapter.toJson(writer, value_.appName)
    writer.name("latestVersion")
    stringAdapter.toJson(writer, value_.latestVersion)
    writer.name("downloadUrl")
    stringAdapter.toJson(writer, value_.downloadUrl)
    writer.name("latestVersionCode")
    intAdapter.toJson(writer, value_.latestVersionCode)
    writer.name("minSupportedVersionCode")
    intAdapter.toJson(writer, value_.minSupportedVersionCode)
    writer.name("apkSha256")
    stringAdapter.toJson(writer, value_.apkSha256)
    writer.name("releaseNotes")
    nullableReleaseNotesDtoAdapter.toJson(writer, value_.releaseNotes)
    writer.name("apkSizeBytes")
    longAdapter.toJson(writer, value_.apkSizeBytes)
    writer.name("forceUpdate")
    booleanAdapter.toJson(writer, value_.forceUpdate)
    writer.name("publishedAt")
    nullableStringAdapter.toJson(writer, value_.publishedAt)
    writer.endObject()
  }
}
