package app.notification

import app.notification.Content as AppHelpers

/**
 * A broadcast notice parsed from a notification payload.
 *
 * @param kind "reengage", "app_update" or "announcement" (used for any other type).
 * @param imageUrl https-only image; null when absent or not https.
 * @param deepLink where the broadcast leads.
 * @param category optional category tag; null when absent or blank.
 * @param nid optional notification id; null when absent or blank.
 * @param action what tapping this broadcast does ([BroadcastAction]); null when absent or unknown.
 * @param sentAt send time from the payload; 0 when missing or not a number.
 */
data class Broadcast(
    val title: String,
    val body: String,
    val kind: String,
    val imageUrl: String?,
    val deepLink: DeepLink,
    val category: String?,
    val nid: String?,
    val action: BroadcastAction?,
    val sentAt: Long,
) : AppHelpers()
