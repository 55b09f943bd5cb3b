package app.notification

/**
 * Builds [Broadcast] values from notification payloads.
 */
internal object NotificationParser {

    /**
     * Parses a data payload. Returns null when title and body are both blank; an unknown
     * `type` becomes "announcement".
     */
    fun parseBroadcast(data: Map<String, String?>, title: String, body: String): Broadcast? {
        // Checked first, so a payload with neither title nor body builds nothing; a blank title
        // alone gets the default title.
        if (title.isBlank() && body.isBlank()) return null // nothing worth showing
        val wireType = data["type"]?.trim().orEmpty()
        // Only the two known types pass through; a missing, blank or unknown type becomes
        // "announcement". The route below still sees the raw trimmed type.
        val kind = if (wireType == "reengage" || wireType == "app_update") wireType else "announcement"
        return Broadcast(
            title = title.ifBlank { "KhelWala" },
            body = body,
            kind = kind,
            // Only https image URLs are accepted; anything else leaves the broadcast text-only.
            imageUrl = data["imageUrl"]
                ?.trim()
                ?.takeIf { it.startsWith("https://") },
            deepLink = DeepLinkRouter.resolveRoute(data["deepLink"], wireType),
            category = data["category"]?.trim()?.takeIf { it.isNotEmpty() },
            nid = data["nid"]?.trim()?.takeIf { it.isNotEmpty() },
            action = data["action"]?.trim()?.lowercase()
                ?.let { wire -> BroadcastAction.entries.find { it.wire == wire } },
            sentAt = data["sentAt"]?.trim()?.toLongOrNull() ?: 0L,
        )
    }

    /**
     * Builds a plain announcement with no deep link from a title and body.
     * Both blank → null (nothing to show).
     */
    fun fallbackBroadcast(title: String, body: String): Broadcast? {
        // Same blank rule as parseBroadcast, so both paths reject the same input.
        if (title.isBlank() && body.isBlank()) return null
        return Broadcast(
            title = title.ifBlank { "KhelWala" },
            body = body,
            kind = "announcement",
            imageUrl = null,
            deepLink = DeepLink.None,
            category = null,
            nid = null,
            action = null,
            sentAt = 0L,
        )
    }
}
