// Stand-in for libGDX's Android backend (gdx-backend-android), whose native library doesn't load on the JVM that
// runs the app here: a plain activity that runs an ApplicationListener's life cycle (create, resize, render,
// pause, resume, dispose) on the main looper, hands the view's touches and BACK to the input processor, draws
// with a GL that draws nothing and reads the app's assets. It hands on to libGDX's headless backend (its mock
// graphics, input and audio) and loads libGDX's desktop natives, which do Pixmap's work on Arm and x86.
package com.badlogic.gdx.backends.android

import android.app.Activity
import androidx.activity.ComponentActivity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.badlogic.gdx.Application
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.ApplicationLogger
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.LifecycleListener
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.backends.headless.HeadlessFiles
import com.badlogic.gdx.backends.headless.HeadlessNativesLoader
import com.badlogic.gdx.backends.headless.HeadlessNet
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.HeadlessPreferences
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.GL30
import com.badlogic.gdx.utils.Clipboard
import java.io.File
import java.io.InputStream
import java.lang.reflect.Proxy
import java.nio.IntBuffer

/** The settings the activities pass to [AndroidApplication.initialize]; the stand-in reads none. */
open class AndroidApplicationConfiguration {
    @JvmField var useAccelerometer = true
    @JvmField var useCompass = true
    @JvmField var useImmersiveMode = false
    @JvmField var numSamples = 0
}

open class AndroidApplication : ComponentActivity(), Application {
    private val handler = Handler(Looper.getMainLooper())
    private val runnables = ArrayList<Runnable>()
    private val lifecycleListeners = ArrayList<LifecycleListener>()
    private var listener: ApplicationListener? = null
    private var created = false
    private var running = false
    private var logLevel = Application.LOG_INFO
    private var logger: ApplicationLogger? = null
    private val standInGraphics = StandInGraphics()
    private val standInInput = StandInInput()
    private val standInFiles by lazy { AssetFiles(this) }
    private val standInAudio = MockAudio()
    private val standInNet by lazy { HeadlessNet(HeadlessApplicationConfiguration()) }

    /** The view the game draws on; its size is the game's screen and its touches are the game's input. */
    lateinit var view: View
        private set

    /** Runs [listener] in this activity's content view. */
    fun initialize(listener: ApplicationListener, config: AndroidApplicationConfiguration = AndroidApplicationConfiguration()) {
        setContentView(initializeForView(listener, config))
    }

    /** Runs [listener] in the view returned, for the activity to place in its own layout. */
    fun initializeForView(listener: ApplicationListener, config: AndroidApplicationConfiguration = AndroidApplicationConfiguration()): View {
        HeadlessNativesLoader.load()
        this.listener = listener
        view = GameView()
        bind()
        return view
    }

    private fun bind() {
        Gdx.app = this
        Gdx.graphics = standInGraphics
        Gdx.gl = standInGraphics.gl20
        Gdx.gl20 = standInGraphics.gl20
        Gdx.gl30 = null
        Gdx.input = standInInput
        Gdx.files = standInFiles
        Gdx.audio = standInAudio
        Gdx.net = standInNet
    }

    private inner class GameView : View(this@AndroidApplication) {
        init {
            isFocusable = true
            isFocusableInTouchMode = true
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            standInGraphics.viewWidth = w
            standInGraphics.viewHeight = h
            if (w <= 0 || h <= 0) return
            bind()
            val l = listener ?: return
            if (!created) {
                created = true
                l.create()
                running = true
                standInGraphics.lastFrame = SystemClock.uptimeMillis()
                handler.post(frame)
            }
            l.resize(w, h)
            standInGraphics.requestRendering()
        }

        /**
         * Touches reach the processor at once, on the main thread. libGDX's Android input instead
         * queues them and hands them over at the start of the next frame.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val processor = standInInput.processor ?: return true
            val index = event.actionIndex
            val x = event.getX(index).toInt()
            val y = event.getY(index).toInt()
            val pointer = event.getPointerId(index)
            standInInput.touchX = x
            standInInput.touchY = y
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> processor.touchDown(x, y, pointer, Input.Buttons.LEFT)
                MotionEvent.ACTION_MOVE -> processor.touchDragged(x, y, pointer)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> processor.touchUp(x, y, pointer, Input.Buttons.LEFT)
                MotionEvent.ACTION_CANCEL -> processor.touchCancelled(x, y, pointer, Input.Buttons.LEFT)
            }
            standInGraphics.requestRendering()
            return true
        }
    }

    /** One frame a display refresh (16 ms on the main looper's clock) while rendering is asked for. */
    private val frame = object : Runnable {
        override fun run() {
            if (!running) return
            val l = listener ?: return
            val now = SystemClock.uptimeMillis()
            val queued: List<Runnable>
            synchronized(runnables) {
                queued = ArrayList(runnables)
                runnables.clear()
            }
            queued.forEach { it.run() }
            if (standInGraphics.continuous || standInGraphics.requested || queued.isNotEmpty()) {
                standInGraphics.requested = false
                standInGraphics.delta = (now - standInGraphics.lastFrame).coerceAtLeast(0) / 1000f
                standInGraphics.lastFrame = now
                bind()
                l.render()
                standInGraphics.incrementFrameId()
            } else {
                standInGraphics.lastFrame = now
            }
            if (running) handler.postDelayed(this, FRAME_MS)
        }
    }

    /**
     * BACK likewise reaches the processor at once, not queued for the next frame as in libGDX's
     * Android input.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val processor = standInInput.processor
        if (processor != null && event.keyCode == KeyEvent.KEYCODE_BACK && standInInput.catchBack) {
            if (event.action == KeyEvent.ACTION_DOWN) processor.keyDown(Input.Keys.BACK)
            if (event.action == KeyEvent.ACTION_UP) processor.keyUp(Input.Keys.BACK)
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onResume() {
        super.onResume()
        if (created && !running) {
            bind()
            running = true
            synchronized(lifecycleListeners) { lifecycleListeners.toList() }.forEach { it.resume() }
            listener?.resume()
            handler.post(frame)
        }
    }

    override fun onPause() {
        if (created && running) {
            running = false
            handler.removeCallbacks(frame)
            synchronized(lifecycleListeners) { lifecycleListeners.toList() }.forEach { it.pause() }
            listener?.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        running = false
        handler.removeCallbacks(frame)
        if (created) {
            synchronized(lifecycleListeners) { lifecycleListeners.toList() }.forEach { it.dispose() }
            listener?.dispose()
            created = false
        }
        super.onDestroy()
    }

    override fun getApplicationListener(): ApplicationListener? = listener
    override fun getGraphics(): com.badlogic.gdx.Graphics = standInGraphics
    override fun getAudio(): com.badlogic.gdx.Audio = standInAudio
    override fun getInput(): Input = standInInput
    override fun getFiles(): Files = standInFiles
    override fun getNet(): com.badlogic.gdx.Net = standInNet

    /**
     * Messages go straight to android.util.Log. A logger set through setApplicationLogger is kept
     * and returned but never used, unlike libGDX, which logs through it.
     */
    override fun log(tag: String, message: String) { if (logLevel >= Application.LOG_INFO) android.util.Log.i(tag, message) }
    override fun log(tag: String, message: String, exception: Throwable) { if (logLevel >= Application.LOG_INFO) android.util.Log.i(tag, message, exception) }
    override fun error(tag: String, message: String) { if (logLevel >= Application.LOG_ERROR) android.util.Log.e(tag, message) }
    override fun error(tag: String, message: String, exception: Throwable) { if (logLevel >= Application.LOG_ERROR) android.util.Log.e(tag, message, exception) }
    override fun debug(tag: String, message: String) { if (logLevel >= Application.LOG_DEBUG) android.util.Log.d(tag, message) }
    override fun debug(tag: String, message: String, exception: Throwable) { if (logLevel >= Application.LOG_DEBUG) android.util.Log.d(tag, message, exception) }
    override fun setLogLevel(logLevel: Int) { this.logLevel = logLevel }
    override fun getLogLevel(): Int = logLevel
    override fun setApplicationLogger(applicationLogger: ApplicationLogger?) { logger = applicationLogger }
    override fun getApplicationLogger(): ApplicationLogger? = logger
    override fun getType(): Application.ApplicationType = Application.ApplicationType.Android
    override fun getVersion(): Int = android.os.Build.VERSION.SDK_INT
    override fun getJavaHeap(): Long = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
    /**
     * This stub always returns 0, where libGDX's Android backend reports the allocated native
     * heap.
     */
    override fun getNativeHeap(): Long = 0L
    /**
     * Preferences are headless-backend files under the app's files directory, not Android
     * SharedPreferences as in libGDX's Android backend.
     */
    override fun getPreferences(name: String): Preferences = HeadlessPreferences(name, File(filesDir, "gdx").path)
    /**
     * This stub has no clipboard, where libGDX's Android backend returns one backed by the system
     * clipboard.
     */
    override fun getClipboard(): Clipboard? = null

    override fun postRunnable(runnable: Runnable) {
        synchronized(runnables) { runnables.add(runnable) }
        standInGraphics.requestRendering()
    }

    override fun exit() {
        handler.post { finish() }
    }

    override fun addLifecycleListener(listener: LifecycleListener) {
        synchronized(lifecycleListeners) { lifecycleListeners.add(listener) }
    }

    override fun removeLifecycleListener(listener: LifecycleListener) {
        synchronized(lifecycleListeners) { lifecycleListeners.remove(listener) }
    }

    private companion object {
        const val FRAME_MS = 16L
    }
}

/** The view's size, the frame's delta and the render requests; a GL that draws nothing. */
private class StandInGraphics : MockGraphics() {
    var viewWidth = 0
    var viewHeight = 0
    var delta = 0f
    var lastFrame = 0L
    var continuous = true
    var requested = false
    val gl20: GL20 = nullGl()

    override fun getWidth() = viewWidth
    override fun getHeight() = viewHeight
    override fun getBackBufferWidth() = viewWidth
    override fun getBackBufferHeight() = viewHeight
    override fun getDeltaTime() = delta
    override fun getGL20(): GL20 = gl20
    override fun getGL30(): GL30? = null
    override fun isGL30Available() = false
    override fun setContinuousRendering(isContinuous: Boolean) { continuous = isContinuous }
    override fun isContinuousRendering() = continuous
    override fun requestRendering() { requested = true }
    override fun getType() = com.badlogic.gdx.Graphics.GraphicsType.AndroidGL
    /**
     * Density and ppi are fixed values here, where libGDX's Android backend reads them from the
     * display metrics.
     */
    override fun getDensity() = 2f
    override fun getPpiX() = 320f
    override fun getPpiY() = 320f
}

/** GL ES 2.0 calls that draw nothing: names count up, shaders compile and link, queries answer zero. */
private fun nullGl(): GL20 {
    var nextName = 1
    return Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
        when (method.name) {
            "glCreateShader", "glCreateProgram", "glGenTexture", "glGenBuffer", "glGenFramebuffer", "glGenRenderbuffer" -> nextName++
            "glGetShaderiv", "glGetProgramiv" -> {
                val status = args[1] == GL20.GL_COMPILE_STATUS || args[1] == GL20.GL_LINK_STATUS
                (args[2] as IntBuffer).put(0, if (status) 1 else 0)
                null
            }
            "glGetIntegerv" -> {
                val buffer = args[1] as IntBuffer
                buffer.put(0, if (args[0] == GL20.GL_MAX_TEXTURE_SIZE) 4096 else 0)
                null
            }
            "glGetShaderInfoLog", "glGetProgramInfoLog", "glGetString" -> ""
            "glGetAttribLocation", "glGetUniformLocation" -> 0
            "glCheckFramebufferStatus" -> GL20.GL_FRAMEBUFFER_COMPLETE
            "glGetError" -> GL20.GL_NO_ERROR
            "hashCode" -> System.identityHashCode(args)
            "equals" -> false
            "toString" -> "GL20 that draws nothing"
            else -> when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Float.TYPE -> 0f
                java.lang.Long.TYPE -> 0L
                else -> null
            }
        }
    } as GL20
}

/** The view's touches reach [processor]; BACK is caught once asked for. */
private class StandInInput : MockInput() {
    var processor: InputProcessor? = null
    var catchBack = false
    var touchX = 0
    var touchY = 0

    override fun setInputProcessor(processor: InputProcessor?) { this.processor = processor }
    override fun getInputProcessor(): InputProcessor? = processor
    override fun setCatchKey(keycode: Int, catchKey: Boolean) { if (keycode == Input.Keys.BACK) catchBack = catchKey }
    override fun isCatchKey(keycode: Int) = keycode == Input.Keys.BACK && catchBack
    override fun getX() = touchX
    override fun getY() = touchY
}

/** Internal files are the app's assets; the other kinds are the headless backend's. */
private class AssetFiles(private val activity: Activity) : Files {
    private val headless = HeadlessFiles()

    override fun getFileHandle(path: String, type: Files.FileType): FileHandle =
        if (type == Files.FileType.Internal) internal(path) else headless.getFileHandle(path, type)

    override fun classpath(path: String): FileHandle = headless.classpath(path)
    override fun internal(path: String): FileHandle = AssetHandle(activity, path)
    override fun external(path: String): FileHandle = headless.external(path)
    override fun absolute(path: String): FileHandle = headless.absolute(path)
    /**
     * Local files come from the headless backend, not from the app's files directory as in
     * libGDX's Android backend.
     */
    override fun local(path: String): FileHandle = headless.local(path)
    override fun getExternalStoragePath(): String = headless.externalStoragePath
    override fun isExternalStorageAvailable(): Boolean = headless.isExternalStorageAvailable
    override fun getLocalStoragePath(): String = headless.localStoragePath
    override fun isLocalStorageAvailable(): Boolean = headless.isLocalStorageAvailable
}

private class AssetHandle(private val activity: Activity, private val path: String) : FileHandle(File(path), Files.FileType.Internal) {
    override fun read(): InputStream = try {
        activity.assets.open(path)
    } catch (e: java.io.IOException) {
        throw com.badlogic.gdx.utils.GdxRuntimeException("Error reading file: $path (Internal)", e)
    }

    override fun exists(): Boolean = try {
        activity.assets.open(path).close()
        true
    } catch (e: java.io.IOException) {
        (activity.assets.list(path)?.isNotEmpty() == true)
    }

    override fun child(name: String): FileHandle = AssetHandle(activity, if (path.isEmpty()) name else "$path/$name")
    /**
     * The root's sibling doesn't throw here, unlike libGDX's FileHandle, which throws for the
     * root.
     */
    override fun sibling(name: String): FileHandle = AssetHandle(activity, File(File(path).parent ?: "", name).path)
    override fun parent(): FileHandle = AssetHandle(activity, File(path).parent ?: "")
    override fun isDirectory(): Boolean = activity.assets.list(path)?.isNotEmpty() == true
    override fun length(): Long = try {
        activity.assets.openFd(path).use { it.length }
    } catch (e: Exception) {
        read().use { it.readBytes().size.toLong() }
    }
}
