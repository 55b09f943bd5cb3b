/*
 * Holds primary, secondary and hint text colours; Palette.textPrimary aliases textPrimary, so
 * Palette's initialization also initializes this class.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public abstract class TextColors {

    public static final Color textPrimary   = Palette.toColor(ColorTokens.PRIMARY);
    public static final Color textSecondary = Palette.toColor(ColorTokens.SECONDARY_BG);
    public static final Color textHint      = Palette.toColor(ColorTokens.OVERLAY);

}
