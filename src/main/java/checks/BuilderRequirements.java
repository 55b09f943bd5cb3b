package checks;

import dagger.internal.Preconditions;

/** The builder check of Dagger's generated builders: a required value that was never set fails. */
public final class BuilderRequirements {
  private BuilderRequirements() {}

  public static <T> void requireSet(Class<T> type, T value) {
    Preconditions.checkBuilderRequirement(value, type);
  }
}
