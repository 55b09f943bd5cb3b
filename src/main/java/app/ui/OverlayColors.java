/*
 * Holds the overlay scrim, tint and board backdrop colours.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public abstract class OverlayColors {

        public static final Color scrim = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color tint;
        static {
            Color color = Palette.toColor(ColorTokens.OVERLAY);
            // tint is a separate object from Palette.overlayColor, so lowering its alpha to 0.14
            // leaves baseColor, which shares Palette's instance, untouched.
            color.a = 0.14f;
            tint = color;
        }


    /** The board backdrop's base colour. */
    public static final Color baseColor = Palette.overlayColor;
}
