package app.notification

/**
 * The buttons of a notification. [value] is the broadcast intent's action, which the friend-request,
 * buddy-invite and game-invite receivers read back.
 */
enum class NotificationAction(val value: String) {
    FRIEND_ACCEPT("com.zalritec.khelwala.action.FRIEND_ACCEPT"),
    FRIEND_DECLINE("com.zalritec.khelwala.action.FRIEND_DECLINE"),
    BUDDY_ACCEPT("com.zalritec.khelwala.action.BUDDY_ACCEPT"),
    BUDDY_DECLINE("com.zalritec.khelwala.action.BUDDY_DECLINE"),
    INVITE_DECLINE("com.zalritec.khelwala.action.INVITE_DECLINE");

    companion object {
        /** A null or unknown intent action gives null. */
        fun findActionByValue(value: String?): NotificationAction? =
            value?.let { NotificationHelper.findActionByValue(it) }
    }
}
