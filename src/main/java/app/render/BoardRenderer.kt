/*
 * Draws one frame of a four-player board game on a 15×15 cell grid using libGDX. It draws the
 * background, a framed board, the home bases, the track and the colored columns, the center,
 * stars, arrows, pawns and score badges. render is the per-frame entry point. It advances the
 * clock, picks boardRotation from the local player's color, builds boardMatrix (a rotation about
 * the board center) and animatedMatrix (the intro zoom), then switches projections between them.
 * updateLayout fills in every size, and the lateinit renderers, camera, font and glyphLayout must
 * be assigned before the first render. Animation fields are shared state: external code writes the
 * pawn-move fields, and updatePawnSquash writes pawnScaleX/Y just before each pawn is drawn.
 */
package app.render

import app.ui.drawLayeredRoundRectWithDefaults
import logging.Logger
import app.dispatch.Assets
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.zalritec.khelwala.core.game.state.AnimatingPawn
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerColor
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import app.ui.BorderColors
import app.ui.ButtonColors
import app.ui.OverlayColors
import app.ui.Palette
import app.ui.PopupShapes
import app.ui.ThemeBackground

/**
 * Holds the libGDX drawing objects, the layout derived from screen size, and per-frame animation
 * state. One instance is reused across frames.
 */
class BoardRenderer {
  lateinit var shapeRenderer: ShapeRenderer
  lateinit var batch: SpriteBatch
  lateinit var camera: OrthographicCamera
  lateinit var font: BitmapFont
  lateinit var glyphLayout: GlyphLayout

  /**
   * All layout values stay zero until updateLayout runs. boardExtent is six cells, which is the
   * side length of one home base.
   */
  var boardSize = 0f
  var cellSize = 0f
  var boardOffsetX = 0f
  var boardOffsetY = 0f
  var pawnRadius = 0f
  var boardExtent = 0f
  /**
   * Reassigned every render from the player whose id equals state.layoutPlayerId. It is null when
   * there is no such player.
   */
  var localPlayerColor: PlayerColor? = null
  /**
   * Degrees the board is turned about its center: RED 90, GREEN 180, YELLOW 0, BLUE 270, and 0
   * when there is no local player.
   */
  var boardRotation = 0f
  /**
   * Board center in screen pixels. It is the pivot for both the board rotation and the intro zoom.
   */
  var centerX = 0f
  var centerY = 0f
  /**
   * Seconds accumulated from Gdx deltaTime in render. Every pulse, hop, bounce and intro timing is
   * measured against it.
   */
  var elapsedTime = 0f
  val listeners = CopyOnWriteArrayList<Any>()

  val redColor = Color(0.84f, 0.21f, 0.23f, 1f)
  val greenColor = Color(0f, 0.81f, 0.4f, 1f)
  val blueColor = Color(0.19f, 0.28f, 0.73f, 1f)
  val yellowColor = Color(0.91f, 0.73f, 0f, 1f)
  /**
   * Base colors per player. Every lookup falls back to Color.GRAY, so a missing key draws gray
   * instead of failing.
   */
  val playerColors =
      mapOf(
          PlayerColor.RED to redColor,
          PlayerColor.GREEN to greenColor,
          PlayerColor.YELLOW to yellowColor,
          PlayerColor.BLUE to blueColor,
      )
  /**
   * Lighter shades used only for the circle inside each home base.
   */
  val playerAccentColors =
      mapOf(
          PlayerColor.RED to Color(0.84f, 0.27f, 0.27f, 1f),
          PlayerColor.GREEN to Color(0.30f, 0.72f, 0.40f, 1f),
          PlayerColor.YELLOW to Color(0.96f, 0.78f, 0.26f, 1f),
          PlayerColor.BLUE to Color(0.36f, 0.50f, 0.85f, 1f),
      )
  val whiteColor = Color.WHITE
  val holeColor = Color(0.61f, 0.64f, 0.68f, 1f)
  val holeShadow = Color(0.71f, 0.73f, 0.74f, 1f)
  val ringColor = whiteColor
  val darkGray = Color(0.2f, 0.2f, 0.2f, 1f)
  val starColor = ringColor
  /**
   * When null, render clears the screen to ButtonColors.highlight instead of drawing a themed
   * background.
   */
  var background: ThemeBackground? = null
  val backdrop = GradientTexture()
  /**
   * Recomputed each frame as animatedMatrix × boardMatrix, so board contents are rotated first and
   * then zoomed with the intro.
   */
  val pawnMatrix = Matrix4()
  /**
   * Scratch vector reused by gridToScreen and renderScores. Callers read x and y immediately
   * because the next call overwrites it.
   */
  val tempVector = Vector3()
  val boardBgDisabled = BorderColors.disabled
  val starBig = Palette.pieceYellowColor
  val starSmall = Palette.pieceGreenColor
  /**
   * Pairs in (x, y) grid order. The track loops skip these cells, and drawHomeSlot paints the same
   * four coordinates as colored start cells.
   */
  val blockedCells = setOf(1 to 8, 8 to 13, 13 to 6, 6 to 1)

  // Intro animation
  val animatedMatrix = Matrix4()
  /**
   * NaN means the intro has not been armed. COUNTDOWN arms it at the current time. PLAYING or
   * FINISHED sets it to -2, so introElapsed is already at least 2 and every intro effect is
   * skipped.
   */
  var animationStart = Float.NaN
  /**
   * Starts at 2, which means the intro is finished. Pawn pop-in and explosion offsets only apply
   * while this is below 2.
   */
  var introElapsed = 2f
  /**
   * Indexed by player position 0..3. Each entry counts the players with a lower position, and that
   * rank delays the player's pawn pop-in by 0.30 s per step.
   */
  val pawnCounts = IntArray(4)

  /**
   * rotSin/rotCos hold sin and cos of boardRotation. The vector (rotSin·v, rotCos·v) in board
   * space points straight up on screen once pawnMatrix rotates it, so hops and wobbles always rise
   * vertically.
   */
  var rotSin = 0f
  var rotCos = 1f

  /**
   * Squash window of 0.2 s for jumpPawnId, starting at jumpStartTime. The defaults -1 and -10
   * match no pawn and no time window.
   */
  private val jumpDuration = 0.2f
  @Volatile var jumpPawnId = -1
  var jumpStartTime = -10f

  /**
   * One cycle of the movable-pawn hop and pulse, in seconds. The wobble squash below uses its own
   * fixed 0.32 s window.
   */
  private val wobblePeriod = 0.9f
  var wobblePawnId = -1
  var wobbleStartTime = -10f

  /**
   * Output of updatePawnSquash, reset to 1 on each call. Read it right after calling for a given
   * pawn, because the next call overwrites it.
   */
  var pawnScaleX = 1f
  var pawnScaleY = 1f

  /**
   * Progress from 0 to 1 along the whole path of the animating pawn. It is only read here, so the
   * driving code must advance it.
   */
  var pathProgress = 0f

  /** The pawn currently animating along its path */
  @Volatile var animatingPawn: AnimatingPawn? = null

  /** The pawn currently being moved - rendered independently */
  @Volatile var movingPawnId = -1
  /**
   * Fractional grid coordinates of movingPawnId. The row is flipped as 14 - y when converted to
   * pixels, matching gridToPoint.
   */
  @Volatile var pawnGridX = 0f
  @Volatile var pawnGridY = 0f
  
  /** Smooth bouncing pawn animation state */
  val bounceTimes = mutableMapOf<Int, Float>() // pawnId -> start time
  /**
   * Length of one bounce in seconds. bounceScale drops a map entry once this has elapsed.
   */
  val bounceDuration = 0.6f

  /**
   * Without assets, pawns fall back to discs and the center and stars fall back to drawn shapes.
   * Score text is skipped.
   */
  var assets: Assets? = null

  /**
   * Returns 1 when the pawn has no bounce entry. Inside the window it returns 1 +
   * 0.5·sin(π·t/0.6), peaking at 1.5 at 0.3 s. Example: t = 0.15 gives sin(π/4) ≈ 0.707, so the
   * scale is ≈ 1.354. Once the window passes, the entry is removed, so reading the scale also
   * cleans up the map.
   */
  fun bounceScale(pawnId: Int): Float {
    val startTime = bounceTimes[pawnId] ?: return 1f
    val t = elapsedTime - startTime
    if (t > bounceDuration) {
      bounceTimes.remove(pawnId)
      return 1f
    }
    // Sine wave for smooth bounce
    val progress = t / bounceDuration
    val bounce = sin(progress * PI).toFloat() * 0.5f
    return 1f + bounce
  }

  /** Draws an empty track cell: an offset shadow under a white rounded square. */
  fun drawEmptyCell(x: Int, y: Int) {
    // Unlike gridToPoint, the row is not flipped here. The y index maps straight to pixels from
    // the bottom of the board.
    val px = boardOffsetX + x * cellSize
    val py = boardOffsetY + y * cellSize
    // Sizes are in 28ths of a cell: inset 1.5, corner 6, shadow offset 2. Example: cellSize 28
    // gives a 25-pixel square with 6-pixel corners.
    val inset = cellSize * 1.5f / 28f
    val r = cellSize * 6f / 28f
    val w = cellSize - inset * 2
    
    // Offset shadow
    shapeRenderer.color = boardBgDisabled
    val shadowOffset = cellSize * 2f / 28f
    // The shadow is drawn first, shifted right and down, so the white square on top leaves only a
    // thin sliver of it visible.
    roundedRect(shapeRenderer, px + inset + shadowOffset, py + inset - shadowOffset, w, w, r)
    
    // White cell
    shapeRenderer.color = whiteColor
    roundedRect(shapeRenderer, px + inset, py + inset, w, w, r)
  }

  /**
   * Draws a flat pawn into an already begun filled ShapeRenderer. The disc is 1.5·r and raised by
   * 0.3 of that: a darker base, a main face, and a light spot at the upper left. Colors are copied
   * before mul/add because those methods change a libGDX Color in place, which would alter the
   * shared constants.
   */
  fun drawPawnDisc(cx: Float, cy: Float, color: Color, r: Float, isSelected: Boolean) {
    val discR = r * 1.5f
    val yOffset = discR * 0.3f
    val discCy = cy + yOffset
    if (isSelected) {
      val t = elapsedTime
      // pulse swings between 0 and 0.2 with a period of 2π/6 ≈ 1.05 s. The glow radius then ranges
      // from 1.4 to 1.6 disc radii and its alpha from 0.3 to 0.5.
      val pulse = (0.5f + 0.5f * sin(t * 6.0).toFloat()) * 0.2f
      val glowR = discR * (1.4f + pulse)
      val glowColor = color.cpy(); glowColor.a = 0.3f + pulse
      shapeRenderer.color = glowColor
      shapeRenderer.circle(cx, discCy, glowR, 24)
    }
    shapeRenderer.color = color.cpy().mul(0.7f)
    shapeRenderer.circle(cx, discCy, discR, 24)
    shapeRenderer.color = color
    shapeRenderer.circle(cx, discCy + discR * 0.1f, discR * 0.85f, 24)
    shapeRenderer.color = color.cpy().add(0.15f, 0.15f, 0.15f, 0f)
    shapeRenderer.circle(cx - discR * 0.2f, discCy + discR * 0.3f, discR * 0.3f, 16)
    if (isSelected) {
      shapeRenderer.color = Color.WHITE
      shapeRenderer.circle(cx, discCy, discR * 0.25f, 12)
    }
  }

  /**
   * Needs batch already begun. It returns without drawing when there are no assets or no texture
   * for this color name.
   */
  fun drawPawnTexture(
      cx: Float, cy: Float, color: PlayerColor, r: Float,
      scaleX: Float, scaleY: Float
  ) {
    val assets = this.assets ?: return
    val texture = assets.getPawnTexture(color.name) ?: return
    
    val tw = texture.width.toFloat()
    val th = texture.height.toFloat()
    val maxDim = max(tw, th)
    // Scales the texture so its longer side equals 3·r. Example: r = 10 with a 200×300 texture
    // gives s = 0.1, so it is drawn 20×30.
    val s = (r * 2.5f * 1.2f) / maxDim
    val drawW = tw * s
    val drawH = th * s
    
    val heightPercent = 0.30f
    val visibleHeight = drawH * heightPercent
    
    batch.setColor(1f, 1f, 1f, 1f)
    val halfW = drawW / 2f
    val halfH = drawH / 2f
    
    // The image is lifted by 30% of its height, but the origin works out to exactly (cx, cy).
    // Squash and scale therefore pivot on the pawn's spot. Rotating by -boardRotation cancels the
    // board rotation, so the pawn stays upright on screen.
    batch.draw(
      texture, cx - halfW, cy - halfH + visibleHeight, halfW, halfH - visibleHeight,
      drawW, drawH, scaleX, scaleY, -boardRotation, 0, 0,
      texture.width, texture.height, false, false
    )
  }

  /**
   * boardMatrix is rebuilt every render. inverseBoardMatrix is recomputed right after it as its
   * inverse.
   */
  val boardMatrix = Matrix4()
  val inverseBoardMatrix = Matrix4()

  fun boardBounds(): Triple<Float, Float, Float> = Triple(boardOffsetX, boardOffsetY, cellSize)

  /**
   * Get pawn screen position from grid coordinates
   * Returns center of cell for the given (x, y)
   */
  fun gridToScreen(x: Int, y: Int): Pair<Float, Float> {
    val cx = boardOffsetX + x * cellSize + cellSize / 2f
    val cy = boardOffsetY + (14 - y) * cellSize + cellSize / 2f
    val vec = tempVector.set(cx, cy, 0f); vec.mul(boardMatrix)
    return vec.x to vec.y
  }

  /** Get pawn center position from grid coordinates - unrotated */
  fun gridToPoint(x: Int, y: Int): Pair<Float, Float> {
    // Calculate position in board-grid space (no rotation applied)
    val cx = boardOffsetX + x * cellSize + cellSize / 2f
    // Same math as gridToScreen without the rotation. It is meant for drawing under pawnMatrix,
    // which applies the rotation itself.
    val cy = boardOffsetY + (14 - y) * cellSize + cellSize / 2f
    return cx to cy
  }

  /**
   * Sizes the board to 92% of the screen width, centered on both axes, and points the camera at
   * pixel coordinates. Example: w = 1000 and h = 2000 give margin 40, boardSize 920, cellSize ≈
   * 61.3 and offsets (40, 540).
   */
  fun updateLayout() {
    val w = Gdx.graphics.width.toFloat()
    val h = Gdx.graphics.height.toFloat()
    val margin = w * 0.04f
    boardSize = (w - margin * 2f)
    cellSize = boardSize / 15f
    boardExtent = cellSize * 6f
    pawnRadius = cellSize * 0.4f
    boardOffsetX = (w - boardSize) / 2f
    boardOffsetY = (h - boardSize) / 2f
    centerX = boardOffsetX + boardSize / 2f
    centerY = boardOffsetY + boardSize / 2f
    camera.setToOrtho(false, w, h)
  }

  /**
   * The order of draw passes matters: later passes overlap earlier ones. Each pass begins and ends
   * its own ShapeRenderer or SpriteBatch, and projections are switched only between passes.
   */
  fun render(state: GameState) {
    elapsedTime += Gdx.graphics.deltaTime
    val layoutId = state.layoutPlayerId
    val myId = state.players.firstOrNull { it.id == layoutId }
    localPlayerColor = myId?.color
    boardRotation = when (localPlayerColor) {
      PlayerColor.RED -> 90f
      PlayerColor.GREEN -> 180f
      PlayerColor.YELLOW -> 0f
      PlayerColor.BLUE -> 270f
      null -> 0f
    }

    // The steps read as move the center to the origin, rotate, then move back. This turns the
    // board about its own center rather than the screen corner.
    boardMatrix.idt()
    boardMatrix.translate(centerX, centerY, 0f)
    boardMatrix.rotate(Vector3.Z, boardRotation)
    boardMatrix.translate(-centerX, -centerY, 0f)
    inverseBoardMatrix.set(boardMatrix).inv()
    
    // sin(-θ) is negated and cos is even, so rotSin ends up as sin(boardRotation) and rotCos as
    // cos(boardRotation).
    val rad = Math.toRadians(-boardRotation.toDouble())
    rotSin = -sin(rad).toFloat()
    rotCos = cos(rad).toFloat()
    
    // The camera must be updated before combined is copied into animatedMatrix and the projections
    // below.
    camera.update()

    // --- INTRO ANIMATION ---
    if (animationStart.isNaN()) {
      if (state.phase == GamePhase.COUNTDOWN) {
        animationStart = elapsedTime
      } else if (state.phase == GamePhase.PLAYING || state.phase == GamePhase.FINISHED) {
        animationStart = -2f
      }
    }
    // Stays 0 while unarmed, for example during a lobby phase. This keeps the board at the 0.84
    // starting zoom with the full fade overlay.
    introElapsed = if (animationStart.isNaN()) 0f else elapsedTime - animationStart
    val dur = 0.5f
    val t = introElapsed.coerceIn(0f, dur)
    val n1 = 1.70158f
    // Ease-out-back zoom from 0.84 to 1 over 0.5 s. Example: at 70% of the way, s = -0.3 and the
    // inner term is ≈ 1.080, so the zoom is ≈ 1.013, slightly overshooting before settling at 1.
    val introProgress = if (introElapsed < dur) {
      val s = (t / dur) - 1f
      0.84f + (s * s * ((n1 + 1f) * s + n1) + 1f) * 0.16f
    } else {
      1f
    }

    animatedMatrix.set(camera.combined)
    // The zoom is about the board center, and it is skipped entirely once progress reaches exactly
    // 1.
    if (introProgress != 1f) {
      animatedMatrix.translate(centerX, centerY, 0f)
          .scale(introProgress, introProgress, 1f)
          .translate(-centerX, -centerY, 0f)
    }

    // Ranks are only needed while pawns are still popping in, so they are recomputed only during
    // the first 2 s of the intro.
    if (introElapsed < 2f) {
      for (i in 0..3) pawnCounts[i] = 0
      for (p in state.players) {
        var count = 0
        for (p2 in state.players) {
          if (p2.position < p.position) count++
        }
        // Positions outside 0..3 get no rank, since pawnCounts has four slots.
        if (p.position in 0..3) {
          pawnCounts[p.position] = count
        }
      }
    }

    // Alpha blending is needed for the translucent shadows, halos and fade below.
    Gdx.gl.glEnable(GL20.GL_BLEND)
    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)

    shapeRenderer.projectionMatrix = camera.combined
    batch.projectionMatrix = camera.combined

    val screenW = Gdx.graphics.width.toFloat()
    val screenH = Gdx.graphics.height.toFloat()
    // The themed background is rebuilt every frame with the current screen size and board center,
    // then drawn full-screen before anything else.
    background?.let {
      it.rebuild(screenW.toInt(), screenH.toInt(), centerX, centerY)
      batch.begin()
      it.draw(batch, screenW, screenH)
      batch.end()
    } ?: run {
      Gdx.gl.glClearColor(
        ButtonColors.highlight.r,
        ButtonColors.highlight.g,
        ButtonColors.highlight.b,
        1f,
      )
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
    }

    // The frame and its shadow use the zoom but not the rotation, so the square frame is the same
    // for every player color.
    shapeRenderer.projectionMatrix = animatedMatrix

    // Palette sizes are multiplied by screenW / 390. Example: on a 780-pixel-wide screen, every
    // Palette-based size doubles.
    val scale = screenW / 390f
    val outerPad = cellSize * 0.32f
    val radius = Palette.paddingMedium * 1.5f * scale
    val outerX = boardOffsetX - outerPad
    val outerY = boardOffsetY - outerPad
    val boardW = boardSize + outerPad * 2
    val boardH = boardSize + outerPad * 2
    val boardRadius = Palette.fontSizeMedium * scale
    val cornerRadius = Palette.cornerRadius * scale

    PopupShapes.beginFilled(shapeRenderer)
    // Layered soft shadow under the board frame
    for (layer in 4 downTo 1) {
      val spread = layer * 3.5f * scale
      shapeRenderer.color = PopupShapes.withAlpha(BorderColors.pressed, 0.08f)
      val shadowSize = (radius + spread) * 2 + boardW
      roundedRect(shapeRenderer, outerX - radius - spread, outerY - radius - cornerRadius - spread - 4f * scale, shadowSize, shadowSize, boardRadius + radius + spread)
    }

    PopupShapes.drawLayeredRoundRectWithDefaults(shapeRenderer, outerX, outerY, boardW, boardH, boardRadius, BorderColors.outline, BorderColors.hover, cornerRadius, BorderColors.divider, radius)

    shapeRenderer.color = BorderColors.focus
    roundedRect(shapeRenderer, outerX, outerY, boardW, boardH, boardRadius)
    
    val innerStroke = scale * 1.2f
    shapeRenderer.color = BorderColors.outline
    roundedRect(shapeRenderer, outerX + innerStroke, outerY + innerStroke * 0.5f, boardW - innerStroke * 1.5f, boardH - innerStroke * 1.5f, boardRadius - innerStroke)
    shapeRenderer.end()

    // From here on, board contents use pawnMatrix, so they turn with the local player's color and
    // zoom with the intro.
    pawnMatrix.set(animatedMatrix).mul(boardMatrix)
    shapeRenderer.projectionMatrix = pawnMatrix
    batch.projectionMatrix = pawnMatrix

    // Draw home bases
    PopupShapes.beginFilled(shapeRenderer)
    // The four corner bases start at grid columns or rows 0 and 9, and each spans six cells.
    drawHomeBase(0, 9, PlayerColor.RED)
    drawHomeBase(9, 9, PlayerColor.GREEN)
    drawHomeBase(9, 0, PlayerColor.BLUE)
    drawHomeBase(0, 0, PlayerColor.YELLOW)
    shapeRenderer.end()

    // Draw empty track cells
    PopupShapes.beginFilled(shapeRenderer)
    // The loops cover the left, right, bottom and top arms of the cross. The first coordinate
    // passed is x even where the loop variable is named row. The center 3×3 and the four blocked
    // cells are left out.
    for (row in 0 until 6) for (col in 6 until 9) if (!blockedCells.contains(row to col)) drawEmptyCell(row, col)
    for (row in 9 until 15) for (col in 6 until 9) if (!blockedCells.contains(row to col)) drawEmptyCell(row, col)
    for (col in 0 until 6) for (row in 6 until 9) if (!blockedCells.contains(row to col)) drawEmptyCell(row, col)
    for (col in 9 until 15) for (row in 6 until 9) if (!blockedCells.contains(row to col)) drawEmptyCell(row, col)
    shapeRenderer.end()
    
    // Draw colored start cells
    PopupShapes.beginFilled(shapeRenderer)
    // Start cells are drawn after the empty track, so they fill the gaps left by blockedCells.
    drawHomeSlot(1, 8, PlayerColor.RED)
    drawHomeSlot(8, 13, PlayerColor.GREEN)
    drawHomeSlot(13, 6, PlayerColor.BLUE)
    drawHomeSlot(6, 1, PlayerColor.YELLOW)
    shapeRenderer.end()

    // Draw colored home columns
    PopupShapes.beginFilled(shapeRenderer)
    // Each color's home column is five cells running from its arm toward the center.
    for (i in 1 until 6) drawHomeSlot(i, 7, PlayerColor.RED)
    for (i in 9 until 14) drawHomeSlot(7, i, PlayerColor.GREEN)
    for (i in 9 until 14) drawHomeSlot(i, 7, PlayerColor.BLUE)
    for (i in 1 until 6) drawHomeSlot(7, i, PlayerColor.YELLOW)
    shapeRenderer.end()

    // Draw center triangles
    PopupShapes.beginFilled(shapeRenderer)
    // The center 3×3 square is inset by 4/28 cell. hx/hy is its center and half is half its side.
    // Each triangle joins one side to the center: yellow bottom, red left, green top, blue right,
    // in unrotated board space.
    val size = cellSize * 4f / 28f
    val baseX = boardOffsetX + 6f * cellSize + size
    val baseY = boardOffsetY + 6f * cellSize + size
    val half = (cellSize * 3f - size * 2f) / 2f
    val hx = baseX + half
    val hy = baseY + half
    val triBase = half
    shapeRenderer.color = yellowColor
    shapeRenderer.triangle(hx - triBase, hy - triBase, hx + triBase, hy - triBase, hx, hy)
    shapeRenderer.color = redColor
    shapeRenderer.triangle(hx - triBase, hy - triBase, hx - triBase, hy + triBase, hx, hy)
    shapeRenderer.color = greenColor
    shapeRenderer.triangle(hx - triBase, hy + triBase, hx + triBase, hy + triBase, hx, hy)
    shapeRenderer.color = blueColor
    shapeRenderer.triangle(hx + triBase, hy - triBase, hx + triBase, hy + triBase, hx, hy)
    shapeRenderer.end()

    // Draw center icon (texture, or a simple house shape as fallback)
    val homeTexture = assets?.homeTexture
    if (homeTexture != null) {
      val iconSize = cellSize * 36f / 28f
      batch.begin()
      batch.setColor(1f, 1f, 1f, 1f)
      val halfIcon = iconSize / 2f
      // The icon is rotated by -boardRotation so it stays upright on screen while the board turns.
      batch.draw(homeTexture, hx - halfIcon, hy - halfIcon, halfIcon, halfIcon, iconSize, iconSize, 1f, 1f, -boardRotation, 0, 0, homeTexture.width, homeTexture.height, false, false)
      batch.end()
    } else {
      PopupShapes.beginFilled(shapeRenderer)
      shapeRenderer.color = Color.WHITE
      shapeRenderer.circle(hx, hy, cellSize * 0.5f, 24)
      shapeRenderer.color = Color(0.4f, 0.3f, 0.2f, 1f)
      val houseSize = cellSize * 0.25f
      val houseHalf = houseSize * 0.5f
      shapeRenderer.rect(hx - houseSize * 0.7f, hy - houseHalf, houseSize * 1.4f, houseSize)
      val roofY = hy + houseHalf
      shapeRenderer.triangle(hx - houseSize, roofY, hx + houseSize, roofY, hx, houseSize * 1.2f + hy)
      shapeRenderer.end()
    }

    // Draw stars
    val starTexture = assets?.starTexture

    // Eight star cells given as (x, y) board indices. Only the first two values are read in both
    // branches below.
    val stars = listOf(Triple(1, 8, PlayerColor.RED), Triple(8, 13, PlayerColor.YELLOW), Triple(13, 6, PlayerColor.BLUE), Triple(6, 1, PlayerColor.GREEN), Triple(6, 12, null), Triple(12, 8, null), Triple(8, 2, null), Triple(2, 6, null))
    if (starTexture != null) {
      batch.begin()
      batch.setColor(1f, 1f, 1f, 1f)
      stars.forEach { (cx2, cy2, _) ->
        val sx = boardOffsetX + cx2 * cellSize + cellSize / 2f
        val sy = boardOffsetY + cy2 * cellSize + cellSize / 2f
        val sz = cellSize * 0.6f
        batch.draw(starTexture, sx - sz / 2f, sy - sz / 2f, sz / 2f, sz / 2f, sz, sz, 1f, 1f, -boardRotation, 0, 0, starTexture.width, starTexture.height, false, false)
      }
      batch.end()
    } else {
      PopupShapes.beginFilled(shapeRenderer)
      stars.forEach { (cx2, cy2, _) ->
        val sx = boardOffsetX + cx2 * cellSize + cellSize / 2f
        val sy = boardOffsetY + cy2 * cellSize + cellSize / 2f
        val outerR = cellSize * 0.25f
        val innerR = cellSize * 0.12f
        shapeRenderer.color = starColor
        val spikeCount = 5
        // Fans ten triangles around the star center. Consecutive points alternate between an outer
        // radius of 0.25 cell and an inner radius of 0.12 cell, 36° apart, which forms a
        // five-point star.
        for (i in 0 until spikeCount * 2) {
          val angle1 = (Math.PI * i / spikeCount - Math.PI / 2).toFloat()
          val angle2 = (Math.PI * (i + 1) / spikeCount - Math.PI / 2).toFloat()
          val r1 = if (i % 2 == 0) outerR else innerR
          val r2 = if ((i + 1) % 2 == 0) outerR else innerR
          val x1 = sx + r1 * cos(angle1)
          val y1 = sy + r1 * sin(angle1)
          val x2 = sx + r2 * cos(angle2)
          val y2 = sy + r2 * sin(angle2)
          shapeRenderer.triangle(sx, sy, x1, y1, x2, y2)
        }
      }
      shapeRenderer.end()
    }

    // Draw directional arrows
    PopupShapes.beginFilled(shapeRenderer)
    // Arrow angles are in board space: 0° points along +x. Each arrow turns with the board under
    // pawnMatrix.
    drawArrow(0, 7, PlayerColor.RED, 0f)
    drawArrow(7, 14, PlayerColor.GREEN, 270f)
    drawArrow(14, 7, PlayerColor.BLUE, 180f)
    drawArrow(7, 0, PlayerColor.YELLOW, 90f)
    shapeRenderer.end()

    // The base shadows switch back to the unrotated zoom matrix, so their angled ellipses keep the
    // same screen orientation for every player.
    shapeRenderer.projectionMatrix = animatedMatrix
    batch.projectionMatrix = animatedMatrix

    // Draw start base shadows and wings
    val baseBase = OverlayColors.scrim
    val baseWidth = cellSize * 4f / 28f
    val baseBox = boardExtent - baseWidth * 2f
    val wingW = cellSize * 10f / 28f
    val shadowOffset = 0.5f
    PopupShapes.beginFilled(shapeRenderer)
    for (i in 0 until 4) {
      // i = 0..3 selects the corner origins (0, 9), (9, 9), (0, 0) and (9, 0) in cells.
      val col = if (i == 0 || i == 2) 0 else 9
      val row = if (i < 2) 9 else 0
      val x = boardOffsetX + col * cellSize + baseWidth
      val y = boardOffsetY + row * cellSize + baseWidth
      shapeRenderer.color = OverlayColors.tint
      roundedRect(shapeRenderer, x + wingW * shadowOffset, y, baseBox - wingW, baseBox * 0.05f, baseBox * 0.025f)
      val cx2 = x + baseBox / 2f
      val cy2 = y + baseBox / 2f
      shapeRenderer.color = PopupShapes.withAlpha(baseBase, 0.12f)
      shapeRenderer.ellipse(cx2 - baseBox * 0.3f, cy2 + baseBox * 0.06f, baseBox * 0.36f, baseBox * 0.2f, 30f, 28)
    }
    val endX = boardOffsetX + 6f * cellSize + baseWidth
    val endY = boardOffsetY + 6f * cellSize + baseWidth
    val endW = cellSize * 3f - baseWidth * 2f
    shapeRenderer.color = PopupShapes.withAlpha(baseBase, 0.3f)
    shapeRenderer.ellipse(endX + endW * 0.08f, endY + endW * 0.7f, endW * 0.36f, endW * 0.1f, 35f, 20)
    shapeRenderer.end()

    // Draw backdrop overlay texture
    val texture = backdrop.texture
    if (texture != null) {
      batch.begin(); batch.setColor(1f, 1f, 1f, 1f)
      batch.draw(texture, boardOffsetX, boardOffsetY, boardSize, boardSize); batch.end()
    }

    // Intro fade
    val fadeDur = 0.55f
    if (introElapsed < fadeDur) {
      val fadeProgress = (introElapsed / fadeDur).coerceIn(0f, 1f)
      val alpha = 1f - fadeProgress
      val inset = cellSize * 0.32f
      PopupShapes.beginFilled(shapeRenderer)
      shapeRenderer.color = PopupShapes.withAlpha(BorderColors.outline, alpha)
      roundedRect(shapeRenderer, boardOffsetX - inset, boardOffsetY - inset, boardSize + inset * 2, boardSize + inset * 2, Palette.fontSizeMedium * Gdx.graphics.width / 390f)
      shapeRenderer.end()
    }

    shapeRenderer.projectionMatrix = pawnMatrix; batch.projectionMatrix = pawnMatrix

    // Pawns are drawn after every board layer so they sit on top. The separately animated pawn is
    // drawn after the stacks.
    renderPawns(state)
    
    // Animating pawn: follows its path with an arc hop and squash/stretch
    val pawn = animatingPawn ?: state.animatingPawn
    if (pawn != null) {
      val movingPawn = state.getPawn(pawn.pawnId)
      if (movingPawn != null) {
        val playerAtPawn = state.getPlayerAtPosition(movingPawn.playerPosition)
        val pawnColor = playerAtPawn?.color ?: PlayerColor.RED
        val baseColor = playerColors[pawnColor] ?: Color.GRAY
        
        // Interpolate along the path - visual only, game state is not changed
        val path = pawn.path
        val t = pathProgress
        val arcT: Float
        // Maps overall progress onto one segment. Example: a 5-cell path with t = 0.6 gives 2.4,
        // so the pawn is 40% of the way from path[2] to path[3]. At t = 1 the index clamps to 3
        // with segment progress 1, so the pawn ends on the last cell.
        val (cx, cy) = if (path.size >= 2) {
          val scaledProgress = t * (path.size - 1)
          val startIndex = scaledProgress.toInt().coerceIn(0, path.size - 2)
          val segmentProgress = (scaledProgress - startIndex).coerceIn(0f, 1f)
          // arcT restarts on each segment, so the pawn hops once per cell instead of once for the
          // whole move.
          arcT = segmentProgress
          val from = path[startIndex]
          val to = path.getOrElse(startIndex + 1) { path.last() }
          val (fromCx, fromCy) = gridToPoint(from.first.toInt(), from.second.toInt())
          val (toCx, toCy) = gridToPoint(to.first.toInt(), to.second.toInt())
          // Linear interpolation between neighbouring grid cells
          val easeSegment = segmentProgress
          fromCx + (toCx - fromCx) * easeSegment to fromCy + (toCy - fromCy) * easeSegment
        } else {
          // Fallback: linear interpolation between from and to
          val animProgress = t.coerceIn(0f, 1f)
          arcT = animProgress
          val (fromCx, fromCy) = gridToPoint(pawn.fromX.toInt(), pawn.fromY.toInt())
          val (toCx, toCy) = gridToPoint(pawn.toX.toInt(), pawn.toY.toInt())
          val easeT = animProgress
          fromCx + (toCx - fromCx) * easeT to fromCy + (toCy - fromCy) * easeT
        }
        
        // Arc jump offset (sine wave over the current segment)
        val jumpHeight = sin(PI * arcT).toFloat() * cellSize * 0.42f
        val jumpX = rotSin * jumpHeight
        val jumpY = rotCos * jumpHeight
        
        // Scale animation: hop effect
        val hopT1 = sin(PI * arcT).toFloat()
        val scaleExpand = 1f + hopT1 * 0.1f  // size 1.0 to 1.1
        val scaleCompress = 1f - hopT1 * 0.06f  // width 1.0 to 0.94 in the air
        val scaleMedium = 1f + hopT1 * 0.08f  // height 1.0 to 1.08 in the air
        
        var finalScaleX = scaleCompress
        var finalScaleY = scaleMedium
        
        // Squash at the start of the hop
        if (arcT < 0.18f) {
          val squashT = 1f - arcT / 0.18f
          finalScaleX = 1f + squashT * 0.12f
          finalScaleY = 1f - squashT * 0.14f
        }
        
        // Any jump or wobble squash for this pawn is multiplied on top of the hop scale.
        updatePawnSquash(pawn.pawnId)
        val finalShadowScaleX = finalScaleX * pawnScaleX
        val finalShadowScaleY = finalScaleY * pawnScaleY
        
        // Shadow under the hopping pawn
        PopupShapes.beginFilled(shapeRenderer)
        // The shadow stays at ground position with no jump offset. As the pawn rises, the shadow
        // widens from 0.62 to 0.80 cell and fades from 0.3 to 0.15 alpha.
        shapeRenderer.color = PopupShapes.withAlpha(BorderColors.pressed, 0.3f - hopT1 * 0.15f)
        val centerX = cx
        val centerY = cy
        val shadowW = cellSize * (hopT1 * 0.18f + 0.62f)
        val shadowH = shadowW * 0.36f
        val drawY = centerY - shadowW * 0.18f
        
        // Rotated by -boardRotation so the ellipse stays level on screen.
        shapeRenderer.ellipse(centerX - shadowW / 2f, drawY, shadowW, shadowH, -boardRotation, 20)
        shapeRenderer.end()

        if (assets?.arePawnTexturesReady == true) {
          batch.begin()
          drawPawnTexture(centerX + jumpX, centerY + jumpY, pawnColor, pawnRadius * scaleExpand, finalShadowScaleX, finalShadowScaleY)
          batch.end()
        } else {
          PopupShapes.beginFilled(shapeRenderer)
          drawPawnDisc(centerX + jumpX, centerY + jumpY, baseColor, pawnRadius * scaleExpand, false)
          shapeRenderer.end()
        }
      }
    }
    // Scores use the unrotated matrix. renderScores moves each badge center through boardMatrix
    // itself, so badges follow the rotated corners while the text stays upright.
    shapeRenderer.projectionMatrix = animatedMatrix
    batch.projectionMatrix = animatedMatrix
    renderScores(state)
  }

  /**
   * Draws a white circle ringed in the player's color over the center of each home base, then the
   * "Score" label and the number. Players whose color has no offset entry are skipped.
   */
  fun renderScores(state: GameState) {
    // Centers of the six-cell home bases in cell units. For example, red's base spans cells 0..6
    // by 9..15, so its center is (3, 12).
    val offsets = mapOf(PlayerColor.RED to (3f to 12f), PlayerColor.GREEN to (12f to 12f), PlayerColor.BLUE to (12f to 3f), PlayerColor.YELLOW to (3f to 3f))
    val scoreRadius = cellSize * 50f / 28f
    PopupShapes.beginFilled(shapeRenderer)
    val boardMat = boardMatrix
    val tempVec = tempVector
    state.players.forEach { player ->
      val pos = offsets[player.color] ?: return@forEach
      val pxPos = boardOffsetX + pos.first * cellSize
      val pyPos = boardOffsetY + pos.second * cellSize
      val vec = tempVec.set(pxPos, pyPos, 0f); vec.mul(boardMat)
      val x = vec.x; val y = vec.y
      shapeRenderer.color = ringColor
      shapeRenderer.circle(x, y, scoreRadius, 32)
      // Within each player's turn, filled mode is ended for the outline and restarted afterwards.
      // The loop therefore always leaves a filled batch open, and the end() after the loop closes
      // it.
      shapeRenderer.end()
      shapeRenderer.begin(ShapeRenderer.ShapeType.Line)
      Gdx.gl.glLineWidth(2f)
      val c = playerColors[player.color] ?: Color.GRAY
      shapeRenderer.color = c
      shapeRenderer.circle(x, y, scoreRadius, 32)
      shapeRenderer.end()
      PopupShapes.beginFilled(shapeRenderer)
    }
    shapeRenderer.end()

    // Without assets the circles are still drawn but the text is not.
    val a = assets ?: return
    val fontSmall = a.fontSmall
    val fontLarge = a.getFontLarge()
    batch.begin()
    state.players.forEach { player ->
      val pos = offsets[player.color] ?: return@forEach
      val pxPos = boardOffsetX + pos.first * cellSize
      val pyPos = boardOffsetY + pos.second * cellSize
      val vec = tempVec.set(pxPos, pyPos, 0f); vec.mul(boardMat)
      val x = vec.x; val y = vec.y
      // The label sits 18/28 cell above the badge center and the score 8/28 cell below it. Adding
      // half the glyph height centers each line, because BitmapFont draws downward from y.
      val nameY = y + cellSize * 18f / 28f
      val scoreY = y - cellSize * 8f / 28f
      fontSmall.color = starBig
      glyphLayout.setText(fontSmall, "Score"); fontSmall.draw(batch, "Score", x - glyphLayout.width / 2f, nameY + glyphLayout.height / 2f)
      fontLarge.color = starSmall
      glyphLayout.setText(fontLarge, player.score.toString())
      fontLarge.draw(batch, player.score.toString(), x - glyphLayout.width / 2f, scoreY + glyphLayout.height / 2f)
    }
    batch.end()
  }


  /**
   * Shrinks pawns as more share a cell. Above 8 the scale is max(0.30, 0.72 - (count - 4)·0.06),
   * so 9 pawns get 0.42 and 11 or more get 0.30.
   */
  fun stackScale(count: Int): Float = when (count) { 1 -> 1f; 2 -> 0.85f; 3 -> 0.78f; 4 -> 0.72f; 5 -> 0.65f; 6 -> 0.60f; 7 -> 0.55f; 8 -> 0.50f; else -> max(0.30f, 0.72f - (count - 4) * 0.06f) }
  /**
   * Layouts are in 28ths of a cell: fixed patterns for 1 to 6 pawns, and a circle of radius 10/28
   * cell for more. The list has one entry per pawn, in the same order as the pawns passed in.
   */
  fun pawnOffsets(count: Int): List<Pair<Float, Float>> {
    val s = cellSize / 28f
    val produced = when (count) {
      1 -> listOf(0f to 0f)
      2 -> listOf(-8f * s to 0f, 8f * s to 0f)
      3 -> listOf(0f to -7f * s, -5f * s to 1f * s, 5f * s to 1f * s)
      4 -> listOf(0f to -9f * s, -6f * s to -3f * s, 6f * s to -3f * s, 0f to 3f * s)
      5 -> listOf(0f to -10f * s, -10f * s to -3f * s, 10f * s to -3f * s, -6f * s to 8f * s, 6f * s to 8f * s)
      6 -> listOf(-10f * s to -6f * s, 0f to -10f * s, 10f * s to -6f * s, -10f * s to 6f * s, 0f to 10f * s, 10f * s to 6f * s)
      else -> { val radius = 10f * s; (0 until count).map { i -> val angle = (i * 2 * PI / count).toFloat(); (radius * cos(angle)) to (radius * sin(angle)) } }
    }
    val rad = Math.toRadians(-boardRotation.toDouble())
    val rotSin2 = sin(rad).toFloat(); val rotCos2 = cos(rad).toFloat()
    // Rotates each offset by -boardRotation. pawnMatrix then rotates it back by +boardRotation, so
    // a stack keeps its screen layout. Example: with rotation 180, the two-pawn offsets (-8s, 0)
    // and (8s, 0) become (8s, 0) and (-8s, 0).
    return produced.map { (dx, dy) -> val rx = dx * rotCos2 - dy * rotSin2; val ry = dx * rotSin2 + dy * rotCos2; rx to ry }
  }
  
  /**
   * Draws pulsing halos under movable pawns, then the stacked pawns per cell, then the separately
   * moving pawn on top. Pawns whose ids are animating or moving are left out of the stacks so they
   * are not drawn twice.
   */
  fun renderPawns(state: GameState) {
    val pawnsByPos = state.pawnsByGridPosition
    val isMyTurn = state.isMyTurn
    val hasTextures = assets?.arePawnTexturesReady == true
    val animatingId = (animatingPawn ?: state.animatingPawn)?.pawnId
    
    val playerColorsMap = state.players.associate { it.position to it.color }
    
    // Counts 60 ticks per second of elapsedTime. The dump runs only on a frame whose tick count is
    // a multiple of 3600, so it can log once at start and then near each full minute.
    val frameNumber = (elapsedTime * 60).toInt()
    if (frameNumber % 3600 == 0) {
      Logger.debug("=== RENDER PAWNS DEBUG ===")
      Logger.debug("Players: ${state.players.map { "${it.position}=${it.color}" }}")
      Logger.debug("Total pawns: ${state.pawns.size}")
      state.pawns.forEach { pawn ->
        val pawnColor = playerColorsMap[pawn.playerPosition]
        Logger.debug("Pawn ${pawn.id}: pos=${pawn.playerPosition}, color=$pawnColor, grid=(${pawn.gridX},${pawn.gridY}), path=${pawn.pathIndex}")
      }
      Logger.debug("Rotation: ${boardRotation}° for local player color=$localPlayerColor")
      Logger.debug("=== END RENDER DEBUG ===")
    }

    val movingId = if (movingPawnId >= 0) movingPawnId else null
    // Either entry may be null. A null entry matches no pawn id, so the filter then only excludes
    // the other one.
    val animatingPawnIds = setOf(animatingId, movingId)

    if (isMyTurn && state.movablePawns.isNotEmpty()) {
      // t cycles between 0 and 1 with a period of 2π/5 ≈ 1.26 s. Halo alpha then ranges from 0.18
      // to 0.36 and its radius from 0.56 to 0.62 cell.
      val t = sin(elapsedTime * 5f) * 0.5f + 0.5f
      PopupShapes.beginFilled(shapeRenderer)
      val pulseColor = Palette.titleColor
      state.pawns.forEach { pawn ->
        if ((animatingId == null || pawn.id != animatingId) && state.isPawnMovable(pawn.id)) {
          val pos = gridToPoint(pawn.gridX, pawn.gridY)
          shapeRenderer.color = PopupShapes.withAlpha(pulseColor, 0.18f + 0.18f * t)
          shapeRenderer.circle(pos.first, pos.second, cellSize * (t * 0.06f + 0.56f), 28)
          PopupShapes.drawRing(shapeRenderer, pos.first, pos.second, cellSize * 0.47f, cellSize * 0.09f, Palette.labelColor, 0.75f + 0.25f * t, 28)
        }
      }
      shapeRenderer.end()
    }

    if (hasTextures) {
      // Cells are drawn from highest to lowest on screen after rotation, so pawns lower on screen
      // overlap the ones behind them.
      val cellGroups = pawnsByPos.entries.sortedByDescending { gridToScreen(it.key.first, it.key.second).second }
      batch.begin()
      cellGroups.forEach { (_, pawns) ->
        val visibleCellPawns = pawns.filter { it.id !in animatingPawnIds }
        if (visibleCellPawns.isEmpty()) return@forEach
        val offsets = pawnOffsets(visibleCellPawns.size)
        val scale = stackScale(visibleCellPawns.size)
        // Within a cell, pawns are ordered by unrotated board y plus their stack offset, highest
        // first. Each keeps its index i so it is paired with its own offset.
        val zSorted = visibleCellPawns.mapIndexed { i, pawn -> Triple(pawn, i, gridToPoint(pawn.gridX, pawn.gridY).second + offsets.getOrElse(i) { 0f to 0f }.second) }.sortedByDescending { it.third }
        zSorted.forEach { (pawn, i, _) ->
          val offset = offsets.getOrElse(i) { 0f to 0f }
          val pos = gridToPoint(pawn.gridX, pawn.gridY)
          val cx = pos.first + offset.first; val cy = pos.second + offset.second
          val isMovable = state.isPawnMovable(pawn.id) && isMyTurn
          val (ox, oy) = if (isMovable) wobbleOffset() else (0f to 0f)
          // Movable pawns swell from 1 to 1.08 and back once per 0.9 s wobble period, in step with
          // wobbleOffset.
          val pulseScale = if (isMovable) 1f + 0.08f * sin((elapsedTime % wobblePeriod) / wobblePeriod * PI).toFloat() else 1f
          val finalBounceScale = bounceScale(pawn.id) * pulseScale
          val pawnColor = playerColorsMap[pawn.playerPosition] ?: PlayerColor.RED
          // Sets pawnScaleX/Y for this pawn. They are then multiplied by introScale in place,
          // which is why the values are captured immediately after.
          updatePawnSquash(pawn.id)
          val introScale = run {
            val t = introElapsed
            if (t >= 2f) 1f else {
              val pos = pawn.playerPosition.coerceIn(0, 3)
              // Each pawn starts popping in at 0.45 s plus 0.30 s per player rank, then grows over
              // 0.32 s with an ease-out-back overshoot. Example: rank 1 starts at 0.75 s, and at
              // 0.91 s p = 0.5, so the scale is ≈ 1.088.
              val base = 0.45f + pawnCounts[pos] * 0.30f
              val p = (t - base) / 0.32f
              if (p <= 0f) 0f else if (p >= 1f) 1f else {
                // Ease-out-back overshoot
                val e = p - 1f
                e * 1.70158f * e + (2.70158f * e * e * e + 1f)
              }
            }
          }
          // Before its start time a pawn has scale 0 and is not drawn at all.
          if (introScale <= 0f) return@forEach
          val explosionOffset = run {
            val t = introElapsed
            if (t >= 2f) 0f else {
              val pos = pawn.playerPosition.coerceIn(0, 3)
              val base = 0.45f + pawnCounts[pos] * 0.30f
              val p = ((t - base) / 0.32f).coerceIn(0f, 1f)
              val e = 1f - p
              // The pawn falls into place from (1 - p)²·0.9 cell above, along the screen-up
              // direction. Example: at p = 0.5 the offset is 0.225 cell.
              e * e * cellSize * 0.9f
            }
          }
          pawnScaleX *= introScale
          pawnScaleY *= introScale
          val fScaleX = pawnScaleX
          val fScaleY = pawnScaleY
          drawPawnTexture(cx + explosionOffset * rotSin + ox, cy + oy + explosionOffset * rotCos, pawnColor, pawnRadius * scale * finalBounceScale, fScaleX, fScaleY)
        }
      }
      batch.end()
    } else {
      // Disc fallback with the same ordering and stacking. It has no intro pop or squash, and
      // movable pawns get the selected glow instead.
      val cellGroups = pawnsByPos.entries.sortedByDescending { gridToScreen(it.key.first, it.key.second).second }
      PopupShapes.beginFilled(shapeRenderer)
      cellGroups.forEach { (_, pawns) ->
        val visibleCellPawns = pawns.filter { it.id !in animatingPawnIds }
        if (visibleCellPawns.isEmpty()) return@forEach
        val offsets = pawnOffsets(visibleCellPawns.size)
        val scale = stackScale(visibleCellPawns.size)
        val zSorted = visibleCellPawns.mapIndexed { i, pawn -> Triple(pawn, i, gridToPoint(pawn.gridX, pawn.gridY).second + offsets.getOrElse(i) { 0f to 0f }.second) }.sortedByDescending { it.third }
        zSorted.forEach { (pawn, offIdx, _) ->
          val pawnColor = playerColorsMap[pawn.playerPosition] ?: PlayerColor.RED
          val color = playerColors[pawnColor] ?: Color.GRAY
          val offset = offsets.getOrElse(offIdx) { 0f to 0f }
          val pos = gridToPoint(pawn.gridX, pawn.gridY)
          val cx = pos.first + offset.first; val cy = pos.second + offset.second
          val isMovable = state.isPawnMovable(pawn.id) && isMyTurn
          val (ox, oy) = if (isMovable) wobbleOffset() else (0f to 0f)
          val pulseScale = if (isMovable) 1f + 0.08f * sin((elapsedTime % wobblePeriod) / wobblePeriod * PI).toFloat() else 1f
          val finalBounceScale = bounceScale(pawn.id) * pulseScale
          drawPawnDisc(cx + ox, cy + oy, color, pawnRadius * scale * finalBounceScale, isMovable)
        }
      }
      shapeRenderer.end()
    }

    // The moving pawn is drawn last, at its fractional grid position and full size, so it sits
    // above every stack.
    if (movingPawnId >= 0) {
      val mPawn = state.getPawn(movingPawnId)
      if (mPawn == null) {
        Logger.warn("RENDER: pawn $movingPawnId not found in state")
      } else {
        val playerAtMovingPawn = state.getPlayerAtPosition(mPawn.playerPosition)
        val pawnColor = playerAtMovingPawn?.color ?: PlayerColor.RED
        val flippedY = 14 - pawnGridY
        val mcx = boardOffsetX + pawnGridX * cellSize + cellSize / 2f
        val mcy = boardOffsetY + flippedY * cellSize + cellSize / 2f
        // Logs only while (elapsedTime·10) truncated is a multiple of 5, which is the first 0.1 s
        // of every 0.5 s.
        if (((elapsedTime * 10).toInt() % 5) == 0) Logger.debug("RENDER: pawn=$movingPawnId grid=(${pawnGridX.toInt()},${pawnGridY.toInt()}) screen=($mcx,$mcy)")
        if (assets?.arePawnTexturesReady == true) { batch.begin(); drawPawnTexture(mcx, mcy, pawnColor, pawnRadius, 1f, 1f); batch.end() }
        else { val c = playerColors[pawnColor] ?: Color.GRAY; PopupShapes.beginFilled(shapeRenderer); drawPawnDisc(mcx, mcy, c, pawnRadius, false); shapeRenderer.end() }
      }
    }
  }

  /**
   * Squash for a just-moved pawn. The jump case is checked first: it squashes to 1.1 wide and 0.88
   * tall over the first 40%, then recovers with a sine lift, reaching 0.88 + 0.06 + 0.1 = 1.04
   * tall at the midpoint of the recovery. Outside the jump window, the wobble case is checked
   * next.
   */
  fun updatePawnSquash(pawnId: Int) {
    pawnScaleX = 1f; pawnScaleY = 1f
    if (pawnId == jumpPawnId) {
      val t = (elapsedTime - jumpStartTime) / jumpDuration
      if (t in 0f..1f) {
        if (t < 0.4f) { val p = t / 0.4f; pawnScaleX = 1f + 0.1f * p; pawnScaleY = 1f - 0.12f * p }
        else { val p = (t - 0.4f) / 0.6f; val bounce = sin(p * PI).toFloat(); pawnScaleX = 1.1f - 0.1f * p; pawnScaleY = 0.88f + 0.12f * p + bounce * 0.1f }
        return
      }
    }
    if (pawnId == wobblePawnId) {
      val t = (elapsedTime - wobbleStartTime) / 0.32f
      if (t in 0f..1f) {
        // A damped sine over 0.32 s. Example: at t = 0.25, engage = 0.75, giving 0.91 tall and
        // 1.06 wide. At t = 1 the squash has decayed to zero.
        val engage = sin(PI.toFloat() * t * 2f) * (1f - t)
        pawnScaleY = 1f - 0.12f * engage; pawnScaleX = 1f + 0.08f * engage
      }
    }
  }

  /**
   * A hop of 0 to 0.14 cell that repeats every 0.9 s, pointing screen-up. Every movable pawn gets
   * the same phase, so they bob together.
   */
  fun wobbleOffset(): Pair<Float, Float> {
    val t = (elapsedTime % wobblePeriod) / wobblePeriod
    val amp = cellSize * 0.14f
    val v = abs(sin(PI.toFloat() * t)) * amp
    return (rotSin * v) to (rotCos * v)
  }

  /** Draws a player's home base: a rounded square with a circle in the accent color. */
  fun drawHomeBase(col: Int, row: Int, pc: PlayerColor) {
    val baseColor = playerColors[pc] ?: Color.GRAY
    val accentColor = playerAccentColors[pc] ?: Color.GRAY
    val inset = cellSize * 4f / 28f
    val x = boardOffsetX + col * cellSize + inset
    val y = boardOffsetY + row * cellSize + inset
    val box = boardExtent - inset * 2f
    val radius = cellSize * 10f / 28f
    shapeRenderer.color = baseColor
    roundedRect(shapeRenderer, x, y, box, box, radius)
    val circleR = box * 0.4f
    shapeRenderer.color = accentColor
    shapeRenderer.circle(x + box / 2f, y + box / 2f, circleR, 48)
  }

  /**
   * Same geometry as drawEmptyCell, but the face uses the player's color. It also assumes a filled
   * ShapeRenderer is already begun.
   */
  fun drawHomeSlot(col: Int, row: Int, pc: PlayerColor) {
    val x = boardOffsetX + col * cellSize
    val y = boardOffsetY + row * cellSize
    val margin = cellSize * 1.5f / 28f; val radius = cellSize * 6f / 28f
    val slot = cellSize - margin * 2f

    val baseColor = playerColors[pc] ?: Color.GRAY
    
    // Offset shadow
    shapeRenderer.color = boardBgDisabled
    val rimOff = cellSize * 2f / 28f
    roundedRect(shapeRenderer, x + margin + rimOff, y + margin - rimOff, slot, slot, radius)
    
    // Colored cell
    shapeRenderer.color = baseColor
    roundedRect(shapeRenderer, x + margin, y + margin, slot, slot, radius)
  }

  /**
   * A triangle centered in the cell. The tip is 0.35 cell ahead along the given angle, and the
   * base is 0.175 cell behind, extending 0.3 cell to each side.
   */
  fun drawArrow(col: Int, row: Int, color: PlayerColor, rotation: Float) {
    val centerX = boardOffsetX + col * cellSize + cellSize / 2f
    val centerY = boardOffsetY + row * cellSize + cellSize / 2f
    val length = cellSize * 0.35f; val width = cellSize * 0.3f
    shapeRenderer.color = playerColors[color] ?: Color.GRAY
    val radRot = Math.toRadians(rotation.toDouble()).toFloat()
    val tipX = centerX + length * cos(radRot)
    val tipY = centerY + length * sin(radRot)
    val baseX = centerX + -0.5f * length * cos(radRot)
    val baseY = centerY + -0.5f * length * sin(radRot)
    val left1X = baseX + width * cos((radRot + PI / 2).toFloat())
    val left1Y = baseY + width * sin((radRot + PI / 2).toFloat())
    val right1X = baseX - width * cos((radRot + PI / 2).toFloat())
    val right1Y = baseY - width * sin((radRot + PI / 2).toFloat())
    shapeRenderer.triangle(tipX, tipY, left1X, left1Y, right1X, right1Y)
  }
}
