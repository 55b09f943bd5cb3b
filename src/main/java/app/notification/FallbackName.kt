package app.notification

import android.content.res.Resources
import com.zalritec.khelwala.R

/** The sender's name as a notification shows it: a blank name becomes the generic player name. */
internal fun fallbackName(resources: Resources, raw: String): String =
    raw.trim().ifBlank { resources.getString(R.string.player_fallback_name) }
