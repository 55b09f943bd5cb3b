/*
 * invoke unboxes its two values into a new instance created for each call, so no state is shared
 * between calls, and then runs invokeSuspend on that instance directly.
 */
package app.data;

/** Yields whether the count is positive and the flag is set. */
public final class ThresholdCheckLambda extends o3.i_2 implements v3.q {
    public int count;
    public boolean enabled;

    public ThresholdCheckLambda(int arity, m3.d_2 continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object countValue, Object enabledValue, Object continuation) {
        // The casts throw ClassCastException if the values are not a Number and a Boolean, and
        // unboxing a null value throws NullPointerException.
        int intValue = ((Number) countValue).intValue();
        boolean booleanValue = ((Boolean) enabledValue).booleanValue();
        ThresholdCheckLambda thresholdCheckLambda = new ThresholdCheckLambda(3, (m3.d_2) continuation);
        thresholdCheckLambda.count = intValue;
        thresholdCheckLambda.enabled = booleanValue;
        return thresholdCheckLambda.invokeSuspend(i3.u_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        n3.a_2 coroutineSingletons = n3.a_2.COROUTINE_SUSPENDED;
        C3.L_2.o0(result);
        int currentCount = this.count;
        boolean isEnabled = this.enabled;
        // For example, count 3 with enabled true gives true, while count 0 or -2 gives false
        // whatever the flag.
        return Boolean.valueOf(currentCount > 0 && isEnabled);
    }
}
