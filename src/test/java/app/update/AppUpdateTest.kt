package app.update

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import app.helpers.AppUpdateHost
import app.testing.StandInGraph
import app.testing.screenRule
import app.testing.waitFor
import app.testing.waitForText
import app.ui.theme.AppTheme
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.navigation.NavigationViewModel
import java.io.File
import javax.net.ssl.HttpsURLConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The update check (checkAppUpdate on NavigationViewModel, built as app/di2 builds it) against the
 * stand-in's app config, and the update host's dialogs: prompt, download, SHA-256 check, install
 * permission, install.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppUpdateTest {
    @get:Rule
    val rule = screenRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val graph = StandInGraph(context)
    /**
     * Captured when the test instance is built, before setUp replaces it, so that tearDown can put
     * it back.
     */
    private val defaultTrust = HttpsURLConnection.getDefaultSSLSocketFactory()
    /**
     * A 200,000-byte body with a repeating pattern; the length check below compares the saved file
     * against its size.
     */
    private val apk = ByteArray(200_000) { (it % 251).toByte() }
    /**
     * The file name carries version code 18, the version every test publishes.
     */
    private val download get() = File(context.cacheDir, "updates/khelwala-18.apk")

    @Before
    fun setUp() {
        graph.start()
        HttpsURLConnection.setDefaultSSLSocketFactory(graph.server.updateTrust)
    }

    @After
    fun tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTrust)
        graph.stop()
    }

    private fun showUpdate(): NavigationViewModel {
        val viewModel = NavigationViewModel(
            graph.prefs, NetworkModule.provideSettingsApi(graph.retrofit), graph.friends(), graph.auth(), context,
        )
        // The host renders whatever state the view model currently exposes and reports back
        // through onUpdatePromptHandled once a prompt is dealt with.
        rule.setContent { AppTheme { AppUpdateHost(viewModel.updateState.collectAsState().value, viewModel::onUpdatePromptHandled) } }
        return viewModel
    }

    @Test
    fun anOptionalUpdateIsDownloadedVerifiedAndInstalledOnceInstallsAreAllowed() {
        graph.server.publishUpdate(18, "0.6.0", apk)
        // The shadowed archive info makes the downloaded file read as this app's own package at
        // version 18.
        shadowOf(context.packageManager).setPackageArchiveInfo(download.path, PackageInfo().apply { packageName = context.packageName; longVersionCode = 18 })
        val viewModel = showUpdate()
        rule.waitForText("Update now")
        assertEquals(UpdateResult.OPTIONAL, viewModel.updateState.value.result)
        rule.onNodeWithText("Update now").performClick()
        // Install permission has not been granted yet, so the finished download stops at this
        // dialog.
        rule.waitForText("Permission needed to install the update")
        assertEquals(apk.size.toLong(), download.length())

        // With the permission granted, the activity is taken through STARTED and RESUMED; the host
        // must notice the change on resume to reach the ready dialog.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForText("Ready to install")
        rule.onNodeWithText("Update now").performClick()
        // Clicking install starts an activity, which Robolectric records instead of launching.
        val install = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.zalritec.khelwala.updates", install.data!!.authority)
        // Without the read grant, the installer could not open the content URI of the update
        // provider.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun aDownloadThatFailsTheChecksumIsRefusedAndDeleted() {
        // The file is served with this checksum, so the SHA-256 of the downloaded bytes is
        // expected not to match it.
        graph.server.publishUpdate(18, "0.6.0", apk, sha256 = "0".repeat(64))
        shadowOf(context.packageManager).setPackageArchiveInfo(download.path, PackageInfo().apply { packageName = context.packageName; longVersionCode = 18 })
        showUpdate()
        rule.waitForText("Update now")
        rule.onNodeWithText("Update now").performClick()
        rule.waitForText("The download couldn't be verified.")
        // A download that fails the check must not be left in the cache.
        assertFalse(download.exists())
    }

    @Test
    fun aRequiredUpdateCannotBeDismissedAnOptionalOneCan() {
        // A minimum supported code of 18 makes this update required, as the REQUIRED result below
        // confirms.
        graph.server.publishUpdate(18, "0.6.0", apk, minSupportedVersionCode = 18)
        val viewModel = showUpdate()
        rule.waitForText("Update now")
        assertEquals(UpdateResult.REQUIRED, viewModel.updateState.value.result)
        // This back press does not throw even if it would close the activity; the prompt is still
        // expected to be there.
        Espresso.pressBackUnconditionally()
        rule.waitForIdle()
        rule.onNodeWithText("Update now").assertExists()
    }

    @Test
    fun anOptionalPromptGoesWithBackAndTheCurrentVersionIsNotOffered() {
        graph.server.publishUpdate(18, "0.6.0", apk)
        showUpdate()
        rule.waitForText("Update now")
        Espresso.pressBackUnconditionally()
        rule.waitFor { rule.onAllNodes(androidx.compose.ui.test.hasText("Update now")).fetchSemanticsNodes().isEmpty() }

        // Lowering the latest code to 17, which the test name treats as the current version,
        // should leave nothing to offer.
        graph.server.appConfig["latestVersionCode"] = 17
        val viewModel = NavigationViewModel(
            graph.prefs, NetworkModule.provideSettingsApi(graph.retrofit), graph.friends(), graph.auth(), context,
        )
        // The manifest arriving shows that the check has finished, so NONE is a real outcome and
        // not the initial state.
        rule.waitFor { viewModel.updateState.value.manifest != null }
        assertEquals(UpdateResult.NONE, viewModel.updateState.value.result)
    }
}
