/*
 * Runs a libGDX Ludo board screen on top of a GameStateManager. create builds the renderers,
 * dialogs, effect pools and callback objects, then starts coroutines that keep currentState in
 * step with the manager's state flow. Each render call reads the latest state and advances, by the
 * frame's delta, the pawn move, the kill effect, the walk back to base, the score popup, the turn
 * timer, the particles and the queued popups. It then draws board, effects, HUD, text and overlays
 * from back to front. Progress for these animations lives in fields here and goes back to the
 * manager through its update, clear and complete calls. layoutViews needs every view from create
 * and runs again on resize.
 */
package app.game

import app.render.trails
import app.render.time
import app.render.loadTexture
import app.dispatch.defaultFont
import app.dispatch.draw
import app.audio.play
import app.audio.stopAll
import com.zalritec.khelwala.core.game.state.currentState
import com.zalritec.khelwala.core.game.state.setOnTimerSync
import app.effects2.life
import app.effects2.maxLife
import app.effects2.title
import app.effects2.style
import app.ui.draw
import app.ui.visible
import app.ui.holder
import app.ui.size
import app.ui.buttonHeight
import app.ui.assets
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.utils.Timer
import com.zalritec.khelwala.core.game.board.BoardConstants
import com.zalritec.khelwala.core.game.state.AnimatingPawn
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.GameStateManager
import app.dispatch.Assets
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import app.effects.ReconnectIndicator
import app.effects2.ActivePopup
import app.effects2.EffectsManager
import app.effects2.ParticleType
import app.effects2.PopupOverlay
import app.audio.FeedbackEvent
import game.feedback.FeedbackManager
import logging.Logger
import app.render.BoardRenderer
import app.render.TrailDot
import app.ui.GameHud
import app.ui.Palette
import app.ui.CountdownOverlay
import app.ui.ErrorDialog
import app.ui.ExitDialog
import app.ui.LoadingOverlay
import app.ui.LoadingPhase
import app.ui.PlayerDice
import app.ui.PlayerHud
import app.ui.ResultsPopup
import app.ui.ScreenColors
import app.ui.SettingsPopup
import app.ui.SlideInIcon
import app.ui.ThemeBackground
import app.ui.TurnTimerView
import app.game.InteractionCallback as DispatchLambda
import app.ui.game.GameOverLambda as ScreenLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin

/**
 * Holds the state manager, an optional feedback manager (every sound and haptic call here is
 * null-guarded) and optional callbacks; onMoveComplete is invoked each time a moving pawn lands.
 */
class LudoGame(
    val stateManager: GameStateManager,
    val gameSounds: FeedbackManager?,
    val onTurnStart: ConfettiOverlayUpdate?,
    val onExitConfirm: DialogAction?,
    val onDiceRoll: ConfettiOverlayUpdate?,
    val onPawnMove: ConfettiOverlayUpdate?,
    private val onPawnCapture: ConfettiOverlayUpdate?,
    private val onMoveComplete: ConfettiOverlayUpdate?,
    private val onBackPressed: DialogAction?
) : ApplicationAdapter() {

    /**
     * Copied into the exit dialog's title and body on every frame the dialog is shown; volatile so
     * another thread can set them.
     */
    @Volatile var exitTitle: String? = null
    @Volatile var exitMessage: String? = null

    /**
     * Invoked once near the end of create, after the first layout and before the input processor
     * is installed.
     */
    var onBoardReady: FriendRequest2? = null
    val scope: LudoGame get() = this

    /**
     * While elapsedTime is below this many seconds, hints show for any available action without
     * waiting for idle time.
     */
    var tutorialDelay = 0f
    /**
     * Receives the new action state (0 none, 1 roll, 2 pick a pawn) when it changes, but only
     * while isInteractive is set and the phase is PLAYING.
     */
    var onInteractionChanged: DispatchLambda? = null
    /**
     * elapsedTime at the last action-state change; idle time for the hint hand is measured from
     * here.
     */
    private var lastInteractionTime = 0f
    /**
     * Sum of frame deltas in seconds, advanced after each frame is drawn.
     */
    var elapsedTime = 0f

    // ── Mutable state ─────────────────────────────────────────────────────────
    lateinit var gameEffectsSystem: EffectsManager
    /**
     * Holds the active popup and a queue of requests (bounds); render advances the active one and
     * promotes the next.
     */
    lateinit var popupSystem:       PopupOverlay
    private lateinit var assetLoader:         Assets
    lateinit var textRenderer:        TextRenderer


    /**
     * Local pawn move that takes priority over the state's own animatingPawn; cleared on landing,
     * which lets updateAnimations fall back to the state's value.
     */
    @Volatile var animatingPawn:    AnimatingPawn?  = null
    /**
     * Pawn walking back to its base along a path; while set, rendering stays continuous and the
     * turn timer is paused.
     */
    @Volatile var pendingBaseReturn: KeyFunctionRef? = null
    /**
     * Fraction 0..1 of the whole walk back to base; reset to 0 when the walk ends.
     */
    var pendingBaseProgress = 0f
    var pendingBaseStep = 0      // last path step reached by pendingBaseReturn

    /**
     * Seconds since the previous frame, set at the start of render and read by updateAnimations.
     */
    private var deltaTime     = 0f
    /**
     * Fraction 0..1 of the current pawn move; also handed to the board renderer as pathProgress.
     */
    var pawnProgress  = 0f
    private var killEffectTimer = 0f
    private var scorePopupTimer = 0f
    /**
     * 0.5 s and 1.5 s. Timers grow by delta/duration, so at 60 fps the kill timer gains about
     * 0.033 per frame and ends after about 30 frames.
     */
    private val killEffectDuration   = 500L / 1000f
    private val scorePopupDuration   = 1500L / 1000f

    // Tutorial/interaction tracking
    var lastRollState        = -1
    var lastSelectedPawnId   = -1
    private var lastInteractionState = -1
    /**
     * The "Roll!" hint is drawn while this is set and rollHintTime is under rollHintDuration.
     */
    var showRollHint         = false
    var rollHintTime         = 0f
    /**
     * Length of the roll hint in seconds; its last 0.5 s fade out.
     */
    private val rollHintDuration     = 3f
    private val hintHoldDuration     = 6f
    // Idle time after which the hint hand shows again
    private val hintRepeatInterval   = 3f

    // Move-step tracking: last path step that left a trail dot and last step that played a sound.
    var lastMoveSteps = 0
    var lastKillStep  = 0

    /**
     * Kill effect already started; a different id restarts the timer and spawns a new burst, and
     * null after the effect ends lets the same pawn trigger it again.
     */
    private var lastKilledPawnId: Int? = null
    var unusedCounter        = 0

    /**
     * turnTimerEnabled gates both the countdown in render and the drawing of the turn timer.
     */
    @Volatile private var autoHintEnabled  = true
    @Volatile private var turnTimerEnabled = true

    /** When set, hints always show and interaction changes are reported. */
    @Volatile private var isInteractive    = false

    /** While set, the turn timer's end takes the roll away ([GameActionHandler] kind 0). */
    @Volatile var rollLocked = false

    /** Board taps count only while set ([GameEventCallback] kind 8 ends them). */
    @Volatile var interactive = true

    /** Handed the state once the game is over, unless the results popup was dismissed. */
    var resultCallback: ((GameState) -> Unit)? = null

    // Reused Color — avoids allocation every frame
    val overlayColor = Color()

    /**
     * Overwritten at the start of every render from stateManager.currentState and also by the
     * collector coroutine started in create.
     */
    @Volatile var currentState: GameState   = stateManager.currentState
    @Volatile var previousState: GameState  = stateManager.currentState
    /**
     * Main-dispatcher scope with a SupervisorJob, so a failure in one launched child does not
     * cancel the other; cancelled first in dispose.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * When set, the results popup is not drawn even if the state asks for it.
     */
    @Volatile var resultsPopupDismissed = false

    /**
     * Shared with the board renderer, the loading overlay (logo) and the connection bar (holder);
     * its texture is disposed in dispose.
     */
    private val background = ThemeBackground()

    // ── Rendering components ──────────────────────────────────────────────────
    private lateinit var shapeRenderer:       ShapeRenderer
    lateinit var spriteBatch:         SpriteBatch
    lateinit var boardRenderer:       BoardRenderer
    lateinit var diceRenderer:        PlayerDice
    lateinit var turnTimerRenderer:   TurnTimerView
    lateinit var playerInfoRenderer:  PlayerHud
    private lateinit var countdownRenderer:   CountdownOverlay
    private lateinit var resultsPopup:        ResultsPopup
    lateinit var exitConfirmDialog:   ExitDialog
    lateinit var errorDialog:         ErrorDialog

    lateinit var settingsMenu:        SettingsPopup
    private lateinit var loadingOverlay:      LoadingOverlay
    private lateinit var connectionStatusBar: ReconnectIndicator
    internal lateinit var topBarRenderer:      GameHud
    private lateinit var tutorialHand:        SlideInIcon

    // ── Library lifecycle ─────────────────────────────────────────────────────

    override fun create() {
        Logger.debug("LudoGame created")
        // Frames are drawn on request at first; render switches continuous rendering on and off as
        // animations start and stop.
        Gdx.graphics.isContinuousRendering = false
        // Asks for one frame so the screen is drawn at least once.
        Gdx.graphics.requestRendering()
        // Catch BACK so libGDX does not hand it on to the system.
        Gdx.input.setCatchKey(Input.Keys.BACK, true)

        // Assets are loaded before TextRenderer and every view that takes assetLoader is built.
        shapeRenderer = ShapeRenderer()
        spriteBatch   = SpriteBatch()
        gameSounds?.loadSounds()
        assetLoader   = Assets().also { it.load() }
        textRenderer  = TextRenderer(assetLoader)

        // The board renderer gets its own ShapeRenderer, SpriteBatch, camera and font, separate
        // from the game's, and dispose frees them separately.
        boardRenderer = BoardRenderer().apply {
            shapeRenderer  = ShapeRenderer()
            batch          = SpriteBatch()
            camera         = OrthographicCamera()
            // Board font is drawn at 1.5 times the default BitmapFont size.
            font           = BitmapFont().apply { data.setScale(1.5f) }
            glyphLayout    = GlyphLayout()
            backdrop.loadTexture()
            updateLayout()
            assets         = assetLoader
            background     = this@LudoGame.background
        }
        diceRenderer = PlayerDice().apply {
            assets = assetLoader
        }
        turnTimerRenderer = TurnTimerView().apply {
            // Timeout, countdown end (1) and settings exit (2) use CollisionEvent built with this
            // game and distinct numbers; the sound and haptics toggles use CoveredEvent with 0 and
            // 1.
            onTimeout = CollisionEvent(this@LudoGame, 0)
        }
        // Timer sync from the state manager is handled by ScreenLambda built with this game and 6.
        stateManager.setOnTimerSync(ScreenLambda(this, 6))
        playerInfoRenderer = PlayerHud().apply {
            assets = assetLoader
        }
        countdownRenderer = CountdownOverlay().apply {
            onFinished = CollisionEvent(this@LudoGame, 1)
        }
        resultsPopup      = ResultsPopup(assetLoader, textRenderer)
        exitConfirmDialog = ExitDialog(assetLoader, textRenderer)
        errorDialog       = ErrorDialog(assetLoader, textRenderer)
        settingsMenu = SettingsPopup(assetLoader, textRenderer).apply {
            onSoundToggled   = CoveredEvent(this@LudoGame, 0)
            onHapticsToggled = CoveredEvent(this@LudoGame, 1)
            onExitPressed   = CollisionEvent(this@LudoGame, 2)
            // Toggles start from the feedback manager's current flags, or true when there is no
            // feedback manager.
            soundEnabled    = gameSounds?.soundEnabled    ?: true
            hapticsEnabled  = gameSounds?.hapticsEnabled  ?: true
        }
        loadingOverlay   = LoadingOverlay(assetLoader, textRenderer).apply { logo = background }
        connectionStatusBar = ReconnectIndicator(assetLoader, textRenderer).apply { holder = background }
        topBarRenderer = GameHud()
        tutorialHand      = SlideInIcon(assetLoader)
        gameEffectsSystem = EffectsManager()
        popupSystem       = PopupOverlay()

        // Needs every lateinit view above to be assigned; calling it earlier would throw
        // UninitializedPropertyAccessException.
        layoutViews(Gdx.graphics.width, Gdx.graphics.height)
        Logger.debug("Board rendering complete, invoking onBoardReady")
        onBoardReady?.invoke()
        // Input is installed only after every view exists and has its first layout.
        Gdx.input.inputProcessor = BoardUpdateScope(this, 0)

        // Sounds, popups and frames follow each new state.
        coroutineScope.launch { GameStateWatcher(this@LudoGame).run() }
        // Copies every emitted state into currentState, so code off the render thread sees the
        // newest one between frames.
        coroutineScope.launch {
            stateManager.state.collect { newState ->
                currentState  = newState
            }
        }
    }

    override fun dispose() {
        Logger.debug("Disposing LudoGame")
        // Coroutines are cancelled before any GPU resource is freed, so no collector writes into a
        // disposed game.
        coroutineScope.cancel()
        shapeRenderer.dispose()
        spriteBatch.dispose()
        // Dispose BoardRenderer GPU resources
        boardRenderer.shapeRenderer.dispose()
        boardRenderer.batch.dispose()
        boardRenderer.font.dispose()
        boardRenderer.backdrop.texture?.dispose()
        boardRenderer.backdrop.texture = null
        // Dispose ThemeBackground GPU resources
        background.texture?.dispose()
        background.texture = null
        // Cached size is zeroed together with the freed texture.
        background.cachedWidth = 0; background.cachedHeight = 0
        assetLoader.disposeAssets()
        gameSounds?.dispose()
        // Reset every live particle before returning it to the pool.
        synchronized(gameEffectsSystem.lock) {
            gameEffectsSystem.particles.forEach { p ->
                p.x = 0f; p.y = 0f; p.vx = 0f; p.vy = 0f
                p.radius = 0f; p.life = 0f; p.maxLife = 1f
                p.rotation = 0f; p.rotationSpeed = 0f
                gameEffectsSystem.particlePool.addLast(p)
            }
            gameEffectsSystem.particles.clear()
            gameEffectsSystem.texts.clear()
            gameEffectsSystem.pending.clear()
            gameEffectsSystem.time = 0f
        }
        // Drop the active popup and anything still queued.
        popupSystem.popup = null
        popupSystem.bounds.clear()
    }

    override fun pause() { }
    override fun resume() { }

    // ── Back navigation ───────────────────────────────────────────────────────

    fun onBackRequested() {
        gameSounds?.onButtonClick()
        stateManager.showExitDialog(true)
    }

    // ── Update ────────────────────────────────────────────────────────────────

    /** Advances the pawn move, kill effect, walk back to base and popups by one frame. */
    fun updateAnimations() {
        // One snapshot of the state for the move section, so a collector update mid-frame cannot
        // switch the pawn being moved.
        val animState = currentState

        // The locally set move takes priority over the state's.
        val anim = animatingPawn ?: animState.animatingPawn
        if (anim != null) {
            // At least one step avoids dividing by zero. Example: a 7-cell path has 6 steps, 6 ×
            // 170 ms = 1.02 s, so progress grows about 0.98 per second.
            val pathSteps  = maxOf(anim.path.size - 1, 1)
            val animDuration = pathSteps * 170f / 1000f
            val pawnSpeed  = 1f / animDuration
            pawnProgress  += deltaTime * pawnSpeed

            // Calculate current step and sync both path and animation
            val theoreticalStep = (pawnProgress * animDuration * 1000f / 170f).toInt()
            val currentStep = theoreticalStep.coerceAtMost(pathSteps)

            // Play sound on each step
            val safeStep = currentStep
            // One move sound per newly reached step; a frame that skips several steps still plays
            // only one.
            if (safeStep > lastKillStep) {
                gameSounds?.onPawnMove()
                lastKillStep = safeStep
            }


            // Trail: add a dot for each newly reached cell and keep only the last two.
            if (safeStep > lastMoveSteps && safeStep > 0) {
                for (s in (lastMoveSteps + 1)..safeStep) {
                    val idx = s - 1
                    if (idx <= 0 || idx >= anim.path.size) continue
                    val cell = anim.path.getOrNull(idx) ?: continue
                    val gx = cell.first.toInt(); val gy = cell.second.toInt()
                    val pid = anim.pawnId
                    val trails = boardRenderer.trails
                    // Any dot already on this cell is removed first, so a revisited cell moves to
                    // the newest slot instead of appearing twice.
                    trails.removeAll { it.gridX == gx && it.gridY == gy }
                    trails.add(TrailDot(boardRenderer.time, gx, gy, pid))
                    while (trails.size > 2) trails.removeAt(0)
                }
                lastMoveSteps = safeStep
            }

            // Landing: per-move counters go back to 0 so the next move starts fresh.
            if (pawnProgress >= 1f) {
                pawnProgress    = 0f
                lastMoveSteps   = 0
                lastKillStep    = 0
                animatingPawn   = null
                // Trigger breathe/jump when pawn lands
                boardRenderer.animatingPawn?.let { landed ->
                    boardRenderer.wobblePawnId = landed.pawnId
                    boardRenderer.wobbleStartTime = boardRenderer.time
                }
                boardRenderer.animatingPawn = null
                // The move is completed before the pending kill is consumed, so the kill follows
                // the mover's landing.
                stateManager.completePendingMove()
                // Clear trails when move completes
                boardRenderer.trails.clear()
                onMoveComplete?.invoke()

                // The queued kill fires only after the mover has landed.
                stateManager.hasPendingKill()
                // A returned kill plays its sound after stopping all others, fires the haptic
                // pulse, starts the kill effect and schedules AlphaLayerLambda on the libGDX Timer
                // 0.2 s later.
                val pk = stateManager.consumePendingKill()
                if (pk != null) {
                    val feedback = gameSounds
                    if (feedback != null) {
                        if (feedback.soundEnabled) {
                            val player = feedback.soundPlayer
                            player.stopAll()
                            player.play(FeedbackEvent.PAWN_KILL)
                        }
                        if (feedback.hapticsEnabled) {
                            feedback.haptics.killPulse()
                        }
                    }
                    // Sets the state's killEffect, which the kill-effect block below handles once
                    // it appears in currentState.
                    stateManager.triggerKillEffect(
                        pk.killPositionX, pk.killPositionY,
                        pk.killedPawnId, pk.killerPlayerId
                    )
                    Timer.schedule(AlphaLayerLambda(pk, this), 0.2f)
                }
                // Landing on a safe zone → "Safe!" popup and safe feedback.
                val safePawn = stateManager.getPawn(anim.pawnId)
                if (safePawn != null) {
                    val pathIdx = safePawn.pathIndex
                    if (pathIdx >= 0 && BoardConstants.isSafeZone(pathIdx)) {
                        val feedback = gameSounds
                        if (feedback != null) {
                            if (feedback.soundEnabled) {
                                feedback.soundPlayer.play(FeedbackEvent.PAWN_SAFE)
                            }
                            if (feedback.hapticsEnabled) {
                                feedback.haptics.safePulse()
                            }
                        }
                        // toX/toY is the destination cell; the text sits half a cell above its
                        // centre and bounceTimes records when this pawn's bounce began.
                        val cellX = anim.toX.toInt()
                        val cellY = anim.toY.toInt()
                        val (cx, cy) = boardRenderer.gridToScreen(cellX, cellY)
                        val cellSize = boardRenderer.boardBounds().third
                        boardRenderer.bounceTimes[anim.pawnId] = boardRenderer.time
                        gameEffectsSystem.spawnText(cx, cy + cellSize * 0.5f, "Safe!", GameColors.cyan)
                    }
                }
            } else {
                // Mid-move: the state gets the current fraction so it can place the pawn along the
                // path.
                stateManager.updatePawnAnimation(pawnProgress)
            }

        }

        // Each new killed id spawns the burst once; later frames only advance the timer.
        currentState.killEffect?.let { effect ->
            val newId = effect.killedPawnId
            if (lastKilledPawnId != newId) {
                lastKilledPawnId  = effect.killedPawnId
                killEffectTimer   = 0f

                // Capture particle burst at the effect's cell.
                val (cx, cy) = boardRenderer.gridToScreen(effect.x.toInt(), effect.y.toInt())
                val cellSize = boardRenderer.boardBounds().third
                Logger.debug("Capture effect: pawn $newId at grid (${effect.x}, ${effect.y})")
                synchronized(gameEffectsSystem.lock) {
                    // Twelve particles 30° apart (2π/12), speed 150–250 px/s plus 50 upward,
                    // alternating orange and ember, living 0.5 s; if the pool runs out, fewer are
                    // spawned.
                    for (i in 0 until 12) {
                        val particle = gameEffectsSystem.particlePool.removeLastOrNull()
                        if (particle != null) {
                            val speed = (100f * Math.random()).toFloat() + 150f
                            val angle = (i.toFloat() / 12) * Math.PI.toFloat() * 2
                            particle.x = cx; particle.y = cy
                            particle.vx = cos(angle) * speed; particle.vy = sin(angle) * speed + 50f
                            particle.radius = cellSize * 0.15f; particle.life = 0.5f; particle.maxLife = 0.5f
                            particle.color = if (i % 2 == 0) EffectsManager.ORANGE else EffectsManager.EMBER
                            particle.type = ParticleType.BURST
                            gameEffectsSystem.particles.add(particle)
                        }
                    }
                    // One extra white ring of 0.3 cells radius that does not move and lasts 0.4 s.
                    val ring = gameEffectsSystem.particlePool.removeLastOrNull()
                    if (ring != null) {
                        ring.x = cx; ring.y = cy; ring.vx = 0f; ring.vy = 0f
                        ring.radius = cellSize * 0.3f; ring.life = 0.4f; ring.maxLife = 0.4f
                        ring.color = Color.WHITE; ring.type = ParticleType.RING
                        gameEffectsSystem.particles.add(ring)
                    }
                }
                gameEffectsSystem.spawnText(cx, cy + cellSize * 0.5f, "Killed!", GameColors.red, 1.8f)
            }
            // Normalised timer: with a 0.5 s duration, a 0.1 s frame adds 0.2.
            killEffectTimer += deltaTime / killEffectDuration
            // At 1 the effect is cleared and lastKilledPawnId reset; before that the state gets
            // the fraction.
            if (killEffectTimer >= 1f) {
                killEffectTimer = 0f
                lastKilledPawnId = null
                stateManager.clearKillEffect()
            } else {
                stateManager.updateKillEffect(killEffectTimer)
            }
        }

        // ── Walk a pawn back to its base along the given path ─────────────
        pendingBaseReturn?.let { pending ->
            val n = pending.path.size
            // The walk speed makes the whole path take totalSteps / 33.33 s, about 30 ms per cell:
            // 10 steps take 0.3 s.
            val totalSteps = n - 1
            if (totalSteps > 0) {
                pendingBaseProgress += deltaTime * (33.33f / totalSteps)
                // pendingBaseStep only ever increases as the walk reaches new cells.
                val currentIdx = (pendingBaseProgress * totalSteps).toInt().coerceAtMost(totalSteps)
                if (currentIdx > pendingBaseStep && currentIdx > 0) { pendingBaseStep = currentIdx }

                // At the end the state manager puts the pawn in its base, all walk fields are
                // reset, and movingPawnId −1 stops the board from drawing the walking pawn.
                if (pendingBaseProgress >= 1f) {
                    // Walk complete — hand the pawn to its base.
                    stateManager.sendPawnToBase(pending.pawnId)
                    pendingBaseReturn = null
                    pendingBaseProgress = 0f
                    pendingBaseStep = 0
                    boardRenderer.movingPawnId = -1
                } else {
                    // segIdx is capped at n − 2 so segIdx + 1 stays inside the path. Example: n =
                    // 5 and progress 0.6 give 2.4, so the pawn is 40% of the way from path[2] to
                    // path[3].
                    val segIdx = (pendingBaseProgress * totalSteps).toInt().coerceIn(0, n - 2)
                    val segFrac = (pendingBaseProgress * totalSteps) - segIdx
                    val from = pending.path[segIdx]
                    val to = pending.path[(segIdx + 1).coerceAtMost(n - 1)]
                    // Interpolated grid position of the walking pawn.
                    boardRenderer.movingPawnId = pending.pawnId
                    boardRenderer.pawnGridX = from.first + (to.first - from.first) * segFrac
                    boardRenderer.pawnGridY = from.second + (to.second - from.second) * segFrac
                }
            } else {
                // Degenerate path — nothing to walk.
                pendingBaseReturn = null
            }
        }

        // Score popup runs 1.5 s and is cleared when its timer reaches 1.
        if (currentState.scorePopup != null) {
            scorePopupTimer += deltaTime / scorePopupDuration
            if (scorePopupTimer >= 1f) {
                scorePopupTimer = 0f
                stateManager.clearScorePopup()
            } else {
                stateManager.updateScorePopup(scorePopupTimer)
            }
        }

        // A popup still in the state after the overlay has none showing is cleared from the state.
        if (currentState.activePopup != null) {
            if (popupSystem.popup == null) stateManager.clearPopup()
        }
    }

    // ── Rendering ──────────────────────────────────────────────────────────────

    private val moveStepMillis = 300L
    private var lastFrameTimestamp: Long = 0L
    /** Seconds accumulated within the current second of turn timer */
    private var turnTimerElapsed: Float = 0f
    // For UI timer
    private var turnTimeRemaining: Int = 0
    /**
     * −1 never matches a real turn, so the first PLAYING frame counts as a new turn.
     */
    private var lastTurnNumber: Int = -1
    /**
     * Last server timer-reset counter seen; a change restarts the countdown without a new turn.
     */
    private var lastTimerResetCounter: Int = 0

    /**
     * Set once the warning fires; nothing in this class clears it, so the warning shows at most
     * once per game instance.
     */
    private var oneMinuteWarningShown = false


    override fun render() {
        // libGDX frame delta in seconds; read by every timer below.
        deltaTime = Gdx.graphics.deltaTime

        // Refresh every frame so callbacks can read `currentState`
        currentState = stateManager.currentState

        // Render continuously only while something is playing or still animating.
        val desiredContinuousRendering: Boolean = currentState.phase == GamePhase.PLAYING ||
            currentState.phase == GamePhase.COUNTDOWN ||
            animatingPawn != null ||
            pendingBaseReturn != null ||
            gameEffectsSystem.run {
                synchronized(lock) { particles.isNotEmpty() || texts.isNotEmpty() || pending.isNotEmpty() }
            } ||
            !(popupSystem.popup == null && popupSystem.bounds.isEmpty())
        // Written only on change, so the setting is not touched every frame.
        if (Gdx.graphics.isContinuousRendering != desiredContinuousRendering) {
            Gdx.graphics.isContinuousRendering = desiredContinuousRendering
        }

        // Caught in create, so the key reaches this check.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) onBackRequested()

        // Update animations
        updateAnimations()

        // Turn timer countdown (centralized)
        if (turnTimerEnabled) {
            // Outside PLAYING all timer fields are reset, so the next PLAYING frame is handled as
            // a new turn.
            if (currentState.phase != GamePhase.PLAYING) {
                turnTimerElapsed  = 0f
                turnTimeRemaining = 0
                lastTurnNumber    = -1
            } else {
                val isRolling    = currentState.diceAnimation?.isRolling == true
                val isAnimating  = currentState.moveAnimationInProgress || animatingPawn != null
                // The timer also waits while a pawn walks back to base.
                val isBaseReturn = pendingBaseReturn != null

                // While the dice roll, a move animates or a pawn walks to base, nothing advances,
                // so that time is not taken from the turn.
                if (!isRolling && !isAnimating && !isBaseReturn) {
                    val serverTimer = currentState.turnTimerMax

                    // NEW TURN DETECTED — reset timer from server value
                    if (currentState.currentTurn != lastTurnNumber) {
                        // Prefer the server's remaining time, else the full turn time.
                        turnTimeRemaining = if (currentState.turnTimeRemaining > 0)
                            currentState.turnTimeRemaining else serverTimer
                        lastTurnNumber    = currentState.currentTurn
                        lastTimerResetCounter = currentState.timerResetCounter
                        turnTimerElapsed = 0f
                        // Immediately update UI timer
                        stateManager.updateTurnTimer(turnTimeRemaining)

                        // Play turn start sound
                        gameSounds?.onTurnStart()
                    } else if (currentState.timerResetCounter != lastTimerResetCounter) {
                        // TIMER RESET — the server restarted the turn timer
                        turnTimeRemaining    = serverTimer
                        lastTimerResetCounter = currentState.timerResetCounter
                        turnTimerElapsed = 0f
                        stateManager.updateTurnTimer(serverTimer)
                        gameSounds?.onTurnStart()
                    } else {
                        // CONTINUOUS COUNTDOWN
                        turnTimerElapsed += deltaTime
                        if (turnTimerElapsed >= 1f) {
                            if (turnTimeRemaining > 0) {
                                turnTimerElapsed -= 1f
                                turnTimeRemaining = (turnTimeRemaining - 1).coerceAtLeast(0)
                                stateManager.updateTurnTimer(turnTimeRemaining)

                                // Warn when three seconds are left on the local player's turn.
                                if (turnTimeRemaining == 3 && currentState.isMyTurn) {
                                    val feedback = gameSounds
                                    if (feedback != null && feedback.hapticsEnabled) {
                                        feedback.haptics.warningPulse()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── 1-minute remaining warning ────────────────────────────────────────
        // Remaining game time is derived from gameStartTime and gameTimerMax.
        if (!oneMinuteWarningShown && currentState.phase == GamePhase.PLAYING &&
            currentState.gameStartTime > 0L
        ) {
            // Wall-clock milliseconds against gameStartTime; gameTimerMax is in seconds. Example:
            // max 600, 545 s elapsed leaves 55, so the warning fires; 0 left does not.
            val refNow = System.currentTimeMillis()
            val elapsedSec = ((refNow - currentState.gameStartTime) / 1000).toInt()
            val remaining = (currentState.gameTimerMax - elapsedSec).coerceAtLeast(0)
            if (remaining <= 60 && remaining > 0) {
                oneMinuteWarningShown = true
                val sw = Gdx.graphics.width.toFloat()
                val sh = Gdx.graphics.height.toFloat()
                // Centred text at 65% of the screen height, held 3 s.
                gameEffectsSystem.spawnText(sw / 2f, sh * 0.65f, "1 Minute Left!", GameColors.amber, 3f, true)
                val feedback = gameSounds
                if (feedback != null && feedback.hapticsEnabled) {
                    feedback.haptics.warningPulse()
                }
            }
        }

        // Update particle system
        val effects = gameEffectsSystem
        val frameDelta = deltaTime
        effects.time += frameDelta
        // Position moves by the old velocity before it changes. Confetti falls at 400 px/s² with
        // drag 0.98/0.99 per frame; other particles fall at 200 px/s² without drag.
        synchronized(effects.lock) {
            val particleIterator = effects.particles.iterator()
            while (particleIterator.hasNext()) {
                val particle = particleIterator.next()
                particle.life -= frameDelta
                val vx = particle.vx
                val vy = particle.vy
                particle.x += vx * frameDelta
                particle.y += vy * frameDelta
                if (particle.type == ParticleType.CONFETTI) {
                    particle.vx = vx * 0.98f
                    particle.vy = (vy - 400f * frameDelta) * 0.99f
                    particle.rotation += particle.rotationSpeed * frameDelta
                } else {
                    particle.vy = vy - 200f * frameDelta
                }
                // Particles with life left are kept; the rest are reset and returned to the pool
                // so later bursts can reuse them.
                if (particle.life > 0f) continue
                // Expired: reset and return to the pool.
                particleIterator.remove()
                particle.x = 0f; particle.y = 0f; particle.vx = 0f; particle.vy = 0f
                particle.radius = 0f; particle.life = 0f; particle.maxLife = 1f
                particle.rotation = 0f; particle.rotationSpeed = 0f
                effects.particlePool.addLast(particle)
            }
            val textIterator = effects.texts.iterator()
            while (textIterator.hasNext()) {
                val text = textIterator.next()
                text.life -= frameDelta
                // Expired floating texts go back to textPool.
                if (text.life > 0f) continue
                textIterator.remove()
                effects.textPool.addLast(text)
            }
        }
        synchronized(effects.lock) {
            // Drop timed highlights whose duration has run out.
            val pendingIterator = effects.pending.entries.iterator()
            while (pendingIterator.hasNext()) {
                val highlight = pendingIterator.next().value
                val duration = highlight.duration
                // Highlights with duration 0 or less never expire here; others go once
                // effects.time passes startTime plus duration.
                if (duration > 0f && effects.time - highlight.startTime > duration) {
                    pendingIterator.remove()
                }
            }
        }

        // Advance the active popup and show the next queued one.
        val activePopup = popupSystem.popup
        if (activePopup != null) {
            activePopup.elapsed += deltaTime
            // The finished popup is dropped and the next queued request becomes active on the same
            // frame.
            if (activePopup.elapsed >= activePopup.duration) popupSystem.popup = null
        }
        if (popupSystem.popup == null) {
            val queue = popupSystem.bounds
            if (queue.isNotEmpty()) {
                val request = queue.removeFirst()
                popupSystem.popup = ActivePopup(request.title, request.message, request.duration, request.style)
            }
        }

        val clearColor = ScreenColors.background
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // Enable blending for alpha transparency
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)

        // Render board
        boardRenderer.pathProgress    = pawnProgress
        // Fire wobble when the animating pawn finishes (animatingPawn → null)
        val wasAnimating = animatingPawn
        // boardRenderer.animatingPawn still holds last frame's value here; going from a pawn to
        // null starts the wobble for that pawn, then the renderer gets the current one.
        val nowNull      = boardRenderer.animatingPawn
        if (wasAnimating == null && nowNull != null) {
            boardRenderer.wobblePawnId    = nowNull.pawnId
            boardRenderer.wobbleStartTime = boardRenderer.time
        }
        boardRenderer.animatingPawn = wasAnimating
        boardRenderer.render(currentState)
        boardRenderer.boardBounds()

        // Render effects BELOW UI.
        gameEffectsSystem.render(shapeRenderer, currentState)

        // In-game UI is hidden during the countdown.
        val countdownActive = currentState.phase == GamePhase.COUNTDOWN
        if (!countdownActive) {
            playerInfoRenderer.draw(shapeRenderer, spriteBatch, currentState)
            diceRenderer.draw(shapeRenderer, spriteBatch, currentState)
            // The timer is placed at the dice on every frame the dice are drawn.
            diceRenderer.layoutTimer(turnTimerRenderer)
        }

        if (!countdownActive && turnTimerEnabled) {
            turnTimerRenderer.render(shapeRenderer, currentState)
        }

        run {
            if (!countdownActive) {
                topBarRenderer.draw(shapeRenderer, currentState)

                // Popup system — renders over all game UI, under countdown overlay
                popupSystem.draw(shapeRenderer, spriteBatch, textRenderer)
            }
        }

        countdownRenderer.draw(shapeRenderer, currentState, deltaTime)

        // Text elements
        spriteBatch.begin()
        run {
            if (!countdownActive) {
                playerInfoRenderer.drawLabels(spriteBatch, textRenderer, currentState)

                topBarRenderer.renderText(spriteBatch, textRenderer, currentState)

                // Draw score popup
                currentState.scorePopup?.let { popup ->
                    val popupColor = GameColors.scoreColor
                    val text = if (popup.points >= 0) "+${popup.points}" else "${popup.points}"
                    // progress comes from updateScorePopup; at 0.5 the text has alpha 0.5, rises
                    // 25 px and is scaled 1.15.
                    val alpha = 1f - popup.progress
                    val yOff = 50f * popup.progress
                    val scale = popup.progress * 0.3f + 1f
                    val font = textRenderer.assets.defaultFont()
                    // The default font is shared, so its scale and colour are saved and restored
                    // around this draw.
                    val oldScale = font.data.scaleX
                    val oldColor = font.color
                    val tempColor = textRenderer.tempColor
                    tempColor.set(oldColor)
                    font.data.setScale(scale * oldScale)
                    font.color.set(popupColor.r, popupColor.g, popupColor.b, alpha)
                    val glyph = textRenderer.layout
                    glyph.setText(font, text)
                    font.draw(spriteBatch, text, popup.x - glyph.width / 2, glyph.height / 2 + (popup.y + yOff))
                    font.data.setScale(oldScale)
                    font.color = tempColor
                }

                // Floating texts are shared with other threads; iterate under the lock.
                synchronized(gameEffectsSystem.lock) {
                    gameEffectsSystem.texts.forEach { text ->
                        val t = (text.life / text.maxLife).coerceIn(0f, 1f)
                        renderFloatingText(
                            text.x, text.y, text.text,
                            text.color, t, text.scale
                        )
                    }
                }

                // Roll hint
                if (showRollHint && rollHintTime < rollHintDuration) {
                    rollHintTime += deltaTime
                    val fadeAlpha = if (rollHintTime > rollHintDuration - 0.5f) {
                        ((rollHintDuration - rollHintTime) / 0.5f).coerceIn(0f, 1f)
                    } else 1f

                    // Position next to the dice
                    val (dx, dy) = diceRenderer.center()
                    // Width / 390 turns design units into pixels: on a 1080-pixel-wide screen 8
                    // units are about 22 px to the right of the dice edge.
                    val hintX = Gdx.graphics.width / 390f * 8f + (diceRenderer.size / 2 + dx)
                    val hintY = dy
                    // Horizontal wobble and vertical bounce
                    val wobble = Gdx.graphics.width / 390f * (sin(rollHintTime * 25f) * 3f)
                    val bounce = Gdx.graphics.width / 390f * (sin(rollHintTime * 30f + 1f) * 2f)

                    val hintColor = overlayColor.set(Palette.labelColor).apply { a = fadeAlpha }
                    // Offset copies give the text a simple outline
                    textRenderer.draw(spriteBatch, "Roll!", hintX + wobble + 1f, hintY + bounce, FontSize.MEDIUM, hintColor)
                    textRenderer.draw(spriteBatch, "Roll!", hintX + wobble, hintY + bounce + 1f, FontSize.MEDIUM, hintColor)
                    // Fill
                    textRenderer.draw(spriteBatch, "Roll!", hintX + wobble, hintY + bounce, FontSize.MEDIUM, hintColor)
                }
            }
            // Countdown text is drawn even while the countdown hides the rest of the UI.
            countdownRenderer.drawText(spriteBatch, textRenderer, currentState)
        }
        spriteBatch.end()

        // Connection status bar — drawn outside the batch
        if (!countdownActive) {
            connectionStatusBar.render(shapeRenderer, spriteBatch, currentState, deltaTime)
        }

        // Advanced after drawing; drives the tutorial idle timing below.
        elapsedTime += deltaTime

        // ── Tutorial / Interaction Tracking System ──────────────────────────
        val s = currentState

        // 1. Popups / Dialogs block all gameplay interaction & tutorials
        val hasOverlay = settingsMenu.visible || s.showExitDialog || s.showResultsPopup || errorDialog.visible || loadingOverlay.visible

        // 2. Is it this player's turn and can they take a valid action?
        val active = s.phase == GamePhase.PLAYING && s.isMyTurn && !hasOverlay
        // 1 means the player can roll; 2 means the dice were rolled, some pawn can move and no
        // local move is animating; any overlay forces 0.
        val actionState = when {
            active && s.canRollDiceComputed         -> 1
            active && s.diceRolled && s.movablePawns.isNotEmpty() && animatingPawn == null -> 2
            else -> 0
        }

        // 3. State changed? Reset idle timer!
        if (actionState != lastInteractionState) {
            lastInteractionState = actionState
            lastInteractionTime = elapsedTime

            // Report the change only while interactive and playing
            if (isInteractive && s.phase == GamePhase.PLAYING) {
                onInteractionChanged?.invoke(actionState)
            }
        }

        // 4. Determine if tutorial should be active
        val shouldShowTutorials = actionState != 0 && (isInteractive || elapsedTime < tutorialDelay ||
            (autoHintEnabled && (elapsedTime - lastInteractionTime) > hintRepeatInterval))

        if (shouldShowTutorials) {
            // Update hand positioning
            if (actionState == 1) {
                // For rolling the hand points at the dice; for moving it points at the first
                // movable pawn, raised 0.35 cell, and hides if there is none.
                val (dx, dy) = diceRenderer.center()
                tutorialHand.show(dx, dy, true)
            } else {
                // Take first movable pawn and compute target
                val firstPawnId = s.movablePawns.firstOrNull()
                if (firstPawnId != null) {
                    val pawn = s.getPawn(firstPawnId)
                    if (pawn != null) {
                        val (sx, sy) = boardRenderer.gridToScreen(pawn.gridX, pawn.gridY)
                        tutorialHand.show(sx, boardRenderer.boardBounds().third * 0.35f + sy, true)
                    } else tutorialHand.visible = false
                } else tutorialHand.visible = false
            }
        } else {
            tutorialHand.visible = false
        }

        // Draw Tutorial Hand
        tutorialHand.draw(shapeRenderer, spriteBatch, deltaTime)

        // Results popup
        if (currentState.showResultsPopup && !resultsPopupDismissed)
            resultsPopup.render(shapeRenderer, spriteBatch, currentState, deltaTime)

        // Exit confirm dialog, with its text taken from exitTitle/exitMessage.
        if (currentState.showExitDialog) {
            exitConfirmDialog.title = exitTitle
            exitConfirmDialog.body = exitMessage
            exitConfirmDialog.draw(shapeRenderer, spriteBatch, currentState)
        }

        if (settingsMenu.visible)
            settingsMenu.draw(shapeRenderer, spriteBatch, deltaTime)

        // The overlay's time is reset only when it becomes visible, so its animation does not
        // restart every frame.
        val showLoadingOverlay = currentState.phase == GamePhase.WAITING && currentState.players.isEmpty()
        // Show the connecting overlay while waiting with no players
        run {
            if (showLoadingOverlay) {
                if (!loadingOverlay.visible) {
                    loadingOverlay.phase   = LoadingPhase.CONNECTING
                    loadingOverlay.visible = true
                    loadingOverlay.time    = 0f
                }
            } else {
                if (loadingOverlay.visible) loadingOverlay.visible = false
            }
        }
        if (loadingOverlay.visible)
            loadingOverlay.render(shapeRenderer, spriteBatch, deltaTime)

        // Error dialog — topmost
        if (errorDialog.visible)
            errorDialog.draw(shapeRenderer, spriteBatch, deltaTime)
    }

    /**
     * Positions every view from the screen size; called from create and resize, and needs every
     * view from create.
     */
    fun layoutViews(width: Int, height: Int) {
        val sw = width.toFloat()
        val sh = height.toFloat()

        val gameW: Float; val gameH: Float
        gameW = sw; gameH = sh

        // y-up orthographic camera covering the whole screen.
        boardRenderer.camera.setToOrtho(false, gameW.toInt().toFloat(), gameH.toInt().toFloat())
        boardRenderer.updateLayout()
        // The third value is the cell size, used as cellSize elsewhere: a 48-pixel cell gives a
        // 720-pixel board.
        val (bx, by, bs) = boardRenderer.boardBounds()
        // Board side is 15 cells.
        val boardSide = bs * 15f

        // ── HUD layout (profile cards + dice) ──────────────────────────────
        playerInfoRenderer.resize(sw, sh)
        playerInfoRenderer.hudBase = bx
        playerInfoRenderer.anchorTop = by
        playerInfoRenderer.anchorSide = boardSide
        playerInfoRenderer.computeLayout()
        diceRenderer.layout(sw, sh)
        val avatarSize = playerInfoRenderer.avatarSize
        val gs = stateManager.currentState
        // Dice sit at the seats where the player HUD draws the avatars.
        if (gs.mode == GameMode.FOUR_PLAYER) {
            // Four-player seats go in the order bottom, right, left, top, with the state's
            // layoutPosition.
            diceRenderer.setSeatPositions(
                Pair(playerInfoRenderer.bottomX, playerInfoRenderer.bottomY),
                Pair(playerInfoRenderer.rightX, playerInfoRenderer.rightY),
                Pair(playerInfoRenderer.leftX, playerInfoRenderer.leftY),
                Pair(playerInfoRenderer.topX, playerInfoRenderer.topY),
                avatarSize,
                gs.layoutPosition
            )
        } else {
            // Two-player layout: own seat and opponent seat.
            diceRenderer.ownSeatX = playerInfoRenderer.selfX!!
            diceRenderer.ownSeatY = playerInfoRenderer.selfY!!
            diceRenderer.idleX    = playerInfoRenderer.opponentX!!
            diceRenderer.idleY    = playerInfoRenderer.opponentY!!
            diceRenderer.seatSize = avatarSize
            diceRenderer.pipRadius = diceRenderer.size * 0.09f
            diceRenderer.pipGap    = diceRenderer.size * 0.15f
            diceRenderer.hasSeatLayout = false   // 2P path uses idle/ownSeat swap
        }
        turnTimerRenderer.resize(sw, sh)
        countdownRenderer.width  = sw
        countdownRenderer.height = sh
        resultsPopup.width  = sw
        resultsPopup.height = sh
        // Design width 390: 1080 pixels give a scale of about 2.77.
        val scale = sw / 390f
        resultsPopup.scale = scale
        // At 1080 wide: min(928.8, 886.2) = 886.2, so the panel starts at about 96.9.
        resultsPopup.panelWidth = minOf(sw * 0.86f, 320f * scale)
        resultsPopup.panelX     = (sw - resultsPopup.panelWidth) / 2
        val btnCount = 2
        val sidePadding = 18f * resultsPopup.scale
        val innerGap = 12f * resultsPopup.scale
        // Two buttons share the panel minus both side paddings and the gap: 886.2 − 99.7 − 33.2 ≈
        // 753.2, so each is about 376.6 wide.
        val totalBtnWidth = resultsPopup.panelWidth - sidePadding * btnCount - innerGap
        resultsPopup.homeButtonWidth = totalBtnWidth / btnCount
        resultsPopup.playAgainWidth   = totalBtnWidth / btnCount
        resultsPopup.playAgainHeight  = Palette.paddingLarge * resultsPopup.scale
        resultsPopup.buttonHeight     = resultsPopup.playAgainHeight
        // Home sits one side padding in from the panel edge; play-again follows after the gap.
        resultsPopup.homeButtonX      = resultsPopup.panelX + sidePadding
        resultsPopup.playAgainX       = resultsPopup.homeButtonX + resultsPopup.homeButtonWidth + innerGap
        exitConfirmDialog.resize(sw, sh)
        errorDialog.layout(sw, sh)
        settingsMenu.resize(sw, sh)
        loadingOverlay.resize(sw, sh)
        connectionStatusBar.size   = sw
        connectionStatusBar.height = sh
        topBarRenderer.updateLayout(sw, sh)
        tutorialHand.scale = scale
        popupSystem.screenWidth  = sw
        popupSystem.screenHeight = sh
        popupSystem.scale        = scale

        // Sync dice positions to the HUD layout.
        diceRenderer.layoutTimer(turnTimerRenderer)
    }

    override fun resize(width: Int, height: Int) {
        // The camera and board layout are set here and again inside layoutViews with the same
        // size.
        boardRenderer.camera.setToOrtho(false, width.toFloat(), height.toFloat())
        boardRenderer.updateLayout()
        layoutViews(width, height)
    }

    // ── Floating text ─────────────────────────────────────────────────────────

    private fun renderFloatingText(
        x: Float, y: Float, text: String,
        color: Color, alpha: Float, scale: Float
    ) {
        // Scales the shared default font by scale relative to its current size, draws text centred
        // on x, y with the given alpha, then restores size and colour; must be called between
        // spriteBatch.begin and end, as render does.
        val font = textRenderer.assets.defaultFont()
        val oldScale = font.data.scaleX
        val oldColor = textRenderer.tempColor.set(font.color)
        font.data.setScale(oldScale * scale)
        font.color.set(color.r, color.g, color.b, alpha)
        val glyph = textRenderer.layout
        glyph.setText(font, text)
        font.draw(spriteBatch, text, x - glyph.width / 2, y + glyph.height / 2)
        font.data.setScale(oldScale)
        font.color = oldColor
    }
}
