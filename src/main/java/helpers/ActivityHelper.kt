package helpers

import android.content.Context

/** The results dialog's context and lazy loads. */
object ActivityHelper {
    fun appContext(context: Context): Context = app.util.ActivityHelper.localizedContext(context)

    fun <T> lazy(init: () -> T): Lazy<T> = kotlin.lazy(init)

    /** The carrom board's bodies as drawn: the coins of [game] and the striker at baseline [strikerPos] (0..10000). */
    fun boardFor(game: app.ralsatra.RalsatraState, strikerPos: Int): app.state.PieceSnapshot {
        val coords = FloatArray(40)
        var mask = 0
        for (i in 0 until 19) {
            coords[i * 2] = game.pocketedAt[i] / 65536f
            coords[i * 2 + 1] = game.pieceTimes[i] / 65536f
            if (!game.occupied[i]) mask = mask or (1 shl i)
        }
        val striker = app.ralsatra.ShotPhysics.cushionPoint(game, strikerPos)
        coords[38] = striker[0] / 65536f
        coords[39] = striker[1] / 65536f
        return app.state.PieceSnapshot(coords, mask or (1 shl 19))
    }

    fun bodiesFor(game: app.ralsatra.RalsatraState, strikerPos: Int): app.state.PieceSnapshot = boardFor(game, strikerPos)

    /** The first game's walkthrough over the carrom board. */
    fun createFor(activity: com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity): app.ui.GameGuide =
        app.ui.GameGuide(activity, activity.root, false, true, onDone = { activity.guide = null })
}
