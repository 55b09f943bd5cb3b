/*
 * Two-way mapping between datatransport Priority values and small integers. valueByPriority is
 * filled by hand with DEFAULT 0, VERY_LOW 1 and HIGHEST 2, and the static block then inverts it
 * into priorityByValue so that both lookups agree. fromValue and toValue read these tables and
 * throw when a key is absent.
 */
package priority;

import android.util.SparseArray;

import com.google.android.datatransport.Priority;

import java.util.HashMap;
import java.util.Iterator;

public abstract class PriorityMapping {
   public static final SparseArray priorityByValue = new SparseArray();
   public static final HashMap valueByPriority = new HashMap();

   static {
      valueByPriority.put(Priority.DEFAULT, Integer.valueOf(0));
      valueByPriority.put(Priority.VERY_LOW, Integer.valueOf(1));
      valueByPriority.put(Priority.HIGHEST, Integer.valueOf(2));

      Priority priority;
      // The update clause appends each priority under its integer after the body has read it.
      // SparseArray.append is tuned for rising keys but falls back to an ordinary put otherwise,
      // so HashMap iteration order does not matter.
      for(Iterator iterator = valueByPriority.keySet().iterator(); iterator.hasNext(); priorityByValue.append(((Integer)valueByPriority.get(priority)).intValue(), priority)) {
         priority = (Priority)iterator.next();
      }

   }

   public static Priority fromValue(int value) {
      // An unmapped integer such as 5 gives null here and becomes an IllegalArgumentException.
      Priority priority = (Priority)priorityByValue.get(value);
      if (priority != null) {
         return priority;
      } else {
         StringBuilder builder = new StringBuilder("Unknown Priority for value ");
         builder.append(value);
         throw new IllegalArgumentException(builder.toString());
      }
   }

   public static int toValue(Priority priority) {
      Integer value = (Integer)valueByPriority.get(priority);
      if (value != null) {
         return value.intValue();
      } else {
         // Reached for any Priority other than the three seeded above, reported as an
         // IllegalStateException.
         StringBuilder builder = new StringBuilder("PriorityMapping is missing known Priority value ");
         builder.append(priority);
         throw new IllegalStateException(builder.toString());
      }
   }
}
