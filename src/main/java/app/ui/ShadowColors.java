/*
 * Holds a dark, a soft and an edge shadow colour built from theme tokens.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import app.ui.theme.ColorTokens;

public abstract class ShadowColors {

        public static final Color shadowDark  = Palette.toColor(ColorTokens.SELECTED);
        public static final Color shadowSoft;
        public static final Color shadowEdge;
        static {
            // Setting alpha on fresh Colors leaves Palette's PRIMARY and OVERLAY based colours at
            // their own alpha.
            Color color = Palette.toColor(ColorTokens.PRIMARY);
            color.a = 0.28f;
            shadowSoft = color;
            Color edgeColor = Palette.toColor(ColorTokens.OVERLAY);
            edgeColor.a = 0.45f;
            shadowEdge = edgeColor;
        }

}
