/*
 * Wraps a successful value of type T as a Result, with a readable toString.
 */
package app.bot

data class SuccessResult<out T>(val data: T) : Result<T>() {
    override fun toString(): String = "Success(data=$data)"
}
