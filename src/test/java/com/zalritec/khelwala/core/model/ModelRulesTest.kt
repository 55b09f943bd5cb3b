/*
 * Pins small model rules the app relies on: how game ids map to GameType, how server strings map
 * to StreakDayState, and how GameHistoryListDto works out its page count. Each test maps a list of
 * inputs through one function and compares the whole result list, so one assertion covers every
 * case.
 */
package com.zalritec.khelwala.core.model

import com.zalritec.khelwala.core.network.model.GameHistoryListDto
import com.zalritec.khelwala.core.network.model.HistoryPaginationDto
import com.zalritec.khelwala.domain.repository.StreakDayState
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelRulesTest {
    @Test
    fun gameTypeFromIdResolvesAliasesAndFallsBackToLudo() {
        // Padded and mixed-case ids still resolve, and both snakes spellings give SNAKES. An
        // unknown id, the empty string and null all fall back to LUDO.
        val ids = listOf("chess", " Chess ", "tic-tac-toe", "snakes-and-ladders", "snakes-ladders",
            "hisaab-sprint", "number-jodo", "yaad-rakho", "RALSATRA", "uno", "", null)
        assertEquals(
            listOf(GameType.CHESS, GameType.CHESS, GameType.TICTACTOE, GameType.SNAKES, GameType.SNAKES,
                GameType.HISAAB, GameType.JODO, GameType.YAAD, GameType.RALSATRA, GameType.LUDO, GameType.LUDO, GameType.LUDO),
            ids.map { GameType.fromId(it) })
        // Every game is in exactly one catalogue, and fromId finds each by its own id.
        assertEquals(GameType.entries.toSet(), (GameType.catalog + GameType.mindCatalog).toSet())
        assertEquals(GameType.entries.size, GameType.allGames.size)
        GameType.entries.forEach { assertEquals(it, GameType.fromId(it.id)) }
    }

    @Test
    fun streakDayStateFromServerString() {
        assertEquals(
            listOf(StreakDayState.PLAYED, StreakDayState.FROZEN, StreakDayState.TODAY, StreakDayState.MISSED,
                StreakDayState.FUTURE, StreakDayState.FUTURE),
            listOf("played", "FROZEN", "Today", "missed", "skipped", null).map { StreakDayState.from(it) })
    }

    @Test
    fun historyPageCountFallsBackToTwentyPerPage() {
        // Without pagination, pages are total divided by 20 and rounded up: 20 gives 1, 41 gives 3
        // and 0 gives 0.
        assertEquals(listOf(0, 1, 2, 3), listOf(0, 20, 40, 41).map { GameHistoryListDto(total = it).totalPages })
        val paged = GameHistoryListDto(total = 41, pagination = HistoryPaginationDto(page = 2, totalPages = 9))
        // When pagination is present, its page and totalPages are used over the count from total,
        // which alone would give 3.
        assertEquals(2 to 9, paged.page to paged.totalPages)
    }
}
