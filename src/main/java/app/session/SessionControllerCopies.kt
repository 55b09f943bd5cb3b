// Decompiled library code that R8 merged into AbstractSessionController (P6b): AppCompat's delegate constructor and its
// broadcast receiver (j.w, j.t_2), the menu item wrapper cache (SimpleArrayMap, SupportMenuItem, MenuItemWrapperICS) and
// Tink's ChaCha20-Poly1305 (h_2, x3.a_2). The libraries themselves are on the class path; this file stays out of the
// build (out-of-build.txt).
package app.session

import java.nio.ByteBuffer
import android.content.IntentFilter
import android.view.MenuItem
import androidx.datastore.preferences.protobuf.h_2
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.MessageDigest
import javax.crypto.AEADBadTagException
import r.F_2

abstract class SessionControllerCopies {
    /**
     * Holds the registered receiver for registerReceiver and unregisterReceiver, the menu context
     * for wrapMenuItem, and the cipher for encrypt and decrypt; each path casts it to its own
     * type.
     */
    @JvmField
    var state: Any? = null

    /**
     * Holds the constructor's delegate, the wrapper cache built by wrapMenuItem, or the object
     * that yields the MAC key, depending on which path uses it.
     */
    @JvmField
    var config: Any? = null

    constructor(delegate: j.w) {
        config = delegate
    }

    abstract fun getNonceSize(): Int

    @Throws(InvalidKeyException::class)
    abstract fun createCipher(key: ByteArray, keySize: Int): h_2

    abstract fun createIntentFilter(): IntentFilter

    open fun wrapMenuItem(item: MenuItem): MenuItem {
        // Items of any other type come back unchanged.
        if (item !is H.a_2) return item
        // The cache is created lazily on the first wrappable item, so config must be null or
        // already that map at this point.
        if (config == null) config = F_2<H.a_2, MenuItem>(0)
        val cached = (config as F_2<H.a_2, MenuItem>)[item] as MenuItem?
        if (cached != null) return cached
        // On a miss the item is wrapped and stored, so later calls for the same item return the
        // same wrapper.
        val wrapped = m.t_2(state as Context, item)
        (config as F_2<H.a_2, MenuItem>).put(item, wrapped)
        return wrapped
    }

    open fun registerReceiver() {
        // Unregisters first, so calling this twice never leaves two registrations.
        unregisterReceiver()
        val filter = createIntentFilter()
        // With no actions nothing is registered, and state stays null after the unregister above.
        if (filter.countActions() == 0) return

        if (state == null) {
            // The receiver is created once and reused on later registrations.
            state = j.t_2(this)
        }
        val ctx = (config as j.w).l
        ctx.registerReceiver(state as j.t_2, filter)
    }

    open fun unregisterReceiver() {
        val receiver = state as j.t_2?
        if (receiver != null) {
            try {
                (config as j.w).l.unregisterReceiver(receiver)
            } catch (_: IllegalArgumentException) {
                // Already unregistered.
            }
            // Clearing state lets the next registerReceiver create a fresh receiver.
            state = null
        }
    }

    @Throws(GeneralSecurityException::class)
    open fun decrypt(encrypted: ByteBuffer, key: ByteArray, aad: ByteArray?): ByteArray {
        // A 16-byte tag trails the ciphertext, so a shorter buffer cannot hold one.
        if (encrypted.remaining() < 16) {
            throw GeneralSecurityException("ciphertext too short")
        }

        val startPos = encrypted.position()
        val tag = ByteArray(16)
        // For example, with position 0 and limit 40 the tag is read from bytes 24 to 40, and the
        // limit then drops to 24, leaving only the ciphertext.
        encrypted.position(encrypted.limit() - 16)
        encrypted.get(tag)

        encrypted.position(startPos)
        encrypted.limit(encrypted.limit() - 16)

        // A null aad is treated as an empty one.
        val safeAad = aad ?: ByteArray(0)
        try {
            val macKey = (config as h_2).a(key, 0).run {
                val buf = ByteArray(32)
                get(buf)
                buf
            }
            // The tag is checked before any decryption, using a constant-time comparison.
            val expectedTag = x3.a_2.k(macKey, buildMacInput(safeAad, encrypted))
            if (!MessageDigest.isEqual(expectedTag, tag)) {
                throw GeneralSecurityException("invalid MAC")
            }
        } catch (e: GeneralSecurityException) {
            // Any failure in computing the key or the tag surfaces as AEADBadTagException.
            throw AEADBadTagException(e.toString())
        }

        // Rewinds because the MAC pass may have moved the position.
        encrypted.position(startPos)
        val cipher = state as h_2
        val plaintext = ByteBuffer.allocate(encrypted.remaining())
        cipher.k(key, plaintext, encrypted)
        return plaintext.array()
    }

    @Throws(GeneralSecurityException::class)
    open fun encrypt(output: ByteBuffer, key: ByteArray, plaintext: ByteArray, aad: ByteArray?) {
        // The output needs room for the ciphertext plus the 16-byte tag.
        if (output.remaining() < plaintext.size + 16) {
            throw IllegalArgumentException("Given ByteBuffer output is too small")
        }

        val startPos = output.position()
        val cipher = state as h_2
        if (output.remaining() < plaintext.size) {
            throw IllegalArgumentException("Given ByteBuffer output is too small")
        }
        cipher.k(key, output, ByteBuffer.wrap(plaintext))
        // Rewinds to the ciphertext just written and hides the tag's space while the MAC is
        // computed.
        output.position(startPos)
        output.limit(output.limit() - 16)

        val safeAad = aad ?: ByteArray(0)
        val macKey = (config as h_2).a(key, 0).run {
            val buf = ByteArray(32)
            get(buf)
            buf
        }
        val expectedTag = x3.a_2.k(macKey, buildMacInput(safeAad, output))

        // Restores the limit so the tag is written right after the ciphertext.
        output.limit(output.limit() + 16)
        output.put(expectedTag)
    }

}
