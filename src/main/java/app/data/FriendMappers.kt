package app.data

import com.zalritec.khelwala.core.model.Friend
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.FriendRequestStatus
import com.zalritec.khelwala.core.model.FriendStatus
import com.zalritec.khelwala.core.model.GameInvite
import com.zalritec.khelwala.core.model.InviteStatus
import com.zalritec.khelwala.core.model.User
import com.zalritec.khelwala.core.network.model.FriendDto
import com.zalritec.khelwala.core.network.model.FriendRequestDto
import com.zalritec.khelwala.core.network.model.GameInviteDto
import com.zalritec.khelwala.core.network.model.UserDto
import java.time.Instant

/** ISO-8601 instant to epoch millis; null or unparsable gives 0. */
private fun isoMillis(s: String?): Long =
    s?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L

/** A missing phone or display name becomes an empty string; stats default to zero games. */
fun UserDto.toUser(): User = User(
    id = id,
    phone = phone ?: "",
    name = displayName ?: "",
    avatar = avatar,
    email = email,
    gamesPlayed = stats?.gamesPlayed ?: 0,
    gamesWon = stats?.gamesWon ?: 0,
    createdAt = isoMillis(createdAt),
)

/** A listed friend is an accepted friendship; the friend's user id is also the entry's id. */
fun FriendDto.toDomain(): Friend = Friend(
    id = id,
    user = User(id = id, phone = "", name = displayName ?: "", avatar = avatar, isOnline = isOnline),
    status = FriendStatus.ACCEPTED,
    addedAt = 0L,
)

/** Listed requests are the pending ones sent to this user. */
fun FriendRequestDto.toDomain(): FriendRequest = FriendRequest(
    id = id,
    fromUser = fromUser?.toUser() ?: User(id = "", phone = "", name = ""),
    toUserId = "",
    status = FriendRequestStatus.PENDING,
    createdAt = isoMillis(createdAt),
)

/** The sender comes from the nested user when present, else from the flat sender fields. */
fun GameInviteDto.toDomain(): GameInvite = GameInvite(
    id = id,
    fromUser = fromUser?.toUser()
        ?: User(id = fromUserId ?: "", phone = "", name = senderName, avatar = senderAvatar),
    toUserId = toUserId ?: "",
    roomId = roomId,
    roomCode = roomCode,
    gameMode = gameMode,
    gameType = gameType,
    status = InviteStatus.entries.firstOrNull { it.name.equals(status, ignoreCase = true) }
        ?: InviteStatus.PENDING,
    expiresAt = isoMillis(expiresAt),
    createdAt = isoMillis(createdAt),
)
