/*
 * Builds the app's network stack and repositories against a StandInServer for tests that need more
 * than one screen. start points NetworkModule at the server, builds the signed-in Retrofit with
 * refresh, seeds a user and saves that user's tokens, so start must run before any repository
 * method. Repository factories use that client; of and the *Of factories use a client carrying
 * another seeded user's token. befriend and playTogether arrange server state through these
 * clients. Component exposes the repositories as the notification receivers' entry points, and
 * EntryPointsApp hands it out through its static component field.
 */
package app.testing

import android.app.Application
import android.content.Context
import app.auth2.PreferencesStore
import app.auth2.PreferencesTokenProvider
import app.data.AuthRepositoryImpl
import app.data.EngagementRepositoryImpl
import app.data.FriendsRepositoryImpl
import app.data.GameRepositoryImpl
import app.data.NotificationRepositoryImpl
import app.notification.PushEntryPoint
import com.zalritec.khelwala.core.network.SessionManager
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator
import com.zalritec.khelwala.core.network.model.EngagementJson
import com.zalritec.khelwala.domain.repository.EngagementRepository
import com.zalritec.khelwala.domain.repository.FriendsRepository
import com.zalritec.khelwala.notification.BuddyInviteActionReceiver
import com.zalritec.khelwala.notification.FriendRequestActionReceiver
import com.zalritec.khelwala.notification.GameInviteActionReceiver
import com.zalritec.khelwala.notification.KhelWalaMessagingService
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import standin.server.StandInServer

/**
 * The app's objects built as app/di2's SwitchProvider builds them (NetworkModule's provide*, the
 * repository implementations), signed in as "Asha" against the stand-in server; [of] gives the same
 * classes on a client carrying another seeded user's token.
 */
class StandInGraph(private val context: Context, private val shared: StandInServer? = null) {
    /** The stand-in server: [shared] when a test class started one for the whole app, else its own. */
    val server = shared ?: StandInServer()
    /**
     * Both the signed-in repositories and the *Of ones read and write this one store.
     */
    val prefs = PreferencesStore(context)
    private val moshi = NetworkModule.provideMoshi()
    lateinit var me: StandInServer.SeededUser
    lateinit var retrofit: Retrofit

    /**
     * Returns this graph so a caller can build and start it in a single expression.
     */
    fun start(): StandInGraph = runBlocking {
        // A shared server is already running, so only its URL is used; otherwise this graph starts
        // its own.
        NetworkModule.baseUrl = (if (shared != null) server.url else server.start()).toString()
        val logging = NetworkModule.provideLoggingInterceptor()
        val session = SessionManager()
        val tokens = PreferencesTokenProvider(prefs)
        val refreshApi = NetworkModule.provideRefreshAuthApi(
            NetworkModule.provideRefreshRetrofit(NetworkModule.provideRefreshOkHttpClient(logging), moshi),
        )
        retrofit = NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(
                context, logging, AuthInterceptor(tokens, refreshApi, session), TokenRefreshAuthenticator(tokens, refreshApi, session),
            ),
            moshi,
        )
        me = server.seedUser("Asha")
        // Cleared before the tokens are saved, so an earlier test's state does not remain.
        prefs.clearAll()
        prefs.saveTokens(me.accessToken, me.refreshToken, System.currentTimeMillis() + 3_600_000L)
        prefs.saveUser(me.id, "Asha", "", null)
        this@StandInGraph
    }

    fun stop() {
        // A shared server belongs to whoever started it, so it is left running.
        if (shared == null) server.shutdown()
        runBlocking { prefs.clearAll() }
    }

    /**
     * Each call builds a new repository on the signed-in client; nothing is cached here.
     */
    fun friends() = FriendsRepositoryImpl(NetworkModule.provideFriendsApi(retrofit))
    fun engagement() = EngagementRepositoryImpl(context, NetworkModule.provideEngagementApi(retrofit), prefs, EngagementJson(moshi))
    fun auth() = AuthRepositoryImpl(NetworkModule.provideAuthApi(retrofit), prefs)
    fun notifications() = NotificationRepositoryImpl(NetworkModule.provideNotificationApi(retrofit), prefs)
    fun games() = GameRepositoryImpl(NetworkModule.provideGameApi(retrofit))

    /** Another user's client: [user]'s bearer token on every request. */
    fun of(user: StandInServer.SeededUser): Retrofit = NetworkModule.provideRetrofit(
        OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${user.accessToken}").build())
        }.build(),
        moshi,
    )

    fun friendsOf(user: StandInServer.SeededUser) = FriendsRepositoryImpl(NetworkModule.provideFriendsApi(of(user)))
    fun gamesOf(user: StandInServer.SeededUser) = GameRepositoryImpl(NetworkModule.provideGameApi(of(user)))
    /**
     * This uses the other user's token but the signed-in user's PreferencesStore.
     */
    fun engagementOf(user: StandInServer.SeededUser) =
        EngagementRepositoryImpl(context, NetworkModule.provideEngagementApi(of(user)), prefs, EngagementJson(moshi))

    /** [user] asks, Asha accepts: the two are friends. */
    fun befriend(user: StandInServer.SeededUser) = runBlocking {
        // The send's result is not checked; the single match below fails if the request did not
        // arrive.
        friendsOf(user).sendFriendRequest(me.id)
        val mine = friends()
        // The request is matched by sender, so other pending requests do not break it.
        val request = (mine.getFriendRequests() as app.bot.SuccessResult).data.single { it.fromUser.id == user.id }
        mine.acceptFriendRequest(request.id)
    }

    /** Asha and [user] play a room that ends [daysAgo] days back on the server's clock (Asha wins). */
    fun playTogether(user: StandInServer.SeededUser, daysAgo: Long) = runBlocking {
        // Server-side timestamps for the room come from this shifted clock until the reset below.
        server.clock = java.time.Clock.offset(java.time.Clock.systemUTC(), java.time.Duration.ofDays(-daysAgo))
        val room = (games().createRoom(com.zalritec.khelwala.core.model.GameMode.TWO_PLAYER) as app.bot.SuccessResult).data
        // This assumes the created room has a join code; a null code throws here.
        gamesOf(user).joinRoomByCode(room.roomCode!!)
        // The signed-in user is listed first in the finishing order.
        server.finishRoom(room.id, listOf(me.id, user.id))
        // Reset so later requests in the test see real time.
        server.clock = java.time.Clock.systemUTC()
    }

    /** The entry points the receivers and the messaging service look up, as the app's component gives them. */
    inner class Component :
        FriendRequestActionReceiver.FriendRequestEntryPoint,
        BuddyInviteActionReceiver.BuddyInviteEntryPoint,
        GameInviteActionReceiver.GameInviteEntryPoint,
        KhelWalaMessagingService.MessagingEntryPoint,
        PushEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
        /**
         * Lazy, so every lookup through this component returns the same repository instance.
         */
        private val friendsRepository: FriendsRepository by lazy { friends() }
        private val engagementRepository: EngagementRepository by lazy { engagement() }
        override fun friendsRepository(): FriendsRepository = friendsRepository
        override fun engagementRepository(): EngagementRepository = engagementRepository
        override fun preferencesStore(): PreferencesStore = prefs
        /**
         * Each call builds a new AuthApi on the signed-in Retrofit.
         */
        override fun authApi() = NetworkModule.provideAuthApi(retrofit)
    }
}

/** The test application: hands out the stand-in graph's component, as the app's Hilt application does. */
class EntryPointsApp : Application(), GeneratedComponentManager<Any> {
    /**
     * Fails loudly when a lookup happens before a test sets component.
     */
    override fun generatedComponent(): Any = component ?: error("No component set")

    companion object {
        // Static, so tests set it before any receiver or service looks up its entry point.
        var component: Any? = null
    }
}
