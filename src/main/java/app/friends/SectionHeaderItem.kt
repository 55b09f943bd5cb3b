/*
 * Draws a list section header whose title is a string resource followed by the size of args in
 * parentheses, for example "(3)" for three items. Opcode 0 uses the pending-requests title and
 * color, and any other opcode uses the friends title and color.
 */
package app.friends

import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors
import com.zalritec.khelwala.R

class SectionHeaderItem(
    private val opcode: Int,
    private val args: ArrayList<*>
) : (Any, Any, Any) -> Unit {
    override operator fun invoke(p1: Any, p2: Any, p3: Any) {
        when (opcode) {
            0 -> {
                // Only p2, the composer, is read; the other arguments are ignored.
                val composer = p2 as Composer
                SectionHeader(
                    "${stringResource(R.string.pending_requests, composer, 0)} (${args.size})",
                    AppColors.pendingHeader,
                    composer,
                    0
                )
            }
            else -> {
                val composer = p2 as Composer
                SectionHeader(
                    "${stringResource(R.string.my_friends, composer, 0)} (${args.size})",
                    AppColors.friendsHeader,
                    composer,
                    0
                )
            }
        }
    }
}
