package app.bot

/**
 * Outcome of a repository call: [SuccessResult] with its data, [ErrorResult] with the failure, or
 * [Loading] while it is still pending. The domain's repository interfaces return it.
 */
sealed class Result<out T>

/** Runs [action] with a success's data; returns this result as it is. */
inline fun <T> Result<T>.onSuccess(action: (T) -> Unit): Result<T> {
    if (this is SuccessResult) action(data)
    return this
}

/** Runs [action] with an error's failure; returns this result as it is. */
inline fun <T> Result<T>.onFailure(action: (Throwable) -> Unit): Result<T> {
    if (this is ErrorResult) action(exception)
    return this
}
