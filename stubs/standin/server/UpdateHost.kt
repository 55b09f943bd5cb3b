// Stand-in for the game's server, which can't be had here: the host of the app update file that the app
// config's downloadUrl names. The app's downloader takes https only, so this serves HTTPS on 127.0.0.1,
// with a certificate made for 127.0.0.1 at start by the JDK's keytool; a client that is to trust it uses
// [trust] (the tests install it as HttpsURLConnection's default).
package standin.server

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

internal class UpdateHost {
    private val password = "standin-update-host"
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val keyStore = makeKeyStore()
    private val server = MockWebServer().apply {
        val context = SSLContext.getInstance("TLS")
        context.init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password.toCharArray()) }.keyManagers, null, null)
        useHttps(context.socketFactory, false)
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = files[request.requestUrl?.encodedPath.orEmpty().removePrefix("/")] ?: return Router.error(404, "Not found")
                return Router.bytes(body, "application/vnd.android.package-archive")
            }
        }
    }
    private var started: HttpUrl? = null

    /** Trusts this host's certificate (and only it). */
    val trust: SSLSocketFactory by lazy {
        val managers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }.trustManagers
        SSLContext.getInstance("TLS").apply { init(null, managers, null) }.socketFactory
    }

    /** This host's certificate, PEM-encoded. */
    val certificatePem: String
        get() = "-----BEGIN CERTIFICATE-----\n" +
            java.util.Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keyStore.getCertificate("host").encoded) +
            "\n-----END CERTIFICATE-----\n"

    /** Serves [bytes] at `downloads/<name>`; returns its https URL. */
    @Synchronized
    fun publish(name: String, bytes: ByteArray): HttpUrl {
        val base = started ?: run {
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            HttpUrl.Builder().scheme("https").host("127.0.0.1").port(server.port).build().also { started = it }
        }
        files["downloads/$name"] = bytes
        return base.newBuilder().addPathSegment("downloads").addPathSegment(name).build()
    }

    fun shutdown() {
        if (started != null) server.shutdown()
    }

    /** A key pair and self-signed certificate for 127.0.0.1, made by keytool in a temporary keystore. */
    private fun makeKeyStore(): KeyStore {
        val dir = Files.createTempDirectory("standin-tls").toFile()
        val file = File(dir, "host.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
            "-keystore", file.path, "-storepass", password, "-keypass", password,
        ).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
        return KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, password.toCharArray()) } }
            .also { dir.deleteRecursively() }
    }
}
