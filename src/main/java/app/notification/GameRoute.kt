package app.notification

/**
 * Deep link to a specific game type.
 *
 * [gameId] is the [GameType.id] string.
 */
internal data class GameRoute(val gameId: String) : DeepLink("game:$gameId") {
    /**
     * Replaces the data-class toString so logs show a short label.
     */
    override fun toString(): String = "Game(gameId=$gameId)"
}
