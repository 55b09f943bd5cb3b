/*
 * Holds four button colours (accent, highlight, shadow, border), each a new Color converted from a
 * theme token by Palette.toColor.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public abstract class ButtonColors {

    public static final Color accent = Palette.toColor(ColorTokens.ACCENT);
    public static final Color highlight = Palette.toColor(ColorTokens.SURFACE);
    public static final Color shadow = Palette.toColor(ColorTokens.PANEL);
    public static final Color border = Palette.toColor(ColorTokens.BORDER);

}
