/*
 * Gives the application its Hilt component manager and makes onCreate obtain the generated
 * component before the platform's own onCreate runs.
 */
package app.di2;

import android.app.Application;

import com.zalritec.khelwala.KhelWalaApp;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import java.util.Objects;

import versioning.ActivityBinding;

public abstract class BaseApplication extends Application implements GeneratedComponentManagerHolder {
  public boolean injected = false;
  /**
   * The manager holds the generated component; componentManager and generatedComponent both
   * delegate to it.
   */
  public final ApplicationComponentManager appComponentManager = new ApplicationComponentManager(new ActivityBinding(this, 21));

  @Override
  public final GeneratedComponentManager componentManager() {
    return appComponentManager;
  }

  @Override
  public final Object generatedComponent() {
    return appComponentManager.generatedComponent();
  }

  @Override
  public void onCreate() {
    // The flag keeps the component lookup to once per instance even if onCreate is entered again.
    // requireNonNull throws NullPointerException if the manager yields null.
    if (!injected) {
      injected = true;
      BoardUpdateScope component = (BoardUpdateScope) appComponentManager.generatedComponent();
      KhelWalaApp app = UnsafeCasts.<KhelWalaApp>unsafeCast(this);
      Objects.requireNonNull(component);
    }
    super.onCreate();
  }
}
