/*
 * Announces each new notice in a session's state once, passing the time observation began.
 */
package app.tictactoe

import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel
import kotlin.jvm.internal.Ref

internal suspend fun observeTttState(session: Session, onLeave: TttViewModel) {
    var lastAnnouncedNoticeSeq = 0
    val ref = Ref.LongRef()
    ref.element = System.currentTimeMillis()
    // Collecting a state flow never completes
    session.state.collect {
        // A state whose noticeSeq is still 0 is never announced.
        if (it.noticeSeq != lastAnnouncedNoticeSeq) {
            lastAnnouncedNoticeSeq = it.noticeSeq
            onLeave.announceNotice(it, ref.element)
        }
    }
}
