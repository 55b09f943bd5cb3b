/*
 * When invoked, posts one of two Orbit intents on the account view model: kind 0 loads blocked
 * users, and any other kind deletes the account.
 */
package app.account.screen

import com.zalritec.khelwala.feature.account.AccountViewModel
import org.orbitmvi.orbit.syntax.simple.intent

class ViewModelActionLambda(
    private val kind: Int,
    private val viewModel: AccountViewModel,
) : Action {
    override fun invoke() {
        when (kind) {
            0 ->
                viewModel.intent { loadBlockedUsers(viewModel) }

            else ->
                viewModel.intent { deleteAccount(viewModel) }
        }
    }
}
