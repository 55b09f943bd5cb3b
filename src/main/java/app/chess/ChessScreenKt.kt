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
import app.engine.Piece
import chess.PieceType
import chess.Player2
import app.navigation.NavAction
import app.navigation.NavRouteHandler
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.chess.ChessScreenContent
import app.chess.ConfirmSheet
import app.ui.EmojiChatButton
import app.ui.game.EmojiChatState
import app.ui.GamePanel
import app.ui.PlayerAvatar
import app.ui.rememberSeatRow
import app.voice.VoiceState
import app.voice.rememberGameVoice
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import org.json.JSONObject
import java.util.Locale

@Composable
fun ChessScreen(
    navigation: NavAction,
    routeHandler: NavRouteHandler,
    model: ChessViewModel = hiltViewModel()
) {
    val value = model.uiState.collectAsState().value
    // Shows a spinner until the view model provides a state.
    if (value == null) {
        ChessScreenContent(Modifier.fillMaxSize()) {
            CircularProgressIndicator()
        }
        return
    }
    val state = value.state.collectAsState()
    val context = LocalContext.current
    // Read once per composition. A missing or malformed theme file leaves boardJson null, so every
    // colour uses its default.
    val assets = remember {
        val boardJson = runCatching {
            context.assets.open("chess/chess-theme.json")
                .bufferedReader().readText()
                .let { JSONObject(it).optJSONObject("board") }
        }.getOrNull()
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
        val names = listOf("pawn", "rook", "knight", "bishop", "queen", "king")
        val fileNames = ArrayList<String>()
        for (name in names) {
            fileNames += "w_$name"
            fileNames += "b_$name"
        }
        // An image that fails to load is left out of the map, and that piece is then silently not
        // drawn. Keys take the form "w_pawn", matching the lowercased PieceType names used at the
        // lookups.
        val images = fileNames.mapNotNull { file ->
            runCatching {
                context.assets.open("chess/$file.png").use { android.graphics.BitmapFactory.decodeStream(it).asImageBitmap() }
            }.getOrNull()?.let { image -> file to image }
        }.toMap()
        colors to images
    }
    val colors: BoardColors = assets.first
    val pieceImages: Map<String, ImageBitmap> = assets.second
    val voiceChat = remember {
        val appContext = context.applicationContext
        VoiceState(appContext)
    }
    val soundEnabled = remember { mutableStateOf(voiceChat.enabled) }
    // Releases the voice resources when this screen leaves composition.
    DisposableEffect(Unit) { onDispose { voiceChat.release() } }
    val showResignDialog = remember { mutableStateOf(false) }
    val drawOffered = remember { mutableStateOf(false) }
    val isOnline = state.value.mode == ChessMode.ONLINE
    val isPlaying = state.value.phase == GamePhase2.PLAYING
    // During play, back asks for resignation instead of leaving immediately.
    val onBack: () -> Unit = {
        if (state.value.phase == GamePhase2.PLAYING) {
            showResignDialog.value = true
        } else {
            value.onBack(navigation)
        }
    }
    BackHandler(onBack = remember(onBack) { { onBack() } })
    // Keyed on moveSeq so the move sound fires once per move, not on every recomposition.
    LaunchedEffect(state.value.moveSeq) {
        voiceChat.onMove(state.value)
    }
    LaunchedEffect(state.value.phase) {
        voiceChat.onPhase(state.value.phase)
    }
    // Voice and emoji features need a room client. For other modes this is null.
    val client = value as? ChessRoomClient
    val voiceStart = { client?.onStart() }
    val remoteVoice = rememberGameVoice(isOnline && model.voiceEnabled, client, voiceStart, model.p1Name, model.p2Name)
    // The emoji row is only attached online.
    val emoji = rememberSeatRow(if (isOnline) client else null, model.p1Name)
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Restarts whenever the clock is re-stamped or the phase or countdown changes. It ticks every
    // 500 ms only while playing, so the displayed times freeze once the game stops.
    LaunchedEffect(state.value.clockAt, state.value.phase, state.value.countdownEndsAt) {
        now.longValue = System.currentTimeMillis()
        while (state.value.phase == GamePhase2.PLAYING) {
            kotlinx.coroutines.delay(500)
            now.longValue = System.currentTimeMillis()
        }
    }
    // Rounds up so a partial second still shows, e.g. 1500 ms left gives 2. Once the deadline has
    // passed the value is 0 or less, which hides the overlay.
    val secondsLeft = ((state.value.countdownEndsAt - now.longValue + 999) / 1000).toInt()
    val topSeat = state.value.bottom.opponent()
    ChessScreenContent(Modifier.fillMaxSize(), false) {
        Column(
            modifier = Modifier.fillMaxSize().padding(Spacing.large),
            verticalArrangement = Arrangement.spacedBy(Spacing.small)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.Close, null)
                }
                Spacer(Modifier.weight(1.0f))
                TextButton(onClick = { drawOffered.value = true }, enabled = isPlaying) {
                    Text("\u00bd")
                }
            }
            PlayerBar(state.value, topSeat, remainingTime(isOnline, state, now, topSeat), pieceImages, emoji, isOnline)
            Box(contentAlignment = Alignment.Center) {
                Board(state.value, colors, pieceImages) { row, col -> value.onSquareTap(row, col) }
                if (isPlaying && secondsLeft > 0) {
                    Text("$secondsLeft", color = AppColors.text, style = Typography.timer)
                }
            }
            val bottomSeat = state.value.bottom
            PlayerBar(state.value, bottomSeat, remainingTime(isOnline, state, now, bottomSeat), pieceImages, emoji, isOnline)
            MoveList(state.value.moves)
        }
    }
    if (state.value.result != null) {
        val sideToMove = state.value.sideToMove
        ConfirmSheet({ value.cancelPromotion() }) {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
                for (type in listOf(PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT)) {
                    val key = (if (sideToMove == Player2.WHITE) 'w' else 'b') + "_" + type.name.lowercase(Locale.ROOT)
                    pieceImages[key]?.let { image ->
                        Image(image, null, Modifier.size(Dimens.avatar).clickable { value.promote(type) })
                    }
                }
            }
        }
    }
    if (drawOffered.value) {
        val onDismiss = remember { { drawOffered.value = false } }
        ConfirmSheet(onDismiss) {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
                IconButton(onClick = { drawOffered.value = false }) {
                    Icon(Icons.Default.Close, null)
                }
                IconButton(onClick = {
                    drawOffered.value = false
                    value.offerDraw()
                }) {
                    Icon(Icons.Default.Check, null)
                }
            }
        }
    }
    if (showResignDialog.value) {
        val onDismiss = remember { { showResignDialog.value = false } }
        ConfirmSheet(onDismiss) {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
                IconButton(onClick = { showResignDialog.value = false }) {
                    Icon(Icons.Default.Close, null)
                }
                IconButton(onClick = {
                    showResignDialog.value = false
                    if (isOnline) {
                        value.resign()
                    }
                    value.onBack(navigation)
                }) {
                    Icon(Icons.Default.Check, null)
                }
            }
        }
    }
}

@Composable
fun Board(
    state: ChessUiState,
    colors: BoardColors,
    pieceImages: Map<String, ImageBitmap?>,
    onSquareTap: (Int, Int) -> Unit
) {
    val isFlipped = state.bottom == Player2.BLACK
    Box(
        modifier = Modifier.fillMaxWidth().aspectRatio(1.0f).shadow(Spacing.medium, AppShapes.small).clip(AppShapes.small).background(
            colors.frame).padding(Spacing.padding)
            .pointerInput(state.board, state.selected, state.legalTargets, isFlipped) {
                detectTapGestures { offset ->
                    val cell = size.width / 8f
                    // Clamped because a tap on the far edge can divide to 8.
                    val col = (offset.x / cell).toInt().coerceIn(0, 7)
                    val row = (offset.y / cell).toInt().coerceIn(0, 7)
                    // The tap is in screen cells, so a flipped board maps it back through 7 - row
                    // and 7 - col. This inverts the flip the Canvas applies when drawing.
                    if (isFlipped) onSquareTap(7 - row, 7 - col) else onSquareTap(row, col)
                }
            }) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val cell = size.width / 8
            for (index in state.board.indices) {
                // This assumes a 64-entry board in row-major order.
                val row = index / 8
                val col = index % 8
                val x = (if (isFlipped) 7 - col else col) * cell
                val y = (if (isFlipped) 7 - row else row) * cell
                drawRect(
                    color = if (index == state.selected) colors.selected else if ((row + col) % 2 == 0) colors.light else colors.dark,
                    topLeft = Offset(x, y),
                    size = Size(cell, cell)
                )
                val piece = state.board[index] ?: continue
                val key = (if (piece.color == Player2.WHITE) 'w' else 'b') + "_" + piece.type.name.lowercase(Locale.ROOT)
                pieceImages[key]?.let {
                    drawImage(it, dstOffset = IntOffset(x.toInt(), y.toInt()), dstSize = IntSize(cell.toInt(), cell.toInt()))
                }
            }
        }
    }
}

fun remainingTime(
    isOnline: Boolean,
    state: State<ChessUiState>,
    now: MutableLongState,
    seat: Player2
): Long? {
    val clocks = state.value.clocks
    // The clocks are indexed by seat.index, so with fewer than two entries neither seat has a
    // timer and the bar hides it.
    if (clocks.size < 2) {
        return null
    }
    val base = clocks[seat.index]
    // Only an online game ticks locally, and only for the side to move once the countdown is over.
    // Every other case shows the stored clock unchanged.
    return if (!isOnline || seat != state.value.sideToMove || now.longValue < state.value.countdownEndsAt) {
        base
    } else {
        // Subtracts the time elapsed since the clock was stamped, e.g. base 60000 at clockAt 1000
        // and now 16000 gives 45000. It is clamped so it never goes below zero.
        kotlin.math.max(base - (now.longValue - state.value.clockAt), 0L)
    }
}

@Composable
fun MoveList(list: List<String>) {
    val scroll = rememberScrollState()
    // Scrolls to the newest move each time the list grows.
    LaunchedEffect(list.size) {
        scroll.animateScrollTo(scroll.maxValue)
    }
    Row(modifier = Modifier.fillMaxWidth()
        .clip(AppShapes.small)
        .background(AppColors.surface)
        .horizontalScroll(scroll)
        .padding(horizontal = Spacing.small,
        vertical = Spacing.padding), horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
        // A placeholder keeps the row's height when no moves exist yet.
        if (list.isEmpty()) {
            Text(" ", style = Typography.body)
        }
        // Plies are paired into numbered moves, e.g. ["e4", "e5", "Nf3"] shows "1. e4 e5" and "2.
        // Nf3".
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
    val opponent = seat.opponent()
    // Pieces this seat has taken from the opponent, and those it has lost
    val mine = missingPieces(state.board, opponent)
    val theirs = missingPieces(state.board, seat)
    // Net material in pawn units, e.g. taking a rook and a pawn (6) while losing a knight (3)
    // gives 3. Kings have no entry and count 0.
    val advantage = (mine.sumOf { pieceValues[it] ?: 0 }) - (theirs.sumOf { pieceValues[it] ?: 0 })
    Row(modifier = Modifier.fillMaxWidth().clip(AppShapes.medium)
        .background(if (isActive) AppColors.active else AppColors.surface)
        .padding(Spacing.padding),
        verticalAlignment = Alignment.CenterVertically) {
        val anchorId = info?.playerId
        // The emoji anchor is registered only for a seat with a non-blank player id.
        val anchor = if (chatState != null && anchorId != null && !anchorId.isBlank()) {
            Modifier.onGloballyPositioned { chatState.setAnchor(anchorId, it) }
        } else {
            Modifier
        }
        PlayerAvatar(
            info?.photoUrl,
            info?.playerName,
            anchor,
            info?.playerId,
            Dimens.avatar + Spacing.small,
            if (isActive) AppColors.timerBg else null,
            info != null && info.isBot
        )
        Spacer(Modifier.width(Spacing.small))
        Column(modifier = Modifier.weight(1.0f)) {
            val suffix = if (state.showBotTag && info != null && info.isBot) {
                " \u00b7 " + stringResource(2131689624)
            } else {
                ""
            }
            Text((info?.playerName ?: "") + suffix, color = AppColors.text, overflow = TextOverflow.Ellipsis, maxLines = 1, style = Typography.body)
            Row(verticalAlignment = Alignment.CenterVertically) {
                for (type in mine.sortedByDescending { pieceValues[it] ?: 0 }) {
                    // Captured pieces belong to the opponent, so they are drawn in the opponent's
                    // colour.
                    val color = seat.opponent()
                    val key = (if (color == Player2.WHITE) 'w' else 'b') + "_" + type.name.lowercase(Locale.ROOT)
                    val bitmap = pieceImages[key]
                    if (bitmap != null) {
                        Image(bitmap, null, Modifier.size(Dimens.capturedPiece))
                    }
                }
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
            // Ceiling to whole seconds, so 61001 ms shows "1:02" and 0 ms shows "0:00".
            val seconds = (remaining + 999) / 1000
            Text(String.format("%d:%02d", seconds / 60, seconds % 60), color = if (isActive) AppColors.timer else AppColors.text, modifier = Modifier.clip(
                AppShapes.small).background(if (isActive) { if (seconds < 30) AppColors.timerLow else AppColors.timerBg } else AppColors.surface).padding(horizontal = Spacing.medium,
                vertical = Spacing.padding), style = Typography.timer)
        }
    }
}

@Composable
fun Results(
    state: ChessUiState,
    onRestart: () -> Unit,
    onHome: () -> Unit
) {
    val winner = state.winner
    val isPassAndPlay = state.mode == ChessMode.PASS_AND_PLAY
    // In pass-and-play both sides are local, so neither a win nor a loss is claimed and the winner
    // is named instead.
    val iWon = winner != null && !isPassAndPlay && state.localSides.contains(winner)
    val iLost = winner != null && !isPassAndPlay && !state.localSides.contains(winner)
    // A null winner takes the first title.
    val title = if (winner == null) {
        stringResource(2131690247)
    } else if (iWon) {
        stringResource(2131689743)
    } else if (!iLost) {
        stringResource(2131690257, state.seatFor(winner)?.playerName ?: "")
    } else {
        stringResource(2131690273)
    }
    // The winner's seat is listed last
    val seats = state.seats.filter { it.side != winner } + listOfNotNull(if (winner != null) state.seatFor(winner) else null)
    Box(modifier = Modifier.fillMaxSize().background(AppColors.scrim)
        .clickable { }, contentAlignment = Alignment.BottomCenter) {
        GamePanel(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars).padding(Spacing.large)) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(Spacing.small)
            ) {
                Text(title, color = if (iLost) AppColors.timerLow else AppColors.text, style = Typography.timer)
                for (player in seats) {
                    Text(player.playerName, color = if (player.side == winner) AppColors.timerBg else AppColors.text, style = Typography.body)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
                    IconButton(onClick = onHome) {
                        Icon(Icons.Default.Home, null)
                    }
                    IconButton(onClick = onRestart) {
                        Icon(Icons.Default.Refresh, null)
                    }
                }
            }
        }
    }
}

private val pieceValues: Map<PieceType, Int> = mapOf(
    PieceType.PAWN to 1,
    PieceType.KNIGHT to 3,
    PieceType.BISHOP to 3,
    PieceType.ROOK to 5,
    PieceType.QUEEN to 9
)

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
        // A promotion can leave more pieces of a type than the starting count. The max below then
        // reports none missing instead of a negative count, while the promoted pawn still counts
        // as missing. Kings are never listed.
        val onBoard = list.count { it != null && it.color == side && it.type == type }
        val missing = kotlin.math.max(count - onBoard, 0)
        result += java.util.Collections.nCopies(missing, type)
    }
    return result
}

fun parseColor(default: Long, hex: String?): Color {
    if (hex == null) {
        return Color(default)
    }
    val clean = hex.removePrefix("#")
    return kotlin.runCatching {
        val value = java.lang.Long.parseLong(clean, 16)
        if (clean.length == 8) {
            // Eight-digit hex is read as RRGGBBAA and rotated to Compose's AARRGGBB, so "FF000080"
            // becomes 0x80FF0000. Any other length is forced opaque, so "FFF" gives 0xFF000FFF.
            // Text that fails to parse falls back to the default.
            Color(value shr 8 or ((value and 255) shl 24))
        } else {
            Color(value or 4278190080L)
        }
    }.getOrNull() ?: Color(default)
}
