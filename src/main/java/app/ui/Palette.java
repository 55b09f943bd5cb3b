/*
 * Turns packed colour tokens into libGDX Color objects kept in static fields grouped by use, and
 * copies sizes and font sizes from Dimens and TypeScale. The fields initialize top to bottom when
 * the class is first used; static blocks between them run conversions whose results are dropped.
 * Fields further down alias earlier ones, and the other colour classes of this package call
 * toColor for their own conversions.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.game.GameColors;
import app.ui.theme.Dimens;
import app.ui.theme.ColorTokens;
import app.ui.theme.PieceColorTokens;
import app.ui.theme.TypeScale;

/**
 * Centralized UI palette.
 */
public abstract class Palette {

    /* =========================
       BASE TOKENS
       ========================= */

    public static final Color defaultColor    = toColor(ColorTokens.DEFAULT);
    public static final Color fallbackColor   = toColor(ColorTokens.FALLBACK);

    /* =========================
       BACKGROUNDS
       ========================= */

    static {
        // Converted, results not kept.
        toColor(ColorTokens.DIVIDER);
        toColor(ColorTokens.PRIMARY_BG);
        toColor(ColorTokens.SECONDARY_BG);
    }
    public static final Color cornerRadiusColor    = toColor(ColorTokens.BORDER);
    public static final Color iconColor   = toColor(ColorTokens.ICON);
    static {
        // Converted, results not kept.
        toColor(ColorTokens.SURFACE);
        toColor(ColorTokens.HIGHLIGHT);
        toColor(ColorTokens.PANEL);
    }
    public static final Color iconAltColor  = toColor(ColorTokens.OVERLAY);

    /* =========================
       TEXT
       ========================= */

    public static final Color labelColor     = toColor(ColorTokens.LABEL);
    public static final Color titleColor     = toColor(ColorTokens.TITLE);
    public static final Color subtitleColor  = toColor(ColorTokens.SUBTITLE);
    public static final Color bodyColor      = toColor(ColorTokens.BODY);
    public static final Color captionColor   = toColor(ColorTokens.CAPTION);
    public static final Color linkColor      = toColor(ColorTokens.LINK);
    static {
        // Converted, result not kept.
        toColor(ColorTokens.ACCENT_ALT);
    }

    /* =========================
       STATUS
       ========================= */

    public static final Color errorColor     = toColor(ColorTokens.ERROR);
    public static final Color successColor   = toColor(ColorTokens.SUCCESS);
    static {
        // Converted, result not kept.
        toColor(ColorTokens.SECONDARY_STATUS);
    }
    public static final Color warningColor   = toColor(ColorTokens.PRIMARY);
    /** The players' scores, in the score colour of the games. */
    public static final Color scoreColor     = GameColors.INSTANCE.getScoreColor();

    /* =========================
       GAME
       ========================= */

    public static final Color pieceRedColor     = toColor(PieceColorTokens.RED);
    public static final Color pieceBlueColor    = toColor(PieceColorTokens.BLUE);
    static {
        // Converted, result not kept.
        toColor(PieceColorTokens.GREEN);
    }
    public static final Color pieceYellowColor  = toColor(PieceColorTokens.YELLOW);
    public static final Color pieceNeutralColor = toColor(PieceColorTokens.NEUTRAL);
    static {
        // Converted, result not kept.
        toColor(PieceColorTokens.NEUTRAL_DARK);
    }

    /* =========================
       DIVIDERS / ACCENTS
       ========================= */

    public static final Color dividerColor = toColor(ColorTokens.DIVIDER);

    public static final Color shadowColor       = toColor(ColorTokens.SHADOW);
    /**
     * A second conversion of SHADOW gives a fresh Color, so mul darkens only this copy and
     * shadowColor keeps its value: red, green and blue are multiplied by 0.72 and alpha is kept,
     * so a channel of 0.5 becomes 0.36.
     */
    public static final Color dimmedColor       = toColor(ColorTokens.SHADOW).mul(0.72f, 0.72f, 0.72f, 1f);
    public static final Color glowColor         = toColor(ColorTokens.GLOW);
    public static final Color accentGlowColor   = toColor(ColorTokens.FOOTER);
    public static final Color selectedColor  = toColor(ColorTokens.SELECTED);
    public static final Color legalMoveColor    = toColor(ColorTokens.LEGAL_MOVE);
    public static final Color lastMoveColor     = toColor(ColorTokens.LAST_MOVE);
    public static final Color disabledColor  = toColor(ColorTokens.DISABLED);
    /**
     * overlayColor's one instance is shared by playerDiceTempColor, OVERLAY and
     * OverlayColors.baseColor, so a change to its channels shows under every one of these names.
     */
    public static final Color overlayColor   = toColor(ColorTokens.OVERLAY);

    /* =========================
       DIMENSIONS / ROUNDING
       ========================= */

    public static final float cornerRadius = Dimens.CORNER_RADIUS;
    public static final float strokeWidth  = Dimens.STROKE_WIDTH;

    public static final float paddingSmall  = Dimens.PADDING_SMALL;
    public static final float paddingMedium = Dimens.PADDING_MEDIUM;
    public static final float paddingLarge  = Dimens.PADDING_LARGE;

    /* =========================
       TYPOGRAPHY
       ========================= */

    public static final float fontSizeSmall  = TypeScale.SMALL;
    public static final float fontSizeMedium = TypeScale.MEDIUM;
    public static final float fontSizeLarge  = TypeScale.LARGE;

    /**
     * Reads no static field and always builds a new Color, so it works while Palette is still
     * being initialized and callers may change the result, such as its alpha, without touching any
     * other field.
     */
    public static Color toColor(final long argbLong) {
        Color out = new Color();
        // The tokens are sRGB Compose colours, whose high 32 bits are the ARGB int; libGDX splits
        // it into float channels from 0 to 1. For example, 0xFF336699 gives a=1, r=0.2, g=0.4, b=0.6.
        Color.argb8888ToColor(out, (int) (argbLong >>> 32));
        return out;
    }


    // The same colours and sizes under the names the libGDX overlays of the game screens give them.
    public static final Color pieceGreenColor = toColor(PieceColorTokens.GREEN);
    // The snakes board's snakes and ladder rails, each its own hue so that the snakes tell apart (placeholder colours).
    public static final Color start = new Color(0.30f, 0.69f, 0.31f, 1f);
    /**
     * Fixed colours given directly as red, green, blue and alpha floats from 0 to 1, not taken
     * from tokens.
     */
    public static final Color primaryAction = new Color(0.61f, 0.35f, 0.71f, 1f);
    public static final Color secondaryAction = new Color(0.91f, 0.30f, 0.24f, 1f);
    public static final Color suggestedAction = new Color(0.95f, 0.77f, 0.06f, 1f);
    public static final Color pieceTeal = new Color(0.09f, 0.63f, 0.52f, 1f);
    public static final Color pieceOrange = new Color(0.90f, 0.49f, 0.13f, 1f);
    public static final Color pieceCyan = new Color(0.20f, 0.75f, 0.86f, 1f);
    /**
     * Each alias below copies the reference of a field above it, so both names point to one
     * mutable Color; the source must stay declared above, since static fields initialize in order.
     */
    public static final Color playerDiceTempColor = overlayColor;
    public static final Color highlightColor = glowColor;
    /**
     * Reading TextColors.textPrimary initializes TextColors, whose fields call back into toColor;
     * this works mid-initialization because toColor uses no static state.
     */
    public static final Color textPrimary = TextColors.textPrimary;
    public static final Color ACCENT = accentGlowColor;
    public static final Color LABEL = labelColor;
    public static final Color DEFAULT = defaultColor;
    public static final Color SUBTITLE = subtitleColor;
    public static final Color SUCCESS = successColor;
    public static final Color SELECTED = selectedColor;
    public static final Color LEGAL_MOVE = legalMoveColor;
    public static final Color LAST_MOVE = lastMoveColor;
    public static final Color DISABLED = disabledColor;
    public static final Color ERROR = errorColor;
    public static final Color WARNING = warningColor;
    public static final Color YELLOW_PIECE = pieceYellowColor;
    public static final Color OVERLAY = overlayColor;
    /**
     * BTN_REDO and GRIP both alias dividerColor, so they cannot be changed apart.
     */
    public static final Color BTN_REDO = dividerColor;
    public static final Color GRIP = dividerColor;
    /**
     * Floats are copied by value, so these two keep the sizes read when Palette initialized.
     */
    public static final float STROKE_WIDTH = strokeWidth;
    public static final float CORNER_RADIUS = cornerRadius;
    /** A dialog button's height. */
    public static final float defaultValue2 = paddingLarge;
    /** The lip under the HUD's panels and buttons. */
    public static final float shadowDepth = paddingSmall;
}
