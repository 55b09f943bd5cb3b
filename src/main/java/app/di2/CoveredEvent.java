package app.di2;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The view-model component, as Hilt's processor generates its base (ViewModelComponentImpl names
 * it CoveredEvent): Hilt's factory asks it for the map of view-model providers.
 */
public abstract class CoveredEvent implements ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint,
    GeneratedComponent {
}
