package app.bot

/**
 * A result still pending. It carries nothing, so one instance serves every type.
 */
object Loading : Result<Nothing>() {
    override fun toString(): String = "Loading"
}
