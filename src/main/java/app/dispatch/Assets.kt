/*
 * Loads and owns the game's fonts and textures, and offers two companion helpers: one downloads
 * bytes, the other crops a pixmap into a rounded 128x128 square. load() runs the font, white-dot,
 * pawn, dice and icon steps in that order. The texture loaders catch their own failures, so a
 * missing image leaves only its field null and the other images still load. Callers read the
 * public fields afterwards. disposeAssets() releases everything load() created, plus any textures
 * in cachedTextures, then clears loaded so a later load() runs again.
 */
package app.dispatch

import com.zalritec.khelwala.R

import android.content.Context
import logging.Logger
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import java.nio.Buffer
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import okhttp3.OkHttpClient
import okhttp3.Request

class Assets {

    /**
     * The fonts are lateinit, so reading one before load() or loadFallbackFonts() has assigned it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var fontSmall: BitmapFont
    lateinit var fontMedium: BitmapFont
    lateinit var fontLarge: BitmapFont
    lateinit var fontXLarge: BitmapFont
    lateinit var fontBody: BitmapFont
    /**
     * A 1x1 opaque white texture built in load().
     */
    lateinit var whiteDot: Texture

    /**
     * Each pawn texture stays null until loadPawnTextures() runs, and also stays null when its
     * image fails to load.
     */
    var redTexture: Texture? = null
    var greenTexture: Texture? = null
    var blueTexture: Texture? = null
    var yellowTexture: Texture? = null
    var diceKingTexture: Texture? = null

    // Dice roll frame textures, kept so they can be disposed together with the other assets
    private val rollFrameTextures = java.util.ArrayList<Texture>()
    var diceRollAnimation: Animation<TextureRegion>? = null
    /**
     * Index i holds the face for dice value i+1, so value 3 is at index 2; an entry is null when
     * its image failed to load.
     */
    val diceValueTextures = arrayOfNulls<Texture>(6)
    var starTexture: Texture? = null
    var homeTexture: Texture? = null
    var handTexture: Texture? = null
    /**
     * Set only after every step in load() returns without throwing; it stops load() from running
     * twice and stops disposeAssets() from running before anything was loaded.
     */
    private var loaded = false

    fun getPawnTexture(colorName: String): Texture? {
        // Matching ignores case, so "blue" and "Blue" both pick blueTexture. Any other name gets
        // the red texture, and the result is still null if that texture failed to load.
        return when (colorName.uppercase()) {
            "YELLOW" -> yellowTexture
            "RED" -> redTexture
            "BLUE" -> blueTexture
            "GREEN" -> greenTexture
            else -> redTexture
        }
    }

    /**
     * True only when all four colours loaded, so one check covers every texture getPawnTexture can
     * return.
     */
    fun arePawnTexturesReady(): Boolean =
        redTexture != null && greenTexture != null &&
            blueTexture != null && yellowTexture != null

    fun load() {
        if (loaded) return

        try {
            loadThemeFonts()

            // The pixmap is only a source for the texture and is disposed as soon as whiteDot has
            // been built from it.
            val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
            pixmap.setColor(Color.WHITE)
            pixmap.fill()
            whiteDot = Texture(pixmap)
            pixmap.dispose()

            // These loaders catch their own exceptions, so a missing image does not abort load()
            // or trigger the fallback fonts.
            loadPawnTextures()
            loadDiceValueTextures()
            loadIconTextures()

            loaded = true
            Logger.debug("Assets loaded successfully")
        } catch (e: Exception) {
            // On failure loaded stays false and the fonts are replaced with the default bitmap
            // font, so text can still be drawn; a later load() call starts over.
            Logger.errorWithThrowable(e, "Failed to load assets")
            loadFallbackFonts()
        }
    }

    private fun loadFallbackFonts() {
        // Every size is the same built-in font at a different scale, e.g. fontXLarge draws at 2.8
        // times the size of fontSmall.
        fontSmall = BitmapFont().apply { data.setScale(1f) }
        fontMedium = BitmapFont().apply { data.setScale(1.3f) }
        fontLarge = BitmapFont().apply { data.setScale(1.6f) }
        fontXLarge = BitmapFont().apply { data.setScale(2.8f) }
        fontBody = BitmapFont().apply { data.setScale(1.2f) }
        Logger.warn("Using fallback fonts")
    }

    /**
     * Generates the game's bitmap fonts from the bundled TTFs, scaled by the
     * screen density: Baloo 2 feeds the small, medium, large and extra-large
     * sizes, Mukta feeds the body font. Falls back to libGDX's default bitmap
     * font if anything fails so the game still runs.
     */
    private fun loadThemeFonts() {
        try {
            // Pixel sizes scale with density: at density 2 the small font is (13*2).toInt() = 26
            // px and the extra-large font is 68 px.
            val density = Gdx.graphics.density
            val displayBytes = loadFontResource(R.font.baloo2_extrabold, "baloo2_extrabold.ttf")
            val bodyBytes = loadFontResource(R.font.mukta_semibold, "mukta_semibold.ttf")
            // Both files are required; if either cannot be read, all five fonts fall back
            // together.
            if (displayBytes == null || bodyBytes == null) {
                Logger.warn("Theme fonts not readable, using fallback")
                loadFallbackFonts()
                return
            }

            // Every font is generated white, with linear filtering and no border or shadow, so its
            // colour comes from tinting at draw time and scaled text stays smooth.
            fun createFont(generator: FreeTypeFontGenerator, size: Int): BitmapFont {
                val parameter = FreeTypeFontGenerator.FreeTypeFontParameter().apply {
                    this.size = size
                    color = Color.WHITE
                    borderWidth = 0f
                    shadowOffsetX = 0
                    shadowOffsetY = 0
                    magFilter = Texture.TextureFilter.Linear
                    minFilter = Texture.TextureFilter.Linear
                }
                return generator.generateFont(parameter)
            }

            // The generator is disposed in finally, so its native resources are released even when
            // a size fails to generate.
            val displayGen = FreeTypeFontGenerator(displayBytes)
            try {
                fontSmall = createFont(displayGen, (13 * density).toInt())
                fontMedium = createFont(displayGen, (16 * density).toInt())
                fontLarge = createFont(displayGen, (21 * density).toInt())
                fontXLarge = createFont(displayGen, (34 * density).toInt())
            } finally {
                displayGen.dispose()
            }

            val bodyGen = FreeTypeFontGenerator(bodyBytes)
            try {
                fontBody = createFont(bodyGen, (14 * density).toInt())
            } finally {
                bodyGen.dispose()
            }

            Logger.debug("Theme fonts generated (Baloo 2 + Mukta)")
        } catch (e: Exception) {
            Logger.errorWithThrowable(e, "Failed to generate theme fonts")
            loadFallbackFonts()
        }
    }

    /** Reads a raw font resource into an in-memory file handle; null when there is no Android context or it can't be read. */
    private fun loadFontResource(resId: Int, name: String): ByteArrayFileHandle? {
        val context = Gdx.app as? Context ?: return null
        val bytes = try {
            // use closes the stream after the whole resource has been read into memory.
            context.resources.openRawResource(resId).use { it.readBytes() }
        } catch (e: Exception) {
            Logger.warn("Font resource $name unreadable: ${e.message}")
            return null
        }
        return ByteArrayFileHandle(name, bytes)
    }

    private fun loadPawnTextures() {
        try {
            // loadTexture returns null instead of throwing, so one missing colour does not stop
            // the others from loading.
            redTexture = loadTexture("board/red.png")
            greenTexture = loadTexture("board/green.png")
            blueTexture = loadTexture("board/blue.png")
            yellowTexture = loadTexture("board/yellow.png")
            Logger.debug("Pawn textures loaded: red=${redTexture != null}, green=${greenTexture != null}, " +
                "blue=${blueTexture != null}, yellow=${yellowTexture != null}")
        } catch (e: Exception) {
            Logger.warnWithThrowable(e, "Failed to load pawn textures")
        }
    }

    private fun loadDiceValueTextures() {
        try {
            // Files diceValues1..diceValues6 fill indices 0..5.
            for (i in 1..6) {
                diceValueTextures[i - 1] = loadTexture("dice/diceValues$i.png")
            }
            diceKingTexture = loadTexture("board/diceking.png")
            loadDiceAnimation()
            Logger.debug("Dice textures loaded: values=${diceValueTextures.count { it != null }}, " +
                "king=${diceKingTexture != null}, rollFrames=${rollFrameTextures.size}")
        } catch (e: Exception) {
            Logger.warnWithThrowable(e, "Failed to load dice textures")
        }
    }

    /**
     * Loads the dice roll animation frames dice/roll/frame_01.png .. frame_19.png
     * into a looping animation of 0.035s per frame.
     */
    private fun loadDiceAnimation() {
        try {
            val frames = com.badlogic.gdx.utils.Array<TextureRegion>()
            Logger.debug("Loading dice roll animation frames...")
            for (i in 1..19) {
                // Frame numbers are zero-padded to two digits, so i = 7 gives frame_07.png.
                val path = "dice/roll/frame_${String.format("%02d", i)}.png"
                val tex = loadTexture(path)
                // Missing frames are skipped, so the animation can hold fewer than 19 frames. Each
                // loaded texture is also kept in rollFrameTextures, because a TextureRegion does
                // not dispose its texture.
                if (tex != null) {
                    rollFrameTextures.add(tex)
                    frames.add(TextureRegion(tex))
                } else {
                    Logger.warn("Failed to load dice frame $i: $path")
                }
            }
            Logger.debug("Loaded ${frames.size}/19 dice roll frames")
            // With no frames, diceRollAnimation stays null. With all 19 frames at 0.035 s each,
            // one loop lasts 0.665 s.
            if (frames.size > 0) {
                diceRollAnimation = Animation(0.035f, frames, Animation.PlayMode.LOOP)
                Logger.debug("Dice roll animation CREATED with ${frames.size} frames")
            } else {
                Logger.error("NO dice roll animation frames loaded!")
            }
        } catch (e: Exception) {
            Logger.error("Failed to load dice roll animation", e)
        }
    }

    private fun loadIconTextures() {
        try {
            starTexture = loadTexture("board/star.png")
            homeTexture = loadTexture("board/home.png")
            handTexture = loadTexture("ui/hand.png")
            Logger.debug("Icon textures loaded: star=${starTexture != null}, home=${homeTexture != null}")
        } catch (e: Exception) {
            Logger.warnWithThrowable(e, "Failed to load icon textures")
        }
    }

    /**
     * disposeAssets() disposes every texture in this map and then clears both the map and
     * textureKeys.
     */
    val cachedTextures = java.util.concurrent.ConcurrentHashMap<String, Texture>()
    val textureKeys = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    val sessionCache = java.util.concurrent.ConcurrentHashMap<String, Int>()

    val pendingLoads = java.util.concurrent.ConcurrentHashMap<String, Long>()

    /**
     * Runs on a single daemon thread named TextureLoader, which does not keep the process alive;
     * disposeAssets() stops it with shutdownNow().
     */
    val loaderExecutor: java.util.concurrent.ExecutorService =
        java.util.concurrent.Executors.newSingleThreadExecutor { r ->
            Thread(r, "TextureLoader").apply { isDaemon = true }
        }

    fun disposeAssets() {
        // Returns without doing anything unless load() completed, which also keeps the lateinit
        // fonts from being read before they are assigned.
        if (!loaded) return

        fontSmall.dispose()
        fontMedium.dispose()
        fontLarge.dispose()
        fontXLarge.dispose()
        fontBody.dispose()
        whiteDot.dispose()
        redTexture?.dispose()
        greenTexture?.dispose()
        blueTexture?.dispose()
        yellowTexture?.dispose()
        diceValueTextures.forEach { it?.dispose() }
        diceKingTexture?.dispose()
        // Dispose explicitly-loaded dice roll frame textures
        rollFrameTextures.forEach { it.dispose() }
        rollFrameTextures.clear()
        diceRollAnimation = null
        starTexture?.dispose()
        homeTexture?.dispose()
        handTexture?.dispose()
        // Stop the loader thread before releasing the cached textures
        disposed = true
        // shutdownNow interrupts a running task and drops queued ones, but it does not wait for
        // them to finish.
        loaderExecutor.shutdownNow()
        cachedTextures.values.forEach { it.dispose() }
        cachedTextures.clear()
        textureKeys.clear()
        loaded = false
        Logger.debug("Assets disposed")
    }

    /**
     * Volatile, so the true written by disposeAssets() is visible to other threads without
     * locking.
     */
    @Volatile
    var disposed = false

    private fun loadTexture(assetPath: String): Texture? {
        return try {
            // Paths resolve against the app's bundled internal assets; linear min and mag
            // filtering smooths sprites drawn at a scale.
            Texture(Gdx.files.internal(assetPath)).apply {
                setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            }
        } catch (e: Exception) {
            Logger.warn("Texture load failed for $assetPath: ${e.message}")
            null
        }
    }

    companion object {
        /**
         * Created on the first downloadBytes call and shared by every later call.
         */
        private val httpClient by lazy { OkHttpClient() }

        /**
         * Downloads [url] and returns the response body, or null when the request
         * is not successful, has no body, or the body is empty or larger than 512 KiB.
         */
        fun downloadBytes(url: String): ByteArray? {
            // execute() is synchronous, so the calling thread blocks. I/O exceptions are not
            // caught and reach the caller, and use closes the response on every return path.
            val request = Request.Builder().url(url).build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body ?: return null
                // contentLength is -1 when the length is unknown, which passes this check. The
                // size check after reading still applies the limit, so an unknown-length body of
                // 600000 bytes is read and then rejected.
                if (body.contentLength() > 524288L) return null
                val bytes = body.bytes()
                return if (bytes.size in 1..524288) bytes else null
            }
        }

        /**
         * Center-crops [source] to a square, scales it to 128x128 and fades the
         * alpha outside rounded corners (radius ~27% of the side).
         */
        fun cropRoundedSquare(source: Pixmap): Pixmap {
            val width = source.width
            val height = source.height
            require(width > 0 && height > 0) { "empty image" }
            // A 300x200 source gives side 200, srcX 50 and srcY 0, so the middle 200x200 area is
            // scaled to 128x128.
            val side = min(width, height)
            val srcX = (width - side) / 2
            val srcY = (height - side) / 2
            val result = Pixmap(128, 128, Pixmap.Format.RGBA8888)
            // With Blending None, drawPixmap overwrites destination pixels, alpha included,
            // instead of blending them onto the empty transparent pixmap.
            result.setBlending(Pixmap.Blending.None)
            result.setFilter(Pixmap.Filter.BiLinear)
            result.drawPixmap(source, srcX, srcY, side, side, 0, 0, 128, 128)
            val size = 128f
            // At 128 px the radius is about 34.9 and innerEdge about 93.1.
            val radius = (0.27272728f * size).coerceIn(0f, size / 2f)
            val innerEdge = size - radius
            val pixels = result.pixels
            for (y in 0 until 128) {
                for (x in 0 until 128) {
                    val px = x + 0.5f
                    val py = y + 0.5f
                    var alpha = 0f
                    // dx and dy measure how far a pixel centre lies past the corner-circle centre
                    // on each axis; both are zero or positive.
                    val dx = max(max(radius - px, px - innerEdge), 0f)
                    val dy = max(max(radius - py, py - innerEdge), 0f)
                    // If either distance is zero, the pixel lies outside the four corner squares
                    // and stays opaque; pixel centres run from 0.5 to 127.5, so the bounds test
                    // always passes.
                    if (dx == 0f || dy == 0f) {
                        if (0f <= px && px <= size && 0f <= py && py <= size) {
                            alpha = 1f
                        }
                    } else {
                        // Anti-aliased edge of the corner circle
                        alpha = (radius - sqrt(dy * dy + dx * dx) + 0.5f).coerceIn(0f, 1f)
                    }
                    // At pixel (0,0), dx = dy ≈ 34.4 and the distance is ≈ 48.7, so alpha = 34.9 -
                    // 48.7 + 0.5 clamps to 0 and the corner becomes transparent; only pixels with
                    // alpha below 1 are rewritten.
                    if (alpha < 1f) {
                        // Byte 3 of each RGBA8888 pixel is its alpha. The old alpha is masked to
                        // 0..255, scaled and rounded, so 255 at alpha 0.5 becomes 128.
                        val index = (y * 128 + x) * 4 + 3
                        pixels.put(index, ((pixels.get(index).toInt() and 0xff) * alpha + 0.5f).toInt().toByte())
                    }
                }
            }
            (pixels as Buffer).position(0)
            return result
        }
    }
}
