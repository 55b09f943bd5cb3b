package app.navigation

import android.content.Context
import androidx.navigation.NavHostController
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.navigation.NavigationViewModel

class GameLaunchCoroutine(private val navigationViewModel: NavigationViewModel, private val context: Context, private val roomId: String, private val playersJson: String, private val seats: Int, private val playerCount: Int, private val navigator: NavHostController) {


    suspend fun invokeSuspend() {
                val token = navigationViewModel.preferencesStore.getAccessTokenBlocking()
                val uid = navigationViewModel.preferencesStore.getUserId()
                // Needs both a token and a user id, otherwise nothing launches and the screen
                // stays where it is.
                if (token != null && uid != null) {
                    val intent = GameActivity.createGameIntent(context, roomId, roomId, token, uid, playersJson, seats, playerCount, false)
                    context.startActivity(intent)
                    // After starting the activity it returns home. popUpTo returns to the home entry
                    // that is there, rather than stacking a second one above the hub and the search.
                    navigator.navigate("home") { launchSingleTop = true; popUpTo("home") }
                }
    }

}
