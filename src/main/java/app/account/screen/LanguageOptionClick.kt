package app.account.screen

import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Closes the language dialog and, if another language was picked, switches to it. */
fun languageOptionClick(
	isSelected: Boolean,
	scope: CoroutineScope,
	showLanguageDialog: () -> Unit,
	viewModel: AccountViewModel,
	languageCode: String,
): () -> Unit = {
	showLanguageDialog()
	if (!isSelected) {
		// Runs only when a different language was picked, and only after the short delay; the
		// dialog is already closed by then.
		scope.launch(block = delayedLanguageChange(viewModel, languageCode))
	}
}
