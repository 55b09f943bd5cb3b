package app.bot

/**
 * toString prints "Error(...)" rather than the data-class default "ErrorResult(...)".
 */
data class ErrorResult(val exception: Throwable, val message: String? = null) : Result() {
    override fun toString(): String = "Error(exception=$exception, message=$message)"
}
