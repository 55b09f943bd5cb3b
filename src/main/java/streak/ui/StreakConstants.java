/*
 * Static streak tables built once at class load: a read-only list of window lengths in days and a
 * map pairing seven day counts with integer values.
 */
package streak.ui;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

public abstract class StreakConstants {
   public static final List<Integer> streakWindowDays;
   public static final Map<Integer, Integer> milestones;

   static {
      Pair[] pairs = new Pair[7];
      Integer[] days = new Integer[]{7, 14, 30, 50};
      // asList wraps the array rather than copying it.
      streakWindowDays = ArraysKt.asList(days);
      pairs[0] = new Pair(3, 30);
      pairs[1] = new Pair(7, 75);
      pairs[2] = new Pair(14, 200);
      pairs[3] = new Pair(15, 150);
      pairs[4] = new Pair(30, 300);
      pairs[5] = new Pair(50, 500);
      pairs[6] = new Pair(100, 1000);
      // mapOf keeps insertion order, so iteration goes 3, 7, 14, 15, 30, 50, 100.
      milestones = MapsKt.mapOf(pairs);
   }
}
