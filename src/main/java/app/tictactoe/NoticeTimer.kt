package app.tictactoe

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Shows the notice pill while a notice is pending, then hides it again after 2.2s. */
internal class NoticeTimer(private val game: TttState, private val noticeVisible: androidx.compose.runtime.MutableState<Boolean>) {
  suspend fun run() {
    // Nothing shows without a notice or before noticeSeq turns positive; otherwise the pill stays
    // visible for 2.2 seconds.
    if (game.notice == null || game.noticeSeq <= 0) return
    noticeVisible.value = true
    delay(2_200)
    noticeVisible.value = false
  }
}
