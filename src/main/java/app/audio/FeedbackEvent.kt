package app.audio

/** What the game's sounds and haptics answer ([SoundManager] holds a file, a volume and a cooldown for each). */
enum class FeedbackEvent {
    DICE_ROLL, PAWN_MOVE, PAWN_KILL, PAWN_HOME, PAWN_SAFE, TURN_START, COUNTDOWN_TICK, GAME_START, WIN, LOSE,
    BUTTON_CLICK, ERROR, CLOCK_TICK, TIME_UP, SNAKE, LADDER, RALSATRA_STRIKE, RALSATRA_CLICK, RALSATRA_CUSHION, RALSATRA_POCKET,
}

typealias SoundEffect = FeedbackEvent
