/*
 * Holds the colours for player tokens (base, ring, inner, shade, glow and accent tones), converted
 * from theme tokens or shared with Palette, then repeated under upper-case names. Every colour is
 * a static field, so all are reached through the class itself.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public final class PlayerTokenColors {

    /**
     * A single instance made at class initialization; the class has no instance fields for it to
     * hold.
     */
    public static final PlayerTokenColors instance = new PlayerTokenColors();

        public static final Color tokenBase = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color tokenRing = Palette.toColor(ColorTokens.ICON);
        public static final Color tokenInner = Palette.toColor(ColorTokens.PANEL);
        public static final Color tokenShade = Palette.toColor(ColorTokens.SHADOW);

        /**
         * tokenWhite and WHITE share Palette.dimmedColor's object, so a change to it shows in
         * Palette as well.
         */
        public static final Color tokenWhite = Palette.dimmedColor;

        public static final Color tokenGold = Palette.toColor(ColorTokens.GLOW);
        /**
         * tokenRedGlow and tokenGreenGlow use the same FOOTER token but are separate objects, as
         * are tokenBlueGlow and tokenDarkGlow for TOKEN_GLOW.
         */
        public static final Color tokenRedGlow = Palette.toColor(ColorTokens.FOOTER);
        public static final Color tokenGreenGlow = Palette.toColor(ColorTokens.FOOTER);
        public static final Color tokenBlueGlow = Palette.toColor(ColorTokens.TOKEN_GLOW);
        public static final Color tokenYellowGlow = Palette.toColor(ColorTokens.SUCCESS);
        public static final Color tokenDarkGlow = Palette.toColor(ColorTokens.TOKEN_GLOW);

        public static final Color tokenLight = Palette.toColor(ColorTokens.LINK);
        public static final Color tokenAccent = Palette.toColor(ColorTokens.ACCENT_ALT);
        public static final Color tokenMuted = Palette.toColor(ColorTokens.PRIMARY);
        public static final Color tokenHighlight = Palette.toColor(ColorTokens.ERROR);


        // The token colours under the names the popup banners give them.
        public static final Color RING = tokenRing;
        public static final Color INNER = tokenInner;
        public static final Color MUTED = tokenMuted;
        public static final Color GOLD = tokenGold;
        public static final Color RED_GLOW = tokenRedGlow;
        public static final Color SHADE = tokenShade;
        public static final Color WHITE = tokenWhite;
        public static final Color YELLOW_GLOW = tokenYellowGlow;
        public static final Color DARK_GLOW = tokenDarkGlow;
        public static final Color LIGHT = tokenLight;
        public static final Color ACCENT = tokenAccent;
        public static final Color HIGHLIGHT = tokenHighlight;
        public static final Color GREEN_GLOW = tokenGreenGlow;
        public static final Color BLUE_GLOW = tokenBlueGlow;
        /**
         * SHADOW and SHADE both alias tokenShade, so three names reach one object.
         */
        public static final Color SHADOW = tokenShade;
}
