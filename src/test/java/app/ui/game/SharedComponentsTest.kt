/*
 * Composes the shared ChunkyButton and KwDialog inside AppTheme. It checks that the dialog's title
 * and body show and that only an enabled, idle button passes its click on.
 */
package app.ui.game

import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.ui.theme.AppTheme
import com.zalritec.khelwala.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedComponentsTest {

    @get:Rule
    val rule = createAndroidComposeRule<androidx.activity.ComponentActivity>()

    @Test
    fun buttonAndDialogInTheAppTheme() {
        var clicks = 0
        rule.setContent {
            AppTheme {
                // The label comes from the app_name resource; the click below finds the button by
                // that resource's text in the default locale.
                ChunkyButton(text = stringResource(R.string.app_name), onClick = { clicks++ }, style = ButtonStyle.Primary)
                // onDismiss does nothing here, so the dialog stays up for the assertions.
                KwDialog(onDismiss = {}, title = "Leave game?") {
                    Text("Your seat is kept for a minute.")
                }
            }
        }
        rule.onNodeWithText("Leave game?").assertIsDisplayed()
        rule.onNodeWithText("Your seat is kept for a minute.").assertIsDisplayed()
        rule.onNodeWithText("KhelWala").performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun disabledRaisedAndLoadingButtonsDoNotClick() {
        // Each button adds a different amount, so the final total shows which of them reacted.
        var clicks = 0
        rule.setContent {
            AppTheme {
                androidx.compose.foundation.layout.Column {
                    ChunkyButton(text = "Off", onClick = { clicks++ }, enabled = false)
                    ChunkyButton(text = "Raised", onClick = { clicks++ }, raised = true, style = ButtonStyle.Ghost)
                    ChunkyButton(text = "Busy", onClick = { clicks++ }, loading = true)
                    // Only this button adds 10, while each of the others would add 1.
                    ChunkyButton(text = "Danger", onClick = { clicks += 10 }, style = ButtonStyle.Danger)
                }
            }
        }
        rule.onNodeWithText("Off").performClick()
        rule.onNodeWithText("Raised").performClick()
        rule.onNodeWithText("Busy").performClick()
        rule.onNodeWithText("Danger").performClick()
        // A total of exactly 10 means the disabled, raised and loading buttons each ignored their
        // click.
        assertEquals(10, clicks)
    }
}
