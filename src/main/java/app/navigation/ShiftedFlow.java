/*
 * Wraps an upstream flow so that every collection passes the downstream collector through an
 * IndexedCollector whose mode is picked by the variant fixed at construction. Nothing runs until
 * collect is called, and each call starts a new upstream collection with a new wrapper. That
 * collection's result comes back as COROUTINE_SUSPENDED when it suspended and as Unit otherwise.
 */
package app.navigation;

import app.data.IndexedCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ShiftedFlow implements Flow {

    /**
     * Values 0 to 13 pick distinct modes; any other value, negative ones included, falls to the
     * default mode 18.
     */
    public final int variant;
    public final Flow upstream;

    public ShiftedFlow(Flow flow, int variant) {
        this.variant = variant;
        this.upstream = flow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object result;
        // The variant selects which IndexedCollector mode wraps the downstream collector.
        switch (this.variant) {
            case 0:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 4), continuation);
                break;
            case 1:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 6), continuation);
                break;
            case 2:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 7), continuation);
                break;
            case 3:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 8), continuation);
                break;
            case 4:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 9), continuation);
                break;
            case 5:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 10), continuation);
                break;
            case 6:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 11), continuation);
                break;
            case 7:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 12), continuation);
                break;
            case 8:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 5), continuation);
                break;
            case 9:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 13), continuation);
                break;
            case 10:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 14), continuation);
                break;
            case 11:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 15), continuation);
                break;
            case 12:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 16), continuation);
                break;
            case 13:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 17), continuation);
                break;
            default:
                result = this.upstream.collect(new IndexedCollector(flowCollector, 18), continuation);
                break;
        }
        // A suspended marker must be passed back unchanged so the caller resumes later; any other
        // completion value becomes Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
