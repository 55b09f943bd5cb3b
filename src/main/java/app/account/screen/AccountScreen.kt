/*
 * Builds the account screen in Compose: a hero header with the avatar and name, two stat tiles, a
 * settings card, a product-info card and a delete-account button, with dialogs and a
 * blocked-players sheet drawn over them. AccountScreen reads its state from the view model
 * container's stateFlow and collects the container's sideEffectFlow once, turning navigation,
 * message and browser effects into navAction calls, snackbars or openLink. Local boolean flags
 * decide which dialog or sheet is composed. Setting a flag shows that dialog or sheet, and its
 * dismiss callback clears the flag. The smaller composables below give the rows, titles, tiles and
 * captions a shared look.
 */
package app.account.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.History
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.account.AccountViewModel
import app.helpers.isValidImageUrl
import app.ui.game.ButtonStyle
import app.ui.game.Pressable3D
import app.ui.game.ChunkyButton
import app.ui.game.KwCard as GameCard
import app.ui.game.StatusBarScrim
import app.ui.game.rememberTick
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import java.util.regex.Pattern
import app.ui.game.KwBottomSheet
import app.ui.game.KwDialog
import app.ui.game.KwHero
import app.ui.game.KwSnackbarHost
import app.account.screen.AccountState as AccountUiState
import app.account.screen.AccountSideEffect.NavigateBack
import app.account.screen.AccountSideEffect.NavigateToLogin
import app.account.screen.AccountSideEffect.OpenBrowser
import app.account.screen.AccountSideEffect.ShowError
import app.account.screen.AccountSideEffect.ShowMessage
import app.account.screen.AccountSideEffect.ShowMessageRes
import com.zalritec.khelwala.domain.repository.BlockedPlayer

// ===================================================================
//  MAIN SCREEN
// ===================================================================

@Composable
fun AccountScreen(
    navAction: NavAction,
    onHistoryClick: () -> Unit,
    onTrophyClick: () -> Unit,
    onToggle: () -> Unit,
    enabled: Boolean,
    appVersion: String,
    viewModel: AccountViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen whenever the container state changes, so every dialog
    // and card reads the latest uiState.
    val uiState by viewModel.container.stateFlow.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is remembered so the snackbar queue survives recomposition. The side-effect collector
    // writes to this instance and KwSnackbarHost displays it.
    val snackbarHostState = remember { SnackbarHostState() }
// Dialog States
    var showConfirmDelete by remember { mutableStateOf(false) }
// State for Language Dialog
    var showLanguageDialog by remember { mutableStateOf(false) }
    var editingName by remember { mutableStateOf(false) }
    var showAvatarDialog by remember { mutableStateOf(false) }
    var showBlockedSheet by remember { mutableStateOf(false) }

    // The sheet is composed only while the flag is true. Its onDismiss clears the flag, which
    // removes it from composition.
    if (showBlockedSheet) {
        BlockedPlayersSheet(
            uiState = uiState,
            unblockAction = viewModel::unblockPlayer,
            blockAction = viewModel::blockedUsersSection,
            onDismiss = { showBlockedSheet = false }
        )
    }
    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves. Effects are handled one at a time, and showSnackbar suspends until its
    // snackbar is gone, so later effects wait. NavigateBack and NavigateToLogin both end in the
    // same navAction. Any other effect is handed to a freshly built UiEventCollector.
    LaunchedEffect(Unit) {
        viewModel.container.sideEffectFlow.collect { effect ->
            when (effect) {
                is NavigateBack -> navAction()
                is NavigateToLogin -> navAction()
                is ShowMessage -> snackbarHostState.showSnackbar(effect.message)
                is ShowMessageRes -> snackbarHostState.showSnackbar(context.getString(effect.id))
                is ShowError -> snackbarHostState.showSnackbar(effect.message)
                is OpenBrowser -> openLink(context, effect.url)
                else -> UiEventCollector(0, scope, context, navAction, snackbarHostState).emit(effect)
            }
        }
    }
    // GetContent hands back a nullable Uri, which is null when the user backs out of the picker.
    // That value goes straight to updateUserAvatar.
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = viewModel::updateUserAvatar
    )
    val pickAvatar: () -> Unit = { imagePickerLauncher.launch("image/*") }
    // This one check decides two things: whether tapping the avatar opens the options dialog, and
    // what AvatarDialogContent is told about the current avatar.
    val hasCustomAvatar = isValidImageUrl(uiState.avatarUrl)

    //  DIALOGS
    if (showConfirmDelete) {
        // Dismissal is ignored while uiState.isDeleting is true, so the dialog stays open until
        // the deletion finishes.
        KwDialog(
            onDismiss = { if (!uiState.isDeleting) showConfirmDelete = false },
            title = stringResource(id = R.string.account_delete_confirm_title),
            trailing = { Icon(Icons.Rounded.DeleteForever, contentDescription = null) }
        ) {
            AccountDialogContent(uiState, { showConfirmDelete = false }, viewModel)
        }
    }
    if (showLanguageDialog) {
        KwDialog(
            onDismiss = { showLanguageDialog = false },
            title = stringResource(id = R.string.account_language_title)
        ) {
            LanguageOptionsContent(uiState, scope, { showLanguageDialog = false }, viewModel)
        }
    }
    if (editingName) {
        // This remember lives inside the if block, so the draft is dropped when the dialog closes
        // and is seeded again from the current userName on each opening. Validity is checked on
        // the trimmed draft. For example, "ab" passes, " a " trims to "a" and fails on length, and
        // "john doe" fails the pattern because of the space.
        var nickname by remember { mutableStateOf(uiState.userName) }
        // 2 to 20 characters after trimming, only letters, digits and underscores
        val valid = nickname.trim().length in 2..20 && Pattern.compile("^[a-zA-Z0-9_]+$").matcher(nickname.trim()).matches()
        KwDialog(
            onDismiss = { editingName = false },
            title = stringResource(id = R.string.account_edit_name_title)
        ) {
            EditNameContent(valid, nickname, { nickname = it }, viewModel, { editingName = false })
        }
    }
    if (showAvatarDialog) {
        KwDialog(
            onDismiss = { showAvatarDialog = false },
            title = stringResource(id = R.string.account_avatar_title)
        ) {
            AvatarDialogContent(hasCustomAvatar, pickAvatar, { showAvatarDialog = false }, viewModel)
        }
    }
    // With a custom avatar the options dialog opens, otherwise the picker starts directly
    val onAvatarClick: () -> Unit = {
        if (hasCustomAvatar) {
            showAvatarDialog = true
        } else {
            pickAvatar()
        }
    }

    // The same scroll state drives the column's scrolling and the status-bar scrim further down.
    val scrollState = rememberScrollState()
    // The Box stacks the scrim and the snackbar host above the scrolling column, so both stay in
    // place while the content moves.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState), horizontalAlignment = Alignment.Start) {
            KwHero {
                AccountHeroContent(
                    onAvatarClick = onAvatarClick,
                    profileState = uiState,
                    hasAvatar = hasCustomAvatar,
                    onEditClick = { editingName = true }
                )
            }
            Column(modifier = Modifier.padding(Spacing.screenPadding, 0.dp), verticalArrangement = Arrangement.Top) {
                SectionTitle(stringResource(id = R.string.account_stats_section))
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                    // Each tile takes weight 1f, so the two split the row width equally after the
                    // Spacing.md gap between them.
                    StatTile(Icons.Rounded.History, stringResource(id = R.string.account_stat_games), stringResource(id = R.string.account_stat_history), AppColors.statA, AppColors.statB, onHistoryClick, Modifier.weight(1f))
                    StatTile(Icons.Rounded.EmojiEvents, stringResource(id = R.string.account_stat_badges), stringResource(id = R.string.account_stat_progress), AppColors.statC, AppColors.statD, onTrophyClick, Modifier.weight(1f))
                }
                SectionTitle(stringResource(id = R.string.account_settings_section))
                // SettingsCardContent returns a content block rather than drawing itself. It is
                // invoked at once with the card's receiver scope through (this).
                GameCard(modifier = Modifier.fillMaxWidth(), padding = Spacing.xs) {
                    SettingsCardContent(
                        enabled = enabled,
                        appVersion = appVersion,
                        onToggle = onToggle,
                        uiState = uiState,
                        onLanguageClick = { showLanguageDialog = true },
                        viewModel = viewModel,
                        onBlockedPlayersClick = { showBlockedSheet = true },
                        context = context
                    )(this)
                }
                SectionTitle(stringResource(id = R.string.account_product_info_section))
                GameCard(modifier = Modifier.fillMaxWidth(), padding = Spacing.xs) {
                    // AppInfoCardContent follows the same pattern: it builds a block for the card
                    // scope, and that block is applied immediately.
                    AppInfoCardContent(context)(this)
                }
                Spacer(Modifier.height(Spacing.xl))
                ChunkyButton(
                    text = stringResource(id = R.string.account_delete_account),
                    onClick = { showConfirmDelete = true },
                    modifier = Modifier.fillMaxWidth(),
                    style = ButtonStyle.Secondary,
                    icon = Icons.Rounded.DeleteForever,
                    height = Dimens.buttonHeight
                )
                Spacer(Modifier.height(Spacing.xl))
            }
        }
        // The scrim appears once the column has scrolled off its top edge (value above 0) and
        // hides again at the top.
        StatusBarScrim(visible = scrollState.value > 0)
        // The host is aligned to the bottom centre of the Box, so snackbars sit over the content
        // regardless of scroll position.
        KwSnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}

@Composable
fun BlockedPlayersSheet(
    uiState: AccountUiState,
    unblockAction: (BlockedPlayer) -> Unit,
    blockAction: () -> Unit,
    onDismiss: () -> Unit
) {
    KwBottomSheet(onDismiss = onDismiss) {
        Column(Modifier.padding(horizontal = Spacing.screenPadding)) { BlockedPlayersSheetContent(uiState, blockAction, unblockAction) }
    }
}

//  COMPONENTS

@Composable
fun SectionTitle(text: String) {
    Text(
        text = text,
        color = AppColors.textPrimary,
        style = Typography.sectionTitle,
        modifier = Modifier.padding(start = Spacing.xs, top = Spacing.lg, bottom = Spacing.sm)
    )
}

@Composable
fun StatTile(icon: ImageVector, label: String, value: String, hextop: Color, hexbot: Color, onClick: () -> Unit, modifier: Modifier) {
    // The gradient uses tileStart for both stops, which gives a flat fill. The tile height is
    // Dimens.statHeight plus Spacing.xxl. Inside the tile, hextop tints the icon and hexbot
    // colours the label.
    Pressable3D(
        onClick,
        modifier.height(Dimens.statHeight + Spacing.xxl),
        Brush.verticalGradient(listOf(AppColors.tileStart, AppColors.tileStart)),
        AppColors.tileOverlay,
        AppShapes.tile,
        Dimens.borderWidth,
        AppColors.divider,
        label = label
    ) {
        Icon(icon, null, tint = hextop)
        Text(label, color = hexbot)
        Text(value)
    }
}

@Composable
fun PublisherLine(text: String, onClick: () -> Unit) {
    // Only the first occurrence of this phrase is styled. The onClick is attached to the whole
    // Text, not just the styled span.
    val link = "Example Studio"
    val idx = text.indexOf(link)
    val txt = buildAnnotatedString {
        // If the phrase is missing, the text is shown unstyled and the builder returns early.
        if (idx < 0) { append(text); return@buildAnnotatedString }
        // For example, with "Made by Example Studio." idx is 8, so "Made by " stays plain, the
        // 14-character phrase is styled, and the tail starts at index 22 with ".".
        append(text.substring(0, idx))
        withStyle(SpanStyle(color = AppColors.accent, fontWeight = FontWeight.SemiBold, textDecoration = TextDecoration.Underline)) { append(link) }
        append(text.substring(idx + link.length))
    }
    Text(
        text = txt,
        color = AppColors.textSecondary,
        style = Typography.caption,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = Spacing.xxs)
    )
}

@Composable
fun RowDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = Spacing.md),
        color = AppColors.divider
    )
}

@Composable
fun SettingsRow(
    icon: ImageVector,
    label: String,
    value: String? = null,
    onClick: () -> Unit
) {
    // The callback from rememberTick runs before onClick on every tap of the row.
    val haptic = rememberTick()

    // clip comes before clickable so the press feedback is bounded by the card shape. padding
    // comes after clickable so the padded area still counts as part of the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.card)
            .clickable {
                haptic()
                onClick()
            }
            .padding(horizontal = Spacing.md, vertical = Spacing.md),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(Dimens.icon),
            tint = AppColors.icon
        )
        Spacer(Modifier.width(Spacing.md))
        // weight(1f) lets the label take the leftover width, which pushes the optional value and
        // the chevron to the end. maxLines = 1 keeps the row to a single line.
        Text(
            text = label,
            color = AppColors.textPrimary,
            maxLines = 1,
            style = Typography.row,
            modifier = Modifier.weight(1f)
        )
        // A null value leaves out the trailing text entirely. The chevron is drawn in either case.
        if (value != null) {
            Text(
                text = value,
                color = AppColors.textSecondary,
                maxLines = 1,
                style = Typography.caption,
                modifier = Modifier.padding(start = Spacing.sm)
            )
        }
        Icon(
            imageVector = Icons.Rounded.ChevronRight,
            contentDescription = null,
            modifier = Modifier,
            tint = AppColors.chevron
        )
    }
}

/**
 * openLink starts an ACTION_VIEW intent for the parsed URI. Any exception from startActivity, such
 * as when no installed app can handle the URI, is caught and ignored, so the caller gets no signal
 * when nothing opens.
 */
fun openLink(context: Context, url: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
    }
}
