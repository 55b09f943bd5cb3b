/*
 * Fills a table indexed by PlayerColor ordinal once at class load: RED, GREEN, BLUE and YELLOW get
 * 1 to 4, any other constant keeps 0.
 */
package app.render;

import com.zalritec.khelwala.core.game.state.PlayerColor;

/* Ordinal lookup table used by switches over PlayerColor. */
public abstract class PlayerColorMapping {
    public static final int[] $SwitchMap$com$zalritec$khelwala$core$game$state$PlayerColor;

    static {
        int[] table = new int[PlayerColor.values().length];
        // A constant absent at run time raises NoSuchFieldError, which is swallowed so its slot
        // keeps 0.
        try {
            table[PlayerColor.RED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[PlayerColor.GREEN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[PlayerColor.BLUE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            table[PlayerColor.YELLOW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalritec$khelwala$core$game$state$PlayerColor = table;
    }
}
