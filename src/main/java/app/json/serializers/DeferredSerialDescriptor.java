package app.json.serializers;

import B1.v0_2;
import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

// descriptor that builds the real one lazily on first use and forwards calls to it;
// it never reports itself as nullable.

public final class DeferredSerialDescriptor implements V3.e_2 {
    public final Lazy delegate;

    public DeferredSerialDescriptor(Function0 supplier) {
        // delegate is a Lazy, so the supplier runs on the first getValue call, not in this
        // constructor.
        this.delegate = v0_2.E(supplier);
    }

    @Override
    public final String a() {
        return ((V3.e_2) this.delegate.getValue()).a();
    }

    @Override
    public final boolean c() {
        // Answers without touching delegate, so this call never forces the supplier to run.
        return false;
    }

    @Override
    public final int d() {
        return ((V3.e_2) this.delegate.getValue()).d();
    }

    @Override
    public final String e(int index) {
        return ((V3.e_2) this.delegate.getValue()).e(index);
    }

    @Override
    public final V3.e_2 f(int index) {
        return ((V3.e_2) this.delegate.getValue()).f(index);
    }

    @Override
    public final a.a_2 getKind() {
        return ((V3.e_2) this.delegate.getValue()).getKind();
    }
}
