/*
 * The start command's host (README, "Start the app"): the app's own host is an Android device, which
 * isn't here, so this starts the stand-in server on this machine and MainActivity under Robolectric,
 * then runs the commands it reads (a file, or what run.sh hands on from standard input):
 *   show                 the screen's texts, buttons and fields (with their centres, for tap x y)
 *   tap <text>           taps the button or text showing <text>
 *   tap <x> <y>          taps the screen at a point (pixels)
 *   type <text>          types into the first field; type @<n> <text> into field n of show's list
 *   back                 the system back
 *   wait <ms>            lets <ms> of the app's time pass
 *   shot <file.png>      saves a screenshot, where the machine can draw (native graphics)
 *   quit
 * Surefire runs it only when asked by name (-Dtest=AppHost); it is no test of the app.
 */
package host

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zalritec.khelwala.MainActivity
import com.zalritec.khelwala.core.network.di.NetworkModule
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(Dispatchers.Main)

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Test
    fun run() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "host-device")
        scenario = ActivityScenario.launch(Intent(context, MainActivity::class.java))
        settle(3_000)
        println("KhelWala is running (stand-in server on ${NetworkModule.baseUrl}). Commands: show, tap, type, back, wait, shot, quit")
        val input = System.getProperty("khelwala.host.commands") ?: error("No commands: set khelwala.host.commands")
        File(input).bufferedReader().useLines { lines ->
            for (raw in lines) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                println("> $line")
                if (line == "quit") break
                try {
                    run(line)
                } catch (e: Throwable) {
                    println("! ${e.message ?: e}")
                }
            }
        }
        scenario.close()
    }

    private fun run(line: String) {
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        when (word) {
            "show" -> show()
            "tap" -> tap(rest)
            "type" -> type(rest)
            "back" -> {
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                settle(500)
            }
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
            Thread.sleep(20)
            left -= 50
        }
        rule.waitForIdle()
    }

    private fun nodes(): List<SemanticsNode> =
        rule.onAllNodes(isRoot(), useUnmergedTree = false).fetchSemanticsNodes().flatMap { root -> walk(root) }

    private fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }

    private fun label(node: SemanticsNode): String {
        val config = node.config
        val texts = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        return texts.filter { it.isNotBlank() }.joinToString(" / ")
    }

    private fun centre(node: SemanticsNode): String {
        val b = node.boundsInRoot
        return "(${b.center.x.toInt()}, ${b.center.y.toInt()})"
    }

    private fun show() {
        val all = nodes()
        val fields = all.filter { SemanticsActions.SetText in it.config }
        val buttons = all.filter { SemanticsActions.OnClick in it.config && SemanticsActions.SetText !in it.config }
        val texts = all.filter { SemanticsProperties.Text in it.config }
        println("texts:")
        texts.forEach { println("  ${label(it)} ${centre(it)}") }
        println("buttons:")
        buttons.forEach { println("  [${label(it).ifEmpty { "(no label)" }}] ${centre(it)}") }
        println("fields:")
        fields.forEachIndexed { i, f -> println("  @${i + 1} ${label(f).ifEmpty { "(empty)" }} ${centre(f)}") }
    }

    private fun tap(what: String) {
        val point = what.split(' ').mapNotNull { it.toFloatOrNull() }
        if (point.size == 2 && what.split(' ').size == 2) {
            rule.onAllNodes(isRoot())[0].performTouchInput { click(Offset(point[0], point[1])) }
        } else {
            val clickable = rule.onAllNodes(hasText(what, substring = true) and hasClickAction())
            val target = if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable[0]
            else rule.onAllNodes(hasText(what, substring = true), useUnmergedTree = true)[0]
            // A node below the fold is scrolled to first, where it sits in a scrolling list.
            runCatching { target.performScrollTo() }
            target.performClick()
        }
        settle(1_000)
    }

    private fun type(what: String) {
        val fields = rule.onAllNodes(hasSetTextAction())
        if (what.startsWith("@")) {
            val n = what.substring(1).substringBefore(' ').toInt()
            fields[n - 1].performTextInput(what.substringAfter(' '))
        } else {
            fields[0].performTextInput(what)
        }
        settle(500)
    }

    private fun shot(path: String) {
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") {
            println("! no native graphics in this run (x86_64 only, with KHELWALA_NATIVE_GRAPHICS=1): nothing drawn")
            return
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("saved ${File(path).absolutePath}")
    }

    companion object {
        /** The stand-in server, started before the application, so its component's clients are on it. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            NetworkModule.baseUrl = StandInServer().start().toString()
        }
    }
}
