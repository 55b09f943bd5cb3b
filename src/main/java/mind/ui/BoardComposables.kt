/*
 * Renders three duel boards in Compose, each reading a MindUiState snapshot and sending user input
 * to a DuelController. The hisaab board shows an arithmetic prompt, the typed answer, a streak
 * badge and a keypad. The jodo board lets the player drag or tap tiles into summed slots, with
 * undo, clear and redo. The yaad board shows a level, three hearts, a phase label and the keypad.
 * Only the jodo board keeps local state: slot bounds and the tile being dragged, both in root
 * coordinates.
 */
package mind.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Redo
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.ClearAll
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.sp
import app.R
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import java.util.Locale

/**
 * Builds the arithmetic board: a flashing prompt over a grid, the typed answer, a streak badge,
 * then the keypad, which stays usable even when there is no current puzzle.
 */
@Composable
fun drawHisaabBoard(state: MindUiState, controller: DuelController, enabled: Boolean) {
    // Null when hisaabIndex is out of range; the prompt column is then skipped, but the grid and
    // keypad still render.
    val h = state.hisaabPuzzles.getOrNull(state.hisaabIndex)
    // This player's round entry; when it is null, the streak falls back to 0.
    val r = state.rounds.getOrNull(state.myIndex)
    // Starts at 0 so the first composition shows no flash, and remember keeps the same animation
    // across recompositions.
    val ruleAlpha = remember { Animatable(0f) }
    // Flash the prompt whenever a new rule tick arrives.
    LaunchedEffect(state.ruleTick) {
        // A ruleTick of 0 means no rule has arrived yet. Each new tick restarts the effect,
        // cancels any running fade, jumps to full alpha and fades back to 0.
        if (state.ruleTick > 0) {
            ruleAlpha.snapTo(1f)
            ruleAlpha.animateTo(0f)
        }
    }

    // Blends the prompt background from surface to highlight by the flash alpha: at 1 it is fully
    // highlight, and at 0.5 it is halfway.
    val gridLine = lerp(AppColors.surface, AppColors.highlight, ruleAlpha.value)

    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Centered recipe prompt
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            GridCanvas(Modifier.fillMaxSize())
            h?.let { piece ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Maps operator codes to display glyphs; any code other than x, / or -,
                    // including "+", shows a plus sign.
                    val op = when (piece.op) { "x" -> "\u00d7"; "/" -> "\u00f7"; "-" -> "\u2212"; else -> "+" }
                    Text(
                        text = "${piece.left} $op ${piece.right}",
                        modifier = Modifier
                            .popOnChange(state.ruleTick)
                            .shakeOnChange(state.shakeTick)
                            .shadow(Spacing.md, AppShapes.card, clip = false)
                            .clip(AppShapes.card)
                            .background(gridLine)
                            .padding(horizontal = Spacing.xxl, vertical = Spacing.lg),
                        color = AppColors.ink,
                        textAlign = TextAlign.Center,
                        style = Typography.display.copy(fontSize = 48.sp, lineHeight = 54.sp)
                    )
                    Spacer(Modifier.height(Spacing.md2))
                    Text(text = stringResource(R.string.duel_calc_cost).uppercase(Locale.ROOT), color = AppColors.textSecondary, style = Typography.label)
                    Spacer(Modifier.height(Spacing.sm))
                    // An empty target shows "?" in the muted color, so the answer box never
                    // collapses.
                    Text(
                        text = state.hisaabTarget.ifEmpty { "?" },
                        modifier = Modifier
                            .widthIn(min = 160.dp)
                            .clip(AppShapes.input)
                            .background(AppColors.inputBackground)
                            .border(Dimens.borderWidth, AppColors.outline, AppShapes.input)
                            .padding(horizontal = Spacing.xl, vertical = Spacing.sm),
                        color = if (state.hisaabTarget.isEmpty()) AppColors.muted else AppColors.textPrimary,
                        textAlign = TextAlign.Center,
                        style = Typography.title
                    )
                    // A missing round counts as streak 0, which keeps the badge hidden.
                    val streak = r?.streak ?: 0
                    // The fixed 36dp box reserves space, so the badge appearing at a streak of 3
                    // does not shift the layout.
                    Box(Modifier.height(36.dp), contentAlignment = Alignment.Center) {
                        if (streak >= 3) {
                            Text(
                                text = stringResource(R.string.duel_combo, streak),
                                modifier = Modifier
                                    .popOnChange(streak)
                                    .padding(top = Spacing.md)
                                    .clip(AppShapes.pill)
                                    .background(AppColors.accent)
                                    .padding(horizontal = Spacing.md2, vertical = Spacing.xs),
                                color = AppColors.ink,
                                style = Typography.badge
                            )
                        }
                    }
                }
            }
        }
        // Keypad input goes through function references to the controller's key and skip, and
        // enabled gates both.
        AnswerKeypad(controller::key, controller::skip, enabled)
    }
}

/**
 * Builds the tile-sum board: slots joined by plus signs, undo/clear/redo buttons, a tray of tiles,
 * and a floating copy of the tile being dragged.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun drawJodoBoard(state: MindUiState, controller: DuelController, enabled: Boolean) {
    // Without jodo data, nothing is drawn, not even the buttons.
    val jodo = state.jodo ?: return
    // Tile value placed in each slot; empty slots count as 0.
    val values = state.grid.map { index -> if (index >= 0) jodo.tiles.getOrNull(index) ?: 0 else 0 }
    // Maps slot index to its bounds in root coordinates. Each cell fills it from its layout
    // callback, and drag end hit-tests against it.
    val slotBounds = remember { mutableStateMapOf<Int, Rect>() }
    // Tile currently being dragged, with its pointer position in root coordinates.
    var drag by remember { mutableStateOf<Pair<Int, Offset>?>(null) }
    // Solved state comes from the summed slot values and is passed to every cell.
    val solved = jodo.isSolved(values)

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            BoxWithConstraints(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                    values.forEachIndexed { slot, value ->
                        if (slot > 0) drawOpText("+")
                        Box(Modifier.size(56.dp)) {
                            // Tapping a filled cell asks the controller to clear that slot, and
                            // the layout callback records the cell's bounds for dropping.
                            drawNumberCell(slot, 0, value, false, solved, enabled, { controller.clearSlot(slot) }, { slotBounds[slot] = it.boundsInRoot() })
                        }
                    }
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                // Undo and redo depend on the state's undoSafe and redoSafe flags; clear is
                // enabled only while at least one tile is placed.
                ChunkyButton(stringResource(R.string.duel_undo), { controller.undo() }, Modifier.weight(1f), ButtonStyle.Ghost, Icons.AutoMirrored.Rounded.Undo, enabled = enabled && state.undoSafe, height = Dimens.buttonHeight)
                ChunkyButton(stringResource(R.string.duel_clear), { controller.clearBoard() }, Modifier.weight(1f), ButtonStyle.Ghost, Icons.Rounded.ClearAll, enabled = enabled && state.placedCount() > 0, height = Dimens.buttonHeight)
                ChunkyButton(stringResource(R.string.duel_redo), { controller.redo() }, Modifier.weight(1f), ButtonStyle.Ghost, Icons.AutoMirrored.Rounded.Redo, enabled = enabled && state.redoSafe, height = Dimens.buttonHeight)
            }
            Spacer(Modifier.height(Spacing.md2))
            FlowRow(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.md, Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(Spacing.md)
            ) {
                jodo.tiles.forEachIndexed { index, value ->
                    val used = state.usedTiles().contains(index)
                    // Each tray tile's own top-left in root coordinates, needed to turn
                    // gesture-local offsets into root positions.
                    val tileOrigin = remember { mutableStateOf(Offset.Zero) }
                    // A tile counts as lifted while the shared drag state names its index.
                    val lifted = drag?.first == index
                    drawTrayTile(
                        value,
                        used,
                        lifted,
                        Modifier
                            .onGloballyPositioned { tileOrigin.value = it.positionInRoot() }
                            .pointerInput(index, used, enabled) {
                                // The keys restart the gesture block when index, used or enabled
                                // change. A used tile, or a disabled board, returns without
                                // listening, so it cannot be dragged.
                                if (used || !enabled) return@pointerInput
                                // Drag start adds the touch offset to the tile origin: a tile at
                                // (100, 400) touched at (10, 20) gives (110, 420). Each move adds
                                // its delta. On end, the first slot whose bounds contain the point
                                // gets the tile; with no match, nothing is placed. The drag is
                                // cleared in every case.
                                detectDragGestures(
                                    onDragStart = { start -> drag = index to (tileOrigin.value + start) },
                                    onDrag = { change, amount ->
                                        change.consume()
                                        drag = drag?.let { it.first to (it.second + amount) }
                                    },
                                    onDragEnd = {
                                        val point = drag?.second
                                        val slot = point?.let { p -> slotBounds.entries.firstOrNull { it.value.contains(p) }?.key }
                                        if (slot != null) controller.dropTile(index, slot)
                                        drag = null
                                    },
                                    onDragCancel = { drag = null }
                                )
                            }
                            .clickable(enabled = enabled && !used) { controller.tapTile(index) }
                    )
                }
            }
            Spacer(Modifier.height(Spacing.md))
        }

        // Drawn last inside the outer Box, so the floating tile paints above the slots and tray
        // while a drag is active.
        drag?.let { (index, position) ->
            val overlayOrigin = remember { mutableStateOf(Offset.Zero) }
            // Records the overlay's own root position, so root-based pointer coordinates can be
            // converted to local ones.
            Box(Modifier.fillMaxSize().onGloballyPositioned { overlayOrigin.value = it.positionInRoot() }) {
                // Subtracting the overlay origin makes the offset local: a pointer at (110, 420)
                // with the overlay at (0, 80) places the tile at (110, 340), drawn at 1.1 scale.
                drawTrayTile(
                    jodo.tiles[index],
                    false,
                    false,
                    Modifier
                        .offset { (position - overlayOrigin.value).round() }
                        .graphicsLayer { scaleX = 1.1f; scaleY = 1.1f }
                )
            }
        }
    }
}


/**
 * Builds the memory board: a level line with three hearts, a phase label, and the keypad in the
 * remaining space.
 */
@Composable
fun drawYaadBoard(state: MindUiState, controller: DuelController, enabled: Boolean) {
    val r = state.rounds.getOrNull(state.myIndex)
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        val budget = state.budget
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The level number comes from the budget's yaadMemK, then the round's level, then 1.
            Text(text = stringResource(R.string.duel_memory_lives, budget?.yaadMemK ?: r?.level ?: 1), color = AppColors.textPrimary, style = Typography.body)
            Spacer(Modifier.weight(1f))
            // Three hearts are always drawn; indices below lives are filled in the danger color
            // and the rest are outlined.
            for (i in 0 until 3) {
                val lives = r?.lives ?: 0
                Icon(
                    imageVector = Icons.Rounded.Favorite,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSmall).popOnChange(if (i == lives && r != null) r.lives else null),
                    tint = if (i < lives) AppColors.danger else AppColors.outline
                )
            }
        }
        Spacer(Modifier.height(Spacing.md))
        val phase = state.phase
        // Every phase maps to a label. DONE uses a single space instead of text, and popOnChange
        // is keyed on the label string, so each phase switch changes its key.
        val label = when (phase) {
            YaadPhase.COUNTDOWN -> stringResource(R.string.duel_phase_get_ready)
            YaadPhase.VIEWING -> stringResource(R.string.duel_phase_watch)
            YaadPhase.TYPING -> stringResource(R.string.duel_phase_type)
            YaadPhase.FAILED -> stringResource(R.string.duel_phase_failed)
            YaadPhase.DONE -> " "
        }
        // The failed phase uses the danger color; the other phases use the accent color.
        Text(text = label, modifier = Modifier.popOnChange(label), color = if (phase == YaadPhase.FAILED) AppColors.danger else AppColors.accent, style = Typography.body)
        BoxWithConstraints(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            // The keypad is centered in whatever height is left below the label.
            AnswerKeypad(controller::key, controller::skip, enabled)
        }
    }
}
