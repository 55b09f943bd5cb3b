/*
 * Draws the about part of a settings card. It shows a row that opens the website, then a divider,
 * then a padded column with two publisher lines, a version line and a short disclaimer. The class
 * is itself a composable function of ColumnScope, so an instance can be passed straight to a card
 * that expects such content; the scope argument is never read. Both publisher lines open the same
 * studio URL through openUrl. Their texts come from string resources filled in with the publisher
 * name literal.
 */
package app.account.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import java.util.Calendar
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.BuildConfig
import app.account.screen.openLink as openUrl

class AppInfoCardContent(
    private val context: Context,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SettingsRow(
            icon = Icons.Rounded.Info,
            label = stringResource(R.string.settings_about_label),
            onClick = { openUrl(context, BuildConfig.WEBSITE_URL) },
        )
        RowDivider()
        Column(
            modifier = Modifier.padding(Spacing.contentPadding),
            verticalArrangement = Arrangement.Top,
        ) {
            val publisherText = stringResource(
                R.string.settings_app_published_by,
                "Example Studio",
            )
            // remember keeps the year fixed while this content stays in composition. A card
            // composed late on the last day of a year keeps showing that year after midnight,
            // until it leaves composition and is composed again.
            val copyrightYear = remember {
                Calendar.getInstance().get(
                    Calendar.YEAR,
                )
            }
            PublisherLine(
                text = publisherText,
                onClick = {
                    openUrl(
                        context,
                        BuildConfig.PUBLISHER_STUDIO_URL,
                    )
                },
            )
            PublisherLine(
                text =
                    stringResource(
                        R.string.settings_copyright_notice,
                        copyrightYear,
                        "Example Studio",
                    ),
                onClick =
                    {
                        openUrl(
                            context,
                            BuildConfig.PUBLISHER_STUDIO_URL,
                        )
                    },
            )
            // The lookup runs once per composition entry, not on every recomposition. Any
            // exception from getPackageInfo, with flags 0, is caught and turned into null.
            val appVersionLine =
                remember {
                    (
                        try {
                            context.packageManager.getPackageInfo(
                                context.packageName,
                                0,
                            ).versionName
                        } catch (e: Exception) {
                            null
                        }
                    )
                }
            val gameVersionLabel = stringResource(R.string.settings_game_version_label)
            // orEmpty turns a null version into an empty string. A failed lookup therefore renders
            // the label, two spaces, the separator character and the demo tag, with no number in
            // between.
            Text(
                text =
                    "$gameVersionLabel ${appVersionLine.orEmpty()}" +
                        " \u00B7 ${stringResource(R.string.settings_demo_version_tag)}",
                style = Typography.body,
                color = AppColors.secondaryText,
                modifier = Modifier.padding(top = Spacing.textTop),
            )
            Text(
                text = stringResource(R.string.settings_ai_disclaimer_short),
                style = Typography.body,
                color = AppColors.secondaryText,
            )
        }
    }
}
