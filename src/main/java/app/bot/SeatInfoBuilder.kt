package app.bot

import app.helpers.isValidImageUrl

/**
 * Utility object that converts per-seat data ([ownerSeats]) into
 * [LocalSeatInfo] objects.
 */
object SeatInfoBuilder {

    /**
     * Build a list of [LocalSeatInfo] for the given players.
     *
     * @param ownerName   Avatar value for the owner seat; it is trimmed and
     *                    dropped unless it passes [isValidImageUrl].
     * @param ownerSeats  One entry per seat: (playerName, isComputer).
     * @param rosterBots  The bot roster passed to [BotRoster.assignBots].
     * @return            An ArrayList of [LocalSeatInfo] — one per seat,
     *                    in the same order as [ownerSeats].
     */
    fun buildSeats(
        ownerName: String?,
        ownerSeats: List<Pair<String, Boolean>>,
        rosterBots: List<BotProfile>
    ): ArrayList<LocalSeatInfo> {
        // parallel list: one flag per seat, marking whether the seat is a bot
        val isBotByIndex = ownerSeats.map { it.second }

        // bot profiles by seat index; null where no profile was assigned
        val assignedBotProfiles = BotRoster.assignBots(isBotByIndex, rosterBots)

        // the first seat that isn't a bot is the owner seat
        val ownerSeatIndex = ownerSeats.indexOfFirst { !it.second }.takeIf { it >= 0 } ?: -1

        // avatar for the owner seat, kept only if valid
        val gameAvatarKey = ownerName?.trim()?.takeIf { isValidImageUrl(it) }

        // build one LocalSeatInfo per seat
        return ownerSeats.mapIndexed { index, (playerName, isComputer) ->
            val botProfile = assignedBotProfiles[index]
            // A computer seat with no assigned profile falls through to the human branch. It is
            // recorded with isComputer = false, but it can never be the owner.
            if (isComputer && botProfile != null) {
                // bot seat — uses roster profile for avatar and display name
                LocalSeatInfo(
                    name = botProfile.name,
                    avatar = botProfile.avatarKey(),
                    isComputer = true,
                    isOwner = false
                )
            } else {
                // human seat — only the owner seat gets the avatar
                val avatar = if (index == ownerSeatIndex) gameAvatarKey else null
                // The owner is the first seat not flagged as a computer. If every seat is a
                // computer, ownerSeatIndex is -1 and no seat is owner or gets the avatar.
                LocalSeatInfo(
                    name = playerName,
                    avatar = avatar,
                    isComputer = false,
                    isOwner = index == ownerSeatIndex
                )
            }
        }.toCollection(ArrayList())
    }

    /**
     * Convenience overload that uses [BotRoster.current] as the roster.
     */
    fun buildSeatsWithDefaultRoster(
        ownerName: String?,
        ownerSeats: List<Pair<String, Boolean>>
    ): ArrayList<LocalSeatInfo> =
        buildSeats(ownerName, ownerSeats, BotRoster.current)
}
