/*
 * Holds one Compose lambda, created once when the class loads, which wraps
 * TitleTextLambda.instance under a fixed key.
 */
package matchsearch;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableLambdaHolder {
    public static final ComposableLambda lambda = ComposableLambdaKt.composableLambdaInstance(1830671675, false, TitleTextLambda.instance);
}
