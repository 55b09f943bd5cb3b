/*
 * Renders the matchmaking lobby. MatchSearchScreen collects state from MatchSearchViewModel, turns
 * its side effects into navigation callbacks or a toast, and keeps a once-per-second elapsed
 * counter. MatchSearchContent builds the player's own ArenaPlayer and shows SearchingBody while
 * isSearching is true, or FoundBody when matchFound is true; if both are false, neither is drawn.
 * SearchingBody works out its phase, tip and timer from the elapsed count alone, so when
 * MatchSearchScreen restarts that counter, the CPU offer resets too. FoundBody fills the seats
 * from the opponent data and runs a 3-2-1 countdown with a haptic tick at each step.
 */
package matchsearch

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.hilt.navigation.compose.hiltViewModel
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import components.AppButton
import app.ui.game.ButtonStyle
import app.ui.game.rememberReduceMotion
import kotlinx.coroutines.delay
import app.account.screen.NavAction
import org.orbitmvi.orbit.compose.collectSideEffect
import app.ui.theme.AppColors
import app.ui.theme.Typography
import app.ui.theme.Spacing

/** The arena's caps title — the opening line gold, every later line white (see [arena_text_style]). */
@Composable
fun ArenaTitle(title: String, noAccent: Boolean = false) {
    val text = buildAnnotatedString {
        title.uppercase().split('\n').forEachIndexed { i, line ->
            if (i > 0) append('\n')
            withStyle(
                SpanStyle(
                    color = if (noAccent || i > 0) AppColors.primaryText else AppColors.accent,
                )
            ) { append(line) }
        }
    }
    Text(
        text = text,
        style = arena_text_style,
        textAlign = TextAlign.Center,
    )
}

/**
 * Lobby shown while finding a match: SEARCHING → WIDENING (after 15 s) → OFFER_CPU (after 35 s),
 * with a rotating tip, the elapsed time, the seats and a cancel button.
 */
@Composable
internal fun ColumnScope.SearchingBody(
    s: MatchSearchState,
    me: ArenaPlayer,
    elapsed: Int,
    reduceMotion: Boolean,
    onCancel: () -> Unit,
    onPlayCpu: () -> Unit,
) {
    // The thresholds are checked from the highest down. For example, elapsed 20 gives WIDENING and
    // elapsed 40 gives OFFER_CPU.
    val phase = when {
        elapsed >= 35 -> SearchPhase.OFFER_CPU
        elapsed >= 15 -> SearchPhase.WIDENING
        else -> SearchPhase.SEARCHING
    }
    // offerCpu is already true in WIDENING. So at 15 s the title changes, the tip is replaced by
    // the take-longer text and the orbit widens, while the CPU button still waits for OFFER_CPU.
    val offerCpu = phase != SearchPhase.SEARCHING
    ArenaTitle(
        stringResource(
            if (offerCpu) {
                R.string.match_search_still_searching
            } else if (s.playersRequired >= 4) {
                R.string.match_search_title_four
            } else {
                R.string.match_search_title
            }
        )
    )
    Spacer(Modifier.height(Spacing.gap))

    // The list is keyed on gameId, so it is rebuilt only when the game changes. A game type with
    // no bank of its own gets just the two shared tips.
    val tip = remember(s.gameId) {
        val tipBanks = when (GameType.fromId(s.gameId)) {
            GameType.LUDO -> listOf(R.string.match_tip_ludo_1, R.string.match_tip_ludo_2)
            GameType.SNAKES -> listOf(R.string.match_tip_snakes_1, R.string.match_tip_snakes_2)
            GameType.RALSATRA -> listOf(R.string.match_tip_ralsatra_1, R.string.match_tip_ralsatra_2)
            GameType.CHESS -> listOf(R.string.match_tip_chess_1, R.string.match_tip_chess_2)
            GameType.TICTACTOE -> listOf(R.string.match_tip_tictactoe_1, R.string.match_tip_tictactoe_2)
            else -> emptyList()
        }
        // Shared tips first, game-specific after.
        listOf(
            R.string.match_tip_shared_1,
            R.string.match_tip_shared_2,
        ) + tipBanks
    }
    // A new tip every 4 seconds.
    val tipRes = if (offerCpu) {
        R.string.match_search_take_longer
    } else {
        // The index is elapsed / 4 modulo the list size. With four tips, elapsed 9 gives 9 / 4 =
        // 2, so tip[2] is shown. At elapsed 16 the index wraps back to 0.
        tip[if (tip.size <= 0) 0 else elapsed.coerceAtLeast(0) / 4 % tip.size]
    }
    // Under reduced motion the duration is 0, so the tip swaps at once with no fade.
    Crossfade(targetState = tipRes, animationSpec = tween(if (reduceMotion) 0 else 300), label = "tip") {
        Text(
            text = stringResource(it),
            color = AppColors.secondaryText,
            style = Typography.caption,
        )
    }

    Spacer(Modifier.height(Spacing.gap))
    val seconds = elapsed.coerceAtLeast(0)
    // Minutes, then seconds padded to two digits. For example, 75 seconds reads "1:15" and 5
    // seconds reads "0:05".
    val elapsedLabel = String.format("%d:%02d", seconds / 60, seconds % 60)
    SearchTimer(elapsedLabel, reduceMotion, null, stringResource(R.string.match_elapsed, elapsedLabel))

    BoxWithConstraints(
        modifier = Modifier.weight(1f).fillMaxWidth().padding(vertical = Spacing.padding),
        contentAlignment = Alignment.Center,
    ) {
        // The orbit is sized to the smaller of the box's width and height, so it stays square and
        // fits inside the weighted space.
        ArenaOrbit(
            center = me,
            widening = offerCpu,
            reduceMotion = reduceMotion,
            modifier = Modifier.size(minOf(maxWidth, maxHeight)),
        )
    }

    val waitingLabel = stringResource(R.string.match_seat_waiting)
    if (s.playersRequired >= 4) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.gap),
        ) {
            // Four seats in a row. Seat 0 holds the player; seats 1 to 3 stay empty and show
            // searching dots, and the seat index is passed on as the dots' index.
            for (i in 0 until 4) {
                ArenaSeat(
                    player = if (i == 0) me else null,
                    color = seatColors[i],
                    modifier = Modifier.weight(1f),
                    compact = true,
                    emptyLabel = waitingLabel,
                    badge = if (i == 0) null else {
                        { SearchingDots(reduceMotion = reduceMotion, index = i) }
                    },
                )
            }
        }
    } else {
        // Two-player lobby: the player plus one empty slot. seatPulse returns true for every seat
        // unless reduced motion is on.
        PlayerList(
            players = listOf(me, null),
            reduceMotion = reduceMotion,
            modifier = Modifier.fillMaxWidth(),
            matched = false,
            seatPulse = { _: Int -> !reduceMotion },
            label = waitingLabel,
        )
    }

    Spacer(Modifier.height(Spacing.padding))
    // The CPU button appears only in OFFER_CPU and leaves with no animation. Its entry slides up
    // from half its height over 320 ms, or just appears under reduced motion.
    AnimatedVisibility(
        visible = phase == SearchPhase.OFFER_CPU,
        enter = if (reduceMotion) {
            fadeIn(tween(0))
        } else {
            slideInVertically(tween(320)) { it / 2 } + fadeIn(tween(320))
        },
        exit = fadeOut(tween(0)),
    ) {
        AppButton(
            text = stringResource(R.string.match_play_cpu),
            onClick = onPlayCpu,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    AppButton(
        text = stringResource(R.string.match_cancel),
        onClick = onCancel,
        modifier = Modifier.fillMaxWidth(),
        style = ButtonStyle.Ghost,
        icon = Icons.Rounded.Close,
    )
    Spacer(Modifier.height(Spacing.bottom))
}

/**
 * Board-game matchmaking search screen: the player waits here while an opponent is found.
 */
@Composable
fun MatchSearchScreen(
    onPlayGame: (String, String, Int, Int, String) -> Unit,
    onBack: NavAction,
    onPlayCpu: (String, String) -> Unit,
    vm: MatchSearchViewModel = hiltViewModel(),
) {
    val state by vm.container.stateFlow.collectAsState()
    val context = LocalContext.current
    // NavigateToGame passes room, players JSON, player count, turn and game type to onPlayGame.
    // StartCpuGame hands on the game id and config, Exit leaves the screen, and ShowCpuOfferToast
    // shows a long toast.
    vm.collectSideEffect {
        when (it) {
            is NavigateToGame -> onPlayGame(it.roomId, it.playersJson, it.playerCount, it.currentTurn, it.gameType)
            is MatchSearchEffect.StartCpuGame -> onPlayCpu(it.gameId, it.configJson)
            is MatchSearchEffect.Exit -> onBack()
            is MatchSearchEffect.ShowCpuOfferToast -> Toast.makeText(
                context,
                R.string.match_search_cpu_offer_toast,
                Toast.LENGTH_LONG,
            ).show()
        }
    }
    // CancelTapped reaches the view model only while no match has been found, but onBack runs in
    // both cases. This is the single exit path for the cancel button and for system back.
    val onCancel: () -> Unit = {
        if (!state.matchFound) vm.onIntent(MatchSearchIntent.CancelTapped)
        onBack()
    }
    BackHandler { onCancel() }
    val elapsed = remember { mutableIntStateOf(0) }
    // Counts the seconds spent searching; restarts whenever the search state changes.
    LaunchedEffect(state.isSearching, state.matchFound) {
        // The effect is keyed on isSearching and matchFound, so a change to either cancels the
        // loop and relaunches it, which sets the count back to 0.
        elapsed.intValue = 0
        // The loop re-reads the delegated state on each pass, so it stops on its own once
        // searching ends or a match is found.
        while (state.isSearching && !state.matchFound) {
            delay(1_000)
            elapsed.intValue++
        }
    }

    MatchSearchContent(
        state = state,
        elapsed = elapsed.intValue,
        onBack = onCancel,
        onPlayCpu = { vm.onIntent(MatchSearchIntent.PlayCpuTapped) },
    )
}

@Composable
fun MatchSearchContent(
    state: MatchSearchState,
    elapsed: Int,
    onBack: () -> Unit,
    onPlayCpu: () -> Unit,
) {
    val reduceMotion = rememberReduceMotion()
    val haptics = rememberArenaHaptics(state.haptics)
    // Backdrop intro: bursts into the bright orbit once a match is found.
    val backdropBurst = remember { Animatable(0f) }
    // The backdrop burst follows matchFound. It snaps to 1 under reduced motion, otherwise
    // animates to 1 over 600 ms, and snaps back to 0 when matchFound turns false.
    LaunchedEffect(state.matchFound) {
        if (state.matchFound) {
            if (reduceMotion) backdropBurst.snapTo(1f) else backdropBurst.animateTo(1f, tween(600))
        } else {
            backdropBurst.snapTo(0f)
        }
    }
    // A blank user name falls back to the localized "you" string. The avatar seed prefers userId
    // and falls back to the raw userName. A rank of 3 shows as the badge "#3".
    val meName = state.userName.ifBlank { stringResource(R.string.match_you) }
    val me = ArenaPlayer(
        name = meName,
        avatar = state.userAvatar,
        seed = state.userId ?: state.userName,
        isSelf = true,
        level = state.userLevel,
        badge = state.myRank?.let { "#$it" },
    )

    AnimatedBackdrop(
        modifier = Modifier.fillMaxSize(),
        burst = backdropBurst.asState(),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = Spacing.padding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when {
                state.isSearching -> SearchingBody(
                    s = state,
                    me = me,
                    elapsed = elapsed,
                    reduceMotion = reduceMotion,
                    onCancel = onBack,
                    onPlayCpu = onPlayCpu,
                )

                state.matchFound -> FoundBody(
                    s = state,
                    me = me,
                    reduceMotion = reduceMotion,
                    haptics = haptics,
                )
            }
        }
    }
}

/**
 * Match found: the opponents take their seats next to the player, followed by a countdown.
 */
@Composable
fun ColumnScope.FoundBody(
    s: MatchSearchState,
    me: ArenaPlayer,
    reduceMotion: Boolean,
    haptics: ArenaHaptics,
) {
    // With fewer than 4 players required the table has 2 seats, otherwise 4, which leaves 1 or 3
    // opponent slots.
    val n = if (s.playersRequired < 4) 2 else 4
    // null = seat still empty
    val opponents = List(n - 1) { i ->
        val opponent = s.opponents.getOrNull(i) ?: if (i == 0) s.opponent else null
        // Slot i takes opponents[i]. When that list is too short, slot 0 falls back to the single
        // opponent field and any other slot stays null, which draws an empty seat.
        opponent?.let {
            ArenaPlayer(
                name = it.name,
                avatar = it.avatar,
                seed = it.id ?: it.name,
                level = it.level,
                rating = it.rating,
            )
        }
    }
    // The player is placed after the opponents, so they take the last seat.
    val seats = opponents + listOf(me)

    var countdown by remember { mutableStateOf<Int?>(null) }
    // Keyed on Unit, so this runs once each time FoundBody enters composition. The countdown stays
    // null until the first pass, ticks the haptics at 3, 2 and 1, and is left at 1 after the last
    // delay.
    LaunchedEffect(Unit) {
        for (value in 3 downTo 1) {
            countdown = value
            haptics.tick()
            delay(1_000)
        }
    }

    ArenaTitle(stringResource(R.string.match_found_title), noAccent = true)
    Text(
        text = stringResource(R.string.match_arena_mode_casual),
        color = AppColors.secondaryText,
        textAlign = TextAlign.Center,
        style = Typography.caption,
    )
    Spacer(modifier = Modifier.weight(1f))

    // Each opponent reveal inside PlayerList fires the same haptic tick that the countdown uses.
    PlayerList(
        players = seats,
        reduceMotion = reduceMotion,
        modifier = Modifier.fillMaxWidth(),
        matched = true,
        onReveal = haptics.tick,
        label = stringResource(R.string.match_opponent_exact),
    )

    Spacer(modifier = Modifier.height(Spacing.section))
    // MatchCountdown receives null until the countdown effect sets its first value.
    MatchCountdown(countdown, reduceMotion, null)

    Spacer(modifier = Modifier.weight(1f))
}
