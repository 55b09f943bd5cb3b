/*
 * Creates one ComposableLambda at class load around StreakCountLabelLambda.instance and exposes it
 * as a shared static for all callers to reuse.
 */
package app.quest;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

// cached composable lambda instance wrapping StreakCountLabelLambda.

public abstract class QuestOverlayComposables {
    public static final ComposableLambda content = ComposableLambdaKt.composableLambdaInstance(-331386355, false, StreakCountLabelLambda.instance);
}
