/*
 * Shows a dismissible banner that asks the user to turn notifications on, and sends its taps
 * either to the system permission prompt or to the app's notification settings. showBanner
 * registers a permission launcher and a timestamp state, then hands both to
 * notificationPermissionClick. That handler stamps the current time just before it launches the
 * prompt. When the result comes back, the launcher callback compares the clock with that stamp to
 * decide whether to also open openAppNotificationSettings.
 */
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
import app.quest.notificationPermissionClick as DialogCallback
import app.ui.game.Pressable3D
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.theme.Dimens
import app.ui.theme.AppShapes
import app.ui.theme.HubBrushes
import com.zalritec.khelwala.R
import android.app.Activity
import android.content.ContextWrapper
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableLongState

/**
 * Renders nothing while hidden or snoozed. Otherwise the whole banner and its button run the same
 * click handler, and only the close icon calls onDismiss.
 */
@Composable
fun showBanner(
    visible: Boolean,
    action: () -> Unit,
    snoozeUntil: Long,
    enabled: Boolean,
    bellDimmed: Boolean,
    onSettings: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Holds the time of the last permission launch; the click handler writes it and the launcher
    // callback reads it. It stays 0 until the first request.
    val snoozeClock = remember {
        mutableLongStateOf(0L)
    }
    // action runs on every result. A denial that returns less than 350 ms after the launch also
    // opens the settings screen. For example, with a stamp of 1000 a result at 1200 opens
    // settings, while one at 1500 does not.
    val completeLauncher = rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
        { granted -> action(); if (!granted && System.currentTimeMillis() - snoozeClock.longValue < 350L) openAppNotificationSettings(context) }
    )
    // The launcher and state are created before this return, so they stay registered across
    // compositions. The snooze check reads the clock only while composing, so the banner does not
    // reappear by itself once snoozeUntil passes.
    if (!visible || System.currentTimeMillis() < snoozeUntil) return
    // enabled is passed in the askedBefore slot, and onSettings is the hook run just before the
    // prompt launches.
    val turnOn = DialogCallback(context, enabled, onSettings, completeLauncher, snoozeClock)
    Box(
        modifier = Modifier.fillMaxWidth().heightIn(min = 72.dp).background(
            Brush.horizontalGradient(
                listOf(AppColors.highlight, AppColors.accent)
            )
        ).clickable(onClick = turnOn)
    ) {
        WeatherIcon(
            condition = WeatherCondition.PEEK_BELL,
            sizeDp = 84.dp,
            modifier = Modifier.align(Alignment.BottomStart).offset(x = (-18).dp, y = 14.dp),
            animated = !bellDimmed
        )
        // The 72 dp start padding keeps the text clear of the bell icon pinned at the bottom
        // start.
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
                face = HubBrushes.primaryButton,
                shadow = AppColors.ink,
                shape = AppShapes.button,
                label = stringResource(R.string.quest_notifications_turn_on),
                content = { NotificationBannerLambda(this) }
            )
            // Sized to the touch target and clipped to a circle, so the click ripple stays round.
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
 * Tries the app's notification settings page first. If starting it throws, the function falls back
 * to the app details page, and a failure there is not caught. NEW_TASK allows both intents to
 * start from a non-Activity context.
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
fun needsNotificationPermission(context: Context) =
    Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.POST_NOTIFICATIONS
    ) != PackageManager.PERMISSION_GRANTED || !NotificationManagerCompat.from(
        context
    ).areNotificationsEnabled()

/**
 * Requests the notification permission where the system still allows asking,
 * otherwise opens the notification settings.
 */
fun notificationPermissionClick(
	context: Context,
	askedBefore: Boolean,
	onRequest: () -> Unit,
	permissionLauncher: ActivityResultLauncher<String>,
	lastRequestAt: MutableLongState,
): () -> Unit = {
	// Walk the wrapper chain to find the hosting activity, if any.
	var current: Context = context
	var activity: Activity? = null
	while (current is ContextWrapper) {
		// If context is not a ContextWrapper, or no Activity appears in the chain, activity stays
		// null and the rationale check cannot pass.
		if (current is Activity) {
			activity = current
			break
		}
		current = current.baseContext
	}
	val sdk = Build.VERSION.SDK_INT
	if (sdk >= 33 &&
		ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED &&
		(!askedBefore || activity != null && activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"))
	) {
		// Stamped before launching, so the result callback can measure how quickly the answer came
		// back.
		lastRequestAt.longValue = System.currentTimeMillis()
		onRequest()
		permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
	} else {
		// Reached below API 33, when the permission is already granted, or when it was asked
		// before and no rationale is due. For example, askedBefore true with rationale false, or
		// with no activity found, lands here.
		openAppNotificationSettings(context)
	}
}
