package game.core

/** Whether a square holds an enemy pawn that can be taken, and that pawn's progress. */
data class CaptureResult(val captured: Boolean, val value: Double)
