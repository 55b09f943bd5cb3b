/*
 * Runs one of four branches, chosen by kind, with the three untyped constructor arguments cast to
 * the types that branch expects. Kind 0 turns a Pixmap into a cached Texture. Kind 2 records an
 * offline result and shows the results dialog. Kind 8 downloads an avatar bitmap and posts a kind
 * 9 task to the UI thread. That kind 9 task falls into the else branch and sets a circular
 * drawable.
 */
package app.dispatch

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import logging.Logger
import app.ui.ResultsDialog
import app.dradato.RalsatraUi
import app.dradato.GameMode2
import app.ralsatra.RalsatraActivityAction
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.state.GameState
import offline.OfflineResultRecorder
import java.net.HttpURLConnection
import java.net.URL

/** Runs one of several tasks, selected by [kind], on the given objects. */
class UiTask(
    val target: Any,
    val payload: Any,
    val view: Any,
    val kind: Int,
) : Runnable {

    /**
     * Puts the dialog in target and the url in payload, with kind 8, so the download branch's
     * casts match.
     */
    constructor(url: String, dialog: ResultsDialog, imageView: ImageView) : this(dialog, url, imageView, 8)

    override fun run() {
        when (kind) {
            0 -> {
                val asset = target as Assets
                val key = payload as String
                val inner = view as Pixmap
                try {
                    // A disposed holder gets no new texture, but the pixmap is still disposed
                    // below.
                    if (!asset.disposed) {
                        val texture = Texture(inner).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) }
                        asset.cachedTextures[key] = texture
                    }
                } catch (t: Throwable) {
                    Logger.warn("Avatar texture failed for $key: ${t.message}")
                } finally {
                    // This runs whether the upload succeeded, threw or was skipped.
                    inner.dispose()
                }
            }
            2 -> {
                val host = target as RalsatraActivity
                val r = payload as RalsatraUi
                val callback = view as GameState
                // Nothing happens if the activity is finishing or a results dialog is already
                // showing, so repeated calls don't stack dialogs.
                if (!host.isFinishing && host.resultsDialog?.dialog?.isShowing != true) {
                    host.guide?.dismiss()
                    val gameMode = host.mode
                    val isOnline = gameMode == GameMode2.ONLINE
                    if (!isOnline && !host.resultRecorded) {
                        // The flag is set before the enqueue call, so each host records at most
                        // one offline result.
                        host.resultRecorded = true
                        val humanIdx = r.seats.indexOfFirst { !it.isBot }
                        // The human's seat parity must equal winnerTeam. A human at seat 2 with
                        // winnerTeam 0 wins, since 2 % 2 == 0, while seat 1 loses. A missing human
                        // (-1) or a negative winnerTeam never counts as a win.
                        val isWin = humanIdx >= 0 && r.winnerTeam >= 0 && humanIdx % 2 == r.winnerTeam
                        val label = if (host.mode == GameMode2.PASS_AND_PLAY) "local" else "ai"
                        // A single seat is reported as 2 players.
                        val playerCount = r.seats.size.coerceAtLeast(2)
                        OfflineResultRecorder.enqueue(host.applicationContext, "ralsatra", label, isWin, playerCount, host.matchStartedAt)
                    }
                    // There is only a subtitle online with a room code; it joins two localized
                    // strings with a middle dot.
                    val subtitle = if (host.mode == GameMode2.ONLINE && r.roomCode != null) {
                        "${host.localizedContext().getString(R.string.results_room_code, r.roomCode)} · ${host.localizedContext().getString(R.string.play_again_requested)}"
                    } else {
                        null
                    }
                    // Both callbacks run a RalsatraActivityAction on the host, with codes 2 and 3,
                    // and return Unit.
                    val playAgain = { RalsatraActivityAction(host, 2)(); Unit }
                    val home = { RalsatraActivityAction(host, 3)(); Unit }
                    val resultsDialog = ResultsDialog(host, callback, playAgain, home, host.mode == GameMode2.PASS_AND_PLAY, subtitle)
                    resultsDialog.showDialog()
                    // The dialog is stored so the guard above sees it next time.
                    host.resultsDialog = resultsDialog
                }
            }
            8 -> {
                val url = payload as String
                val dialog = target as ResultsDialog
                val activity = dialog.activity
                val imageView = view as ImageView
                var bmp: Bitmap? = null
                try {
                    val conn = (URL(url).openConnection() as HttpURLConnection)
                    conn.connectTimeout = 4_000
                    conn.readTimeout = 6_000
                    try {
                        // Only a 200 response is decoded. Other codes, or data decodeStream cannot
                        // read, leave bmp null, so nothing is posted.
                        if (conn.responseCode == 200) {
                            conn.inputStream.use { bmp = BitmapFactory.decodeStream(it) }
                        }
                    } finally {
                        conn.disconnect()
                    }
                    // The image is applied on the UI thread through the else branch, and skipped
                    // if the activity is finishing.
                    bmp?.let { if (!activity.isFinishing) activity.runOnUiThread(UiTask(dialog, it, imageView, 9)) }
                } catch (e: Exception) {
                    Logger.warn("results avatar load failed: ${e.message}")
                }
            }
            else -> {
                // This branch handles every kind other than 0, 2 and 8.
                val dialog = target as ResultsDialog
                val imageView = view as ImageView
                imageView.setImageDrawable(
                    RoundedBitmapDrawableFactory.create(dialog.activity.resources, payload as Bitmap).apply {
                        isCircular = true
                        setAntiAlias(true)
                        // The corner radius is half the smaller side; for example, 120 and 80 give 40.
                        cornerRadius = (minOf(payload.width, payload.height) / 2).toFloat()
                        invalidateSelf()
                    }
                )
            }
        }
    }
}
