/*
 * Builds, when the class loads, a table that maps each GameType ordinal to a small case number for
 * switches over game types: LUDO is 1, TICTACTOE 2, SNAKES 3, CHESS 4, and so on up to YAAD at 8.
 */
package matchsearch;

import com.zalritec.khelwala.core.model.GameType;

public abstract class GameTypeMapping {
    public static final int[] $SwitchMap$com$zalritec$khelwala$core$model$GameType;

    static {
        // The array is sized to every constant, so any GameType not listed keeps 0. Each write is
        // guarded, so a constant missing at run time raises NoSuchFieldError, which is skipped and
        // leaves its slot at 0. For example, the slot at CHESS's ordinal holds 4.
        int[] ordinals = new int[GameType.values().length];
        try {
            ordinals[GameType.LUDO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.TICTACTOE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.SNAKES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.CHESS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.RALSATRA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.HISAAB.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.JODO.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.YAAD.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalritec$khelwala$core$model$GameType = ordinals;
    }
}
