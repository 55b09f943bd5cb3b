/*
 * Renders the invite card as a list item, passing an AccountAction built from 8 and the captured
 * context, with section-top padding above it.
 */
package app.friends

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.account.screen.AccountAction
import app.ui.theme.Spacing

class InviteButtonContent(
    private val context: Context,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        WhatsAppInviteCard(
            AccountAction(8, context),
            Modifier.padding(top = Spacing.sectionTop),
            p2,
            0,
            0,
        )
    }
}
