/*
 * Abstract type exposing a Drawable through a() and an i_2 through b().
 */
package H0;

import android.graphics.drawable.Drawable;

public abstract class j_2 {
    public abstract Drawable a();

    public abstract i_2 b();
}
