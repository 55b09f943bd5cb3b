/*
 * Holds colours for red, blue, green, yellow, white, black and gold pieces plus an alternate
 * yellow, each converted from a theme token by Palette.toColor.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public abstract class PieceColors {

        public static final Color redPiece    = Palette.toColor(ColorTokens.ICON);
        public static final Color bluePiece   = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color greenPiece  = Palette.toColor(ColorTokens.OVERLAY);
        public static final Color yellowPiece = Palette.toColor(ColorTokens.LABEL);

        /**
         * Same token as yellowPiece but a separate object, so the two can be changed apart.
         */
        public static final Color yellowPieceAlt = Palette.toColor(ColorTokens.LABEL);

        public static final Color whitePiece = Palette.toColor(ColorTokens.CAPTION);
        public static final Color blackPiece = Palette.toColor(ColorTokens.ERROR);
        public static final Color goldPiece  = Palette.toColor(ColorTokens.TITLE);

}
