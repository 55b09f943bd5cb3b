/*
 * Holds highlight colours for primary, secondary, tertiary, success, warning and error states,
 * converted from theme tokens by Palette.toColor.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public abstract class HighlightColors {

        public static final Color primary = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color secondary = Palette.toColor(ColorTokens.LABEL);
        public static final Color tertiary = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color success = Palette.toColor(ColorTokens.OVERLAY);
        public static final Color warning;
        static {
            Color color = Palette.toColor(ColorTokens.WARNING);
            // The WARNING token's red, green and blue are kept and only alpha becomes 0.6,
            // whatever alpha the token carried.
            color.a = 0.6f;
            warning = color;
        }
        public static final Color error = Palette.toColor(ColorTokens.GLOW);
        static {
            // Converted, result not kept.
            Palette.toColor(ColorTokens.SURFACE);
        }

}
