package app.ralsatra

/**
 * Where the queen stands: on the board, pocketed and waiting to be covered, or covered. The
 * ordinal is the wire value of `queenStatus`.
 */
enum class CoinStatus {
    ON_BOARD,
    PENDING,
    COVERED;

    companion object {
        /** Status by its wire value (the ordinal). */
        val BY_ID: List<CoinStatus> = entries.toList()
    }
}
