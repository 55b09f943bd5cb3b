/*
 * Draws one buddy row: an avatar, the name with its personal streak, the shared streak with a
 * flame, and a round close button that calls the supplied callback. The class holds the buddy, the
 * display name and the callback, and its invoke emits the row inside a column scope. Sizes,
 * colours and text styles come from the app theme objects, and the labels are read from string
 * resources.
 */
package streak.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.quest.StreakFlame
import com.zalritec.khelwala.R
import com.zalritec.khelwala.domain.repository.Buddy
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

internal class BuddyRowContent(
    private val buddy: Buddy,
    private val name: String,
    private val onClick: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BuddyAvatar(buddy, Dimens.avatarSize)
            Spacer(Modifier.width(Spacing.rowSpacing))
            // weight(1f) gives this column all the width left over by the other children, so a
            // long name is cut to one ellipsized line and does not push the close button off the
            // row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = name,
                    style = Typography.nameStyle,
                    color = AppColors.nameColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The current streak count is formatted into the resource string, so each
                // translation decides the wording and where the number goes.
                Text(
                    text = stringResource(R.string.streak_buddy_streak_desc, buddy.currentStreak),
                    style = Typography.countStyle,
                    color = AppColors.countColor,
                )
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The flame is lit only when the buddy shared today, and it is drawn without
                    // animation.
                    StreakFlame(
                        size = 22.dp,
                        active = buddy.sharedToday,
                        animated = false,
                    )
                    Spacer(Modifier.width(Spacing.smallSpacing))
                    // The number uses the shared colour only when sharedToday is true. For
                    // example, a shared streak of 5 that was not kept today shows in the name
                    // colour.
                    Text(
                        text = buddy.sharedStreak.toString(),
                        style = Typography.shareStyle,
                        color = if (buddy.sharedToday) AppColors.sharedColor else AppColors.nameColor,
                    )
                }
                Text(
                    text = stringResource(R.string.streak_buddy_shared_label),
                    style = Typography.countStyle,
                    color = AppColors.mutedColor,
                )
            }
            // The same text, built from the buddy's name, is used as the click label and as the
            // icon description, so accessibility services name the buddy being removed.
            val desc = stringResource(R.string.streak_remove_buddy_desc, name)
            // The box is clipped to a circle before clickable is applied, so the click ripple
            // stays inside the round shape.
            Box(
                modifier = Modifier
                    .size(Dimens.closeButtonSize)
                    .clip(CircleShape)
                    .clickable(
                        onClickLabel = desc,
                        onClick = onClick,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = desc,
                    modifier = Modifier
                        .size(Dimens.closeIconPadding + Spacing.smallSpacing),
                    tint = AppColors.mutedColor,
                )
            }
        }
    }
}
