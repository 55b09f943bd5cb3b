package com.zalritec.khelwala.core.model

/**
 * The games the app knows and how each one is set up.
 */
enum class GameType(
    /** Stable identifier; see [fromId]. */
    val id: String,
    /** Whether the game is playable; see [getPlayableIds]. */
    val live: Boolean,
    val hasDifficulty: Boolean = false,
    /** Pass-and-play seat rule. */
    val passPlaySeats: IntProgression = 2..2,
    /** Whether pass-and-play can bring computers to seats the humans aren't using. */
    val passPlayComputers: Boolean = false,
    /** Seat counts matchmaking accepts online. */
    val onlineSeats: List<Int> = listOf(2),
    val computerOpponents: IntRange = 1..1,
    val chooseSide: Boolean = false,
    /** A mind game; listed in [mindCatalog]. */
    val mind: Boolean = false,
) {
    /**
     * Also the fallback that fromId returns for any unrecognised id.
     */
    LUDO(
        id = "ludo", live = true, hasDifficulty = false,
        passPlaySeats = 2..4,
        passPlayComputers = true,
        onlineSeats = listOf(2, 4),
    ),

    TICTACTOE(id = "tictactoe", live = true, hasDifficulty = true),

    SNAKES(
        id = "snakes", live = true, hasDifficulty = false,
        passPlaySeats = 2..4,
        passPlayComputers = true,
        onlineSeats = listOf(2, 4),
        computerOpponents = 1..3,
    ),

    CHESS(id = "chess", live = true, hasDifficulty = true, chooseSide = true),

    /**
     * 2..4 step 2 lets pass-and-play use only 2 or 4 seats, never 3.
     */
    RALSATRA(
        id = "ralsatra", live = true, hasDifficulty = true,
        passPlaySeats = 2..4 step 2,
        passPlayComputers = true,
        onlineSeats = listOf(2),
    ),

    HISAAB(id = "hisaab", live = true, hasDifficulty = false, mind = true),

    JODO(id = "jodo", live = true, hasDifficulty = false, mind = true),

    YAAD(id = "yaad", live = true, hasDifficulty = false, mind = true);

    companion object {
        /** Board games. */
        val catalog: List<GameType> = listOf(LUDO, TICTACTOE, SNAKES, CHESS, RALSATRA)

        /** The mind games. */
        val mindCatalog: List<GameType> = listOf(HISAAB, JODO, YAAD)

        /** Every game, mind games first. */
        val allGames: List<GameType> = mindCatalog + catalog

        /**
         * Null, blank or unknown ids fall back to LUDO instead of failing. Input is trimmed and
         * lowercased first, so " Chess " resolves to CHESS.
         */
        fun fromId(id: String?): GameType {
            val norm = id?.trim()?.lowercase().orEmpty()
            return when {
                // Hyphenated aliases map onto the stored ids.
                norm == "tic-tac-toe" -> TICTACTOE
                norm == "snakes-ladders" || norm == "snakes-and-ladders" -> SNAKES
                norm == "hisaab-sprint" -> HISAAB
                norm == "number-jodo" -> JODO
                norm == "yaad-rakho" -> YAAD
                else -> entries.firstOrNull { it.id == norm } ?: LUDO
            }
        }

        /**
         * Every entry is currently live, so this returns all ids in declaration order.
         */
        fun getPlayableIds(): List<String> =
            entries.filter { it.live }.map { it.id }
    }
}
