package app.account

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewModelScope
import app.account.actions.ReportPlayerSheet
import app.account.screen.AccountScreen
import app.bot.SuccessResult
import app.testing.screenRule
import app.testing.waitFor
import app.testing.waitForText
import app.ui.theme.AppTheme
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account screen and the report sheet with AccountViewModel built as the app builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    @get:Rule
    val rule = screenRule()

    /**
     * JUnit makes a new instance for each test, so each test gets a new server and freshly seeded
     * users; this user is seeded after StandInApp's own signed-in user.
     */
    private val app = StandInApp()
    private val bina = app.server.seedUser("Bina")
    /**
     * Stays null if a test fails before showing anything, which tearDown's safe calls allow for.
     */
    private var viewModel: AccountViewModel? = null

    @After
    fun tearDown() {
        // Cancelling the scope stops coroutines still running after the assertions; shutdown then
        // stops the server and clears the preferences.
        viewModel?.viewModelScope?.cancel()
        app.shutdown()
    }

    /**
     * Resolves a resource string with format arguments, for example the unblocked notice filled
     * with the other user's name.
     */
    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    private fun showAccount(): AccountViewModel {
        // Stored as well as returned so tearDown can cancel it even if the test fails.
        val vm = app.accountViewModel().also { viewModel = it }
        rule.setContent {
            AppTheme {
                AccountScreen(
                    navAction = {},
                    onHistoryClick = {},
                    onTrophyClick = {},
                    onToggle = {},
                    enabled = true,
                    appVersion = "1.0",
                    viewModel = vm,
                )
            }
        }
        return vm
    }

    private fun waitForText(text: String) = rule.waitForText(text, 15_000)

    /**
     * Reads the signed-in user's profile through the other user's client, so checks see what the
     * server stored rather than anything cached locally.
     */
    private fun binaSeesMe() = runBlocking { app.friends(bina).getUserProfile(app.me.id) }

    @Test
    fun aWrongNameIsRefusedAndAGoodOneIsSavedAndShown() {
        showAccount()
        // Waits for the signed-in name that StandInApp saved, which shows the screen has loaded
        // before editing starts.
        waitForText("Asha")
        rule.onNodeWithContentDescription(text(R.string.account_edit_name_title)).performClick()
        // "A!" is rejected: the format hint appears and Save stays disabled.
        rule.onNode(hasSetTextAction()).performTextReplacement("A!")
        rule.onNodeWithText(text(R.string.onboarding_username_br)).assertExists()
        rule.onNodeWithText(text(R.string.account_edit_name_save)).assertIsNotEnabled()

        // Replacement overwrites the refused text rather than appending to it.
        rule.onNode(hasSetTextAction()).performTextReplacement("Asha_99")
        rule.onNodeWithText(text(R.string.account_edit_name_save)).performClick()
        waitForText("Asha_99")
        waitForText(text(R.string.notice_name_updated))
        // Confirms the new name reached the server, not only the screen.
        assertEquals("Asha_99", (binaSeesMe() as SuccessResult).data.displayName)
    }

    @Test
    fun theAvatarIsRemoved() {
        // The avatar path is set before the screen opens, so the screen starts with a photo.
        runBlocking { app.auth().updateProfile(null, "uploads/asha.png") }
        showAccount()
        // The photo carries the name. With a photo, a tap on the avatar opens the photo dialog instead of the picker.
        rule.waitFor(15_000) { rule.onAllNodesWithContentDescription("Asha").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Asha").performClick()
        rule.onNodeWithText(text(R.string.account_avatar_remove)).performClick()
        waitForText(text(R.string.account_photo_removed_success))
        // The removal must clear both the server's avatar and the locally stored avatar.
        assertNull((binaSeesMe() as SuccessResult).data.avatar)
        assertNull(runBlocking { app.prefs.userAvatarFlow.first() })
    }

    @Test
    fun aBlockedPlayerIsUnblockedFromTheSheet() {
        // Blocked before the screen opens, so the blocked list has one entry on first load.
        runBlocking { app.friends().blockUser(bina.id) }
        showAccount()
        // performScrollTo brings the row on screen first, since it may sit below the visible area.
        rule.onNodeWithText(text(R.string.settings_blocked_users)).performScrollTo().performClick()
        waitForText("Bina")
        rule.onNodeWithText(text(R.string.account_unblock)).performClick()
        // Both the empty-list text and the unblocked notice must appear after the tap.
        waitForText(text(R.string.account_blocked_empty))
        waitForText(text(R.string.player_unblocked, "Bina"))
        assertTrue((runBlocking { app.friends().getBlockedUsers() } as SuccessResult).data.isEmpty())
    }

    @Test
    fun hindiIsSavedWithAPendingRouteAndSetAsTheAppLocale() {
        showAccount()
        rule.onNodeWithText(text(R.string.settings_language)).performScrollTo().performClick()
        // Taps the language option by its label, given here as Unicode escapes.
        rule.onNodeWithText("\u0939\u093f\u0902\u0926\u0940").performClick()
        // The language is saved before the pending route.
        rule.waitFor(15_000) { runBlocking { app.prefs.languageFlow.first() == "hi" && app.prefs.getPendingNavigationRoute() != null } }
        assertEquals("account", runBlocking { app.prefs.getPendingNavigationRoute() })
    }

    @Test
    fun aSecondReportOfThePlayerIsAlreadyReported() {
        // The sheet is shown on its own, without the account screen around it.
        val vm = app.accountViewModel().also { viewModel = it }
        rule.setContent { AppTheme { ReportPlayerSheet(bina.id, "Bina", onDismiss = {}, viewModel = vm) } }
        val send = text(R.string.account_report_sheet_submit)
        // Send stays disabled until a reason is chosen.
        rule.onNodeWithText(send).assertIsNotEnabled()
        rule.onNodeWithText(text(R.string.report_reason_spam)).performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput("Spams the chat")
        // The footer is formatted with 14, the length of the text typed above ("Spams the chat" is
        // 14 characters).
        rule.onNodeWithText(text(R.string.account_report_sheet_note_footer, 14)).assertExists()
        rule.onNodeWithText(send).performScrollTo().performClick()
        waitForText(text(R.string.report_sent_success))
        // A second report of the same player must be refused with the already-reported message.
        rule.onNodeWithText(send).performScrollTo().performClick()
        waitForText(text(R.string.report_already_sent))
    }
}
