/*
 * Used as the collector by RouteEventObserver with kind 0, CombinedStateCollector with kind 1 and
 * LoadingStateObserver with kind 2. Kind 0 writes each pending route, or null, into
 * mutableErrorMessage. Kind 1 starts token work on another scope without waiting for it. The
 * default branch runs only when it receives true.
 */
package app.navigation

import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.navigation.NavigationViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// kind 0 handles pending routes, 1 the combined push-registration state, other values the language flag.
class NavigationFlowCollector(
    private val model: NavigationViewModel,
    private val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> model.mutableErrorMessage.value = value as String?
            1 -> {
                // Only the first element of the pair is read, so a change of user id alone, with
                // the flag still false, does nothing.
                if ((value as Pair<*, *>).first as Boolean) {
                    val context = model.context
                    val entryPoint = EntryPointAccessors.fromApplication(
                        context.applicationContext,
                        PushEntryPoint::class.java
                    )
                    // The token work is launched on PushTokenManager.scope, so emit returns
                    // straight away and collection is not held up by the fetch.
                    PushTokenManager.scope.launch {
                        val pushManager = entryPoint.pushManager()
                        val fcmToken = pushManager.fetchFcmToken()
                        // A null token is not stored, so the earlier saved token and its refresh
                        // time stay as they were.
                        if (fcmToken != null) {
                            val preferencesStore = entryPoint.preferencesStore()
                            preferencesStore.setFcmToken(fcmToken, tokenRefreshedAt = System.currentTimeMillis())
                        }
                    }
                }
            }
            else -> if (value as Boolean) {
                // The task is launched in viewModelScope, while updateCheckPending(false) runs at
                // once without waiting for the task. A false value does nothing.
                model.viewModelScope.launch { LanguageSelectedTask(model).invoke() }
                model.updateCheckPending(false)
            }
        }
    }
}
