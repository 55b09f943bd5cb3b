/*
 * Collects the SavedStateHandle and ViewModelLifecycle for one view-model scope, then builds a
 * ViewModelComponentImpl over the shared AppComponent. Callers set both values and then call
 * build.
 */
package app.di2;

import androidx.lifecycle.SavedStateHandle;

import checks.BuilderRequirements;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.internal.Preconditions;

public final class ViewModelBuilder implements ViewModelComponentBuilder {
  public final AppComponent appComponent;

  public final ConfettiOverlayUpdate activityRetainedComponent;

  public SavedStateHandle savedState;

  public ViewModelLifecycle viewModelLifecycle;

  public ViewModelBuilder(AppComponent appComponent,
      ConfettiOverlayUpdate activityRetainedComponent) {
    this.appComponent = appComponent;
    this.activityRetainedComponent = activityRetainedComponent;
  }

  @Override
  public final ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
    // checkNotNull rejects null when the value is set. A second call replaces the earlier handle,
    // and returning this lets the calls chain.
    this.savedState = Preconditions.checkNotNull(handle);
    return this;
  }

  @Override
  public final ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
    this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
    return this;
  }

  @Override
  public final ViewModelComponent build() {
    // Each required value is checked together with its class before construction; of the two, only
    // the SavedStateHandle is passed on to the component.
    BuilderRequirements.requireSet(SavedStateHandle.class, savedState);
    BuilderRequirements.requireSet(ViewModelLifecycle.class, viewModelLifecycle);
    return new ViewModelComponentImpl(appComponent, activityRetainedComponent, savedState);
  }
}
