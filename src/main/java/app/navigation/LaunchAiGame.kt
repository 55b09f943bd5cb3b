/*
 * Starts GameActivity for an AI game result through the caller's launcher. Credentials are chosen
 * by whether the room is offline, the room's players are serialised to a JSON array, and the room,
 * player and auth values go in as intent extras. The activity's result comes back through the
 * launcher's own callback. When a token or user id is missing, nothing is launched: an error is
 * logged and a toast is shown.
 */
package app.navigation

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import app.game2.OfflineRooms
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.navigation.NavigationViewModel
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject

// launchAiGame, moved out of NavHostKt.kt (which comes with the navigation graph) with the game activity it starts:
// home's NavigateToAIGame opens the offline room's game through it.

suspend fun launchAiGame(
    context: Context,
    viewModel: NavigationViewModel,
    result: AIGameResult,
    launcher: ActivityResultLauncher<Intent>
) {
    // Offline rooms use the fixed token "offline" and the first non-AI player's id; other rooms
    // read both values from authRepository.
    val isOffline = OfflineRooms.isOfflineRoom(result.roomId)
    val accessToken = if (isOffline) "offline" else viewModel.authRepository.getAuthToken()
    val userId = if (isOffline) result.room.players.firstOrNull { !it.isAI }?.userId else viewModel.authRepository.getUserId()
    // Both values must be present for the launch to go ahead.
    if (accessToken != null && userId != null) {
        val jSONArray = JSONArray()
        for (aIPlayer in result.room.players) {
            val jSONObject = JSONObject()
            jSONObject.put("userId", aIPlayer.userId)
            jSONObject.put("displayName", aIPlayer.displayName)
            jSONObject.put("avatar", aIPlayer.avatar)
            jSONObject.put("playerIndex", aIPlayer.playerIndex)
            jSONObject.put("color", aIPlayer.color)
            jSONObject.put("isAI", aIPlayer.isAI)
            // Each player's pawns are nested as a JSON array inside that player's object.
            jSONObject.put("pawns", JSONArray(aIPlayer.pawns))
            jSONArray.put(jSONObject)
        }
        val string = jSONArray.toString()
        val roomId = result.roomId
        val gameId = result.gameId
        // For example, a four-player offline room gives player_count 4.
        val size = result.room.players.size
        val currentTurn = result.room.currentTurn
        launcher.launch(
            Intent(context, GameActivity::class.java).apply {
                putExtra("room_id", roomId)
                putExtra("game_id", gameId)
                putExtra("auth_token", accessToken)
                putExtra("user_id", userId)
                putExtra("ws_url", "https://ws.game.example")
                putExtra("pass_and_play", false)
                // Every launch made here is marked as an AI game and never as pass and play.
                putExtra("is_ai_game", true)
                putExtra("ai_players_json", string)
                putExtra("player_count", size)
                putExtra("current_turn", currentTurn)
            }
        )
    } else {
        // Only whether the token was present is logged, never its value.
        Logger.error("Cannot launch game: authToken=${if (accessToken != null) "<redacted>" else null}, userId=$userId")
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, context.getString(R.string.error_something_went_wrong), 0).show()
    }
}
