/*
 * A recursive-descent JSON reader in which every method shares the single cursor pos. readValue
 * skips blanks and then picks a reader by the next character. readObject and readArray call
 * readValue again for each element, so values nest to any depth. Each reader leaves pos just past
 * what it consumed. Malformed input fails with IllegalArgumentException through require.
 */
package app.core

/**
 * A JSON reader over [text] (gaps P6b §2.2: `parseGameState` calls it and no file holds it): [readValue] reads one
 * value from [pos] as maps, lists, strings, numbers (Long, else Double), booleans and null; [skipWhitespace] passes
 * the blanks after it. [kind] is the caller's mode number; the snakes state reads with 2, the only one that is called.
 */
class JsonParser(private val text: String, private val kind: Int) {
    /**
     * This is the shared cursor. After readValue returns, it points just past the value, so the
     * caller can see where reading stopped.
     */
    var pos = 0

    fun skipWhitespace() {
        while (pos < text.length && text[pos].isWhitespace()) pos++
    }

    fun readValue(): Any? {
        skipWhitespace()
        // Empty or all-blank input fails here.
        require(pos < text.length) { "unexpected end at $pos" }
        return when (val c = text[pos]) {
            '{' -> readObject()
            '[' -> readArray()
            '"' -> readString()
            't' -> literal("true", true)
            'f' -> literal("false", false)
            'n' -> literal("null", null)
            else -> if (c == '-' || c.isDigit()) readNumber() else throw IllegalArgumentException("unexpected '$c' at $pos")
        }
    }

    private fun expect(c: Char) {
        skipWhitespace()
        require(pos < text.length && text[pos] == c) { "expected '$c' at $pos" }
        pos++
    }

    private fun readObject(): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        expect('{')
        skipWhitespace()
        // An empty object returns at once. A trailing comma, as in {"a":1,}, makes readString's
        // expect('"') meet the '}' and throw.
        if (text.getOrNull(pos) == '}') { pos++; return map }
        while (true) {
            skipWhitespace()
            val key = readString()
            expect(':')
            // With a duplicate key, the later value replaces the earlier one, and the key keeps
            // its first position in the LinkedHashMap.
            map[key] = readValue()
            skipWhitespace()
            if (text.getOrNull(pos) == ',') { pos++; continue }
            expect('}')
            return map
        }
    }

    private fun readArray(): List<Any?> {
        val list = ArrayList<Any?>()
        expect('[')
        skipWhitespace()
        // An empty array returns at once. For [1,], readValue meets ']' after the comma and throws
        // "unexpected".
        if (text.getOrNull(pos) == ']') { pos++; return list }
        while (true) {
            list.add(readValue())
            skipWhitespace()
            if (text.getOrNull(pos) == ',') { pos++; continue }
            expect(']')
            return list
        }
    }

    private fun readString(): String {
        expect('"')
        val sb = StringBuilder()
        while (true) {
            require(pos < text.length) { "unterminated string" }
            val c = text[pos++]
            when (c) {
                '"' -> return sb.toString()
                '\\' -> {
                    // Escapes not listed below, such as \" \\ and \/, append the escaped character
                    // itself. A backslash as the last character makes text[pos++] throw an index
                    // exception rather than the require message.
                    when (val e = text[pos++]) {
                        'n' -> sb.append('\n')
                        't' -> sb.append('\t')
                        'r' -> sb.append('\r')
                        'b' -> sb.append('\b')
                        'f' -> sb.append('\u000C')
                        'u' -> { sb.append(text.substring(pos, pos + 4).toInt(16).toChar()); pos += 4 }
                        else -> sb.append(e)
                    }
                }
                else -> sb.append(c)
            }
        }
    }

    private fun readNumber(): Number {
        val start = pos
        while (pos < text.length && (text[pos].isDigit() || text[pos] in "+-.eE")) pos++
        val s = text.substring(start, pos)
        return s.toLongOrNull() ?: s.toDouble()
    }

    private fun literal(word: String, value: Any?): Any? {
        // Only the prefix is matched, so "trueX" yields true and leaves pos at 'X'.
        require(text.startsWith(word, pos)) { "expected $word at $pos" }
        pos += word.length
        return value
    }
}
