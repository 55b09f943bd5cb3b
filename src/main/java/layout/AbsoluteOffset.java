/*
 * Value object holding a fixed pair of float offsets, built with a zero argument to the
 * PathStringUtils constructor; equality, hashing and text form use only offsetX and offsetY.
 */
package layout;

import com.badlogic.gdx.math.PathStringUtils;

public final class AbsoluteOffset extends PathStringUtils {
   public final float offsetX;
   public final float offsetY;

   public AbsoluteOffset(float offsetX, float offsetY) {
      super(0);
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AbsoluteOffset)) {
         return false;
      } else {
         AbsoluteOffset that = (AbsoluteOffset)other;
         boolean sameX;
         // Float.compare rather than == makes NaN equal to NaN and treats 0.0f and -0.0f as
         // different, which keeps equals consistent with Float.hashCode.
         if (Float.compare(this.offsetX, that.offsetX) == 0) {
            sameX = true;
         } else {
            sameX = false;
         }

         boolean same;
         if (sameX && Float.compare(this.offsetY, that.offsetY) == 0) {
            same = true;
         } else {
            same = false;
         }

         return same;
      }
   }

   public int hashCode() {
      // Standard 31-multiplier combination: x's hash times 31 plus y's hash, with int overflow
      // wrapping.
      return Float.hashCode(this.offsetX) * 31 + Float.hashCode(this.offsetY);
   }

   public String toString() {
      // Offsets 1 and 2 render as Absolute(x=1.0, y=2.0).
      StringBuilder builder = new StringBuilder("Absolute(x=");
      builder.append(this.offsetX);
      builder.append(", y=");
      builder.append(this.offsetY);
      builder.append(')');
      return builder.toString();
   }
}
