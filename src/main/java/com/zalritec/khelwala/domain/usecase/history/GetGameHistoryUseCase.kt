package com.zalritec.khelwala.domain.usecase.history

import com.zalritec.khelwala.domain.repository.HistoryRepository

/**
 * UseCase for retrieving game history with filtering and pagination.
 */
class GetGameHistoryUseCase(
    private val historyRepository: HistoryRepository
) {
    /**
     * Fetches game history with the given filters and pagination.
     *
     * @param offset Pagination offset
     * @param limit Number of records per page
     * @param mode Optional game mode filter
     * @param result Optional result filter
     * @param refresh Whether to force a refresh
     */
    suspend operator fun invoke(
        offset: Int = 0,
        limit: Int = 20,
        mode: String? = null,
        result: String? = null,
        refresh: Boolean = false
    ) = historyRepository.getGameHistory(
        offset = offset,
        limit = limit,
        mode = mode,
        result = result,
        refresh = refresh
    )
}
