package app.config

/**
 * Build constants of the offline Ludo rooms: the four-player game's length in seconds and a person's turn
 * in seconds (the 7 s turn the clients show).
 */
object BuildConfig {
    const val PROTECTED_SAFE_TILE_SPACING = 600
    const val PROTECTED_SAFE_RELEASE_SECONDS = 7
}
