/*
 * Builds the duel session for the chosen opponent mode and publishes it on the view model's
 * stateFlow. It first reads the player's login state, name, id, avatar and stored rating. Against
 * a bot or on one device it makes a ComputerGameSession, and online it makes a GameSessionClient.
 * All three share the view model's scope and report to viewModel.finished.
 */
package mind.ui

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.bot.SeatInfoBuilder
import com.zalritec.khelwala.feature.games.mind.MindViewModel
import game.BotRoster
import kotlinx.coroutines.flow.first

internal suspend fun setupMindGame(viewModel: MindViewModel) {
    val isGuest = !viewModel.prefs.isLoggedInFlow.first()
    // A null or blank name falls back to "You".
    val playerName = (if (isGuest) viewModel.prefs.getGuestName() else viewModel.prefs.userNameFlow.first())
        ?.takeUnless { it.isBlank() } ?: "You"
    // statusText holds the player's id here, with "local-1" when none is stored. It becomes the
    // local seat id against the bot and myUserId online.
    viewModel.statusText =
        (if (isGuest) viewModel.prefs.getGuestId() else viewModel.prefs.getUserId()) ?: "local-1"
    // Guests get no avatar.
    val selfAvatar = if (isGuest) null else viewModel.prefs.userAvatarFlow.first()
    // Ratings are stored per game type. The -1 default and takeIf turn a missing or non-positive
    // rating into null.
    val myRating = viewModel.appContext.applicationContext
        .getSharedPreferences("kw_mind_games", Context.MODE_PRIVATE)
        .getInt("rating_${viewModel.gameType.id}", -1)
        .takeIf { it > 0 }

    val session: DuelController = when (viewModel.mode) {
        OpponentMode.VS_COMPUTER -> {
            // An unknown or null botId falls back to the first roster bot.
            val bot = BotRoster.BOTS.firstOrNull { it.id == viewModel.botId } ?: BotRoster.BOTS.first()
            viewModel.bot = bot
            val botName = MindViewModel.displayName(bot)
            val seats = listOf(
                MindSeat(id = viewModel.statusText, name = playerName, avatar = selfAvatar, rating = myRating, isLocal = true),
                MindSeat(
                    id = "bot:${bot.id}",
                    name = botName,
                    avatar = null,
                    rating = bot.rating,
                    isComputer = true,
                    botTint = bot.tint,
                    botId = bot.id,
                ),
            )
            ComputerGameSession(
                scope = viewModel.viewModelScope,
                gameType = viewModel.gameType,
                mode = viewModel.mode,
                seats = seats,
                bot = bot,
                // Bot strength tier from its rating: 1, 2 or 3
                botSkill = when {
                    // For example, a rating of 1199 gives 1, 1200 to 1599 gives 2, and 1600 or
                    // more gives 3.
                    bot.rating < 1200 -> 1
                    bot.rating < 1600 -> 2
                    else -> 3
                },
                onFinished = viewModel::finished,
            )
        }
        OpponentMode.PASS_AND_PLAY -> {
            // Unset names default to "Player 1" and "Player 2". Only the first two resolved seats
            // are used, both as local seats with the ids p1 and p2.
            val defaultRoster = listOf((viewModel.player1 ?: "Player 1") to false, (viewModel.player2 ?: "Player 2") to false)
            val resolvedSeats = SeatInfoBuilder.buildSeatsWithDefaultRoster(selfAvatar, defaultRoster)
            ComputerGameSession(
                scope = viewModel.viewModelScope,
                gameType = viewModel.gameType,
                mode = viewModel.mode,
                seats = listOf(
                    MindSeat(id = "p1", name = resolvedSeats[0].name, avatar = resolvedSeats[0].avatar, isLocal = true),
                    MindSeat(id = "p2", name = resolvedSeats[1].name, avatar = resolvedSeats[1].avatar, isLocal = true),
                ),
                bot = null,
                botSkill = 3,
                onFinished = viewModel::finished,
            )
        }
        OpponentMode.ONLINE -> {
            // errorText is set to the access token, or to an empty string when there is none, and
            // that same value is passed as the session token.
            viewModel.errorText = viewModel.tokenProvider.accessToken.orEmpty()
            GameSessionClient(
                scope = viewModel.viewModelScope,
                game = viewModel.gameType,
                client = MindViewModel.cachedDefault.value,
                token = viewModel.errorText,
                _roomCode = viewModel.roomId.orEmpty(),
                myUserId = viewModel.statusText,
                listener = viewModel::finished,
            )
        }
    }
    // Assigned last, after every preference read has finished, so stateFlow only ever receives a
    // fully built session.
    viewModel.stateFlow.value = session
}
