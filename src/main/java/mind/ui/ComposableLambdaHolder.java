/*
 * Creates one untracked Compose lambda for DuelBackgroundContent.INSTANCE at class load, under the
 * fixed key 1711581777.
 */
package mind.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableLambdaHolder {
   public static final ComposableLambda LAMBDA = ComposableLambdaKt.composableLambdaInstance(1711581777, false, DuelBackgroundContent.INSTANCE);
}
