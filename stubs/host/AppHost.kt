/*
 * The start command's host (README, "Start the app"): the app's own host is an Android device, which
 * isn't here, so this starts MainActivity under Robolectric on a phone-sized screen, with the stand-in
 * server on this machine (its own, or a running one: khelwala.host.server), then runs the commands it
 * reads (a file, or standard input). It follows the activities that the app starts as Android would:
 * the newest one is the screen that the commands act on, and its result goes back to its caller.
 *   show                 the screen's windows (sheets and dialogs first), their texts, buttons and fields
 *                        (with their centres, for tap x y), and the notifications the app has posted
 *   tap <text>           taps the button, text or description showing <text>, in the topmost window
 *   tap <x> <y>          taps the topmost window at a point (pixels)
 *   drag <x1> <y1> <x2> <y2>  a finger's drag from one point to the other (down, moves, up)
 *   type <text>          types into the first field; type @<n> <text> into field n of show's list
 *   clear [@<n>]         clears every field, or field n
 *   back                 the system back
 *   push k=v [k=v ...]   hands the messaging service a push message with that data, as Firebase would
 *   open <n> [<action>]  taps notification n of show's list, or its action button of that name
 *   permissions yes|no   how Android's permission dialogs are answered from now on (at first: no)
 *   log                  the app's log since the last log
 *   wait <ms>            lets <ms> of the app's time pass
 *   shot <file.png>      saves a screenshot, where the machine can draw (native graphics)
 *   quit
 * On a game's board (drawn by libGDX, which draws nothing here), show says in words what the board shows,
 * read from the game's own state and layout (stubs/host/Boards.kt).
 * It is run by stubs/host/run.sh, not by the tests; it is no test of the app.
 */
package host

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.zalritec.khelwala.MainActivity
import com.zalritec.khelwala.core.network.di.NetworkModule
import com.zalritec.khelwala.notification.KhelWalaMessagingService
import java.io.File
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.Dispatchers
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.server.StandInServer
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
// The JDK's TLS, not Conscrypt's: with Conscrypt first, the JDK's TLS fails to start in a JVM whose first TLS
// connection is the app's (the update download from a stand-in server in another process).
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w320dp-h640dp") // a compact phone's screen (README, "Start the app": why not wider)
class AppHost {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(Dispatchers.Main)

    /** An activity on the back stack, with the intent that started it and the request code its caller gave (-1: none). */
    private class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int, val caller: Activity?) {
        val activity: Activity get() = controller.get()
    }

    private val stack = ArrayList<Screen>()
    private val top: Activity get() = stack.last().activity
    private var logged = 0
    /** Whether Android's permission dialogs are answered yes (the permissions command). */
    private var allow = false

    /** One on-screen thing that show lists: a compose node or a view. */
    private class Item(val label: String, val x: Int, val y: Int, val node: SemanticsNode? = null, val view: View? = null) {
        /** Its centre, or where it is not: a node scrolled out of view has no visible bounds. */
        val at: String get() = if (node != null && node.boundsInWindow.isEmpty) "(off screen; tap scrolls to it)" else "($x, $y)"
    }

    @Test
    fun run() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, System.getProperty("khelwala.host.deviceId") ?: "host-device")
        // The app logs through Timber; a debug build's tree writes that to Android's log, which `log` reads.
        Timber.plant(Timber.DebugTree())
        java.util.logging.Logger.getLogger("okhttp3").apply {
            useParentHandlers = false
            addHandler(object : java.util.logging.Handler() {
                override fun publish(record: java.util.logging.LogRecord) { Log.i("OkHttp", record.message) }
                override fun flush() {}
                override fun close() {}
            })
        }
        watch(Thread.currentThread())
        start(Intent(context, MainActivity::class.java), -1, null)
        // The start asks the server for its config first, on a worker thread: up to 30 s for that.
        val connecting = context.getString(com.zalritec.khelwala.R.string.startup_connecting)
        for (i in 0 until 100) {
            settle(300)
            if (windows().flatMap { items(it) }.none { it.label == connecting }) break
        }
        println("KhelWala is running (stand-in server on ${NetworkModule.baseUrl}). Commands: show, tap, drag, type, clear, back, push, open, permissions, log, wait, shot, quit")
        busy = false
        val input = System.getProperty("khelwala.host.commands") ?: error("No commands: set khelwala.host.commands")
        File(input).bufferedReader().useLines { lines ->
            for (raw in lines) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                println("> $line")
                progress = System.nanoTime()
                if (line == "quit") break
                busy = true
                try {
                    run(line)
                } catch (e: Throwable) {
                    val cause = generateSequence(e) { it.cause }.last()
                    println("! ${cause.message ?: cause}")
                }
                follow()
                busy = false
            }
        }
        stack.reversed().forEach { it.controller.pause().stop().destroy() }
    }

    private fun run(line: String) {
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        when (word) {
            "show" -> show()
            "tap" -> tap(rest)
            "drag" -> rest.split(' ').map { it.toFloat() }.let { touch(it[0], it[1], it[2], it[3]); settle(1_000) }
            "type" -> type(rest)
            "clear" -> clear(rest)
            "back" -> back()
            "push" -> push(rest)
            "open" -> open(rest.substringBefore(' ').toInt(), rest.substringAfter(' ', ""))
            "permissions" -> allow = rest == "yes"
            "log" -> log()
            "wait" -> settle(rest.toLongOrNull() ?: 1_000)
            "shot" -> shot(rest.ifEmpty { "screen.png" })
            else -> println("! unknown command: $word")
        }
    }

    /** Runs the app's main looper for [ms] of its time, in steps, so answers from the server come in. */
    private fun settle(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            progress = System.nanoTime()
            Thread.sleep(20)
            left -= 50
        }
        rule.waitForIdle()
    }

    /** When the host last moved on: a command's start, or a step of a wait; and whether a command is running. */
    @Volatile private var progress = System.nanoTime()
    @Volatile private var busy = true

    /**
     * Ends the start, saying so, when the main thread has made no step for 60 s: a wait for the app to be idle
     * that never ends (README, "Start the app") would otherwise hang it.
     */
    private fun watch(main: Thread) = Thread {
        while (true) {
            Thread.sleep(5_000)
            if (!busy || System.nanoTime() - progress < 60_000_000_000L) continue
            val at = main.stackTrace.map { "${it.className}.${it.methodName}" }.filter { !it.startsWith("java.") }.take(4)
            println("! the app has kept the main thread busy for 60 s without a pause (at ${at.joinToString(" < ")}): the start ends")
            System.out.flush()
            Runtime.getRuntime().halt(3)
        }
    }.apply { isDaemon = true }.start()

    // ---- The activities: started, finished, results ----

    private fun start(intent: Intent, requestCode: Int, caller: Activity?) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val name = intent.component?.className ?: context.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.packageName == context.packageName }?.name
        if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" && caller != null) {
            // Android's permission dialog, answered as the permissions command says (at first no), as a tap would.
            val names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").orEmpty()
            println("(the app asks for ${names.joinToString { it.substringAfterLast('.') }}: ${if (allow) "allowed" else "denied"}; `permissions yes|no` sets the answer)")
            if (allow) shadowOf(context as android.app.Application).grantPermissions(*names)
            val answer = if (allow) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
            caller.onRequestPermissionsResult(requestCode, names, IntArray(names.size) { answer })
            return
        }
        if (name == null) {
            println("! the app asks Android to open $intent, which is not the app's (nothing opens here)")
            return
        }
        val below = stack.firstOrNull { it.activity.javaClass.name == name }
        if (below != null && name == MainActivity::class.java.name &&
            intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            // A new intent to the running MainActivity: what is above it closes.
            while (stack.last() !== below) stack.removeAt(stack.size - 1).controller.pause().stop().destroy()
            below.controller.restart().resume().newIntent(intent)
            println("(new intent to ${shortName(name)})")
            return
        }
        stack.lastOrNull()?.controller?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(name) as Class<out Activity>, intent)
        stack += Screen(controller, intent, requestCode, caller)
        controller.setup()
        if (stack.size > 1) println("(opened ${shortName(name)})")
    }

    /** Follows what the last command did: activities the app started, and the top one finishing. */
    private fun follow() {
        repeat(20) {
            val finished = stack.size > 1 && top.isFinishing
            val started = shadowOf(top).nextStartedActivityForResult
            if (!finished && started == null) return
            if (finished) {
                val screen = stack.removeAt(stack.size - 1)
                val code = shadowOf(screen.activity).resultCode
                val data = shadowOf(screen.activity).resultIntent
                screen.controller.pause().stop().destroy()
                stack.last().controller.restart().resume()
                if (screen.requestCode >= 0 && screen.caller === top) shadowOf(top).receiveResult(screen.intent, code, data)
                println("(${shortName(screen.activity.javaClass.name)} finished, result $code; back on ${shortName(top.javaClass.name)})")
            }
            if (started != null) start(started.intent, started.requestCode, top)
            settle(1_000)
        }
    }

    private fun shortName(name: String) = name.substringAfterLast('.')

    // ---- The windows of the screen and what is in them ----

    /** The top activity's windows, topmost first: sheets, dialogs and popups over its own. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        val own = top.window.decorView
        return views.toList().filter { it === own || (it.isAttachedToWindow && it.isShown && activityOf(it.context) === top) }.reversed()
    }

    private fun activityOf(context: Context?): Activity? = when (context) {
        is Activity -> context
        is android.content.ContextWrapper -> activityOf(context.baseContext)
        else -> null
    }

    private fun onScreen(view: View): IntArray = IntArray(2).also { view.getLocationOnScreen(it) }

    /** The window's things, in the order shown: compose nodes (merged, as a reader has them) and views. */
    private fun items(window: View): List<Item> {
        val out = ArrayList<Item>()
        fun node(n: SemanticsNode, origin: IntArray) {
            val b = n.boundsInWindow
            out += Item(label(n), origin[0] + b.center.x.toInt(), origin[1] + b.center.y.toInt(), node = n)
            n.children.forEach { node(it, origin) }
        }
        fun view(v: View) {
            if (!v.isShown) return
            if (v is ViewRootForTest) {
                node(v.semanticsOwner.rootSemanticsNode, onScreen(window))
                return
            }
            val text = (v as? TextView)?.text?.toString().orEmpty()
            val label = listOf(text, v.contentDescription?.toString().orEmpty()).filter { it.isNotBlank() }.joinToString(" / ")
            if (label.isNotEmpty() || v.isClickable) {
                val at = onScreen(v)
                out += Item(label, at[0] + v.width / 2, at[1] + v.height / 2, view = v)
            }
            if (v is ViewGroup) (0 until v.childCount).forEach { view(v.getChildAt(it)) }
        }
        view(window)
        return out
    }

    private fun label(node: SemanticsNode): String {
        val config = node.config
        val texts = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        return texts.filter { it.isNotBlank() }.joinToString(" / ")
    }

    private fun Item.clickable() = node?.config?.contains(SemanticsActions.OnClick) ?: view!!.isClickable
    private fun Item.field() = node?.config?.contains(SemanticsActions.SetText) == true

    private fun fields(): List<Item> = windows().flatMap { items(it) }.filter { it.field() }

    private fun show() {
        var n = 0
        windows().forEachIndexed { i, window ->
            val items = items(window)
            println(if (window === top.window.decorView) "${shortName(top.javaClass.name)}:" else "over it (window ${i + 1}):")
            val buttons = items.filter { it.clickable() && !it.field() }
            println("  texts:")
            items.filter { it.label.isNotEmpty() && !it.clickable() && !it.field() }.forEach { println("    ${it.label} ${it.at}") }
            println("  buttons:")
            buttons.forEach { println("    [${it.label.ifEmpty { "(no label)" }}] ${it.at}") }
            println("  fields:")
            items.filter { it.field() }.forEach { println("    @${++n} ${it.label.ifEmpty { "(empty)" }} ${it.at}") }
        }
        boardOf(top).forEach { println(it) }
        val posted = notifications()
        if (posted.isNotEmpty()) {
            println("notifications:")
            posted.forEachIndexed { i, p ->
                val actions = p.actions.orEmpty().joinToString("") { " [${it.title}]" }
                println("  ${i + 1}. ${p.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)}: ${p.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)}$actions")
            }
        }
    }

    // ---- Commands that act ----

    /** The compose node that [item] is, found by the rule (which scrolls to it and clicks it as a finger would). */
    private fun ruleNode(item: Item) = rule.onNode(SemanticsMatcher("the node shown") { it.layoutInfo === item.node!!.layoutInfo })

    private fun tap(what: String) {
        val point = what.split(' ').mapNotNull { it.toFloatOrNull() }
        if (point.size == 2 && what.split(' ').size == 2) {
            touch(point[0], point[1])
        } else {
            val found = windows().firstNotNullOfOrNull { window ->
                // A label that is the text, or one of its parts, goes before one that only contains it.
                val items = items(window).filter { it.label.contains(what) }
                    .sortedBy { if (it.label == what || it.label.split(" / ").contains(what)) 0 else 1 }
                items.firstOrNull { it.clickable() } ?: items.firstOrNull()
            } ?: error("nothing shows \"$what\"")
            if (found.node != null) {
                val target = ruleNode(found)
                // A node below the fold is scrolled to first, where it sits in a scrolling list.
                runCatching { target.performScrollTo() }
                target.performClick()
            } else {
                touch(found.x.toFloat(), found.y.toFloat())
            }
        }
        settle(1_000)
    }

    /**
     * A finger's tap at a point of the screen, or its drag from there to ([toX], [toY]) in 10 moves: the topmost
     * window takes it where it covers the point or is modal.
     */
    private fun touch(x: Float, y: Float, toX: Float = x, toY: Float = y) {
        val window = windows().firstOrNull { w ->
            val at = onScreen(w)
            val modal = (w.layoutParams as? WindowManager.LayoutParams)?.let { it.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL == 0 } ?: true
            modal || (x >= at[0] && y >= at[1] && x < at[0] + w.width && y < at[1] + w.height)
        } ?: top.window.decorView
        val at = onScreen(window)
        val down = SystemClock.uptimeMillis()
        val moves = if (toX == x && toY == y) 0 else 10
        val steps = listOf(MotionEvent.ACTION_DOWN) + List(moves) { MotionEvent.ACTION_MOVE } + MotionEvent.ACTION_UP
        steps.forEachIndexed { i, action ->
            val f = if (moves == 0) 0f else minOf(i, moves) / moves.toFloat()
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + (toX - x) * f - at[0], y + (toY - y) * f - at[1], 0)
            window.dispatchTouchEvent(event)
            event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun type(what: String) {
        val fields = fields()
        if (what.startsWith("@")) {
            val n = what.substring(1).substringBefore(' ').toInt()
            ruleNode(fields[n - 1]).performTextInput(what.substringAfter(' '))
        } else {
            ruleNode(fields.first()).performTextInput(what)
        }
        settle(500)
    }

    private fun clear(what: String) {
        val fields = fields()
        if (what.startsWith("@")) ruleNode(fields[what.substring(1).toInt() - 1]).performTextClearance()
        else fields.forEach { ruleNode(it).performTextClearance() }
        settle(500)
    }

    /** The system back: to the topmost window, sheet or dialog, else to the activity (its views first, as a game catches BACK). */
    private fun back() {
        val window = windows().first()
        val keys = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).map { KeyEvent(it, KeyEvent.KEYCODE_BACK) }
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.window?.decorView === window }
        when {
            dialog != null -> dialog.onBackPressed()
            window !== top.window.decorView -> keys.forEach { window.dispatchKeyEvent(it) }
            !keys.all { top.window.superDispatchKeyEvent(it) } -> top.onBackPressed()
        }
        settle(500)
    }

    /** A push message with the data given (k=v, or k="v w"), delivered as Firebase delivers it. */
    private fun push(data: String) {
        val pairs = Regex("""(\w+)=("([^"]*)"|\S+)""").findAll(data).associate { m ->
            m.groupValues[1] to m.groupValues[3].ifEmpty { m.groupValues[2] }
        }
        require(pairs.isNotEmpty()) { "push takes key=value pairs" }
        Robolectric.buildService(KhelWalaMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("khelwala@fcm.example").setData(pairs).build())
        settle(1_000)
    }

    private val notificationManager: NotificationManager
        get() = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)!!

    private fun notifications(): List<android.app.Notification> =
        shadowOf(notificationManager).allNotifications.filter { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY == 0 }

    /**
     * A tap on notification [n], or on its action button named [action]: that pending intent is sent (a broadcast
     * reaches the app's receiver; the host follows an activity it starts).
     */
    private fun open(n: Int, action: String) {
        val notification = notifications()[n - 1]
        val sent = if (action.isEmpty()) notification.contentIntent ?: error("notification $n has no tap")
        else notification.actions.orEmpty().firstOrNull { it.title.toString().equals(action, true) }?.actionIntent
            ?: error("notification $n has no action $action")
        sent.send()
        if (notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) {
            shadowOf(notificationManager).activeNotifications.filter { it.notification === notification }
                .forEach { notificationManager.cancel(it.tag, it.id) }
        }
        settle(500)
    }

    private fun log() {
        val logs = ShadowLog.getLogs()
        logs.drop(logged).forEach { println("  ${"VDIWEA".getOrElse(it.type - 2) { '?' }}/${it.tag}: ${it.msg.replace("\n", "\n    ")}") }
        logged = logs.size
    }

    private fun shot(path: String) {
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") {
            println("! no native graphics in this run (x86_64 only, with KHELWALA_NATIVE_GRAPHICS=1): nothing drawn")
            return
        }
        val view = top.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${File(path).absolutePath}")
    }

    companion object {
        /**
         * The stand-in server, started before the application, so its component's clients are on it; or the one
         * running at khelwala.host.server, whose update host (if it has one) the app is to trust, as the tests do.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            val running = System.getProperty("khelwala.host.server")?.takeIf { it.isNotBlank() }
            NetworkModule.baseUrl = running?.let { if (it.endsWith("/")) it else "$it/" } ?: StandInServer().start().toString()
            if (running != null) trustUpdateHost(NetworkModule.baseUrl)
        }

        private fun trustUpdateHost(server: String) {
            val pem = runCatching { URL(server + StandInServer.UPDATE_CERTIFICATE_PATH).readBytes() }.getOrNull() ?: return
            val certificate = CertificateFactory.getInstance("X.509").generateCertificate(pem.inputStream())
            val keys = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null); setCertificateEntry("update-host", certificate) }
            val managers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }.trustManagers
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, managers, null) }.socketFactory)
        }
    }
}
