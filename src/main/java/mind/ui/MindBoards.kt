// The three mind boards on the state that DuelController, ComputerGameSession and GameSessionClient share
// (MindSeatContent's kinds: GridPuzzleBoard for JODO, QuizPane for HISAAB, YaadPuzzleBoard for YAAD).
package mind.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Redo
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.ClearAll
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.R
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import game.Operators
import game.n
import game.targets

/**
 * HISAAB: the question on turn, the answer typed so far, the combo from a streak of three, and the keypad; keys go
 * to MindActionHandler kind 0, the skip key to MindSeatCallback kind 0.
 */
@Composable
fun QuizPane(state: MindUi, controller: DuelController, enabled: Boolean) {
    // getOrNull gives null once qIndex runs past the end of questions; the question area then
    // stays empty and only the keypad shows.
    val question = state.questions.getOrNull(state.qIndex)
    // Keyed on controller, so both handlers are built once and rebuilt only when a different
    // controller comes in.
    val onKey = remember(controller) { MindActionHandler(0, controller) }
    val onSkip = remember(controller) { MindSeatCallback(0, controller) }
    // With no seat at activeSeat the streak reads 0, so the combo badge stays hidden.
    val streak = state.seats.getOrNull(state.activeSeat)?.streak ?: 0
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The weight gives the question area all the height the keypad leaves, so the keypad keeps
        // its own size at the bottom.
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            if (question != null) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "${question.a} ${Operators.symbolFor(question.op)} ${question.b}",
                        modifier = Modifier.popOn(state.qIndex).shakeOn(state.wrongSeq),
                        color = AppColors.ink,
                        style = Typography.display.copy(fontSize = 48.sp, lineHeight = 54.sp),
                    )
                    Spacer(Modifier.height(Spacing.md))
                    // An empty answer shows "?" in the muted colour; once a digit is typed it
                    // shows in the primary text colour.
                    Text(
                        text = state.input.ifEmpty { "?" },
                        modifier = Modifier
                            .clip(AppShapes.input)
                            .background(AppColors.inputBackground)
                            .border(Dimens.borderWidth, AppColors.outline, AppShapes.input)
                            .padding(horizontal = Spacing.xl, vertical = Spacing.sm),
                        color = if (state.input.isEmpty()) AppColors.muted else AppColors.textPrimary,
                        textAlign = TextAlign.Center,
                        style = Typography.title,
                    )
                    // The badge appears from a streak of three: at 2 nothing shows, at 3 it reads
                    // the combo with 3.
                    if (streak >= 3) {
                        Text(
                            text = stringResource(R.string.duel_combo, streak),
                            modifier = Modifier.padding(top = Spacing.md).popOn(streak),
                            color = AppColors.accent,
                            style = Typography.badge,
                        )
                    }
                }
            }
        }
        // The keypad gets the same enabled flag as the board, so it goes dead whenever the caller
        // disables this seat.
        MindKeypad({ key -> onKey(key) }, { onSkip() }, enabled)
    }
}

/**
 * JODO: the grid (MindBoardContent), Undo, Clear and Redo (MindSeatCallback kinds 1, 2, 3), and the tray, whose
 * tiles go to the selected empty cell or the first empty one (CellTapAction kind 1); used tiles are dimmed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GridPuzzleBoard(state: MindUi, controller: DuelController, enabled: Boolean) {
    // Without a puzzle the board returns at once and draws nothing, not even the buttons or tray.
    val puzzle = state.puzzle ?: return
    // The tray value in each cell; an empty cell reads 0.
    val values = state.slots.map { if (it >= 0) puzzle.tray[it] else 0 }
    // fillAndCheck gets a fresh ArrayList copy, so whatever it does with its list leaves values,
    // which MindBoardContent also gets, as it is.
    val solved = puzzle.fillAndCheck(ArrayList(values))
    // Remembered with no keys, so this map lives as long as the board stays in composition and is
    // shared with MindBoardContent across recompositions.
    val positioned = remember { mutableStateMapOf<Int, Boolean>() }
    // The tray indexes already placed in slots; their tiles below are drawn dimmed and cannot be
    // tapped.
    val used = state.filledSlots()
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        BoxWithConstraints(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            MindBoardContent(state, solved, puzzle, values, enabled, controller, positioned)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
            // Each button needs the board enabled and its own condition: Undo needs canUndo, Clear
            // at least one filled slot, Redo canRedo. Their callbacks are built on each click,
            // unlike the tray taps, which are remembered.
            ChunkyButton(stringResource(R.string.duel_undo), { MindSeatCallback(1, controller)() }, Modifier.weight(1f), ButtonStyle.Ghost, Icons.AutoMirrored.Rounded.Undo, enabled = enabled && state.canUndo, height = Dimens.buttonHeight)
            ChunkyButton(stringResource(R.string.duel_clear), { MindSeatCallback(2, controller)() }, Modifier.weight(1f), ButtonStyle.Ghost, Icons.Rounded.ClearAll, enabled = enabled && state.filledCount() > 0, height = Dimens.buttonHeight)
            ChunkyButton(stringResource(R.string.duel_redo), { MindSeatCallback(3, controller)() }, Modifier.weight(1f), ButtonStyle.Ghost, Icons.AutoMirrored.Rounded.Redo, enabled = enabled && state.canRedo, height = Dimens.buttonHeight)
        }
        Spacer(Modifier.height(Spacing.md))
        FlowRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.md, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            // Each tile's tap is remembered per controller and tray index. A tile whose index is
            // in used gets true for its dimmed argument and its click is disabled, so a tray value
            // can sit in only one slot at a time.
            puzzle.tray.forEachIndexed { index, value ->
                val tap = remember(controller, index) { CellTapAction(controller, index, 1) }
                drawTrayTile(value, index in used, false, Modifier.clickable(enabled = enabled && index !in used, onClick = tap))
            }
        }
        Spacer(Modifier.height(Spacing.md))
    }
}

/**
 * YAAD: the level and lives, the round's step, and its n×n grid: the cells to remember lit while shown, then each
 * tap lit, right or wrong (CellTapAction kind 2 hands the tap to DuelController.onSlotTapped).
 */
@Composable
fun YaadPuzzleBoard(state: MindUi, controller: DuelController, enabled: Boolean) {
    // The seat may be missing; the level and lives below then fall back to their defaults.
    val seat = state.seats.getOrNull(state.activeSeat)
    val round = state.round
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The level comes from the round first, then the seat, then 1.
            Text(stringResource(R.string.duel_memory_lives, round?.level ?: seat?.level ?: 1), color = AppColors.textPrimary, style = Typography.body)
            Spacer(Modifier.weight(1f))
            // No seat reads as 0 lives, so every heart is drawn outlined.
            val lives = seat?.lives ?: 0
            // Heart i is filled while i < lives. With LIVES 3 and lives 2, hearts 0 and 1 are
            // filled and heart 2 is outlined. Only heart 2, whose index equals lives, gets a value
            // for popOn; the others get null.
            for (i in 0 until ComputerGameSession.LIVES) {
                Icon(
                    Icons.Rounded.Favorite,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSmall).popOn(if (i == lives) lives else null),
                    tint = if (i < lives) AppColors.danger else AppColors.outline,
                )
            }
        }
        Spacer(Modifier.height(Spacing.md))
        // The when covers every CellStatus, so adding a step forces a label here.
        val label = when (state.yaadStep) {
            CellStatus.WAIT -> stringResource(R.string.duel_phase_get_ready)
            CellStatus.SHOW -> stringResource(R.string.duel_phase_watch)
            CellStatus.INPUT -> stringResource(R.string.duel_phase_type)
            CellStatus.FAILED -> stringResource(R.string.duel_phase_failed)
            // A single space keeps the label's line while the next round comes.
            CellStatus.PASSED -> " "
        }
        // The label is red only for FAILED and accent-coloured otherwise; popOn is handed the
        // label text itself.
        Text(label, Modifier.popOn(label), color = if (state.yaadStep == CellStatus.FAILED) AppColors.danger else AppColors.accent, style = Typography.body)
        Spacer(Modifier.height(Spacing.md))
        // With no round yet, only the header and step label are drawn.
        if (round != null) {
            Column(
                Modifier.fillMaxWidth().aspectRatio(1f).shakeOn(state.wrongSeq),
                verticalArrangement = Arrangement.spacedBy(Spacing.sm),
            ) {
                for (row in 0 until round.n) {
                    Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                        for (col in 0 until round.n) {
                            // Cells are numbered row by row: with n = 4, row 1, column 2 is cell
                            // 6.
                            val cell = row * round.n + col
                            // Targets light up only during SHOW; in the other steps they look like
                            // any other cell.
                            val shown = state.yaadStep == CellStatus.SHOW && cell in round.targets
                            // The first match wins. A wrong tap shows red even if the cell is also
                            // in taps or targets; correct taps show green; targets being shown use
                            // the accent colour.
                            val color = when {
                                cell == state.wrongTap -> AppColors.danger
                                cell in state.taps -> AppColors.success
                                shown -> AppColors.accent
                                else -> AppColors.surface
                            }
                            // Taps are remembered per cell and work only during INPUT, so no cell
                            // can be tapped while the pattern is shown or after the round ends.
                            val tap = remember(controller, cell) { CellTapAction(controller, cell, 2) }
                            Box(
                                Modifier
                                    .weight(1f)
                                    .fillMaxSize()
                                    .clip(AppShapes.tile)
                                    .background(color)
                                    .border(Dimens.borderWidth, AppColors.outline, AppShapes.tile)
                                    .clickable(enabled = enabled && state.yaadStep == CellStatus.INPUT, onClick = tap),
                            )
                        }
                    }
                }
            }
        }
    }
}
