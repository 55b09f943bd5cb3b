/*
 * Suspend lambda object that, when invoked in a coroutine scope, awaits viewModel.pollForMatch for
 * the captured roomCode.
 */
package matchsearch

import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import kotlinx.coroutines.CoroutineScope

class JoinRoomCoroutine2(val viewModel: MatchSearchViewModel, val roomCode: String): suspend (CoroutineScope) -> Unit  {
    override suspend fun invoke(p1: CoroutineScope) {
        viewModel.pollForMatch(roomCode)

    }
}
