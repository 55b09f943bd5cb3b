/*
 * Holds a token, expiration timestamp and code in loosely typed fields that three constructors
 * fill differently, with kind recording which constructor ran. The no-argument form is filled by
 * assigning the public fields and finished with build(), while the other two forms reuse the same
 * fields to carry a protocol, message or response body; toString renders a status line only for
 * the protocol form.
 */
package app.auth

import app.body.ResponseBody
import app.http.Protocol
import app.net.Message

class TokenBuilder {
    // Which constructor built this object; selects how the shared fields below are read.
    @JvmField
    val kind: Int
    @JvmField
    var token: Any? = null
    @JvmField
    var tokenExpirationTimestamp: Any? = null
    @JvmField
    var code: Int = 0

    constructor() {
        kind = 0
    }

    constructor(protocol: Protocol?, code: Int, message: String?) {
        kind = 1
        this.tokenExpirationTimestamp = protocol
        this.code = code
        this.token = message
    }

    constructor(code: Int, message: Message?, body: ResponseBody?) {
        kind = 2
        this.code = code
        this.token = message
        this.tokenExpirationTimestamp = body
    }

    fun build(): TokenResult {
        // A builder whose timestamp was never set fails here with "Missing required properties:
        // tokenExpirationTimestamp".
        val missing = if (tokenExpirationTimestamp as Long? == null) " tokenExpirationTimestamp" else ""
        check(missing.isEmpty()) { "Missing required properties:$missing" }

        return TokenResult(token as String?, tokenExpirationTimestamp as Long, code)
    }

    /**
     * For kind 1, code 404 and message "Not Found", any protocol other than HTTP_1_0 gives
     * "HTTP/1.1 404 Not Found"; kinds 0 and 2 use the default Object text.
     */
    override fun toString(): String = when (kind) {
        1 -> buildString {
            if (tokenExpirationTimestamp == Protocol.HTTP_1_0) {
                append("HTTP/1.0")
            } else {
                append("HTTP/1.1")
            }
            append(' ').append(code).append(' ').append(token as String?)
        }
        else -> super.toString()
    }
}
