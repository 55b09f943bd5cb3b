/*
 * An activity-level component built from the app component and the retained component, both of
 * which it keeps and passes on. injectMainActivity fills four fields from the app component's
 * providers. getHiltInternalFactoryFactory combines the set of known view-model classes from
 * getViewModelKeys with a new ViewModelBuilder over the same two components. The activity argument
 * is not kept.
 */
package app.di2;

import android.app.Activity;

import app.auth2.PreferencesStore;

import com.zalritec.khelwala.MainActivity;
import com.zalritec.khelwala.MainActivity_GeneratedInjector;
import com.zalritec.khelwala.core.network.SessionManager;
import com.zalritec.khelwala.core.network.api.FriendsApi;
import com.zalritec.khelwala.domain.repository.FriendsRepository;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * An activity's component, as Hilt's processor generates it: it sets MainActivity's @Inject
 * fields and hands Hilt's view-model factories the keys of ViewModelComponentImpl's map and its
 * builder, so hiltViewModel() and viewModel() in the activity build view models through
 * ViewModelFactory.
 */
public final class ActivityComponentImpl implements ActivityComponent,
    MainActivity_GeneratedInjector,
    DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    GeneratedComponent {
  /**
   * This field and retainedComponent are handed to every ViewModelBuilder and
   * ViewModelComponentImpl created here.
   */
  private final AppComponent appComponent;
  private final ConfettiOverlayUpdate retainedComponent;

  public ActivityComponentImpl(AppComponent appComponent, ConfettiOverlayUpdate retainedComponent,
      Activity activity) {
    this.appComponent = appComponent;
    this.retainedComponent = retainedComponent;
  }

  @Override
  public void injectMainActivity(MainActivity activity) {
    activity.preferencesDataStore = (PreferencesStore) appComponent.dataStore.get();
    activity.sessionManager = (SessionManager) appComponent.sessionManager.get();
    activity.friendsApi = (FriendsApi) appComponent.friendsApi.get();
    activity.friendsRepository = (FriendsRepository) appComponent.friendsRepository.get();
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
        getViewModelKeys(), new ViewModelBuilder(appComponent, retainedComponent));
  }

  @Override
  public Map<Class<?>, Boolean> getViewModelKeys() {
    // The keys of ViewModelComponentImpl's map: the view models that Hilt builds. Hilt's factory
    // only asks whether a class is among them.
    final Map<?, ?> viewModels =
        new ViewModelComponentImpl(appComponent, retainedComponent, null).getHiltViewModelMap();
    // The returned map is a lookup view over viewModels. AbstractMap's size, isEmpty and iteration
    // go through entrySet, so they throw.
    return new AbstractMap<Class<?>, Boolean>() {
      @Override
      public boolean containsKey(Object key) {
        return viewModels.containsKey(key);
      }

      @Override
      public Boolean get(Object key) {
        // A class that is not in the map gives null, not FALSE, as Map.get does for an absent key.
        return viewModels.containsKey(key) ? Boolean.TRUE : null;
      }

      @Override
      public Set<Entry<Class<?>, Boolean>> entrySet() {
        throw new UnsupportedOperationException("Only lookups by class");
      }
    };
  }

  @Override
  public ViewModelComponentBuilder getViewModelComponentBuilder() {
    // This returns a new builder on each call, built from the same two components the factory
    // uses.
    return new ViewModelBuilder(appComponent, retainedComponent);
  }
}
