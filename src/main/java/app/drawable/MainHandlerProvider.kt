package app.drawable

import android.os.Handler
import android.os.Looper

/**
 * Lazily provides a main-looper handler used to schedule drawable work on the UI thread.
 */
internal object MainHandlerProvider {
    /**
     * Built on first use, then one handler is shared by every caller.
     */
    val instance: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }
}
