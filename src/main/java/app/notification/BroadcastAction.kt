package app.notification

/** What tapping a broadcast does, as the payload's `action` names it ([wire], lower case). */
enum class BroadcastAction(val wire: String) {
    OPEN("open"),
    UPDATE("update"),
}
