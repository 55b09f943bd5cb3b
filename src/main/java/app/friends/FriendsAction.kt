package app.friends

/**
 * The friends screen's one-off effects: messages (ShowError, ShowSuccess, ShowMessage), the Undo
 * offer after declining a request (OfferUndoReject) and the room to open for a challenge
 * (OpenInviteRoom).
 */
sealed class FriendsAction
