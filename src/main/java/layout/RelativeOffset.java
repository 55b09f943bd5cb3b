/*
 * Value object for an offset whose x is always 0.5 and whose y is a given double; equals, hashCode
 * and toString treat x as that constant, so two instances differ only by offsetY.
 */
package layout;

import com.badlogic.gdx.math.PathStringUtils;

public final class RelativeOffset extends PathStringUtils {
   public final double offsetY;

   public RelativeOffset(double offsetY) {
      super(0);
      this.offsetY = offsetY;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RelativeOffset)) {
         return false;
      } else {
         RelativeOffset that = (RelativeOffset)other;
         // x is fixed at 0.5 for every instance
         if (Double.compare(0.5D, 0.5D) != 0) {
            return false;
         }

         // Double.compare makes NaN equal to itself and separates 0.0 from -0.0, matching
         // Double.hashCode.
         return Double.compare(this.offsetY, that.offsetY) == 0;
      }
   }

   public int hashCode() {
      return Double.hashCode(0.5D) * 31 + Double.hashCode(this.offsetY);
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("Relative(x=0.5, y=");
      builder.append(this.offsetY);
      builder.append(')');
      return builder.toString();
   }
}
