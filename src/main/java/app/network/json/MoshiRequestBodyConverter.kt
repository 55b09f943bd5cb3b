/*
 * Serializes a value to JSON with a Moshi adapter into an in-memory buffer, then wraps the bytes
 * as an OkHttp request body for Retrofit.
 */
package app.network.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import okio.Buffer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

class MoshiRequestBodyConverter<T>(private val adapter: JsonAdapter<T>) : Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = JsonWriter.of(buffer)
        adapter.toJson(writer, value)
        // Reading the whole buffer takes a snapshot of the bytes, so the body has fixed content of
        // known length.
        val content = buffer.readByteString()
        return content.toRequestBody(MEDIA_TYPE)
    }

    private companion object {
        val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()
    }
}
