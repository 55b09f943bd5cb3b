package app.dispatch

import com.badlogic.gdx.Files
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.files.FileHandle
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream

/** A font file read into memory (a raw resource), for FreeType. */
class ByteArrayFileHandle(private val name: String, private val bytes: ByteArray) : FileHandle(File(name), Files.FileType.Classpath) {
    override fun read(): InputStream = ByteArrayInputStream(bytes)
    override fun readBytes(): ByteArray = bytes
    override fun length(): Long = bytes.size.toLong()
    override fun exists(): Boolean = true
    override fun name(): String = name
}

// Assets' members under the names the HUD, the avatar task and the text renderer's callers use.

fun Assets.defaultFont(): BitmapFont = fontMedium

fun Assets.disposeAll() = disposeAssets()

/** Avatar textures by URL. */
val Assets.avatarTextures get() = cachedTextures

/** When a failed avatar may be fetched again, by URL. */
val Assets.avatarRetryAt get() = pendingLoads

/** The avatar URLs asked for. */
val Assets.avatarRequests get() = textureKeys

val Assets.avatarExecutor get() = loaderExecutor

/** Makes a texture of [pixmap] (on the GL thread) and keeps it as [url]'s avatar. */
fun Assets.applyCircleTexture(url: String, pixmap: Pixmap) {
    try {
        if (!disposed) cachedTextures[url] = Texture(pixmap).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) }
    } finally {
        pixmap.dispose()
    }
}

fun Assets.Companion.fetchBytes(url: String): ByteArray? = downloadBytes(url)

fun Assets.Companion.makeCircleMask(source: Pixmap): Pixmap = cropRoundedSquare(source)

// TextRenderer's members under the names its callers use.

fun TextRenderer.fontFor(size: FontSize): BitmapFont = getFont(size)

val TextRenderer.savedColor get() = tempColor

fun TextRenderer.draw(batch: com.badlogic.gdx.graphics.g2d.SpriteBatch, text: String, x: Float, y: Float, size: FontSize, color: com.badlogic.gdx.graphics.Color) =
    drawText(batch, text, x, y, size, color)
