/*
 * Draws one clickable row per language inside the caller's column, in a fixed order with English
 * first. Each row compares its code with the language in uiState to choose its background, its
 * text color and whether a check mark shows. The click is handed to languageOptionClick with the
 * scope, the dialog callback and the view model.
 */
package app.account.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.CoroutineScope

/** Rows of the language dialog; the current language is highlighted and marked with a check. */
@Composable
fun ColumnScope.LanguageOptionsContent(
	uiState: AccountState,
	scope: CoroutineScope,
	showLanguageDialog: () -> Unit,
	viewModel: AccountViewModel,
) {
	// If uiState.languageCode matches neither code, no row is shown as selected.
	for ((code, label) in listOf("en" to "English", "hi" to "\u0939\u093f\u0902\u0926\u0940")) {
		val isSelected = uiState.languageCode == code
		// Clipping comes before the background and clickable modifiers, so the fill and the click
		// ripple follow the rounded shape. The last padding is inside the click area, so it adds
		// space around the content and leaves the gap between rows unchanged.
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(vertical = Spacing.small)
				.clip(AppShapes.medium)
				.background(if (isSelected) AppColors.primarySoft else AppColors.surface)
				.clickable(onClick = languageOptionClick(isSelected, scope, showLanguageDialog, viewModel, code))
				.padding(horizontal = Spacing.large, vertical = Spacing.medium),
			verticalAlignment = Alignment.CenterVertically,
		) {
			Text(
				text = label,
				modifier = Modifier.weight(1f),
				color = if (isSelected) AppColors.primary else AppColors.textPrimary,
				style = Typography.bodyLarge,
			)
			if (isSelected) {
				// The check has no content description, so it adds no spoken label.
				Icon(Icons.Rounded.Check, contentDescription = null, tint = AppColors.primary)
			}
		}
	}
}
