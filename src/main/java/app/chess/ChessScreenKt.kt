/*
 * Loads the chess board's colours and piece bitmaps from app assets, works out a seat's clock
 * time, and draws the move strip and a player's status bar. rememberBoardAssets builds its colours
 * through parseColor and keys its images as "w_pawn", "b_queen" and so on. PlayerBar builds those
 * same keys to show captured pieces, which it gets from missingPieces and ranks by pieceValues.
 * remainingTime produces the millisecond value that PlayerBar gets as remaining and formats as a
 * clock.
 */
package app.chess

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.hilt.navigation.compose.hiltViewModel
import chess.Piece
import chess.PieceType
import chess.Player2
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.chess.ChessScreenContent
import app.chess.ConfirmSheet
import app.ui.EmojiChatButton
import app.ui.game.EmojiChatState
import app.ui.game.KwAvatar as PlayerAvatar
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import org.json.JSONObject
import java.util.Locale

/**
 * The board's colours (the assets' `chess/chess-theme.json`, else the defaults) and the piece images by key.
 */
@Composable
fun rememberBoardAssets(): Pair<BoardColors, Map<String, ImageBitmap>> {
    val context = LocalContext.current
    // remember has no keys, so the theme file and all twelve images are read once and kept for as
    // long as this call stays in the composition.
    val assets = remember {
        // Any failure here, such as a missing file, bad JSON or no "board" object, gives null, and
        // every colour then falls back to its default.
        val boardJson = runCatching {
            context.assets.open("chess/chess-theme.json")
                .bufferedReader().use { it.readText() }
                .let { JSONObject(it).optJSONObject("board") }
        }.getOrNull()
        // Each literal is the ARGB default that parseColor uses when the theme gives no value it
        // can parse.
        val colors = BoardColors(
            light = parseColor(0xFFE6DEFB, boardJson?.optString("light")),
            dark = parseColor(0xFFA992F0, boardJson?.optString("dark")),
            lastMove = parseColor(0x99FFC928, boardJson?.optString("lastMove")),
            selected = parseColor(0xCCFFC928, boardJson?.optString("selected")),
            legalDot = parseColor(0x40171747, boardJson?.optString("legalDot")),
            legalCapture = parseColor(0x55171747, boardJson?.optString("legalCapture")),
            check = parseColor(0xB3E5484D, boardJson?.optString("check")),
            frame = parseColor(0xFF171747, boardJson?.optString("frame"))
        )
        // Each name is crossed with both colour prefixes, giving the twelve keys that PlayerBar
        // rebuilds from a colour and a lowercased PieceType name.
        val names = listOf("pawn", "rook", "knight", "bishop", "queen", "king")
        val fileNames = ArrayList<String>()
        for (name in names) {
            fileNames += "w_$name"
            fileNames += "b_$name"
        }
        // mapNotNull drops any image that fails to open or decode, so the map can lack keys, and
        // callers must handle a missing bitmap.
        val images = fileNames.mapNotNull { file ->
            runCatching {
                context.assets.open("chess/$file.png").use { android.graphics.BitmapFactory.decodeStream(it).asImageBitmap() }
            }.getOrNull()?.let { image -> file to image }
        }.toMap()
        colors to images
    }
    return assets
}

/**
 * Returns the seat's remaining milliseconds, or null when the state holds fewer than two clocks.
 * The stored value is shown as is while offline, for the side not to move, and until
 * countdownEndsAt passes. Otherwise the time since clockAt is subtracted. For example, base 60000,
 * clockAt 1000 and now 16000 give 45000, and the result never drops below zero.
 */
fun remainingTime(
    isOnline: Boolean,
    state: State<ChessUiState>,
    now: MutableLongState,
    seat: Player2
): Long? {
    val clocks = state.value.clocks
    if (clocks.size < 2) {
        return null
    }
    // Clocks are indexed by the seat's index, so the list must hold one entry per seat in that
    // order.
    val base = clocks[seat.index]
    return if (!isOnline || seat != state.value.sideToMove || now.longValue < state.value.countdownEndsAt) {
        base
    } else {
        kotlin.math.max(base - (now.longValue - state.value.clockAt), 0L)
    }
}

@Composable
fun MoveList(list: List<String>) {
    val scroll = rememberScrollState()
    // Keyed on the list's size, so the strip scrolls to its end each time an entry is added.
    LaunchedEffect(list.size) {
        scroll.animateScrollTo(scroll.maxValue)
    }
    Row(modifier = Modifier.fillMaxWidth()
        .clip(AppShapes.small)
        .background(AppColors.surface)
        .horizontalScroll(scroll)
        .padding(horizontal = Spacing.small,
        vertical = Spacing.padding), horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
        // A blank text keeps the row at its normal height before any move exists.
        if (list.isEmpty()) {
            Text(" ", style = Typography.body)
        }
        // chunked(2) pairs consecutive entries into numbered turns. For example, ["e4","e5","Nf3"]
        // shows as "1. e4 e5" and "2. Nf3".
        for ((i, pair) in list.chunked(2).withIndex()) {
            Text("${i + 1}. ${pair.joinToString(" ")}", color = AppColors.text, maxLines = 1, style = Typography.body)
        }
    }
}

@Composable
fun PlayerBar(
    state: ChessUiState,
    seat: Player2,
    remaining: Long?,
    pieceImages: Map<String, ImageBitmap?>,
    chatState: EmojiChatState?,
    voiceOn: Boolean = false
) {
    val info = state.seatFor(seat)
    val isActive = state.phase == GamePhase2.PLAYING && state.sideToMove == seat
    val opponent = seat.opposite()
    // Pieces this seat has taken from the opponent, and those it has lost
    val mine = missingPieces(state.board, opponent)
    val theirs = missingPieces(state.board, seat)
    // Material taken minus material lost. Kings are absent from pieceValues and count as 0. Taking
    // a rook (5) and losing a knight (3) gives 2.
    val advantage = (mine.sumOf { pieceValues[it] ?: 0 }) - (theirs.sumOf { pieceValues[it] ?: 0 })
    Row(modifier = Modifier.fillMaxWidth().clip(AppShapes.medium)
        .background(if (isActive) AppColors.active else AppColors.surface)
        .padding(Spacing.padding),
        verticalAlignment = Alignment.CenterVertically) {
        val anchorId = info?.id
        // The avatar's layout coordinates go to chatState only when there is a chat and a
        // non-blank player id to file them under.
        val anchor = if (chatState != null && anchorId != null && !anchorId.isBlank()) {
            Modifier.onGloballyPositioned { chatState.setAnchor(anchorId, it) }
        } else {
            Modifier
        }
        PlayerAvatar(
            info?.avatar,
            info?.name,
            anchor,
            info?.id,
            Dimens.avatar + Spacing.small,
            if (isActive) AppColors.timerBg else null,
            info != null && info.isComputer
        )
        Spacer(Modifier.width(Spacing.small))
        Column(modifier = Modifier.weight(1.0f)) {
            // The bot label is added only when the state asks for it and the seat is a computer.
            val suffix = if (state.showBotTag && info != null && info.isComputer) {
                " \u00b7 " + stringResource(2131689624)
            } else {
                ""
            }
            Text((info?.name ?: "") + suffix, color = AppColors.text, overflow = TextOverflow.Ellipsis, maxLines = 1, style = Typography.body)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Captured pieces are shown highest value first. They belong to the opponent, so
                // the image key uses the opposite colour's prefix.
                for (type in mine.sortedByDescending { pieceValues[it] ?: 0 }) {
                    val color = seat.opposite()
                    val key = (if (color == Player2.WHITE) 'w' else 'b') + "_" + type.name.lowercase(Locale.ROOT)
                    val bitmap = pieceImages[key]
                    if (bitmap != null) {
                        Image(bitmap, null, Modifier.size(Dimens.capturedPiece))
                    }
                }
                // Only a positive lead is shown, so at most one of the two bars shows a number for
                // the same position.
                if (advantage > 0) {
                    Text("$advantage +", color = AppColors.advantage, style = Typography.small)
                }
            }
        }
        if (voiceOn && chatState != null) {
            EmojiChatButton(chatState) {
                Text("\uD83D\uDE0A")
            }
            Spacer(Modifier.width(Spacing.small))
        }
        if (remaining != null) {
            // Rounds up to whole seconds, so 1 ms shows as 0:01 and only zero shows 0:00. For
            // example, 61500 ms becomes 62 and reads "1:02".
            val seconds = (remaining + 999) / 1000
            Text(String.format("%d:%02d", seconds / 60, seconds % 60), color = if (isActive) AppColors.timer else AppColors.text, modifier = Modifier.clip(
                AppShapes.small).background(if (isActive) { if (seconds < 30) AppColors.timerLow else AppColors.timerBg } else AppColors.surface).padding(horizontal = Spacing.medium,
                vertical = Spacing.padding), style = Typography.timer)
        }
    }
}

/**
 * The king is left out, so every lookup supplies 0 as a fallback.
 */
val pieceValues: Map<PieceType, Int> = mapOf(
    PieceType.PAWN to 1,
    PieceType.KNIGHT to 3,
    PieceType.BISHOP to 3,
    PieceType.ROOK to 5,
    PieceType.QUEEN to 9
)

/**
 * Compares the side's pieces on the board with a starting set and returns one entry per missing
 * piece, repeated by count. Kings are never reported. Each count is clamped at zero, so extra
 * pieces from promotion cannot give a negative count. For example, 7 pawns and 2 queens report one
 * PAWN and no QUEEN.
 */
fun missingPieces(list: List<Piece?>, side: Player2): ArrayList<PieceType> {
    val fullSet = mapOf(
        PieceType.PAWN to 8,
        PieceType.KNIGHT to 2,
        PieceType.BISHOP to 2,
        PieceType.ROOK to 2,
        PieceType.QUEEN to 1
    )
    val result = ArrayList<PieceType>()
    for ((type, count) in fullSet) {
        val onBoard = list.count { it != null && it.color == side && it.type == type }
        val missing = kotlin.math.max(count - onBoard, 0)
        result += java.util.Collections.nCopies(missing, type)
    }
    return result
}

/**
 * A null hex gives the default. A leading "#" is dropped before parsing, and any parse failure
 * also returns the default.
 */
fun parseColor(default: Long, hex: String?): Color {
    if (hex == null) {
        return Color(default)
    }
    val clean = hex.removePrefix("#")
    return kotlin.runCatching {
        val value = java.lang.Long.parseLong(clean, 16)
        // Eight digits are read as RRGGBBAA and reordered to ARGB. Shifting right drops the alpha
        // byte, and the low byte moves to the top. For example, "FF000080" becomes 0x80FF0000.
        if (clean.length == 8) {
            Color(value shr 8 or ((value and 255) shl 24))
        } else {
            // Any other length is taken as RGB and made fully opaque by setting the top alpha
            // byte.
            Color(value or 4278190080L)
        }
    }.getOrNull() ?: Color(default)
}
