/*
 * Holds a SettingsAction collection in a ViewModel that LoaderManagerImpl obtains through FACTORY.
 * onCleared empties that collection when the ViewModel is discarded.
 */
package app.loader;

import androidx.fragment.app.c0_2;
import androidx.lifecycle.ViewModel;

import collection.SettingsAction;

public final class LoaderStore extends ViewModel {
    public static final c0_2 FACTORY;
    public final SettingsAction store;

    static {
        FACTORY = new c0_2(1);
    }

    public LoaderStore() {
        super();
        this.store = new SettingsAction(0);
    }

    @Override
    public final void onCleared() {
        int j;
        SettingsAction items = this.store;
        int i;
        for(i = 0; i < items.size(); ++i) {
            androidx.compose.material3.a_2.A(items.valueAt(i));
            throw null;
        }
        // Only the first count slots are nulled so they release their references. Resetting count
        // and dirty leaves the collection empty.
        int size = items.count;
        Object[] values = items.values;
        for(j = 0; j < size; ++j) {
            values[j] = null;
        }
        items.count = 0;
        items.dirty = false;
    }
}
