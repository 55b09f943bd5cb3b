/*
 * A second ordinal-to-case table over GameType that covers five games in its own order: LUDO 1,
 * SNAKES 2, RALSATRA 3, CHESS 4, TICTACTOE 5.
 */
package matchsearch;

import com.zalritec.khelwala.core.model.GameType;

public abstract class MatchGameTypeMapping {
    public static final int[] $SwitchMap$com$zalritec$khelwala$core$model$GameType;

    static {
        // Constants left out, such as HISAAB, JODO and YAAD, stay 0. A constant missing at run
        // time has its NoSuchFieldError caught and its slot stays 0.
        int[] ordinals = new int[GameType.values().length];
        try {
            ordinals[GameType.LUDO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.SNAKES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.RALSATRA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.CHESS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GameType.TICTACTOE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalritec$khelwala$core$model$GameType = ordinals;
    }
}
