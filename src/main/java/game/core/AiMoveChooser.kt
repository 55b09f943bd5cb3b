/*
 * Scores a bot's legal moves and picks one, either uniformly at random through chooseRandomMove or
 * by weighted ranking through rankMoves. rankMoves builds a ScoredMove for each AiMove from
 * separate components (capture, safety, positional, block, finish, look, form), each computed with
 * the companion helpers that scan the room's players and pawns. It combines them into a weighted
 * total, sorts descending, and then picks among the top three at random. The chosen move is
 * returned as a copy carrying its reason tags and score. The Random behind rng is shared by both
 * entry points.
 */
package game.core

import java.util.Locale
import java.util.Random
import util.AsyncResult

class AiMoveChooser(difficulty: String) {
    /**
     * Volatile, so a difficulty written by one thread is visible to any other thread reading it.
     */
    @Volatile
    var difficulty: String = difficulty
    /**
     * Both choosers cast rng.value to java.util.Random, so it must hold a Random by the time
     * either method runs.
     */
    val rng = AsyncResult()

    /**
     * An empty list makes nextInt(0) throw IllegalArgumentException; otherwise every move has
     * equal chance.
     */
    fun chooseRandomMove(moves: ArrayList<AiMove>): AiMove {
        return moves[(this.rng.value as Random).nextInt(moves.size)].copy(reason = "random_easy_mode")
    }

    /**
     * Throws on an empty list, because the selection step always indexes scoredMoves[0].
     */
    fun rankMoves(moves: ArrayList<AiMove>, room: GameRoom2, bot: RoomPlayer, dice: Int): AiMove {
        val scoredMoves = ArrayList<ScoredMove>(moves.size)
        
        val homeRun = GameRules.getHomeRunOffset(bot.color)
        
        moves.forEach { move ->
            val scoredMove = ScoredMove(move)
            val pawns = bot.pawns
            // The bot's furthest pawn progress, which is the same for every candidate move; RUNNER
            // and NOSPLIT compare against it.
            var maxPossible = progressFor(pawns[0], bot.color)
            for (i in 1 until 4) {
                val pp = progressFor(pawns[i], bot.color)
                if (pp > maxPossible) {
                    maxPossible = pp
                }
            }
            
            val currentProgress = progressFor(move.fromPos, bot.color)
            val nextProgress = progressFor(move.toPos, bot.color)
            
            // Only enemies that are ACTIVE count, and safe squares or positions of 100 and above
            // never capture.
            val cap = captureAt(move.toPos, room, bot)
            val reasons = scoredMove.reasons
            
            if (cap.captured) {
                // Value 49 gives 500 + 5·49^1.5 = 500 + 1715 = 2215, and since 49 > 45 another 300
                // makes 2515.
                scoredMove.capture = 500 + 5 * Math.pow(cap.value, 1.5)
                if (cap.value > 45.0) scoredMove.capture += 300
                
                val captured = findPieceAt(move.toPos, room, bot)
                if (captured != null) {
                    val enemyHome = when (captured.color) {
                        "yellow" -> 405
                        "red" -> 105
                        "blue" -> 305
                        "green" -> 205
                        else -> 0
                    }
                    // Counts the victim's pawns above 0 that are not on its per-color constant
                    // square; having two or fewer earns an extra 150.
                    val onTrack = captured.pawns.count { it > 0 && it != enemyHome }
                    if (onTrack <= 2) scoredMove.capture = scoredMove.capture + 150
                }
                reasons.add("CAP(+${formatScore(scoredMove.capture)})")
            }
            
            // Threat and safe-square scoring run only when both ends are below 100.
            if (move.fromPos < 100 && move.toPos < 100) {
                val threatHere = threatAt(move.fromPos, room, bot)
                val threatThere = threatAt(move.toPos, room, bot)
                // Escape bonus example: threat 0.5 at the source and 0.1 at the target gives (0.5
                // − 0.1)·200 = 80.
                if (threatHere > 0 && threatThere < threatHere) {
                    val bonus = (threatHere - threatThere) * 200
                    scoredMove.safety += bonus
                    reasons.add("ESC(+${formatScore(bonus)})")
                }
                // A move that lands on a capture is not penalised for the added risk.
                if (threatThere > threatHere && !cap.captured) {
                    val pen = (threatThere - threatHere) * 150
                    scoredMove.safety -= pen
                    reasons.add("RISK(-${formatScore(pen)})")
                }
                // The 0..51 guard keeps SAFE_SQUARES indexing in range; the bonus applies only
                // when moving from an unsafe or off-board square onto a safe one.
                if (move.toPos in 0..51 && GameRules.SAFE_SQUARES[move.toPos] && (move.fromPos < 0 || move.fromPos >= 52 || !GameRules.SAFE_SQUARES[move.fromPos])) {
                    scoredMove.safety += 250
                    reasons.add("SAFE(+250)")
                }
            }
            
            var pos = 0.0
            if (move.fromPos == homeRun && move.toPos != homeRun) {
                pos += 80
            }
            if (move.fromPos < 100 && move.toPos < 100) {
                // Progress gained is weighted ×3, e.g. 10 → 16 adds 18.
                pos += (nextProgress - currentProgress) * 3
            }
            val laneStep = GameRules.getLaneOffset(move.toPos, bot.color)
            if (laneStep >= 0) {
                pos += laneStep * 20
            }
            scoredMove.positional = pos
            
            // A move by one of the leading pawns (within 1 of the best progress) or a move that
            // overtakes it by more than 1 earns 200 plus half its new progress.
            if (currentProgress >= maxPossible - 1 || nextProgress > maxPossible + 1) {
                val runnerBonus = 200 + nextProgress * 0.5
                scoredMove.positional += runnerBonus
                reasons.add("RUNNER(+${formatScore(runnerBonus)})")
            }
            
            // Leaving the home-run offset square is penalised once the furthest pawn has at least
            // 20 progress, unless the move captures.
            if (move.fromPos == homeRun && maxPossible >= 20 && !cap.captured) {
                scoredMove.positional -= 150
                reasons.add("NOSPLIT(-150)")
            }
            
            val finalLaneStep = GameRules.getLaneOffset(move.toPos, bot.color)
            if (finalLaneStep >= 0) {
                // Lane offset 2 gives stepsLeft 3: FINISH wins if the target is the home-lane
                // entry, EXACT if dice is 3, otherwise 900·3/6 = 450.
                val stepsLeft = 6 - 1 - finalLaneStep
                if (move.toPos == GameRules.getHomeLaneEntry(bot.color)) {
                    scoredMove.finish = 2200.0
                    reasons.add("FINISH!(+2200)")
                } else if (stepsLeft == dice) {
                    scoredMove.finish = 1600.0
                    reasons.add("EXACT(+1600)")
                } else if (stepsLeft <= 6) {
                    val pct = if (stepsLeft in 1..6) stepsLeft / 6.0 else 0.0
                    scoredMove.finish = 900 * pct
                    reasons.add("NEAR(+${formatScore(scoredMove.finish)})")
                }
                if (!GameRules.isInLane(move.fromPos, bot.color)) {
                    scoredMove.positional += 300
                    reasons.add("HOME(+300)")
                }
            }
            
            var blockScore = 0.0
            // Blocking applies only when the target is a safe square.
            if (move.toPos < 100 && move.toPos in 0..51 && GameRules.SAFE_SQUARES[move.toPos]) {
                room.players.forEach { enemy ->
                    if (enemy.userId != bot.userId && enemy.state == "ACTIVE") {
                        val enemyEntry = when (enemy.color) {
                            "yellow" -> 37
                            "red" -> 50
                            "blue" -> 24
                            "green" -> 11
                            else -> 0
                        }
                        // The distance wraps around the 52-square ring: entry 50 and target 1 give
                        // 49, folded to 3.
                        var minDist = Math.abs(enemyEntry - move.toPos)
                        if (minDist > 26) minDist = 52 - minDist
                        
                        if (minDist <= 6) {
                            // Distance 3 gives (7−3)·200/7 ≈ 114.3, and distance 0 gives 200.
                            val factor = (7 - minDist) * 200.0 / 7.0
                            var count = 0
                            enemy.pawns.forEach { ep ->
                                if (ep > 0 && ep < 100) {
                                    // Squares an enemy pawn must still travel to its entry,
                                    // wrapping at 52; only pawns 1..12 behind and not yet in their
                                    // lane add to count.
                                    val d = if (ep <= enemyEntry) enemyEntry - ep else 52 - ep + enemyEntry
                                    if (d in 1..12 && !GameRules.isInLane(ep, enemy.color)) {
                                        count++
                                    }
                                }
                            }
                            // Each qualifying enemy pawn raises the factor by 30%, so two pawns
                            // multiply it by 1.6.
                            blockScore += factor * (1 + count * 0.3)
                        }
                    }
                }
            }
            scoredMove.block = blockScore
            if (blockScore > 0) {
                reasons.add("BLOCK(+${formatScore(blockScore)})")
            }
            
            var formPen = 0.0
            if (move.toPos < 100) {
                if (move.toPos != 0) {
                    for (i in 0 until 4) {
                        val op = pawns[i]
                        if (i == move.pieceId || op <= 0 || op >= 100) continue
                        // Ring distance to each other bot pawn on the track: sharing a square
                        // costs 100 and being within 2 costs 40, weighted ×0.2 in the total.
                        val dist = Math.abs((move.toPos - op) % 52)
                        val minD = Math.min(dist, 52 - dist)
                        if (minD == 0) {
                            formPen -= 100
                        } else if (minD <= 2) {
                            formPen -= 40
                        }
                    }
                }
            }
            scoredMove.form = formPen
            if (Math.abs(formPen) > 0) {
                val sign = if (scoredMove.form < 0) "" else "+"
                reasons.add("FORM($sign${formatScore(scoredMove.form)})")
            }
            
            if (move.toPos < 100) {
                var ratioSafe = 0.0
                var ratioDanger = 0.0
                // Looks one roll ahead from the target, giving each die face weight 1/6.
                for (d in 1..6) {
                    val landing = GameRules.advancePosition(move.toPos, d, bot.color)
                    // Int.MIN_VALUE from advancePosition marks a roll that cannot be played and is
                    // skipped.
                    if (landing == Int.MIN_VALUE) continue
                    
                    val inner = captureAt(landing, room, bot)
                    if (inner.captured) {
                        // Each reachable capture adds a sixth of (200 + 5·victim progress).
                        ratioSafe += 0.16666666666666666 * (200 + inner.value * 5)
                    }
                    // Each face reaching a safe square from an unsafe target adds 100/6, and each
                    // face entering the bot's lane from outside it adds 25.
                    if (landing in 0..51 && GameRules.SAFE_SQUARES[landing] && (move.toPos < 0 || move.toPos >= 52 || !GameRules.SAFE_SQUARES[move.toPos])) {
                        ratioDanger += 16.666666666666664
                    }
                    if (GameRules.isInLane(landing, bot.color) && !GameRules.isInLane(move.toPos, bot.color)) {
                        ratioDanger += 25.0
                    }
                }
                val risk = threatAt(move.toPos, room, bot)
                // Current threat at the target subtracts 100 per unit of threatAt.
                scoredMove.look = ratioDanger + ratioSafe - risk * 100
            } else {
                scoredMove.look = 0.0
            }
            // Only a look score beyond ±80 is listed in reasons, but every value still counts in
            // the total.
            if (Math.abs(scoredMove.look) > 80) {
                val sign = if (scoredMove.look < 0) "" else "+"
                reasons.add("LOOK($sign${formatScore(scoredMove.look)})")
            }
            
            var lead = 0.0
            // For a capture, scores each active enemy per pawn: 60 at its home-lane entry, 52 plus
            // lane offset in the lane, otherwise its progress.
            if (captureAt(move.toPos, room, bot).captured) {
                var dominant: RoomPlayer? = null
                var bestScore = 0.0
                room.players.forEach { enemy ->
                    if (enemy.userId != bot.userId && enemy.state == "ACTIVE") {
                        var enemyScore = 0.0
                        enemy.pawns.forEach { ep ->
                            if (ep == GameRules.getHomeLaneEntry(enemy.color)) {
                                enemyScore += 60
                            } else {
                                val lp = GameRules.getLaneOffset(ep, enemy.color)
                                if (lp >= 0) {
                                    enemyScore += 52 + lp
                                } else {
                                    val pp = progressFor(ep, enemy.color)
                                    if (pp > 0) {
                                        enemyScore += pp
                                    }
                                }
                            }
                        }
                        if (enemyScore > bestScore) {
                            bestScore = enemyScore
                            dominant = enemy
                        }
                    }
                }
                val pieceAtPos = findPieceAt(move.toPos, room, bot)
                // Adds 300 to capture when the victim belongs to the highest-scoring enemy; a tie
                // keeps the earlier player, since only a strictly greater score replaces it.
                if (pieceAtPos != null && dominant != null && pieceAtPos.userId == dominant!!.userId) {
                    lead = 300.0
                }
            }
            if (lead > 0) {
                scoredMove.capture += lead
                reasons.add("LEAD(+${formatScore(lead)})")
            }
            
            // Weighted sum of all scoring components
            scoredMove.total = scoredMove.capture * 1.5 + scoredMove.safety * 1.2 + scoredMove.positional * 1.3 + scoredMove.block * 1.0 + scoredMove.finish * 1.5 + scoredMove.look * 0.9 + scoredMove.form * 0.2
            // Weights: capture and finish ×1.5, positional ×1.3, safety ×1.2, block ×1.0, look
            // ×0.9, form ×0.2.
            scoredMoves.add(scoredMove)
        }
        
        // Sort descending
        for (i in 0 until scoredMoves.size - 1) {
            // Swaps any later entry with a higher total into slot i, leaving the list in
            // descending total order.
            for (j in i + 1 until scoredMoves.size) {
                if (scoredMoves[j].total > scoredMoves[i].total) {
                    val temp = scoredMoves[i]
                    scoredMoves[i] = scoredMoves[j]
                    scoredMoves[j] = temp
                }
            }
        }
        
        val selected = if (scoredMoves.size == 1) {
            scoredMoves[0]
        } else {
            // One draw in [0,1): below 0.70 takes the best move.
            val rand = (rng.value as Random).nextDouble()
            when {
                rand < 0.70 -> scoredMoves[0]
                // From 0.70 up to 0.90, takes the second move if its total is at least 70% of the
                // best (e.g. 700 vs 1000), else the best.
                rand < 0.90 && scoredMoves.size >= 2 -> {
                    if (scoredMoves[1].total >= scoredMoves[0].total * 0.7) scoredMoves[1] else scoredMoves[0]
                }
                // From 0.90 up, takes the third move if it has at least half the best total; with
                // only two moves this falls to the best.
                scoredMoves.size >= 3 -> {
                    if (scoredMoves[2].total >= scoredMoves[0].total * 0.5) scoredMoves[2] else scoredMoves[0]
                }
                else -> scoredMoves[0]
            }
        }
        
        // Reason tags are joined with ", " and the weighted total goes into score.
        return selected.move.copy(
            reason = selected.reasons.joinToString(", "),
            score = selected.total
        )
    }
    
    companion object {
        /**
         * Shared result for every miss, so callers read captured and value rather than the
         * instance.
         */
        val NO_CAPTURE = CaptureResult(false, 0.0)
        
        /**
         * Squares travelled from the color's home-run offset: home 13 gives 7 at position 20 and
         * 52 − 13 + 10 = 49 at position 10; lane squares give 52 plus the lane offset, and
         * positions at or below 0 give 0.
         */
        fun progressFor(pos: Int, color: String): Double {
            if (pos <= 0) return 0.0
            val home = GameRules.getHomeRunOffset(color)
            val lane = GameRules.getLaneOffset(pos, color)
            return if (lane >= 0) {
                52.0 + lane
            } else {
                if (pos >= home) {
                    pos - home.toDouble()
                } else {
                    52 - home + pos.toDouble()
                }
            }
        }
        
        /**
         * Sums, over active enemy pawns that are off their spawn constant and below 100, the
         * chance that a die value d lands on pos, weighted (7−d)/21 so all six weights total 1.
         */
        fun threatAt(pos: Int, room: GameRoom2, bot: RoomPlayer): Double {
            if (pos >= 100 || (pos in 0..51 && GameRules.SAFE_SQUARES[pos])) return 0.0
            var threat = 0.0
            room.players.forEach { enemy ->
                if (enemy.userId == bot.userId || enemy.state != "ACTIVE") return@forEach
                enemy.pawns.forEach { ep ->
                    val enemySpawn = when (enemy.color) {
                        "yellow" -> 39
                        "red" -> 0
                        "blue" -> 26
                        "green" -> 13
                        else -> 0
                    }
                    if (ep == enemySpawn || ep >= 100) return@forEach
                    for (d in 1..6) {
                        val landing = GameRules.advancePosition(ep, d, enemy.color)
                        if (landing != Int.MIN_VALUE && landing == pos) {
                            // A d of 1 weighs 6/21 ≈ 0.29, and a d of 6 weighs 1/21.
                            val prob = (7 - d) / 21.0
                            val onTrack = enemy.pawns.count { p -> p > 0 && p < 100 }
                            // Enemies with two or fewer pawns on the track scale their threat by
                            // 1.5.
                            val factor = if (onTrack <= 2) 1.5 else 1.0
                            threat += prob * factor
                        }
                    }
                }
            }
            return threat
        }
        
        /**
         * Locale.ROOT keeps the output free of locale-specific digits, and %.0f rounds to a whole
         * number.
         */
        fun formatScore(d: Double): String {
            return String.format(Locale.ROOT, "%.0f", d)
        }
        
        fun captureAt(pos: Int, room: GameRoom2, bot: RoomPlayer): CaptureResult {
            if (pos >= 100 || (pos in 0..51 && GameRules.SAFE_SQUARES[pos])) return NO_CAPTURE
            room.players.forEach { enemy ->
                if (enemy.userId != bot.userId && enemy.state == "ACTIVE") {
                    enemy.pawns.forEach { ep ->
                        if (ep == pos && ep < 100) {
                            // Returns the first matching enemy pawn in player order, valued by its
                            // progress for its own color.
                            return CaptureResult(true, progressFor(ep, enemy.color))
                        }
                    }
                }
            }
            return NO_CAPTURE
        }
        
        /**
         * Unlike captureAt, it ignores player state and the 100 bound, returning the first non-bot
         * player with any pawn at pos.
         */
        fun findPieceAt(pos: Int, room: GameRoom2, bot: RoomPlayer): RoomPlayer? {
            room.players.forEach { player ->
                if (player.userId != bot.userId) {
                    player.pawns.forEach { p ->
                        if (p == pos) return player
                    }
                }
            }
            return null
        }
    }
}
