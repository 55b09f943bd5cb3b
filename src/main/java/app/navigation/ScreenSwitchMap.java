/*
 * Builds a table indexed by StartChoiceType ordinal that gives each slot a case number for switch
 * statements; a slot never set stays 0.
 */
package app.navigation;

// Ordinal-to-case table used by switches over StartChoiceType.
public abstract class ScreenSwitchMap {
    public static final int[] $SwitchMap$app$navigation$StartChoiceType;

    static {
        // Sized to the enum so every ordinal has a slot; for example slot 1 gets case 4 and slot 2
        // gets case 2.
        int[] mapping = new int[StartChoiceType.values().length];
        try {
            StartChoiceType choice = StartChoiceType.CHOOSE;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            StartChoiceType choice = StartChoiceType.CHOOSE;
            mapping[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            StartChoiceType choice = StartChoiceType.CHOOSE;
            mapping[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            StartChoiceType choice = StartChoiceType.CHOOSE;
            mapping[1] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$navigation$StartChoiceType = mapping;
    }
}
