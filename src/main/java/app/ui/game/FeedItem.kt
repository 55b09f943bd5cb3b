package app.ui.game

import reaction.Emoji

/** One reaction bubble on screen: [id] keys its animation, [userId] is the sender. */
data class FeedItem(val id: Long, val userId: String, val emoji: Emoji)
