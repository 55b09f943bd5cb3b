/*
 * Holds only the sink, label and result; invokeSuspend hands these back to EventSink.emit by
 * passing itself.
 */
package app.data;

/** Suspend state of EventSink.emit. */
public final class EmitStateContinuation extends o3.c_2 {
    public final EventSink sink;
    public int label;
    public Object result;

    public EmitStateContinuation(EventSink eventSink, m3.d_2 continuation) {
        super(continuation);
        this.sink = eventSink;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Bit 31 is set; the lower bits keep the step number.
        this.label |= Integer.MIN_VALUE;
        return this.sink.emit(null, this);
    }
}
