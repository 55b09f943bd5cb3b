package helpers

import android.content.Context

/** The results dialog's context and lazy loads. */
object ActivityHelper {
    fun appContext(context: Context): Context = app.util.ActivityHelper.localizedContext(context)

    fun <T> lazy(init: () -> T): Lazy<T> = kotlin.lazy(init)
}
