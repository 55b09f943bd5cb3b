// The first chess screen, a second copy of what ChessScreen (ChessScreen.kt, on ChessScreenContent), Board
// (ChessBoard.kt, on BoardDrawLambda and detectBoardTaps) and ChessResultsContent (ChessGamePanel) do: moved out of
// ChessScreenKt.kt, out of the build (out-of-build.txt).
package app.chess

import app.navigation.NavAction
import app.navigation.NavRouteHandler
import app.ui.GamePanel
import app.ui.rememberSeatRow
import app.voice.VoiceState
import app.voice.rememberGameVoice

/**
 * Shows a spinner until the view model has a session, then lays out the top player bar, the board
 * with its countdown, the bottom player bar and the move list, with confirm sheets for offering a
 * draw and for resigning.
 */
@Composable
fun ChessScreen(
    navigation: NavAction,
    routeHandler: NavRouteHandler,
    model: ChessViewModel = hiltViewModel()
) {
    val value = model.uiState.collectAsState().value
    // uiState stays null until the view model has a session; returning here means every later read
    // of value is non-null.
    if (value == null) {
        ChessScreenContent(Modifier.fillMaxSize()) {
            CircularProgressIndicator()
        }
        return
    }
    // Kept as a State and read through state.value inside the click lambdas, so a click sees the
    // phase at the moment of the click, not the phase at composition.
    val state = value.state.collectAsState()
    val context = LocalContext.current
    val assets = rememberBoardAssets()
    val colors: BoardColors = assets.first
    val pieceImages: Map<String, ImageBitmap> = assets.second
    val voiceChat = remember {
        val appContext = context.applicationContext
        VoiceState(appContext)
    }
    val soundEnabled = remember { mutableStateOf(voiceChat.enabled) }
    // The voice state is released when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { voiceChat.release() } }
    val showResignDialog = remember { mutableStateOf(false) }
    val drawOffered = remember { mutableStateOf(false) }
    val isOnline = state.value.mode == ChessMode.ONLINE
    val isPlaying = state.value.phase == GamePhase2.PLAYING
    // While the game is being played, back opens the resign sheet; in any other phase it leaves
    // through value.onBack at once.
    val onBack: () -> Unit = {
        if (state.value.phase == GamePhase2.PLAYING) {
            showResignDialog.value = true
        } else {
            value.onBack(navigation)
        }
    }
    BackHandler(onBack = remember(onBack) { { onBack() } })
    // Keyed on moveSeq, so onMove runs once for each new move rather than on every recomposition.
    LaunchedEffect(state.value.moveSeq) {
        voiceChat.onMove(state.value)
    }
    LaunchedEffect(state.value.phase) {
        voiceChat.onPhase(state.value.phase)
    }
    val client = value as? ChessRoomClient
    val voiceStart = { client?.onStart() }
    // Remote voice is switched on only for an online game whose view model has voice enabled.
    val remoteVoice = rememberGameVoice(isOnline && model.voiceEnabled, client, voiceStart, model.p1Name, model.p2Name)
    // Reactions get the room client only online; offline they are given null.
    val emoji = rememberSeatRow(if (isOnline) client else null, model.p1Name)
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Restarts whenever the clock, the phase or the countdown end changes; while playing, now is
    // refreshed every 500 ms, which drives both the countdown and remainingTime.
    LaunchedEffect(state.value.clockAt, state.value.phase, state.value.countdownEndsAt) {
        now.longValue = System.currentTimeMillis()
        while (state.value.phase == GamePhase2.PLAYING) {
            kotlinx.coroutines.delay(500)
            now.longValue = System.currentTimeMillis()
        }
    }
    // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, 0 ms gives 0, and
    // anything past the end gives 0 or less.
    val secondsLeft = ((state.value.countdownEndsAt - now.longValue + 999) / 1000).toInt()
    // The top bar shows the opponent of whichever side is at the bottom.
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
                // A draw can be offered only while playing; the button only opens the draw confirm
                // sheet further down.
                TextButton(onClick = { drawOffered.value = true }, enabled = isPlaying) {
                    Text("\u00bd")
                }
            }
            PlayerBar(state.value, topSeat, remainingTime(isOnline, state, now, topSeat), pieceImages, emoji, isOnline)
            Box(contentAlignment = Alignment.Center) {
                Board(state.value, colors, pieceImages) { row, col -> value.onSquareTap(row, col) }
                // The countdown number covers the board only while playing and while at least one
                // second remains.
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
                // Confirming closes the sheet first and then sends the draw offer.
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
                // Confirming resigns only in an online game; in every mode it then leaves through
                // value.onBack.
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

/**
 * Draws the 8x8 board from state.board in row-major order and maps taps back to board coordinates,
 * mirroring both axes when black is at the bottom.
 */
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
                    // Each cell is an eighth of the width: on an 800 px board a tap at (250, 10)
                    // gives col 2, row 0, and row 7, col 5 when flipped; coerceIn keeps edge taps
                    // within 0..7.
                    val col = (offset.x / cell).toInt().coerceIn(0, 7)
                    val row = (offset.y / cell).toInt().coerceIn(0, 7)
                    if (isFlipped) onSquareTap(7 - row, 7 - col) else onSquareTap(row, col)
                }
            }) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val cell = size.width / 8
            for (index in state.board.indices) {
                val row = index / 8
                val col = index % 8
                // Flipping mirrors both the row and the column, so index 0 is drawn at the bottom
                // right instead of the top left.
                val x = (if (isFlipped) 7 - col else col) * cell
                val y = (if (isFlipped) 7 - row else row) * cell
                // The selected square takes the selected colour; other squares are light when row
                // + col is even and dark otherwise.
                drawRect(
                    color = if (index == state.selected) colors.selected else if ((row + col) % 2 == 0) colors.light else colors.dark,
                    topLeft = Offset(x, y),
                    size = Size(cell, cell)
                )
                // An empty square keeps only its background.
                val piece = state.board[index] ?: continue
                // The image key joins a colour letter and the lowercased type, so a white queen is
                // "w_queen"; a key with no image draws nothing.
                val key = (if (piece.color == Player2.WHITE) 'w' else 'b') + "_" + piece.type.name.lowercase(Locale.ROOT)
                pieceImages[key]?.let {
                    drawImage(it, dstOffset = IntOffset(x.toInt(), y.toInt()), dstSize = IntSize(cell.toInt(), cell.toInt()))
                }
            }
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
    // In pass-and-play both flags stay false, so any win takes the title that names the winner's
    // seat; a game with no winner takes the first title.
    val iWon = winner != null && !isPassAndPlay && state.localSides.contains(winner)
    val iLost = winner != null && !isPassAndPlay && !state.localSides.contains(winner)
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
                // The title uses timerLow only when a local player lost.
                Text(title, color = if (iLost) AppColors.timerLow else AppColors.text, style = Typography.timer)
                for (player in seats) {
                    // The winner's name is drawn in timerBg, and every other name in the normal
                    // text colour.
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

