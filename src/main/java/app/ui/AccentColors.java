/*
 * Holds three accent colours and the toggle knob colour, all derived from theme tokens.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;
import app.ui.theme.PieceColorTokens;

public abstract class AccentColors {

        /**
         * accentPrimary and Palette.defaultColor use the same token but are separate objects;
         * toggleKnob shares Palette's.
         */
        public static final Color accentPrimary   = Palette.toColor(ColorTokens.DEFAULT);
        public static final Color accentSecondary = Palette.toColor(PieceColorTokens.GREEN);
        public static final Color accentTertiary  = Palette.toColor(ColorTokens.PRIMARY);


    /** The settings toggles' knob. */
    public static final Color toggleKnob = Palette.defaultColor;
}
