/*
 * Holds the background colours for screens, cards, dialogs, the board and input states, each
 * converted from a theme token by Palette.toColor into its own Color object.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public abstract class BackgroundColors {

        public static final Color backgroundBase     = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color backgroundAlt      = Palette.toColor(ColorTokens.OVERLAY);
        public static final Color backgroundCard     = Palette.toColor(ColorTokens.DEFAULT);
        public static final Color backgroundPanel    = Palette.toColor(ColorTokens.ERROR);
        public static final Color backgroundDialog   = Palette.toColor(ColorTokens.LABEL);
        public static final Color backgroundOverlay  = Palette.toColor(ColorTokens.CAPTION);

        /**
         * backgroundHeader and backgroundHover both use the GLOW token but are distinct objects,
         * so changing the channels of one leaves the other as it was.
         */
        public static final Color backgroundHeader   = Palette.toColor(ColorTokens.GLOW);
        public static final Color backgroundFooter   = Palette.toColor(ColorTokens.FOOTER);
        public static final Color backgroundBoard    = Palette.toColor(ColorTokens.SHADOW);
        public static final Color backgroundSide     = Palette.toColor(ColorTokens.BODY);

        public static final Color backgroundInput    = Palette.toColor(ColorTokens.LINK);
        public static final Color backgroundHover    = Palette.toColor(ColorTokens.GLOW);
        public static final Color backgroundSelected = Palette.toColor(ColorTokens.SELECTED_BG);
}
