/*
 * Gives each Context a preferences DataStore backed by the named file.
 */
package app.auth2

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

val Context.dataStore by preferencesDataStore(
    name = "khelwala_preferences"
)
