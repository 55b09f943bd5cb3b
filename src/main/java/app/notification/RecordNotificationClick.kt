package app.notification

import app.account.callbacks.BannerData
import com.zalritec.khelwala.notification.NotificationViewModel

/** Records a click on the given banner. */
internal suspend fun recordNotificationClick(model: NotificationViewModel, item: BannerData) =
    model.repository.recordClick(item.id)
