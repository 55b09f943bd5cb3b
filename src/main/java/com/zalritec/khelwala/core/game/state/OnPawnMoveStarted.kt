package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onPawnMoveStarted(
    path: List<Pair<Float, Float>>,
    pawnId: Int
) {
    // An empty path falls back to the origin for both ends.
    val from = path.firstOrNull() ?: (0f to 0f)
    val to = path.lastOrNull() ?: (0f to 0f)
    // Both ends come from the path itself, so a one-point path gives equal ends.
    reduce(pawnMoveStartedReducer(pawnId, from, to, path))
    Logger.debug("Pawn move started: $pawnId from $from to $to")
}
