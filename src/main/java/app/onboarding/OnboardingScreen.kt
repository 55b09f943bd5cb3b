/*
 * Draws the first-run screen and links it to the onboarding view model. The screen reads the
 * container's state for the saving spinner and listens to its side effect flow to show toasts or
 * call onComplete. The username text and its validation error are kept locally and handed to
 * OnboardingAction, which supplies the field-change and submit handlers. The photo picker and the
 * skip button call the view model directly. validateUsername maps a name to the string resource of
 * its first failing rule.
 */
package app.onboarding

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import app.update.OnboardingAction
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import java.util.regex.Pattern
import app.ui.game.GameBackground
import app.ui.game.KwCard
import app.ui.game.KwLogo
import app.ui.game.rememberReduceMotion

/**
 * OnboardingScreen: first-run setup for username and an optional profile photo.
 */

@Composable
fun OnboardingScreen(
    onComplete: () -> Unit,
    viewModel: OnboardingViewModel = hiltViewModel(),
) {
    // The collected State object is read for isSaving and is also passed to OnboardingAction.
    val state = viewModel.container.stateFlow.collectAsState()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    // rememberSaveable keeps the typed name across configuration changes. The error below uses
    // plain remember, so it returns to null after recreation until the field changes again.
    val username = rememberSaveable { mutableStateOf("") }
    // Holds a string resource id, or null when there is no error; both the field's error look and
    // the submit button's enabled flag read it.
    val validationError = remember { mutableStateOf<Int?>(null) }

    // Photo picker for the optional profile picture.
    val photoPicker =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickVisualMedia(),
        ) { uri ->
            if (uri != null) {
                // PickVisualMedia returns a null uri when the user closes the picker without
                // choosing, so that case is ignored.
                viewModel.onPhotoSelected(uri)
            }
        }

    // Keyed on Unit, so the collector starts once and runs while the screen stays in composition;
    // collect suspends for that whole time.
    LaunchedEffect(Unit) {
        viewModel.container.sideEffectFlow.collect { effect: OnboardingSideEffect ->
            when (effect) {
                is ShowError -> {
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }

                is FreezeShieldUpdate -> {
                    // This Toast overload takes a string resource id rather than text.
                    Toast.makeText(context, effect.messageRes, Toast.LENGTH_SHORT).show()
                }

                OnboardingSideEffect.NavigateToMain -> {
                    // Navigation itself is left to the caller through onComplete.
                    onComplete()
                }
            }
        }
    }

    // Logo entrance animation. With reduce motion the logo starts fully shown.
    val reduceMotion = app.ui.game.rememberReduceMotion()
    // reduceMotion is read only when the Animatable is first created, so a later change to it does
    // not reset the starting alpha.
    val logoAlpha = remember { Animatable(if (reduceMotion) 1f else 0.6f) }
    // Without reduce motion, alpha animates from 0.6 to 1 with the default animation spec; with
    // it, snapTo holds the value at 1.
    LaunchedEffect(Unit) {
        if (reduceMotion) {
            logoAlpha.snapTo(1f)
        } else {
            logoAlpha.animateTo(1f)
        }
    }

    // A new OnboardingAction is built on each recomposition, but it receives the same remembered
    // state holders, so the text and error it sees match what this screen shows.
    val actions =
        OnboardingAction(
            focusManager,
            viewModel,
            username,
            validationError,
            state,
        )

    app.ui.game.GameBackground(
        modifier = Modifier.fillMaxSize(),
    ) {
        // imePadding and verticalScroll together let the card scroll above the on-screen keyboard
        // instead of being covered by it.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Spacing.large),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Skip action (top-right)
            Box(modifier = Modifier.fillMaxWidth()) {
                // Skip calls the view model directly and stays enabled while a save is in
                // progress.
                TextButton(
                    onClick = { viewModel.skipOnboarding() },
                    modifier = Modifier.align(Alignment.TopEnd),
                ) {
                    Text(
                        text =
                            androidx.compose.ui.res.stringResource(
                                app.khelwala.R.string.action_skip,
                            ),
                        color = AppColors.textSecondary,
                    )
                }
            }

            // The alpha is read inside the graphicsLayer block, so the fade updates the layer
            // without recomposing this Column on every frame.
            app.ui.game.KwLogo(
                modifier = Modifier.graphicsLayer { alpha = logoAlpha.value },
                size = Dimens.logoSize,
            )

            Spacer(modifier = Modifier.height(Spacing.medium))

            // Welcome heading + subtitle
            Text(
                text =
                    androidx.compose.ui.res.stringResource(
                        app.khelwala.R.string.onboarding_welcome,
                    ),
                style = Typography.headline,
                color = AppColors.textPrimary,
                textAlign = TextAlign.Center,
            )

            Text(
                text =
                    androidx.compose.ui.res.stringResource(
                        app.khelwala.R.string.onboarding_pick_username,
                    ),
                style = Typography.body,
                color = AppColors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = Spacing.small),
            )

            Spacer(modifier = Modifier.height(Spacing.large))

            // Single card: profile photo + username + validation + CTA.
            app.ui.game.KwCard(
                modifier = Modifier.fillMaxWidth(),
                padding = Spacing.large,
            ) {
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Spacing.large, vertical = Spacing.xLarge),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(Spacing.large),
                ) {
                    // Optional profile photo picker.
                    app.ui.game.ChunkyButton(
                        text =
                            androidx.compose.ui.res.stringResource(
                                app.khelwala.R.string.onboarding_add_photo,
                            ),
                        onClick = {
                            photoPicker.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                            )
                        },
                        style = app.ui.game.ButtonStyle.Ghost,
                        modifier = Modifier.fillMaxWidth(0.8f),
                    )

                    // Edits go through the OnboardingAction handler rather than writing username
                    // directly, so validationError can be updated alongside the text.
                    app.ui.game.KwTextField(
                        value = username.value,
                        onValueChange = actions.handleUsernameFieldChange,
                        label =
                            androidx.compose.ui.res.stringResource(
                                app.khelwala.R.string.onboarding_username_label,
                            ),
                        leadingIcon = Icons.Default.Person,
                        isError = validationError.value != null,
                        supportingText = {
                            val error = validationError.value
                            if (error != null) {
                                // The stored error is a resource id, so it is turned into text
                                // here at display time.
                                Text(
                                    text = androidx.compose.ui.res.stringResource(error),
                                    color = AppColors.accentRed,
                                )
                            } else {
                                // The hint shows only while no error is set, so error text
                                // replaces it in place.
                                Text(
                                    text =
                                        androidx.compose.ui.res.stringResource(
                                            app.khelwala.R.string.onboarding_username_br,
                                        ),
                                    style = Typography.caption,
                                    color = AppColors.textDisabled,
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )

                    // Primary action: save the profile.
                    app.ui.game.ChunkyButton(
                        text =
                            androidx.compose.ui.res.stringResource(
                                app.khelwala.R.string.onboarding_start,
                            ),
                        onClick = actions.handleSubmit,
                        enabled = username.value.isNotBlank() && validationError.value == null,
                        loading = state.value.isSaving,
                        style = app.ui.game.ButtonStyle.Primary,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // The bottom spacer leaves room below the card so it can be scrolled fully into view.
            Spacer(modifier = Modifier.height(Spacing.xLarge))
        }
    }
}

/** Returns the string resource of the first validation error, or null when the username is valid. */
fun validateUsername(username: String): Int? =
    when {
        // Rules are checked in order and the first failure wins, so "   " gives the required
        // error, not the length or character error.
        username.isBlank() -> app.khelwala.R.string.onboarding_validation_required
        // Length counts UTF-16 chars; for example "a" has length 1 and gets the minimum error.
        username.length < 2 -> app.khelwala.R.string.onboarding_validation_min
        // A 21-character name gets the maximum error even if it also has invalid characters,
        // because length is checked first.
        username.length > 20 -> app.khelwala.R.string.onboarding_validation_max
        // Only ASCII letters, digits and underscore pass; "ab cd" has length 5 but fails here
        // because of the space.
        !Pattern.compile("^[a-zA-Z0-9_]+$").matcher(username).matches() ->
            app.khelwala.R.string.onboarding_validation_chars
        else -> null
    }
