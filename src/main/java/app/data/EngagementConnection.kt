package app.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import app.auth2.PreferencesStore
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

/**
 * The device's connection, as [ObserveEngagementStateAction] reads it: [isOnline] while the default network is up,
 * and [reconnected] each time it comes back after a loss.
 */
internal class NetworkMonitor(context: Context) {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)!!

    val isOnline: Flow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(true)
            }

            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        trySend(connectivity.activeNetwork != null)
        connectivity.registerDefaultNetworkCallback(callback)
        awaitClose { connectivity.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    val reconnected: Flow<Unit> = flow {
        var lost = false
        isOnline.collect { online ->
            if (online && lost) emit(Unit)
            lost = !online
        }
    }
}

/** The connection that the repository's offline sync watches. */
internal fun EngagementRepositoryImpl.networkMonitor() = NetworkMonitor(context)

/** The signed-in session that the offline sync watches: the preferences' tokens. */
internal val EngagementRepositoryImpl.session: PreferencesStore
    get() = prefs

internal val PreferencesStore.isLoggedIn: Flow<Boolean>
    get() = isLoggedInFlow
