package app.home

import androidx.activity.result.ActivityResult
import com.zalritec.khelwala.feature.home.HomeViewModel

/**
 * A game started from home or a game hub has ended (the game activity's result): home's engagement
 * (streak, challenges, quests) is loaded again, so the finished game counts at once.
 */
class HomeResultCallback(private val viewModel: HomeViewModel, private val kind: Int) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        viewModel.dispatch(HomeIntent.LoadEngagement)
    }
}
