/*
 * Turns names and hints into avatar values: initials, a bot index 1..4, and picks from Avatar's
 * bot and colour lists. Also checks image URLs.
 */
package app.helpers

import app.bot.Avatar
import java.util.Locale
import java.util.regex.Pattern

fun initialOf(s: String?): String {
    val clean = s?.trim() ?: ""
    if (clean.isEmpty()) return "?"
    // The code point is used so a letter outside the BMP stays whole. Otherwise the first letter
    // or digit is taken: "  @bob" gives "B", and "@#" gives "?".
    val first = clean.codePointAt(0)
    if (Character.isLetterOrDigit(first)) {
        return String(Character.toChars(first)).uppercase(Locale.ROOT)
    }
    val fallback = clean.firstOrNull { it.isLetterOrDigit() }
    return fallback?.uppercaseChar()?.toString() ?: "?"
}

fun parseBotIndex(s: String?): Int? {
    val t = (s ?: "").trim().removePrefix("/")
    if (!t.startsWith("bot:", ignoreCase = true)) return null
    val suffix = t.substring(4)
    val n = suffix.toIntOrNull() ?: return null
    // "/BOT:2" gives 2, while "bot:7" and "bot:x" give null.
    return if (n in 1..4) n else null
}

fun selectBotValue(seed: Int, hint: String?): Long {
    // floorMod keeps negative seeds in range: seed -1 with 4 avatars gives index 4. A hinted index
    // beyond the list wraps through (index - 1) % size.
    val index = parseBotIndex(hint) ?: (Math.floorMod(seed, Avatar.botAvatars.value.size) + 1)
    val list = Avatar.botAvatars.value
    return list[(index - 1) % list.size].toLong()
}

fun pickByStringHash(s: String): Long {
    var h = 0
    // The hash may overflow Int and wrap negative; floorMod still yields a valid index.
    for (c in s) h = h * 31 + c.code
    val list = Avatar.COLORS
    return list[Math.floorMod(h, list.size)].toLong()
}

fun isValidImageUrl(url: String?): Boolean =
    resolveImageUrl(url, "x") != null

fun resolveImageUrl(raw: String?, cdnBase: String): String? {
    val s = (raw ?: "").trim()
    if (s.isEmpty()) return null
    if (s.startsWith("https://", ignoreCase = true) ||
        s.startsWith("http://", ignoreCase = true)
    ) {
        // Absolute URLs ending in /user/user<N>.png|webp|jpg are rejected
        val blocked = Pattern.compile(
            "/user/user\\d+\\.(png|webp|jpg)\$", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
        )
        if (blocked.matcher(s).find()) return null
        return s
    }
    val rel = s.removePrefix("/")
    // Relative paths must point below uploads/ and must not climb out of it
    if (!rel.startsWith("uploads/")) return null
    // A bare "uploads/" is rejected, and so is any ".." even inside a name such as "a..b.png".
    if (rel.length <= "uploads/".length) return null
    if (rel.contains("..")) return null
    return "${cdnBase.trimEnd('/')}/$rel"
}
