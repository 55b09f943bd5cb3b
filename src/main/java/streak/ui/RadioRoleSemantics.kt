/*
 * A reusable semantics block that sets the radio-button role and the given selected flag on a
 * composable, so that accessibility services report it as a selectable option.
 */
package streak.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected

class RadioRoleSemantics(val selected: Boolean) : (SemanticsPropertyReceiver) -> Unit {
    override operator fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.selected = selected
        receiver.role = Role.RadioButton
    }
}
