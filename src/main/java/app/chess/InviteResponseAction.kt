package app.chess

/**
 * With mode 0, target must be ChessActions (its other mode, a library back callback, waits in
 * InviteResponseBack.kt). Any other type throws ClassCastException.
 */
internal class InviteResponseAction(
    private val target: Any,
    private val accept: Boolean,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                (target as ChessActions).onError(
                    if (accept) "offer"
                    else "agree"
                )
            }
        }
    }
}
