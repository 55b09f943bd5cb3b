package app.home

/** Navigate to the lobby of room [roomId]. */
data class NavigateToRoomLobby(val roomId: String) : HomeSideEffect.NavigateToOnline(roomId)
