/*
 * Marks the game connected through OnConnectedReduce, then posts a Connected side effect once the
 * state is updated.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onConnected() {
    reduce(OnConnectedReduce)
    postSideEffect(GameSideEffect.Connected)
}
