package app.account.screen

import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Waits briefly, then switches the app language to [languageCode]. */
fun delayedLanguageChange(
	viewModel: AccountViewModel,
	languageCode: String,
): suspend CoroutineScope.() -> Unit = {
	delay(200L)
	viewModel.changeLanguage(languageCode)
}
