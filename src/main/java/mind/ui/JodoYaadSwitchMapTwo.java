/*
 * Maps GameType ordinals to switch case numbers JODO 1 and YAAD 2; every other constant, HISAAB
 * included, stays 0.
 */
package mind.ui;

import com.zalritec.khelwala.core.model.GameType;

public abstract class JodoYaadSwitchMapTwo {
    public static final int[] $SwitchMap$com$zalritec$khelwala$core$model$GameType;

    static {
        int[] map = new int[GameType.values().length];
        // A missing constant's NoSuchFieldError is caught, leaving that slot 0 and letting the
        // next entry load.
        try {
            map[GameType.JODO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[GameType.YAAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalritec$khelwala$core$model$GameType = map;
    }
}
