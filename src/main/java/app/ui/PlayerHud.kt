/*
 * Draws the in-game player HUD with libGDX: an avatar panel, a three-heart row and an optional
 * disconnection cross for each seat, plus a name pill per seat. `resize` derives a scale from the
 * screen width, sets the sizes from it and calls `computeLayout`, which places the seats from
 * `hudBase`, `anchorTop` and `anchorSide`. Each frame `drawPlayers` draws the seats with
 * `ShapeRenderer` and `SpriteBatch` and fills a four-slot label buffer. `drawLabels` then draws
 * text from that same buffer, so it belongs after `drawPlayers` in the frame. Avatar textures come
 * from the shared `Assets` maps, and missing ones are queued on its executor.
 */
package app.ui

import shapes.beginFilled
import shapes.drawPillButton
import shapes.drawLayeredRoundRect
import shapes.withAlpha
import app.dispatch.avatarTextures
import app.dispatch.avatarRetryAt
import app.dispatch.avatarRequests
import app.dispatch.avatarExecutor
import app.dispatch.Assets
import dispatch.AssetsTask
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import app.bot.AvatarPalette as Avatar
import app.bot.CircleItem
import app.bot.RectItem
import logging.Logger
import shapes.drawRoundedRect
import util.AvatarUtils
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.utils.Align
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerColor
import com.zalritec.khelwala.core.game.state.PlayerState
import kotlin.math.sin

/**
 * Every size and seat coordinate is a plain mutable field, and `computeLayout` overwrites all seat
 * fields each time `resize` runs.
 */
class PlayerHud {

    // ── Avatar cache ──────────────────────────────────────────
    var avatarCache: Assets? = null

    // ── Layout ────────────────────────────────────────────────
    var screenWidth = 0f
    /**
     * In the two-player mode the self seat belongs to `layoutPlayerId` and the opponent seat to
     * the first other player found.
     */
    var selfX = 0f; var selfY = 0f
    var opponentX = 0f; var opponentY = 0f
    /**
     * These are the four-player seats, picked by relative layout index: 0 bottom, 1 left, 2 top, 3
     * right.
     */
    var leftX  = 0f; var leftY  = 0f
    var topX   = 0f; var topY   = 0f
    var bottomX = 0f; var bottomY = 0f
    var rightX = 0f; var rightY = 0f

    /**
     * Each `drawPlayers` call adds the frame delta here, and `drawSeat` feeds the total into the
     * sine that pulses the turn glow.
     */
    private var elapsedTime = 0f
    // Anchor params used by computeLayout
    var hudBase            = 0f
    var anchorTop          = 0f
    var anchorSide         = 0f

    // ── Scale-adaptive sizes ──────────────────────────────────
    var avatarSize   = 44f
    /**
     * These defaults match scale 1 and only apply until the first `resize`.
     */
    private var cornerRadius = 12f
    private var heartSize    = 16f
    private var heartGap     = 4f
    private var spacing      = 8f
    private var padding      = 2f

    /**
     * Ratio of the screen width to a 390 px baseline, for example 780 px gives 2.
     */
    private var scale = 1f

    // ── Label render buffer — no allocation per frame ────────
    private val labelX        = FloatArray(4)
    private val labelY        = FloatArray(4)
    private val labelHighlight = BooleanArray(4)
    private val labelTexts    = arrayOfNulls<String>(4)
    private var labelCount    = 0

    /**
     * Shortens the name, then clamps the centre x so the pill plus its margin stays on screen.
     */
    private fun addLabel(name: String, x: Float, y: Float, highlight: Boolean) {
        if (labelCount >= 4) return
        // A trimmed name is kept if it is non-blank, under 11 chars and not "AI". Otherwise the
        // first space-separated word is used, cut to 8 chars plus "..", and a blank result becomes
        // "AI". For example, "Grandmaster One" gives "Grandmaster", which becomes "Grandmas..".
        val display = nameCache.getOrPut(name) {
            val first = name.trim()
            if (first.isNotBlank() && first.length < 11 && first != "AI") return@getOrPut first
            val second = name.split(" ").firstOrNull() ?: name
            if (second.isNotBlank() && second != "AI") {
                if (second.length > 8) second.take(8) + ".." else second
            } else "AI"
        }
        labelTexts[labelCount] = display
        val midWidth = measureWidth(display) / 2
        val pad = 12f * scale
        val margin = 6f * scale
        // Worked example at scale 1 with a 40 px text width: `midWidth` is 20, `safeMin` is
        // 12+20+6=38, and `safeMax` is 390-32-6=352 on a 390 px screen. `coerceAtLeast` keeps max
        // ≥ min so `coerceIn` cannot throw when the pill is wider than the screen.
        val safeMin = pad + midWidth + margin
        val safeMax = (screenWidth - (pad + midWidth) - margin).coerceAtLeast(safeMin)
        labelX[labelCount] = x.coerceIn(safeMin, safeMax)
        labelY[labelCount] = y
        labelHighlight[labelCount] = highlight
        labelCount++
    }

    // ── Width measurement cache ───────────────────────────────
    private val nameCache  = HashMap<String, String>(8)
    /**
     * `widthCache` is shared by label clamping and pill drawing, so both use the same width for a
     * given text.
     */
    private val widthCache = HashMap<String, Float>(8)

    /**
     * Measures the text with `fontSmall` when assets exist, otherwise estimates 7 px per char
     * times scale. Whichever value is computed first stays cached for that text.
     */
    private fun measureWidth(text: String): Float = widthCache.getOrPut(text) {
        val c = avatarCache
        if (c != null) {
            measureLayout.setText(c.fontSmall, text)
            measureLayout.width
        } else {
            text.length * 7f * scale
        }
    }

    /**
     * Returns the seat centre for a player, or null for an unknown id or an eliminated four-player
     * seat.
     */
    fun seatOf(state: GameState, playerId: String): Pair<Float, Float>? {
        val p = state.players.find { it.id == playerId } ?: return null
        return if (state.mode == GameMode.FOUR_PLAYER) {
            if (p.isEliminated) return null
            // Rotates seats relative to `layoutPosition`, for example position 1 with
            // `layoutPosition` 3 gives (1-3+4)%4=2, which is top. Adding 4 keeps the result
            // non-negative for positions 0–3.
            val layout = (p.position - state.layoutPosition + 4) % 4
            when (layout) {
                0 -> bottomX to bottomY; 1 -> leftX  to leftY
                2 -> topX   to topY;    3 -> rightX to rightY
                else -> bottomX to bottomY
            }
        } else if (p.id == state.layoutPlayerId) selfX to selfY else opponentX to opponentY
    }

    // ── Reused GlyphLayout / Color ────────────────────────────
    private val measureLayout = GlyphLayout()
    private val textLayout    = GlyphLayout()
    private val tmpColor      = Color()

    /**
     * With the default sizes this is `seatY`-22-2-16-6-4, which is `seatY`-50, a point below the
     * heart row.
     */
    private fun belowSeatY(seatY: Float) =
        seatY - avatarSize / 2f - padding - heartSize - padding * 3 - 4f * scale

    // ── Main draw ─────────────────────────────────────────────
    fun drawPlayers(shapes: ShapeRenderer, batch: SpriteBatch?, state: GameState) {
        if (state.phase == GamePhase.WAITING) return

        elapsedTime += Gdx.graphics.deltaTime
        labelCount   = 0

        // In the two-player mode, self's label goes below its seat and the opponent's goes above.
        if (state.mode != GameMode.FOUR_PLAYER) {
            val selfId = state.layoutPlayerId
            val self = state.players.find { it.id == selfId }
            val opp  = state.players.find { it.id != selfId }
            if (self != null) {
                // A seat is highlighted only while PLAYING and only when its position equals
                // `currentTurn`.
                val isActive = self.position == state.currentTurn && state.phase == GamePhase.PLAYING
                drawSeat(shapes, batch, self, selfX, selfY, isActive)
                addLabel(self.name, selfX, belowSeatY(selfY), isActive)
            }
            if (opp != null) {
                val isActive = opp.position == state.currentTurn && state.phase == GamePhase.PLAYING
                drawSeat(shapes, batch, opp, opponentX, opponentY, isActive)
                addLabel(opp.name, opponentX, opponentY + avatarSize / 2f + padding * 2 + heartSize, isActive)
            }
        } else {
            // 4-seat layout: 0 = self (bottom), 1 = left, 2 = top, 3 = right
            val playerIdByLayout = state.layoutPosition
            for (p in state.players) {
                // Eliminated players get neither a seat nor a label here.
                if (p.isEliminated) continue
                val layout = (p.position - playerIdByLayout + 4) % 4
                val lx = when (layout) { 0 -> bottomX;  1 -> leftX;  2 -> topX;  3 -> rightX;  else -> bottomX }
                val ly = when (layout) { 0 -> bottomY;  1 -> leftY;  2 -> topY;  3 -> rightY;  else -> bottomY }
                val active = p.position == state.currentTurn && state.phase == GamePhase.PLAYING
                drawSeat(shapes, batch, p, lx, ly, active)
                // Bottom and right seat labels sit below the hearts, while left and top labels sit
                // above the avatar.
                val labelY = if (layout == 0 || layout == 3) belowSeatY(ly) else ly + avatarSize / 2f + padding * 2 + heartSize
                addLabel(p.name, lx, labelY, active)
            }
        }

        // Batch all label pill shapes in one pass
        if (labelCount != 0) {
            shapes.beginFilled()
            for (i in 0 until labelCount) {
                val text = labelTexts[i] ?: continue
                val activeLabelPadding = 12f * scale
                val pw = measureWidth(text) + activeLabelPadding * 2
                val ph = 22f * scale
                val labelBorderWidth = 2f * scale
                shapes.drawPillButton(labelX[i] - pw / 2f, labelY[i] - ph / 2f, pw, ph, if (labelHighlight[i]) Palette.labelColor else TextColors.textPrimary, if (labelHighlight[i]) Palette.captionColor else TextColors.textHint, labelBorderWidth)
            }
            shapes.end()
        }
    }

    /**
     * Draws in four stages: the panel with its glow, then the avatar, the hearts and the overlay.
     * Each stage opens its own pass because textures and text need `SpriteBatch` while the other
     * stages use `ShapeRenderer`.
     */
    private fun drawSeat(
        shapes: ShapeRenderer, batch: SpriteBatch?,
        player: PlayerState, cx: Float, cy: Float, isCurrentTurn: Boolean
    ) {
        val half   = avatarSize / 2f
        val inset = if (isCurrentTurn) 3f * scale else 2.5f * scale
        val avatarLeft = cx - half
        val avatarBottom = cy - half

        // Any other colour value falls back to `successColor`.
        val color = when (player.color) {
            PlayerColor.GREEN  -> Palette.selectedColor
            PlayerColor.YELLOW -> Palette.legalMoveColor
            PlayerColor.RED -> Palette.lastMoveColor
            PlayerColor.BLUE    -> Palette.disabledColor
            else       -> Palette.successColor
        }

        // ── Panel + optional outer glow (single filled pass) ─────────────
        shapes.beginFilled()
        if (isCurrentTurn) {
            // `pulse` swings between 0 and 1, giving alpha from 0.28 to 0.50 and spread from 5 to
            // 8 times scale. At scale 1 with a full pulse, `glowSize` is (3+8)·2+44=66.
            val pulse     = 0.5f + 0.5f * sin(elapsedTime * 4f)
            val glowAlpha = 0.28f + 0.22f * pulse
            val spread    = (5f + 3f * pulse) * scale
            shapes.setColor(HighlightColors.tertiary.withAlpha(glowAlpha))
            val glowSize  = (inset + spread) * 2 + avatarSize
            shapes.drawRoundedRect(
                cx - half - inset - spread,
                cy - half - inset - spread,
                glowSize, glowSize, cornerRadius + inset + spread
            )
        }
        shapes.drawLayeredRoundRect(avatarLeft, avatarBottom, avatarSize, avatarSize, cornerRadius, color, HighlightColors.success, Palette.paddingSmall * scale, if (isCurrentTurn) HighlightColors.secondary else HighlightColors.primary, inset)
        shapes.end()

        // ── Avatar ───────────────────────────────────────────
        val avatarPath = player.avatar
        var texture: Texture? = null
        val assets = avatarCache
        // No texture lookup or request happens while `avatarCache` is null or disposed.
        if (assets != null && !assets.disposed) {
            val url = AvatarUtils.resolveUrl(avatarPath, "https://api.game.example")
            if (url != null) {
                val cached = assets.avatarTextures[url]
                if (cached != null) {
                    texture = cached
                } else {
                    // A failed request may be retried once its retry time has passed
                    val retryAt = assets.avatarRetryAt[url]
                    if (retryAt != null && System.currentTimeMillis() >= retryAt) {
                        assets.avatarRetryAt.remove(url)
                        assets.avatarRequests.remove(url)
                    }
                    if (assets.avatarRequests.add(url)) {
                        try {
                            assets.avatarExecutor.execute(AssetsTask(0, assets, url))
                        } catch (e: Throwable) {
                            Logger.warn("Avatar request rejected: ${e.message}")
                        }
                    }
                }
            }
        }

        when {
            // A texture wins only when a batch is also given, otherwise an AI player gets a
            // generated avatar and anyone else gets an initial or a silhouette.
            texture != null && batch != null -> {
                try {
                    batch.begin()
                    batch.setColor(1f, 1f, 1f, 1f)
                    batch.draw(texture, avatarLeft, avatarBottom, avatarSize, avatarSize)
                    batch.end()
                } catch (e: Exception) {
                    // Ending an open batch here keeps later `begin` calls from throwing.
                    val isDrawing = batch.isDrawing
                    if (isDrawing) batch.end()
                    Logger.error(e, "Failed to render avatar: ${e.message}")
                }
            }
            player.isAI -> {
                val hash = AvatarUtils.seedOf(player.position, avatarPath)
                // This local `scale` hides the field and is the avatar box size, 37.84 for a 44 px
                // avatar. Part coordinates are multiplied by it, with `ox`/`oy` as the box's
                // top-left corner, and y is subtracted because part y grows downward.
                val scale = avatarSize * 0.86f
                val hw = scale / 2f
                val ox = cx - hw
                val oy = cy + hw
                shapes.beginFilled()
                for (item in Avatar.PARTS) {
                    val abgr = Avatar.roleColor(item.role, hash).toInt()
                    // The part colour is unpacked into the reused `tmpColor` instead of allocating
                    // a new `Color`.
                    Color.argb8888ToColor(tmpColor, abgr)
                    shapes.setColor(tmpColor)
                    when (item) {
                        is RectItem -> {
                            val ir = item
                            // y is placed at the part's bottom edge, and the height is bottom
                            // minus top, scaled.
                            shapes.drawRoundedRect(ox + ir.left * scale, oy - ir.bottom * scale, (ir.right - ir.left) * scale, (ir.bottom - ir.top) * scale, ir.radius * scale)
                        }
                        is CircleItem -> {
                            val ic = item
                            shapes.circle(ox + ic.x * scale, oy - ic.y * scale, ic.radius * scale, 16)
                        }
                        else -> { /* Unknown or unsupported shape item */
                        }
                    }
                }
                shapes.end()
            }
            else -> {
                // Texture not loaded yet — draw the player's initial, or a neutral silhouette placeholder.
                val playerName = player.name
                val letterColor = if (player.color == PlayerColor.YELLOW)
                    Palette.errorColor else Palette.warningColor

                var drewInitial = false
                val cache = avatarCache
                if (cache != null && batch != null) {
                    val letter = AvatarUtils.initialOf(playerName)
                    // An initial is drawn only for a single char other than "?" that `fontLarge`
                    // has a glyph for. Everything else, including a failed draw, falls through to
                    // the silhouette.
                    if (letter != "?" && letter.length == 1) {
                        try {
                            val font = cache.fontLarge
                            if (font.data.getGlyph(letter[0]) != null) {
                                textLayout.setText(font, letter, letterColor, 0f, Align.left, false)
                                batch.begin()
                                val tx = cx - textLayout.width  / 2f
                                // `BitmapFont` draws from the top of the text, so adding half the
                                // height centres it vertically.
                                val ty = cy + textLayout.height / 2f
                                font.draw(batch, textLayout, tx, ty)
                                batch.end()
                                drewInitial = true
                            }
                        } catch (e: Exception) {
                            if (batch.isDrawing) batch.end()
                        }
                    }
                }

                if (!drewInitial) {
                    // The silhouette is a head circle slightly above centre with a shoulder
                    // ellipse below it.
                    shapes.beginFilled()
                    shapes.setColor(Palette.warningColor.withAlpha(0.85f))
                    shapes.circle(cx, cy + avatarSize * 0.1f, avatarSize * 0.18f, 16)
                    shapes.ellipse(cx - avatarSize * 0.25f, cy - avatarSize * 0.3f, avatarSize * 0.5f, avatarSize * 0.25f, 16)
                    shapes.end()
                }
            }
        }

        // ── Hearts ────────────────────────────────────────────
        val heartCy   = cy - half - Palette.paddingSmall * scale - padding - heartSize / 2f - 2f * scale

        val totalHearts = 3
        // At scale 1 this is 3·16+4·2=56, so the hearts are centred at cx-20, cx and cx+20.
        val heartsWidth = totalHearts * heartSize + heartGap * 2f
        val heartStartX = cx - heartsWidth / 2f + heartSize / 2f

        shapes.beginFilled()

        // Heart row behind a pill.
        val heartPlateWidth = heartsWidth + 10f * scale
        val heartPlateHeight = heartSize + 4f * scale
        shapes.setColor(ShadowColors.shadowEdge)
        shapes.drawRoundedRect(cx - heartsWidth / 2f - 5f * scale, heartCy - heartPlateHeight / 2f, heartPlateWidth, heartPlateHeight, heartPlateHeight / 2f)
        // Hearts with an index below this count are dark, so values of 3 or more fill all three
        // and 0 or less fill none.
        val filledCount  = player.heartsRemaining

        for (i in 0 until totalHearts) {
            val hx = heartStartX + i * (heartSize + heartGap)
            shapes.setColor(if (i < filledCount) ShadowColors.shadowDark else ShadowColors.shadowSoft)

            // ── Heart Shape ──
            val dy = heartSize * 0.05f // Optical shift down
            val s  = heartSize * 0.9f  // Scale down slightly for padding
            val rc = s * 0.25f         // Radius for the two lobes
            val lobeOffset = s * 0.15f

            // X offsets: two circle centers horizontally spread from heart center (hx)
            val lx1 = hx - lobeOffset   // Left lobe
            val lx2 = hx + lobeOffset   // Right lobe

            // Heart center and lobe row
            val hy1 = heartCy - dy
            val yTop = hy1 + lobeOffset

            shapes.circle(lx1, yTop, rc, 12)
            shapes.circle(lx2, yTop, rc, 12)

            // Bottom tri for point
            val tip = s * 0.35f
            val triY = lobeOffset * 0.5f + hy1
            shapes.triangle(hx - tip, triY, hx + tip, triY, hx, hy1 - tip)

            // Small rectangle filling the gap between the two lobes
            shapes.rect(lx1, hy1, lobeOffset * 2f, lobeOffset)
        }
        shapes.end()

        // ── Disconnected overlay ──────────────────────────────
        if ((!player.isConnected || player.isEliminated) && !player.isAI) {
            shapes.beginFilled()
            shapes.setColor(HighlightColors.warning)
            shapes.drawRoundedRect(avatarLeft, avatarBottom, avatarSize, avatarSize, cornerRadius)
            val xSize = avatarSize * 0.25f
            shapes.setColor(HighlightColors.error)
            val lineW = 3f * scale
            shapes.rectLine(cx - xSize, cy - xSize, cx + xSize, cy + xSize, lineW)
            shapes.rectLine(cx - xSize, cy + xSize, cx + xSize, cy - xSize, lineW)
            shapes.end()
        }
    }

    // ── Labels (batched drawText) ─────────────────────────────
    fun drawLabels(batch: SpriteBatch, text: TextRenderer, state: GameState) {
        if (state.phase == GamePhase.WAITING) return
        for (i in 0 until labelCount) {
            text.drawCentered(batch, labelTexts[i] ?: continue, labelX[i], labelY[i], FontSize.SMALL, Palette.pieceGreenColor)
        }
    }

    fun resize(screenW: Float, screenH: Float) {
        screenWidth = screenW
        // Scale base: 390px baseline width.
        scale = screenW / 390f

        // The height is compared against 700 px times scale, for example 1400 on a 780 px wide
        // screen.
        val isSmallScreen = screenH < 700f * scale

        // Sizes scale with the screen width.
        avatarSize = 44f * scale
        // At scale 1 this gives 12, the same as the default radius.
        cornerRadius = avatarSize * 0.27272728f
        heartSize = 16f * scale
        heartGap = 4f * scale
        spacing = 5f * scale

        // For example, a 390×800 screen has scale 1, is not small, and is narrower than 640, so
        // padding is 4.
        val basePadding = if (isSmallScreen) 2f * scale else if (screenW < 640f) 4f * scale else 8f * scale
        padding = basePadding

        computeLayout()
    }

    /**
     * Derives every seat centre from the anchors and current sizes, so run it again after changing
     * either.
     */
    fun computeLayout() {
        // Opponent anchored at top-right corner
        opponentX = hudBase + anchorSide - spacing - avatarSize / 2f
        opponentY = anchorTop + anchorSide + 42f * scale + avatarSize / 2f

        // Self anchored at bottom-left corner
        selfX = hudBase + spacing + avatarSize / 2f
        // The self centre sits below `anchorTop` by 8·scale, a heart, the padding and half an
        // avatar.
        selfY = anchorTop - (8f * scale) - heartSize - padding - avatarSize / 2f

        // Four-player seats reuse the corner anchors:
        // left = top-left, top = top-right, bottom = bottom-left, right = bottom-right.
        leftX  = hudBase + spacing + avatarSize / 2f;             leftY  = opponentY
        topX   = opponentX;                                        topY   = opponentY
        bottomX = selfX;                                           bottomY = selfY
        rightX = opponentX;                                        rightY = selfY
    }
}
