package app.chess2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import app.proto.KeyMaterialType
import app.proto.OutputPrefixType
import chess.Board
import chess.Move
import chess.Outcome
import chess.Piece
import chess.PieceType
import chess.Player2
import chess.PlayedMove
import chess.Reason
import chess.ReasonType
import color.ColorMath
import com.zalritec.khelwala.core.game.chess.ChessException
import fen.FenParser
import square.SquareNotation
import ui.ActivityHelper
import widget.Theme
import widget.ThemeAttrs
import widget.TintCache
import java.io.Serializable
import java.security.GeneralSecurityException

/**
 * Each field's real type depends on the constructor. The FEN constructor stores game state, the
 * five-argument one stores key data, and the no-argument one stores drawable id groups. Methods
 * cast fields to the type they expect, so calling one on the wrong kind of instance throws
 * ClassCastException.
 */
class ChessGame
{
    @JvmField
    val key: Serializable
    @JvmField
    val board: Any
    @JvmField
    val history: Serializable
    @JvmField
    val undoMoves: Serializable
    @JvmField
    val positions: Serializable

    @JvmField
    var result: Any?

    constructor(fen: String) {
        key = fen
        board = FenParser.parse(fen)
        history = ArrayList<PlayedMove>()
        undoMoves = ArrayList<Int>()
        positions = ArrayList<String>()
        (positions as ArrayList<String>).add((board as Board).positionKey())
        result = evaluateOutcome()
    }

    // Only reached through create, which checks the RAW/id-requirement pairing first.
    constructor(
        typeUrl: String,
        value: com.google.crypto.tink.shaded.protobuf.h_2,
        valueType: KeyMaterialType,
        outputPrefixType: OutputPrefixType,
        idRequirement: Int?,
    ) {
        key = typeUrl
        board = TypeUrls.toBytes(typeUrl)
        history = value
        undoMoves = valueType
        positions = outputPrefixType
        result = idRequirement
    }

    // drawable id groups used for tinting
    constructor() {
        key = intArrayOf(
            2131165260,
            2131165258,
            2131165184
        )
        board = intArrayOf(
            2131165208,
            2131165243,
            2131165215,
            2131165210,
            2131165211,
            2131165214,
            2131165213
        )
        history = intArrayOf(
            2131165257,
            2131165259,
            2131165201,
            2131165253,
            2131165254,
            2131165255,
            2131165256
        )
        undoMoves = intArrayOf(
            2131165233,
            2131165199,
            2131165232
        )
        positions = intArrayOf(
            2131165251,
            2131165261
        )
        result = intArrayOf(
            2131165187,
            2131165193,
            2131165188,
            2131165194
        )
    }

    // The no-legal-move test runs first, so checkmate and stalemate take precedence over every
    // draw rule below.
    fun evaluateOutcome(): Reason? {
        val board = this.board as Board
        if (!board.hasLegalMove()) {
            return if (board.isInCheck) {
                Reason(
                    side().opposite().let {
                        if (it == Player2.WHITE) Outcome.WHITE_WINS
                        else Outcome.BLACK_WINS
                    },
                    ReasonType.CHECKMATE
                )
            } else Reason(Outcome.DRAW, ReasonType.STALEMATE)
        }
        if (board.isInsufficientMaterial)
            return Reason(Outcome.DRAW, ReasonType.INSUFFICIENT_MATERIAL)
        // The clock counts half-moves, so 100 means fifty moves by each side.
        if (board.halfMoveClock >= 100)
            return Reason(Outcome.DRAW, ReasonType.FIFTY_MOVE_RULE)
        val positions = this.positions as ArrayList<String>
        val current = positions.lastOrNull()
        // Counts only occurrences of the latest position. For example, keys [A, B, A, B, A] give A
        // three times and end the game.
        if (positions.count { it == current } >= 3)
            return Reason(Outcome.DRAW, ReasonType.THREEFOLD_REPETITION)
        return null
    }


    fun side(): Player2 {
        // Zero means white; any other value means black.
        return if ((board as Board).sideToMove == 0) Player2.WHITE else Player2.BLACK
    }

    // The checks run in order and the first match wins. Unmatched ids return null. The group
    // lookups cast fields to IntArray, so only an instance from the no-argument constructor can
    // use this.
    fun getIconTint(id: Int, context: Context): ColorStateList? {
        if (id == 2131165204)
            return ActivityHelper.getColorStateList(2131034133, context)
        if (id == 2131165250)
            return ActivityHelper.getColorStateList(2131034136, context)
        if (id == 2131165249) {
            val resolvedColor = ThemeAttrs.resolveColorStateList(2130903135, context)
            // A missing or stateless theme list is rebuilt from resolved colours. Otherwise its
            // enabled and default colours are kept and only the checked colour is replaced.
            // ColorStateList picks the first spec a state satisfies.
            val stateList = if (resolvedColor == null || !resolvedColor.isStateful)
                ColorStateList(
                    arrayOf(
                        ThemeAttrs.stateEnabled,
                        ThemeAttrs.stateChecked,
                        ThemeAttrs.stateDefault
                    ),
                    intArrayOf(
                        ThemeAttrs.resolveColor(2130903135, context),
                        ThemeAttrs.resolveThemeColor(2130903128, context),
                        ThemeAttrs.resolveThemeColor(2130903135, context)
                    )
                )
            else
                ColorStateList(
                    arrayOf(
                        ThemeAttrs.stateEnabled,
                        ThemeAttrs.stateChecked,
                        ThemeAttrs.stateDefault
                    ),
                    intArrayOf(
                        resolvedColor.getColorForState(ThemeAttrs.stateEnabled, 0),
                        ThemeAttrs.resolveThemeColor(2130903128, context),
                        resolvedColor.getDefaultColor()
                    )
                )
            return stateList
        }
        if (id == 2131165192) {
            val tintTarget = ThemeAttrs.resolveThemeColor(2130903127, context)
            return buildTint(tintTarget, context)
        }
        if (id == 2131165186)
            return buildTint(0, context)
        if (id == 2131165191)
            return buildTint(ThemeAttrs.resolveThemeColor(2130903125, context), context)
        if (id == 2131165245 || id == 2131165246)
            return ActivityHelper.getColorStateList(2131034135, context)
        if (contains(board as IntArray, id)) {
            return ThemeAttrs.resolveColorStateList(2130903130, context)
        }
        if (contains(positions as IntArray, id))
            return ActivityHelper.getColorStateList(2131034132, context)
        if (contains(result as IntArray, id))
            return ActivityHelper.getColorStateList(2131034131, context)
        if (id == 2131165242)
            return ActivityHelper.getColorStateList(2131034134, context)
        return null
    }

    fun isGameOver(): Boolean {
        return (result as Reason?) != null
    }


    fun legalMoves(): List<Move> {
        // Empty once a result is set, so no moves can be offered after the game ends.
        return if (isGameOver()) emptyList() else (board as Board).legalMoves().map { decodeMove(it) }
    }

    fun movesFrom(sq: Int): ArrayList<Move> {
        return legalMoves().filterTo(ArrayList()) { it.from == sq }
    }

    fun canMove(from: Int, to: Int): Boolean {
        // True only when a legal move between the two squares carries a promotion piece. play uses
        // this to decide whether to add a promotion letter.
        return movesFrom(from).any { it.to == to && it.promotion != null }
    }

    fun pieceAt(sq: Int): Piece? {
        // Square codes keep the piece type in bits 0-2 and the colour in bit 3. For example, 9 is
        // type 1 and black. An unmatched type code makes !! throw.
        val code = (board as Board).squares[sq]
        if (code == 0) return null
        val piece = PieceType.entries
            .firstOrNull { it.code == code and 7 }!!
        val color = if ((code shr 3) == 0) Player2.WHITE else Player2.BLACK
        return Piece(piece, color)
    }


    fun play(from: Int, to: Int, promotion: PieceType?) {
        // Defaults to a queen when a promotion is needed and none is given. A promotion is ignored
        // for a non-promoting move.
        val promo = if (canMove(from, to))  promotion ?: PieceType.QUEEN else null
        // Square index is rank * 8 + file, so 12 gives "e2".
        val fromSquare = "" + ('a' + (from and 7)) + ('1' + (from shr 3))
        val toSquare = "" + ('a' + (to and 7)) + ('1' + (to shr 3))
        val promoStr = if (promo == null) "" else promo.symbol.toString()
        playMove(fromSquare + toSquare + promoStr)
    }

    fun playMove(uci: String): PlayedMove {
        if (isGameOver())
            throw ChessException("game is over", 0)

        val board = this.board as Board
        val legalMoves = board.legalMoves()
        // Input is trimmed and lowercased, so "E7E8Q " is accepted.
        val lower = uci.trim().lowercase()
        val move = lower
            .takeIf { it.length in 4..5 }
            ?.let { input ->
                val f = SquareNotation.parse(input.substring(0, 2))
                val t = SquareNotation.parse(input.substring(2, 4))
                if (f < 0 || t < 0) return@let null
                val promoCode =
                    if (input.length == 5)
                        " pnbrqk".indexOf(input[4]).let { idx ->
                            if (idx !in 2..5) return@let null
                            idx
                        }
                    else 0

                legalMoves.firstOrNull {
                    (it and 0x3f) == f &&
                            ((it shr 6) and 0x3f) == t &&
                            ((it shr 12) and 7) == promoCode
                }
            }
            ?: throw ChessException("illegal move '$uci'")

        // The notation is built from the board before the move, so captures and disambiguation see
        // the original position.
        val legal = board.legalMoves()
        val from = move and 0x3f
        val to = (move shr 6) and 0x3f
        // Kind 2 is kingside castling, 3 is queenside, and 4 is en passant.
        val flag = (move shr 15) and 7
        val pieces = board.squares
        val moved = pieces[from] and 7

        val text = StringBuilder()
        when {
            flag == 2 ->
                text.append("O-O")

            flag == 3 ->
                text.append("O-O-O")

            moved == 1 -> {
                // A non-zero result is treated as a capture, so the pawn's from-file is prefixed,
                // as in "exd5".
                if (board.pieceAt(move) != 0)
                    text.append(('a' + (move and 7)))
                    .append('x')
                text.append("" + ('a' + (to and 7)) + ('1' + (to shr 3)))
                val promo = (move shr 12) and 7
                if (promo != 0)
                    text.append('=')
                    .append(" PNBRQK"[promo])
            }

            else -> {
                text.append(" PNBRQK"[moved])
                val peers = mutableListOf<Int>()

                // Collects other legal moves by the same piece type to the same target square.
                for (alt in legal) {
                    if (alt != move) {
                        val altTo = (alt shr 6) and 0x3f
                        if (altTo == to) {
                            val altFrom = alt and 0x3f
                            if (altFrom != from && (pieces[altFrom] and 7) == moved)
                                peers.add(alt)
                        }
                    }
                }

                // disambiguate by file, then rank, then both
                if (peers.isNotEmpty()) {
                    // Compares each peer's from-file and from-rank with this move's. For example,
                    // knights on b1 and f1 both reaching d2 give "Nbd2".
                    val sameFile = peers.any {
                        (it and 7) == (move and 7)
                    }
                    val sameRank = peers.any {
                        ((it and 0x3f) shr 3) == (from shr 3)
                    }

                    when {
                        !sameFile -> text.append(('a' + (move and 7)))
                        !sameRank -> text.append('1' + (from shr 3))
                        else -> text.append("" + ('a' + (move and 7)) + ('1' + (from shr 3)))
                    }
                }

                if (pieces[to] != 0) text.append('x')
                text.append("" + ('a' + (to and 7)) + ('1' + (to shr 3)))
            }
        }

        // This is a probe that only decides the check or mate suffix. It is undone before the real
        // move is made.
        if (board.makeMove(move)) {
            if (board.isInCheck)
                text.append(if (board.hasLegalMove()) '+' else '#')
            board.unmakeMove(move)
        }

        val notation = text.toString()
        // Decoded before the move is made, because isCapture reads the current board.
        val decoded = decodeMove(move)
        val accepted = board.makeMove(move)
        // The move was found among the legal moves, so a rejection throws IllegalStateException.
        check(accepted) { "legal move rejected" }
        (undoMoves as ArrayList<Int>).add(move)
        (positions as ArrayList<String>).add(board.positionKey())
        val played = PlayedMove(decoded, notation, board.toFen())
        (history as ArrayList<PlayedMove>).add(played)
        // undoMoves, positions and history each grow by one per move. undo pops all three
        // together.
        result = evaluateOutcome()
        return played
    }

    // independent copy of the current position
    fun board(): Board {
        val board = this.board as Board
        val copy = Board()
        board.squares.copyInto(copy.squares)
        copy.sideToMove = board.sideToMove
        copy.castlingRights = board.castlingRights
        copy.enPassantSquare = board.enPassantSquare
        copy.halfMoveClock = board.halfMoveClock
        copy.fullMoveNumber = board.fullMoveNumber
        copy.plyCount = board.plyCount
        board.kingSquares.copyInto(copy.kingSquares)
        return copy
    }

    // bits 0-5 from, 6-11 to, 12-14 promotion, 15-17 move kind
    fun decodeMove(move: Int): Move {
        val kind = (move shr 15) and 7
        val from = move and 0x3f
        val to = (move shr 6) and 0x3f
        val promoCode = (move shr 12) and 7
        val promo = PieceType.entries
            .firstOrNull { it.code == promoCode }
        return Move(
            from = from,
            to = to,
            promotion = promo,
            isCapture = (board as Board).pieceAt(move) != 0,
            isEnPassant = kind == 4,
            isCastle = kind == 2 || kind == 3,
            encoded = move
        )
    }


    fun undo() {
        val undoMoves = this.undoMoves as ArrayList<Int>
        // Does nothing when no moves have been played.
        if (undoMoves.isEmpty()) return
        val move = undoMoves.removeAt(undoMoves.lastIndex)
        (board as Board).unmakeMove(move)
        val history = this.history as ArrayList<PlayedMove>
        history.removeAt(history.lastIndex)
        val positions = this.positions as ArrayList<String>
        positions.removeAt(positions.lastIndex)
        // Recomputed, so undoing a finishing move makes the game playable again.
        result = evaluateOutcome()
    }

    companion object
    {
        /**
         * Only keys whose output prefix type is not RAW may carry an id requirement,
         * and those must carry one.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun create(
            typeUrl: String,
            value: com.google.crypto.tink.shaded.protobuf.h_2,
            valueType: KeyMaterialType,
            outputPrefixType: OutputPrefixType,
            idRequirement: Int?
        ): ChessGame {
            if (outputPrefixType === OutputPrefixType.RAW) {
                if (idRequirement != null)
                    throw GeneralSecurityException(
                        "Keys with output prefix type raw should not have an id requirement."
                    )
            } else if (idRequirement == null) {
                throw GeneralSecurityException(
                    "Keys with output prefix type different from raw should have an id requirement."
                )
            }
            return ChessGame(
                typeUrl,
                value,
                valueType,
                outputPrefixType,
                idRequirement
            )
        }


        @JvmStatic
        fun contains(values: IntArray, needle: Int): Boolean {
            return values.any { it == needle }
        }

        @JvmStatic
        fun buildTint(underColor: Int, context: Context): ColorStateList {
            // Enabled maps to the underline colour, pressed and focused map to a blend, and other
            // states map to underColor.
            val triColor = ThemeAttrs.resolveThemeColor(2130903129, context)
            val underline  = ThemeAttrs.resolveColor(2130903127, context)
            return ColorStateList(
                arrayOf(
                    ThemeAttrs.stateEnabled,
                    ThemeAttrs.statePressed,
                    ThemeAttrs.stateFocused,
                    ThemeAttrs.stateDefault
                ),
                intArrayOf(
                    underline,
                    ColorMath.blend(triColor, underColor),
                    ColorMath.blend(triColor, underColor),
                    underColor
                )
            )
        }

        @JvmStatic
        fun createProgressDrawable(
            tintCache: TintCache,
            context: Context,
            sizeRes: Int
        ): LayerDrawable {
            val size = context.resources.getDimensionPixelSize(sizeRes)
            val defaultTile = tintCache.getDrawable(context, 2131165247)
            val hoverTile = tintCache.getDrawable(context, 2131165248)
            val defaultBitmapDrawable: BitmapDrawable
            val defaultTiledBitmapDrawable: BitmapDrawable
            // A bitmap tile already at the target size is reused. Anything else is drawn into a
            // new size x size ARGB_8888 bitmap.
            if (defaultTile is BitmapDrawable
                && defaultTile.getIntrinsicWidth() == size
                && defaultTile.getIntrinsicHeight() == size
            ) {
                defaultBitmapDrawable = defaultTile
                // This is a separate drawable over the same bitmap, so REPEAT tiling applies to
                // the progress layer only, not the background.
                defaultTiledBitmapDrawable = BitmapDrawable(defaultTile.getBitmap())
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                defaultTile.setBounds(0, 0, size, size)
                defaultTile.draw(canvas)
                defaultBitmapDrawable = BitmapDrawable(bitmap)
                defaultTiledBitmapDrawable = BitmapDrawable(bitmap)
            }
            defaultTiledBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT)
            val hoverBitmapDrawable: BitmapDrawable
            if (hoverTile is BitmapDrawable
                && hoverTile.getIntrinsicWidth() == size
                && hoverTile.getIntrinsicHeight() == size
            ) {
                hoverBitmapDrawable = hoverTile
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                hoverTile.setBounds(0, 0, size, size)
                hoverTile.draw(canvas)
                hoverBitmapDrawable = BitmapDrawable(bitmap)
            }
            val layered = LayerDrawable(
                arrayOf<Drawable>(
                    defaultBitmapDrawable,
                    hoverBitmapDrawable,
                    defaultTiledBitmapDrawable
                )
            )
            // Layer indices follow the array order: background, secondary progress, then progress.
            layered.setId(0, android.R.id.background)
            layered.setId(1, android.R.id.secondaryProgress)
            layered.setId(2, android.R.id.progress)
            return layered
        }

        @JvmStatic
        fun applyTint(
            drawable: Drawable,
            tint: Int,
            mode: PorterDuff.Mode?
        ) {
            // mutate() keeps the filter from reaching other drawables that share this constant
            // state.
            val result = drawable.mutate()
            val resolvedMode = mode ?: Theme.defaultTintMode
            val porterDuffColorFilter: PorterDuffColorFilter? =
                synchronized(Theme::class.java) {
                    TintCache.getPorterDuffFilter(tint, resolvedMode)
                }
            result.colorFilter = porterDuffColorFilter
        }
    }

}
