package app.bot

/**
 * toString prints "Error(...)" rather than the data-class default "ErrorResult(...)".
 */
data class ErrorResult(val exception: Throwable, val message: String? = null) : Result<Nothing>() {
    /** Most callers pass the message first, as `ErrorResult(e.message, e)`. */
    constructor(message: String?, exception: Throwable) : this(exception, message)

    override fun toString(): String = "Error(exception=$exception, message=$message)"
}
