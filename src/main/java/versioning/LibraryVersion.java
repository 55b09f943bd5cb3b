/*
 * Value pair of a library name and a version string; the version must not be null, while the name
 * is stored without a check.
 */
package versioning;

public final class LibraryVersion {
   public final String libraryName;
   public final String version;

   public LibraryVersion(String libraryName, String version) {
      this.libraryName = libraryName;
      if (version != null) {
         this.version = version;
      } else {
         // Rejects a null version at construction, so equals and hashCode can dereference it.
         throw new NullPointerException("Null version");
      }
   }

   public boolean equals(Object other) {
      boolean result = true;
      if (other == this) {
         return true;
      } else if (other instanceof LibraryVersion) {
         LibraryVersion that = (LibraryVersion)other;
         if (!this.libraryName.equals(that.libraryName) || !this.version.equals(that.version)) {
            result = false;
         }

         return result;
      } else {
         return false;
      }
   }

   public int hashCode() {
      // Computes (name.hashCode() ^ 1000003) * 1000003 ^ version.hashCode(), with int overflow
      // wrapping, so equal pairs always hash alike.
      return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("LibraryVersion{libraryName=");
      builder.append(this.libraryName);
      builder.append(", version=");
      return androidx.compose.material3.a_2.u(builder, this.version, "}");
   }
}
