/*
 * Draws a rounded lobby panel with a gradient border, a player count, an add-friend button for the
 * host, four fixed slots filled from the player list in order, and a spinner while canStart is
 * false. There are always four slots, whatever the list size. Entries past index 3 are never
 * drawn, and missing ones are passed on as null. Tapping the add button does nothing itself; it
 * only hands roomId to onAddFriend.
 */
package matchsearch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.AppColors

@Composable
fun PlayerListComposable(
    players : ArrayList<LobbyPlayer>,
    isHost  : Boolean,
    canStart: Boolean,
    roomId  : String,
    modifier: Modifier,
    onAddFriend: (String) -> Unit
) {
    // Clip comes before background, so the gradient is cut to the 24 dp corners. The border uses
    // the same shape, so it traces the clipped edge.
    Box(modifier = modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(24.dp))
        .background(Brush.verticalGradient(listOf(AppColors.arenaPanelTop, AppColors.arenaPanelBottom)))
        .border(1.5.dp, Brush.linearGradient(listOf(AppColors.arenaNeon, AppColors.arenaNeonAlt, AppColors.arenaNeon.copy(alpha = 0.2f))), RoundedCornerShape(24.dp))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Header row
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 gives the title and count all the leftover width, which pushes the add
                // icon to the far right.
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    Text("PLAYERS", style = AppTextStyles.LABEL_XS, color = AppColors.arenaNeon, letterSpacing = 2.sp)
                    Spacer(Modifier.width(8.dp))
                    // Shows "FULL ✓" in neon only when there are exactly four players. Any other
                    // size shows n/4 in the waiting colour, so 2 players gives "2/4", and 5 would
                    // give "5/4".
                    Text(
                        if (players.size == 4) "FULL ✓" else "${players.size}/4",
                        style = AppTextStyles.LABEL_XS,
                        color = if (players.size == 4) AppColors.arenaNeon else AppColors.arenaWaiting
                    )
                }
                // Only the host sees the add button, and only while fewer than four players are
                // listed, so it goes away once the count reads full.
                if (isHost && players.size < 4) {
                    // Padding comes after clickable, so the whole 24 dp circle takes taps while
                    // the glyph sits 2 dp inside it.
                    Icon(
                        imageVector = Icons.Default.PersonAdd,
                        contentDescription = "Add friend",
                        tint = AppColors.arenaNeon,
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(AppColors.arenaSlot)
                            .clickable { onAddFriend(roomId) }
                            .padding(2.dp)
                    )
                    Spacer(Modifier.width(10.dp))
                }
            }
            Spacer(Modifier.height(12.dp))

            // 4 slots in a row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // getOrNull returns null for indexes past the list end. With one player, slot 0
                // gets that player and slots 1 to 3 get null.
                for (slotIdx in 0..3) {
                    val player = players.getOrNull(slotIdx)
                    // Equal weights split the width left after the three 10 dp gaps evenly across
                    // the four slots.
                    LobbySlot(player = player, index = slotIdx, modifier = Modifier.weight(1f))
                }
            }

            // Waiting indicator
            if (!canStart) {
                Spacer(Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(12.dp),
                        color = AppColors.arenaNeon.copy(alpha = 0.6f),
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "Waiting for players…",
                        style = AppTextStyles.LABEL_XS,
                        color = Color.White.copy(alpha = 0.5f)
                    )
                }
            }
        }
    }
}
