package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel

internal suspend fun HomeViewModel.LoadHomeData(): Any? = intent {
    // When this returns true, neither friend requests nor invites are refreshed.
    if (readPreferenceValue()) return@intent
    // Refresh friend requests and game invites.
    friendsRepository.getFriendRequests()
    friendsRepository.getGameInvites()
}
