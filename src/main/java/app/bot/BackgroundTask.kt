/*
 * Runs one startup job chosen by kind. Kind 1, on Android 13 and later, makes sure the AppCompat
 * AppLocalesMetadataHolderService component is enabled, and then sets j.l_2.g. Kind 2 calls
 * j.l_2.p. Kind 3 queues kind 4 on a new single-thread executor.
 */
package app.bot

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.LocaleList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import logging.Logger

/**
 * A one-shot background Runnable. [kind]: 0 = bot roster refresh, 1 = app locale sync on
 * Android 13+, 2 = app locale sync, 3 = runs kind 4 on a new single-thread executor,
 * 4 = profile write.
 */
class BackgroundTask(private val kind: Int, private val context: Context) : Runnable {
    override fun run() {
        // Any other kind, including 0 and 4, falls through to the else branch and calls o0.e_2.s.
        when (kind) {
            1 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val comp = ComponentName(
                        context,
                        "androidx.appcompat.app.AppLocalesMetadataHolderService"
                    )
                    val pm = context.packageManager
                    // Runs only while the component is not explicitly enabled, and the enable call
                    // below ends that state, so later runs skip this block.
                    if (pm.getComponentEnabledSetting(comp) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        // When I.b_2.b() is true, host comes from j.k.a applied to the j.l_2.b()
                        // result; otherwise it comes from j.l_2.c. Either way it falls back to
                        // I.j_2.b.
                        val host =
                            if (I.b_2.b()) {
                                val localeManager = j.l_2.b()
                                if (localeManager != null) {
                                    val list: LocaleList = j.k.a(localeManager)
                                    I.j_2(I.k(list))
                                } else {
                                    I.j_2.b
                                }
                            } else {
                                j.l_2.c ?: I.j_2.b
                            }
                        // The language from p1.b_2.D is written to the system "locale" service
                        // only when host holds no locales, and only if that service exists.
                        if (host.a.a.isEmpty()) {
                            val lang = p1.b_2.D(context)
                            val localeService = context.getSystemService("locale")
                            if (localeService != null) {
                                j.k.b(localeService, j.j_2.a(lang))
                            }
                        }
                        // DONT_KILL_APP keeps the process alive through the component state
                        // change.
                        pm.setComponentEnabledSetting(
                            comp,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        )
                    }
                }
                // Set even below Android 13 and when the component was already enabled.
                j.l_2.g = true
            }
            2 -> j.l_2.p(context)
            // With a core size of 0 and zero keep-alive, the single worker thread ends once kind 4
            // has run.
            3 -> ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
                .execute(BackgroundTask(4, context))
            else -> o0.e_2.s(context, o0.c_2(), o0.e_2.a, false)
        }
    }
}
