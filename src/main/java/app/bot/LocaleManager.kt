package app.bot

/**
 * The app-wide language helper that the account view model is given (app/di2 binds it once, as
 * SnakesStrings); the switch itself goes through AppCompatDelegate in changeLanguage.
 */
class LocaleManager
