package app.account

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.viewModelScope
import app.account.screen.AccountScreen
import app.bot.ErrorResult
import app.ui.theme.AppTheme
import com.zalritec.khelwala.R
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Deleting the account from the account screen. The screen runs in a plain activity, on the main
 * looper as in the app: the deletion's toast is shown from the screen's effect collector, which
 * the compose test rule would run on the thread that posted the effect.
 */
@RunWith(RobolectricTestRunner::class)
class AccountDeletionTest {
    private val app = StandInApp()
    private val viewModel = app.accountViewModel()

    @After
    fun tearDown() {
        viewModel.viewModelScope.cancel()
        app.shutdown()
    }

    @Test
    fun deletingTheAccountForgetsTheUserButKeepsTheLanguage() {
        val bina = app.server.seedUser("Bina")
        runBlocking { app.prefs.setLanguage("hi") }
        var leftForLogin = 0
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AppTheme { AccountScreen({ leftForLogin++ }, {}, {}, {}, true, "1.0", viewModel) }
        }
        ShadowLooper.idleMainLooper()
        // What the dialog's Delete button calls.
        viewModel.confirmDegradeToStoreOnly()
        for (i in 0 until 500) {
            ShadowLooper.idleMainLooper()
            if (leftForLogin > 0) break
            Thread.sleep(10)
        }
        assertTrue(leftForLogin > 0)
        assertEquals(activity.getString(R.string.account_delete_success), ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { app.friends(bina).getUserProfile(app.me.id) } is ErrorResult)
        assertNull(runBlocking { app.prefs.getUserId() })
        assertEquals("hi", runBlocking { app.prefs.languageFlow.first() })
    }
}
