/*
 * Exposes a fixed okio source and content type as a BodySource; source() and close() both lock on
 * the instance, and source() throws once close() has run.
 */
package app.concurrency

import app.content.ContentType
import app.helpers.AppHelpers
import okio.BufferedSource

class CachedResponseBody(
    private val source: BufferedSource?,
    factory: () -> Any?,
    private val contentType: ContentType?,
) : BodySource() {

    private var closed: Boolean = false

    override fun contentType(): ContentType? = contentType

    @Synchronized
    override fun source(): BufferedSource {
        check(!closed) { "closed" }
        return source!!
    }

    @Synchronized
    override fun close() {
        closed = true
        source?.let { AppHelpers.closeQuietly(it) }
    }
}
