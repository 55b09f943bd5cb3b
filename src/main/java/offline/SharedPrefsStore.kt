/*
 * Opens one of two private preference files, chosen by case, and can clear the saved-game entries.
 */
package offline

import android.content.Context
import android.content.SharedPreferences
import logging.Logger

class SharedPrefsStore(case: Int, context: Context) {

    /**
     * Case 1 picks the AI game save file, and any other value picks the offline-results file.
     */
    val prefs: SharedPreferences = when (case) {
        1 -> context.getSharedPreferences("ai_game_save", Context.MODE_PRIVATE)
        else -> context.getSharedPreferences("kw_offline_results", Context.MODE_PRIVATE)
    }

    fun clearSavedGame() {
        prefs.edit().remove("saved_game_json").remove("saved_at").apply()
        Logger.info("AI game save cleared")
    }

}
