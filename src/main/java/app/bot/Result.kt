package app.bot

/**
 * Outcome of a repository call: [SuccessResult] with its data, [ErrorResult] with the failure, or
 * [Loading] while it is still pending. The domain's repository interfaces return it.
 */
sealed class Result<out T>
