/*
 * Passes bytes from a source to its reader while copying each chunk into a cache sink. Reaching
 * the end closes the cache sink. A read failure, or a close when StreamUtils.discard returns
 * false, aborts the cache editor. The done flag makes the first of these outcomes final.
 */
package cache

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Source
import okio.Timeout
import storage.CacheEditor
import util.StreamUtils
import java.io.IOException
import java.util.concurrent.TimeUnit

class CacheWritingSource(
    source: BufferedSource,
    private val editor: CacheEditor,
    private val cacheSink: BufferedSink
) : Source {

    private val source: BufferedSource = source
    private var done = false

    @Throws(IOException::class)
    override fun close() {
        if (!done && !StreamUtils.discard(this, TimeUnit.MILLISECONDS)) {
            done = true
            editor.abort()
        }
        source.close()
    }

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead = try {
            source.read(sink, byteCount)
        } catch (e: IOException) {
            if (!done) {
                done = true
                editor.abort()
            }
            throw e
        }
        return when (bytesRead) {
            -1L -> {
                if (!done) {
                    done = true
                    cacheSink.close()
                }
                -1
            }
            else -> {
                // copy the freshly read bytes into the cache
                sink.copyTo(cacheSink.buffer, sink.size - bytesRead, bytesRead)
                // The new bytes sit at the sink's tail: with 100 bytes already there and 50 read,
                // offsets 100 to 149 are copied, and full segments are then pushed on without a
                // flush.
                cacheSink.emitCompleteSegments()
                bytesRead
            }
        }
    }

    override fun timeout(): Timeout {
        return source.timeout()
    }

}
