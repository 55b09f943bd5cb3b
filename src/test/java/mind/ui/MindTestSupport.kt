package mind.ui

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import app.account.StandInApp
import app.auth2.PreferencesTokenProvider
import app.chess.awaitMain
import app.testing.waitFor
import com.zalritec.khelwala.feature.games.mind.MindViewModel

/** MindViewModel as app/di2's ViewModelFactory builds it, with the mind route's arguments. */
internal fun StandInApp.mindViewModel(vararg args: Pair<String, Any?>) =
    MindViewModel(context, SavedStateHandle(mapOf(*args)), PreferencesTokenProvider(prefs), prefs)

/** The view model's session once it is set up, after its countdown, with the keypad or board enabled on screen. */
internal fun AndroidComposeTestRule<*, *>.awaitPlay(vm: MindViewModel): DuelController {
    awaitMain { vm.uiState.value?.state?.value?.phase == DuelPhase.PLAYING }
    val session = vm.uiState.value!!
    awaitMain { System.currentTimeMillis() >= session.state.value.startAt }
    waitFor(10_000) { onAllNodes(hasClickAction() and isEnabled()).fetchSemanticsNodes().size > 3 }
    return session
}

/** Types [number] on the hisaab keypad (within [scope], when two screens are shown). */
internal fun AndroidComposeTestRule<*, *>.type(number: String, scope: SemanticsMatcher? = null) {
    for (digit in number) {
        val key = hasText(digit.toString()) and hasClickAction()
        onNode(if (scope == null) key else key and scope).performClick()
    }
}

/** A number of [answer]'s length that isn't it (its last digit changed). */
internal fun wrong(answer: String) = answer.dropLast(1) + if (answer.last() == '9') '8' else answer.last() + 1
