package app.notification.inbox

/**
 * Shared inbox transforms.
 *
 * - [markAllRead]: marks every unread entry read, returns the input list
 *   untouched when there is nothing to do.
 * - [itemId]: `InboxItem -> id`.
 */
object InboxTransform {

    val markAllRead: (List<InboxItem>) -> List<InboxItem> = { items ->
        if (items.isEmpty() || items.all { it.read }) {
            // Returning the same list instance lets NotificationInbox.update skip the rewrite,
            // because it compares by identity.
            items
        } else {
            items.map { if (it.read) it else it.markRead() }
        }
    }

    val itemId: (InboxItem) -> String = { it.id }
}
