/*
 * Immutable rotation settings with a single no-argument constructor, so every instance holds the
 * same defaults: enabled, speed 1, variance 0.5, 2D multiplier 8 and 3D multiplier 1.5. equals
 * compares all five fields in turn, and hashCode folds them in the same order with factor 31, so
 * equal instances hash alike.
 */
package layout;

public final class RotationConfig {
   public final boolean enabled;
   public final float multiplier2D;
   public final float multiplier3D;
   public final float speed;
   public final float variance;

   public RotationConfig() {
      this.enabled = true;
      this.speed = 1.0F;
      this.variance = 0.5F;
      this.multiplier2D = 8.0F;
      this.multiplier3D = 1.5F;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RotationConfig)) {
         return false;
      } else {
         RotationConfig that = (RotationConfig)other;
         // Checks stop at the first field that differs; the float fields use Float.compare, so NaN
         // matches NaN and 0.0 differs from -0.0.
         if (this.enabled != that.enabled) {
            return false;
         } else if (Float.compare(this.speed, that.speed) != 0) {
            return false;
         } else if (Float.compare(this.variance, that.variance) != 0) {
            return false;
         } else if (Float.compare(this.multiplier2D, that.multiplier2D) != 0) {
            return false;
         } else {
            return Float.compare(this.multiplier3D, that.multiplier3D) == 0;
         }
      }
   }

   public int hashCode() {
      // The boolean contributes 1 when true and 0 when false.
      int enabled = this.enabled ? 1 : 0;
      int enabledHash = enabled;
      if (enabled != 0) {
         enabledHash = 1;
      }

      int speedHash = Float.hashCode(this.speed);
      int varianceHash = Float.hashCode(this.variance);
      int multiplier2DHash = Float.hashCode(this.multiplier2D);
      // Expands to ((((enabled*31 + speed)*31 + variance)*31 + multiplier2D)*31) + multiplier3D on
      // the individual hashes, with int overflow wrapping silently.
      return Float.hashCode(this.multiplier3D) + (((enabledHash * 31 + speedHash) * 31 + varianceHash) * 31 + multiplier2DHash) * 31;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("Rotation(enabled=");
      builder.append(this.enabled);
      builder.append(", speed=");
      builder.append(this.speed);
      builder.append(", variance=");
      builder.append(this.variance);
      builder.append(", multiplier2D=");
      builder.append(this.multiplier2D);
      builder.append(", multiplier3D=");
      builder.append(this.multiplier3D);
      builder.append(')');
      return builder.toString();
   }
}
