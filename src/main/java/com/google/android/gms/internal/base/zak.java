/*
 * Subclass of q whose constructor always passes 10 to q's constructor.
 */
package com.google.android.gms.internal.base;

import r.q;

public final class zak extends q {
    public zak() {
        super(10);
    }
}
