package app.data

/** Which friendship action ran, so FriendsRepositoryImpl knows its "already done" answers. */
enum class AlreadyDoneAction { SEND, RESPOND, REMOVE, BLOCK, UNBLOCK }
