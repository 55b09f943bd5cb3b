package games.voice

/** What a board game's screen has [GameController] sound: a move, a capture, a turn, the end. */
enum class GameOutcome(val sound: String) {
    START("sound/sfx_match_found.ogg"),
    STEP("sound/sfx_pawn_step.ogg"),
    PLACE("sound/sfx_tap.ogg"),
    SNAKE("sound/sfx_snake.ogg"),
    ERROR("sound/sfx_error.ogg"),
    TICK("sound/sfx_tick.ogg"),
    YOUR_TURN("sound/sfx_your_turn.ogg"),
    WIN("sound/jingle_win.ogg"),
    LOSE("sound/jingle_lose.ogg"),
}
