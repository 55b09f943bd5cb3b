/*
 * Holds board tile colours for light and dark squares and for highlight, border, shadow, selected,
 * legal and last-move marks.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public abstract class TileColors {

        public static final Color tileLight     = Palette.toColor(ColorTokens.HIGHLIGHT);
        public static final Color tileDark      = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color tileHighlight = Palette.toColor(ColorTokens.LABEL);
        public static final Color tileBorder    = Palette.toColor(ColorTokens.OVERLAY);
        public static final Color tileShadow;
        static {
            Color color = Palette.toColor(ColorTokens.PRIMARY);
            // Only this fresh copy's alpha becomes 0.3, so tileDark, from the same PRIMARY token,
            // keeps the token's own alpha.
            color.a = 0.3f;
            tileShadow = color;
        }
        public static final Color tileSelected  = Palette.toColor(ColorTokens.SHADOW);
        public static final Color tileLegal     = Palette.toColor(ColorTokens.LABEL);
        public static final Color tileLast      = Palette.toColor(ColorTokens.GLOW);

}
