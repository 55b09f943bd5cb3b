package versioning;

import android.app.Service;

import app.di2.AppComponent;
import app.di2.BaseApplication;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

/**
 * What Hilt's processor generates for the application (app/di2 names it ActivityBinding): kind 21
 * is the component supplier that BaseApplication's ApplicationComponentManager calls once, making
 * the app's component on its context; kind 20 is the service component builder, which no service
 * of the app asks for (none is an @AndroidEntryPoint).
 */
public final class ActivityBinding implements ComponentSupplier, ServiceComponentBuilder {
  private final BaseApplication application;
  private final int kind;

  public ActivityBinding(BaseApplication application, int kind) {
    this.application = application;
    this.kind = kind;
  }

  public ActivityBinding(int kind, boolean unused) {
    this(null, kind);
  }

  @Override
  public Object get() {
    return new AppComponent(new ApplicationContextModule(application));
  }

  @Override
  public ServiceComponentBuilder service(Service service) {
    return this;
  }

  @Override
  public ServiceComponent build() {
    throw new UnsupportedOperationException("No service of the app is an @AndroidEntryPoint");
  }
}
