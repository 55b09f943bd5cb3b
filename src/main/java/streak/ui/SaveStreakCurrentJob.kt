/*
 * Passes the context and the streak's current count to ActivityHelper.saveCurrent and adds nothing
 * else.
 */
package streak.ui

import android.content.Context
import util.ActivityHelper
import com.zalritec.khelwala.domain.repository.Streak

/** Saves the streak's current count. */
suspend fun saveStreakCurrent(ctx: Context, s: Streak) {
    ActivityHelper.saveCurrent(ctx, s.current)
}
