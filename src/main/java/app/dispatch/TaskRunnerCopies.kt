// TaskRunner's kinds that are decompiled copies of library code R8 had merged into it (fonts, datatransport's job
// service, locks, Firebase components and concurrent futures, Crashlytics) and the kinds of the carrom activity (9) and
// the View reaction picker (11), the delayed background task (10), moved out of app/dispatch/TaskRunner.kt: the libraries are on the class path, and kinds
// 9 and 11 go back with their parts. Not built (out-of-build.txt).
// Kind 9, the carrom shot, is back in TaskRunner with the carrom game activity.
import android.app.job.JobParameters
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.StrictMode
import android.util.Log
import android.util.TypedValue
import android.widget.FrameLayout
import async.AsyncResult
import ralsatra.Action
import com.airbnb.lottie.LottieAnimationView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import components.PendingValues
import components.ProviderHolder
import app.firebase.CrashContext
import app.firebase.KeyValueStore
import emoji.picker.EmojiPanel
import fonts.FontCallback
import fonts.FontLoader
import futures.BaseFuture
import app.ui.game.FeedItem
import gameui.iconFor
import locks.ReleasableLock
import priority.EventPriority
import provider.Deferred
import provider.Resolver
import scheduling.SchedulerTask
import threads.ResultFuture
import threads.ThreadConfig
import transport.ScheduledEvent
import transport.TransportHub
import app.ui.GameColors
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
            // ── deliver a retrieved font to its callback ──────────────────────────
            1 -> {
                val tf = argument as Typeface
                (target as FontCallback).onFontRetrieved(tf)
            }
            // ── schedule the job's event at highest priority, then release the latch ──
            3 -> {
                val res = target as SchedulerTask
                val latch = argument as CountDownLatch
                try {
                    val event = (res.request.transportContext as ScheduledEvent).withPriority(EventPriority.HIGHEST)
                    TransportHub.getInstance().scheduler.schedule(event, 1)
                } catch (e: Exception) {
                    // scheduling failures are ignored
                }
                // Counted down whether scheduling succeeded or threw, so a thread waiting on the
                // latch is always released.
                latch.countDown()
            }
            // ── finish the job ────────────────────────────────────────────────────
            4 -> {
                val service = target as JobInfoSchedulerService
                val params = argument as JobParameters
                // false tells the job scheduler not to reschedule this job.
                service.jobFinished(params, false)
            }
            // ── run the runnable; release the lock on the way out ────────────────
            5 -> {
                val lck = target as ReleasableLock
                val r = argument as Runnable
                try {
                    r.run()
                } finally {
                    // Released in finally so an exception from the runnable cannot leave the lock
                    // held.
                    lck.release()
                }
            }
            // ── hand a shot to the ralsatra session ─────────────────────────────────
            // ── add a bubble for a received emoji reaction to the panel ───────────
            11 -> {
                val panel = target as EmojiPanel
                val reaction = argument as EmojiReaction
                // A destroyed panel or a muted panel ignores the reaction; the local user's own
                // reactions pass the mute check.
                if (panel.destroyed) return
                if (panel.muted && reaction.userId != panel.userId) return
                // Keeps at most 6 bubbles by removing the oldest attached one.
                if (panel.attachedViews.size >= 6) panel.removeEntry(panel.attachedViews.first())
                val emojiView: View
                val emoji = reaction.reaction
                // A null label means the text comes from labelRes. labelRes is also always read
                // for the content description below.
                val useLabelRes = emoji.label == null
                val labelRes = emoji.labelRes
                val res = panel.context!!
                val c = panel.viewContext!!
                if (useLabelRes) {
                    val tv = TextView(c)
                    tv.setText(res.getString(labelRes))
                    // If the font fails to load, the text falls back to the default bold face.
                    tv.typeface = try {
                        FontLoader.loadFont(2131230722, c)
                    } catch (e: Exception) {
                        Typeface.DEFAULT_BOLD
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    tv.setTextColor(GameColors.reactionText)
                    tv.setMaxLines(1)
                    emojiView = tv
                } else {
                    if (iconFor(emoji)?.animationRes != null) {
                        val lv = LottieAnimationView(c)
                        try {
                            lv.setAnimation(iconFor(emoji)!!.animationRes)
                            // -1 makes the animation repeat indefinitely.
                            lv.setRepeatCount(-1)
                            lv.playAnimation()
                        } catch (e: Exception) {
                            Logger.warnWithThrowable(e, "emoji lottie")
                        }
                        lv.setLayoutParams(FrameLayout.LayoutParams(panel.dp(40), panel.dp(40)))
                        emojiView = lv
                    } else {
                        val tv = TextView(c)
                        tv.setText(emoji.label!!)
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
                        emojiView = tv
                    }
                }
                val bubble = FrameLayout(c)
                bubble.setTag(reaction.userId)
                val bg = GradientDrawable()
                bg.setCornerRadius(panel.dp(28).toFloat())
                bg.setColor(GameColors.reactionBubble)
                bubble.setBackground(bg)
                bubble.setElevation(panel.dp(6).toFloat())
                bubble.setPadding(panel.dp(10), panel.dp(4), panel.dp(10), panel.dp(4))
                bubble.addView(emojiView)
                // Hidden until animateIn runs. Posting to the bubble defers that until after the
                // bubble is attached and laid out.
                bubble.setVisibility(View.INVISIBLE)
                bubble.setContentDescription(res.getString(labelRes))
                // insert below the popup when it is attached, else on top
                val anchorIndex =
                    panel.popup?.let { panel.root!!.indexOfChild(it).takeIf { i -> i >= 0 } }
                        ?: panel!!.root!!.getChildCount()
                // indexOfChild returns -1 when the popup is not a child of root. takeIf turns that
                // into null, so the bubble is appended at the end.
                panel.root!!.addView(bubble, anchorIndex, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                panel.attachedViews.add(bubble)
                bubble.post(Runnable { panel.animateIn(bubble, reaction) })
            }
            // ── store the provided value once and hand it to the waiting resolver ──
            12 -> {
                val holder = target as ProviderHolder
                val value = argument as Deferred
                // A value may be provided only once; a second call throws before touching the
                // resolver.
                if (!(holder.value === ProviderHolder.UNSET)) throw IllegalStateException("provide() can be called only once.")
                val currentResolver: Resolver?
                synchronized(holder) {
                    currentResolver = holder.resolver
                    holder.resolver = null
                    holder.value = value
                }
                // Called outside the lock. A null resolver here throws NullPointerException.
                currentResolver!!.resolve(value)
            }
            // ── deliver a value to a PendingValues holder ─────────────────────────
            13 -> {
                val pending = target as PendingValues
                val deferred = argument as Deferred
                synchronized(pending) {
                    // A null values list means results are not being collected yet, so the
                    // deferred is queued. Otherwise its value is read immediately and appended.
                    if (pending.values == null) {
                        pending.pending.add(deferred)
                    } else {
                        pending.values.add(deferred.get())
                    }
                }
            }
            // ── set thread priority and strict mode policy, then run the delegate ─
            14 -> {
                val config = target as ThreadConfig
                val delegate = argument as Runnable
                // Priority and policy apply to the thread running this. With a null policy, the
                // thread's existing StrictMode policy is kept.
                android.os.Process.setThreadPriority(config.priority)
                val strictModePolicy = config.policy
                strictModePolicy?.let { StrictMode.setThreadPolicy(it) }
                delegate.run()
            }
            // ── call the callable and set its result on the AsyncResult ───────────
            15 -> {
                val callable = target as Callable<Object?>
                val result = argument as AsyncResult<Object?>
                try {
                    val value = callable.call()
                    val future = result.future as ResultFuture<Object?>
                    // a null result is stored as the sentinel value
                    val stored = value ?: BaseFuture.NULL_VALUE
                    // The CAS from null lets only the first completion win. If the future already
                    // holds a value, this result is dropped and complete is not called again.
                    if (BaseFuture.atomicHelper.casValue(future, null, stored)) {
                        BaseFuture.complete(future)
                    }
                } catch (e: Exception) {
                    // Any exception from the callable becomes the result's failure instead of
                    // propagating.
                    result.setException(e)
                }
            }
            // ── store false under the given key ───────────────────────────────────
            16 -> {
                val store = target as KeyValueStore
                val key = argument as String
                store.putBoolean(key, false)
            }
            // ── write a non-fatal exception to Crashlytics ────────────────────────
            else -> {
                val backendCtx = target as CrashContext
                val thrown = argument as Throwable
                val currentThread = Thread.currentThread()
                val time = System.currentTimeMillis()
                val session = backendCtx.store.session
                // Nothing is written once the current session has ended. With no session object,
                // writing is still attempted.
                if (session == null || !session.sessionEnded.get()) {
                    val sessionId = backendCtx.store.currentSessionId()
                    if (sessionId == null) {
                        Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null as? Throwable)
                    } else {
                        val message = "Persisting non-fatal event for session " + sessionId
                        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                            Log.v("FirebaseCrashlytics", message, null)
                        }
                        // The timestamp is converted from milliseconds to whole seconds, e.g.
                        // 12345 ms becomes 12.
                        backendCtx.store.recorder.record(thrown, currentThread, sessionId, "error", time / 1000, false)
                    }
                }
            }
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.bot.BackgroundTask
import handlers.AsyncHandlers
import java.util.Random
            // ── post a delayed task with random jitter on the main looper ─────────
            10 -> {
                val ctx = argument as Context
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    AsyncHandlers.create(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // nextInt requires a positive bound; coerceAtLeast(1) guarantees one. The jitter
                // is 0 to 999 ms, so the total delay is 5000 to 5999 ms.
                val jitterMs = Random().nextInt(1000.coerceAtLeast(1)).toLong()
                handler.postDelayed(BackgroundTask(3, ctx), 5000L + jitterMs)
            }
