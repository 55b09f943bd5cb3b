/*
 * Holds border colours for outlines, dividers and focus, hover, pressed and disabled states,
 * converted from theme tokens by Palette.toColor.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public abstract class BorderColors {

        public static final Color outline = Palette.toColor(ColorTokens.DIVIDER);
        public static final Color divider = Palette.toColor(ColorTokens.BODY);
        public static final Color focus   = Palette.toColor(ColorTokens.FOCUS);
        public static final Color hover   = Palette.toColor(ColorTokens.OVERLAY);
        public static final Color pressed = Palette.toColor(ColorTokens.OVERLAY);
        public static final Color disabled;
        static {
            Color color = Palette.toColor(ColorTokens.PANEL);
            // toColor returned a fresh Color, so forcing its alpha to 0.28 affects only disabled,
            // and the token's red, green and blue stay.
            color.a = 0.28f;
            disabled = color;
        }

}
