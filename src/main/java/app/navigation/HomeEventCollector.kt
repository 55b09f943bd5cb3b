package app.navigation

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.navigation.NavController
import app.home.HomeEvent
import app.home.NavigateToAIGame
import app.home.NavigateToLudo
import app.home.ShowError
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * SideEffectHandler's kind 0, moved out of SideEffectHandler.kt (whose kinds 1 and 2 are the carrom
 * and snakes activities'): home's events on a game hub start the game against the computer in the
 * game activity ([launchAiGame]), open Ludo's four-player quick match or show an error.
 */
internal class HomeEventCollector(
    private val scope: CoroutineScope,
    private val navigator: NavController,
    private val context: Context,
    private val screen: NavigationViewModel,
    private val state: ActivityResultLauncher<Intent>,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
                when (val event = value as HomeEvent) {
                    is NavigateToAIGame -> scope.launch {
                        launchAiGame(context, screen, event.aiGameResult, state)
                    }
                    is NavigateToLudo -> navigator.navigate(
                        GameViewModel2.createLink(
                            "4P",
                            "ludo",
                        ),
                    )
                    is ShowError -> {
                        Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                    }
                }
    }
}
