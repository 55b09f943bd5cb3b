package streak.ui

import app.data.AppEventCollector
import com.zalritec.khelwala.feature.home.streak.StreakViewModel

// Forwards the view model's events until the calling coroutine is cancelled.
suspend fun StreakViewModel.collectEvents(navAction: () -> Unit): Nothing =
    events.collect(AppEventCollector(navAction, 4))
