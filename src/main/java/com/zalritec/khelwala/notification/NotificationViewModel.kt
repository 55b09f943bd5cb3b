package com.zalritec.khelwala.notification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.callbacks.BannerData
import app.account.callbacks.BannerType
import app.bot.SuccessResult
import app.notification.NotificationUiState
import app.notification.processBroadcastQueue
import app.notification.recordNotificationClick
import com.zalritec.khelwala.core.model.AppNotification
import com.zalritec.khelwala.core.model.NotificationType
import com.zalritec.khelwala.domain.repository.NotificationRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The in-app banners: the server's active notifications (for a guest or the signed-in user, as the
 * repository asks) are queued and shown one at a time; each is dismissed by the user or after five
 * seconds (processBroadcastQueue), and marked read; a click on its action is recorded.
 */
@HiltViewModel
class NotificationViewModel @Inject constructor(
    val repository: NotificationRepository,
) : ViewModel() {

    val mutableState = MutableStateFlow(NotificationUiState())
    val uiState: MutableStateFlow<NotificationUiState> get() = mutableState
    val state: StateFlow<NotificationUiState> = mutableState.asStateFlow()

    /** Banners fetched and not yet shown, oldest first. */
    val pendingItems = ArrayDeque<BannerData>()
    private var queueJob: Job? = null

    init {
        viewModelScope.launch {
            repository.getUnreadCount().collect { count -> mutableState.update { it.copy(unreadCount = count) } }
        }
    }

    /** Fetches the active notifications and shows them in turn; a failed fetch changes nothing. */
    fun refresh() {
        viewModelScope.launch {
            val result = repository.getActiveNotifications()
            if (result is SuccessResult) {
                val shown = state.value.banner?.id
                pendingItems.clear()
                pendingItems.addAll(result.data.filter { it.id != shown }.map { it.toBanner() })
                if (state.value.banner == null) showNext()
            }
        }
    }

    /** Hides the current banner, marks it read and goes on to the next one. */
    fun dismissCurrent() {
        val current = state.value.banner ?: return
        mutableState.update { it.copy(banner = null, isVisible = false) }
        viewModelScope.launch { repository.markAsRead(current.id) }
        showNext()
    }

    /** The banner's action was tapped: the click is recorded and the banner dismissed. */
    fun onBannerClick(banner: BannerData) {
        viewModelScope.launch { recordNotificationClick(this@NotificationViewModel, banner) }
        dismissCurrent()
    }

    private fun showNext() {
        queueJob?.cancel()
        queueJob = viewModelScope.launch { processBroadcastQueue(this@NotificationViewModel) }
    }

    private fun AppNotification.toBanner() = BannerData(
        id = id,
        title = title,
        message = message,
        type = when (type) {
            NotificationType.INFO -> BannerType.INFO
            NotificationType.SUCCESS -> BannerType.SUCCESS
            NotificationType.WARNING -> BannerType.WARNING
            NotificationType.PROMO -> BannerType.PROMO
            NotificationType.UPDATE -> BannerType.NEW
        },
        actionText = actionText.orEmpty(),
        actionUrl = actionUrl.orEmpty(),
    )
}
