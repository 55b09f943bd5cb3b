/*
 * Ranks map entries by projecting each Pair key of grid coordinates through
 * BoardRenderer.gridToScreen and comparing the second component of the result. Swapping the
 * arguments to compareValues reverses natural Float order, and each comparison projects both keys
 * anew.
 */
package app.render;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;
import app.util.Pair;

/* Orders map entries keyed by grid cells by the second screen coordinate of the cell, highest first. */
public final class EntryValueComparator implements Comparator {
    public final int mode;
    public final BoardRenderer renderer;

    /**
     * Each compare call projects both keys through this renderer, so its mapping should not change
     * while a sort is running.
     */
    public EntryValueComparator(BoardRenderer renderer, int mode) {
        this.mode = mode;
        this.renderer = renderer;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (mode) {
            case 0:
                {
                    // Keys must be Pairs of Numbers; any other key type throws ClassCastException.
                    Pair key = (Pair) ((Map.Entry) second).getKey();
                    int gridX = ((Number) key.first).intValue();
                    int gridY = ((Number) key.second).intValue();
                    BoardRenderer renderer = this.renderer;
                    Float secondValue = (Float) renderer.gridToScreen(gridX, gridY).second;
                    Pair firstKey = (Pair) ((Map.Entry) first).getKey();
                    // Example: first entry at screen y 40, second at 10 gives compareValues(10,
                    // 40) < 0, so the 40 entry sorts first.
                    return ComparisonsKt.compareValues(secondValue, (Float) renderer.gridToScreen(((Number) firstKey.first).intValue(), ((Number) firstKey.second).intValue()).second);
                }
            default:
                {
                    Pair key = (Pair) ((Map.Entry) second).getKey();
                    int gridX = ((Number) key.first).intValue();
                    int gridY = ((Number) key.second).intValue();
                    BoardRenderer renderer = this.renderer;
                    Float secondValue = (Float) renderer.gridToScreen(gridX, gridY).second;
                    Pair firstKey = (Pair) ((Map.Entry) first).getKey();
                    return ComparisonsKt.compareValues(secondValue, (Float) renderer.gridToScreen(((Number) firstKey.first).intValue(), ((Number) firstKey.second).intValue()).second);
                }
        }
    }
}
