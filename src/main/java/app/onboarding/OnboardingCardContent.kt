/*
 * Builds the onboarding card body: an avatar preview, a photo chip, a name field and a submit
 * button. It reads uiState for the avatar bytes, the upload flag and the enabled flag. Edits to
 * the name go through NameChangeHandler, which also receives errorState, and the field shows any
 * error resource id stored there. The keyboard Done action and the button tap each reach viewModel
 * through an action object built with an integer code. The photo chip instead hands callbacks to a
 * ClickHandler.
 */
package app.onboarding

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddAPhoto
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import app.input.KeyboardDoneAction
import callbacks.LauncherResultCallback
import app.ui.game.NameChangeHandler
import app.ui.game.SubmitAction
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Typography
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.update.ClickHandler
import app.update.OnboardingAction
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar
import app.ui.game.KwChip
import app.ui.game.KwSpinner

/**
 * nameState and errorState are both read here and passed together to NameChangeHandler, so a
 * change to either one recomposes the field.
 */
class OnboardingCardContent(
    val viewModel: OnboardingAction,
    val nameState: MutableState<String>,
    val uiState: State<FriendsState>,
    val callbacks: LauncherResultCallback,
    val errorState: MutableState<Int?>
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // ── 头像选区 ──
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(contentAlignment = Alignment.Center) {
                // The remember key is the byte array. Arrays compare by identity, so decoding runs
                // again only when a new array instance arrives, not when its contents change.
                val bmp = remember(uiState.value.avatarBytes) {
                    uiState.value.avatarBytes?.let {
                        // A decode that throws, or that returns null, yields null here, and the
                        // KwAvatar fallback is drawn instead.
                        kotlin.runCatching {
                            BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap()
                        }.getOrNull()
                    }
                }
                if (bmp != null) {
                    // Modifier order matters here. The border is drawn at full avatar size,
                    // padding then insets the content, and the clip rounds only the inset photo,
                    // which leaves a ring around it.
                    Image(
                        bitmap = bmp,
                        contentDescription = null,
                        modifier = Modifier
                            .size(Dimens.avatarSize)
                            .border(Dimens.avatarBorderWidth + Dimens.avatarBorderGap, AppColors.accent, CircleShape)
                            .padding(Spacing.avatarPadding)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    KwAvatar(
                        photoUrl = null,
                        name = if (nameState.value.isBlank()) "?" else nameState.value,
                        label = if (nameState.value.isBlank()) null else nameState.value,
                        size = Dimens.avatarSize,
                        color = AppColors.accent
                    )
                }

                // Declared after the image in a centered Box, the spinner draws on top of the
                // avatar while uploading.
                if (uiState.value.isUploading) { KwSpinner() }
            }

            Spacer(Modifier.height(Spacing.large))
            KwChip(
                text = stringResource(if (uiState.value.avatarBytes != null) 2131689595 else 2131689505),
                icon = Icons.Rounded.AddAPhoto,
                onClick = ClickHandler(callbacks, 1)
            )

            Spacer(Modifier.height(Spacing.medium))

            // ── 姓名输入 ──
            OutlinedTextField(
                value = nameState.value,
                onValueChange = remember(nameState) { NameChangeHandler(1, nameState, errorState) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = Typography.body,
                label = OnboardingComposables.label,
                placeholder = OnboardingComposables.placeholder,
                supportingText = {
                    errorState.value?.let { Text(stringResource(it)) }
                },
                isError = errorState.value != null,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(remember(viewModel) { KeyboardDoneAction(viewModel, 4) }),
                singleLine = true,
                shape = AppShapes.field,
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = AppColors.primary,
                    focusedBorderColor = AppColors.primary,
                    unfocusedBorderColor = AppColors.outline,
                    focusedLabelColor = AppColors.primary
                )
            )

            Spacer(Modifier.height(Spacing.small))

            // ── 底部按钮 ──
            ChunkyButton(
                text = stringResource(2131689827),
                onClick = remember(viewModel) { SubmitAction(viewModel, 5) },
                modifier = Modifier.fillMaxWidth(),
                icon = OnboardingComposables.buttonIcon,
                enabled = !uiState.value.isUploading,
                active = uiState.value.isEnabled
            )
        }
    }
}
