/*
 * Draws a floating three-tab bottom dock (play, friends, account) and reports taps through a route
 * handler. KhelWalaBottomNavigation pads the dock above the system navigation bar and marks a tab
 * selected by comparing the current route with "home", "friends" or "account", the same strings it
 * passes to onTabSelected. Each tab is a NavTab, which animates scale and a gold pill while
 * selected, calls the remembered tick on every tap, and forwards the click only when the tab is
 * not already selected. The friends tab also carries a count badge capped at "9+".
 */
package app.navigation

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import app.R
import app.ui.game.rememberTick
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

// ── Bottom nav dimensions ─────────────────────────────────────────────────────
val bottomNavHeight = Dimens.navBarHeight + Spacing.sm

// ── Bottom navigation ─────────────────────────────────────────────────────────
@Composable
internal fun KhelWalaBottomNavigation(
    route: String,
    accountTitle: String,
    accountSubtitle: String,
    accountImage: String,
    friendsBadge: Int,
    onTabSelected: NavRouteHandler
) {
    // One shape drives the shadow outline, the clip and the border, so all three keep the same
    // corners.
    val bottomBarShape = AppShapes.card
    Box(
        Modifier.fillMaxWidth().padding(
            start = Spacing.lg,
            top = Spacing.xs,
            end = Spacing.lg,
            bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + Spacing.sm
        )
    ) {
        // Floating dock slightly above raw screen edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = Dimens.shadowOffset)
                // Shadow drawn in the dock's shape behind its content.
                .drawBehind {
                    // This runs after the bottom padding and before the clip, so the translucent
                    // outline fills the dock's own bounds without being clipped.
                    drawOutline(
                        bottomBarShape.createOutline(size, layoutDirection, this),
                        Color(0x40000000)
                    )
                }
                .height(Dimens.navBarHeight)
                .clip(bottomBarShape)
                .background(AppColors.surface)
                .border(Dimens.border, AppColors.ink, bottomBarShape)
                .padding(horizontal = Spacing.sm),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
        // Any route other than the three literals leaves every tab unselected.
        val homeSelected = route == "home"
        // PlayTabIcon is given the selection flag, and its result is then called with the tint
        // chosen by NavTab.
        NavTab(
            label = stringResource(R.string.nav_play),
            selected = homeSelected,
            onClick = { onTabSelected("home") },
            modifier = Modifier.weight(1f),
            icon = { tint -> PlayTabIcon(homeSelected)(tint) }
        )
        // The flag is held in a val because both the selected state and the icon use it.
        val friendsSelected = route == "friends"
        NavTab(
            label = stringResource(R.string.nav_friends),
            selected = friendsSelected,
            onClick = { onTabSelected("friends") },
            modifier = Modifier.weight(1f),
            badgeCount = friendsBadge,
            icon = { tint -> FriendsTabIcon(friendsSelected)(tint) }
        )
        // The account icon gets the account text and image plus the tint, but no selection flag.
        NavTab(
            label = stringResource(R.string.nav_account),
            selected = route == "account",
            onClick = { onTabSelected("account") },
            modifier = Modifier.weight(1f),
            icon = { tint -> AccountTabIcon(accountTitle, accountSubtitle, accountImage, tint) }
        )
        }
    }
}

/**
 * A badgeCount of zero, the default, shows no badge.
 */
@Composable
fun NavTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    badgeCount: Int = 0,
    icon: @Composable ((Color) -> Unit)
) {
    // Called on every tap, including taps on the tab that is already selected.
    val tick = rememberTick()
    // A selected tab grows to 1.08 times its size over 140 ms and shrinks back over 140 ms when
    // deselected.
    val scale by animateFloatAsState(
        targetValue = if (selected) 1.08f else 1f,
        animationSpec = tween(140),
        label = "tabScale"
    )
    // The pill fades from transparent to gold, so unselected tabs show no background.
    val pill by animateColorAsState(
        targetValue = if (selected) AppColors.gold else Color.Transparent,
        animationSpec = tween(140),
        label = "tabPill"
    )
    // This tint is handed to the icon lambda, so icons follow the selection colour.
    val fg = if (selected) AppColors.ink else AppColors.textMuted
    // It is remembered so the clickable keeps the same source across recompositions, and the null
    // indication means taps show no ripple.
    val interaction = remember { MutableInteractionSource() }

    // Scaling happens in graphicsLayer, so the tab's measured size stays fixed and its neighbours
    // don't move while it animates.
    Column(
        modifier = modifier
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Tab,
                onClick = {
                    tick()
                    if (!selected) onClick()
                }
            )
            .graphicsLayer { scaleX = scale; scaleY = scale },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The pill's width is Dimens.tile and its height is Dimens.iconBox minus Spacing.sm,
            // with the icon centred inside it.
            Box(
                modifier = Modifier
                    .size(Dimens.tile, Dimens.iconBox - Spacing.sm)
                    .clip(AppShapes.pill)
                    .background(pill),
                contentAlignment = Alignment.Center
            ) {
                icon(fg)
            }
            // Negative counts also fail this check, so they show no badge.
            if (badgeCount > 0) {
                // The offset pushes the badge out past the pill's top-end corner by Spacing.xs in
                // each direction.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = Spacing.xs, y = -Spacing.xs)
                        .size(Dimens.badgeSize - Spacing.xs)
                        .clip(CircleShape)
                        .background(AppColors.badge),
                    contentAlignment = Alignment.Center
                ) {
                    // For example, a count of 12 shows "9+" and a count of 9 shows "9".
                    Text(
                        text = if (badgeCount > 9) "9+" else badgeCount.toString(),
                        color = AppColors.white,
                        style = Typography.labelSmall
                    )
                }
            }
        }
        // The label uses textPrimary when selected, while the icon uses ink, so the text and icon
        // colours can differ.
        Text(
            text = label,
            color = if (selected) AppColors.textPrimary else AppColors.textMuted,
            maxLines = 1,
            style = Typography.labelSmall,
            modifier = Modifier.padding(top = Spacing.xxs)
        )
    }
}
