/*
 * Shows a player's game history, reading a state object from HistoryViewModel and choosing between
 * a loading skeleton, an error message, an empty message and the full list. In the list, games are
 * narrowed by an optional game-type filter and a win/loss filter, then split into runs of
 * consecutive games that share a day. Each run is drawn as a day header followed by match cards,
 * under a summary card with a win-rate ring and streak. The pull gesture and the refresh buttons
 * call model.refresh, and scrolling to the last item calls model.loadMore. Filter chips write two
 * saved values that drive the filtering, grouping and summary flags.
 */
package feature.history.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.history.HistoryViewModel
import app.ui.game.KwHeroHeader as AppTopBar
import app.ui.game.KwAvatar as Avatar
import app.ui.game.KwLottie as Illustration
import app.ui.game.EmojiAsset as IllustrationKind
import app.ui.game.rememberTick
import app.ui.game.rememberReduceMotion
import app.helpers.gameTypeIconRes as gameIconRes
import app.helpers.gameTypeLabelRes as gameNameRes
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.min
import app.ui.theme.HubBrushes
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

/**
 * Draws a game type's icon inside a rounded frame tinted with that type's accent colour from
 * accentFor, with a faint fill at 16% alpha and a stronger border at 45% alpha; MatchCard uses it
 * as the leading tile of each card.
 */
@Composable
fun GameTile(type: GameType) {
    val tileSize = Dimens.tile
    // The frame is Spacing.xs larger than the tile and the image is Spacing.sm smaller,
    // leaving a tinted margin around the icon.
    Box(
        Modifier.size(Spacing.xs + tileSize).clip(AppShapes.tile)
            .background(accentFor(type).copy(alpha = 0.16f))
            .border(Dimens.borderThin, accentFor(type).copy(alpha = 0.45f), AppShapes.tile),
        contentAlignment = Alignment.Center,
    ) {
        // The icon gets its own inner clip shape so its corners sit inside the frame's rounded
        // outline.
        Image(
            painter = painterResource(gameIconRes(type)),
            contentDescription = null,
            modifier = Modifier.size(tileSize - Spacing.sm).clip(AppShapes.tileInner),
        )
    }
}

/**
 * Hosts the whole history screen; onBack goes to the top bar, and onAction is the empty state's
 * play button. Both filters are stored as strings in rememberSaveable, the game id and the enum
 * name, so they survive configuration changes and process recreation, and are turned back into
 * typed values on every composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(
    onBack: () -> Unit,
    onAction: () -> Unit,
    model: HistoryViewModel = hiltViewModel(),
) {
    // Every branch below reads this single snapshot of the view model's state flow, so a new
    // emission recomposes the whole screen.
    val uiState by model.stateHolder.stateFlow.collectAsState()
    val listState = rememberLazyListState()
    val reduceMotion = rememberReduceMotion()
    // Null means no game-type filter; only the id string is saved, not the GameType itself.
    var selectedGameId by rememberSaveable { mutableStateOf<String?>(null) }
    var selectedResult by rememberSaveable { mutableStateOf(ResultFilter.ALL.name) }
    // A null id skips the lookup and leaves selectedType null, which the filter treats as all
    // games.
    val selectedType = selectedGameId?.let { GameType.fromId(it) }
    // valueOf is only ever fed names written from ResultFilter values, starting with ALL.
    val resultFilter = ResultFilter.valueOf(selectedResult)
    // The same state object is handed to both the box and its custom indicator, so they share one
    // drag position.
    val pullState = rememberPullToRefreshState()
    // A pull starts one refresh; the indicator is closed only when loading finishes, so it stays
    // up for the whole reload.
    var pulling by remember { mutableStateOf(false) }
    // Keyed on isLoading, so this runs again on every change of the flag and clears pulling only
    // when a load has finished.
    LaunchedEffect(uiState.isLoading) { if (!uiState.isLoading) pulling = false }
    // True once the last list item is on screen, used to page in more games.
    val nearEnd by remember {
        derivedStateOf {
            // With nothing laid out the index is -1, so an empty layout never counts as the end;
            // with 12 items and index 11 visible, the check is true.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            lastVisible >= 0 && lastVisible >= listState.layoutInfo.totalItemsCount - 1
        }
    }
    // games.size is a key so that after a page is appended and the end is still on screen, for
    // example when the page was short, the effect runs again and asks for the next page until
    // hasMore is false.
    LaunchedEffect(nearEnd, uiState.games.size, uiState.hasMore) {
        if (nearEnd && uiState.hasMore) model.loadMore()
    }
    // Ids of cards that already played their entrance fade.
    val seenIds = remember { HashSet<String>() }
    // The top bar keeps its own height, and the refresh box takes all remaining space through
    // weight(1f).
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        AppTopBar(
            stringResource(R.string.history_title),
            onBack,
            actions = {
                if (uiState.games.isNotEmpty()) {
                    // The refresh action appears only when games are loaded; the empty and error
                    // states rely on their own buttons or on pulling.
                    IconButton(onClick = { model.refresh() }) {
                        Icon(Icons.Rounded.Refresh, null, tint = AppColors.textPrimary)
                    }
                }
            },
        )
        // onRefresh sets pulling before asking for a refresh, so the spinner shows at once and
        // stays until the effect above sees loading end.
        PullToRefreshBox(
            isRefreshing = pulling,
            onRefresh = { pulling = true; model.refresh() },
            modifier = Modifier.weight(1f).fillMaxWidth().clipToBounds(),
            state = pullState,
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = pullState,
                    isRefreshing = pulling,
                    modifier = Modifier.align(Alignment.TopCenter),
                    containerColor = AppColors.surface,
                    color = AppColors.primary,
                )
            },
        ) {
            // The order of the branches matters: loading or an error only replaces the content
            // while no games are held, so a failed refresh or a failed loadMore keeps the existing
            // list on screen.
            when {
                uiState.isLoading && uiState.games.isEmpty() -> SkeletonList(reduceMotion)
                // The error message is wrapped in a LazyColumn so the pull gesture has scrollable
                // content to act on even without a list.
                uiState.error != null && uiState.games.isEmpty() -> LazyColumn(Modifier.fillMaxSize()) {
                    item {
                        // Retry here calls the same refresh as the pull gesture and the top-bar
                        // button.
                        CenterMessage(
                            icon = {
                                Icon(
                                    Icons.Rounded.ErrorOutline,
                                    null,
                                    tint = AppColors.textSecondary,
                                    modifier = Modifier.size(Dimens.iconLarge),
                                )
                            },
                            message = stringResource(R.string.history_error_title),
                            action = {
                                OutlinedButton(onClick = { model.refresh() }) {
                                    Icon(
                                        Icons.Rounded.Refresh,
                                        null,
                                        modifier = Modifier.size(Dimens.iconSmall),
                                    )
                                    Spacer(Modifier.width(Spacing.sm))
                                    Text(stringResource(R.string.retry))
                                }
                            },
                        )
                    }
                }
                // Reached only when not loading and without an error, so the list is truly empty;
                // its button hands control to the caller through onAction.
                uiState.games.isEmpty() -> LazyColumn(Modifier.fillMaxSize()) {
                    item {
                        CenterMessage(
                            icon = {
                                Icon(
                                    Icons.Rounded.SportsEsports,
                                    null,
                                    tint = AppColors.textSecondary,
                                    modifier = Modifier.size(Dimens.iconLarge),
                                )
                            },
                            message = stringResource(R.string.history_empty_title),
                            title = stringResource(R.string.history_empty_subtitle),
                            action = {
                                Button(onClick = onAction) { Text(stringResource(R.string.history_play_now)) }
                            },
                        )
                    }
                }
                else -> {
                    // The zone is read once per composition lifetime, but today is taken again on
                    // each recomposition, which is why the grouping is keyed on it.
                    val zone = remember { ZoneId.systemDefault() }
                    val today = LocalDate.now(zone)
                    // Counts are taken over all loaded games, not the filtered ones; draws and
                    // other results add to the total but to neither count.
                    val summary = remember(uiState.games) {
                        val games = uiState.games
                        HistorySummary(
                            games.size,
                            games.count { it.result == GameHistory.Result.WIN },
                            games.count { it.result == GameHistory.Result.LOSS },
                        )
                    }
                    // The chips follow the order of GameType.allGames and show only types the
                    // player has games for; the HashSet turns each membership test into a lookup.
                    val availableGames = remember(uiState.games) {
                        val played = uiState.games.mapTo(HashSet()) { it.gameType }
                        GameType.allGames.filter { it in played }
                    }
                    // The two filters are combined with AND; for example, choosing one game and
                    // LOSS keeps only losses of that game.
                    val filtered = remember(uiState.games, selectedType, resultFilter) {
                        uiState.games.filter { game ->
                            ((selectedType == null) || game.gameType == selectedType) &&
                                when (resultFilter) {
                                    ResultFilter.ALL -> true
                                    ResultFilter.WIN -> game.result == GameHistory.Result.WIN
                                    ResultFilter.LOSS -> game.result == GameHistory.Result.LOSS
                                }
                        }
                    }
                    // Consecutive games that share a day end up in one group.
                    val groups = remember(filtered, today) {
                        // A list of pairs rather than a map, so repeated keys that are not
                        // adjacent stay as separate groups in list order.
                        val result = ArrayList<Pair<Group, MutableList<GameHistory>>>()
                        for (game in filtered) {
                            val endedAt = game.endedAtMillis
                            // Games without an end time go into one Unknown group, which the
                            // header shows with the "earlier" label.
                            val key: Group = if (endedAt == null) {
                                Group.Unknown
                            } else {
                                // The epoch milliseconds are converted in the device's zone, so a
                                // game near midnight falls on the local calendar day.
                                val date = Instant.ofEpochMilli(endedAt).atZone(zone).toLocalDate()
                                // Only today and the day before get relative labels; every other
                                // date becomes its own dated key.
                                when (date) {
                                    today -> Group.Today
                                    today.minusDays(1) -> Group.Yesterday
                                    else -> HistoryDateKey(date)
                                }
                            }
                            // Only the last group is checked, so days A, A, B, A give three
                            // groups: A with two games, B with one, and A with one.
                            if (result.isNotEmpty() && result.last().first == key) {
                                result.last().second.add(game)
                            } else {
                                result.add(key to mutableListOf(game))
                            }
                        }
                        result
                    }
                    // Only this list uses listState, so nearEnd reflects this list and not the
                    // placeholder columns of the other branches.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(top = Spacing.md, bottom = Spacing.bottomInset),
                        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
                    ) {
                        // The summary sits as the first list item and scrolls away with the cards.
                        item {
                            // isFiltered is true when either the game filter or the result filter
                            // is active, which adds the "of total" caption.
                            SummaryCard(
                                summary,
                                filtered.size,
                                selectedType != null || resultFilter != ResultFilter.ALL,
                                uiState.currentStreak,
                                uiState.bestStreak,
                                reduceMotion,
                                Modifier.padding(horizontal = Spacing.gutter),
                            )
                        }
                        // The callbacks write the saved strings; a null type clears the game
                        // filter by storing a null id.
                        item {
                            FilterChips(
                                availableGames,
                                selectedType,
                                resultFilter,
                                { selectedGameId = it?.id },
                                { selectedResult = it.name },
                            )
                        }
                        // Each group emits an unkeyed header item, then its games keyed by id; ids
                        // must be unique across all groups because LazyColumn rejects duplicate
                        // keys.
                        groups.forEach { (key, games) ->
                            item { DayHeader(key, Modifier.padding(horizontal = Spacing.gutter)) }
                            // Keying by id lets Compose keep each card's remembered fade state
                            // while items move between groups or pages.
                            items(games, key = { it.id }) { game ->
                                val fadeIn = remember {
                                    // seenIds.add is true only the first time an id is added, so a
                                    // card fades from 0 only on its first appearance; scrolled
                                    // back into view it starts at 1. With reduced motion the add
                                    // is skipped by short-circuiting and the card starts opaque.
                                    Animatable(if (!reduceMotion && seenIds.add(game.id)) 0f else 1f)
                                }
                                // Runs once per card composition; when the value already starts at
                                // 1, nothing visibly changes.
                                LaunchedEffect(Unit) { fadeIn.animateTo(1f) }
                                // Alpha is applied in a graphics layer, so fade frames redraw the
                                // card without recomposing it.
                                MatchCard(
                                    game,
                                    zone,
                                    Modifier.padding(horizontal = Spacing.gutter)
                                        .graphicsLayer { alpha = fadeIn.value },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/* ── Summary card ──────────────────────────────────────────────────────── */

@Composable
fun SummaryCard(
    summary: HistorySummary,
    shownCount: Int,
    isFiltered: Boolean,
    currentStreak: Int?,
    bestStreak: Int?,
    reduceMotion: Boolean,
    modifier: Modifier,
) {
    // The trophy illustration is layered at the top-right corner above the stat row inside the
    // same clipped hero box.
    Box(
        modifier.fillMaxWidth().clip(AppShapes.hero)
            .background(HubBrushes.hero)
            .border(Dimens.borderThick, AppColors.heroOutline, AppShapes.hero),
    ) {
        Illustration(
            IllustrationKind.Trophy,
            Modifier.align(Alignment.TopEnd)
                .padding(top = Spacing.sm, end = Spacing.sm)
                .size(Dimens.iconLarge),
        )
        Row(Modifier.fillMaxWidth().padding(Spacing.lg), verticalAlignment = Alignment.CenterVertically) {
            // The rate is wins over all loaded games; for example 3 wins of 4 games gives 0.75,
            // and no games gives 0 rather than dividing by zero.
            WinRateRing(
                if (summary.total > 0) summary.wins.toFloat() / summary.total else 0f,
                reduceMotion,
                Dimens.ring,
            )
            Spacer(Modifier.width(Spacing.lg))
            Column(Modifier.weight(1f)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.lg)) {
                    // The played figure follows the filter through shownCount, while the wins
                    // figure and the ring always use all loaded games.
                    SummaryStat(shownCount.toString(), stringResource(R.string.history_played))
                    SummaryStat(summary.wins.toString(), stringResource(R.string.history_wins))
                }
                // The streak pill needs a non-null current streak, and is shown even at zero when
                // a best streak exists; current 0 with best 5 shows the pill with the best note.
                if (currentStreak != null && (currentStreak > 0 || (bestStreak ?: 0) > 0)) {
                    Spacer(Modifier.height(Spacing.sm))
                    Row(
                        Modifier.clip(AppShapes.pill)
                            .background(AppColors.streakSoft)
                            .padding(horizontal = Spacing.sm, vertical = Spacing.xxs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Rounded.LocalFireDepartment,
                            null,
                            modifier = Modifier.size(Dimens.iconSmall),
                            tint = AppColors.streak,
                        )
                        Spacer(Modifier.width(Spacing.xs))
                        val streakLabel = stringResource(R.string.history_streak)
                        Text("$currentStreak $streakLabel", color = AppColors.heroText, style = Typography.caption)
                        // The best streak is added only when it exceeds the current one, so equal
                        // values are never shown twice.
                        if (bestStreak != null && bestStreak > currentStreak) {
                            Text(
                                " · " + stringResource(R.string.history_best_streak, bestStreak),
                                color = AppColors.heroTextMuted,
                                style = Typography.caption,
                            )
                        }
                    }
                }
                // Under a filter, the caption gives the unfiltered game count next to the filtered
                // played figure.
                if (isFiltered) {
                    Text(
                        stringResource(R.string.history_of_total, summary.total),
                        modifier = Modifier.padding(top = Spacing.xs),
                        color = AppColors.heroTextMuted,
                        style = Typography.caption,
                    )
                }
            }
        }
    }
}

/**
 * A stat value shown above its caption label, in hero text colours so it reads on the summary
 * card's background.
 */
@Composable
fun SummaryStat(value: String, label: String) {
    Column(verticalArrangement = Arrangement.Top) {
        Text(value, style = Typography.statValue, color = AppColors.heroText)
        Text(label, style = Typography.caption, color = AppColors.heroTextMuted)
    }
}

/* ── Winrate ring ───────────────────────────────────────────────────────── */

@Composable
fun WinRateRing(rate: Float, enabled: Boolean, size: Dp) {
    // With reduced motion the ring starts filled instead of sweeping in.
    var visible by remember { mutableStateOf(enabled) }
    // Setting visible after the first composition moves the target from 0 to the rate, which
    // starts the sweep; when visible already started true, nothing changes.
    LaunchedEffect(Unit) { visible = true }
    // The rate is clamped to 0..1 only for drawing; the percentage text below uses the raw value.
    val progress by animateFloatAsState(
        targetValue = if (visible) rate.coerceIn(0f, 1f) else 0f,
        animationSpec = tween(
            durationMillis = if (enabled) 0 else 700,
            easing = FastOutSlowInEasing,
        ),
        label = "winRate",
    )
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The stroke is centred on the arc's path, so the diameter is reduced by one stroke
            // width and the arc is offset by half of one; on an 80px canvas with a 10px stroke the
            // arc is 70px wide at offset 5, and the stroke spans 0 to 80.
            val strokePx = 5.dp.toPx()
            val diameter = min(this.size.width, this.size.height) - strokePx
            // A full circle in the surface-variant colour forms the track behind the progress arc.
            drawArc(
                color = AppColors.surfaceVariant,
                startAngle = -90f,
                sweepAngle = 360f,
                useCenter = false,
                style = Stroke(width = strokePx, cap = StrokeCap.Round),
                topLeft = Offset(strokePx / 2, strokePx / 2),
                size = Size(diameter, diameter),
            )
            // Starts at 12 o'clock (-90 degrees) and sweeps clockwise by 360 times the animated
            // progress, so 0.75 covers three quarters.
            drawArc(
                color = AppColors.win,
                startAngle = -90f,
                sweepAngle = 360f * progress,
                useCenter = false,
                style = Stroke(width = strokePx, cap = StrokeCap.Round),
                topLeft = Offset(strokePx / 2, strokePx / 2),
                size = Size(diameter, diameter),
            )
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // toInt truncates, so a rate of 0.666 shows 66% and 0.999 shows 99%.
            Text("${(100 * rate).toInt()}%", style = Typography.title, color = AppColors.heroText)
            Text(
                stringResource(R.string.history_win_rate),
                style = Typography.caption,
                color = AppColors.heroTextMuted,
                maxLines = 1,
            )
        }
    }
}

/* ── Filter bar ─────────────────────────────────────────────────────────── */

@Composable
fun FilterChips(
    games: List<GameType>,
    selected: GameType?,
    result: ResultFilter,
    onType: (GameType?) -> Unit,
    onResult: (ResultFilter) -> Unit,
) {
    // Three result pills come first, then one pill per played game type, all in one horizontally
    // scrolling row.
    LazyRow(
        contentPadding = PaddingValues(horizontal = Spacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tapping a result pill always selects that result; unlike the game pills, tapping it
        // again does not clear it.
        item {
            FilterPill(
                stringResource(R.string.history_filter_all),
                result == ResultFilter.ALL,
                AppColors.primary,
                { onResult(ResultFilter.ALL) },
            )
        }
        item {
            FilterPill(
                stringResource(R.string.history_result_win),
                result == ResultFilter.WIN,
                AppColors.win,
                { onResult(ResultFilter.WIN) },
            )
        }
        item {
            FilterPill(
                stringResource(R.string.history_result_loss),
                result == ResultFilter.LOSS,
                AppColors.loss,
                { onResult(ResultFilter.LOSS) },
            )
        }
        // Tapping the selected game pill passes null and clears the filter, and tapping another
        // type switches to it, so at most one game is selected.
        items(games) { type ->
            FilterPill(
                stringResource(gameNameRes(type)),
                selected == type,
                accentFor(type),
                { onType(if (selected == type) null else type) },
                gameIconRes(type),
            )
        }
    }
}

/**
 * A rounded clickable chip; z chooses between the filled selectedColor look and the outlined
 * surface look, and s is its single-line label.
 */
@Composable
fun FilterPill(
    s: String,
    z: Boolean,
    selectedColor: Color,
    onTap: () -> Unit,
    iconRes: Int? = null,
) {
    // The tick runs before onTap, so feedback fires even if the tap's state change takes a frame.
    val haptic = rememberTick()
    Row(
        modifier = Modifier.clip(AppShapes.pill)
            .background(if (z) selectedColor else AppColors.surface)
            .border(Dimens.borderThin, if (!z) AppColors.outline else selectedColor, AppShapes.pill)
            .clickable {
                haptic()
                onTap()
            }
            .padding(
                start = if (iconRes != null) Spacing.xs else Spacing.md,
                top = Spacing.xs,
                end = Spacing.md,
                bottom = Spacing.xs,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (iconRes != null) {
            // The icon is clipped to a circle, slightly smaller than an avatar.
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(Dimens.avatar - Spacing.xs).clip(CircleShape),
            )
            Spacer(Modifier.width(Spacing.xs))
        }
        Text(
            s,
            color = if (z) AppColors.onAccent else AppColors.textPrimary,
            maxLines = 1,
            style = Typography.label,
        )
    }
}

/* ── Skeleton ───────────────────────────────────────────────────────────── */

@Composable
fun SkeletonList(reduceMotion: Boolean) {
    // Placeholders pulse between 45% and full opacity unless reduced motion is on.
    val baseAlpha = if (reduceMotion) 1f else {
        // The transition is created only when motion is allowed; otherwise the column is drawn at
        // full opacity.
        val transition = rememberInfiniteTransition(label = "skeleton")
        val alpha by transition.animateFloat(
            initialValue = 0.45f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(700),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "skeletonAlpha",
        )
        alpha
    }

    // One graphics-layer alpha on the whole column makes every placeholder pulse together.
    Column(
        Modifier.fillMaxSize()
            .padding(horizontal = Spacing.gutter, vertical = Spacing.md)
            .graphicsLayer { alpha = baseAlpha },
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        // Summary card placeholder.
        Box(
            Modifier.fillMaxWidth()
                .height(Dimens.ring + Spacing.xxxl)
                .clip(AppShapes.hero)
                .background(AppColors.primarySoft),
        )
        // Filter pill placeholders.
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // Four blocks stand in for the filter pills.
            repeat(4) {
                Box(
                    Modifier.height(Dimens.pillHeight - Spacing.sm)
                        .width(Dimens.iconLarge + Spacing.lg)
                        .clip(AppShapes.pill)
                        .background(AppColors.surfaceVariant),
                )
            }
        }
        // Match card placeholders.
        repeat(5) {
            // Each placeholder row mirrors MatchCard: a tile, two text bars and an avatar.
            Row(
                Modifier.fillMaxWidth()
                    .clip(AppShapes.card)
                    .background(AppColors.surface)
                    .border(Dimens.borderThin, AppColors.outline, AppShapes.card)
                    .padding(Spacing.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.size(Dimens.tile)
                        .clip(AppShapes.tile)
                        .background(AppColors.surfaceVariant),
                )
                Spacer(Modifier.width(Spacing.md))
                Column(modifier = Modifier.weight(1f)) {
                    // The title bar is half the width and the metadata bar three quarters,
                    // suggesting two text lines of different length.
                    Box(
                        Modifier.fillMaxWidth(0.5f)
                            .height(Spacing.lg)
                            .clip(AppShapes.small)
                            .background(AppColors.surfaceVariant),
                    )
                    Spacer(Modifier.height(Spacing.sm))
                    Box(
                        Modifier.fillMaxWidth(0.75f)
                            .height(Spacing.md)
                            .clip(AppShapes.small)
                            .background(AppColors.surfaceVariant),
                    )
                }
                Box(
                    Modifier.size(Dimens.avatar)
                        .clip(CircleShape)
                        .background(AppColors.surfaceVariant),
                )
            }
        }
    }
}

/* ── Center message block ──────────────────────────────────────────────── */

@Composable
fun CenterMessage(
    icon: @Composable () -> Unit,
    message: String,
    title: String? = null,
    action: (@Composable () -> Unit)?,
) {
    // Centres an icon, a bold message line, an optional secondary line and an optional action;
    // note that message is the bold line and title is the smaller line under it.
    Column(
        Modifier.fillMaxWidth().padding(Spacing.xxl),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(Spacing.xl))
        icon()
        Spacer(Modifier.height(Spacing.md))
        Text(message, style = Typography.title, color = AppColors.textPrimary, textAlign = TextAlign.Center)
        if (title != null) {
            Text(
                title,
                style = Typography.body,
                color = AppColors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = Spacing.xs),
            )
        }
        // Without an action, the spacer is skipped as well, so no empty gap is left at the bottom.
        if (action != null) {
            Spacer(Modifier.height(Spacing.lg))
            action()
        }
    }
}

/* ── Day group header ──────────────────────────────────────────────────── */

@Composable
fun DayHeader(
    key: Group,
    modifier: Modifier,
) {
    // Today and yesterday get relative labels, games without an end time get the "earlier" label,
    // and other dates are formatted.
    val label = when (key) {
        Group.Today -> stringResource(R.string.history_today)
        Group.Yesterday -> stringResource(R.string.history_yesterday)
        Group.Unknown -> stringResource(R.string.history_earlier)
        is HistoryDateKey -> remember(key.date) {
            val formatter = DateTimeFormatter.ofPattern("EEE, d MMM", Locale.getDefault())
            key.date.format(formatter)
        }
    }

    // Upper-casing uses Locale.ROOT, so the case mapping does not change with the device language.
    Text(
        label.uppercase(Locale.ROOT),
        style = Typography.overline,
        color = AppColors.textMuted,
        modifier = modifier.padding(top = Spacing.sm),
    )
}

/* ── Match card with a result-coloured accent rail ─────────────────────── */

@Composable
fun MatchCard(
    game: GameHistory,
    id: ZoneId,
    modifier: Modifier,
) {
    // Any result other than WIN or LOSS is shown as a draw with the draw colour.
    val (accent, result) = when (game.result) {
        GameHistory.Result.WIN -> AppColors.win to stringResource(R.string.history_result_win)
        GameHistory.Result.LOSS -> AppColors.loss to stringResource(R.string.history_result_loss)
        else -> AppColors.draw to stringResource(R.string.history_result_draw)
    }
    // Players flagged isSelf are excluded, so opponents can be empty when the players list has
    // only the user or is empty.
    val opponents = game.players.filter { !it.isSelf }
    val modeLabel = when (game.mode) {
        GameMode.AI -> stringResource(R.string.history_mode_ai)
        GameMode.TWO_PLAYER -> stringResource(R.string.mode_two_player)
        GameMode.FOUR_PLAYER -> stringResource(R.string.mode_four_player)
    }
    // The time is formatted in the zone passed as id, with the short localized time style; the
    // remember key is only endedAtMillis, and a null end time gives no time text.
    val time = remember(game.endedAtMillis) {
        game.endedAtMillis?.let {
            Instant.ofEpochMilli(it).atZone(id).toLocalTime()
                .format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(Locale.getDefault()))
        }
    }
    // The "vs" part appears only outside AI mode and with at most one opponent entry; for example
    // a two-player game gives "vs name · mode · time".
    val metadata = buildList {
        if (game.mode != GameMode.AI && opponents.size <= 1) {
            add(stringResource(R.string.history_vs, game.opponentName))
        }
        add(modeLabel)
        if (time != null) add(time)
    }.joinToString(" · ")

    Box(
        modifier = modifier.fillMaxWidth().clip(AppShapes.card)
            .background(AppColors.surface)
            .border(Dimens.borderThin, AppColors.outline, AppShapes.card),
    ) {
        // IntrinsicSize.Min gives the row the content's height, so the fillMaxHeight accent rail
        // stretches to the full card height.
        Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
            Box(
                modifier = Modifier.width(Spacing.xxs + Spacing.xs)
                    .fillMaxHeight()
                    .background(accent),
            )
            Column(modifier = Modifier.weight(1f).padding(Spacing.md)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    GameTile(game.gameType)
                    Spacer(Modifier.width(Spacing.md))
                    // The end padding keeps the title and metadata clear of the result badge drawn
                    // at the card's top-right corner.
                    Column(modifier = Modifier.weight(1f).padding(end = Spacing.xxxl)) {
                        Text(
                            text = stringResource(gameNameRes(game.gameType)),
                            style = Typography.cardTitle,
                            color = AppColors.textPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            text = metadata,
                            style = Typography.caption,
                            color = AppColors.textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // The winner line appears only in four-player games that the user did not win,
                // naming the first player with placement 1.
                val winner = game.players.firstOrNull { it.placement == 1 }
                if (game.mode == GameMode.FOUR_PLAYER && winner != null && game.result != GameHistory.Result.WIN) {
                    Row(Modifier.padding(top = Spacing.xs), verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Rounded.EmojiEvents,
                            null,
                            modifier = Modifier.size(Dimens.iconSmall),
                            tint = AppColors.trophy,
                        )
                        Spacer(Modifier.width(Spacing.xs))
                        // A player without a display name falls back to a generic name.
                        val winnerName = winner.displayName ?: stringResource(R.string.player_fallback_name)
                        Text(
                            stringResource(R.string.history_winner, winnerName),
                            style = Typography.caption,
                            color = AppColors.textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                Spacer(Modifier.height(Spacing.sm))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Row(
                        Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The player count is opponents plus the user; with three opponents and
                        // placement 2, the placement text is given 2 and 4.
                        val playerCount = opponents.size + 1
                        // Placement needs at least three players and a positive placement;
                        // otherwise a positive score is shown instead, and with neither no pill is
                        // drawn.
                        if (playerCount >= 3 && game.placement > 0) {
                            InfoPill(
                                stringResource(R.string.history_placement, game.placement, playerCount),
                                Icons.Rounded.EmojiEvents,
                                AppColors.primarySoft,
                                AppColors.primary,
                            )
                        } else if (game.score > 0) {
                            InfoPill(
                                stringResource(R.string.history_score, game.score),
                                null,
                                AppColors.primarySoft,
                                AppColors.primary,
                            )
                        }
                        // The XP pill is shown only for positive earnings.
                        if (game.xpEarned > 0) {
                            InfoPill(
                                stringResource(R.string.xp_earned, game.xpEarned),
                                Icons.Rounded.Bolt,
                                AppColors.energySoft,
                                AppColors.energy,
                            )
                        }
                        val seconds = game.durationSeconds
                        if (seconds != null) {
                            // Under a minute shows seconds, otherwise minutes rounded up.
                            val duration = if (seconds < 60) {
                                stringResource(R.string.history_duration_seconds, seconds)
                            } else {
                                // Adding 59 before dividing rounds up: 61 seconds gives 2 minutes,
                                // 60 gives 1 and 119 gives 2.
                                stringResource(R.string.duration_minutes, (seconds + 59) / 60)
                            }
                            InfoPill(duration, Icons.Rounded.Schedule, AppColors.surfaceVariant, AppColors.textSecondary)
                        }
                    }
                    // The avatars sit at the end of the pill row, which takes the remaining width
                    // through weight(1f).
                    OpponentStack(game, opponents)
                }
            }
        }

        // Drawn last in the Box so it overlays the card's top-right corner, with only its
        // bottom-start corner rounded against the card's content.
        Text(
            result,
            style = Typography.overline,
            color = AppColors.onAccent,
            modifier = Modifier.align(Alignment.TopEnd)
                .clip(RoundedCornerShape(bottomStart = Spacing.md))
                .background(accent)
                .padding(horizontal = Spacing.md, vertical = Spacing.xs),
        )
    }
}

/**
 * A compact coloured chip with optional icon; the icon is drawn slightly smaller than the small
 * icon size, tinted like the text.
 */
@Composable
fun InfoPill(text: String, icon: ImageVector?, containerColor: Color, contentColor: Color) {
    Row(
        Modifier.clip(AppShapes.pill)
            .background(containerColor)
            .padding(horizontal = Spacing.sm, vertical = Spacing.xxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(
                icon,
                null,
                modifier = Modifier.size(Dimens.iconSmall - Spacing.xxs),
                tint = contentColor,
            )
            Spacer(Modifier.width(Spacing.xxs))
        }
        Text(text, color = contentColor, maxLines = 1, style = Typography.caption)
    }
}

/* ── Overlapping opponent avatars (at most three) ──────────────────────── */

@Composable
fun OpponentStack(game: GameHistory, opponents: List<HistoryPlayer>) {
    // Up to three opponents are shown from the players list; when that list has no opponents, one
    // avatar is built from the game's own opponent fields.
    val avatars = if (opponents.isNotEmpty()) {
        opponents.take(3).map { OpponentAvatar(it.avatar, it.displayName) }
    } else {
        listOf(OpponentAvatar(game.opponentAvatar, game.opponentName))
    }
    // The tile is an avatar plus border room, and step is how far each following avatar is
    // shifted; for example with a 36dp tile and an 8dp overlap, the step is 28dp.
    val tile = Dimens.avatar + Spacing.xs
    val step = tile - Spacing.sm
    // Each avatar overlaps the previous one by Spacing.sm. The width is one full tile plus one
    // step for each extra avatar, so a single avatar is exactly one tile wide.
    Box(Modifier.width(step * (avatars.size - 1) + tile).height(tile)) {
        // Later avatars are drawn over earlier ones, and the surface-coloured border separates
        // each from the one beneath.
        avatars.forEachIndexed { index, avatar ->
            Avatar(
                avatar.avatar,
                avatar.name,
                Modifier.offset(x = step * index)
                    .border(Dimens.borderThin, AppColors.surface, CircleShape),
                size = tile,
            )
        }
    }
}

/* ── Accent colour per game type ───────────────────────────────────────── */

fun accentFor(type: GameType): Color = when (type) {
    // The when has no else branch, so each GameType needs a branch here for this to compile;
    // several types reuse general theme colours instead of a dedicated accent.
    GameType.CHESS -> AppColors.chessAccent
    GameType.RALSATRA -> AppColors.ralsatraAccent
    GameType.HISAAB -> AppColors.primary
    GameType.TICTACTOE -> AppColors.ticTacToeAccent
    GameType.LUDO -> AppColors.ludoAccent
    GameType.JODO -> AppColors.streak
    GameType.SNAKES -> AppColors.energy
    GameType.YAAD -> AppColors.trophy
}
