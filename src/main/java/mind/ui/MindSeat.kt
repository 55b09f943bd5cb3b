package mind.ui

/** A player seat in a mind game: the local player, a remote player or a computer opponent. */
data class MindSeat(
    val id: String,
    val name: String,
    val avatar: String? = null,
    val rating: Int? = null,
    val isLocal: Boolean = false,
    val isComputer: Boolean = false,
    val botTint: Long? = null,
    val botId: String? = null,
    val score: Int = 0,
    val streak: Int = 0,
    val best: Int = 0,
    val lives: Int = 0,
    val level: Int = 1,
    val done: Boolean = false,
    val doneMs: Long = 0L,
)
