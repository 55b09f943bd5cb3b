/*
 * Fills a settings card with seven rows in a fixed order, separated by dividers: language, blocked
 * users, update toggle, privacy policy, terms, learning and contact. Each row's action is either a
 * constructor callback or openUrl with a BuildConfig URL; the learning and contact rows both open
 * the website URL. Like the about card, the class is a composable function of ColumnScope and
 * ignores its scope argument.
 */
package app.account.screen

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Policy
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.feature.account.AccountViewModel
import com.zalritec.khelwala.R
import app.account.screen.AccountState as AccountUiState
import com.zalritec.khelwala.BuildConfig
import app.account.screen.openLink as openUrl

class SettingsCardContent(
    private val enabled: Boolean,
    private val appVersion: String?,
    private val onToggle: () -> Unit,
    private val uiState: AccountUiState,
    private val onLanguageClick: () -> Unit,
    private val viewModel: AccountViewModel,
    private val onBlockedPlayersClick: () -> Unit,
    private val context: Context,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Only the exact code "hi" selects the escaped native label. Any other value of
        // uiState.language, such as "en" or an unknown code, shows "English".
        val languageValue = if (uiState.language == "hi") "\u0939\u093F\u0902\u0926\u0940" else "English"
        SettingsRow(
            icon = Icons.Rounded.Language,
            label = stringResource(R.string.settings_language),
            value = languageValue,
            onClick = onLanguageClick,
        )
        RowDivider()
        SettingsRow(
            icon = Icons.Rounded.Block,
            label = stringResource(R.string.settings_blocked_users),
            onClick = {
                viewModel.blockedUsersSection();
                onBlockedPlayersClick()
            },
        )
        RowDivider()
        // The label names the opposite of the current state: enabled true shows the turn-off text,
        // and false shows the turn-on text.
        val updateLabel = stringResource(
            if (enabled) R.string.settings_turn_off_updates else R.string.settings_turn_on_updates,
        )
        // The installed version is only looked up when no version was passed in.
        val remembered = appVersion ?: remember {
            (try {
                // If the lookup throws, null becomes the row's value.
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                null
            })
        }
        SettingsRow(
            icon = Icons.Rounded.SystemUpdate,
            label = updateLabel,
            value = remembered,
            onClick = onToggle,
        )
        RowDivider()
        SettingsRow(
            icon = Icons.Rounded.Policy,
            label = stringResource(R.string.settings_privacy_policy),
            onClick = { openUrl(context, BuildConfig.PRIVACY_URL) },
        )
        RowDivider()
        SettingsRow(
            icon = Icons.Rounded.Description,
            label = stringResource(R.string.settings_terms_conditions),
            onClick = { openUrl(context, BuildConfig.TERMS_URL) },
        )
        RowDivider()
        SettingsRow(
            icon = Icons.Rounded.School,
            label = stringResource(R.string.learn_play),
            onClick = { openUrl(context, BuildConfig.WEBSITE_URL) },
        )
        RowDivider()
        SettingsRow(
            icon = Icons.AutoMirrored.Rounded.HelpOutline,
            label = stringResource(R.string.settings_contact_us),
            onClick = { openUrl(context, BuildConfig.WEBSITE_URL) },
        )
    }
}
