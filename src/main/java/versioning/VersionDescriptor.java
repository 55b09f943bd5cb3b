/*
 * Builds a space-separated list of name/version strings. The set given at construction is
 * formatted once into joined, and describe appends the registry's current entries on each call,
 * synchronizing on the registry's entry set whenever it reads it.
 */
package versioning;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class VersionDescriptor {
   public final String joined;
   public final VersionRegistry registry;

   public VersionDescriptor(Set<LibraryVersion> versions, VersionRegistry registry) {
      this.joined = formatVersions(versions);
      this.registry = registry;
   }

   public static String formatVersions(Set<LibraryVersion> versions) {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = versions.iterator();

      // Each entry becomes name/version, with one space between entries and none at the end, in
      // the set's iteration order; an empty set gives an empty string, and {a/1, b/2} gives a/1
      // b/2.
      while(iterator.hasNext()) {
         LibraryVersion version = (LibraryVersion)iterator.next();
         builder.append(version.libraryName);
         builder.append('/');
         builder.append(version.version);
         if (iterator.hasNext()) {
            builder.append(' ');
         }
      }

      return builder.toString();
   }

   public final String describe() {
      VersionRegistry registry = this.registry;
      Set registered;
      synchronized (registry.entries) {
         registered = Collections.unmodifiableSet(registry.entries);
      }

      boolean empty = registered.isEmpty();
      String joined = this.joined;
      // With no registered entries the fixed part is returned alone, so no trailing space is
      // added.
      if (empty) {
         return joined;
      } else {
         StringBuilder builder = (new StringBuilder()).append(joined).append(' ');
         Set current;
         String formatted;
         // The set is read again because it may have changed since the emptiness check, and
         // formatting inside the lock stops writers that lock the same set from changing it during
         // iteration.
         synchronized (registry.entries) {
            current = Collections.unmodifiableSet(registry.entries);
            formatted = formatVersions(current);
         }

         return builder.append(formatted).toString();
      }
   }
}
