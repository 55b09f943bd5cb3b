/*
 * Provides the shared Compose building blocks for game screens: a drifting gradient background, 3D
 * push buttons, chips, cards, dialogs, sheets, hero headers and avatars, all drawn from the theme
 * tokens. Three patterns recur. rememberReduceMotion is read by the animated pieces (background,
 * press sink, dialog entrance) so they skip or zero their motion when the system animator scale is
 * 0. rememberTick gives clickable pieces a haptic tick before their callback runs. The raised look
 * draws the shape a second time, shifted down into reserved bottom padding: Pressable3D does this
 * for ChunkyButton and RoundIconButton, and KwCard, which KwDialog reuses, does it as a fixed
 * slab.
 */
package app.ui.game

import android.provider.Settings
import android.view.HapticFeedbackConstants
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.R
import app.bot.Avatar
import app.bot.AvatarPalette
import app.bot.InitialAvatar
import app.bot.PhotoAvatar
import app.helpers.initialOf
import app.helpers.parseBotIndex
import app.helpers.pickByStringHash
import app.helpers.resolveImageUrl
import app.helpers.selectBotValue
import app.ui.theme.AppColors
import app.ui.theme.AppFonts
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.HubBrushes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Shared in-game primitives built on the theme tokens.
 */

/** True when the system animator duration scale is 0, i.e. the user turned animations off. */
@Composable
fun rememberReduceMotion(): Boolean {
    // The context is captured once by the remember block below, so the setting is read a single
    // time while this call site stays in composition, not on every recomposition.
    val context = LocalContext.current
    // With no key, a change to the system setting is only picked up when the caller leaves and
    // re-enters composition.
    return remember {
        // Any exception from the settings lookup is swallowed and treated as motion allowed
        // (false). A missing value defaults to scale 1, which also counts as motion allowed.
        runCatching {
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ) == 0f
        }.getOrDefault(false)
    }
}

/** A haptic tick bound to the current view. */
@Composable
fun rememberTick(): () -> Unit {
    val view = LocalView.current
    // Keyed on the view so the lambda is rebuilt if the host view changes. Otherwise callers get
    // the same lambda instance across recompositions. The feedback goes through the view, so the
    // platform decides whether it actually vibrates.
    return remember<() -> Unit>(view) {
        { view.performHapticFeedback(HapticFeedbackConstants.GESTURE_START) }
    }
}

// ── Board surfaces ──────────────────────────────────────────────────────────

/**
 * The screen background, optionally clipped to [shape]. With [animate] set the
 * background drifts while the screen is started, unless reduced motion is on.
 */
@Composable
fun GameBackground(
    modifier: Modifier,
    animate: Boolean = false,
    shape: Shape? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val reduceMotion = rememberReduceMotion()
    val owner = LocalLifecycleOwner.current
    // Phase runs from 0 to 1 and sets how far down the gradient band has slid. It is remembered
    // with no key, so it keeps its value when animate flips off, and the background freezes at
    // that point instead of snapping back.
    val phase = remember { Animatable(0f) }

    // The effect exists only while both conditions hold. When either turns false it leaves
    // composition and its coroutine is cancelled.
    if (animate && !reduceMotion) {
        LaunchedEffect(owner) {
            // repeatOnLifecycle cancels the animation when the owner drops below STARTED and
            // relaunches it on return. animateTo then continues from the phase it stopped at.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Uses tween's default duration with the restart repeat mode, so after reaching 1
                // the phase jumps back to 0 and the band starts again from the top.
                phase.animateTo(1f, infiniteRepeatable(tween(easing = LinearEasing)))
            }
        }
    }

    Box(
        modifier = modifier
            .then(if (shape != null) Modifier.clip(shape) else Modifier)
            .drawWithCache {
                // Reading phase.value here, in the draw lambda, means each animation frame only
                // redraws this box. Neither the Box nor its content recomposes.
                onDrawBehind {
                    // Example: on a 1000px tall box at phase 0.25, shift is 250. The gradient
                    // spans from -750 to 1250, and its middle stop (surface) sits at y=250. At
                    // phase 0 the surface stop is at the top edge; at phase 1 it reaches the
                    // bottom.
                    val shift = size.height * phase.value
                    drawRect(
                        Brush.verticalGradient(
                            listOf(AppColors.shade, AppColors.surface, AppColors.shade),
                            startY = shift - size.height,
                            endY = shift + size.height,
                        ),
                    )
                }
            },
        content = content,
    )
}

// ── Buttons ─────────────────────────────────────────────────────────────────

/**
 * The 3D button renderer: a [face] brush over a [shadow] slab of the same
 * shape. Pressing sinks the face by [offset] into the slab.
 */
@Composable
fun Pressable3D(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    face: Brush,
    shadow: Color,
    shape: Shape,
    offset: Dp = Dimens.pressDepth,
    color: Color? = null,
    enabled: Boolean = true,
    label: String? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // Created once per call and handed to clickable, so the pressed state below reflects this
    // box's own touches. Pressed is derived from that source rather than from any visual
    // indication, because indication is null.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val reduceMotion = rememberReduceMotion()
    // The face sinks by the full offset only while pressed and enabled. With reduced motion the
    // tween is 0 ms, so the face snaps instead of sliding; otherwise it takes 80 ms.
    val pressOffset by animateDpAsState(
        targetValue = if (pressed && enabled) offset else Spacing.none,
        animationSpec = tween(if (reduceMotion) 0 else 80),
        label = "press",
    )
    val tick = rememberTick()

    // Modifier order matters here. The bottom padding reserves room for the slab, drawBehind
    // paints the slab before the offset is applied, and the offset then moves only what follows
    // it. Because clip, background, border and clickable all come after the offset, they travel
    // with the face and the touch target sinks with it.
    Box(
        modifier = modifier
            .padding(bottom = offset)
            // The slab stays in place below the face; only the face moves.
            .drawBehind {
                // Inside drawBehind, size is the face area (the box minus the bottom padding).
                // Shifting the same outline down by offset makes it stick out exactly offset below
                // the face. When fully pressed, the face covers it completely.
                translate(top = offset.toPx()) {
                    drawOutline(shape.createOutline(size, layoutDirection, this), shadow)
                }
            }
            .offset(y = pressOffset)
            .clip(shape)
            .background(face)
            .then(if (color != null) Modifier.border(Dimens.border, color, shape) else Modifier)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClickLabel = label,
                role = Role.Button,
                onClick = { tick(); onClick() },
            ),
        contentAlignment = Alignment.Center,
        content = content,
    )
}

/**
 * Chunky 3D button. [style] picks the face, slab, label and rim colours;
 * [raised] keeps it from being pressed; [loading] shows a spinner in place of
 * the icon and keeps it from being pressed too. [fontSize], when given,
 * replaces the label style's size.
 */
@Composable
fun ChunkyButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.Play,
    icon: ImageVector? = null,
    trailing: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    raised: Boolean = false,
    height: Dp = Dimens.chunkyHeight,
    loading: Boolean = false,
    fontSize: TextUnit = TextUnit.Unspecified,
) {
    // A when used as an expression has no else here, so every ButtonStyle value must have a
    // branch. Play and Primary share one palette, and so do Alert and Danger.
    val palette = when (style) {
        ButtonStyle.Play, ButtonStyle.Primary -> ButtonPalette(
            HubBrushes.play, AppColors.playDepth, AppColors.ink, null,
        )
        ButtonStyle.Pay -> ButtonPalette(
            HubBrushes.gold, AppColors.shade, AppColors.onColor, null,
        )
        // The single colour c fills two of the four palette slots.
        ButtonStyle.Success -> {
            val c = AppColors.green
            ButtonPalette(HubBrushes.green, c, AppColors.muted, c)
        }
        ButtonStyle.Alert, ButtonStyle.Danger -> ButtonPalette(
            HubBrushes.red, AppColors.redDepth, AppColors.onColor, AppColors.redEdge,
        )
        ButtonStyle.Dark -> ButtonPalette(
            HubBrushes.dark, AppColors.darkDepth, AppColors.onColor, null,
        )
        ButtonStyle.Secondary -> ButtonPalette(
            HubBrushes.card, AppColors.cardShadow, AppColors.ink, AppColors.edge,
        )
        ButtonStyle.Ghost -> ButtonPalette(
            SolidColor(AppColors.surface), AppColors.edge, AppColors.accentText, AppColors.outline,
        )
    }

    // The height adds pressDepth because Pressable3D uses that as its default offset and pads the
    // bottom by it. For example, height 56.dp with a 4.dp depth gives a 60.dp box whose face is
    // 56.dp. A raised or loading button passes enabled=false, so it neither sinks nor responds to
    // clicks.
    Pressable3D(
        onClick = onClick,
        modifier = modifier.height(Dimens.pressDepth + height),
        face = palette.face,
        shadow = palette.shadow,
        shape = AppShapes.chunky,
        color = palette.rim,
        enabled = enabled && !raised && !loading,
    ) {
        // The half alpha follows only enabled. Raised and loading buttons stay at full opacity
        // even though they ignore clicks.
        Row(
            modifier = Modifier.graphicsLayer { alpha = if (enabled) 1f else 0.5f },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Loading takes priority: while it is true the icon is not drawn even if one is given,
            // so the row width stays close to the icon layout.
            if (loading) {
                CircularProgressIndicator(Modifier.size(Dimens.iconSmall), color = palette.text, strokeWidth = 2.dp)
                Spacer(Modifier.width(Spacing.xs))
            } else if (icon != null) {
                Icon(icon, null, modifier = Modifier.size(Dimens.iconSmall), tint = palette.text)
                Spacer(Modifier.width(Spacing.xs))
            }
            Text(
                text = text,
                color = palette.text,
                maxLines = 1,
                fontSize = fontSize,
                style = Typography.button,
            )
            // The trailing slot sits after the label with the same xs gap the leading icon uses.
            if (trailing != null) {
                Spacer(Modifier.width(Spacing.xs))
                trailing()
            }
        }
    }
}

/**
 * Single-line outlined text field in the theme's colours. [supportingText]
 * shows under the field; [isError] turns the outline to the error colour.
 */
@Composable
fun KwTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    isError: Boolean = false,
    supportingText: (@Composable () -> Unit)? = null,
) {
    // Passing null for leadingIcon leaves the field's leading slot empty. Otherwise the vector is
    // wrapped in an Icon with no content description, because the label already names the field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = Typography.body,
        label = { Text(label) },
        leadingIcon = leadingIcon?.let { { Icon(it, null) } },
        supportingText = supportingText,
        isError = isError,
        singleLine = true,
        shape = AppShapes.field,
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = AppColors.primary,
            focusedBorderColor = AppColors.primary,
            unfocusedBorderColor = AppColors.outline,
            focusedLabelColor = AppColors.primary,
        ),
    )
}

/** Round icon button on the 3D renderer; [contentDescription] doubles as the click label. */
@Composable
fun RoundIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = Dimens.roundButton,
) {
    // The box is size plus roundDepth, and that depth is passed as the press offset. The extra
    // depth becomes Pressable3D's bottom padding, and the slab is drawn into it.
    Pressable3D(
        onClick = onClick,
        modifier = modifier.size(size + Dimens.roundDepth),
        face = HubBrushes.green,
        shadow = AppColors.panel,
        shape = CircleShape,
        offset = Dimens.roundDepth,
        label = contentDescription,
    ) {
        // The glyph is half the requested size, centred by Pressable3D's content alignment.
        Icon(icon, contentDescription, modifier = Modifier.size(size * 0.5f))
    }
}

/** The die glyph shown on play buttons. */
@Composable
fun PlayDieIcon(size: Dp = Dimens.dieIcon) {
    Canvas(Modifier.size(size)) {
        // Using the smaller dimension keeps the die square if the canvas is not square; it is then
        // drawn from the top-left corner.
        val side = this.size.minDimension
        drawRoundRect(color = AppColors.white, cornerRadius = CornerRadius(side * 0.2f))
        val pip = side * 0.09f
        // Three pips on the top-left to bottom-right diagonal. For a 24px side the pips have
        // radius 2.16 and centres at 6.72, 12 and 17.28 on both axes.
        for (f in listOf(0.28f, 0.5f, 0.72f)) {
            drawCircle(AppColors.ink, radius = pip, center = Offset(side * f, side * f))
        }
    }
}

/** A Lottie [emoji] on a rounded tile of [background]. */
@Composable
fun EmojiIcon(emoji: EmojiAsset, background: Color, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.size(Dimens.emojiIcon).clip(AppShapes.card).background(background),
        contentAlignment = Alignment.Center,
    ) {
        // The animation fills 80% of the tile, leaving a margin of background around it.
        KwLottie(emoji, Modifier.fillMaxSize(0.8f))
    }
}

// ── Chips & eyebrows ────────────────────────────────────────────────────────

/**
 * Pill chip with an optional leading icon. [compact] uses the tighter
 * horizontal padding and the compact text style; [kind] picks the colours.
 */
@Composable
fun KwChip(
    text: String,
    modifier: Modifier = Modifier,
    kind: DiceVisualState = DiceVisualState.Neutral,
    icon: ImageVector? = null,
    compact: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // A when expression with no else, so each DiceVisualState value must map to a background and
    // foreground pair.
    val (bg, fg) = when (kind) {
        DiceVisualState.Neutral -> AppColors.chipBg to AppColors.chipText
        DiceVisualState.Selected -> AppColors.chipSelected to AppColors.chipTextOnFill
        DiceVisualState.Spent -> AppColors.chipSpent to AppColors.chipTextOnFill
        DiceVisualState.Ineligible -> AppColors.chipIneligible to AppColors.chipTextOnFill
        DiceVisualState.OnDark -> AppColors.goldSoft to AppColors.onColor
    }
    val tick = rememberTick()
    // The chip is only clickable when a callback is given, and the tick plays before the callback.
    val tickClick = if (onClick != null) {
        Modifier.clickable { tick(); onClick() }
    } else Modifier
    val hPad = if (compact) Spacing.sm else Spacing.md
    // Clip comes before background so the fill takes the pill shape. Clickable comes before
    // padding so the padded area is tappable too.
    Row(
        modifier = modifier
            .clip(AppShapes.pill)
            .background(bg)
            .then(if (kind == DiceVisualState.OnDark) {
                // Only the OnDark chip gets this hairline rim, which separates its fill from a
                // dark backdrop.
                Modifier.border(Dimens.hairline, AppColors.onDarkEdge, AppShapes.pill)
            } else Modifier)
            .then(tickClick)
            .padding(horizontal = hPad, vertical = Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, null, modifier = Modifier.size(Dimens.iconSmall), tint = fg)
            Spacer(Modifier.width(Spacing.xs))
        }
        Text(
            text = text,
            color = fg,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = if (compact) Typography.chipCompact else Typography.chip,
        )
    }
}

/** Pill chip; [onClick], when set, makes it tappable with a haptic tick. */
@Composable
fun GameChip(
    text: String,
    modifier: Modifier = Modifier,
    bg: Color = AppColors.gold,
    fg: Color = AppColors.ink,
    onClick: (() -> Unit)?,
) {
    // The clickable is added only when onClick is non-null. The parameter has no default, so each
    // caller must pass a callback or null.
    val tick = rememberTick()
    val tickClick = if (onClick != null) {
        Modifier.clickable { tick(); onClick() }
    } else Modifier
    // Vertical padding is xs plus xxs, slightly taller than KwChip, with no compact variant.
    Box(
        modifier = modifier
            .clip(AppShapes.pill)
            .background(bg)
            .then(tickClick)
            .padding(horizontal = Spacing.md, vertical = Spacing.xs + Spacing.xxs),
    ) {
        Text(text, color = fg, maxLines = 1, style = Typography.chip)
    }
}

/**
 * Uppercased pill label; active swaps the muted text and panel fill for gold text on a soft gold
 * fill. Kotlin's uppercase() is locale-invariant, so the result does not depend on the device
 * language.
 */
@Composable
fun Eyebrow(text: String, active: Boolean, modifier: Modifier = Modifier) {
    Text(
        text = text.uppercase(),
        color = if (active) AppColors.gold else AppColors.muted,
        style = Typography.eyebrow,
        modifier = modifier
            .clip(AppShapes.pill)
            .background(if (active) AppColors.goldSoft else AppColors.panel)
            .padding(horizontal = Spacing.md, vertical = Spacing.xs),
    )
}

// ── Shared primitives ───────────────────────────────────────────────────────

/** Surface card with a flat drop slab drawn under it. */
@Composable
fun KwCard(
    modifier: Modifier,
    padding: Dp = Spacing.xl,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Uses the same slab technique as Pressable3D, but the card never moves. Bottom padding of
    // cardDepth holds the edge-coloured copy of the card shape.
    Column(
        modifier = modifier
            .padding(bottom = Dimens.cardDepth)
            // The slab is drawn into the bottom padding.
            .drawBehind {
                // Size here excludes the bottom padding, so the shifted outline sticks out exactly
                // cardDepth below the card.
                translate(top = Dimens.cardDepth.toPx()) {
                    drawOutline(AppShapes.card.createOutline(size, layoutDirection, this), AppColors.edge)
                }
            }
            .clip(AppShapes.card)
            .background(AppColors.surface)
            .border(Dimens.border, AppColors.edge, AppShapes.card)
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        content = content,
    )
}

/** Indeterminate loading spinner. */
@Composable
fun KwSpinner(modifier: Modifier = Modifier, onDark: Boolean = false) {
    CircularProgressIndicator(
        modifier = modifier.size(Dimens.spinner),
        color = if (onDark) AppColors.gold else AppColors.grey,
        strokeWidth = 3.dp,
    )
}

/** Snackbar host for screen-level feedback. */
@Composable
fun KwSnackbarHost(state: SnackbarHostState, modifier: Modifier) {
    // The padding applies around every snackbar this host shows, keeping it off the screen edges.
    SnackbarHost(
        state,
        modifier = modifier.padding(Spacing.lg),
    ) { data ->
        Snackbar(
            snackbarData = data,
            shape = AppShapes.card,
            containerColor = AppColors.ink,
            contentColor = AppColors.white,
        )
    }
}

/** The app logo on a rounded white tile. */
@Composable
fun KwLogo(modifier: Modifier = Modifier, size: Dp) {
    // The inner padding scales with the tile. For example, an 80.dp tile gets 4.8.dp on each side,
    // leaving a 70.4.dp area for the image.
    Box(
        modifier = modifier
            .size(size)
            .clip(AppShapes.logo)
            .background(AppColors.white)
            .padding(size * 0.06f),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.logo),
            contentDescription = "Playhub",
            modifier = Modifier.fillMaxSize().clip(AppShapes.logoInner),
            contentScale = ContentScale.Fit,
        )
    }
}

/** Modal bottom sheet with the app's sheet shape; always opens fully expanded. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KwBottomSheet(
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // skipPartiallyExpanded removes the half-open state, so the sheet opens straight to full
    // height and a downward drag dismisses it rather than stopping halfway.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = AppShapes.sheet,
        containerColor = AppColors.surface,
        dragHandle = {
            Box(
                Modifier
                    .padding(vertical = Spacing.md)
                    .size(width = 32.dp, height = 4.dp)
                    .clip(AppShapes.pill)
                    .background(AppColors.edge),
            )
        },
        content = { content() },
    )
}

// ── Hero ────────────────────────────────────────────────────────────────────

/** Full-width hero block on the shared background. */
@Composable
fun KwHero(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The animate flag is not set, so the hero gradient stays static at phase 0.
    GameBackground(
        modifier = modifier.fillMaxWidth(),
        shape = AppShapes.hero,
    ) {
        // Status bar padding applies to the content only. The clipped background still extends
        // behind the status bar.
        Column(
            Modifier.statusBarsPadding().padding(Spacing.xl),
            content = content,
        )
    }
}

/** Hero header with optional back button, subtitle and trailing actions. */
@Composable
fun KwHeroHeader(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    KwHero {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (onBack != null) {
                RoundIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Back", onBack)
                Spacer(Modifier.width(Spacing.md))
            }
            // Weight 1 lets the text column take all leftover width, which pins actions to the end
            // and lets long titles ellipsize instead of pushing actions off screen.
            Column(Modifier.weight(1f)) {
                Text(title, color = AppColors.white, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (subtitle != null) {
                    Text(subtitle, color = AppColors.muted, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            actions()
        }
    }
}

// ── Identity ────────────────────────────────────────────────────────────────

/**
 * Player avatar: the photo when [photoUrl] resolves, else the initial on a
 * colour from [fallbackKey] (or [name]). Bots get a bot face on a shade of
 * their colour instead of the initial.
 */
@Composable
fun KwAvatar(
    photoUrl: String?,
    name: String?,
    modifier: Modifier = Modifier,
    fallbackKey: String? = null,
    size: Dp,
    ring: Color? = null,
    isBot: Boolean = false,
    fallbackIndex: Int = 0,
) {
    // Photo when resolveImageUrl returns a non-null URL, initial otherwise. The colour key is
    // fallbackKey when it is not blank, else name, else an empty string, so a blank fallbackKey
    // does not override name.
    val resolved: Avatar = remember(photoUrl, name, fallbackKey) {
        val url = resolveImageUrl(photoUrl, "https://api.app.example")
        if (url != null) {
            PhotoAvatar(url)
        } else {
            InitialAvatar(
                initialOf(name),
                pickByStringHash(fallbackKey?.takeIf { it.isNotBlank() } ?: name ?: ""),
            )
        }
    }
    // Keyed on photoUrl as well as the index because selectBotValue reads both.
    val botColor = remember(photoUrl, fallbackIndex) {
        Color(selectBotValue(fallbackIndex, photoUrl))
    }
    // A bot face is shown if the caller says so, or if parseBotIndex recognises the photo URL,
    // even when isBot is false.
    val showBot = isBot || parseBotIndex(photoUrl) != null
    // The initial is also drawn under a photo, so it is built for photos too.
    val initial = remember(resolved, name, fallbackKey) {
        // Reuses the remembered InitialAvatar when there is no photo. Otherwise it builds one with
        // the same key rule, so the letter colour matches what the no-photo case would show.
        resolved as? InitialAvatar ?: InitialAvatar(
            initialOf(name),
            pickByStringHash(fallbackKey?.takeIf { it.isNotBlank() } ?: name ?: ""),
        )
    }

    val context = LocalContext.current
    // Border then 3.dp padding puts a gap between the ring and the clipped circle. The clip and
    // background come after, so they apply to the inset area.
    Box(
        modifier = modifier
            .size(size)
            .then(
                if (ring != null) {
                    Modifier
                        .border(Dimens.border, ring, CircleShape)
                        .padding(3.dp)
                } else Modifier,
            )
            .clip(CircleShape)
            .background(
                Color(
                    if (showBot) {
                        // toArgb gives an Int, and toLong sign-extends it. The mask keeps only the
                        // 32 colour bits. For example, an opaque colour such as 0xFF112233 becomes
                        // 0xFF112233 as a positive Long instead of 0xFFFFFFFFFF112233.
                        AvatarPalette.darken(botColor.toArgb().toLong() and 0xFFFFFFFFL, 0.55f)
                    } else {
                        initial.colorArgb
                    },
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The bot face replaces the letter only when there is no photo. With a photo, the letter
        // is drawn and the image is layered over it.
        if (showBot && resolved !is PhotoAvatar) {
            KwBotFace(botColor, Modifier.size(size * 0.8f))
        } else {
            // The font size is 44% of the dp value, expressed in sp. A 40.dp avatar gets a 17.6.sp
            // letter.
            Text(
                text = initial.letter,
                color = AppColors.white,
                fontSize = (size.value * 0.44f).sp,
                fontFamily = AppFonts.display,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
        // AsyncImage is the last child, so it draws over the letter. No placeholder is set, and
        // the letter stays visible until the image paints.
        if (resolved is PhotoAvatar) {
            // The request size is twice the dp value, capped at 512. A 48.dp avatar requests 96,
            // and a 300.dp one would ask for 600 but gets 512.
            val px = (size.value * 2f).toInt().coerceAtMost(512)
            // Keyed on URL and size so the request, and its 100 ms crossfade, is rebuilt only when
            // one of them changes.
            val request = remember(resolved.url, px) {
                ImageRequest.Builder(context)
                    .data(resolved.url)
                    .size(px)
                    .crossfade(100)
                    .build()
            }
            AsyncImage(
                model = request,
                contentDescription = name,
                modifier = Modifier.fillMaxSize().clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

// ── Cards, dialogs ──────────────────────────────────────────────────────────

/** Modal dialog with a card that animates in unless reduced motion is on. */
@Composable
fun KwDialog(
    onDismiss: () -> Unit,
    title: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Starts hidden and targets visible so the card animates in on first show.
    val visibleState = remember {
        MutableTransitionState(false).apply { targetState = true }
    }
    val reduceMotion = rememberReduceMotion()
    Dialog(onDismissRequest = onDismiss) {
        // Only an enter transition is configured. With reduced motion it is None and the card
        // appears at once; otherwise it fades and scales in together.
        AnimatedVisibility(
            visibleState = visibleState,
            enter = if (reduceMotion) EnterTransition.None else fadeIn() + scaleIn(),
        ) {
            KwCard(modifier.fillMaxWidth()) {
                // Weight 1 on the title pushes the optional trailing content to the row's end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, modifier = Modifier.weight(1f), color = AppColors.ink)
                    trailing?.invoke()
                }
                content()
            }
        }
    }
}

/** Bot face glyph drawn in [color]. */
@Composable
fun KwBotFace(color: Color, modifier: Modifier) {
    // Converts the colour to packed ARGB (masked to 32 bits as in KwAvatar) and back inside the
    // Canvas. The drawn ink is therefore the sRGB form of the given colour.
    val argb = color.toArgb().toLong() and 0xFFFFFFFFL
    Canvas(modifier = modifier) {
        val ink = Color(argb)
        // All features scale from the smaller side. With a 40px side, the eyes have radius 4.8 at
        // (12.8, 16.8) and (27.2, 16.8), and the mouth is a 16 by 3.2 bar whose top-left is at
        // (12, 26.4).
        val side = size.minDimension
        val eye = side * 0.12f
        drawCircle(ink, radius = eye, center = Offset(side * 0.32f, side * 0.42f))
        drawCircle(ink, radius = eye, center = Offset(side * 0.68f, side * 0.42f))
        drawRoundRect(
            ink,
            topLeft = Offset(side * 0.3f, side * 0.66f),
            size = Size(side * 0.4f, side * 0.08f),
            cornerRadius = CornerRadius(side * 0.04f),
        )
    }
}

// ── Status ──────────────────────────────────────────────────────────────────

/** Scrim behind the system status bar that fades with [visible]. */
@Composable
fun BoxScope.StatusBarScrim(visible: Boolean) {
    // The State object is kept rather than delegated, so its value is read inside graphicsLayer
    // below. That means the fade updates the layer each frame without recomposing.
    val alpha = animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        label = "statusScrim",
    )
    // Declared on BoxScope so it can align to the top centre of the caller's Box. Its height
    // tracks the status bar inset, so it covers exactly that strip.
    Box(
        Modifier.align(Alignment.TopCenter).fillMaxWidth()
            .windowInsetsTopHeight(WindowInsets.statusBars)
            .graphicsLayer { this.alpha = alpha.value }
            .background(AppColors.shade),
    )
}
