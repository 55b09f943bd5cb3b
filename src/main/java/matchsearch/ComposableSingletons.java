/*
 * Keeps two Compose lambdas, each created once at class load and untracked, one around
 * ComposableSingletonLambda's first lambda and one around its second, each under its own fixed
 * key, so every caller shares the same instances.
 */
package matchsearch;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletons {
    public static final ComposableLambda primaryLambda = ComposableLambdaKt.composableLambdaInstance(1344050750, false, ComposableSingletonLambda.firstLambda);
    public static final ComposableLambda secondaryLambda = ComposableLambdaKt.composableLambdaInstance(-1808568961, false, ComposableSingletonLambda.secondLambda);

    /**
     * Accessor for the second lambda.
     */
    public static ComposableLambda getSecondaryLambda() {
        return secondaryLambda;
    }
}
