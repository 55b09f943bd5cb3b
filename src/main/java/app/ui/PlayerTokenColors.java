package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public final class PlayerTokenColors {

    /**
     * The instance holds no state; every colour is static and can be read without it.
     */
    public static final PlayerTokenColors instance = new PlayerTokenColors();

        public static final Color tokenBase = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color tokenRing = Palette.toColor(ColorTokens.ICON);
        public static final Color tokenInner = Palette.toColor(ColorTokens.PANEL);
        public static final Color tokenShade = Palette.toColor(ColorTokens.SHADOW);

        /**
         * Holds the same object as Palette.dimmedColor, not a copy, so a change through either
         * name shows in both.
         */
        public static final Color tokenWhite = Palette.dimmedColor;

        public static final Color tokenGold = Palette.toColor(ColorTokens.GLOW);
        /**
         * The red and green glows start with equal values but are separate instances.
         */
        public static final Color tokenRedGlow = Palette.toColor(ColorTokens.FOOTER);
        public static final Color tokenGreenGlow = Palette.toColor(ColorTokens.FOOTER);
        /**
         * tokenBlueGlow and tokenDarkGlow also start equal and are separate instances.
         */
        public static final Color tokenBlueGlow = Palette.toColor(ColorTokens.TOKEN_GLOW);
        public static final Color tokenYellowGlow = Palette.toColor(ColorTokens.SUCCESS);
        public static final Color tokenDarkGlow = Palette.toColor(ColorTokens.TOKEN_GLOW);

        public static final Color tokenLight = Palette.toColor(ColorTokens.LINK);
        public static final Color tokenAccent = Palette.toColor(ColorTokens.ACCENT_ALT);
        public static final Color tokenMuted = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color tokenHighlight = Palette.toColor(ColorTokens.ERROR);

}
