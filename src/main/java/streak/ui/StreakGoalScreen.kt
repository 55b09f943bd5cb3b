/*
 * Shows a full-screen picker for a streak goal in days, with one option per entry in
 * StreakConstants.streakWindowDays, each labelled with the XP of its milestone. StreakGoalScreen
 * reads StreakViewModel state and keeps the chosen day count in saveable state that every
 * GoalOption reads and updates. GoalOption raises the chosen option with an animated lip, and
 * SpeechBubble draws a pointed text bubble beside the weather icon. The bottom button passes the
 * current choice to reloadStreak, and navigation back goes through onBack, either directly from
 * the close button or through collectEvents.
 */
package streak.ui

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.friends.SetIntValueAction
import app.quest.WeatherCondition
import app.quest.WeatherIcon
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.Pressable3D
import app.ui.game.RoundIconButton
import app.ui.game.rememberReduceMotion
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.HubBrushes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.home.streak.StreakViewModel

@Composable
fun GoalOption(streakDays: Int, points: Int, selected: Boolean, onClick: () -> Unit) {
    // The lift animates with a medium-stiffness spring when selection changes, and the same value
    // both adds to the height and is passed as the offset, so the chosen face sits higher on a
    // taller lip.
    val lift by animateDpAsState(
        targetValue = if (selected) Dimens.lipSelected else Dimens.lipIdle,
        animationSpec = spring(stiffness = Spring.StiffnessMedium),
        label = "lip",
    )
    // The selected semantics property lets accessibility services report the chosen option, and
    // mergeDescendants = false leaves the content's own nodes separate.
    Pressable3D(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp + lift)
            .semantics(mergeDescendants = false, properties = { this.selected = selected }),
        face = if (selected) HubBrushes.selectedBrush else HubBrushes.idleBrush,
        shadow = if (selected) AppColors.selectedLip else AppColors.idleLip,
        shape = AppShapes.rounded,
        offset = lift,
        color = if (selected) AppColors.selectedLip else null,
        content = { GoalOptionContent(streakDays, selected, points) },
    )
}

@Composable
fun SpeechBubble(text: String, modifier: Modifier) {
    // The start padding leaves room for the tail that the Canvas draws shifted 8 dp to the left.
    Box(modifier = modifier.padding(start = Spacing.bubbleStart)) {
        Canvas(
            modifier = Modifier
                .size(14.dp, 20.dp)
                .align(Alignment.CenterStart)
                .offset(x = (-8).dp),
        ) {
            // The path runs from the top-right corner to the left middle to the bottom-right
            // corner, which forms a left-pointing triangle filled like the bubble so it reads as
            // the bubble's tail.
            drawPath(Path().apply { moveTo(size.width, 0f); lineTo(0f, size.height / 2f); lineTo(size.width, size.height); close() },
                AppColors.bubbleFill)
        }
        Text(
            text = text,
            modifier = Modifier
                .clip(AppShapes.rounded)
                .background(AppColors.bubbleFill)
                .padding(Spacing.small),
            color = AppColors.bubbleText,
            style = Typography.bubble,
        )
    }
}

@Composable
fun StreakGoalScreen(onBack: () -> Unit, viewModel: StreakViewModel = hiltViewModel()) {
    val navAction = onBack
    val state by viewModel.state.collectAsState()
    val reduceMotion = rememberReduceMotion()
    // Zero marks "nothing chosen yet", and rememberSaveable keeps the choice across configuration
    // changes.
    val selected = rememberSaveable { mutableIntStateOf(0) }
    // This runs during composition only while the value is zero, so a later change in state.goal
    // does not replace a choice already made. For example, a goal of 14 that appears in the window
    // list is taken as is, while a goal that is not in the list falls back to the first window.
    if (selected.intValue == 0) {
        selected.intValue = if (state.goal in StreakConstants.streakWindowDays) state.goal else StreakConstants.streakWindowDays.first()
    }
    // This maps days to XP and falls back to StreakConstants.milestones when engagement, streak or
    // milestones is null or the list is empty. associate keeps the last XP for duplicate days.
    val milestoneXp = state.engagement?.streak?.milestones
        ?.associate { it.days to it.xp }
        ?.ifEmpty { StreakConstants.milestones }
        ?: StreakConstants.milestones

    // The Unit key starts collectEvents once when the screen enters composition, and passes onBack
    // so that events can leave the screen.
    LaunchedEffect(Unit) { viewModel.collectEvents(navAction) }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(HubBrushes.background)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = Spacing.screenPadding),
        ) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(top = Spacing.small)) {
                // The close button calls onBack directly, without going through the view model.
                RoundIconButton(Icons.Rounded.Close, stringResource(R.string.back), navAction)
            }

            // weight(1f) gives the scrolling area only the height left over, which keeps the start
            // button pinned below it.
            Column(modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())) {
                Spacer(modifier = Modifier.height(Spacing.medium))
                Text(
                    text = stringResource(R.string.how_many_days),
                    color = AppColors.subtitleText,
                    style = Typography.body,
                )
                Spacer(modifier = Modifier.height(Spacing.medium))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The icon switches to CHEER for goals of 30 days or more, and it stays still
                    // when reduce motion is on.
                    WeatherIcon(
                        condition = if (selected.intValue >= 30) WeatherCondition.CHEER else WeatherCondition.WAVE,
                        sizeDp = 120.dp,
                        animated = !reduceMotion,
                        label = stringResource(R.string.wave_cloud),
                    )
                    SpeechBubble(stringResource(R.string.start_today_bubble), Modifier.weight(1f))
                }
                Spacer(modifier = Modifier.height(Spacing.large))
                Column(
                    verticalArrangement = Arrangement.spacedBy(Spacing.small),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Worked case for points: with milestones {7: 50, 30: 200}, a goal of 14 has
                    // no exact entry, so it takes the 7-day XP of 50, and a goal of 3 has no key
                    // at or below it, so it gets 0. The onClick action is remembered per state
                    // holder and value, so each option keeps the same instance across
                    // recompositions.
                    StreakConstants.streakWindowDays.forEach { value ->
                        GoalOption(
                            streakDays = value,
                            // Without an exact milestone, use the XP of the highest milestone not above this goal.
                            points = milestoneXp[value] ?: milestoneXp.filterKeys { it <= value }.maxByOrNull { it.key }?.value ?: 0,
                            selected = selected.intValue == value,
                            onClick = remember(selected, value) { SetIntValueAction(value, selected, 4) },
                        )
                    }
                }
                Spacer(modifier = Modifier.height(Spacing.large))
            }

            // The selection is read when the button is clicked, and reloadStreak runs in
            // viewModelScope, so it keeps going after this composable leaves the screen.
            ChunkyButton(
                text = stringResource(R.string.start_quest),
                onClick = { viewModel.viewModelScope.launch { viewModel.reloadStreak(selected.intValue) } },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = Spacing.medium),
                style = ButtonStyle.Play,
            )
        }
    }
}
