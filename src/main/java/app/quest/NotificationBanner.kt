package app.quest

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.account.screen.DialogCallback
import app.account.screen.StateReducer
import app.home.HomeActionLambda
import app.home.HomeIntentLambda
import app.ui.game.Pressable3D
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.theme.Dimens
import app.ui.theme.AppShapes
import app.ui.theme.HubBrushes

/**
 * Renders nothing while hidden or snoozed. The remembered clock and the result launcher are
 * created before that early return, so they are registered on every composition. This keeps their
 * state and registration stable when the banner toggles.
 */
@Composable
fun showBanner(
    visible: Boolean,
    action: HomeActionLambda,
    snoozeUntil: Long,
    enabled: Boolean,
    bellDimmed: Boolean,
    onSettings: HomeIntentLambda,
    onDismiss: HomeIntentLambda,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val snoozeClock = remember {
        mutableLongStateOf(0L)
    }
    val completeLauncher = rememberLauncherForActivityResult(
        androidx.fragment.app.V_2(3),
        StateReducer(action, context, snoozeClock, 8)
    )
    // snoozeUntil is compared with the wall clock only when this runs, and the clock is not state.
    // When the snooze expires, the banner does not reappear until something else recomposes it.
    if (!visible || System.currentTimeMillis() < snoozeUntil) return
    // The whole banner and the turn-on button share this one callback, so both taps behave the
    // same.
    val turnOn = DialogCallback(context, enabled, onSettings, completeLauncher, snoozeClock)
    Box(
        modifier = Modifier.fillMaxWidth().heightIn(min = 72.dp).background(
            Brush.horizontalGradient(
                listOf(AppColors.highlight, AppColors.accent)
            )
        ).clickable(onClick = turnOn)
    ) {
        // The bell is pushed partly outside the box at bottom-start. The row's 72dp start padding
        // keeps the text clear of it, and the bell stops breathing when dimmed.
        CollisionEvent.illustration(
            ic = CoveredEvent.PEEK_BELL,
            size = 84.dp,
            modifier = Modifier.align(Alignment.BottomStart).offset(x = (-18).dp, y = 14.dp),
            breathing = !bellDimmed
        )
        Row(
            modifier = Modifier.align(Alignment.CenterStart).fillMaxWidth()
                .padding(start = 72.dp, top = Spacing.medium, end = Spacing.small, bottom = Spacing.medium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.quest_notifications_banner),
                style = Typography.body,
                color = AppColors.ink,
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(Spacing.medium))
            Pressable3D(
                onClick = turnOn,
                fill = HubBrushes.primaryButton,
                shadow = AppColors.ink,
                shape = AppShapes.button,
                innerPadding = Dimens.buttonPadding,
                foreground = AppColors.ink,
                label = stringResource(R.string.quest_notifications_turn_on),
                action = ChessActions.buttonContent
            )
            // The circle clip keeps the ripple round. The click label gives the dismiss action an
            // accessible name alongside the icon's description.
            Box(
                modifier = Modifier.size(Dimens.touchTarget).clip(CircleShape).clickable(
                    onClick = onDismiss, onClickLabel = stringResource(
                        R.string.cd_dismiss
                    )
                ), contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = stringResource(R.string.cd_dismiss),
                    modifier = Modifier.size(Dimens.iconSize + Spacing.extraSmall),
                    tint = AppColors.ink.copy(alpha = 0.7f)
                )
            }
        }
    }
}

/**
 * Opens this app's notification settings page. If starting that intent throws, it falls back to
 * the app details screen. NEW_TASK is set because the context need not be an Activity.
 */
fun openAppNotificationSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
        Settings.EXTRA_APP_PACKAGE, context.packageName
    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        context.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${context.packageName}")
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

// True when the runtime permission is missing (API 33+) or notifications are turned off.
fun hasNotificationPermission(context: Context) =
    Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.POST_NOTIFICATIONS
    ) != PackageManager.PERMISSION_GRANTED || !NotificationManagerCompat.from(
        context
    ).areNotificationsEnabled()
