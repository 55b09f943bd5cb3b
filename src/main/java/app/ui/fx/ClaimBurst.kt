package app.ui.fx

import androidx.compose.ui.geometry.Offset
import com.zalritec.khelwala.domain.repository.StreakMilestone

/** A milestone tile's claim callback: the [milestone] claimed and the tile centre [origin] for its burst. */
fun interface ClaimBurst {
    fun claim(milestone: StreakMilestone, origin: Offset)
}
