/*
 * Decompiled copies of library code that were merged into AppHelpers.kt: kotlin-stdlib ranges and
 * coerce helpers, a kotlinx.serialization kind base, okhttp and okio internals, androidx core and emoji2
 * font helpers, hilt and navigation helpers. The app calls the libraries themselves; this file stays
 * out of the build.
 */

package app.util2

import B1.v0_2
import Q1.e_2
import a0.c_2
import a0.r_2
import a0.s_2
import androidx.activity.ComponentActivity
import androidx.annotation.RawRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.provider.FontRequest
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.Navigator
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import kotlin.experimental.xor
import m0.O_2
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.FileSystem
import okio.Path
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.util.Log

/** Base whose [kind] selects how instances render and hash themselves. */
abstract class AppHelpers(@JvmField val kind: Int) {

    /**
     * Kind 7 hashes by the subclass's simple name, so all instances of one subclass share a hash;
     * every other kind keeps identity hashing.
     */
    override fun hashCode(): Int = when (kind) {
        7 -> toString().hashCode()
        else -> super.hashCode()
    }

    /**
     * Kind 7 renders as the bare subclass name, which the hashCode above builds on; it requires a
     * class that has a simple name.
     */
    override fun toString(): String = when (kind) {
        7 -> this::class.simpleName!!
        else -> super.toString()
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun IntRange.reverse(): IntProgression {
    // Swaps the ends and negates the step, so 1..5 becomes 5 downTo 1.
    return IntProgression.fromClosedRange(last, first, -step)
}

/**
 * Returns a progression that goes over the same range with the given step [newStep], which must be positive.
 */
infix fun IntRange.withStep(newStep: Int): IntProgression {
    // The sign of the range's step is kept and fromClosedRange trims the last element, so 1..10
    // withStep 4 yields 1, 5, 9.
    require(newStep > 0) { "Step must be positive, was: $newStep." }
    return IntProgression.fromClosedRange(first, last, if (step > 0) newStep else -newStep)
}

/**
 * XORs every byte the cursor reaches with the key, cycling through it. keyOffset carries across
 * segments, so the key continues where the previous segment stopped: with a 3-byte key and
 * segments of 4 and 2 bytes, the second segment starts at key index 1.
 */
fun xor(cursor: Buffer.UnsafeCursor, key: ByteArray) {
    var keyOffset = 0
    val keySize = key.size
    do {
        val data = cursor.data
        var index = cursor.start
        val limit = cursor.end

        if (data != null) {
            while (index < limit) {
                // The key must be non-empty for this modulo; keyOffset is reset to indexInKey + 1,
                // so it never exceeds keySize.
                val indexInKey = keyOffset % keySize
                data[index] = (data[index] xor key[indexInKey])
                index++
                keyOffset = indexInKey + 1
            }
        }

        // Advance the cursor to the next segment of the buffer.
        check(cursor.offset != cursor.buffer!!.size) { "no more bytes" }
        // An offset of -1 means the cursor is not yet on a segment, so seeking starts at 0;
        // otherwise it moves past the segment just processed, and a seek result of -1 ends the
        // loop.
        val offset = cursor.offset
    } while (cursor.seek(if (offset == -1L) 0L else offset + (cursor.end - cursor.start)) != -1)
}

fun toUnitDouble(bits: Long): Double = (bits ushr 11).toDouble() * 2048 + (bits and 0x7ffL)

infix fun Int.untilRange(to: Int): IntRange {
    // No Int lies below Int.MIN_VALUE, and to - 1 would overflow, so the result is empty;
    // otherwise 3 untilRange 5 gives 3..4 and 5 untilRange 5 the empty 5..4.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Float.coerceAtLeastFloat(minimumValue: Float): Float = if (this < minimumValue) minimumValue else this

fun Long.coerceAtLeastLong(minimumValue: Long): Long = if (this < minimumValue) minimumValue else this

@Suppress("NOTHING_TO_INLINE")
inline fun Float.coerceAtMostFloat(maximumValue: Float): Float = if (this > maximumValue) maximumValue else this

infix fun Long.coerceAtMostLong(maximumValue: Long): Long = if (this > maximumValue) maximumValue else this

fun Double.coerceInDouble(minimumValue: Double, maximumValue: Double): Double {
    // A minimum above the maximum is rejected before the value is looked at; 7.5 coerced into
    // 0.0..5.0 gives 5.0, and 3.0 comes back unchanged.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

@Suppress("NOTHING_TO_INLINE")
inline fun Float.coerceInFloat(minimumValue: Float, maximumValue: Float): Float {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

fun Int.coerceInInt(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

fun Long.coerceInLong(minimumValue: Long, maximumValue: Long): Long {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
inline fun <T : Comparable<T>> T.coerceInRange(range: ClosedRange<T>): T {
    // The range must implement ClosedFloatingPointRange; any other ClosedRange fails this cast.
    val floatRange = range as ClosedFloatingPointRange<T>
    if (floatRange.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
    val start = floatRange.start
    // Start is returned only when the value is strictly below it (less-or-equal one way but not
    // the other), so a value equal to start comes back as is; the end check mirrors this.
    if (floatRange.lessThanOrEquals(this, start) && !floatRange.lessThanOrEquals(start, this)) return start
    val end = floatRange.endInclusive
    if (floatRange.lessThanOrEquals(end, this) && !floatRange.lessThanOrEquals(this, end)) return end
    return this
}

/**
 * The stream is closed in finally even when copying throws; the result is copyToFile's.
 */
fun copyRawResourceToFile(outFile: File, res: Resources, @RawRes id: Int): Boolean {
    var `is`: InputStream? = null
    try {
        `is` = res.openRawResource(id)
        return copyToFile(outFile, `is`)
    } finally {
        closeQuietly(`is`)
    }
}

fun copyToFile(file: File, stream: InputStream): Boolean {
    // Disk writes are allowed on this thread only for the copy; the finally restores the previous
    // policy on every path.
    val oldPolicy = StrictMode.allowThreadDiskWrites()
    var result: Boolean
    var os: FileOutputStream? = null
    try {
        // Append is false, so an existing file is truncated and replaced.
        os = FileOutputStream(file, false)
        val buffer = ByteArray(1024)
        var readLen: Int
        while (stream.read(buffer).also { readLen = it } != -1) {
            os.write(buffer, 0, readLen)
        }
        result = true
    } catch (e: IOException) {
        Log.e(
            "TypefaceCompatUtil", "Error copying resource contents to temp file: "
                    + e.message
        )
        result = false
    } finally {
        closeQuietly(os)
        StrictMode.setThreadPolicy(oldPolicy)
    }
    return result
}

/** Builds an emoji config backed by the system emoji font provider, or null when none is installed. */
fun findEmojiFontProvider(context: Context): s_2? {
    // API 28 and up gets a c_2, older versions an e_2, both built with 15; it is used below only
    // for impl.m.
    val impl: e_2 = if (Build.VERSION.SDK_INT >= 28) c_2(15) else e_2(15)
    val pm: PackageManager = context.getPackageManager()
    v0_2.i(pm, "Package manager required to locate emoji font provider")
    val providers = pm.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
    var provider: ProviderInfo? = null
    for (elem in providers) {
        val providerInfo: ProviderInfo? = elem.providerInfo
        if (providerInfo == null) {
            continue
        }
        val applicationInfo: ApplicationInfo? = providerInfo.applicationInfo
        // FLAG_SYSTEM is bit 1, so the masked flags equal 1 only for system apps; the first such
        // provider wins.
        if (applicationInfo != null && applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 1) {
            // Font provider should be a system app.
            provider = providerInfo
            break
        }
    }
    // No system provider, or a NameNotFoundException during the lookup, leaves the config null,
    // and the function then returns null.
    val providerConfig: FontRequest? = if (provider != null) {
        try {
            val authority = provider.authority
            val packageName = provider.packageName
            val cert = impl.m(pm, packageName)
            // Every certificate's bytes go into one list, which FontRequest receives as its single
            // certificate set.
            val cerds: MutableList<ByteArray> = java.util.ArrayList()
            for (c in cert) {
                cerds.add(c.toByteArray())
            }
            FontRequest(authority, packageName, "emojicompat-emoji-font", listOf(cerds))
        } catch (e: PackageManager.NameNotFoundException) {
            Log.wtf("emoji2.text.DefaultEmojiConfig", e)
            null
        }
    } else {
        null
    }

    return providerConfig?.let {
        s_2(r_2(context, providerConfig))
    }
}

/**
 * Returns a `HiltViewModelFactory` wrapping the owner's default factory,
 * or null when the owner has no default factory.
 */
@Composable
fun createHiltViewModelFactory(owner: ViewModelStoreOwner): ViewModelProvider.Factory? {
    // Owners without a default factory get null. For the rest, the composition's context is
    // unwrapped one baseContext at a time until a ComponentActivity turns up; reaching a context
    // that is not a wrapper throws IllegalStateException.
    if (owner is HasDefaultViewModelProviderFactory) {
        // Walk the context wrappers up to the hosting activity.
        var context = LocalContext.current
        val defaultViewModelProviderFactory = owner.defaultViewModelProviderFactory
        while (true) {
            if (context !is ContextWrapper) {
                throw IllegalStateException(
                    "Expected an activity context for creating a HiltViewModelFactory but " +
                            "instead found: $context"
                )
            }
            if (context is ComponentActivity) {
                return HiltViewModelFactory.createInternal(
                    context,
                    defaultViewModelProviderFactory
                )
            }
            context = context.baseContext
        }
    } else {
        return null
    }
}

/** Deletes everything below [directory], rethrowing the first failure after trying all entries. */
fun deleteContents(fileSystem: FileSystem, directory: Path) {
    // Only the first IOException is kept, so every entry is still tried; a missing directory
    // returns at once with nothing deleted.
    var exception: IOException? = null
    val files = try {
        fileSystem.list(directory)
    } catch (e: FileNotFoundException) {
        return
    }
    for (file in files) {
        try {
            // Directories are emptied recursively first, so each one is already empty when its own
            // delete runs.
            if (fileSystem.metadata(file).isDirectory) {
                deleteContents(fileSystem, file)
            }
            fileSystem.delete(file)
        } catch (e: IOException) {
            if (exception == null) {
                exception = e
            }
        }
    }
    if (exception != null) {
        throw exception
    }
}

/**
 * Matches the protocol name exactly and case-sensitively; any other name throws IOException.
 */
@Throws(IOException::class)
fun getProtocol(
    protocol: String,
): Protocol = when (protocol) {
    "http/1.0" -> Protocol.HTTP_1_0
    "http/1.1" -> Protocol.HTTP_1_1
    "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
    "h2" -> Protocol.HTTP_2
    "spdy/3.1" -> Protocol.SPDY_3
    "quic" -> Protocol.QUIC
    else -> throw IOException("Unexpected protocol: $protocol")
}

fun Class<*>.getNavigatorName(): String {
    // A cached name returns at once; on a miss, @Navigator.Name is read by reflection, required
    // present and non-empty, and stored so later lookups for this class skip reflection.
    val names = O_2.b
    var navigatorName = names[this] as String?
    if (navigatorName == null) {
        navigatorName = getAnnotation(Navigator.Name::class.java)?.value
        require(navigatorName != null && navigatorName.isNotEmpty()) {
            "No @Navigator.Name annotation found for ${simpleName}"
        }
        names[this] = navigatorName
    }
    return navigatorName
}

fun Context.createTempFontFile(): File? {
    val cacheDir = this.cacheDir ?: return null
    // The pid and tid in the prefix keep names apart across processes and threads. createNewFile
    // succeeds only for a new name, so suffixes 0 to 99 are tried, an IOException counting as a
    // miss, before null is returned.
    val filePrefix = ".font${Process.myPid()}-${Process.myTid()}-"
    for (i in 0 until 100) {
        val file = File(cacheDir, filePrefix + i)
        try {
            if (file.createNewFile()) {
                return file
            }
        } catch (ex: IOException) {
        }
    }
    return null
}

/** Maps a single-bit inset type flag to its index. */
fun indexOfType(type: Int): Int = when (type) {
    // Each power of two maps to its exponent, e.g. 16 = 1 shl 4 gives 4; zero, a combination such
    // as 3, and anything above 256 throw.
    1 -> 0
    2 -> 1
    4 -> 2
    8 -> 3
    16 -> 4
    32 -> 5
    64 -> 6
    128 -> 7
    256 -> 8
    else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$type")
}

/** Whether [response] to [request] may be stored in a cache. */
fun isCacheable(response: Response, request: Request): Boolean {
    // The listed codes may be cached outright; 302 and 307 need an Expires header or a max-age,
    // public or private directive; any other code is never cached. Either side's no-store then
    // vetoes caching.
    when (response.code) {
        200, 203, 204, 300, 301, 308, 404, 405, 410, 414, 501 -> {
        }

        302, 307 -> {
            if (response.header("Expires") == null &&
                response.cacheControl.maxAgeSeconds == -1 &&
                !response.cacheControl.isPublic &&
                !response.cacheControl.isPrivate
            ) {
                return false
            }
        }

        else -> return false
    }
    return !response.cacheControl.noStore && !request.cacheControl.noStore
}

fun mapAssetFileToBuffer(context: Context, uri: Uri): MappedByteBuffer? {
    try {
        // A null descriptor from the resolver yields null. use closes both the descriptor and the
        // stream, and the whole file is mapped read-only from offset 0; the mapping stays valid
        // after its channel closes.
        val buffer = context.contentResolver.openFileDescriptor(uri, "r", null)?.use {
            FileInputStream(it.fileDescriptor).use { fis ->
                val fileChannel = fis.channel
                fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size())
            }
        }
        return buffer
    } catch (e: IOException) {
        return null
    }
}

/**
 * A null closeable is ignored and an IOException from close is swallowed, so finally blocks can
 * call this without replacing an exception already in flight.
 */
fun closeQuietly(c: Closeable?) {
    if (c != null) {
        try {
            c.close()
        } catch (rethrown: IOException) {
        }
    }
}
