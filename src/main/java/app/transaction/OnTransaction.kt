package app.transaction

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import android.content.Intent
import app.notification.PendingRoomJoin
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Home's invite callback (kind 3): an accepted invite's room opens in its lobby; the navigation host
 * opens the pending room (GameInvites.pendingInvite).
 */
class OnTransaction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val navigationViewModel: NavigationViewModel,
    private val launcher: ActivityResultLauncher<Intent>,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(roomId: String) {
        PendingRoomJoin.pendingRoomId.value = roomId
    }
}
