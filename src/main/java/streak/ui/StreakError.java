/*
 * Streak event carrying a single int message; equality, hashing and text form depend on that int
 * alone, so errors with equal values are interchangeable, e.g. Error(message=5).
 */
package streak.ui;

public final class StreakError implements StreakEvent {
   public final int message;

   public StreakError(int message) {
      this.message = message;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof StreakError)) {
         return false;
      } else {
         StreakError that = (StreakError)other;
         return this.message == that.message;
      }
   }

   public int hashCode() {
      // Integer.hashCode returns the value itself.
      return Integer.hashCode(this.message);
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("Error(message=");
      builder.append(this.message);
      builder.append(')');
      return builder.toString();
   }
}
