/*
 * Maps each notification kind to the lowercase string it is stored as.
 */
package com.zalritec.khelwala.core.model

// ─────────────────────────────────────────────────────────────────────────────
// Notification
// ─────────────────────────────────────────────────────────────────────────────

enum class NotificationType(val value: String) {
    INFO("info"),
    SUCCESS("success"),
    WARNING("warning"),
    PROMO("promo"),
    UPDATE("update");

    companion object {
        /**
         * Scans the entries in order; any unmatched string, such as "alert", falls back to INFO
         * instead of throwing.
         */
        fun fromValue(value: String) = entries.firstOrNull { it.value == value } ?: INFO
    }
}
