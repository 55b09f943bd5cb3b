package com.zalritec.khelwala

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import logging.Logger

/**
 * Restores the user's saved language preference and applies it to the app's locale.
 *
 * "hi" is applied as the application locale, "en" is left as is, and any other
 * stored value resets the application locales and stores "en".
 * Failures are logged and otherwise ignored.
 */
internal suspend fun KhelWalaApp.restoreSavedLanguage() {
    try {
        // The app is not injected, so the Hilt entry point supplies the data store.
        val entryPoint = EntryPointAccessors.fromApplication(
            this@restoreSavedLanguage,
            KhelWalaApp.EngagementEntryPoint::class.java,
        )
        // This call waits for the language flow's first value.
        val savedLanguage = entryPoint.dataStore.languageFlow.first()
        Logger.d("Restoring saved language: $savedLanguage")

        // Only "hi" is applied. "en" leaves the current application locales untouched.
        if (savedLanguage == "hi") {
            val locales = LocaleListCompat.forLanguageTags(savedLanguage)
            AppCompatDelegate.setApplicationLocales(locales)
        } else if (savedLanguage != "en") {
            // Neither English nor Hindi stored — reset to English and persist it.
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
            // A null saved value also lands here and is replaced with "en".
            entryPoint.dataStore.setLanguage("en")
        }
    } catch (e: Exception) {
        Logger.e(e, "Failed to restore saved language")
    }
}
