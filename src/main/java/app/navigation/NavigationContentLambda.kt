/*
 * Calls navHost with both view models while composing. Both branches of kind make the same call,
 * so kind has no effect on what is shown.
 */
package app.navigation

import androidx.compose.runtime.Composable
import com.zalritec.khelwala.navigation.NavigationViewModel
import com.zalritec.khelwala.notification.NotificationViewModel

class NavigationContentLambda(
    private val model: NavigationViewModel,
    private val notificationModel: NotificationViewModel,
    private val kind: Int
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> NavHostKt.navHost(model, notificationModel)
            else -> NavHostKt.navHost(model, notificationModel)
        }
    }
}
