package app.util;

import android.os.Handler;
import android.os.Looper;

/** Creates asynchronous Handler instances for a given looper. */
public abstract class HandlerFactory {

    /**
     * Its messages are asynchronous, so the looper's sync barriers do not delay them.
     */
    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }
}
