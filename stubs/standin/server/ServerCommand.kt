// Stand-in for the game's server, which can't be had here: the command that runs the stand-in server
// (StandInServer) by itself on 127.0.0.1, for start commands to join (stubs/standin/run.sh, README):
//   --port <n>                 the port (default: a free one)
//   --notice <title> <text>    a notice for everyone, as the server's notifications (repeatable)
//   --update <version>         a newer app version (version code 18) on the update host: a build of the
//                              app's package at that version, an APK made by aapt from a manifest alone
// It prints its address and serves until stopped.
package standin.server

import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch

fun main(args: Array<String>) {
    var port = 0
    val notices = ArrayList<Pair<String, String>>()
    var update: String? = null
    var i = 0
    fun value(): String = args.getOrNull(++i) ?: error("${args[i - 1]} needs a value")
    while (i < args.size) {
        when (args[i]) {
            "--port" -> port = value().toInt()
            "--notice" -> notices += value() to value()
            "--update" -> update = value()
            else -> error("unknown option ${args[i]} (--port <n>, --notice <title> <text>, --update <version>)")
        }
        i++
    }
    val server = StandInServer()
    val url = server.start(port)
    notices.forEach { (title, text) -> server.postNotification(title, text) }
    update?.let { version -> println("update $version: " + server.publishUpdate(18, version, newerBuild(18, version))) }
    println("stand-in server on $url (stop with Ctrl-C)")
    Runtime.getRuntime().addShutdownHook(Thread { server.shutdown() })
    CountDownLatch(1).await()
}

/** An APK of the app's package at [versionCode] ([version]): what the app's verifier reads of a newer build. */
private fun newerBuild(versionCode: Int, version: String): ByteArray {
    val dir = Files.createTempDirectory("standin-update").toFile()
    val manifest = File(dir, "AndroidManifest.xml")
    manifest.writeText(
        """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.zalritec.khelwala" """ +
            """android:versionCode="$versionCode" android:versionName="$version" />""",
    )
    val apk = File(dir, "update.apk")
    val aapt = ProcessBuilder(
        "aapt", "package", "-f", "-M", manifest.path, "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path,
    ).redirectErrorStream(true).start()
    val output = aapt.inputStream.bufferedReader().readText()
    check(aapt.waitFor() == 0) { "aapt failed: $output" }
    return apk.readBytes().also { dir.deleteRecursively() }
}
