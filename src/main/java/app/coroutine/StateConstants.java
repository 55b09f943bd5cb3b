/*
 * Five named sentinel objects, each a d_2 built once at class load from its own label and the
 * value 2.
 */
package app.coroutine;

import B2.d_2;

public abstract class StateConstants {
    public static final d_2 STATE_REGISTERED = new d_2("STATE_REG", 2);
    public static final d_2 STATE_COMPLETED = new d_2("STATE_COMPLETED", 2);
    public static final d_2 STATE_CANCELLED = new d_2("STATE_CANCELLED", 2);
    public static final d_2 NO_RESULT = new d_2("NO_RESULT", 2);
    public static final d_2 PARAM_CLAUSE_ZERO = new d_2("PARAM_CLAUSE_0", 2);
}
