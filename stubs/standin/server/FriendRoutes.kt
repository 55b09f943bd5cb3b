// Stand-in for the game's server, which can't be had here: its friends endpoints (friends, requests,
// search, blocks, reports, game invites, presence, counts) as the app's FriendsApi calls them.
package standin.server

internal fun Router.friendRoutes(store: Store) {
    get("api/friends") { call ->
        val me = call.me()
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val limit = call.queryInt("limit", 20).coerceIn(1, 100)
        val all = store.friendships.filter { it.a == me.id || it.b == me.id }
        val friends = all.drop((page - 1) * limit).take(limit).map { f ->
            val friend = store.user(f.other(me.id))!!
            // A friend is the person (id = their user id), with a nested user and the flat fields.
            mapOf(
                "id" to friend.id, "friendshipId" to f.id, "friendId" to friend.id, "userId" to friend.id, "user" to store.userJson(friend),
                "displayName" to friend.displayName, "avatar" to friend.avatar, "status" to "accepted",
                "isOnline" to store.online(friend), "lastSeen" to Store.iso(friend.lastSeen),
                "since" to Store.iso(f.since), "createdAt" to Store.iso(f.since),
            )
        }
        mapOf(
            "success" to true, "friends" to friends,
            "pagination" to mapOf("page" to page, "limit" to limit, "total" to all.size, "totalPages" to (all.size + limit - 1) / limit),
        )
    }

    get("api/friends/blocked") { call ->
        val me = call.me()
        val users = store.blocks[me.id].orEmpty().mapNotNull { store.user(it) }
            .map { mapOf("id" to it.id, "displayName" to it.displayName, "avatar" to it.avatar) }
        mapOf("success" to true, "users" to users)
    }

    get("api/friends/search") { call ->
        val me = call.me()
        val query = call.query("query")?.trim().orEmpty()
        val users = if (query.isEmpty()) emptyList() else store.users.values.filter {
            it.id != me.id && !store.blocked(me.id, it.id) &&
                (it.id == query || it.displayName?.contains(query, ignoreCase = true) == true)
        }.take(20).map { store.userJson(it, viewer = me.id) }
        mapOf("success" to true, "users" to users)
    }

    get("api/friends/requests") { call ->
        val me = call.me()
        val incoming = store.requests.filter { it.to == me.id }.map { r ->
            val from = store.user(r.from)!!
            mapOf(
                "id" to r.id, "fromUserId" to from.id, "fromUser" to store.userJson(from), "toUserId" to r.to,
                "status" to "pending", "createdAt" to Store.iso(r.createdAt),
            )
        }
        mapOf("success" to true, "requests" to incoming)
    }

    get("api/friends/notification-counts") { call ->
        val me = call.me()
        mapOf(
            "success" to true,
            "friendRequests" to store.requests.count { it.to == me.id },
            "gameInvites" to liveInvites(store, me.id).size,
            "unreadNotifications" to activeNotices(store, me.id, "logged_in").size,
        )
    }

    post("api/friends/presence/heartbeat") { call ->
        call.me().lastSeen = store.now()
        mapOf("success" to true)
    }

    post("api/friends/report") { call ->
        val me = call.me()
        val target = call.required("reportedUserId", "reportedId")
        val reason = call.required("reason")
        if (target == me.id) throw HttpError(400, "You cannot report yourself")
        if (store.user(target) == null) throw HttpError(404, "User not found")
        if (store.reports.any { it.reporter == me.id && it.reported == target }) throw HttpError(409, "Already reported")
        val report = Report(Store.newId(), me.id, target, reason, call.str("note", "details"), call.str("roomId"), store.now())
        store.reports += report
        mapOf("success" to true, "message" to "Report received", "data" to mapOf("id" to report.id))
    }

    post("api/friends/request") { call ->
        val me = call.me()
        val target = call.required("friendId", "userId", "toUserId")
        if (target == me.id) throw HttpError(400, "Cannot send a request to yourself")
        if (store.user(target) == null) throw HttpError(404, "User not found")
        if (store.blocked(me.id, target)) throw HttpError(403, "Cannot send a request to this user")
        if (store.areFriends(me.id, target)) throw HttpError(409, "Already friends")
        if (store.requests.any { it.from == me.id && it.to == target }) throw HttpError(409, "Request already pending")
        // Asking someone who has already asked you makes you friends.
        val theirs = store.requests.firstOrNull { it.from == target && it.to == me.id }
        if (theirs != null) {
            befriend(store, theirs)
            return@post Router.json(200, mapOf("success" to true, "message" to "Friend request accepted", "status" to "accepted"))
        }
        val request = FriendRequest(Store.newId(), me.id, target, store.now())
        store.requests += request
        Router.json(201, mapOf("success" to true, "message" to "Friend request sent", "requestId" to request.id))
    }

    post("api/friends/accept/{requestId}") { call ->
        val me = call.me()
        val request = store.requests.firstOrNull { it.id == call.param("requestId") && it.to == me.id }
            ?: throw HttpError(404, "Request not found")
        befriend(store, request)
        mapOf("success" to true, "message" to "Friend request accepted")
    }

    post("api/friends/reject/{requestId}") { call ->
        val me = call.me()
        val request = store.requests.firstOrNull { it.id == call.param("requestId") && it.to == me.id }
            ?: throw HttpError(404, "Request not found")
        store.requests -= request
        mapOf("success" to true, "message" to "Friend request rejected")
    }

    // Taken both with the user in the path (FriendsApi) and in a body (as FriendsRepositoryImpl sends it).
    for (path in listOf("api/friends/block/{userId}", "api/friends/block")) {
        post(path) { call -> block(store, call.me(), call.params["userId"] ?: call.required("blockedId", "userId")) }
        delete(path) { call -> unblock(store, call.me(), call.params["userId"] ?: call.required("blockedId", "userId")) }
    }

    // A friend is named by the friendship's id or by the friend's user id.
    delete("api/friends/{friendId}") { call ->
        val me = call.me()
        val id = call.param("friendId")
        val friendship = store.friendships.firstOrNull {
            (it.a == me.id || it.b == me.id) && (it.id == id || it.other(me.id) == id)
        } ?: throw HttpError(404, "Friendship not found")
        unfriend(store, friendship)
        mapOf("success" to true, "message" to "Friend removed")
    }

    post("api/friends/invite") { call ->
        val me = call.me()
        val friend = call.required("friendId", "toUserId")
        if (!store.areFriends(me.id, friend)) throw HttpError(403, "You can only invite friends")
        val room = call.str("roomId")?.let { store.rooms[it] ?: throw HttpError(404, "Room not found") }
        val invite = liveInvites(store, friend).firstOrNull { it.from == me.id && it.roomId == room?.id }
            ?: GameInvite(
                Store.newId(), me.id, friend, room?.id, room?.code ?: call.str("roomCode"),
                call.str("gameType") ?: room?.gameType, call.str("gameMode", "mode") ?: room?.mode,
                store.now(), store.now().plusSeconds(INVITE_SECONDS),
            ).also { store.invites += it }
        mapOf("success" to true, "data" to inviteJson(store, invite))
    }

    get("api/friends/invites") { call ->
        mapOf("success" to true, "data" to liveInvites(store, call.me().id).map { inviteJson(store, it) })
    }

    post("api/friends/invites/accept/{inviteId}") { call ->
        val me = call.me()
        val invite = store.invites.firstOrNull { it.id == call.param("inviteId") && it.to == me.id && it.status == "pending" }
            ?: throw HttpError(404, "Invite not found")
        if (invite.expiresAt.isBefore(store.now())) throw HttpError(410, "Invite expired")
        val room = invite.roomId?.let { store.rooms[it] } ?: throw HttpError(404, "Room not found")
        joinRoom(store, room, me)
        invite.status = "accepted"
        mapOf("success" to true, "data" to mapOf("roomId" to room.id, "room" to roomJson(room)))
    }

    post("api/friends/invites/decline/{inviteId}") { call ->
        val me = call.me()
        val invite = store.invites.firstOrNull { it.id == call.param("inviteId") && it.to == me.id && it.status == "pending" }
            ?: throw HttpError(404, "Invite not found")
        invite.status = "declined"
        mapOf("success" to true, "message" to "Invite declined")
    }
}

private fun befriend(store: Store, request: FriendRequest) {
    store.requests.removeIf { (it.from == request.from && it.to == request.to) || (it.from == request.to && it.to == request.from) }
    if (!store.areFriends(request.from, request.to)) store.friendships += Friendship(Store.newId(), request.from, request.to, store.now())
}

/** Ends a friendship and what rests on it: buddy pairs and pending game invites between the two. */
private fun unfriend(store: Store, f: Friendship) {
    store.friendships -= f
    store.buddies.removeIf { (it.inviter == f.a && it.invitee == f.b) || (it.inviter == f.b && it.invitee == f.a) }
    store.invites.removeIf { (it.from == f.a && it.to == f.b) || (it.from == f.b && it.to == f.a) }
}

private fun block(store: Store, me: User, target: String): Any {
    if (target == me.id) throw HttpError(400, "You cannot block yourself")
    if (store.user(target) == null) throw HttpError(404, "User not found")
    if (!store.blocks.getOrPut(me.id) { linkedSetOf() }.add(target)) throw HttpError(409, "User already blocked")
    store.friendships.filter { (it.a == me.id && it.b == target) || (it.a == target && it.b == me.id) }.forEach { unfriend(store, it) }
    store.requests.removeIf { (it.from == me.id && it.to == target) || (it.from == target && it.to == me.id) }
    return mapOf("success" to true, "message" to "User blocked")
}

private fun unblock(store: Store, me: User, target: String): Any {
    if (store.blocks[me.id]?.remove(target) != true) throw HttpError(404, "User is not blocked")
    return mapOf("success" to true, "message" to "User unblocked")
}

/** Pending, unexpired invites to [userId]. */
internal fun liveInvites(store: Store, userId: String): List<GameInvite> =
    store.invites.filter { it.to == userId && it.status == "pending" && it.expiresAt.isAfter(store.now()) }

private fun inviteJson(store: Store, invite: GameInvite): Map<String, Any?> {
    val from = store.user(invite.from)
    return mapOf(
        "id" to invite.id, "fromUserId" to invite.from, "fromUser" to from?.let { store.userJson(it) },
        "fromUserName" to from?.displayName, "fromUserAvatar" to from?.avatar, "toUserId" to invite.to,
        "roomId" to invite.roomId, "roomCode" to invite.roomCode, "gameMode" to invite.gameMode,
        "gameType" to invite.gameType, "status" to invite.status,
        "expiresAt" to Store.iso(invite.expiresAt), "createdAt" to Store.iso(invite.createdAt),
    )
}

private const val INVITE_SECONDS = 300L
