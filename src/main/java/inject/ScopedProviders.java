package inject;

import provider.InstanceProvider;

/** Scoped bindings, as Dagger's DoubleCheck.provider makes them: the first get() builds, later ones reuse. */
public final class ScopedProviders {
  private ScopedProviders() {}

  public static ValueProvider cached(InstanceProvider delegate) {
    return new ValueProvider() {
      private volatile Object instance;

      @Override
      public Object get() {
        Object result = instance;
        if (result == null) {
          synchronized (this) {
            result = instance;
            if (result == null) {
              result = delegate.get();
              instance = result;
            }
          }
        }
        return result;
      }
    };
  }
}
