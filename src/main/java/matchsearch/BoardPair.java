/*
 * Immutable holder for two HapticFeedbackAction values, named first and second.
 */
package matchsearch;

public final class BoardPair {
    public final HapticFeedbackAction first;
    public final HapticFeedbackAction second;

    public BoardPair(HapticFeedbackAction first, HapticFeedbackAction second) {
        this.first = first;
        this.second = second;
    }
}
