/*
 * Builds the account screen's edit-name dialog body, avatar dialog body and profile hero row.
 * Their state is hoisted: the caller supplies the name's validity, its text and the change
 * callback. Each button hands its action either to AccountViewModel (updateAction, removeAvatar)
 * or to a caller callback, alongside closing the dialog. The hero row gets whether a photo exists
 * from the caller rather than reading it from the state.
 */
package app.account.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar
import app.ui.game.KwTextField
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.account.AccountViewModel

/** The edit-name dialog's body: the field, the rule when the name breaks it, then save. */
@Composable
fun ColumnScope.EditNameContent(
    valid: Boolean,
    nickname: String,
    onNicknameChange: (String) -> Unit,
    viewModel: AccountViewModel,
    onDone: () -> Unit,
) {
    // The error state and the rule text appear together, and only while valid is false.
    KwTextField(
        value = nickname,
        onValueChange = onNicknameChange,
        label = stringResource(R.string.onboarding_username_label),
        modifier = Modifier.fillMaxWidth(),
        isError = !valid,
        supportingText = if (valid) null else {
            { Text(stringResource(R.string.onboarding_username_br)) }
        },
    )
    // Separates the field from the save button.
    Spacer(Modifier.height(Spacing.lg))
    // Saving sends the trimmed name, so leading or trailing spaces never reach updateAction, and
    // onDone runs as soon as that call returns. The button stays disabled while the name is
    // invalid, so an invalid name cannot be sent from here.
    ChunkyButton(
        text = stringResource(R.string.account_edit_name_save),
        onClick = {
            viewModel.updateAction(nickname.trim())
            onDone()
        },
        modifier = Modifier.fillMaxWidth(),
        style = ButtonStyle.Primary,
        enabled = valid,
        height = Dimens.buttonHeight,
    )
}

/** The avatar dialog's body: pick another photo, or remove the current one. */
@Composable
fun ColumnScope.AvatarDialogContent(
    hasCustomAvatar: Boolean,
    pickAvatar: () -> Unit,
    onDismiss: () -> Unit,
    viewModel: AccountViewModel,
) {
    // The buttons are spaced evenly whether one or two are shown.
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        // onDismiss runs before pickAvatar, so the dialog is closed before the picker opens.
        ChunkyButton(
            text = stringResource(R.string.change_photo),
            onClick = { onDismiss(); pickAvatar() },
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Secondary,
            icon = Icons.Rounded.PhotoCamera,
            height = Dimens.buttonHeight,
        )
        // The remove button is offered only when a custom photo is set.
        if (hasCustomAvatar) {
            ChunkyButton(
                text = stringResource(R.string.account_avatar_remove),
                onClick = { onDismiss(); viewModel.removeAvatar() },
                modifier = Modifier.fillMaxWidth(),
                style = ButtonStyle.Danger,
                icon = Icons.Rounded.Delete,
                height = Dimens.buttonHeight,
            )
        }
    }
}

/** The hero's profile block: the avatar (tap to change it) and the name (tap to edit it). */
@Composable
fun AccountHeroContent(
    onAvatarClick: () -> Unit,
    profileState: AccountState,
    hasAvatar: Boolean,
    onEditClick: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The avatarUrl in state is ignored unless hasAvatar is true. Otherwise KwAvatar gets a
        // null photo along with the name and the user id as its fallback key.
        KwAvatar(
            photoUrl = if (hasAvatar) profileState.avatarUrl else null,
            name = profileState.userName,
            modifier = Modifier.clickable(onClick = onAvatarClick),
            fallbackKey = profileState.userId,
            size = Dimens.avatar * 2,
        )
        // Keeps the name block clear of the avatar.
        Spacer(Modifier.width(Spacing.lg))
        // weight(1f) gives the name the remaining width, and the name with its pencil form one
        // click target.
        Row(Modifier.weight(1f).clickable(onClick = onEditClick), verticalAlignment = Alignment.CenterVertically) {
            // maxLines = 1 keeps a long name on a single line.
            Text(profileState.userName, color = AppColors.white, style = Typography.title, maxLines = 1)
            Spacer(Modifier.width(Spacing.sm))
            // The pencil's description is the edit-name title, so screen readers announce the
            // action and not only the name.
            Icon(Icons.Rounded.Edit, contentDescription = stringResource(R.string.account_edit_name_title), tint = AppColors.white)
        }
    }
}
