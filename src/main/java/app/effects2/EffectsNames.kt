package app.effects2

import com.badlogic.gdx.graphics.Color

// The effects' members under the names LudoGame and GameStateCollector read them by.

/** A floating text's time left (its radius holds it) and its whole life (its scale). */
var FloatingText.life: Float
    get() = radius
    set(value) { radius = value }

val FloatingText.maxLife: Float get() = scale

/** A queued popup's kind and its data, under the banner's names. */
val PopupRequest.title get() = type
val PopupRequest.style get() = data

/** Floats [text] up from ([x], [y]) for [scale] seconds; [capture] marks it as a capture's. */
fun EffectsManager.spawnFloatingText(x: Float, y: Float, text: String, color: Color, scale: Float = 1f, capture: Boolean = false) =
    spawnText(x, y, text, color, scale, capture)

/** The effects clock. */
val EffectsManager.animationTime: Float get() = time

/** Pawns glowing after a move, by pawn id, with when each started. */
val EffectsManager.pawnHighlights get() = pending

/** The effects' manager under the name the state collector gives it. */
typealias GameEffectsSystem = EffectsManager

/** A pawn's glow: the pawn and when it started. */
fun PawnHighlight(pawnId: Int, startTime: Float): PopupRequest =
    PopupRequest(com.zalritec.khelwala.core.game.state.PopupType.HOME_CELEBRATION, pawnId.toString(), 1.5f, emptyMap()).also { it.startTime = startTime }

/** Takes a particle from the pool, or a new one when it ran dry. */
fun ArrayDeque<Particle>.obtain(): Particle = removeLastOrNull() ?: Particle()

val AvatarStyle.faceColor: Color get() = face
val AvatarStyle.lipColor: Color get() = lip
val AvatarStyle.labelColor: Color get() = label

/** A particle's size (its radius). */
var Particle.size: Float
    get() = radius
    set(value) { radius = value }
