/*
 * Draws one ralsatra match each frame with libGDX and turns touch drags into striker placement and
 * aiming. render reads the latest RalsatraUi from stateFlow and maps it to a GameState through
 * GameStateMapper. It compares that state with the previous frame's snapshot to fire sounds and
 * haptics, and replays impact events from the current playback. It then draws the background,
 * board, sparks, striker guide, seat cards, HUD, dialogs and overlays, in that order.
 * updateTouchInput picks a gesture from each touch point and leaves its results in pendingPower
 * and aimShot for the next render. create must run first because it builds every lateinit member,
 * and resizeLayout rebuilds the layout whenever the screen size, the seat count or the winnerSide
 * value changes.
 */
package app.ralsatra

import app.audio.FeedbackEvent
import app.dradato.RalsatraPhase
import app.dradato.RalsatraUi
import app.dradato.GameMode2
import app.dradato.ImpactKind
import app.dradato.NoticeKind
import app.dispatch.Assets
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import app.effects.ReconnectIndicator
import app.game.InputHandler
import app.math.ComposerHelpers
import app.draw.drawRoundRect
import app.ui.drawBackground
import app.ui.boardSize
import app.ui.boardTop
import app.ui.CountdownOverlay
import app.ui.ErrorDialog
import app.ui.ExitDialog
import app.ui.GameHud
import app.ui.LoadingOverlay
import app.ui.LoadingPhase
import app.ui.Palette
import app.ui.PlayerHud
import app.ui.PopupShapes
import app.ui.SettingsPopup
import app.ui.SlideInIcon
import app.ui.TextColors
import app.ui.ThemeBackground
import app.ui.TurnTimerView
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import game.feedback.FeedbackManager
import app.dradato.RalsatraStateFlow as GameState2
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Renders the ralsatra board with its overlays and handles board interaction.
 */
class RalsatraScreen(
    val stateFlow: GameState2,
    val feedback: FeedbackManager,
    val activity: RalsatraActivity,
    val hasTurnTimer: Boolean,
) : ApplicationAdapter() {

    /**
     * Copied into timer.paused on each frame that draws the turn timer. It is volatile so that a
     * write from another thread is seen by the render thread.
     */
    @Volatile var timerVisible = false
    /**
     * The winnerSide value the current layout was built for. It is null until resizeLayout first
     * runs, and render rebuilds the layout whenever this differs from the state.
     */
    var lastLayoutSeed: Side? = null

    var screenWidth = 0f
    var screenHeight = 0f

    /**
     * Previous frame's snapshot, which render compares against to detect transitions. It is null
     * on the first frame, so no transition effects fire then.
     */
    var lastGameState: RalsatraUi? = null
    /**
     * Set once the game-over sound and callback have run, and cleared when the round number
     * changes so the next round can end again.
     */
    var gameOverHandled = false
    /**
     * Milliseconds timestamp when FINISHED was first seen. Zero means the 900 ms game-over wait is
     * not running.
     */
    var finishedSince = 0L
    /**
     * Last countdown value that played a tick. It starts at -1 so that the first positive value
     * always ticks.
     */
    var lastCountdown = -1
    /**
     * True while the clock tick sound is running, so start and stop are each called only once per
     * crossing of the 3-second mark.
     */
    var timerWarning = false

    /**
     * Last input-allowed code (0 or 1). It starts at -1 so that the first updateInputHint call
     * always counts as a change.
     */
    var promptState = -1
    /**
     * Value of elapsedTime when promptState last changed. The hand hint appears once 4 seconds
     * pass from here.
     */
    var promptStartTime = 0f
    /**
     * The hand hint also shows while elapsedTime is below this value.
     */
    var idleStartTime = 0f
    /**
     * Seconds of rendering, summed from Gdx deltaTime each frame.
     */
    var elapsedTime = 0f
    var frameCount = 0
    var readyNotified = false

    /**
     * turnIndex of the playback whose impacts are being replayed. It is -1 when none is, and it is
     * reset on a round change so the same index can replay.
     */
    var lastShotId = -1
    /**
     * Index of the next impact in the current playback that has not yet played its effects.
     */
    var shotIndex = 0
    var strikeSoundPlayed = false

    /**
     * Gesture state. It is NONE with no drag and UNDECIDED until the drag passes 10 layout units.
     * It then becomes SLIDE_BOARD or AIM, or SLIDE_AREA when set elsewhere.
     */
    var aimMode = TouchMode.NONE
    /**
     * Where the current gesture started. The UNDECIDED case measures drag length from this point.
     */
    var touchDownX = 0f
    var touchDownY = 0f
    /**
     * Striker position from a local slide, in 0..10000, or -1 when there is none. currentPower
     * prefers it over the state only while a gesture is active.
     */
    var pendingPower = -1
    /**
     * Shot preview built by updateAim. It is null when the drag is under 14 board units or under 1
     * unit.
     */
    var aimShot: Piece? = null
    var aimDistance = 0f

    /**
     * Visual pull-back of the striker while aiming, in board units along the drag. It is passed to
     * renderBoard as the striker offset.
     */
    var aimOffsetX = 0f
    var aimOffsetY = 0f
    /**
     * Milliseconds frame time when the striker spring-back started; 0 means no spring-back.
     * shakeAmountX and shakeAmountY hold the offset it decays from.
     */
    var shakeStart = 0L
    var shakeAmountX = 0f
    var shakeAmountY = 0f

    lateinit var sr: ShapeRenderer
    lateinit var batch: SpriteBatch
    lateinit var assets: Assets
    lateinit var text: TextRenderer

    /**
     * The GameState mapped on the latest frame. It is volatile so readers on other threads see the
     * newest value.
     */
    @Volatile var renderState: GameState? = null

    lateinit var board: RalsatraRenderer
    var pendingTime: Long = 0L
    lateinit var timer: TurnTimerView
    lateinit var players: PlayerHud
    internal lateinit var topBar: GameHud
    lateinit var countdown: CountdownOverlay
    lateinit var exitDialog: ExitDialog
    lateinit var settings: SettingsPopup
    lateinit var errorDialog: ErrorDialog
    lateinit var loading: LoadingOverlay

    lateinit var connection: ReconnectIndicator
    lateinit var hand: SlideInIcon
    val backdrop = ThemeBackground()

    /**
     * Rebuilt by resizeLayout. The board renderer holds the same instance.
     */
    lateinit var layout: BoardLayout

    /**
     * When true, render draws the exit dialog and passes the flag to GameStateMapper.
     */
    @Volatile var finishing = false
    @Volatile var showTurnHint = false
    @Volatile var exitTitle: String? = null
    @Volatile var exitMessage: String? = null
    /**
     * Storage behind soundEnabled. create hands it to FeedbackManager and to the settings popup as
     * the starting sound switch.
     */
    @Volatile var ready = true
    /** The sound switch (the settings' toggle), kept in [ready]. */
    var soundEnabled: Boolean
        get() = ready
        set(value) { ready = value }

    /**
     * Seat count the current layout was built for. It starts at -1 so the first render compares
     * unequal unless resizeLayout already ran.
     */
    var lastPlayerCount = -1
    /**
     * Scratch arrays for coordinate outputs, reused on every call instead of allocated per frame.
     */
    val outPosition = FloatArray(2)
    val outSeat = FloatArray(2)
    val outShake = FloatArray(2)

    /**
     * Turns a drag point into an aim shot: the angle points away from the drag,
     * the strength grows with the drag length.
     */
    fun updateAim(touchX: Float, touchY: Float) {
        // A missing game object means there is nothing to aim at, so the previous aim state is
        // left untouched.
        val value = stateFlow.value
        val game = value.game ?: return

        // Aim is measured from the cushion point of the current striker position, so a slide still
        // in progress is honoured.
        val power = currentPower(value)
        val cushion = ShotPhysics.cushionPoint(game, power)
        // ShotPhysics returns 16.16 fixed-point values. Dividing by 65536 gives board units,
        // comparable with the output of toBoardCoords.
        val cushionX = cushion[0] / 65536f
        val cushionY = cushion[1] / 65536f
        layout.toBoardCoords(outPosition, touchX, touchY)
        val dx = outPosition[0] - cushionX
        val dy = outPosition[1] - cushionY

        val dist = hypot(dx.toDouble(), dy.toDouble()).toFloat()
        aimDistance = dist
        // Below 1 unit there is no usable direction. The preview is dropped while aimOffsetX and
        // aimOffsetY keep their last values.
        if (dist < 1f) { aimShot = null; return }

        // Drag lengths up to 165 board units map onto strength 0..1000.
        val strength = (minOf(dist, 165f) / 165f * 1000).toInt()
        val angle = atan2(-dy.toDouble(), -dx.toDouble())
        // Converts radians to a 16-bit turn, where 2π maps to 65536 and the mask wraps negative
        // angles. For example, -π/2 gives -16384, which masks to 49152.
        val angFixed = Math.round(angle / 6.283185307179586 * 65536).toInt() and 0xffff
        val shot = ShotPhysics.aimShot(game, Piece(power, angFixed, maxOf(strength, 30)))
        // Very short drags show no aim guide.
        aimShot = if (dist >= 14f) shot else null

        // Scales the drag vector to a length of min(dist, 165) / 165 × 10. For example, dist 330
        // gives ratio 10/330 and an offset of length 10, while dist 82.5 gives length 5. The pull
        // is therefore capped at 10 board units.
        val ratio = minOf(dist, 165f) / 165f * 10f / dist
        aimOffsetX = dx * ratio
        aimOffsetY = dy * ratio
    }

    /**
     * Writes a seat's HUD position into out. In four-player mode, seats 1, 2 and 3 map to left,
     * top and right, and any other value maps to bottom. Otherwise seat 0 is the self position and
     * every other seat the opponent.
     */
    fun seatPosition(state: GameState, seat: Int, out: FloatArray) {
        val s: Pair<Float, Float>
        if (state.mode == GameMode.FOUR_PLAYER) {
            when (seat) {
                1 -> s = Pair(players.left, players.leftY)
                2 -> s = Pair(players.top, players.topY)
                3 -> s = Pair(players.right, players.rightY)
                else -> s = Pair(players.bottom, players.bottomY)
            }
        } else {
            s = if (seat == 0)
                Pair(players.self, players.selfY)
            else
                Pair(players.opponentX, players.opponentY)
        }
        out[0] = s.first
        out[1] = s.second
    }

    /**
     * Writes the bottom-left corner of a seat's 54 by 22-unit card. A seat on the left half gets
     * the card 16 units right of its avatar edge; other seats get it 16 units left. The y is the
     * seat y minus 5 units, so with unit 2 and seat y 400 it is 390.
     */
    fun seatLayoutPosition(state: GameState, seat: Int, out: FloatArray) {
        seatPosition(state, seat, outSeat)
        val layout = layout
        val half = players.avatarSize / 2
        val unit = layout.unit
        val seatX = outSeat[0]
        out[0] = if (seatX < screenWidth / 2) 16f * unit + (seatX + half) else seatX - half - 16f * unit - 54f * unit
        out[1] = unit * 6f + (outSeat[1] - 22f * unit / 2)
    }

    /**
     * Builds every renderer, texture and HUD object. It must run on the GL thread before render,
     * resize or touch updates, all of which read the lateinit fields. The back key is caught so
     * the system does not handle it on its own.
     */
    override fun create() {
        Gdx.input.setCatchKey(Input.Keys.BACK, true)
        Gdx.graphics.setContinuousRendering(true)

        sr = ShapeRenderer()
        batch = SpriteBatch()
        feedback.loadSounds()
        // Sound starts from ready, the same flag that soundEnabled exposes.
        feedback.setSoundEnabled(ready)
        assets = Assets().also { it.load() }
        text = TextRenderer(assets)

        board = RalsatraRenderer()
        board.spareTexture = RalsatraRenderer.loadTexture("ralsatra/board.png")
        board.whiteCoinTexture = RalsatraRenderer.loadTexture("ralsatra/coin-white.png")
        board.blackCoinTexture = RalsatraRenderer.loadTexture("ralsatra/coin-black.png")
        board.queenTexture = RalsatraRenderer.loadTexture("ralsatra/coin-queen.png")
        board.strikerTexture = RalsatraRenderer.loadTexture("ralsatra/striker.png")

        // Soft round glow texture.
        val pm = Pixmap(64, 64, Pixmap.Format.RGBA8888)
        // The centre sits at 31.5 in the 64-pixel grid. Alpha is (1 - d/31.5) × 2.2 clamped to
        // 0..1, so pixels within about 17 pixels of the centre are opaque, the glow fades to zero
        // at radius 31.5, and the corners stay clear.
        val center = 63 / 2f
        for (py in 0 until 64) {
            for (px in 0 until 64) {
                val d = hypot((px - center).toDouble(), (py - center).toDouble()).toFloat()
                val alpha = ((1f - d / center) * 2.2f).coerceIn(0f, 1f)
                pm.drawPixel(px, py, Color.rgba8888(1f, 1f, 1f, alpha))
            }
        }
        // The Pixmap is freed right after the upload, since the Texture holds the pixels from then
        // on.
        board.shadowTexture = Texture(pm).apply { pm.dispose()
            setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) }

        timer = TurnTimerView()
        players = PlayerHud().apply {
            avatarCache = this@RalsatraScreen.assets
        }
        topBar = GameHud()
        countdown = CountdownOverlay()
        exitDialog = ExitDialog(assets, text)
        errorDialog = ErrorDialog(assets, text)
        settings = SettingsPopup(assets, text).apply {
            onSoundToggled = { enabled: Boolean -> feedback.setSoundEnabled(enabled) }
            onHapticsToggled = { enabled: Boolean -> feedback.setHapticsEnabled(enabled) }
            // Exit from settings hides the popup, then goes through finishGame, which either
            // closes the activity or opens the exit dialog.
            onExitPressed = { visible = false; finishGame() }
            soundEnabled = ready
            hapticsEnabled = feedback.hapticsEnabled
        }
        loading = LoadingOverlay(assets, text).apply {
            logo = this@RalsatraScreen.backdrop
        }
        connection = ReconnectIndicator(assets, text).apply {
            source = this@RalsatraScreen.backdrop
        }
        hand = SlideInIcon(assets)

        // Builds the first layout from the current backbuffer size. Later sizes arrive through
        // resize.
        resizeLayout(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())
        Gdx.input.inputProcessor = InputHandler(this, 1)
    }

    /** Striker position being dragged locally, otherwise the one from the state. */
    fun currentPower(s: RalsatraUi): Int =
        if (pendingPower >= 0 && aimMode != TouchMode.NONE) pendingPower else s.strikerPosition

    /**
     * Releases what create built. Board textures are nullable, so one that never loaded is skipped
     * by the safe call. The backdrop's texture reference and cached size are cleared along with
     * its dispose.
     */
    override fun dispose() {
        feedback.stopAllSounds()
        sr.dispose()
        batch.dispose()
        board.spareTexture?.dispose()
        board.whiteCoinTexture?.dispose()
        board.blackCoinTexture?.dispose()
        board.queenTexture?.dispose()
        board.strikerTexture?.dispose()
        board.shadowTexture?.dispose()
        backdrop.texture?.dispose()
        backdrop.texture = null
        backdrop.cachedWidth = 0
        backdrop.cachedHeight = 0
        assets.disposeAssets()
        feedback.dispose()
    }

    /**
     * Rebuilds BoardLayout and pushes the new size to every HUD piece. The layout depends on
     * winnerSide and on whether there are more than two seats, so render calls this again when
     * either changes.
     */
    fun resizeLayout(width: Float, height: Float) {
        screenWidth = width
        screenHeight = height
        val s = stateFlow.value
        // Any Throwable from the safe-inset query becomes a zero inset.
        val topInset = try { Gdx.graphics.safeInsetTop.toFloat() } catch (e: Throwable) { 0f }
        val players = s.seats
        layout = BoardLayout(width, height, topInset, s.winnerSide(), players.size > 2)
        board.layout = layout
        // A NaN cornerX makes the striker ring and the hand hint skip drawing until it holds a
        // number again.
        board.cornerX = Float.NaN
        this.players.resize(width, height)
        this.players.hudBase = layout.marginX
        this.players.boardTop = layout.frameY
        this.players.boardSize = layout.frameSize
        this.players.computeLayout()
        timer.resize(width, height)
        topBar.updateLayout(width, height)
        countdown.screenWidth = width
        countdown.screenHeight = height
        exitDialog.resize(width, height)
        errorDialog.layout(width, height)
        settings.resize(width, height)
        loading.resize(width, height)
        connection.screenWidth = width
        connection.screenHeight = height
        hand.scale = width / 390f
        // Recording the seed and seat count here stops render from rebuilding again on the next
        // frame.
        lastLayoutSeed = s.winnerSide()
        lastPlayerCount = players.size
    }

    /**
     * Draws a "score/9" label for each seat next to its card. It must run inside batch.begin and
     * batch.end, as render calls it.
     */
    fun drawScores(s: RalsatraUi, state: GameState) {
        val game = s.game ?: return
        val layout = layout
        for (ps in state.players) {
            if (ps.isEliminated && state.mode == GameMode.FOUR_PLAYER) continue
            seatLayoutPosition(state, ps.position, outPosition)
            val position = ps.position
            val a = s.activeSeatIndex()

            val pc = s.seats.size.coerceAtLeast(2)
            // Team is taken relative to the active seat. With two seats it is (position + a) % 2.
            // With more seats, positions count in reverse; for example, position 1 with a = 2
            // gives ((4 - 1) % 4 + 2) % 4 = 1. The score is then read for team % 2.
            val team = if (pc <= 2) (position + a) % 2 else ((4 - position) % 4 + a) % 4
            val unit = layout.unit
            text.drawCentered(batch, "${game.getScore(team % 2)}/9", (20f * unit + 54f * unit) / 2 + outPosition[0], unit * 22f / 2 + outPosition[1], FontSize.SMALL, Palette.scoreColor)
        }
    }

    /**
     * Draws the striker slider track above the board during the local turn. The track is a
     * translucent pill that runs from startX to endX and extends by its own height past each end.
     */
    fun drawAimPower(s: RalsatraUi, state: GameState) {
        if (state.phase != GamePhase.PLAYING || !s.isAiReady()) return

        val layout = layout
        val height = 10f * layout.unit
        val width = layout.endX - layout.startX + height * 2f
        val x = layout.startX - height
        val y = layout.topEdge - height / 2

        PopupShapes.beginFilled(sr)

        sr.color = PopupShapes.withAlpha(Palette.iconAltColor, 0.55f)
        drawRoundRect(sr, x, y, width, height, height / 2)

        val shot = aimShot
        // While aiming, the fill shows strength out of 1000. For example, 800 gives 0.8 and
        // successColor, 500 gives labelColor, and 300 gives shadowColor. The fill is drawn only
        // when it is wider than the track height, so its rounded ends fit.
        if (aimMode == TouchMode.AIM && shot != null) {
            val percent = shot.strength / 1000f
            sr.color = when {
                percent >= 0.75f -> Palette.successColor
                percent >= 0.45f -> Palette.labelColor
                else -> Palette.shadowColor
            }
            val barWidth = width * percent
            if (barWidth > height) {
                drawRoundRect(sr, x, y, barWidth, height, height / 2)
            }
        } else {
            sr.color = Palette.successColor
            sr.circle(layout.startX, layout.topEdge, height * 0.7f, 16)
            sr.circle(layout.endX, layout.topEdge, height * 0.7f, 16)
        }
        sr.end()

        if (aimMode != TouchMode.AIM) {
            batch.begin()
            var power = currentPower(s)
            // Power runs 0..10000 along the track and is mirrored for TOP and RIGHT layouts. For
            // example, 2500 is drawn at 75% of the span.
            if (layout.side == Side.TOP || layout.side == Side.RIGHT) power = 10000 - power
            board.drawCoinIcon(batch, 3, (layout.endX - layout.startX) * power / 10000 + layout.startX, layout.topEdge, layout.unit * 34f)
            batch.end()
        }
    }

    /**
     * While the local player aims, shows strength as a percent; strength / 10 means 735 reads as
     * 73%. During a turn where isAiReady is false, it shows the thinking text or the current
     * player's name. Outside RalsatraPhase.PLAYING, or while reconnecting, it shows nothing.
     */
    fun drawStatusText(s: RalsatraUi, state: GameState) {
        val layout = layout
        val centerX = (layout.endX + layout.startX) / 2
        val shot = aimShot

        when {
            s.isAiReady() && aimMode == TouchMode.AIM && shot != null -> {
                val powerText = "${activity.powerText} ${shot.strength / 10}%"
                text.drawCentered(batch, powerText, centerX, layout.topEdge + layout.unit * 16f, FontSize.SMALL, Palette.warningColor)
            }
            state.phase == GamePhase.PLAYING && !s.isAiReady() -> {
                val message = when {
                    s.phase != RalsatraPhase.PLAYING || s.reconnecting -> null
                    s.thinking -> activity.getAppContext().getString(R.string.turn_ai_thinking)
                    else -> s.currentPlayer()?.name?.let { activity.getAppContext().getString(R.string.turn_player, it) }
                }
                if (message != null) {
                    text.drawCentered(batch, message, centerX, layout.topEdge, FontSize.SMALL, Palette.warningColor)
                }
            }
        }
    }

    /**
     * Shifts both projections so that everything drawn afterwards moves with the board shake.
     * render resets the offset to 0, 0 before drawing the HUD.
     */
    fun setCameraOffset(offsetX: Float, offsetY: Float) {
        sr.projectionMatrix.setToOrtho2D(-offsetX, -offsetY, screenWidth, screenHeight)
        batch.projectionMatrix.setToOrtho2D(-offsetX, -offsetY, screenWidth, screenHeight)
    }

    /**
     * A finished or errored game closes the activity on the UI thread. Otherwise finishing is
     * raised, and render shows the exit dialog on the next frame.
     */
    fun finishGame() {
        val phase = stateFlow.value.phase
        if (phase == RalsatraPhase.FINISHED || phase == RalsatraPhase.ERROR) {
            activity.runOnUiThread { activity.finish() }
        } else {
            finishing = true
        }
    }

    /**
     * Clamps to 0..10000, stores the value locally and reports it to the activity on the UI
     * thread. An unchanged value is dropped, except in UNDECIDED mode.
     */
    fun setPower(value: Int) {
        val power = value.coerceIn(0, 10000)
        if (power == pendingPower && aimMode != TouchMode.UNDECIDED) return

        pendingPower = power
        activity.runOnUiThread { activity.onPowerChanged(power) }
    }

    fun updateTouchInput(touchX: Float, touchY: Float) {
        // When isAiReady is false, every piece of aim and slide state is cleared, so a drag
        // carried over from the last turn has no effect.
        val state = stateFlow.value
        if (!state.isAiReady()) {
            aimMode = TouchMode.NONE
            aimShot = null
            aimOffsetX = 0f
            aimOffsetY = 0f
            pendingPower = -1
            return
        }

        val layout = layout
        when (aimMode) {
            TouchMode.UNDECIDED -> {
                val dragX = touchX - touchDownX
                val dragY = touchY - touchDownY
                // Travel under 10 layout units keeps the gesture undecided.
                if (hypot(dragX.toDouble(), dragY.toDouble()).toFloat() < layout.unit * 10f) {
                    return
                }
                // A mostly horizontal drag slides the striker, and any other drag aims. For
                // example, dx 30 and dy 20 slides because 30 > 24. The recursive call then handles
                // the same point in the chosen mode.
                aimMode = if (abs(dragX) > abs(dragY) * 1.2f) TouchMode.SLIDE_BOARD else TouchMode.AIM
                updateTouchInput(touchX, touchY)
            }
            TouchMode.SLIDE_BOARD -> {
                setPower(layout.getPercent(touchX))
            }
            TouchMode.SLIDE_AREA -> {
                layout.toBoardCoords(outPosition, touchX, touchY)
                val game = state.game ?: return
                // In a four-sided game the seat index is used as the Side ordinal. Otherwise seat
                // 0 plays from BOTTOM and every other seat from TOP.
                val boardSide = when {
                    game.side == 4 -> Side.values()[game.seat]
                    game.seat == 0 -> Side.BOTTOM
                    else -> Side.TOP
                }
                // Slide along the axis of the player's own baseline.
                val along = if (boardSide != Side.BOTTOM && boardSide != Side.TOP) outPosition[1] else outPosition[0]
                val offset = RalsatraBodies.strikerRow / 65536f
                val span = RalsatraBodies.boardTop / 65536f - offset
                // Fraction of the touch between strikerRow and boardTop along that axis. setPower
                // clamps the scaled value, so a touch past either end pins the striker there.
                val percent = (along - offset) / span
                setPower((percent * 10000).toInt())
            }
            TouchMode.AIM -> {
                updateAim(touchX, touchY)
            }
            else -> {}
        }
    }

    /**
     * Tracks whether the local player may act (code 1) or not (code 0). On each change it records
     * the time and, if showTurnHint is on during play, tells the activity. Settings, the exit
     * flow, the error dialog and the loading overlay all block input.
     */
    fun updateInputHint(s: RalsatraUi, state: GameState) {
        val blocked = settings.visible || finishing || errorDialog.visible || loading.visible
        val active = !blocked && state.phase == GamePhase.PLAYING && s.isAiReady()

        val code = if (active) 1 else 0
        if (code != promptState) {
            promptState = code
            promptStartTime = elapsedTime
            if (showTurnHint && state.phase == GamePhase.PLAYING) activity.runOnUiThread { activity.setTurnIndicatorVisible(code) }
        }

        val target = board
        val time = elapsedTime
        // The hand appears at the striker corner only when input is allowed, nothing is being
        // dragged and cornerX is set. It also needs one of three triggers: showTurnHint is set,
        // the time is before idleStartTime, or 4 seconds have passed since the prompt began.
        if (code != 0 && aimMode == TouchMode.NONE && (showTurnHint || time < idleStartTime || time - promptStartTime > 4f) && !target.cornerX.isNaN()) {
            target.center().toScreenCoords(
                outPosition,
                target.cornerX,
                target.cornerY,
            )
            hand.show(outPosition[0], outPosition[1], true)
        } else {
            hand.visible = false
        }
    }

    override fun render() {
        val delta = Gdx.graphics.deltaTime
        elapsedTime += delta
        val nowMs = System.currentTimeMillis()

        // Frame time in milliseconds from the monotonic clock. Playback, spark and shake timing
        // all use this value rather than the wall-clock nowMs.
        val nowFrame = System.nanoTime() / 1000000L
        val s = stateFlow.value
        val seats = s.seats.size
        val seed = s.winnerSide()
        // The layout depends on seat count and winnerSide, so a change in either rebuilds it
        // before anything is drawn.
        if (seats != lastPlayerCount || seed != lastLayoutSeed) resizeLayout(screenWidth, screenHeight)
        val state = GameStateMapper.buildGameState(s, nowMs, hasTurnTimer, finishing)
        renderState = state
        val old = lastGameState
        lastGameState = s
        // Transition effects need a previous snapshot, so the first frame only stores one.
        if (old != null) {
            // A new round clears the per-round flags so that game over, countdown ticks and impact
            // replay fire again.
            if (s.round != old.round) {
                gameOverHandled = false
                lastCountdown = -1
                lastShotId = -1
            }
            val fb = feedback
            // Notices react only when turnSeq changes, so each one plays once rather than on every
            // frame.
            if (s.turnSeq != old.turnSeq) {
                when (s.notice) {
                    NoticeKind.TIME_CRITICAL -> fb.onTimeCritical()
                    NoticeKind.TIME_FOUL -> {
                        if (fb.soundEnabled) fb.soundBank.playIfReady(FeedbackEvent.LADDER)
                        if (fb.hapticsEnabled) fb.haptics.pulseLadder()
                    }
                    NoticeKind.TIME_EXPIRED -> if (fb.soundEnabled) {
                        fb.soundBank.stopClockTick()
                        fb.soundBank.playIfReady(FeedbackEvent.TIME_UP)
                    }
                    else -> {}
                }
            }
            // One tick per distinct positive countdown value.
            if (state.phase == GamePhase.COUNTDOWN && state.countdown != lastCountdown && state.countdown > 0) {
                lastCountdown = state.countdown
                fb.onCountdownTick()
            }
            // The previous phase is rebuilt from the old snapshot at nowMs - 16. A COUNTDOWN to
            // PLAYING change therefore calls onGameStart on the frame it happens.
            val wasCountdown = GameStateMapper.buildGameState(old, nowMs - 16, hasTurnTimer, false).phase == GamePhase.COUNTDOWN
            if (wasCountdown && state.phase == GamePhase.PLAYING) fb.onGameStart()

            val remoteTurn = s.isAiReady()
            val wasRemoteTurn = old.isAiReady()
            // The turn-start cue fires only when isAiReady turns true, and never in pass-and-play.
            if (remoteTurn && !wasRemoteTurn && s.mode != GameMode2.PASS_AND_PLAY) fb.onTurnStart()
            // Clock ticking during the last 3 seconds of the turn.
            val timerOn = hasTurnTimer && s.isAiReady() && s.turnEndsAt > 0L && (s.turnEndsAt - nowMs <= 3000L)
            // The timerWarning flag makes start and stop fire once per crossing of the 3-second
            // mark.
            if (timerOn && !timerWarning) {
                timerWarning = true
                fb.startClockTick()
            }
            if (!timerOn && timerWarning) {
                timerWarning = false
                fb.stopClockTick()
            }
            // Game over waits until FINISHED has held for 900 ms with no playback and no
            // reconnect, then fires once. For example, FINISHED first seen at 10000 ms fires on
            // the first frame after 10900.
            if (s.phase == RalsatraPhase.FINISHED && !gameOverHandled && s.playback == null && !s.reconnecting) {
                if (finishedSince == 0L) finishedSince = nowMs
                if (nowMs - finishedSince > 900L) {
                    gameOverHandled = true
                    finishedSince = 0L
                    if (timerWarning) {
                        timerWarning = false
                        fb.stopClockTick()
                    }
                    // The local human seat's index decides the team as index % 2. Pass-and-play
                    // always plays the win cue.
                    val myPos = s.seats.indexOfFirst { it.isLocal && !it.isComputer }
                    val myTeamIdx = myPos % 2
                    if (s.mode != GameMode2.PASS_AND_PLAY && myTeamIdx != s.winnerTeam) fb.onLose() else fb.onWin()
                    activity.runOnUiThread { activity.onGameOver(s, state) }
                }
            }
        }

        val scene = s.playback

        if (scene != null) {
            // A new turnIndex restarts impact replay and rearms the strike sound.
            if (scene.turnIndex != lastShotId) {
                lastShotId = scene.turnIndex
                shotIndex = 0
                strikeSoundPlayed = false
            }
            // Milliseconds since the playback started. A negative value means the playback has not
            // begun, so nothing plays yet.
            val guideTime = nowFrame - scene.startTimeMs
            if (guideTime >= 0) {
                val fbm = feedback
                if (!strikeSoundPlayed) {
                    strikeSoundPlayed = true
                    // Strike pan is seatIndex / 1000, and the haptic pulse fires only above 0.6.
                    val strikePan = scene.seatIndex / 1000f
                    if (fbm.soundEnabled) fbm.soundBank.playPanned(FeedbackEvent.RALSATRA_STRIKE, strikePan)
                    if (fbm.hapticsEnabled && strikePan > 0.6f) fbm.haptics.pulseStrike()
                }
                // Impacts are consumed in time order. shotIndex moves past each impact whose time
                // has come, so each one is handled at most once across frames.
                while (shotIndex < scene.impacts.size && scene.impacts[shotIndex].timeMs <= guideTime) {
                    val impact = scene.impacts[shotIndex++]
                    // Impacts older than 250 ms are skipped without effects.
                    if (guideTime - impact.timeMs > 250L) continue
                    val strength = impact.strength
                    val pan = strength
                    when (impact.kind) {
                        ImpactKind.BODY -> {
                            if (fbm.soundEnabled) fbm.soundBank.playPanned(FeedbackEvent.RALSATRA_CLICK, pan)
                            if (fbm.hapticsEnabled && strength > 0.75f) fbm.haptics.pulseStrike()
                            val sparkStrength = impact.strength
                            if (sparkStrength > 0.4f) {
                                val board = board
                                // At most 12 sparks are kept, and extra ones are dropped.
                                if (board.sparks.size < 12) {
                                    board.sparks.add(ButtonStyle(nowFrame, impact.x, impact.y, sparkStrength))
                                }
                                // Body indices outside 0..19 are not written into hitTimes or
                                // wobble.
                                if (impact.body >= 0 && impact.body < 20) {
                                    board.hitTimes[impact.body] = nowFrame
                                    board.wobble[impact.body] = strength
                                }
                            }
                            // An impact involving at least 3 bodies with strength over 0.7 starts
                            // the board shake. Its amplitude is 5 units × strength, so 0.8 gives 4
                            // units.
                            if (impact.bodies >= 3 && strength > 0.7f) {
                                board.timestamp = nowFrame
                                board.angleOffset = board.center().unit * 5f * strength
                            }
                        }
                        ImpactKind.CUSHION -> {
                            if (fbm.soundEnabled) fbm.soundBank.playPanned(FeedbackEvent.RALSATRA_CUSHION, pan)
                            // Cushion hits over 0.5 also mark the body, with wobble set to
                            // strength × 0.7.
                            if (strength > 0.5f) {
                                val cb = board
                                val b = impact.body
                                val tint = strength * 0.7f
                                if (b >= 0 && b < 20) {
                                    cb.hitTimes[b] = nowFrame
                                    cb.wobble[b] = tint
                                }
                            }
                        }
                        ImpactKind.POCKET -> {
                            if (fbm.soundEnabled) fbm.soundBank.playPanned(FeedbackEvent.RALSATRA_POCKET, pan)
                            if (fbm.hapticsEnabled) fbm.haptics.pulsePocket()
                        }
                        else -> {}
                    }
                }
            }
        }

        // Leaving the local turn drops any aim or slide in progress, even when no touch update
        // arrives.
        if (!s.isAiReady() && aimMode != TouchMode.NONE) {
            aimMode = TouchMode.NONE
            aimShot = null
            aimOffsetX = 0f
            aimOffsetY = 0f
            pendingPower = -1
        }

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)

        // The backdrop is rebuilt around the centre of the board frame.
        backdrop.rebuild(
            screenWidth.toInt(), screenHeight.toInt(),
            layout.frameSize / 2f + layout.originX,
            layout.playAreaSize / 2f + layout.originY,
        )

        batch.begin()
        backdrop.drawBackground(batch, screenWidth, screenHeight)
        batch.end()

        // Board shake decays over 170 ms.
        val boardShake = board
        val viewShake = outShake
        // Shake amplitude falls linearly over 170 ms. For example, angleOffset 4 at age 85 gives
        // amplitude 2, with x = 2·sin(9.35) and y = 2·cos(7.055).
        val ageShake = (nowFrame - boardShake.timestamp).toFloat()
        if (boardShake.angleOffset <= 0f || ageShake > 170f) {
            viewShake[0] = 0f
            viewShake[1] = 0f
        } else {
            val bsview = (1f - ageShake / 170f) * boardShake.angleOffset
            viewShake[0] = sin(0.11f * ageShake) * bsview
            viewShake[1] = bsview * cos(ageShake * 0.083f)
        }
        val boardShakeX = outShake[0]
        val boardShakeY = outShake[1]
        setCameraOffset(boardShakeX, boardShakeY)

        val boardRenderer = board
        val spriteBatch = batch
        val lay = boardRenderer.center()
        val boardTexture = boardRenderer.spareTexture

        spriteBatch.begin()
        // The board texture is drawn only when it loaded. Otherwise, below, a temporary
        // ShapeRenderer paints two wood rectangles and is disposed within the same frame.
        if (boardTexture != null) {
            spriteBatch.setColor(1f, 1f, 1f, 1f)
            spriteBatch.draw(boardTexture, lay.originX, lay.originY, lay.frameSize, lay.playAreaSize)
        }
        spriteBatch.end()

        if (boardTexture == null) {
            val renderer = ShapeRenderer()
            renderer.projectionMatrix = spriteBatch.projectionMatrix
            renderer.begin(ShapeRenderer.ShapeType.Filled)
            renderer.color = RalsatraRenderer.DARK_WOOD
            renderer.rect(lay.originX, lay.originY, lay.frameSize, lay.playAreaSize)
            renderer.color = RalsatraRenderer.LIGHT_WOOD
            renderer.rect(lay.innerX, lay.innerTop - lay.innerSize, lay.innerSize, lay.innerSize)
            renderer.end()
            renderer.dispose()
        }
        val shakeX: Float
        val shakeY: Float

        // The striker offset follows the pull while aiming. After release it springs back as 1 -
        // p², so at 45 ms p = 0.5 and 75% remains. The spring-back ends only once it is complete
        // and a playback exists; until then it holds at zero.
        if (aimMode == TouchMode.AIM) {
            shakeX = aimOffsetX
            shakeY = aimOffsetY
        } else if (shakeStart > 0L) {
            // Striker springs back over 90 ms after release.
            val progress = ((nowFrame - shakeStart) / 90f).coerceIn(0f, 1f)
            if (progress >= 1f && s.playback != null) {
                shakeStart = 0L
                shakeX = 0f
                shakeY = 0f
            } else {
                val remaining = 1f - progress * progress
                shakeX = shakeAmountX * remaining
                shakeY = shakeAmountY * remaining
            }
        } else {
            shakeX = 0f
            shakeY = 0f
        }

        val boardRenderer1 = board
        boardRenderer1.renderBoard(batch, s.bodies, s.playback, nowFrame, delta, shakeX, shakeY)

        val sparkBoard = board

        // Each spark lives 280 ms and is removed through the iterator in place. Its ring width and
        // alpha both scale with the remaining 1 - p.
        if (sparkBoard.sparks.isNotEmpty()) {
            val sparkLayout = sparkBoard.center()
            PopupShapes.beginFilled(sr)

            val it = sparkBoard.sparks.iterator()
            while (it.hasNext()) {
                val spark = it.next()
                val age = (nowFrame - spark.timeMs).toFloat()
                if (age > 280f) {
                    it.remove()
                    continue
                }

                val p = age / 280f
                val outBuf = sparkBoard.outPoint
                sparkLayout.toScreenCoords(outBuf, spark.x, spark.y)
                val ringRadius = RalsatraBodies.pocketRadius / 65536f + 4f
                val sparkRadiusBoard = ComposerHelpers.lerp(spark.strength, 26f, p, ringRadius)
                val radiusPx = sparkLayout.scale * sparkRadiusBoard
                val fade = 1f - p
                PopupShapes.drawRing(sr, outBuf[0], outBuf[1], radiusPx, (spark.strength * 3f + 2.5f) * sparkLayout.unit * fade, Palette.highlightColor, fade * 0.85f, 32)
            }
            sr.end()
        }

        // Striker ring and aim guide for the local player's turn, drawn above the board and coins.
        val game = s.game
        if (s.isAiReady() && game != null && s.playback == null) {
            val power = currentPower(s)
            val main = board
            // canPocket picks the ring colour: labelColor when it is true, successColor when it is
            // false.
            val legal = ShotPhysics.canPocket(game, power)
            val time = elapsedTime
            val aiming = aimMode == TouchMode.AIM
            if (!main.cornerX.isNaN()) {
                val pl = main.center()
                pl.toScreenCoords(main.outPoint, main.cornerX, main.cornerY)
                // pulse swings between 0 and 1, and the ring grows by up to 2 board units with it.
                // While aiming, the alpha stays fixed at 0.35.
                val pulse = sin(time * 5f) * 0.5f + 0.5f
                val radius = (pulse * 2f + (RalsatraBodies.strikerRadius / 65536f + 5f)) * pl.scale
                PopupShapes.beginFilled(sr)
                PopupShapes.drawRing(
                    sr, main.outPoint[0], main.outPoint[1], radius, pl.unit * 3f,
                    if (!legal) Palette.successColor else Palette.labelColor,
                    if (aiming) 0.35f else pulse * 0.35f + 0.55f, 36,
                )
                sr.end()
            }

            val shot = aimShot
            if (aimMode == TouchMode.AIM && shot != null) {
                // The aim guide starts from the cushion point of the shot's own position.
                val out = ShotPhysics.cushionPoint(game, shot.position)
                board.drawAimGuide(
                    sr, out[0] / 65536f, out[1] / 65536f, shot.angle, shot.strength,
                    s.bodies
                )
            }
        }
        // The camera offset returns to zero here, so the HUD drawn below does not shake.
        setCameraOffset(0f, 0f)

        val countdownActive = state.phase == GamePhase.COUNTDOWN
        // Remaining countdown in milliseconds, or -1 when no countdown runs.
        countdown.pendingStartMillis = if (countdownActive) s.countdownEndsAt - nowMs else -1L

        if (!countdownActive && s.seats.isNotEmpty()) {
            players.drawPlayers(sr, batch, state)
            val current = s.game
            if (current != null) {
                val layout = layout
                val unit = layout.unit
                PopupShapes.beginFilled(sr)
                // The first pass draws shapes: card pills, highlighted for the current turn. It
                // also draws a queen marker beside the team whose queen is not on the board,
                // pulsing while its status is PENDING.
                for (ps in state.players) {
                    if (ps.isEliminated && state.mode == GameMode.FOUR_PLAYER) continue
                    seatLayoutPosition(state, ps.position, outPosition)
                    val position = ps.position
                    val a = s.activeSeatIndex()

                    val pc = s.seats.size.coerceAtLeast(2)
                    val team = if (pc <= 2) (position + a) % 2 else ((4 - position) % 4 + a) % 4
                    val isTurn = ps.position == state.currentTurn && state.phase == GamePhase.PLAYING
                    val cardWidth = 54f * unit
                    val cardHeight = 22f * unit
                    val border = unit * 2f
                    PopupShapes.drawPillButton(
                        sr,
                        outPosition[0], outPosition[1],
                        cardWidth, cardHeight,
                        if (isTurn) Palette.labelColor else TextColors.textPrimary,
                        if (isTurn) Palette.captionColor else TextColors.textHint,
                        border,
                    )

                    if (current.queenTeam == team % 2 && current.seatStatus != CoinStatus.ON_BOARD) {
                        val alpha = if (current.seatStatus == CoinStatus.PENDING) sin(elapsedTime * 6f) * 0.5f + 0.5f else 1f
                        sr.color = PopupShapes.withAlpha(Palette.labelColor, alpha * 0.6f)
                        sr.circle(outPosition[0] + cardWidth + border, outPosition[1] + cardHeight, unit * 9f, 20)
                    }
                }
                sr.end()

                // Sprites get a second pass over the seats, since the ShapeRenderer block has to
                // end before the SpriteBatch begins.
                batch.begin()
                for (ps in state.players) {
                    if (ps.isEliminated && state.mode == GameMode.FOUR_PLAYER) continue
                    seatLayoutPosition(state, ps.position, outPosition)
                    val position = ps.position
                    val a = s.activeSeatIndex()

                    val pc = s.seats.size.coerceAtLeast(2)
                    val team = if (pc <= 2) (position + a) % 2 else ((4 - position) % 4 + a) % 4
                    val teamIdx = team % 2
                    val cardHeight = unit * 22f
                    board.drawCoinIcon(batch, teamIdx, 11f * unit + outPosition[0], cardHeight / 2f + outPosition[1], unit * 17f)
                    if (current.queenTeam == teamIdx && current.seatStatus != CoinStatus.ON_BOARD) {
                        // Icon 2 is drawn at the card's top-right, where the queen marker circle
                        // sits.
                        board.drawCoinIcon(batch, 2, unit * 2f + (unit * 54f + outPosition[0]), outPosition[1] + cardHeight, unit * 14f)
                    }
                }
                batch.end()
            }

            // The turn timer ring surrounds the avatar of the seat whose turn it is. The remaining
            // time is clamped to the range 0..turnTotalMs.
            if (hasTurnTimer && s.turnEndsAt > 0L && !s.reconnecting && state.phase == GamePhase.PLAYING) {
                seatPosition(state, state.currentTurn, outPosition)
                timer.centerX = outPosition[0]
                timer.centerY = outPosition[1]
                val avatar = players.avatarSize * 0.82f
                timer.innerRadius = timer.scale * 14f + avatar / 2f + timer.outerRadius
                timer.paused = timerVisible
                val remaining = (s.turnEndsAt - nowMs).coerceAtLeast(0L)
                timer.resetForTurn(remaining.coerceAtMost(s.turnTotalMs), s.turnTotalMs)
                timer.render(sr, state)
            }
            topBar.render(sr, state)
            drawAimPower(s, state)
        }
        countdown.drawCountdown(sr, state, delta)

        // All text is drawn in one batch, after every shape has been drawn.
        batch.begin()
        if (!countdownActive && s.seats.isNotEmpty()) {
            players.drawLabels(batch, text, state)
            topBar.renderText(batch, text, state)
            drawScores(s, state)
            drawStatusText(s, state)
        }
        countdown.drawText(batch, text, state)
        batch.end()

        if (!countdownActive && s.connectionLost) {
            connection.render(sr, batch, state, delta)
        }
        updateInputHint(s, state)
        hand.draw(sr, batch, delta)
        if (finishing) {
            exitDialog.title = exitTitle
            exitDialog.body = exitMessage
            exitDialog.draw(sr, batch, state)
        }
        if (settings.visible) {
            settings.draw(sr, batch, delta)
        }

        // The loading overlay shows while CONNECTING or WAITING. Its time resets only when it
        // first appears, and it hides once neither phase holds.
        val status = s.phase
        val connecting = status == RalsatraPhase.CONNECTING || status == RalsatraPhase.WAITING
        val loadingOn = connecting
        val phase = if (s.mode == GameMode2.ONLINE) LoadingPhase.CONNECTING else LoadingPhase.STARTING
        if (connecting) {
            if (!loading.visible) {
                loading.phase = phase
                loading.visible = true
                loading.time = 0f
            } else {
                loading.phase = phase
            }
        }
        if (!loadingOn && loading.visible) {
            loading.visible = false
        }

        if (loading.visible) {
            loading.render(sr, batch, delta)
        }

        // onFirstFrameRendered fires once, after at least 2 frames and 0.8 seconds.
        frameCount++
        if (!readyNotified) {
            val elapsed = elapsedTime
            if (frameCount >= 2 && elapsed >= 0.8f) {
                readyNotified = true
                activity.runOnUiThread { activity.onFirstFrameRendered() }
            }
        }

        // On ERROR the dialog takes the server message if it is not blank, and otherwise a
        // localized cancelled or generic text. It is set only when the dialog is hidden and no
        // exit is in progress.
        if (status == RalsatraPhase.ERROR) {
            if (!errorDialog.visible && !finishing) {
                val fromServer = s.errorMessage?.takeIf { it.isNotBlank() }
                val cancelled = s.notice == NoticeKind.MATCH_CANCELLED
                val reason =
                    fromServer ?: activity.getAppContext().getString(
                        if (cancelled) R.string.error_match_cancelled
                        else R.string.error_match_generic,
                    )
                errorDialog.setMessage(reason)
            }
        }
        if (errorDialog.visible) {
            errorDialog.draw(sr, batch, delta)
        }
    }

    /**
     * Resets both projections to the new size, then rebuilds the layout and the HUD sizes.
     */
    override fun resize(width: Int, height: Int) {
        sr.projectionMatrix.setToOrtho2D(0f, 0f, width.toFloat(), height.toFloat())
        batch.projectionMatrix.setToOrtho2D(0f, 0f, width.toFloat(), height.toFloat())
        resizeLayout(width.toFloat(), height.toFloat())
    }
}
