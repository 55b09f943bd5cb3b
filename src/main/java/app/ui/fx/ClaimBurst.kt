package app.ui.fx

import androidx.compose.ui.geometry.Offset
import com.zalritec.khelwala.domain.repository.StreakMilestone

/** Claims [milestone] from its tile; [origin] is the tile's centre in the root, where the reward burst starts. */
fun interface ClaimBurst {
    fun claim(milestone: StreakMilestone, origin: Offset)
}
