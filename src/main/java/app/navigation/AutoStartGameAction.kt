package app.navigation

import androidx.compose.runtime.MutableState
import com.zalritec.khelwala.core.model.Difficulty
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.home.HomeViewModel
import app.home.CreateAiGameIntent
import org.orbitmvi.orbit.syntax.simple.intent

/**
* Runs the "auto-start" handshake from the home screen, once per [gameState].
*
* For a positive player count:
*  - with [entitlements] and 4 or more players it runs [CreateAiGameIntent] for four players;
*  - otherwise it starts a medium-difficulty AI game with one computer less than the player
*    count, kept within the game's computer-opponent range (at most 3 for Ludo).
*/
internal class AutoStartGameAction(
    private val playerCount: Int,
    private val entitlements: Boolean,
    private val viewModel: HomeViewModel,
    private val executeOnlineOrDifficulty: DifficultyLaunchAction,
    private val gameType: GameType,
    private val gameState: MutableState<Boolean>,
) {
    suspend fun run() {
        if (playerCount <= 0) return
        // The check and the set happen before any suspension, so a repeat call returns early. The
        // flag is never reset here.
        if (gameState.value) return
        gameState.value = true

        when {
            // 4 or more players with entitlements
            entitlements && playerCount >= 4 ->
                viewModel.intent(transformer = CreateAiGameIntent(viewModel, 4))
            // otherwise → vs AI at medium difficulty
            else -> {
                val difficulty = Difficulty.MEDIUM
                val type = GameType.fromId(gameType.id)
                // One player still gets one computer; 5 players give 4 computers.
                val cpuCount = (playerCount - 1).coerceAtLeast(1)
                val coerced = when (type) {
                    // Ludo caps 5 players at 3 computers. Other games clamp to their
                    // computerOpponents range.
                    GameType.LUDO -> cpuCount.coerceAtMost(3)
                    else -> cpuCount.coerceIn(type.computerOpponents.first, type.computerOpponents.last)
                }
                // The third argument is the side, which only the chess route reads.
                executeOnlineOrDifficulty.invoke(difficulty, coerced, 0)
            }
        }
    }
}
