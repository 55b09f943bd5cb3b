package mind.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.account.actions.StateWriter
import app.difficulty.PassAndPlaySheet
import app.friends.ScreenLambda
import app.navigation.GameLaunchAction
import app.navigation.NavAction
import app.ui.game.DispatchLambda
import app.ui.game.GameBackground
import app.ui.game.KwBottomSheet
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType

/**
 * Landing screen of a mind game, with an optional how-to sheet and a pass-and-play picker.
 */
@Composable
fun LandingContent(
    gameType: GameType,
    showHint: Boolean,
    onBack: NavAction,
    onPlay: GameLaunchAction,
    onOpponentPick: GameLaunchAction,
    onGameCode: GameLaunchAction,
    onScreen: ScreenLambda,
) {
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
            info = info,
            homeRating = home,
            showHint = showHint,
            onPlay = onPlay,
            onBack = onBack,
            ctx = ctx,
            showHow = showHowToSheet,
            howTo = howBadgeLeg,
            onOpponentPick = onOpponentPick,
            onGameCode = onGameCode,
            showPassPlayPicker = showPassPlayPicker,
        )
    }
    // The sheet is composed only while the flag is true.
    if (showHowToSheet.value) {
        KwBottomSheet(remember { StateWriter(showHowToSheet, 27) }) {
            BottomSheetContent2(info, showHowToSheet)
        }
    }
    if (showPassPlayPicker.value) {
        // Pass-and-play here always has exactly two seats.
        PassAndPlaySheet(
            seatRange = 2..2,
            false,
            onDismiss = remember { StateWriter(showPassPlayPicker, 29) },
            onPlay = remember(onScreen) { DispatchLambda(11, onScreen, showPassPlayPicker) }
        )
    }
}
