/*
 * Shows the notifications kept on this device and opens them. The screen asks NotificationInbox to
 * load, then draws whatever its inbox flow holds. A tap goes through openInboxItem, which rewrites
 * the stored list with markRead and then passes the tapped item to the caller's onOpen. markRead
 * returns the very same list object when the id is absent or already read, so no new list is built
 * in that case.
 */
package app.notification.inbox

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.ui.game.KwCard
import app.ui.game.KwHeroHeader
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

/** Marks the entry [id] read; the list is returned as it is when nothing changes. */
fun List<InboxItem>.markRead(id: String): List<InboxItem> =
    if (none { it.id == id && !it.read }) this else map { if (it.id == id) it.markRead() else it }

/** Opens [item]: marks it read, then hands it on to [onOpen], which follows its link. */
fun openInboxItem(context: Context, item: InboxItem, onOpen: (InboxItem) -> Unit) {
    // The list is marked read before onOpen runs, but onOpen gets the item as it was tapped, whose
    // read flag is still false.
    NotificationInbox.update(context) { it.markRead(item.id) }
    onOpen(item)
}

/**
 * The notification inbox (route "notifications"): the messages kept on this device, newest first,
 * unread ones marked with a dot. Tapping one marks it read and opens its link through [onOpen].
 */
@Composable
fun NotificationInboxScreen(onBack: () -> Unit, onOpen: (InboxItem) -> Unit) {
    val context = LocalContext.current
    // Keyed on Unit, so the load runs once each time the screen enters composition and again if it
    // comes back.
    LaunchedEffect(Unit) { NotificationInbox.load(context) }
    // Collected as state, so a load or the markRead update redraws the list.
    val items by NotificationInbox.inbox.collectAsState()
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        KwHeroHeader(stringResource(R.string.inbox_title), onBack)
        // An empty inbox shows only the centred empty message, with no list.
        if (items.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.inbox_empty), color = AppColors.textSecondary, style = Typography.body)
            }
        } else {
            LazyColumn(
                contentPadding = androidx.compose.foundation.layout.PaddingValues(Spacing.lg),
                verticalArrangement = Arrangement.spacedBy(Spacing.md),
            ) {
                // Rows are keyed by item id, which keeps them in place across updates; LazyColumn
                // fails if two items share an id.
                items(items, key = InboxTransform.itemId) { item ->
                    KwCard(Modifier.fillMaxWidth().clickable { openInboxItem(context, item, onOpen) }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The weight gives the text all the width left over, which pushes the
                            // unread dot to the row's end.
                            Column(Modifier.weight(1f)) {
                                Text(item.title, color = AppColors.textPrimary, style = Typography.title)
                                Text(item.body, color = AppColors.textSecondary, style = Typography.body)
                            }
                            // The dot only shows while the item is unread, and it goes once
                            // markRead's update redraws the row.
                            if (!item.read) {
                                Spacer(Modifier.width(Spacing.md))
                                Box(Modifier.size(Spacing.md).clip(CircleShape).background(AppColors.accent))
                            }
                        }
                    }
                }
            }
        }
    }
}
