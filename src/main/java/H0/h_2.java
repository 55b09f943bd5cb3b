/*
 * Collects request settings in mutable fields and turns them into an i_2 through a(). One
 * constructor starts from K0.d_2.a, A_2.a and nulls. The other copies a built i_2 back into fields
 * so that it can be edited and rebuilt. In a(), each setting left unset falls back to the defaults
 * object b or to a shared empty constant.
 */
package H0;

import C3.L_2;

import I3.w;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import androidx.lifecycle.s_2;
import androidx.lifecycle.z;

import coil.request.GlobalLifecycle;
import coil.request.NullRequestData;

import e4.u_2;
import e4.v;

import j3.A_2;
import j3.F_2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class h_2 {
    public final Context a;
    public c_2 b;
    public Object c;
    public n.o_2 d;
    public I0.d_2 e;
    public final A_2 f;
    public J0.e_2 g;
    public final u_2 h;
    public final LinkedHashMap i;
    public final boolean j;
    public final boolean k_2;
    public final m_2 l;
    public I0.h_2 m;
    public I0.f_2 n;
    public s_2 o;
    public I0.h_2 p;
    public I0.f_2 q;

    public h_2(Context context) {
        this.a = context;
        this.b = K0.d_2.a;
        this.c = null;
        this.d = null;
        this.e = null;
        this.f = A_2.a;
        this.g = null;
        this.h = null;
        this.i = null;
        this.j = true;
        this.k_2 = true;
        this.l = null;
        this.m = null;
        this.n = null;
        this.o = null;
        this.p = null;
        this.q = null;
    }

    public final i_2 a() {
        Object data = this.c;
        // The data is never passed on as null: NullRequestData.a is used when none was set.
        Object requestData = data == null ? NullRequestData.a : data;
        n.o_2 target = this.d;
        c_2 defaults = this.b;
        Bitmap.Config config = defaults.g;
        I0.d_2 ownPrecision = this.e;
        I0.d_2 precision = ownPrecision == null ? defaults.f : ownPrecision;
        J0.e_2 ownTransformation = this.g;
        J0.e_2 transformation = ownTransformation == null ? defaults.e : ownTransformation;
        u_2 headerBuilder = this.h;
        v headers;
        // The u_2 builder produces headers only when it exists. A missing builder, or a g() that
        // yields null, leads to the shared K0.e_2.b.
        if (headerBuilder != null) {
            headers = headerBuilder.g();
        } else {
            headers = null;
        }
        if (headers == null) {
            headers = K0.e_2.b;
        } else {
            Bitmap.Config unusedConfig = K0.e_2.a;
        }
        LinkedHashMap extras = this.i;
        p_2 extrasHolder;
        if (extras != null) {
            // With no extras map, the shared p_2.b is used instead of a new p_2.
            Map map = L_2.t0(extras);
            extrasHolder = new p_2(map);
        } else {
            extrasHolder = null;
        }
        p_2 resolvedExtras = extrasHolder == null ? p_2.b : extrasHolder;
        c_2 options = this.b;
        // The two flags, three policies and four dispatchers come only from the defaults, because
        // this builder has no fields to override them.
        boolean firstFlag = options.h;
        boolean secondFlag = options.i;
        b_2 firstPolicy = options.m;
        b_2 secondPolicy = options.n;
        b_2 thirdPolicy = options.o;
        w firstDispatcher = options.a;
        w secondDispatcher = options.b;
        w thirdDispatcher = options.c;
        w fourthDispatcher = options.d;
        s_2 lifecycle = this.o;
        Context context = this.a;
        // A lifecycle set on the builder wins. Otherwise the search below ends with
        // GlobalLifecycle.b when no context in the chain implements z, or when the one found
        // returns null.
        if (lifecycle == null) {
            // Walk through the context wrappers until one of them owns a lifecycle.
            Context current = context;
            while (true) {
                if (current instanceof z) {
                    lifecycle = ((z) current).getLifecycle();
                } else {
                    if (current instanceof ContextWrapper) {
                        current = ((ContextWrapper) current).getBaseContext();
                        continue;
                    }
                    lifecycle = null;
                }
                if (lifecycle == null) {
                    lifecycle = GlobalLifecycle.b;
                }
                break;
            }
        }
        I0.h_2 ownSizeResolver = this.m;
        I0.h_2 sizeResolver;
        if (ownSizeResolver == null) {
            I0.h_2 fallbackSizeResolver = this.p;
            // The resolver set here comes first, then the one kept from a copied request in p,
            // then a new I0.c_2 built on the context.
            sizeResolver = fallbackSizeResolver == null ? new I0.c_2(context) : fallbackSizeResolver;
        } else {
            sizeResolver = ownSizeResolver;
        }
        I0.f_2 scale = this.n;
        // Scale follows the same order: n first, then the copied q, then FIT.
        if (scale == null) {
            scale = this.q;
            if (scale == null) {
                if ((ownSizeResolver instanceof I0.i_2 ? (I0.i_2) ownSizeResolver : null) != null) {
                    throw null;
                }
                scale = I0.f_2.FIT;
            }
        }
        n_2 parameters = null;
        m_2 parametersBuilder = this.l;
        if (parametersBuilder != null) {
            Map map = L_2.t0(parametersBuilder.a);
            parameters = new n_2(map);
        }
        n_2 resolvedParameters = parameters == null ? n_2.b : parameters;
        // Records only the values set explicitly on this builder, nulls included, so that the copy
        // constructor restores these rather than the resolved ones.
        d_2 defined = new d_2(this.m, this.n, this.g, this.e);
        return new i_2(this.a, requestData, target, config, precision, this.f, transformation, headers, resolvedExtras,
                this.j, firstFlag, secondFlag, this.k_2, firstPolicy, secondPolicy, thirdPolicy, firstDispatcher,
                secondDispatcher, thirdDispatcher, fourthDispatcher, lifecycle, sizeResolver, scale, resolvedParameters,
                defined, this.b);
    }

    /**
     * Reads precision, transformation, size resolver and scale from the request's d_2 record, so
     * values resolved from defaults at build time are resolved again on rebuild.
     */
    public h_2(i_2 request, Context context) {
        this.a = context;
        this.b = request.z;
        this.c = request.b;
        this.d = request.c;
        d_2 defined = request.y;
        this.e = defined.d;
        this.f = request.f;
        this.g = defined.c;
        this.h = request.h.e();
        this.i = F_2.R(request.i.a);
        this.j = request.j;
        this.k_2 = request.m;
        this.l = new m_2(request.x);
        this.m = defined.a;
        this.n = defined.b;
        // The resolved lifecycle, size resolver and scale came from the original context. They are
        // kept only when the very same Context object is passed, and otherwise a() derives them
        // again from the new one.
        if (request.a == context) {
            this.o = request.u;
            this.p = request.v;
            this.q = request.w;
        } else {
            this.o = null;
            this.p = null;
            this.q = null;
        }
    }
}
