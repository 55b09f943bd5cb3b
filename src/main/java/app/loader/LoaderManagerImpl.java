/*
 * Provides a debugging name for a loader manager that is tied to a lifecycle owner. The
 * constructor keeps the owner and fetches the LoaderStore view model from the given ViewModelStore
 * through LoaderStore.FACTORY. toString combines the identity hashes of this object and of the
 * owner with the owner's class name.
 */
package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

public final class LoaderManagerImpl extends LoaderManager {
    public final Object owner;

    public LoaderManagerImpl(LifecycleOwner lifecycleOwner, ViewModelStore viewModelStore) {
        this.owner = lifecycleOwner;
        // ViewModelProvider returns the LoaderStore already held by this ViewModelStore, or
        // creates one through FACTORY.
        LoaderStore loaderStore = (LoaderStore)new ViewModelProvider(viewModelStore, LoaderStore.FACTORY).get(LoaderStore.class);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("LoaderManager{");
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" in ");
        Object ownerObject = this.owner;
        String s = ownerObject.getClass().getSimpleName();
        int offset = 1;
        // Anonymous classes have an empty simple name, so the full name is cut after its last '.'.
        // For example, com.x.Foo$1 becomes Foo$1, and the result reads like LoaderManager{1a2b in
        // Foo$1{3c4d}}.
        if(s.length() <= 0) {
            s = ownerObject.getClass().getName();
            int lastDot = s.lastIndexOf(46);
            if(lastDot > 0) {
                s = s.substring(lastDot + offset);
            }
        }
        builder.append(s);
        builder.append('{');
        builder.append(Integer.toHexString(System.identityHashCode(ownerObject)));
        builder.append("}}");
        String result = builder.toString();
        return result;
    }
}
