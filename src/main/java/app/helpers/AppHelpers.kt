/*
 * Maps each GameType to an icon integer and to a string resource id for its lobby label, one entry
 * per constant in each function.
 */
package app.helpers

import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType

/**
 * The when has no else branch, so a new GameType constant must get an entry here before the code
 * compiles; each case returns a fixed integer literal.
 */
fun gameTypeIconRes(type: GameType): Int = when (type) {
    GameType.LUDO -> 2131165311
    GameType.TICTACTOE -> 2131165314
    GameType.SNAKES -> 2131165313
    GameType.CHESS -> 2131165309
    GameType.RALSATRA -> 2131165308
    GameType.HISAAB -> 2131165310
    GameType.JODO -> 2131165312
    GameType.YAAD -> 2131165315
}

/**
 * Also exhaustive, but it returns R.string references, so each label follows the generated
 * resource id.
 */
fun gameTypeLabelRes(type: GameType): Int = when (type) {
    GameType.RALSATRA -> R.string.lobby_game_ralsatra
    GameType.CHESS -> R.string.lobby_game_chess
    GameType.HISAAB -> R.string.lobby_game_hisaab
    GameType.JODO -> R.string.lobby_game_jodo
    GameType.LUDO -> R.string.lobby_game_ludo
    GameType.SNAKES -> R.string.lobby_game_snakes
    GameType.TICTACTOE -> R.string.lobby_game_tictactoe
    GameType.YAAD -> R.string.lobby_game_yaad
}
