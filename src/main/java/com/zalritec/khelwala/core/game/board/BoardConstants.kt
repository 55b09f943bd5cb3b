package com.zalritec.khelwala.core.game.board

import logging.Logger

/**
 * Board configuration
 */
object BoardConstants {
    
    // Constants
    const val GRID_SIZE = 15
    /**
     * 15 cells of 28 units each give 420, so changing GRID_SIZE or CELL_SIZE means updating this
     * too.
     */
    const val BOARD_SIZE = 420
    const val CELL_SIZE = 28
    
    // Game constants
    const val MAIN_PATH_LENGTH = 52
    const val HOME_PATH_LENGTH = 6
    /**
     * The 52 main-path cells plus the 6 home-path cells give 58, so relative indices run from 0 to
     * 57.
     */
    const val TOTAL_PATH_LENGTH = 58
    const val HOME_BONUS = 56
    const val PIECE_HOME_BONUS = 10    // For a piece reaching final home
    const val SAFE_ZONE_BONUS = 1      // For landing on safe zones
    const val KILL_BONUS = 10          // For killing/capturing opponent pieces
    
    // Lookup table for safe main path indices
    private val SAFE_POSITION_LOOKUP = BooleanArray(MAIN_PATH_LENGTH) { i ->
        i == 0 || i == 8 || i == 13 || i == 21 || i == 26 || i == 34 || i == 39 || i == 47
    }
    
    // Main path grid cells, indexed 0-51
    val MAIN_PATH = arrayOf(
        Pair(1, 6), Pair(2, 6), Pair(3, 6), Pair(4, 6), Pair(5, 6), Pair(6, 5),
        Pair(6, 4), Pair(6, 3), Pair(6, 2), Pair(6, 1), Pair(6, 0), Pair(7, 0),
        Pair(8, 0), Pair(8, 1), Pair(8, 2), Pair(8, 3), Pair(8, 4), Pair(8, 5),
        Pair(9, 6), Pair(10, 6), Pair(11, 6), Pair(12, 6), Pair(13, 6), Pair(14, 6),
        Pair(14, 7), Pair(14, 8), Pair(13, 8), Pair(12, 8), Pair(11, 8), Pair(10, 8),
        Pair(9, 8), Pair(8, 9), Pair(8, 10), Pair(8, 11), Pair(8, 12), Pair(8, 13),
        Pair(8, 14), Pair(7, 14), Pair(6, 14), Pair(6, 13), Pair(6, 12), Pair(6, 11),
        Pair(6, 10), Pair(6, 9), Pair(5, 8), Pair(4, 8), Pair(3, 8), Pair(2, 8),
        Pair(1, 8), Pair(0, 8), Pair(0, 7), Pair(0, 6)
    )
    
    // Home paths for each player
    val RED_HOME_PATH = arrayOf(
        Pair(1, 7), Pair(2, 7), Pair(3, 7), Pair(4, 7), Pair(5, 7), Pair(6, 7)
    )
    
    val GREEN_HOME_PATH = arrayOf(
        Pair(7, 1), Pair(7, 2), Pair(7, 3), Pair(7, 4), Pair(7, 5), Pair(7, 6)
    )
    
    val BLUE_HOME_PATH = arrayOf(
        Pair(13, 7), Pair(12, 7), Pair(11, 7), Pair(10, 7), Pair(9, 7), Pair(8, 7)
    )
    
    val YELLOW_HOME_PATH = arrayOf(
        Pair(7, 13), Pair(7, 12), Pair(7, 11), Pair(7, 10), Pair(7, 9), Pair(7, 8)
    )
    
    // Turning points for each player
    val TURNING_POINTS = mapOf(
        "RED" to 50,
        "GREEN" to 11,
        "BLUE" to 24,
        "YELLOW" to 37
    )
    
    // Start positions for all players (0-indexed)
    val START_POSITIONS = intArrayOf(
        0,   // Player 0 Red - start at index 0
        13,  // Player 1 Green - start at index 13
        26,  // Player 2 Blue - start at index 26
        39   // Player 3 Yellow - start at index 39
    )
    
    // Home entry positions (last main path index before each player's start)
    val HOME_ENTRY_POSITIONS = intArrayOf(
        51,  // Player 0 Red
        12,  // Player 1 Green
        25,  // Player 2 Blue
        38   // Player 3 Yellow
    )
    
    // Get the start position for a specific color
    fun getStartPosition(colorName: String): Int {
        // Any unrecognised name falls back to red's start (0). These values match START_POSITIONS
        // in player order.
        return when (colorName.uppercase()) {
            "GREEN" -> 13
            "BLUE" -> 26
            "YELLOW" -> 39
            else -> 0  // RED
        }
    }
    
    // Base positions for each player (4 pawns per player)
    val RED_BASE = arrayOf(
        Pair(1.5f, 1.5f), Pair(3.5f, 1.5f), Pair(1.5f, 3.5f), Pair(3.5f, 3.5f)
    )
    
    val GREEN_BASE = arrayOf(
        Pair(10.5f, 1.5f), Pair(12.5f, 1.5f), Pair(10.5f, 3.5f), Pair(12.5f, 3.5f)
    )
    
    val BLUE_BASE = arrayOf(
        Pair(10.5f, 10.5f), Pair(12.5f, 10.5f), Pair(10.5f, 12.5f), Pair(12.5f, 12.5f)
    )
    
    val YELLOW_BASE = arrayOf(
        Pair(1.5f, 10.5f), Pair(3.5f, 10.5f), Pair(1.5f, 12.5f), Pair(3.5f, 12.5f)
    )
    
    // Safe positions
    val SAFE_POSITIONS = setOf(0, 8, 13, 21, 26, 34, 39, 47)
    
    /**
     * Get position for a specific path index
     */
    fun getPositionForPathIndex(playerPosition: Int, pathIndex: Int, pawnIndex: Int = 0): Pair<Int, Int> {
        // pathIndex is relative to the player's own start. Negative means the pawn is in base,
        // 0..51 is the main path, and 52..57 is the home path. Anything above 57 is drawn at the
        // base cell.
        return when {
            pathIndex < 0 -> {
                // Base position - pass pawnIndex to get specific pawn position
                getBasePosition(playerPosition, pawnIndex)
            }
            pathIndex < 52 -> {
                // Main path
                val absoluteIndex = (START_POSITIONS[playerPosition] + pathIndex) % 52
                MAIN_PATH[absoluteIndex]
            }
            pathIndex <= 57 -> {
                // Home path
                val homePathIndex = pathIndex - 52
                // Relative 52..57 maps to home cells 0..5. An unknown player slot draws red's home
                // path.
                when (playerPosition) {
                    0 -> RED_HOME_PATH.getOrElse(homePathIndex) { RED_HOME_PATH.last() }
                    1 -> GREEN_HOME_PATH.getOrElse(homePathIndex) { GREEN_HOME_PATH.last() }
                    2 -> BLUE_HOME_PATH.getOrElse(homePathIndex) { BLUE_HOME_PATH.last() }
                    3 -> YELLOW_HOME_PATH.getOrElse(homePathIndex) { YELLOW_HOME_PATH.last() }
                    else -> RED_HOME_PATH.getOrElse(homePathIndex) { RED_HOME_PATH.last() }
                }
            }
            else -> {
                getBasePosition(playerPosition, pawnIndex)
            }
        }
    }
    
    /**
     * Only main-path indices are shifted. Home indices (52 and up) are returned unchanged, and any
     * base index collapses to -1.
     */
    fun getAbsolutePathIndex(playerPosition: Int, relativeIndex: Int): Int {
        return when {
            relativeIndex < 0 -> -1
            relativeIndex >= MAIN_PATH_LENGTH -> relativeIndex
            else -> (START_POSITIONS[playerPosition] + relativeIndex) % MAIN_PATH_LENGTH
        }
    }
    
    fun getBasePosition(playerPosition: Int, pawnIndex: Int): Pair<Int, Int> {
        val bases = when (playerPosition) {
            0 -> RED_BASE
            1 -> GREEN_BASE
            2 -> BLUE_BASE
            3 -> YELLOW_BASE
            else -> RED_BASE
        }
        // A pawn index outside 0..3 reuses the first base slot instead of throwing.
        val base = if (pawnIndex in bases.indices) bases[pawnIndex] else bases[0]
        // Truncation snaps slot centres to whole cells, for example 10.5 becomes 10 and 1.5
        // becomes 1.
        return Pair(base.first.toInt(), base.second.toInt())
    }
    
    /**
     * Get base position with fractional grid coordinates
     */
    fun getBasePositionFloat(playerPosition: Int, pawnIndex: Int): Pair<Float, Float> {
        val bases = when (playerPosition) {
            0 -> RED_BASE
            1 -> GREEN_BASE
            2 -> BLUE_BASE
            3 -> YELLOW_BASE
            else -> RED_BASE
        }
        // Keeps the .5 offsets so a pawn can be drawn centred inside its base area.
        return if (pawnIndex in bases.indices) bases[pawnIndex] else bases[0]
    }
    
    /**
     * Get base position by color name
     */
    fun getBasePositionByColor(colorName: String, pawnIndex: Int): Pair<Int, Int> {
        val bases = when (colorName.uppercase()) {
            "RED" -> RED_BASE
            "GREEN" -> GREEN_BASE
            "BLUE" -> BLUE_BASE
            "YELLOW" -> YELLOW_BASE
            else -> RED_BASE  // Default to RED
        }
        val base = if (pawnIndex in bases.indices) bases[pawnIndex] else bases[0]
        return Pair(base.first.toInt(), base.second.toInt())
    }
    
    fun isSafeZone(pathIndex: Int): Boolean {
        // The range check must come first, because indexing the lookup outside 0..51 would throw.
        // Home indices are therefore never safe.
        return pathIndex in 0..<MAIN_PATH_LENGTH && SAFE_POSITION_LOOKUP[pathIndex]
    }
    
    fun isStartPosition(pathIndex: Int): Boolean {
        // These are absolute main-path indices and match START_POSITIONS. All four are also in
        // SAFE_POSITIONS.
        return pathIndex == 0 || pathIndex == 13 || pathIndex == 26 || pathIndex == 39
    }
    
    fun wouldEnterHome(playerPosition: Int, currentPathIndex: Int, steps: Int): Boolean {
        // Uses relative indices and ignores playerPosition. For example, 48 + 5 = 53 reaches the
        // home path, but a pawn already on the home path never counts.
        return currentPathIndex < MAIN_PATH_LENGTH && (currentPathIndex + steps) >= MAIN_PATH_LENGTH
    }
    
    fun isValidMove(playerPosition: Int, currentPathIndex: Int, steps: Int, isInBase: Boolean): Boolean {
        return if (isInBase) {
            // Leaving base needs exactly a 6.
            steps == 6
        } else {
            // 57 is the last relative index. For example, 54 + 3 is allowed and 54 + 4 is not.
            currentPathIndex + steps <= 57
        }
    }
    
    fun getPositionForPathIndexByColor(colorName: String, pathIndex: Int, pawnIndex: Int = 0): Pair<Int, Int> {
        val colorUpper = colorName.uppercase()
        // Repeats getStartPosition's mapping, so both must change together.
        val startPos = when (colorUpper) {
            "GREEN" -> 13
            "BLUE" -> 26
            "YELLOW" -> 39
            else -> 0  // RED
        }
        
        return when {
            pathIndex < 0 -> {
                getBasePositionByColor(colorUpper, pawnIndex)
            }
            pathIndex < 52 -> {
                val absoluteIndex = (startPos + pathIndex) % 52
                MAIN_PATH[absoluteIndex]
            }
            pathIndex <= 57 -> {
                val homePathIndex = pathIndex - 52
                when (colorUpper) {
                    "RED" -> RED_HOME_PATH.getOrElse(homePathIndex) { RED_HOME_PATH.last() }
                    "GREEN" -> GREEN_HOME_PATH.getOrElse(homePathIndex) { GREEN_HOME_PATH.last() }
                    "BLUE" -> BLUE_HOME_PATH.getOrElse(homePathIndex) { BLUE_HOME_PATH.last() }
                    "YELLOW" -> YELLOW_HOME_PATH.getOrElse(homePathIndex) { YELLOW_HOME_PATH.last() }
                    else -> RED_HOME_PATH.getOrElse(homePathIndex) { RED_HOME_PATH.last() }
                }
            }
            else -> {
                getBasePositionByColor(colorUpper, pawnIndex)
            }
        }
    }
    
    /**
     * Calculate complete path for animation (including base to first position)
     */
    fun calculatePath(
        playerPosition: Int,
        fromPathIndex: Int,
        toPathIndex: Int,
        pawnIndex: Int = 0
    ): List<Pair<Int, Int>> {
        val path = mutableListOf<Pair<Int, Int>>()
        
        // On base exit the list starts with the base cell and then covers relative 0..toPathIndex
        // inclusive. If both indices are negative, or from is greater than to, the list is empty.
        if (fromPathIndex < 0 && toPathIndex >= 0) {
            // Base to path: Add base position and clean positions
            path.add(getBasePosition(playerPosition, pawnIndex))
            // pawnIndex is not passed here because main and home cells do not depend on it.
            path.add(getPositionForPathIndex(playerPosition, 0))
            for (i in 1..toPathIndex) {
                path.add(getPositionForPathIndex(playerPosition, i))
            }
        } else if (fromPathIndex >= 0) {
            // Path to path: Add clean positions
            for (i in fromPathIndex..toPathIndex) {
                path.add(getPositionForPathIndex(playerPosition, i))
            }
        }
        
        return path
    }
    
    /**
     * Calculate complete path for animation using color name
     */
    fun calculatePathByColor(
        colorName: String,
        fromPathIndex: Int,
        toPathIndex: Int,
        pawnIndex: Int = 0
    ): List<Pair<Int, Int>> {
        val path = mutableListOf<Pair<Int, Int>>()
        val colorUpper = colorName.uppercase()
        
        if (fromPathIndex < 0 && toPathIndex >= 0) {
            // Base to path: Add base position and clean positions
            path.add(getBasePositionByColor(colorUpper, pawnIndex))
            path.add(getPositionForPathIndexByColor(colorUpper, 0, pawnIndex))
            for (i in 1..toPathIndex) {
                path.add(getPositionForPathIndexByColor(colorUpper, i, pawnIndex))
            }
        } else if (fromPathIndex >= 0) {
            // Path to path: Add clean positions
            for (i in fromPathIndex..toPathIndex) {
                path.add(getPositionForPathIndexByColor(colorUpper, i, pawnIndex))
            }
        }
        
        return path
    }
    
    /**
     * Convert backend path index to grid position
     * 
     * Path indices:
     * - negative: Base (at spawn)
     * - 0-51: Main path
     * - 100-105: Red home
     * - 200-205: Green home
     * - 300-305: Blue home
     * - 400-405: Yellow home
     */
    fun backendPathToGrid(pathIndex: Int, colorName: String, pawnIndex: Int = 0): Pair<Int, Int> {
        // Unlike getPositionForPathIndex, these are absolute indices. Main-path cells are not
        // offset by colour. The hundreds band alone picks the home path, and colorName is only
        // used for base cells.
        return when {
            pathIndex < 0 -> {
                // Base position - pass pawnIndex to get specific pawn's base position
                getBasePositionByColor(colorName, pawnIndex)
            }
            pathIndex in 0..51 -> {
                // Main path - use position index directly
                MAIN_PATH[pathIndex]
            }
            pathIndex in 100..105 -> {
                // Red home base path (100-105)
                val homeIndex = pathIndex - 100
                RED_HOME_PATH.getOrElse(homeIndex) { RED_HOME_PATH.last() }
            }
            pathIndex in 200..205 -> {
                // Green home base path (200-205)
                val homeIndex = pathIndex - 200
                GREEN_HOME_PATH.getOrElse(homeIndex) { GREEN_HOME_PATH.last() }
            }
            pathIndex in 300..305 -> {
                // Blue home base path (300-305)
                val homeIndex = pathIndex - 300
                BLUE_HOME_PATH.getOrElse(homeIndex) { BLUE_HOME_PATH.last() }
            }
            pathIndex in 400..405 -> {
                // Yellow home base path (400-405)
                val homeIndex = pathIndex - 400
                YELLOW_HOME_PATH.getOrElse(homeIndex) { YELLOW_HOME_PATH.last() }
            }
            else -> {
                // An unrecognised index is logged and drawn at the pawn's base slot.
                Logger.warn("Unknown backend path index: $pathIndex for color $colorName")
                getBasePositionByColor(colorName, pawnIndex)
            }
        }
    }
    
    /**
     * Calculate complete path for animation in backend path format
     * Handles these movement types:
     * - Base → Path
     * - Path → Path
     * - Path → Home Path
     * - Home Path → Home Path
     * 
     * Path indices:
     * - negative: Base (only as fromIndex for base exit)
     * - 0-51: Main path
     * - 100 and above: Home paths
     */
    fun calculateAnimationPathBackend(
        colorName: String,
        fromBackendIndex: Int,
        toBackendIndex: Int,
        pawnIndex: Int = 0
    ): List<Pair<Int, Int>> {
        val path = mutableListOf<Pair<Int, Int>>()
        val colorUpper = colorName.uppercase()
        
        // Case 1: Base → Path (base exit)
        if (fromBackendIndex < 0 && toBackendIndex >= 0) {
            // Get base position for this color and pawn
            val basePos = getBasePositionByColor(colorUpper, pawnIndex)
            path.add(basePos)

            // Main path index where this color enters the board
            val colorStartIndex = START_POSITIONS[when (colorUpper) {
                "RED" -> 0
                "GREEN" -> 1
                "BLUE" -> 2
                "YELLOW" -> 3
                else -> 0
            }]

            if (toBackendIndex in 0..51) {
                // Add positions from start to toBackendIndex
                for (i in colorStartIndex..toBackendIndex) {
                    path.add(MAIN_PATH[i])
                }
            }
            else if (toBackendIndex >= 100) {
                // For a target on the home path, only the entry cell follows the base cell.
                path.add(MAIN_PATH[colorStartIndex])
            }
        }

        // Case 2: Path → Path
        else if (fromBackendIndex in 0..51 && toBackendIndex in 0..51) {
            // Simple forward movement on main path
            if(toBackendIndex >= fromBackendIndex){
                for (i in fromBackendIndex..toBackendIndex) {
                    path.add(MAIN_PATH[i])
                }
            }
            else{
                // A backward-looking target means the move crossed index 51. For example, moving
                // from 50 to 2 yields 50, 51, 0, 1, 2.
                for (i in fromBackendIndex..51) {
                    path.add(MAIN_PATH[i])
                }
                for (i in 0..toBackendIndex) {
                    path.add(MAIN_PATH[i])
                }
            }
        }

        // Case 3: Path → Home Path
        else if (fromBackendIndex in 0..51 && toBackendIndex >= 100) {
            // Animate on main path until turning point
            val turningPoint = TURNING_POINTS[colorUpper] ?: 50

            // If from index is before turning point, animate to turning point
            if (fromBackendIndex <= turningPoint) {
                // Walks up to and including the colour's turning point. Unknown colours use red's
                // 50. For example, green moving from 5 covers 5..11, which is 7 cells.
                for (i in fromBackendIndex..turningPoint) {
                    path.add(MAIN_PATH[i])
                }
            } else {
                // Wrap around: from fromIndex to end, then 0 to turningPoint
                for (i in fromBackendIndex..51) {
                    path.add(MAIN_PATH[i])
                }
                for (i in 0..turningPoint) {
                    path.add(MAIN_PATH[i])
                }
            }

            // Now animate on home path from its first index to target index
            val homePathStart = (toBackendIndex/100)*100
            // Integer division keeps the band start, for example 203 gives 200, so 200..203 adds 4
            // home cells.
            for (i in homePathStart..toBackendIndex) {
                val pos = backendPathToGrid(i, colorUpper, pawnIndex)
                path.add(pos)
            }
        }
        // Case 4: Home Path → Home Path
        else if (fromBackendIndex >= 100 && toBackendIndex >= 100) {
            // The range is inclusive. An empty list results if from is greater than to.
            for (i in fromBackendIndex..toBackendIndex) {
                val pos = backendPathToGrid(i, colorUpper, pawnIndex)
                path.add(pos)
            }
        }
        // Fallback: just show start and end positions
        else {
            // Covers mixed cases such as a home index moving to a main-path index, or two base
            // indices. Equal indices yield a single cell.
            val startPos = backendPathToGrid(fromBackendIndex, colorUpper, pawnIndex)
            path.add(startPos)
            
            if (fromBackendIndex != toBackendIndex) {
                val endPos = backendPathToGrid(toBackendIndex, colorUpper, pawnIndex)
                path.add(endPos)
            }
        }
        
        return path
    }
    
    /**
     * Check if a backend path index is in home path range
     */
    fun isInHomePath(backendIndex: Int): Boolean {
        // Each colour owns a band of six home cells, at offsets 0..5 within its hundred.
        return backendIndex in 100..105 || backendIndex in 200..205 || 
               backendIndex in 300..305 || backendIndex in 400..405
    }
    
    /**
     * Check if a backend path index is at home base (final home)
     */
    fun isAtFinalHome(backendIndex: Int): Boolean {
        // Offset 5, the last cell of each band, counts as final home.
        return backendIndex == 105 || backendIndex == 205 || 
               backendIndex == 305 || backendIndex == 405
    }
    
    /**
     * Calculate path for kill glide animation (reverse from position to start)
     */
    fun calculateKillGlidePath(
        colorName: String,
        fromBackendIndex: Int,
        toBackendIndex: Int,
        pawnIndex: Int = 0
    ): List<Pair<Int, Int>> {
        val path = mutableListOf<Pair<Int, Int>>()
        val colorUpper = colorName.uppercase()

        // This is the absolute main-path index where the colour enters, and the glide stops there.
        val startIndex = getStartPosition(colorUpper)

        // Generate path from fromBackendIndex back to start
        var currentIndex = fromBackendIndex
        val firstPos = backendPathToGrid(currentIndex, colorUpper, pawnIndex)
        path.add(Pair(firstPos.first, firstPos.second))

        // Glide backward from current position to start
        var steps = 0
        // 52 steps bounds the loop to one lap, even if the start index is never reached.
        val maxSteps = 52 // Prevent infinite loop

        while (currentIndex != startIndex && steps < maxSteps) {
            // Steps backward with wrap-around, 0 to 51. For example, red gliding from 3 yields 3,
            // 2, 1, 0. Green from 10 takes 49 steps, going from 10 down to 0, then 51 down to 13.
            currentIndex = if (currentIndex == 0) MAIN_PATH_LENGTH - 1 else currentIndex - 1

            val pos = backendPathToGrid(currentIndex, colorUpper, pawnIndex)
            path.add(Pair(pos.first, pos.second))

            steps++
        }

        return path
    }
}
