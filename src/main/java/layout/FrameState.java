/*
 * Captures the start of a run for a Party config: it records the creation time in milliseconds,
 * starts active, builds a ReconnectIndicator from the config's emitter and the system display
 * density, and begins with an empty item list.
 */
package layout;

import android.content.res.Resources;

import app.effects.ReconnectIndicator;

import java.util.ArrayList;

public final class FrameState {
   public final Party config;
   public final ReconnectIndicator positioner;
   public final ArrayList items;
   public final boolean active;
   public final long startTime;

   public FrameState(Party config) {
      long now = System.currentTimeMillis();
      float density = Resources.getSystem().getDisplayMetrics().density;
      this.config = config;
      this.startTime = now;
      this.active = true;
      this.positioner = new ReconnectIndicator(config.emitter, density);
      this.items = new ArrayList();
   }
}
