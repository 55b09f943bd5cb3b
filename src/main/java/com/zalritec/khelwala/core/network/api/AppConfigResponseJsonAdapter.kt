/*
 * Reads and writes AppConfigResponse as a JSON object with Moshi, handing each field to an adapter
 * taken from the Moshi instance. Reading matches keys by position in a fixed name list and skips
 * any other key. A null value or a missing key throws rather than giving a partial object.
 */
package com.zalritec.khelwala.core.network.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.zalritec.khelwala.core.network.model.AppConfigDto

class AppConfigResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AppConfigResponse>() {
  /**
   * Order sets the indices used below: "success" is 0, "data" is 1, and any other name gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val appConfigDtoAdapter: JsonAdapter<AppConfigDto> =
      moshi.adapter(AppConfigDto::class.java, emptySet(), "data")

  override fun fromJson(reader: JsonReader): AppConfigResponse {
    var success: Boolean? = null
    var data_: AppConfigDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> data_ = appConfigDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
            "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checked only after the whole object is read, so a key absent in any position raises
    // missingProperty, while an explicit null already failed above as unexpectedNull.
    return AppConfigResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  /**
   * A null value throws; callers must wrap the adapter in nullSafe. Output always puts success
   * before data, whatever order the input had.
   */
  override fun toJson(writer: JsonWriter, value_: AppConfigResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    appConfigDtoAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(AppConfigResponse)"
}
