package app.account

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.auth2.PreferencesStore
import app.auth2.PreferencesTokenProvider
import app.bot.LocaleManager
import app.data.AuthRepositoryImpl
import app.data.EngagementRepositoryImpl
import app.data.FriendsRepositoryImpl
import app.data.GameRepositoryImpl
import app.data.HistoryRepositoryImpl
import app.data.LeaderboardRepositoryImpl
import com.zalritec.khelwala.core.network.SessionManager
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator
import com.zalritec.khelwala.core.network.model.EngagementJson
import com.zalritec.khelwala.domain.usecase.history.GetGameHistoryUseCase
import com.zalritec.khelwala.feature.account.AccountViewModel
import com.zalritec.khelwala.feature.history.HistoryViewModel
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import standin.server.StandInServer

/**
 * The app's objects as app/di2's SwitchProvider and ViewModelFactory make them, pointed at a
 * stand-in server; [me] ("Asha") is signed in, and [seeded] users act through their own clients.
 */
class StandInApp {
    val server = StandInServer()
    val context: Context = ApplicationProvider.getApplicationContext()
    val prefs = PreferencesStore(context)
    private val moshi = NetworkModule.provideMoshi()
    private val retrofit: Retrofit
    val me: StandInServer.SeededUser

    init {
        // baseUrl is set first, before any Retrofit instance is built; it is a shared field on
        // NetworkModule, so the last StandInApp created wins.
        NetworkModule.baseUrl = server.start().toString()
        val logging = NetworkModule.provideLoggingInterceptor()
        val session = SessionManager()
        val tokens = PreferencesTokenProvider(prefs)
        val refreshApi = NetworkModule.provideRefreshAuthApi(
            NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi),
        )
        // The main client carries the app's auth interceptor and refresh authenticator, both
        // reading tokens from prefs.
        val client = NetworkModule.provideOkHttpClient(
            context, logging, AuthInterceptor(tokens, refreshApi, session), TokenRefreshAuthenticator(tokens, refreshApi, session),
        )
        retrofit = NetworkModule.provideRetrofit(client, moshi)
        me = server.seedUser("Asha")
        runBlocking {
            // Preferences are cleared first so nothing from an earlier test survives; the access
            // token is then marked to expire 3_600_000 ms (one hour) from now.
            prefs.clearAll()
            prefs.saveTokens(me.accessToken, me.refreshToken, System.currentTimeMillis() + 3_600_000L)
            prefs.saveUser(me.id, "Asha", "", null)
        }
    }

    fun auth() = AuthRepositoryImpl(NetworkModule.provideAuthApi(retrofit), prefs)
    /**
     * The default user goes through the shared retrofit; any other seeded user gets a client from
     * retrofitOf.
     */
    fun friends(user: StandInServer.SeededUser = me) = FriendsRepositoryImpl(NetworkModule.provideFriendsApi(retrofitOf(user)))
    fun games(user: StandInServer.SeededUser = me) = GameRepositoryImpl(NetworkModule.provideGameApi(retrofitOf(user)))

    fun accountViewModel() = AccountViewModel(prefs, auth(), LocaleManager(), friends(), context)

    fun historyViewModel() = HistoryViewModel(
        GetGameHistoryUseCase(HistoryRepositoryImpl(NetworkModule.provideHistoryApi(retrofit))),
        prefs,
        EngagementRepositoryImpl(context, NetworkModule.provideEngagementApi(retrofit), prefs, EngagementJson(moshi)),
    )

    fun matchSearchViewModel(mode: String, game: String) = MatchSearchViewModel(
        SavedStateHandle(mapOf("mode" to mode, "game" to game)), games(), prefs, PreferencesTokenProvider(prefs),
        LeaderboardRepositoryImpl(NetworkModule.provideLeaderboardApi(retrofit)),
    )

    fun createRoomViewModel() = CreateRoomViewModel(games(), NetworkModule.provideFriendsApi(retrofit), friends(), prefs)

    fun navigationViewModel() = com.zalritec.khelwala.navigation.NavigationViewModel(
        prefs, NetworkModule.provideSettingsApi(retrofit), friends(), auth(), context as android.app.Application,
    )

    fun homeViewModel() = com.zalritec.khelwala.feature.home.HomeViewModel(
        context, com.zalritec.khelwala.domain.usecase.game.CreateAIGameUseCase(games()), friends(), prefs,
        EngagementRepositoryImpl(context, NetworkModule.provideEngagementApi(retrofit), prefs, EngagementJson(moshi)),
    )

    fun leaderboardViewModel() = LeaderboardViewModel(LeaderboardRepositoryImpl(NetworkModule.provideLeaderboardApi(retrofit)), prefs)

    /** A client carrying [user]'s token, as that user's own app would send it. */
    private fun retrofitOf(user: StandInServer.SeededUser): Retrofit = if (user == me) retrofit else {
        // This client has no logging, token refresh or authenticator; it adds the user's access
        // token to every request, so that token must stay valid for the whole test.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${user.accessToken}").build())
        }.build()
        NetworkModule.provideRetrofit(client, moshi)
    }

    /** [winner] beats [loser] in one finished two-player room of [game]. */
    fun play(winner: StandInServer.SeededUser, loser: StandInServer.SeededUser, game: String = "ludo") = runBlocking {
        // The cast to SuccessResult, and the !! on the room code below, make a failed room
        // creation throw here.
        val room = (games(winner).createRoom(com.zalritec.khelwala.core.model.GameMode.TWO_PLAYER, gameType = game) as app.bot.SuccessResult).data
        games(loser).joinRoomByCode(room.roomCode!!)
        // The server is given the winner first in the finishing order.
        server.finishRoom(room.id, listOf(winner.id, loser.id))
    }

    fun shutdown() {
        server.shutdown()
        // Prefs are cleared after the server stops, so the next test starts with empty
        // preferences.
        runBlocking { prefs.clearAll() }
    }
}
