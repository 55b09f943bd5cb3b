package app.share

/** The links the app shares. */
object ShareLinks {
    /** A room code that a join link can carry: six letters or digits, as the server makes them. */
    val roomCodePattern = Regex("^[A-Z0-9]{6}$")
}
