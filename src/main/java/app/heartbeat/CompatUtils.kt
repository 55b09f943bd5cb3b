/*
 * Implements several callback interfaces, most with empty bodies or fixed results. The kind value
 * picks the stack-trace trimming strategy in trim and the clock used by getCurrentTime. The
 * companion object holds static helpers with no shared state. They strip an HTTP reply's body,
 * build a back-stack entry with a fresh random id, build a fixed Settings value, delete marker
 * spans near a collapsed cursor, and classify header names.
 */
package app.heartbeat

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import androidx.datastore.core.CorruptionException
import androidx.lifecycle.Lifecycle
import com.google.firebase.components.ComponentRegistrar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import app.components.RegisteredComponent
import app.crash.StackTrimmer
import app.factory.NamedFactory
import app.http.HttpReply
import app.imaging.BitmapHandler
import app.imaging.BitmapRequest
import app.imaging.BitmapResult
import app.loading.LoadCallback
import app.navigation.BackStackEntry
import app.navigation.Destination
import app.navigation.StoreProvider
import app.settings.FeatureFlags
import app.settings.SessionConfig
import app.settings.Settings
import app.source.SettingsSource
import app.storage.CorruptionFallback
import app.telemetry.TelemetrySink
import app.text.input.EditableConnection
import app.text.utils.SpanMarker
import app.tictactoe2.Mark

/**
 * A kind of 8 selects head-and-tail trimming in trim and 13 selects the boot-relative clock in
 * getCurrentTime. Any other value gets the defaults in both.
 */
class CompatUtils(val kind: Int) : TelemetrySink, BitmapHandler, LoadCallback, StackTrimmer, CorruptionFallback {

    companion object {

        var sharedInstance: CompatUtils? = null
        var fallbackInstance: CompatUtils? = null

        @JvmStatic
        fun clearResponseBody(response: HttpReply?): HttpReply? {
            var result = response
            if (result?.body != null) {
                result = result.newBuilder().apply { body = null }.build()
            }
            return result
        }

        @JvmStatic
        fun createBackStackEntry(
            context: Context?,
            destination: Destination,
            bundle: Bundle?,
            hostLifecycleState: Lifecycle.State,
            viewModelStoreOwner: StoreProvider?
        ): BackStackEntry {
            // Each call gets a new random UUID string as the entry id, so two entries built from
            // the same arguments still have different ids.
            val id = UUID.randomUUID().toString()
            return BackStackEntry(
                context, destination, bundle, hostLifecycleState,
                viewModelStoreOwner, id, null
            )
        }

        @JvmStatic
        fun createBackoffPolicy(source: SettingsSource?): Settings {
            val session = SessionConfig(8)
            val features = FeatureFlags(true, false, false)
            // Expiry is one hour after the current wall-clock time, so each call returns a
            // different expiry.
            val expiry = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)
            return Settings(expiry, session, features, 10.0, 1.2, 60)
        }

        @JvmStatic
        fun deleteSpansAroundSelection(
            batch: EditableConnection,
            editable: Editable?,
            before: Int,
            after: Int,
            extended: Boolean
        ): Boolean {
            var changed = false
            if (editable != null && before >= 0 && after >= 0) {
                val selStart = Selection.getSelectionStart(editable)
                val selEnd = Selection.getSelectionEnd(editable)
                // A missing selection or a non-empty selection (start differs from end) returns
                // false without deleting anything.
                if (selStart == -1 || selEnd == -1 || selStart != selEnd) {
                    return false
                }
                var start: Int
                var end: Int
                if (extended) {
                    // Step back by code points; -1 marks a broken surrogate pair
                    var remaining = Math.max(before, 0)
                    val length = editable.length
                    start = selStart
                    if (start < 0 || length < start || remaining < 0) {
                        start = -1
                    } else {
                        var cap = false
                        // For example, with text "a" followed by one emoji (3 chars) and the
                        // cursor at 3, before=1 reads the low surrogate at 2, sets cap, then reads
                        // the high at 1. This ends with start=1, so the whole pair is covered.
                        while (remaining != 0) {
                            start--
                            if (start < 0) {
                                // Running past the text start is clamped to 0, unless it stops
                                // halfway through a pair, which counts as broken.
                                start = if (cap) -1 else 0
                                break
                            }
                            val char = editable[start]
                            if (cap) {
                                if (!Character.isHighSurrogate(char)) {
                                    start = -1
                                    break
                                }
                                remaining--
                                cap = false
                            } else if (!Character.isSurrogate(char)) {
                                remaining--
                            } else if (Character.isHighSurrogate(char)) {
                                start = -1
                                break
                            } else {
                                cap = true
                            }
                        }
                    }
                    // Step forward by code points the same way
                    var remainingAfter = Math.max(after, 0)
                    val sLength = editable.length
                    end = selEnd
                    if (end < 0 || sLength < end || remainingAfter < 0) {
                        end = -1
                    } else {
                        var cap = false
                        while (remainingAfter != 0) {
                            // Hitting the end of the text stops with fewer code points than
                            // requested. That is only an error when a high surrogate was read
                            // without its low half.
                            if (end >= sLength) {
                                if (cap) {
                                    end = -1
                                }
                                break
                            }
                            val ch = editable[end]
                            if (cap) {
                                if (!Character.isLowSurrogate(ch)) {
                                    end = -1
                                    break
                                }
                                remainingAfter--
                                end++
                                cap = false
                            } else if (!Character.isSurrogate(ch)) {
                                remainingAfter--
                                end++
                            } else if (Character.isLowSurrogate(ch)) {
                                end = -1
                                break
                            } else {
                                end++
                                cap = true
                            }
                        }
                    }
                    if (start == -1 || end == -1) {
                        return false
                    }
                } else {
                    // For example, cursor 5, before 10 and after 3 in a 6-char text give the range
                    // 0 to 6.
                    val startRef = Math.max(selStart - before, 0)
                    val endRef = Math.min(selEnd + after, editable.length)
                    start = startRef
                    end = endRef
                }
                // The range is grown by each marker's own bounds, not intersected with them. So
                // deletion can reach past the code-point range when a marker extends beyond it.
                val markers = editable.getSpans(start, end, SpanMarker::class.java)
                if (markers != null && markers.isNotEmpty()) {
                    for (marker in markers) {
                        val tmpStart = editable.getSpanStart(marker)
                        val tmpEnd = editable.getSpanEnd(marker)
                        start = Math.min(tmpStart, start)
                        end = Math.max(tmpEnd, end)
                    }
                    val finalStart = Math.max(start, 0)
                    val finalEnd = Math.min(end, editable.length)
                    // The delete is wrapped in a batch edit on the connection, and the final
                    // bounds are clamped to the text length first.
                    batch.beginBatchEdit()
                    editable.delete(finalStart, finalEnd)
                    batch.endBatchEdit()
                    changed = true
                }
            }
            return changed
        }

        @JvmStatic
        fun isEndToEndHeader(name: String?): Boolean {
            return !"Connection".equals(name, ignoreCase = true)
                && !"Keep-Alive".equals(name, ignoreCase = true)
                && !"Proxy-Authenticate".equals(name, ignoreCase = true)
                && !"Proxy-Authorization".equals(name, ignoreCase = true)
                && !"TE".equals(name, ignoreCase = true)
                && !"Trailers".equals(name, ignoreCase = true)
                && !"Transfer-Encoding".equals(name, ignoreCase = true)
                && !"Upgrade".equals(name, ignoreCase = true)
        }

        // parsePlayerMark moved to PlayerMarks.kt with the tic-tac-toe step.
    }

    /**
     * The remaining interface methods either do nothing or return fixed values: null, true or an
     * empty body.
     */
    override fun fetch(request: BitmapRequest?): BitmapResult? = null

    override fun start() {}

    override fun onStatus(status: Int) {}

    /**
     * Corruption is never recovered from here; the exception is rethrown to the caller.
     */
    override fun onCorruption(exception: CorruptionException): Any? {
        throw exception
    }

    override fun label(): String? = null

    override fun isEnabled(): Boolean = true

    override fun onBitmapLoaded(request: BitmapRequest?, bitmap: Bitmap?, extras: Map<*, *>?, flags: Int) {}

    override fun log(time: Long, message: String?) {}

    override fun trim(elements: Array<StackTraceElement?>): Array<StackTraceElement?> {
        return when (kind) {
            8 -> {
                // Keep the first and last 512 frames of an oversized trace
                var result = elements
                // For example, 1500 frames keep indices 0 to 511 and 988 to 1499. A trace of 1024
                // frames or fewer is returned unchanged.
                if (elements.size > 1024) {
                    val trimmed = arrayOfNulls<StackTraceElement>(1024)
                    System.arraycopy(elements, 0, trimmed, 0, 512)
                    System.arraycopy(elements, elements.size - 512, trimmed, 512, 512)
                    result = trimmed
                }
                result
            }
            else -> {
                // Collapse repeated frame sequences to at most 10 occurrences in a row
                val lastSeen = HashMap<StackTraceElement?, Int>()
                // The buffer never needs more than the input length, because each index is either
                // copied once or skipped.
                val buffer = arrayOfNulls<StackTraceElement>(elements.size)
                var repeatCount = 1
                var size = 0
                var index = 0
                while (index < elements.size) {
                    val element = elements[index]
                    // lastSeen holds the most recent index of each frame seen so far. The gap back
                    // to that index is the length of the candidate repeated block.
                    val previous = lastSeen[element]
                    var next = index
                    var handled = false
                    if (previous != null) {
                        val distance = index - previous
                        // The candidate block is only checked when the whole next block fits
                        // inside the array.
                        if (index + distance <= elements.size) {
                            var offset = 0
                            var matches = true
                            while (offset < distance) {
                                if (elements[previous + offset] != elements[index + offset]) {
                                    matches = false
                                    break
                                }
                                offset++
                            }
                            // For example, A,B,A,B,A,B,C: at index 2, A was seen at 0, so the
                            // block length is 2. The pair A,B matches and is copied, and
                            // repeatCount becomes 2. Once repeatCount reaches 10, further matching
                            // blocks are skipped but still advance the index.
                            if (matches) {
                                if (repeatCount < 10) {
                                    System.arraycopy(elements, index, buffer, size, distance)
                                    size += distance
                                    repeatCount++
                                }
                                // Jumps past the whole matched block, so frames inside it are not
                                // checked one by one, and lastSeen is updated only for the block's
                                // first frame.
                                next = distance - 1 + index
                                handled = true
                            }
                        }
                    }
                    if (!handled) {
                        buffer[size] = elements[index]
                        size++
                        repeatCount = 1
                        next = index
                    }
                    lastSeen[element] = index
                    index = next + 1
                }
                val result = arrayOfNulls<StackTraceElement>(size)
                System.arraycopy(buffer, 0, result, 0, size)
                // When nothing was dropped, the original array is returned instead of the copy.
                if (size < elements.size) result else elements
            }
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSigningSignatures(manager: PackageManager, packageName: String?): Array<Signature>? {
        return manager.getPackageInfo(packageName, 64).signatures
    }

    fun getCurrentTime(): Long = when (kind) {
        // elapsedRealtime counts from boot and is unaffected by wall-clock changes, while
        // currentTimeMillis follows the wall clock.
        13 -> SystemClock.elapsedRealtime()
        else -> System.currentTimeMillis()
    }

    fun isBlankSequence(charSeq: CharSequence?): Boolean {
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun wrapComponents(registrar: ComponentRegistrar): List<RegisteredComponent> {
        val list = ArrayList<RegisteredComponent>()
        // The components list is cast without a check, and the order of the input is kept in the
        // result.
        for (comp in registrar.components as List<RegisteredComponent>) {
            var component = comp
            val name = component.name
            // Only named components are rebuilt. A rebuilt component copies every field but takes
            // a NamedFactory built from its name and the original component. Nameless components
            // are added unchanged.
            if (name != null) {
                val factory = NamedFactory(4, name, component)
                component = RegisteredComponent(
                    name, component.providedTypes, component.dependencies,
                    component.instantiation, component.kind, factory, component.eventTypes
                )
            }
            list.add(component)
        }
        return list
    }

    override fun shutdown() {}
}
