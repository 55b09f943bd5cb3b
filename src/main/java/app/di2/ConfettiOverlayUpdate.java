/*
 * Ties one app-level component and a saved-state holder to a retained lifecycle, and hands out
 * builders for per-activity components that all point back to this instance. A caller gets a
 * builder, sets the activity, then calls build. The result receives the app component and this
 * object, so every activity component made here shares the same parents.
 */
package app.di2;

import android.app.Activity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponent;

import checks.BuilderRequirements;

/**
 * The activity-retained component, as Hilt's processor generates it (ViewModelBuilder names it
 * ConfettiOverlayUpdate): one per activity across configuration changes, with its lifecycle, and
 * the builder of each activity's component.
 */
public final class ConfettiOverlayUpdate implements ActivityRetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
    GeneratedComponent {
  public final AppComponent appComponent;
  public final SavedStateHandleHolder savedStateHandleHolder;
  /**
   * Created once per instance, and the getter below returns this same object on every call.
   */
  private final RetainedLifecycleImpl lifecycle = new RetainedLifecycleImpl();

  public ConfettiOverlayUpdate(AppComponent appComponent, SavedStateHandleHolder holder) {
    this.appComponent = appComponent;
    this.savedStateHandleHolder = holder;
  }

  @Override
  public ActivityComponentBuilder activityComponentBuilder() {
    // Each call returns a new builder with its own activity field, so separate builders never
    // share state.
    return new ActivityComponentBuilder() {
      private Activity activity;

      @Override
      public ActivityComponentBuilder activity(Activity value) {
        this.activity = value;
        return this;
      }

      @Override
      public ActivityComponent build() {
        // Call activity(...) before build(). The stored value goes through
        // BuilderRequirements.requireSet before any component is created.
        BuilderRequirements.requireSet(Activity.class, activity);
        // Passes the outer instance, not the builder, as the parent.
        return new ActivityComponentImpl(appComponent, ConfettiOverlayUpdate.this, activity);
      }
    };
  }

  @Override
  public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return lifecycle;
  }
}
