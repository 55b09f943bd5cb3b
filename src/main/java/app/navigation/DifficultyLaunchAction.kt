package app.navigation

import androidx.navigation.NavController
import com.zalritec.khelwala.core.model.Difficulty
import com.zalritec.khelwala.feature.home.HomeViewModel
import app.home.CreateAiGameIntent
import org.orbitmvi.orbit.syntax.simple.intent

/**
 * Difficulty-sheet callback. Online it runs [ShowOnlineDifficulty]; offline it navigates to the
 * AI route of the chosen game with the picked difficulty, computer count or side.
 */
internal class DifficultyLaunchAction(
    private val isOnline: Boolean,
    private val viewModel: HomeViewModel,
    private val emptyState: Boolean,
    private val navigator: NavController,
    private val gateway: Boolean,
    private val ralsatra: Boolean,
) : (Difficulty, Int, Int) -> Unit {
    override operator fun invoke(d: Difficulty, c: Int, s: Int) {
        // The enum constant name goes into the route, for example MEDIUM.
        val name = d.name
        // Online wins over every flag, and emptyState selects chess before gateway or ralsatra.
        when {
            isOnline -> viewModel.intent(transformer = CreateAiGameIntent(viewModel, c + 1))
            emptyState -> navigator.navigate("chess?mode=ai&diff=$name&side=$s")
            // The snakes route carries only the computer count; difficulty and side are dropped.
            gateway -> navigator.navigate("snakes?mode=ai&cpu=$c")
            ralsatra -> navigator.navigate("ralsatra?mode=ai&diff=$name")
            else -> navigator.navigate("tictactoe?mode=ai&diff=$name")
        }
    }
}
