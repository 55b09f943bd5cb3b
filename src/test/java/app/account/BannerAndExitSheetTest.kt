/*
 * Renders the announcement banner and the exit sheet's body in one column and taps each of their
 * four actions once. Local variables count the dismiss, exit and stay callbacks and record the URL
 * the action receives.
 */
package app.account

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.account.callbacks.BannerData
import app.account.callbacks.BannerNotification
import app.account.callbacks.BannerType
import app.account.callbacks.ExitAppBottomSheetContent
import app.ui.theme.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The announcement banner and the exit-app sheet's body, as their hosts show them. */
@RunWith(RobolectricTestRunner::class)
class BannerAndExitSheetTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun theBannerOpensItsActionAndDismissesAndTheExitSheetConfirms() {
        var opened = ""
        var dismissed = 0
        var exits = 0
        var stays = 0
        // The action URL is the value the banner's action callback must receive.
        val banner = BannerData("n1", BannerType.PROMO, "Weekend cup", "The weekend cup starts today", "Join", "https://khelwala.example/cup")
        rule.setContent {
            AppTheme {
                Column {
                    BannerNotification(banner, visible = true, onDismiss = { dismissed++ }, onAction = { opened = it })
                    ExitAppBottomSheetContent(onDismiss = { stays++ }, onAction = { exits++ })
                }
            }
        }
        rule.onNodeWithText("The weekend cup starts today").assertExists()
        rule.onNodeWithText("Join").performClick()
        rule.onNodeWithContentDescription("Dismiss").performClick()
        rule.onNodeWithText("Exit").performClick()
        rule.onNodeWithText("Stay").performClick()
        // All four results are compared as one list of strings, so a single failure shows every
        // value; each counter must be exactly 1, which confirms each tap fires its callback once.
        assertEquals(listOf("https://khelwala.example/cup", "1", "1", "1"), listOf(opened, "$dismissed", "$exits", "$stays"))
    }
}
