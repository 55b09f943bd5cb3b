package ai;

import app.di2.AppComponent;
import app.di2.ConfettiOverlayUpdate;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import checks.BuilderRequirements;

/**
 * The activity-retained component's builder, as Hilt's processor generates it (AppComponent's
 * retainedComponentBuilder names it AiPlayer): it takes the holder of the activity's
 * SavedStateHandle and builds the component that outlives configuration changes.
 */
public final class AiPlayer implements ActivityRetainedComponentBuilder {
  private final AppComponent appComponent;
  private SavedStateHandleHolder savedStateHandleHolder;

  public AiPlayer(AppComponent appComponent) {
    this.appComponent = appComponent;
  }

  @Override
  public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
    this.savedStateHandleHolder = holder;
    return this;
  }

  @Override
  public ActivityRetainedComponent build() {
    BuilderRequirements.requireSet(SavedStateHandleHolder.class, savedStateHandleHolder);
    return new ConfettiOverlayUpdate(appComponent, savedStateHandleHolder);
  }
}
