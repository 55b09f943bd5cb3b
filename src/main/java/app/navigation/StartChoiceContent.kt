/*
 * Lays out the start screen, with branding in the upper area (logo, title, dice over sparkles and
 * a lead line) and two full-width buttons plus a helper line near the bottom. busy disables both
 * buttons, and mode decides which one, if either, shows its loading state. Taps go straight to
 * onPlay or onGuest with no handling here.
 */
package app.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.R
import app.ui.game.ButtonStyle
import app.ui.game.EmojiAsset
import app.ui.game.ChunkyButton
import app.ui.game.KwLogo
import app.ui.game.KwLottie
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

@Composable
internal fun StartChoiceContent(
    busy: Boolean,
    mode: StartChoiceType,
    onPlay: () -> Unit,
    onGuest: () -> Unit,
) {
    // Status bar and navigation bar insets are padded separately, then the horizontal screen
    // padding is added, so the content stays clear of both system bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(WindowInsets.statusBars.asPaddingValues())
            .padding(WindowInsets.navigationBars.asPaddingValues())
            .padding(horizontal = Spacing.screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the later weighted one split the leftover height equally, which centers
        // the branding block in the space above the buttons.
        Spacer(Modifier.weight(1f))

        KwLogo(size = Dimens.logoSize)

        Spacer(Modifier.height(Spacing.logoTitleGap))

        Text(
            text = stringResource(R.string.onboarding_title, "Example Studio"),
            color = AppColors.textPrimary,
            style = Typography.title,
        )

        // The Box is 1.6 times the dice size, so a 100 dp dice gives a 160 dp box, leaving room
        // for the sparkles around it.
        val logoSize = Dimens.diceSize
        Box(
            modifier = Modifier.size(logoSize * 1.6f),
            contentAlignment = Alignment.Center,
        ) {
            // Box stacks later children on top, so the sparkles fill the whole box behind the
            // dice.
            KwLottie(
                anim = EmojiAsset.Sparkles,
                modifier = Modifier.fillMaxSize(),
            )
            KwLottie(
                anim = EmojiAsset.Dice,
                modifier = Modifier.size(logoSize),
            )
        }

        Text(
            text = stringResource(R.string.start_choice_lead),
            color = AppColors.textSecondary,
            style = Typography.lead,
        )

        Spacer(Modifier.weight(1f))

        // Both buttons are disabled while busy. This one shows loading only when mode is GUEST,
        // and the next one only when mode is CREATE_PROFILE.
        ChunkyButton(
            text = stringResource(R.string.start_choice_play_quick),
            onClick = onPlay,
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Play,
            icon = Icons.Rounded.PlayArrow,
            enabled = !busy,
            loading = mode == StartChoiceType.GUEST,
        )

        Spacer(Modifier.height(Spacing.buttonGap))

        // Uses the Ghost style and no icon, unlike the Play button above; a tap calls onGuest.
        ChunkyButton(
            text = stringResource(R.string.start_choice_create_profile),
            onClick = onGuest,
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Ghost,
            enabled = !busy,
            loading = mode == StartChoiceType.CREATE_PROFILE,
        )

        Spacer(Modifier.height(Spacing.buttonGap))

        Text(
            text = stringResource(R.string.start_choice_helper),
            color = AppColors.textPrimary,
            style = Typography.helper,
            textAlign = TextAlign.Center,
        )

        // The fixed bottom gap keeps the helper text off the edge of the navigation-bar padding.
        Spacer(Modifier.height(Spacing.bottomGap))
    }
}
