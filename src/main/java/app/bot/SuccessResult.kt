package app.bot

/**
 * toString prints "Success(...)" rather than the data-class default "SuccessResult(...)".
 */
data class SuccessResult(val data: Any?) : Result() {
    override fun toString(): String = "Success(data=$data)"
}
