package app.account.screen

import android.net.Uri
import app.image.readAvatarBytes
import logging.Logger
import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.CoroutineScope

/** Reads the picked avatar image into bytes; a failed read yields null. */
fun AccountViewModel.loadAvatarBytes(uri: Uri): suspend CoroutineScope.() -> ByteArray? = {
	try {
		readAvatarBytes(context, uri)
	} catch (e: Throwable) {
		// Any Throwable is logged and becomes null, so callers handle one failure value.
		Logger.warn(e, "Avatar image prepare failed")
		null
	}
}
