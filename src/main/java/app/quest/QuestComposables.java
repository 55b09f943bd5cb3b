/*
 * Keeps a single ComposableLambda, built once at class load around
 * NotificationBannerLambda.instance, so every reference reuses that same object.
 */
package app.quest;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

// cached composable lambda instance wrapping NotificationBannerLambda.

public abstract class QuestComposables {
    public static final ComposableLambda content = ComposableLambdaKt.composableLambdaInstance(147677055, false, NotificationBannerLambda.instance);
}
