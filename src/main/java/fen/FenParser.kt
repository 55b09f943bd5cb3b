/*
 * Turns a FEN string into a Board in a single pass over its fields. Pieces are placed first, from
 * rank 8 down. Then come the side to move, the castling bits, the en passant square and the two
 * clocks. The Zobrist hash is built last, from the finished board, so it sees every field.
 */
package fen

import chess.Board
import chess.Zobrist
import square.SquareNotation

object FenParser {
    /**
     * Builds a Board from a FEN string, with its king squares and hash set. The clocks may be left
     * out; they then default to 0 and 1.
     */
    fun parse(fen: String): Board {
        val fields = fen.trim().split(Regex("\\s+"))
        require(fields.size >= 4) { "bad FEN '$fen'" }
        val board = Board()

        val rows = fields[0].split('/')
        require(rows.size == 8) { "bad FEN '$fen'" }
        for ((row, text) in rows.withIndex()) {
            // FEN lists rank 8 first, so row 0 is rank 7; squares run a1 = 0 to h8 = 63.
            val rank = 7 - row
            var file = 0
            for (c in text) {
                if (c.isDigit()) {
                    file += c - '0'
                    continue
                }
                // The leading space keeps index 0 for an empty square, so pawn..king map to 1..6
                // and an unknown letter gives -1. For example, 'n' gives type 2, black, stored as
                // (1 shl 3) or 2 = 10.
                val type = " pnbrqk".indexOf(c.lowercaseChar())
                require(type > 0 && file < 8) { "bad FEN '$fen'" }
                val color = if (c.isUpperCase()) 0 else 1
                val square = rank * 8 + file
                board.squares[square] = (color shl 3) or type
                if (type == 6) board.kingSquares[color] = square
                file++
            }
            // Digits and pieces must add up to exactly eight files, so a short rank such as "7" is
            // refused.
            require(file == 8) { "bad FEN '$fen'" }
        }

        // Any value other than "b" is read as white to move.
        board.sideToMove = if (fields[1] == "b") 1 else 0
        var rights = 0
        if ('K' in fields[2]) rights = rights or 1
        if ('Q' in fields[2]) rights = rights or 2
        if ('k' in fields[2]) rights = rights or 4
        if ('q' in fields[2]) rights = rights or 8
        board.castlingRights = rights
        board.enPassantSquare = if (fields[3] == "-") -1 else SquareNotation.parse(fields[3])
        board.halfMoveClock = fields.getOrNull(4)?.toIntOrNull() ?: 0
        board.fullMoveNumber = fields.getOrNull(5)?.toIntOrNull() ?: 1

        // The same keys makeMove keeps up to date.
        var hash = Zobrist.castlingKeys[rights]
        for (square in 0 until 64) {
            val piece = board.squares[square]
            if (piece != 0) hash = hash xor Zobrist.pieceKeys[piece][square]
        }
        // Only the file of the en passant square picks the key.
        if (board.enPassantSquare >= 0) hash = hash xor Zobrist.enPassantKeys[board.enPassantSquare and 7]
        if (board.sideToMove == 1) hash = hash xor Zobrist.sideKey
        board.hash = hash
        return board
    }
}
