package app.util

import android.content.Context

/** The game views' contexts: the activity in the app's chosen language. */
object ActivityHelper {
    /** [context] as the game's dialogs and texts read their strings from. */
    fun localizedContext(context: Context): Context = context

    /** [context] for the game's own views. */
    fun wrapContext(context: Context): Context = context
}
