/*
 * Each composable puts its content inside KwDialog, passing onDismiss straight through and using
 * the title for the player's name or the question. The buttons are full-width ChunkyButtons of the
 * shared buttonHeight. No dialog keeps state of its own: every choice goes out through a callback.
 * Closing after a confirm is left to the caller, because no confirm button also calls onDismiss.
 */
package dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.KwDialog
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import com.zalritec.khelwala.R

// The lobby's dialogs, on KwDialog: a player's menu, a confirmation, and the game invite.

/**
 * A lobby player's menu: add as a friend ([onConfirm] true), challenge ([onConfirm] false), or
 * report ([onReport], when given). [isAccepting] shows the friend action as accepting a request.
 */
@Composable
fun AddFriendDialog(
    name: String,
    isAccepting: Boolean,
    onConfirm: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    onReport: (() -> Unit)? = null,
) {
    // The menu has no cancel button, so leaving without a choice goes only through onDismiss.
    KwDialog(onDismiss = onDismiss, title = name) {
        Spacer(Modifier.height(Spacing.md))
        // spacedBy puts Spacing.sm between the two or three buttons, so the optional report button
        // needs no spacer of its own.
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // This sends true whether the label reads accept or add friend; the caller tells the
            // two apart by its own isAccepting.
            ChunkyButton(
                text = stringResource(if (isAccepting) R.string.online_invite_accept else R.string.add_friend_confirm),
                onClick = { onConfirm(true) },
                modifier = Modifier.fillMaxWidth(),
                style = ButtonStyle.Primary,
                icon = Icons.Rounded.PersonAdd,
                height = Dimens.buttonHeight,
            )
            // The same onConfirm with false means challenge, so the caller must branch on the
            // flag.
            ChunkyButton(
                text = stringResource(R.string.friends_send_challenge),
                onClick = { onConfirm(false) },
                modifier = Modifier.fillMaxWidth(),
                style = ButtonStyle.Secondary,
                icon = Icons.Rounded.SportsEsports,
                height = Dimens.buttonHeight,
            )
            // With onReport null the report button is left out entirely rather than shown
            // disabled.
            if (onReport != null) {
                // The player's name is formatted into the report label.
                ChunkyButton(
                    text = stringResource(R.string.account_report_sheet_title, name),
                    onClick = onReport,
                    modifier = Modifier.fillMaxWidth(),
                    style = ButtonStyle.Ghost,
                    icon = Icons.Rounded.Flag,
                    height = Dimens.buttonHeight,
                )
            }
        }
    }
}

/** A yes-or-no question; [destructive] paints the confirm button red. */
@Composable
fun ConfirmDialog(
    message: String,
    confirmText: String,
    dismissText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean,
) {
    // The question itself is the title; there is no separate body text.
    KwDialog(onDismiss = onDismiss, title = message) {
        Spacer(Modifier.height(Spacing.md))
        // onConfirm alone runs here; the caller must close the dialog itself.
        ChunkyButton(
            text = confirmText,
            onClick = onConfirm,
            modifier = Modifier.fillMaxWidth(),
            style = if (destructive) ButtonStyle.Danger else ButtonStyle.Primary,
            height = Dimens.buttonHeight,
        )
        // This spacer gives the same Spacing.sm gap between buttons that the player menu gets from
        // spacedBy.
        Spacer(Modifier.height(Spacing.sm))
        ChunkyButton(
            text = dismissText,
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Ghost,
            height = Dimens.buttonHeight,
        )
    }
}

/** Challenge [name] to this room: sends the game invite; [isLoading] while it is on its way. */
@Composable
fun FriendDialog(
    name: String,
    isLoading: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean,
) {
    // The friend's name is formatted into the invite title.
    KwDialog(onDismiss = onDismiss, title = stringResource(R.string.friends_invite_title, name)) {
        Spacer(Modifier.height(Spacing.md))
        // isLoading is passed as ChunkyButton's loading state, and destructive switches this
        // single action to the Danger style.
        ChunkyButton(
            text = stringResource(R.string.friends_send_challenge),
            onClick = onConfirm,
            modifier = Modifier.fillMaxWidth(),
            style = if (destructive) ButtonStyle.Danger else ButtonStyle.Primary,
            loading = isLoading,
            height = Dimens.buttonHeight,
        )
    }
}
