package inject;

import provider.InstanceProvider;

/** A provider that makes its value once and then hands out the same one (ScopedProviders.cached). */
public interface ValueProvider extends InstanceProvider {
}
