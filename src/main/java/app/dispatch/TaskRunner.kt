/*
 * Runs one deferred job chosen by an integer kind, casting the untyped target and argument to
 * whatever that kind expects. Kind 0 downloads avatar bytes, records failed attempts with a
 * growing retry time, masks decoded images into a circle and posts the result to the libGDX render
 * thread. Other kinds add an emoji reaction, log a banner's on-screen state, show a results dialog
 * at most once, reset or close a guide, or pass an action to a session.
 */
package app.dispatch

import app.ralsatra.Piece as Action
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import android.view.View
import android.widget.TextView
import app.game.GameEventCallback
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Pixmap
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.game.state.GameState
import app.ui.game.EmojiChatState
import logging.Logger
import reaction.EmojiReaction
import app.ui.GameGuide
import app.ui.showStep
import app.dispatch.fetchBytes
import app.dispatch.makeCircleMask
import app.dispatch.applyCircleTexture
import app.ui.ResultsDialog

/**
 * A kind with no branch does nothing, and a target or argument of the wrong type throws
 * ClassCastException only when run is called.
 */
class TaskRunner(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : Runnable {

    /**
     * Builds a kind 6 job that logs the given banner and label.
     */
    constructor(banner: TextView, label: String) : this(6, banner, label)

    override fun run() {
        when (kind) {
            // ── download an avatar, decode it into a circular pixmap and hand it to the GL thread ──
            0 -> {
                with(target as Assets) {
                    val imgUrl = argument as String
                    var rawBuf: ByteArray? = null
                    try {
                        rawBuf = Assets.fetchBytes(imgUrl)
                    } catch (err: Throwable) {
                        Logger.warn("Avatar download failed for $imgUrl: ${err.message}")
                    }
                    if (rawBuf == null) {
                        // Counts failed downloads per URL across runs, starting from 0 when no
                        // entry exists.
                        val attempts = (sessionCache.get(imgUrl) ?: 0) + 1
                        sessionCache.put(imgUrl, attempts)
                        // Retries are scheduled only for attempts 1 to 3, waiting 3000, 6000 and
                        // 9000 ms; a fourth failure schedules nothing.
                        if (attempts < 4) {
                            val backoffMs = 3000L * attempts
                            pendingLoads.put(imgUrl, System.currentTimeMillis() + backoffMs)
                        }
                    } else {
                        var circPixmap: Pixmap? = null
                        try {
                            var src: Pixmap? = null
                            // The decoded source pixmap is released in the finally block whether
                            // masking succeeds or throws.
                            try {
                                src = Pixmap(rawBuf, 0, rawBuf.size)
                                circPixmap = Assets.makeCircleMask(src)
                            } finally {
                                src?.dispose()
                            }
                        } catch (err: Throwable) {
                            Logger.warn("Avatar decode failed for $imgUrl: ${err.message}")
                            circPixmap = null
                        }
                        if (circPixmap != null) {
                            val gdxApp = Gdx.app
                            // With no libGDX application, or once disposed is set, nothing else
                            // will receive the circle pixmap, so it is released here.
                            if (gdxApp == null || disposed) {
                                circPixmap.dispose()
                            } else {
                                // Texture work is posted because libGDX runs posted runnables on
                                // its render thread.
                                gdxApp.postRunnable(Runnable { applyCircleTexture(imgUrl, circPixmap) })
                            }
                        }
                    }
                }
            }
            // ── add an emoji reaction to the chat state's feed ────────────────────
            2 -> (target as EmojiChatState).addReaction(argument as EmojiReaction)
            // ── debug log for a pass banner ──────────────────────────────────────
            6 -> {
                val msg = argument as String
                val bannerView = target as TextView
                Logger.debug("Pass banner '$msg' shown=${bannerView.isShown()} ${bannerView.getWidth()}x${bannerView.getHeight()} alpha=${bannerView.getAlpha()}")
            }
            // ── show the results dialog unless one is already showing ─────────────
            7 -> {
                val act = target as GameActivity
                val result = argument as GameState
                act.guide?.dismiss()
                val existingDialog = act.resultsDialog
                // A missing dialog or a null showing state both count as not showing, so a new
                // dialog opens.
                if (existingDialog?.dialog?.isShowing != true) {
                    val results = ResultsDialog(
                        act,
                        result,
                        GameEventCallback(act, 9),
                        if (act.isOnline && !act.isFullyLocalRoom) GameEventCallback(act, 10) else null,
                        act.isFullyLocalRoom,
                        null
                    )
                    results.showDialog()
                    // Storing the dialog makes a later kind 7 job skip while it is still showing.
                    act.resultsDialog = results
                }
            }
            // ── close or restart the guide unless the activity is finishing ───────
            8 -> {
                val act = target as GameActivity
                val guide = argument as GameGuide
                // Nothing changes once the activity is finishing.
                if (!(act as android.app.Activity).isFinishing()) {
                    // With a panel the guide is hidden; otherwise its view is removed from layout
                    // and it restarts at step 0.
                    if (guide.panel != null) {
                        guide.hide()
                    } else {
                        guide.guideView?.setVisibility(View.GONE)
                        guide.showStep(0)
                    }
                }
            }
            9 -> {
                with(target as RalsatraActivity) {
                    val action = argument as Action
                    session.onAction(action)
                }
            }
        }
    }
}
