/*
 * Maps each Difficulty ordinal to a switch case number: EASY 1, MEDIUM 2, HARD 3, and any other
 * constant stays 0.
 */
package app.difficulty;

import com.zalritec.khelwala.core.model.Difficulty;

public abstract class DifficultySwitchMap {
    public static final int[] $SwitchMap$com$zalritec$khelwala$core$model$Difficulty;

    static {
        int[] map = new int[Difficulty.values().length];
        // If a constant is missing at run time, NoSuchFieldError is caught; that slot stays 0 and
        // the remaining entries still load.
        try {
            map[Difficulty.EASY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Difficulty.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Difficulty.HARD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalritec$khelwala$core$model$Difficulty = map;
    }
}
