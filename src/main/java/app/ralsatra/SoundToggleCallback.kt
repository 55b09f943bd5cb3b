package app.ralsatra

/**
 * Settings callback: kind 0 applies the sound preference and persists it,
 * any other kind forwards the toggle to the feedback player.
 */
internal class SoundToggleCallback(
    private val settings: RalsatraScreen,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * p1 must be a Boolean for both kinds; any other value throws ClassCastException.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val on: Boolean = p1 as Boolean
                settings.soundEnabled = on
                settings.feedback.setSoundEnabled(on)
                // The in-memory flag and the player change first; apply() writes the preference
                // asynchronously.
                settings.activity.getSharedPreferences("kw_game_sound",
                    android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("on", on).apply()
            }
            else -> {
                val on: Boolean = p1 as Boolean
                // Only the player changes here; nothing is persisted.
                settings.feedback.setMusicEnabled(on)
            }
        }
    }
}
