/*
 * Switches the app language by saving the code and an "account" route to preferences, then
 * applying the locale through AppCompat and posting a LanguageChanged side effect.
 */
package app.account.screen

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.zalritec.khelwala.feature.account.AccountViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import logging.Logger

suspend fun SimpleSyntax<AccountState, CreateRoomIntent>.changeLanguage(viewModel: AccountViewModel, languageCode: String) {
    val dataStore = viewModel.preferencesDataStore
    dataStore.setLanguage(languageCode)
    dataStore.setPendingNavigationRoute("account")
    Logger.debug("Setting language to: $languageCode")
    val appLocale = LocaleListCompat.forLanguageTags(languageCode)
    // Applying locales can recreate activities, so both preference writes are done first.
    AppCompatDelegate.setApplicationLocales(appLocale)
    postSideEffect(AccountSideEffect.LanguageChanged(languageCode))
}
