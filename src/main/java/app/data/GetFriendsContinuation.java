/*
 * Keeps the progress of AppEventCollector.getFriends (a saved collector, a label and the result)
 * and calls getFriends again with itself when resumed.
 */
package app.data;

/** Suspend state of AppEventCollector.getFriends. */
public final class GetFriendsContinuation extends o3.c_2 {
    public AppEventCollector savedCollector;
    public final AppEventCollector collector;
    public int label;
    public Object result;

    public GetFriendsContinuation(AppEventCollector appEventCollector, m3.d_2 continuation) {
        super(continuation);
        this.collector = appEventCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The boolean argument passed on this path is always false.
        return this.collector.getFriends(false, this);
    }
}
