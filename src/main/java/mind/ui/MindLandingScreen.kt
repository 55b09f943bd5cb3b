package mind.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.difficulty.PassAndPlaySheet
import app.ui.game.GameBackground
import app.ui.game.KwBottomSheet
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import app.difficulty.HubSeat
import app.ui.theme.Spacing

/**
 * Landing screen of a mind game, with an optional how-to sheet and a pass-and-play picker.
 */
@Composable
fun MindLandingScreen(
    game: GameType,
    isGuest: Boolean,
    onBack: NavAction,
    onSinglePlayer: () -> Unit,
    onTwoPlayer: () -> Unit,
    onOnline: () -> Unit,
    onBots: (String, String) -> Unit,
) {
    val gameType = game
    val showHint = isGuest
    val ctx = LocalContext.current
    // JODO and YAAD have their own texts; every other game type falls back to the Hisaab texts.
    val info = when (gameType) {
        GameType.JODO -> MindInfo(
            R.string.jodo_name, R.string.jodo_tagline, R.string.jodo_subtitle, R.string.mind_howto_jodo
        )
        GameType.YAAD -> MindInfo(
            R.string.yaad_name, R.string.yaad_tagline, R.string.yaad_subtitle, R.string.mind_howto_yaad
        )
        else -> MindInfo(
            R.string.hisaab_name, R.string.hisaab_tagline, R.string.hisaab_subtitle, R.string.mind_howto_hisaab
        )
    }
    val showHowToSheet = remember { mutableStateOf(false) }
    // Both sheets start hidden and keep their flag across recompositions.
    val showPassPlayPicker = remember { mutableStateOf(false) }
    val howBadgeLeg = remember {
        // Mode 0 is MODE_PRIVATE. The badge shows until this game's howto flag is true, and the
        // flag is read once, when first composed.
        mutableStateOf(!ctx.applicationContext.getSharedPreferences("kw_mind_games", 0).getBoolean("howto_${gameType.id}", false))
    }
    // Stored rating for this game; values of zero or below mean none.
    val home = remember {
        // -1 is returned when no rating is stored.
        val v = ctx.applicationContext.getSharedPreferences("kw_mind_games", 0).getInt("rating_${gameType.id}", -1)
        if (v <= 0) null else v
    }
    GameBackground(Modifier.fillMaxSize()) {
        MindLandingContent(
            gameType = gameType,
            texts = info,
            score = home,
            showHint = showHint,
            onPlay = onSinglePlayer,
            onBack = onBack,
            context = ctx,
            howToPlayState = showHowToSheet,
            howToPlayActive = howBadgeLeg,
            onLeaderboard = onTwoPlayer,
            onShowInfo = onOnline,
            reportDialogOpen = showPassPlayPicker,
        )
    }
    // The sheet is composed only while the flag is true.
    if (showHowToSheet.value) {
        KwBottomSheet(remember { { showHowToSheet.value = false } }) {
            Column(Modifier.padding(horizontal = Spacing.xl)) { BottomSheetContent2(info, showHowToSheet) }
        }
    }
    if (showPassPlayPicker.value) {
        // Pass-and-play here always has exactly two seats.
        PassAndPlaySheet(
            seatRange = 2..2,
            false,
            onDismiss = remember { { showPassPlayPicker.value = false } },
            onPlay = remember(onBots) { { seats -> passAndPlay(seats, showPassPlayPicker, onBots) } }
        )
    }
}

/**
 * The pass-and-play sheet's start: closes the sheet and starts a duel of the first two seats' names (one seat names
 * both), as the route's callback navigates to `mind?…&mode=pass&p1&p2`.
 */
internal fun passAndPlay(seats: List<HubSeat>, sheet: MutableState<Boolean>, onBots: (String, String) -> Unit) {
    sheet.value = false
    val second = if (1 <= seats.lastIndex) seats[1] else seats[0]
    onBots(seats[0].name, second.name)
}

/**
 * The how-to chip: opens the how-to sheet ([sheet]), turns the tutorial pill ([active]) off and remembers that this
 * game's how-to was seen (`kw_mind_games`, `howto_<id>`), as app/account's ActionLambda kind 6 does.
 */
internal fun onHowToPlayClick(context: Context, game: GameType, sheet: MutableState<Boolean>, active: MutableState<Boolean>) {
    sheet.value = true
    active.value = false
    context.applicationContext.getSharedPreferences("kw_mind_games", 0).edit()
        .putBoolean("howto_" + game.id, true).apply()
}
