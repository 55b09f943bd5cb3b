package app.handlers

import com.zalritec.khelwala.notification.NotificationViewModel

/**
 * The in-app banner's action (kind 29 of the scaffold's click handlers): the banner shown now is
 * opened, which records the click and dismisses it ([NotificationViewModel.onBannerClick]).
 */
class ClickHandler(private val viewModel: NotificationViewModel, private val kind: Int) : (String) -> Unit {
    override fun invoke(actionUrl: String) {
        viewModel.state.value.banner?.let(viewModel::onBannerClick)
    }
}
