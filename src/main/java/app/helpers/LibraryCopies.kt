/*
 * Decompiled copies of library code that were merged into AppHelpers.kt: helpers of kotlin-stdlib,
 * okhttp (headers, cache control, task log), okio, androidx core (TextView compat), emoji2, appcompat,
 * compose, datastore, coil and kotlinx.coroutines. The app calls the libraries themselves; this file
 * stays out of the build.
 */

package app.helpers

import java.io.Closeable
import java.util.Collections
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.view.ActionMode
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

fun minOfFloats(value: Float, vararg others: Float): Float {
    var result = value
    for (other in others) {
        result = min(result.toDouble(), other.toDouble()).toFloat()
    }
    return result
}

/**
 * Returns the smaller of the two; on a tie it returns a.
 */
fun coerceAtMostDp(a: Dp, b: Dp): Dp {
    return if (a.compareTo(b) > 0) b else a
}

// Walks up the parent chain; nothing is done with the parents.
fun walkViewParents(connection: InputConnection?, info: EditorInfo, view: TextView) {
    // Runs only when there is a connection and no hint text; the loop stops at the first parent
    // that is not a View.
    if (connection != null && info.hintText == null) {
        var parent: ViewParent? = view.parent
        while (parent is View) {
            parent = parent.parent
        }
    }
}

fun requirePositiveSizeAndStep(size: Int, step: Int) {
    // Both values must be at least 1. When they are equal the message names only size, so size 0
    // and step 0 gives "size 0 must be greater than zero."
    if (size <= 0 || step <= 0) {
        val errorMessage = if (size != step) {
            "Both size $size and step $step must be greater than zero."
        } else {
            "size $size must be greater than zero."
        }
        throw IllegalArgumentException(errorMessage.toString())
    }
}

@Suppress("UNCHECKED_CAST")
fun loadEmojiConsistencySet(): Set<Any?> {
    // Any Throwable, such as the class or method missing on the running platform, ends in an empty
    // set, as does a null result.
    try {
        val clazz = Class.forName("android.text.EmojiConsistency")
        val method = clazz.getMethod("getEmojiConsistencySet")
        val obj = method.invoke(null) ?: return Collections.emptySet()
        val set = obj as Set<Any?>
        val iterator = set.iterator()
        while (iterator.hasNext()) {
            // Only a set made up entirely of int arrays is accepted
            if (iterator.next() !is IntArray) {
                return Collections.emptySet()
            }
        }
        return set
    } catch (th: Throwable) {
        return Collections.emptySet()
    }
}

/**
 * With no earlier error, an exception from close propagates. Otherwise it is attached to e1 as
 * suppressed, so e1 remains the error the caller sees.
 */
fun closeFinally(closeable: Closeable?, e1: Throwable?) {
    if (closeable != null) {
        if (e1 == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (th: Throwable) {
                e1.addSuppressed(th)
            }
        }
    }
}

fun convertTimeUnit(value: Long, sourceUnit: H3.c_2, targetUnit: H3.c_2): Long {
    return targetUnit.a.convert(value, sourceUnit.a)
}

/**
 * Null sorts before any value. Two nulls meet the identity check and compare as 0.
 */
fun compareNullable(a: Comparable<Any>?, b: Comparable<Any>?): Int {
    if (a === b) {
        return 0
    }
    if (a == null) {
        return -1
    }
    if (b == null) {
        return 1
    }
    return a.compareTo(b)
}

fun resolveAttributeResId(attr: Int, context: Context): Int {
    // Reads attr through the style Animation_Activity and gives -1 when it has no resource id. The
    // typed array is recycled before returning.
    val obtainStyledAttributes = context.obtainStyledAttributes(
        android.R.style.Animation_Activity, intArrayOf(attr)
    )
    val resourceId = obtainStyledAttributes.getResourceId(0, -1)
    obtainStyledAttributes.recycle()
    return resourceId
}

/**
 * False only for the hop-by-hop names listed here, matched without regard to case. Any other name,
 * including an unknown one, counts as end-to-end.
 */
fun isEndToEndHeader(str: String): Boolean {
    return (!"Connection".equals(
        str, ignoreCase = true
    ) && !"Keep-Alive".equals(
        str, ignoreCase = true
    ) && !"Proxy-Authenticate".equals(
        str, ignoreCase = true
    ) && !"Proxy-Authorization".equals(
        str, ignoreCase = true
    ) && !"TE".equals(
        str, ignoreCase = true
    ) && !"Trailers".equals(
        str, ignoreCase = true
    ) && !"Transfer-Encoding".equals(
        str, ignoreCase = true
    ) && !"Upgrade".equals(
        str, ignoreCase = true
    ))
}

fun isUtf8CharStart(b: Byte): Boolean {
    // Compares the signed byte. Bytes 0x80 to 0xBF are -128 to -65, the UTF-8 continuation bytes,
    // so they give false; 'A' (65) and 0xC3 (-61) give true.
    return b > -65
}

fun hexToBytes(str: String): ByteArray {
    // An odd length throws before any digit is read. Each pair becomes one byte, high digit first,
    // so "0aFF" gives 10 and -1.
    if (str.length % 2 == 0) {
        val length = str.length / 2
        val arr = ByteArray(length)
        for (i in 0 until length) {
            val offset = i * 2
            val digit = Character.digit(str[offset], 16)
            val digit2 = Character.digit(str[offset + 1], 16)
            if (digit != -1 && digit2 != -1) {
                arr[i] = ((digit * 16) + digit2).toByte()
            } else {
                throw IllegalArgumentException("input is not hexadecimal")
            }
        }
        return arr
    }
    throw IllegalArgumentException("Expected a string of even length")
}

fun mergeNotModifiedHeaders(
    cachedHeaders: e4.v, networkHeaders: e4.v
): e4.v {
    val headersBuilder = e4.u_2()
    for (i in 0 until cachedHeaders.size()) {
        val name = cachedHeaders.d(i)
        val value = cachedHeaders.g(i)
        // Cached Warning headers whose value starts with "1" are dropped.
        if (!"Warning".equals(
                name, ignoreCase = true
            ) || !value.startsWith(
                "1", false
            )
        ) {
            // Other cached headers are kept when they are one of the three content headers, when
            // they are hop-by-hop, or when networkHeaders.c(name) is null for them.
            if ("Content-Length".equals(
                    name, ignoreCase = true
                ) || "Content-Encoding".equals(
                    name, ignoreCase = true
                ) || "Content-Type".equals(
                    name, ignoreCase = true
                ) || !isEndToEndHeader(name) || networkHeaders.c(
                    name
                ) == null
            ) {
                headersBuilder.f(name, value)
            }
        }
    }
    // Every end-to-end network header except the three content headers is added after the cached
    // ones. So for those names the network values follow the kept cached values, while content
    // headers come from the cached side only.
    for (i in 0 until networkHeaders.size()) {
        val name = networkHeaders.d(i)
        if (!"Content-Length".equals(
                name, ignoreCase = true
            ) && !"Content-Encoding".equals(
                name, ignoreCase = true
            ) && !"Content-Type".equals(
                name, ignoreCase = true
            ) && isEndToEndHeader(name)
        ) {
            headersBuilder.f(name, networkHeaders.g(i))
        }
    }
    return headersBuilder.g()
}

fun maxOfFloats(value: Float, vararg others: Float): Float {
    var result = value
    for (other in others) {
        result = max(result.toDouble(), other.toDouble()).toFloat()
    }
    return result
}

/**
 * d is in nanoseconds. Half a unit is added, or subtracted for negatives, before the truncating
 * division, so the result rounds half away from zero. 999_400 gives "999 µs" and 999_600 gives "1
 * ms". Every branch pads to six columns, and the trailing space after "s" lines it up with
 * two-letter units.
 */
fun formatDuration(d: Long): String = when {
    d <= -999_500_000L -> String.format("%6s", "${(d - 500_000_000) / 1_000_000_000} s ")
    d <= -999_500L -> String.format("%6s", "${(d - 500_000) / 1_000_000} ms")
    d <= 0L -> String.format("%6s", "${(d - 500) / 1_000} µs")
    d < 999_500L -> String.format("%6s", "${(d + 500) / 1_000} µs")
    d < 999_500_000L -> String.format("%6s", "${(d + 500_000) / 1_000_000} ms")
    else -> String.format("%6s", "${(d + 500_000_000) / 1_000_000_000} s ")
}

fun logTaskEvent(task: h4.a_2, queue: h4.b_2, message: String) {
    // The message is left-aligned in 22 columns so the colon and the text after it line up across
    // log lines.
    h4.c_2.i.fine(queue.b + " " + String.format("%-22s", message) + ": " + task.a)
}

/**
 * A negative i throws. Below API 28 the first-line height is measured from the paint's top, or
 * from the ascent when font padding is off. That value is negative, so with top -20 and i 30 the
 * new top padding is 10. An i no larger than |top| changes nothing.
 */
fun setTopPaddingForFont(view: TextView, i: Int) {
    if (i >= 0) {
        if (Build.VERSION.SDK_INT >= 28) {
            S.p_2.d(view, i)
            return
        }
        val metrics = view.paint.fontMetricsInt
        val top = if (view.includeFontPadding) metrics.top else metrics.ascent
        if (i > Math.abs(top)) {
            view.setPadding(view.paddingLeft, i + top, view.paddingRight, view.paddingBottom)
        }
    } else {
        throw IllegalArgumentException()
    }
}

/**
 * Mirrors the top case with the positive bottom or descent: with bottom 5 and i 12 the bottom
 * padding becomes 7.
 */
fun setBottomPaddingForFont(view: TextView, i: Int) {
    if (i >= 0) {
        val metrics = view.paint.fontMetricsInt
        val bottom = if (view.includeFontPadding) metrics.bottom else metrics.descent
        if (i > Math.abs(bottom)) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, i - bottom)
        }
    } else {
        throw IllegalArgumentException()
    }
}


fun parseCacheControl(headers: e4.v): e4.i_2 {
    var noCache = false
    var noStore = false
    var maxAgeSeconds = -1
    var sMaxAgeSeconds = -1
    var isPrivate = false
    var isPublic = false
    var mustRevalidate = false
    var maxStaleSeconds = -1
    var minFreshSeconds = -1
    var onlyIfCached = false
    var noTransform = false
    var immutable = false
    var canUseHeaderValue = true
    var headerValue: String? = null
    var i = 0
    val length = headers.size()
    while (i < length) {
        val name = headers.d(i)
        val value = headers.g(i)
        if (name.equals("Cache-Control", ignoreCase = true)) {
            if (headerValue == null) {
                headerValue = value
            } else {
                canUseHeaderValue = false
            }
        } else if (!name.equals("Pragma", ignoreCase = true)) {
            i++
            continue
        } else {
            canUseHeaderValue = false
        }
        var pos = 0
        // Each pass reads one directive up to '=', ',' or ';'. For "max-age=60, no-cache" the
        // first pass gives "max-age" with parameter "60" and resumes after the comma; the second
        // gives "no-cache" after trimming.
        while (pos < value.length) {
            val tokenStart = pos
            var tokenEnd = pos
            while (tokenEnd < value.length && !"=,;".contains(value[tokenEnd])) {
                tokenEnd++
            }
            val directive = value.substring(tokenStart, tokenEnd).trim()
            val parameter: String?
            if (tokenEnd == value.length || value[tokenEnd] == ',' || value[tokenEnd] == ';') {
                pos = tokenEnd + 1
                parameter = null
            } else {
                // Skip spaces and tabs after '='
                var parameterStart = tokenEnd + 1
                while (parameterStart < value.length &&
                    (value[parameterStart] == ' ' || value[parameterStart] == '\t')
                ) {
                    parameterStart++
                }
                // A quoted parameter runs to the next quote, or to the end if none, so commas
                // inside it do not split. private="a, b" gives the parameter a, b.
                if (parameterStart < value.length && value[parameterStart] == '"') {
                    val quoteStart = parameterStart + 1
                    val closeQuote = value.indexOf('"', quoteStart).let { if (it == -1) value.length else it }
                    parameter = value.substring(quoteStart, closeQuote)
                    pos = closeQuote + 1
                } else {
                    pos = parameterStart
                    while (pos < value.length && !",;".contains(value[pos])) {
                        pos++
                    }
                    parameter = value.substring(parameterStart, pos).trim()
                }
            }
            if ("no-cache".equals(directive, ignoreCase = true)) {
                noCache = true
            } else if ("no-store".equals(directive, ignoreCase = true)) {
                noStore = true
            } else if ("max-age".equals(directive, ignoreCase = true)) {
                maxAgeSeconds = f4.b_2.z(-1, parameter)
            } else if ("s-maxage".equals(directive, ignoreCase = true)) {
                sMaxAgeSeconds = f4.b_2.z(-1, parameter)
            } else if ("private".equals(directive, ignoreCase = true)) {
                isPrivate = true
            } else if ("public".equals(directive, ignoreCase = true)) {
                isPublic = true
            } else if ("must-revalidate".equals(directive, ignoreCase = true)) {
                mustRevalidate = true
            } else if ("max-stale".equals(directive, ignoreCase = true)) {
                // max-stale passes Int.MAX_VALUE as the first argument to f4.b_2.z, where the
                // other seconds directives pass -1.
                maxStaleSeconds = f4.b_2.z(Int.MAX_VALUE, parameter)
            } else if ("min-fresh".equals(directive, ignoreCase = true)) {
                minFreshSeconds = f4.b_2.z(-1, parameter)
            } else if ("only-if-cached".equals(directive, ignoreCase = true)) {
                onlyIfCached = true
            } else if ("no-transform".equals(directive, ignoreCase = true)) {
                noTransform = true
            } else if ("immutable".equals(directive, ignoreCase = true)) {
                immutable = true
            }
        }
        i++
    }
    return e4.i_2(
        noCache,
        noStore,
        maxAgeSeconds,
        sMaxAgeSeconds,
        isPrivate,
        isPublic,
        mustRevalidate,
        maxStaleSeconds,
        minFreshSeconds,
        onlyIfCached,
        noTransform,
        immutable,
        if (canUseHeaderValue) headerValue else null
    )
}

fun createNamedScope(name: String, corruptionHandler: Z1.c_2?, mask: Int): Y.b_2 {
    // When the bit with value 2 is set in mask, the corruption handler is dropped: mask 2 gives
    // null, mask 0 keeps it.
    val handler = if ((mask and 2) != 0) null else corruptionHandler
    val produceMigrations = Y.a_2.a
    return Y.b_2(
        name, handler, produceMigrations, CoroutineScope(
            I3.J_2.c + I3.C_2.b()
        )
    )
}

fun <E : Enum<E>> createEnumEntries(entries: Array<E>): p3.b_2<E> {
    return p3.b_2(entries)
}

fun drawableToBitmap(drawable: Drawable, config: Bitmap.Config?, size: I0.g_2, scale: I0.f_2, raw: Boolean): Bitmap {
    // A HARDWARE config, or none, becomes ARGB_8888, since the Canvas below needs a bitmap it can
    // draw into.
    val configToUse = if (config != null && config != Bitmap.Config.HARDWARE) config else Bitmap.Config.ARGB_8888
    // The drawable's own bitmap is reused when its config matches and either raw is set or the
    // size multiplier for the target is exactly 1.0.
    if (drawable is BitmapDrawable && drawable.bitmap.config == configToUse &&
        (raw || n4.d_2.d(
            drawable.bitmap.width, drawable.bitmap.height,
            if (size == I0.g_2.c) drawable.bitmap.width else K0.e_2.d(size.a, scale),
            if (size == I0.g_2.c) drawable.bitmap.height else K0.e_2.d(size.b, scale),
            scale
        ) == 1.0)) {
        return drawable.bitmap
    }
    val mutatedDrawable = drawable.mutate()
    val (w, h) = if (mutatedDrawable is BitmapDrawable && mutatedDrawable.bitmap != null) {
        mutatedDrawable.bitmap.width to mutatedDrawable.bitmap.height
    } else {
        mutatedDrawable.intrinsicWidth to mutatedDrawable.intrinsicHeight
    }
    // A drawable with no intrinsic size, which reports 0 or less, is drawn at 512 in that
    // dimension.
    val sourceWidth = if (w <= 0) 512 else w
    val sourceHeight = if (h <= 0) 512 else h
    val multiplier = n4.d_2.d(
        sourceWidth, sourceHeight,
        if (size == I0.g_2.c) sourceWidth else K0.e_2.d(size.a, scale),
        if (size == I0.g_2.c) sourceHeight else K0.e_2.d(size.b, scale),
        scale
    )

    // The scaled size is rounded to whole pixels: 512 with a multiplier of 0.25 gives 128.
    val finalWidth = (sourceWidth * multiplier).roundToInt()
    val finalHeight = (sourceHeight * multiplier).roundToInt()

    val bitmap = Bitmap.createBitmap(finalWidth, finalHeight, configToUse)
    // Draw at the target size, then put the drawable's own bounds back
    val bounds = mutatedDrawable.bounds
    val left = bounds.left
    val top = bounds.top
    val right = bounds.right
    val bottom = bounds.bottom
    val canvas = Canvas(bitmap)
    mutatedDrawable.setBounds(0, 0, finalWidth, finalHeight)
    mutatedDrawable.draw(canvas)
    mutatedDrawable.setBounds(left, top, right, bottom)

    return bitmap
}

fun createTextMetricsParams(textView: n.h0_2): L.c_2 {
    val sdk = Build.VERSION.SDK_INT
    // From API 28 the params come straight from the view, so the manual path below runs only on
    // older versions.
    if (sdk >= 28) {
        return L.c_2(S.p_2.c(textView))
    }
    val paint = TextPaint(textView.paint)
    var textDir: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
    val breakStrategy = S.n_2.a(textView)
    val hyphenationFrequency = S.n_2.d(textView)
    // Password fields are always laid out left to right.
    if (textView.transformationMethod is PasswordTransformationMethod) {
        textDir = TextDirectionHeuristics.LTR
    } else if (sdk >= 28 && (textView.inputType and 0xf) == 3) {
        val numberDirection = Character.getDirectionality(
            S.p_2.b(
                S.o_2.a(textView.textLocale)
            )[0].codePointAt(0)
        )
        textDir = if (numberDirection.toInt() != 1 && numberDirection.toInt() != 2) {
            TextDirectionHeuristics.LTR
        } else {
            TextDirectionHeuristics.RTL
        }
    } else {
        val isRtlLayout = textView.layoutDirection == 1
        // Maps the view's text direction to a heuristic. Value 6 keeps the FIRSTSTRONG_LTR
        // default. Any unlisted value follows the layout, turning to FIRSTSTRONG_RTL only when the
        // layout direction is RTL.
        when (textView.textDirection) {
            2 -> textDir = TextDirectionHeuristics.ANYRTL_LTR
            3 -> textDir = TextDirectionHeuristics.LTR
            4 -> textDir = TextDirectionHeuristics.RTL
            5 -> textDir = TextDirectionHeuristics.LOCALE
            6 -> {}
            7 -> textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL
            else -> if (isRtlLayout) {
                textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL
            }
        }
    }
    return L.c_2(paint, textDir, breakStrategy, hyphenationFrequency)
}

fun bytesToHex(bytes: ByteArray): String {
    val builder = StringBuilder(bytes.size * 2)
    for (b in bytes) {
        // Masking with 255 reads the byte as 0 to 255, so -1 becomes "ff" and 10 becomes "0a".
        val i = b.toInt() and 255
        builder.append("0123456789abcdef"[i / 16])
        builder.append("0123456789abcdef"[i % 16])
    }
    return builder.toString()
}

fun wrapActionModeCallback(
    callback: ActionMode.Callback?,
    view: TextView
): ActionMode.Callback? {
    // Only on API 27 and below is a non-null callback wrapped, and a callback that is already an
    // S.q is passed through, so wrapping happens at most once.
    return if (Build.VERSION.SDK_INT <= 27 && callback !is S.q && callback != null) {
        S.q(
            callback,
            view
        )
    } else callback
}
