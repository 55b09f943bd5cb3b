/*
 * Reducer that copies message into language, isLoading into isDarkMode and isOnline into
 * notificationsEnabled, leaving all other account state fields unchanged.
 */
package app.account.screen

import org.orbitmvi.orbit.syntax.simple.SimpleContext

class UpdateStatusReducer(
    private val message: String,
    private val isLoading: Boolean,
    private val isOnline: Boolean
) : (SimpleContext<AccountState>) -> AccountState  {
    override fun invoke(context: SimpleContext<AccountState>): AccountState {
        return context.state.copy(
            isDarkMode = isLoading,
            notificationsEnabled = isOnline,
            language = message
        )
    }
}
