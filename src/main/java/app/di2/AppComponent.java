/*
 * Holds the application-wide object graph. The constructor fills one InstanceProvider field per
 * bindable type, each made from this component and a number. The overridden entry points hand out
 * objects by calling get on those fields and casting the result. SwitchProvider reads the same
 * fields back through its AppComponent reference, so the fields act as the shared table through
 * which one binding reaches another. retainedComponentBuilder and serviceComponentBuilder return
 * the builders for the narrower scopes.
 */
package app.di2;

import ai.AiPlayer;

import com.badlogic.gdx.math.a_2;

import app.auth2.PreferencesStore;

import com.zalritec.khelwala.KhelWalaApp;
import com.zalritec.khelwala.KhelWalaComponent;
import com.zalritec.khelwala.core.network.api.AuthApi;
import com.zalritec.khelwala.domain.repository.EngagementRepository;
import com.zalritec.khelwala.domain.repository.FriendsRepository;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import java.util.Collections;
import java.util.Set;

import provider.InstanceProvider;

import versioning.ActivityBinding;

public final class AppComponent extends KhelWalaComponent {
  /**
   * Supplies the Context and Application that SwitchProvider and ViewModelFactory pass into the
   * network clients, PreferencesStore and the view models.
   */
  public final ApplicationContextModule contextModule;

  /**
   * A final reference to this component, handed to the retained-component builder.
   */
  public final AppComponent self = this;

  /**
   * Although named dataStore, this field serves every PreferencesStore request, including
   * preferencesStore(), getDataStore(), the token provider and the repositories that keep
   * preferences.
   */
  public final InstanceProvider dataStore;

  public final InstanceProvider authInterceptor;

  public final InstanceProvider retrofit;

  public final InstanceProvider engagementApi;

  public final InstanceProvider engagementRepository;

  /**
   * An AuthApi built on the refresh Retrofit (SwitchProvider case 8), separate from authApi (case
   * 15), which sits on the main Retrofit; the auth interceptor and refresh authenticator read this
   * one.
   */
  public final InstanceProvider refreshAuthApi;

  public final InstanceProvider engagementJson;

  public final InstanceProvider authApi;

  public final InstanceProvider friendsRepository;

  public final InstanceProvider friendsApi;

  public final InstanceProvider authRepository;

  /**
   * Serves LocaleManager (SwitchProvider case 19) despite its name.
   */
  public final InstanceProvider defaultSettings;

  public final InstanceProvider gameRepository;

  public final InstanceProvider gameApi;

  public final InstanceProvider historyRepository;

  public final InstanceProvider historyApi;

  public final InstanceProvider leaderboardRepository;

  public final InstanceProvider leaderboardApi;

  public final InstanceProvider settingsApi;

  public final InstanceProvider notificationRepository;

  public final InstanceProvider notificationApi;

  public final InstanceProvider tokenProvider;

  public final InstanceProvider okHttpClient;

  public final InstanceProvider loggingInterceptor;

  public final InstanceProvider tokenRefreshAuthenticator;

  public final InstanceProvider sessionManager;

  public final InstanceProvider moshi;

  public final InstanceProvider refreshOkHttpClient;

  public final InstanceProvider refreshRetrofit;

  public AppComponent(ApplicationContextModule contextModuleParam) {

    this.contextModule = contextModuleParam;
    // The number given with each field matches the SwitchProvider case that builds that field's
    // type, e.g. 0 builds PreferencesStore and 4 the main OkHttpClient. Each field is assigned
    // after every field its case reads: okHttpClient (4) comes after loggingInterceptor,
    // authInterceptor and tokenRefreshAuthenticator, and retrofit (3) comes after okHttpClient and
    // moshi. Keep this order when adding a binding, so no case can read a field that is still
    // null.
    this.dataStore = a_2.h(this, 0);
    this.loggingInterceptor = a_2.h(this, 5);
    this.tokenProvider = a_2.h(this, 7);
    this.refreshOkHttpClient = a_2.h(this, 10);
    this.moshi = a_2.h(this, 11);
    this.refreshRetrofit = a_2.h(this, 9);
    this.refreshAuthApi = a_2.h(this, 8);
    this.sessionManager = a_2.h(this, 12);
    this.authInterceptor = a_2.h(this, 6);
    this.tokenRefreshAuthenticator = a_2.h(this, 13);
    this.okHttpClient = a_2.h(this, 4);
    this.retrofit = a_2.h(this, 3);
    this.engagementApi = a_2.h(this, 2);
    this.engagementJson = a_2.h(this, 14);
    this.engagementRepository = a_2.h(this, 1);
    this.authApi = a_2.h(this, 15);
    this.friendsApi = a_2.h(this, 17);
    this.friendsRepository = a_2.h(this, 16);
    this.authRepository = a_2.h(this, 18);
    this.defaultSettings = a_2.h(this, 19);
    this.gameApi = a_2.h(this, 21);
    this.gameRepository = a_2.h(this, 20);
    this.historyApi = a_2.h(this, 23);
    this.historyRepository = a_2.h(this, 22);
    this.leaderboardApi = a_2.h(this, 25);
    this.leaderboardRepository = a_2.h(this, 24);
    this.settingsApi = a_2.h(this, 26);
    this.notificationApi = a_2.h(this, 28);
    this.notificationRepository = a_2.h(this, 27);

  }

  @Override
  public final Set<Boolean> getDisableFragmentGetContextFix() {
    // An empty set supplies no value for this flag.
    return Collections.<Boolean>emptySet();
  }

  @Override
  public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // The retained-component builder receives this component, so the scopes below it can reach the
    // same providers.
    return new AiPlayer(self);
  }

  @Override
  public final ServiceComponentBuilder serviceComponentBuilder() {
    return new ActivityBinding(20, false);
  }

  // The entry points that KhelWalaComponent gathers, as Hilt's processor would implement them.
  @Override
  public final void injectKhelWalaApp(KhelWalaApp app) {
    // The application has no @Inject fields.
  }

  @Override
  public final FriendsRepository friendsRepository() {
    // Each entry point calls get on the matching provider and casts the result; a wrong case
    // number in the constructor would surface here as a ClassCastException.
    return (FriendsRepository) friendsRepository.get();
  }

  @Override
  public final EngagementRepository engagementRepository() {
    return (EngagementRepository) engagementRepository.get();
  }

  @Override
  public final PreferencesStore preferencesStore() {
    // preferencesStore() and getDataStore() both read dataStore, so either one returns whatever
    // that provider returns.
    return (PreferencesStore) dataStore.get();
  }

  @Override
  public final PreferencesStore getDataStore() {
    return (PreferencesStore) dataStore.get();
  }

  @Override
  public final AuthApi authApi() {
    // Returns the main-Retrofit AuthApi (case 15), not the refresh one held in refreshAuthApi.
    return (AuthApi) authApi.get();
  }
}
