/*
 * Draws a Snakes & Ladders match each frame from the polled UI state. It maps that state to a
 * visual GameState through SnakesStateMapper and compares it with the previous frame's UI state to
 * fire sounds, haptics and activity callbacks. It then starts and advances pawn animations and
 * draws the board, pawns, HUD, countdown, hints, dialogs and overlays in a fixed back-to-front
 * order. create must run before resize or render, because every lateinit field is built there.
 * resizeLayout pushes geometry into the board, HUD, dice and overlays, and runs again whenever the
 * seat count changes. The @Volatile flags make writes from other threads visible to the render
 * thread, and activity calls are posted with runOnUiThread.
 */
package app.game.screen

import stateflow.GameState2
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.MathUtils
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerColor
import app.ui.ThemeBackground
import app.ui.GameHud
import app.ui.TurnTimerView
import app.ui.SlideInIcon
import app.ui.PlayerHud
import app.ui.SettingsPopup
import app.ui.PopupShapes
import app.ui.CountdownOverlay
import app.ui.PlayerDice
import app.ui.ErrorDialog
import app.ui.ExitDialog
import app.ui.Palette
import app.ui.LoadingOverlay
import app.ui.LoadingPhase as LoadingMessage
import app.dispatch.Assets
import app.dispatch.TextRenderer
import app.audio.FeedbackEvent
import game.feedback.FeedbackManager
import app.effects.ReconnectIndicator
import app.game.InputHandler
import app.game3.Phase
import app.game3.FailureCause
import app.game3.ConnectionMode
import app.game3.UiState
import app.game3.computer
import app.game3.local
import app.game3.stops
import app.ui.avatarSize
import app.ui.boardSize
import app.ui.boardTop
import app.ui.cornerRadius
import app.ui.fourSeatLayout
import app.ui.height
import app.ui.holder
import app.ui.opponentX
import app.ui.opponentY
import app.ui.selfX
import app.ui.selfY
import app.ui.setSeatPositions
import app.ui.show
import app.ui.size
import app.ui.visible
import app.ui.width
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Snakes & Ladders screen drawn with libGDX: board, pawn animations, dice, turn timer and overlays.
 */
class GameScreen(
    val gameStateSource: GameState2,
    val sound: FeedbackManager,
    val activity: SnakesActivity,
    val timed: Boolean
) : ApplicationAdapter() {

    /**
     * Copied into timer.paused on each frame that the turn timer is drawn.
     */
    @Volatile var paused = false
    /**
     * UI state seen on the last frame; it is null until the first render, so the first frame fires
     * no transition sounds.
     */
    var previousState: UiState? = null
    // A dice roll sound is skipped while less than 1.5 s have passed since this time.
    var lastEventTime = 0L
    /**
     * Set once the finish sound and navigation have run, and cleared on a new round so a later
     * finish is handled again.
     */
    var finishHandled = false
    /**
     * Wall-clock ms when FINISHED was first seen; 0 means not yet stamped.
     */
    var finishedSince = 0L
    /**
     * Tracks whether the clock tick was started, so starting and resetting happen once per edge
     * rather than every frame.
     */
    var isTurnWarningActive = false
    /**
     * elapsedTime at the last flip of the hand-turn flag; the delayed hand hint counts 3 s from
     * here.
     */
    var stateChangedAt = 0f
    /**
     * While elapsedTime is below this value, the hand hint shows at once.
     */
    var hintTime = 0f
    /**
     * Seconds accumulated from frame delta times; drives the hand-hint timing and the startup
     * check.
     */
    var elapsedTime = 0f
    var frameCount = 0
    var startupLogged = false
    /**
     * Visual state mapped on the latest frame, published for readers outside the render thread.
     */
    @Volatile var currentState: GameState? = null
    /**
     * Built in create; reading this or any other lateinit field before create throws.
     */
    lateinit var shapeRenderer: ShapeRenderer

    lateinit var spriteBatch: SpriteBatch
    lateinit var assets: Assets
    lateinit var text: TextRenderer
    lateinit var board: BoardRenderer
    lateinit var dice: PlayerDice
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

    /**
     * When true, the exit dialog draws, and the hand hint and the automatic error popup are held
     * back.
     */
    @Volatile var exitShown = false

    /**
     * When true, hand-turn changes are posted to activity.onTurnChanged and the hand shows without
     * the 3 s delay.
     */
    @Volatile var notifyOnTurn = false
    @Volatile var exitTitle: String? = null
    @Volatile var exitMessage: String? = null
    /**
     * Sound switch; applied to the FeedbackManager in create and kept in step by the settings
     * toggle.
     */
    @Volatile var musicEnabled = true

    /**
     * One ThemeBackground is shared by the board, the loading logo and the reconnect indicator;
     * dispose frees its texture.
     */
    val textureCache = ThemeBackground()
    /**
     * Last countdown digit that ticked; -1 lets the first digit tick, and it is reset each round.
     */
    var lastCountdown = -1
    /**
     * -1 makes the first frame count as a change of the hand-turn flag.
     */
    var lastHandTurn = -1
    /**
     * Seat count at the last layout; render relayouts when the live count differs.
     */
    var lastPlayerCount = -1

    /**
     * Fits a square board at 92% of the width, centred on both axes, with ten cells per row. For
     * example, w=1080 gives width 993.6, originX 43.2, cellSize 99.36 and scale 66.24. Board
     * geometry is set first because the HUD reads it, and the dice are placed after the HUD
     * because their seat positions come from it.
     */
    fun resizeLayout(w: Float, h: Float) {
        board.pointerX = w
        board.pointerY = h
        board.width = w * 0.92f
        board.originX = (w - board.width) / 2f
        board.originY = (h - board.width) / 2f
        board.cellSize = board.width / 10f
        board.scale = board.width / 15f

        players.resize(w, h)
        players.hudBase = board.originX
        players.boardTop = board.originY
        players.boardSize = board.width
        players.computeLayout()
        dice.layout(w, h)

        // The live seat count picks between the four-seat and two-seat dice placement.
        val ui = gameStateSource.value
        val avatarSize = players.avatarSize
        if (ui.seats.size > 2) {
            // 3-4 players: rolling dice follow each HUD avatar to the table.
            dice.setSeatPositions(
                players.bottomX to players.bottomY,
                players.rightX to players.rightY,
                players.leftX to players.leftY,
                players.topX to players.topY,
                avatarSize,
                includeSide = false
            )
        } else {
            // 2P: the dice sit at the seat avatars (bottom = local, top = remote).
            dice.selfX = players.selfX
            dice.selfY = players.selfY
            dice.opponentX = players.opponentX
            dice.opponentY = players.opponentY
            dice.avatarSize = avatarSize
            // Pip radius is 9% and corner radius 15% of the die size.
            dice.pipRadius = 0.09f * dice.size
            dice.cornerRadius = dice.size * 0.15f
            dice.fourSeatLayout = false
        }

        timer.resize(w, h)
        topBar.updateLayout(w, h)

        countdown.width = w
        countdown.height = h

        exitDialog.resize(w, h)
        errorDialog.layout(w, h)
        settings.resize(w, h)
        loading.resize(w, h)
        connection.size = w
        connection.height = h
        // Icon scale is relative to a 390 px width, so 780 px gives 2.
        hand.scale = w / 390f
        // The timer is positioned from the dice, so this must follow dice.layout.
        dice.layoutTimer(timer)

        // Recording the count stops render from relayouting again until seats change.
        lastPlayerCount = ui.seats.size
    }

    /**
     * During live phases this only raises the exit dialog flag; in FINISHED or ERROR it goes
     * straight to the activity's back handling on the Android UI thread.
     */
    fun requestExit() {
        val phase = gameStateSource.value.phase
        if (phase != Phase.FINISHED && phase != Phase.ERROR) {
            exitShown = true
        } else {
            activity.runOnUiThread { activity.onBackPressed() }
        }
    }

    /**
     * Order matters: assets load before the text, board, dice and popups take them; resizeLayout
     * needs all of them built; input is wired last.
     */
    override fun create() {
        // Catch the Android BACK key so the input processor receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true)
        // Frames render continuously rather than only on request.
        Gdx.graphics.isContinuousRendering = true
        shapeRenderer = ShapeRenderer()
        spriteBatch = SpriteBatch()

        sound.loadSounds()
        sound.setSoundEnabled(musicEnabled)

        assets = Assets().apply { load() }
        text = TextRenderer(assets)
        board = BoardRenderer(assets, text, textureCache).apply { boardTextures.ensureTextures() }
        dice = PlayerDice().apply { this.assets = this@GameScreen.assets }
        timer = TurnTimerView()
        players = PlayerHud().apply { avatarCache = assets }
        topBar = GameHud()


        countdown = CountdownOverlay()
        exitDialog = ExitDialog(assets, text)
        errorDialog = ErrorDialog(assets, text)
        settings = SettingsPopup(assets, text).apply {

            onSoundToggled = { enabled ->
                sound.setSoundEnabled(enabled)
                musicEnabled = enabled
            }
            onHapticsToggled = { enabled ->
                sound.setHapticsEnabled(enabled)
            }
            onExitPressed = {
                visible = false
                requestExit()
            }
        }
        // The popup switches start out mirroring the current sound and haptics settings.
        settings.soundEnabled = musicEnabled
        settings.hapticsEnabled = sound.hapticsEnabled
        loading = LoadingOverlay(assets, text).apply { logo = textureCache }

        connection = ReconnectIndicator(assets, text).apply { holder = textureCache }
        hand = SlideInIcon(assets)

        // First layout uses the current surface size, before any resize callback.
        resizeLayout(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())

        Gdx.input.inputProcessor = InputHandler(this, 2)

    }

    /**
     * Sounds stop before resources are freed. Shared textures are nulled and the cache size zeroed
     * so later reads see no texture, and the sound manager is disposed last.
     */
    override fun dispose() {
        sound.stopAllSounds()
        shapeRenderer.dispose()
        spriteBatch.dispose()
        board.boardTextures.texture?.dispose()
        board.boardTextures.texture = null
        textureCache.texture?.dispose()
        textureCache.texture = null
        textureCache.width = 0
        textureCache.height = 0
        assets.disposeAll()

        sound.dispose()
    }

    /**
     * Each frame runs three stages. It detects transitions against last frame's UI state, starts
     * and advances pawn animations, then draws layers back to front, ending with the loading
     * overlay and error dialog on top.
     */
    override fun render() {
        val dt = Gdx.graphics.deltaTime
        elapsedTime += dt
        val nowMs = System.currentTimeMillis()
        val ui = gameStateSource.value
        // A changed seat count, such as 2 to 4, switches the dice between the two-seat and
        // four-seat layouts.
        if (ui.seats.size != lastPlayerCount) resizeLayout(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())
        val gs = SnakesStateMapper.toGameState(ui, nowMs, timed, exitShown)
        currentState = gs
        // The previous state is captured before it is overwritten, so the transition checks below
        // compare the last two frames.
        val prev = previousState
        previousState = ui

        // State transitions → sound.
        if (prev != null) {
            // New round → reset the pawns and the finish state.
            if (ui.round != prev.round) {
                // A square of -1 makes the next animation pass snap each pawn to its shown square
                // without animating. A landedAt of -10 keeps the landing squash window out of
                // reach.
                board.seats.forEach { s -> s.square = -1; s.type = PawnMove.NONE; s.landedAt = -10f }
                finishHandled = false
                lastCountdown = -1
            }

            // Roll resolved → roll sound, unless within 1.5 s of lastEventTime.
            if (ui.diceSeq != prev.diceSeq) {
                // The roll sound is skipped within 1500 ms of lastEventTime.
                if (nowMs - lastEventTime > 1500L) sound.onDiceRoll()
            }
            if (ui.rolling && !prev.rolling) {
                // A roll started.
                sound.onSelect()
            }

            // Pawn stepped → walk sound.
            if (ui.stepSeq != prev.stepSeq) {
                sound.onPawnMove()
            }

            // Jump → ladder or snake sound and haptics.
            if (ui.jumpSeq != prev.jumpSeq) {
                // Any jump cause other than LADDER is treated as a snake for its sound and haptic.
                if (ui.jump == FailureCause.LADDER) {
                    if (sound.soundEnabled) sound.soundBank.playIfReady(FeedbackEvent.LADDER)
                    if (sound.hapticsEnabled) sound.haptics.e()
                } else {
                    if (sound.soundEnabled) sound.soundBank.playIfReady(FeedbackEvent.SNAKE)
                    if (sound.hapticsEnabled) sound.haptics.f()
                }
            }

            // Server notice arrived (missed turn).
            if (ui.noticeSeq != prev.noticeSeq) {
                // On a missed turn the clock tick stops and the time-up sound plays, and only when
                // sound is enabled.
                if (ui.notice == FailureCause.MISSED_TURN) {
                    if (sound.soundEnabled) {
                        sound.soundBank.stopClockTick()
                        sound.soundBank.playIfReady(FeedbackEvent.TIME_UP)
                    }
                }
            }

            // Countdown digit changed → tick.
            if (gs.phase == GamePhase.COUNTDOWN && gs.countdown != lastCountdown && gs.countdown > 0) {
                lastCountdown = gs.countdown
                sound.onCountdownTick()
            }

            // Entering play → start sound.
            val prevVisual = SnakesStateMapper.toGameState(prev, nowMs - 16, timed, false)
            if (prevVisual.phase == GamePhase.COUNTDOWN && gs.phase == GamePhase.PLAYING) {
                sound.onGameStart()
            }
            // It just became my turn → the "your turn" alert.
            if (gs.isMyTurn && gs.canRollDiceComputed &&
                ((!prevVisual.isMyTurn || !prevVisual.canRollDiceComputed) &&
                    (ui.turnSeq != prev.turnSeq || ui.current != prev.current || prev.busy))
            ) {
                sound.onTurnStart()
            }

            // Clock tick during the last 3 s of a timed turn.
            val turnWarningActive = timed && gs.isMyTurn && ui.isLocalCountdownExpired() &&
                ui.turnEndsAt > 0L && (ui.turnEndsAt - nowMs) <= 3_000L
            // Rising edge: the tick starts once.
            if (turnWarningActive && !isTurnWarningActive) {
                isTurnWarningActive = true
                sound.startClockTick()
            }
            // Falling edge: the sound bank is reset once.
            if (!turnWarningActive && isTurnWarningActive) {
                isTurnWarningActive = false
                sound.resetSoundBank()
            }

            // Game over → result sound + navigation to the result screen, once every pawn has landed.
            if (ui.phase == Phase.FINISHED && !finishHandled) {
                // The 900 ms wait plus the all-pawns-at-rest check let the final move finish
                // before the result screen opens.
                if (finishedSince == 0L) finishedSince = nowMs
                if ((nowMs - finishedSince) > 900L && board.seats.all { it.type == PawnMove.NONE }) {

                    finishHandled = true

                    finishedSince = 0L

                    if (isTurnWarningActive) {
                        isTurnWarningActive = false
                        sound.resetSoundBank()
                    }

                    // An out-of-range winner index gives null, which counts as a loss unless the
                    // mode is pass-and-play.
                    val winner = ui.seats.getOrNull(ui.winner)
                    // Hot-seat has one physical operator, so "you won" stays true.
                    val localWon = ui.mode == ConnectionMode.PASS_AND_PLAY ||
                        (winner != null && winner.local && !winner.computer)
                    if (localWon) sound.onWin() else sound.onLose()
                    activity.runOnUiThread { activity.onGameFinished(ui, gs) }
                }
            }
        }

        // Start a pawn animation for every seat whose shown square changed.
        val shown = ui.shown
        val jumpSeq = ui.jumpSeq
        val jumpSeat = ui.jumpSeat
        val jumpFrom = ui.jumpFrom
        val jumpTo = ui.jumpTo
        val isNewJump = jumpSeq != board.selected
        // At most four pawns are animated.
        for (i in 0 until min(4, shown.size)) {
            val pawn = board.seats[i]
            val target = shown[i]
            val last = pawn.square
            if (last == -1) {
                pawn.square = target; pawn.to = target; pawn.from = target
            } else if (target != last) {
                pawn.square = target; pawn.from = last; pawn.to = target
                pawn.startTime = board.elapsed
                // A jump lasts 0.855 s, a one-square step 0.18 s and any other move 0.3 s. For
                // example, 7→8 hops, 7→12 glides, and a new jump 16→6 becomes SNAKE because to is
                // below from.
                if (isNewJump && i == jumpSeat && target == jumpTo && last == jumpFrom) {
                    pawn.type = if (jumpTo > jumpFrom) PawnMove.LADDER else PawnMove.SNAKE
                    pawn.duration = 0.85499996f
                } else if (abs(target - last) == 1) {
                    pawn.type = PawnMove.HOP
                    pawn.duration = 0.17999999f
                } else {
                    pawn.type = PawnMove.GLIDE
                    pawn.duration = 0.3f
                }
            }
        }
        // Marking the sequence consumed keeps the same jump from replaying on later frames.
        if (isNewJump) board.selected = jumpSeq
        // Clear and enable alpha blending.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)

        board.render(shapeRenderer, spriteBatch)

        // Pawns.
        if (ui.seats.isNotEmpty()) {
            val pls = ui.seats.size
            val colors = ArrayList<PlayerColor>(pls)
            // Two or fewer seats use the two-player colour order; more seats use the general one.
            if (pls <= 2) for (i in 0 until pls) colors.add(PlayerColor.forPosition2P(i))
            else for (i in 0 until pls) colors.add(PlayerColor.forPosition(i))

            val focus = ui.current
            // The aura and bob are shown only while playing and not busy.
            val idle = gs.phase == GamePhase.PLAYING && !ui.busy
            val count = min(colors.size, 4)

            // Advance every pawn animation and record its position and lift.
            val lifts = board.tmpD
            val pawnYs = board.tmpB
            val pawnXs = board.tmpC
            val seatView = board.seats
            for (i in 0 until count) {
                val out = board.tmpA
                val pawn = seatView[i]
                var lift: Float
                if (pawn.type == PawnMove.NONE) {
                    // A resting pawn sits at its target cell, with -1 clamped to 0.
                    board.cellCenter(max(pawn.to, 0), out)
                    lift = 0f
                } else {
                    // Progress runs from 0 to 1. For example, startTime 2.0, elapsed 2.09 and
                    // duration 0.18 give t=0.5.
                    val t = ((board.elapsed - pawn.startTime) / pawn.duration).coerceIn(0f, 1f)
                    lift = when (pawn.type) {
                        // One square: linear move with a hop arc.
                        PawnMove.HOP -> {
                            val o = FloatArray(2)
                            board.cellCenter(pawn.from, o)
                            board.cellCenter(pawn.to, out)
                            out[0] = (out[0] - o[0]) * t + o[0]
                            out[1] = (out[1] - o[1]) * t + o[1]
                            // The hop peaks at t=0.5 at 0.42 of a cell, about 41.7 px for a 99.36
                            // px cell.
                            sin(t * MathUtils.PI) * board.cellSize * 0.42f
                        }
                        // Several squares: eased glide.
                        PawnMove.GLIDE -> {
                            val o = FloatArray(2)
                            board.cellCenter(pawn.from, o)
                            board.cellCenter(pawn.to, out)
                            val k = BoardRenderer.easeInOut(t)
                            out[0] = (out[0] - o[0]) * k + o[0]
                            out[1] = (out[1] - o[1]) * k + o[1]
                            0f
                        }
                        // Ladder: eased climb with small bounces.
                        PawnMove.LADDER -> {
                            val k = BoardRenderer.easeInOut(t)
                            val o = FloatArray(2)
                            board.cellCenter(pawn.from, o)
                            val e = FloatArray(2)
                            board.cellCenter(pawn.to, e)
                            out[0] = (e[0] - o[0]) * k + o[0]
                            out[1] = (e[1] - o[1]) * k + o[1]
                            // |sin(6πt)| gives six small bumps during the climb, each up to 8% of
                            // a cell.
                            abs(sin(6f * (MathUtils.PI * t))) * board.cellSize * 0.08f
                        }
                        // Snake: slide along the snake's path.
                        PawnMove.SNAKE -> {
                            board.pointAlongPath(Jump(pawn.from, pawn.to), BoardRenderer.easeInOut(t), out)
                            0f
                        }
                        else -> 0f
                    }
                    // On completion the pawn snaps to its exact cell centre and goes to rest.
                    // Stamping landedAt starts the squash effect.
                    if (t >= 1f) {
                        pawn.type = PawnMove.NONE
                        pawn.landedAt = board.elapsed
                        board.cellCenter(pawn.to, out)
                        lift = 0f
                    }
                }
                lifts[i] = lift
                pawnXs[i] = out[0]
                pawnYs[i] = out[1]
            }

            // Resting pawns that share a square are spread around it.
            for (i in 0 until count) {
                val pawn = seatView[i]
                if (pawn.type != PawnMove.NONE) continue
                val sq = max(pawn.to, 1)
                var tie = 0
                var rank = 0
                for (j in 0 until count) {
                    val o = seatView[j]
                    if (o.type != PawnMove.NONE) continue
                    val osq = max(o.to, 1)
                    // rank counts the earlier seats on the same square; tie counts them all, this
                    // pawn included.
                    if (osq == sq) { if (j < i) rank++; tie++ }
                }
                if (tie > 1) {
                    val ring = board.scale * 0.42f
                    // Pawns are spaced evenly on a ring starting at 135°, flattened to 70%
                    // vertically. With two pawns, rank 0 sits at 135° and rank 1 at 315°.
                    val ang = rank.toFloat() / tie * 2f * MathUtils.PI + 2.3561945f
                    pawnXs[i] = cos(ang) * ring + pawnXs[i]
                    pawnYs[i] = sin(ang) * ring * 0.7f + pawnYs[i]
                }
            }

            // Pawns shrink by 8% when more than one is on the board.
            val pawnSize = board.scale * 1.42f * (if (count > 1) 0.92f else 1f)
            // Pulsing aura under the current player's pawn.
            if (idle && focus >= 0 && focus < count && !ui.stops[focus]) {
                val pulse = sin(board.elapsed * 5f) * 0.5f + 0.5f
                PopupShapes.beginFilled(shapeRenderer)
                shapeRenderer.color = PopupShapes.withAlpha(Palette.titleColor, 0.18f * pulse + 0.2f)
                shapeRenderer.circle(
                    pawnXs[focus], pawnYs[focus],
                    (pulse * 0.07f + 0.62f) * board.scale,
                    28
                )
                PopupShapes.drawRing(shapeRenderer, pawnXs[focus], pawnYs[focus], board.scale * 0.52f, board.scale * 0.1f, Palette.labelColor, pulse * 0.25f + 0.75f, 28)
                shapeRenderer.end()
            }

            // Pawns higher on screen draw first, so lower pawns overlap them.
            val draw = (0 until count).sortedWith(compareByDescending<Int> { pawnYs[it] })

            spriteBatch.begin()
            for (i in draw) {
                val avatarKey = colors[i].name
                // A colour with no pawn texture is skipped.
                val texture = assets.getPawnTexture(avatarKey) ?: continue
                val settleAge = board.elapsed - seatView[i].landedAt
                var bs = 1f; var bsx = 1f
                // Squash after landing.
                if (0f <= settleAge && settleAge <= 0.32f) {
                    val p = settleAge / 0.32f
                    val b = (1f - p) * sin(p * MathUtils.PI * 2f)
                    bsx = b * 0.09f + 1f
                    bs = 1f - b * 0.14f
                }
                // The resting focus pawn bobs up to 0.14 of scale with a 0.9 s period while idle.
                val bob = if (idle && i == focus && seatView[i].type == PawnMove.NONE)
                    board.scale * 0.14f * abs(sin(board.elapsed % 0.9f / 0.9f * MathUtils.PI)) else 0f
                // The longer texture side is scaled to pawnSize, keeping the aspect ratio.
                val drawScale = pawnSize / max(texture.width, texture.height).toFloat()
                val drawW = texture.width * drawScale
                val drawH = texture.height * drawScale
                val x = pawnXs[i] - drawW / 2f
                // The sprite base sits 20% of its height below the cell point. With the origin at
                // bottom centre, squash scales about the base.
                val y = pawnYs[i] - drawH * 0.2f + lifts[i] + bob
                // Stopped seats are drawn at 45% alpha.
                spriteBatch.setColor(1f, 1f, 1f, if (ui.stops[i]) 0.45f else 1f)
                spriteBatch.draw(
                    texture,
                    x,
                    y,
                    drawW / 2f,
                    0f,
                    drawW,
                    drawH,
                    bsx,
                    bs,
                    0f,
                    0,
                    0,
                    texture.width,
                    texture.height,
                    false,
                    false
                )
            }
            // Leave the shared batch tint neutral after the pawn draws.
            spriteBatch.setColor(1f, 1f, 1f, 1f)
            spriteBatch.end()
        }

        // Countdown overlay, or the HUD while playing.
        val showCountdown = gs.phase == GamePhase.COUNTDOWN
        // Milliseconds until the countdown ends, or -1 when no countdown is shown.
        countdown.pendingStartMillis = if (showCountdown) ui.countdownEndsAt - nowMs else -1L
        // During the countdown the HUD, dice and timer are hidden.
        if (!showCountdown) {
            players.drawPlayers(shapeRenderer, spriteBatch, gs)
            dice.draw(shapeRenderer, spriteBatch, gs)
            dice.layoutTimer(timer)
            if (timed && ui.turnEndsAt > 0 && !ui.busy) {
                timer.paused = paused
                // Remaining time is clamped to 0..turnTotalMs. For example, with a 15000 ms total
                // and 20000 ms left, it shows 15000.
                timer.resetForTurn((ui.turnEndsAt - nowMs).coerceAtLeast(0L).coerceAtMost(ui.turnTotalMs), ui.turnTotalMs)
                timer.render(shapeRenderer, gs)
            }
            topBar.render(shapeRenderer, gs)
        }
        countdown.drawCountdown(shapeRenderer, gs, dt)

        // Text pass.
        spriteBatch.begin()
        if (!showCountdown) {
            players.drawLabels(spriteBatch, text, gs)
            topBar.renderText(spriteBatch, text, gs)
        }
        countdown.drawText(spriteBatch, text, gs)
        spriteBatch.end()

        if (!showCountdown && ui.reconnecting) connection.render(shapeRenderer, spriteBatch, gs, dt)

        // Hand hint over the dice on the local player's turn: right away when notifying or
        // before the hint time, otherwise after 3 s in the same state.
        val gameplayBlocked = settings.visible || exitShown ||
            errorDialog.visible || loading.visible
        val isHandTurn = !gameplayBlocked &&
            gs.phase == GamePhase.PLAYING && gs.isMyTurn && ui.isLocalCountdownExpired()
        val handTurnFlag = if (isHandTurn) 1 else 0
        // A flip restarts the 3 s hint delay, and the activity is told only while PLAYING.
        if (handTurnFlag != lastHandTurn) {
            lastHandTurn = handTurnFlag
            stateChangedAt = elapsedTime
            if (notifyOnTurn && gs.phase == GamePhase.PLAYING) {
                activity.runOnUiThread { activity.onTurnChanged(isHandTurn) }
            }
        }
        if (isHandTurn && (notifyOnTurn || elapsedTime < hintTime
                || elapsedTime - stateChangedAt > 3f)
        ) {
            // The hand loops over the dice centre.
            val (dx, dy) = dice.center()
            hand.show(dx, dy, loop = true)
        } else {
            hand.visible = false
        }
        hand.draw(shapeRenderer, spriteBatch, dt)

        // Dialog text is copied from the volatile fields on every frame it shows.
        if (exitShown) {
            exitDialog.title = exitTitle
            exitDialog.body = exitMessage
            exitDialog.draw(shapeRenderer, spriteBatch, gs)
        }

        if (settings.visible) settings.draw(shapeRenderer, spriteBatch, dt)

        // Show the loading overlay while connecting or waiting for players.
        val wantLoading = ui.phase == Phase.CONNECTING || ui.phase == Phase.WAITING
        // Online matches show the connecting message; other modes show the starting message.
        val loadingPhase = if (ui.mode == ConnectionMode.ONLINE) LoadingMessage.CONNECTING else LoadingMessage.STARTING
        if (wantLoading) {
            // On first show the phase is set and the overlay's time is reset; while already shown
            // only the phase is updated.
            if (!loading.visible) { loading.phase = loadingPhase; loading.visible = true; loading.time = 0f }
            else loading.phase = loadingPhase
        }
        if (!wantLoading && loading.visible) loading.visible = false
        if (loading.visible) loading.render(shapeRenderer, spriteBatch, dt)

        frameCount++
        if (!startupLogged && frameCount >= 2 && elapsedTime >= 0.8f) {
            startupLogged = true
            activity.runOnUiThread { activity.onStartupComplete() }
        }

        // Auto-show the error popup on a terminal error (skip while the exit dialog is up).
        if (ui.phase == Phase.ERROR && !errorDialog.visible && !exitShown) {
            val msg = ui.errorMessage.takeUnless { it.isNullOrBlank() }
                ?: activity.viewContext.getString(
                    if (ui.notice == FailureCause.MATCH_CANCELLED) R.string.snakes_error_match_cancelled
                    else R.string.snakes_error_generic
                )
            errorDialog.setMessage(msg)
        }
        if (errorDialog.visible) errorDialog.draw(shapeRenderer, spriteBatch, dt)
    }

    /**
     * Both renderers get a pixel-space orthographic projection with the origin at the bottom-left,
     * then the layout is recomputed for the new size.
     */
    override fun resize(width: Int, height: Int) {
        shapeRenderer.projectionMatrix.setToOrtho2D(0f, 0f, width.toFloat(), height.toFloat())
        spriteBatch.projectionMatrix.setToOrtho2D(0f, 0f, width.toFloat(), height.toFloat())
        resizeLayout(width.toFloat(), height.toFloat())
    }

}
