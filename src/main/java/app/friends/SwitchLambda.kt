/*
 * Provides a composable empty-list layout and factory functions that build the callbacks screens
 * hand to Compose effects and click or result events. Each factory captures its arguments and
 * returns a lambda, so nothing runs until the caller invokes it. The lifecycle factory creates a
 * new observer each time the effect starts and removes that same instance on dispose, so an
 * observer is registered only while the effect is active. The navigation factory sets the shared
 * flag before the controller call, so the caller can check that flag afterwards.
 */
package app.friends

import aigame.startAiGame
import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.LifecycleOwner
import com.zalritec.khelwala.app.account.actions.AccountAction
import callbacks.LauncherResultCallback
import app.ui.game.EmojiAsset
import app.ui.game.KwLottie
import app.ui.theme.AppColors
import app.ui.theme.Typography
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.feature.home.HomeViewModel
import matchsearch.LobbyPlayer
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import m0.A_2
import m0.k
import m0.v
import observers.HomeLifecycleObserver

/** Centered icon, title, subtitle and optional action shown when a list is empty. */
@Composable
fun EmptyState(
    icon: EmojiAsset,
    title: String,
    subtitle: String,
    action: (@Composable () -> Unit)? = null,
) {
    // Putting the block in a single-item LazyColumn lets the whole empty state scroll when it is
    // taller than the space it is given.
    LazyColumn {
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Spacing.large),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                KwLottie(icon, Modifier.size(Dimens.emptyStateIconSize))
                // A medium gap separates the icon from the title, while the subtitle sets its gap
                // with its own top padding rather than a spacer.
                Spacer(Modifier.height(Spacing.medium))
                Text(
                    text = title,
                    color = AppColors.textPrimary,
                    textAlign = TextAlign.Center,
                    style = Typography.title,
                )
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = Spacing.small),
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = Typography.body,
                )
                // The large spacer is added only together with the action, so an empty state
                // without an action ends at the subtitle with no trailing gap.
                if (action != null) {
                    Spacer(Modifier.height(Spacing.large))
                    action()
                }
            }
        }
    }
}

/** Keeps the home lifecycle observer registered while the effect is active. */
fun homeLifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    homeViewModel: HomeViewModel,
    context: Context,
    state: MutableState<Boolean>,
): DisposableEffectScope.() -> DisposableEffectResult = {
    val observer = HomeLifecycleObserver(homeViewModel, context, state)
    lifecycleOwner.lifecycle.addObserver(observer)
    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}

/** Closes the action menu and opens the target for the chosen action. */
fun accountActionHandler(
    player: LobbyPlayer,
    menuTarget: MutableState<LobbyPlayer?>,
    secondActionTarget: MutableState<LobbyPlayer?>,
    thirdActionTarget: MutableState<LobbyPlayer?>,
): (AccountAction) -> Unit = { action ->
    menuTarget.value = null
    when (action.ordinal) {
        // Matching on ordinal ties this to the declaration order of AccountAction. Ordinal 1 opens
        // the second target and ordinal 2 the third, while ordinal 0 or any later constant only
        // closes the menu, because the menu is cleared before the match. Reordering the enum
        // changes which target opens.
        1 -> secondActionTarget.value = player
        2 -> thirdActionTarget.value = player
    }
}

/**
 * The handler returns right away. The log line is written first, then startAiGame runs in a
 * coroutine launched on the given scope, so it is cancelled together with that scope rather than
 * finishing before the handler returns.
 */
fun aiGameStartedHandler(
    scope: CoroutineScope,
    context: Context,
    navigationViewModel: NavigationViewModel,
    launcher: LauncherResultCallback,
): (AIGameResult) -> Unit = { aiGameResult ->
    Logger.debug(
        "AI Game started: roomId=" + aiGameResult.roomId + ", players=" + aiGameResult.room.players.size
    )
    scope.launch { startAiGame(context, navigationViewModel, aiGameResult, launcher) }
}

/** Marks the navigation as done and adds the entry to the back stack. */
fun backStackEntryHandler(
    navigated: Ref.BooleanRef,
    controller: A_2,
    node: v,
    args: Bundle?,
): (k) -> Unit = { entry ->
    navigated.element = true
    controller.a(node, args, entry, emptyList())
}
