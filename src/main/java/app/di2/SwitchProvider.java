/*
 * Builds every application-scoped binding on demand. get switches on the providerId fixed at
 * construction and returns a new object for that case. Each dependency comes from calling get on
 * the matching InstanceProvider field of AppComponent. Those fields are read at call time, so a
 * provider works only after AppComponent's constructor has assigned every field its case reads.
 * Two HTTP stacks come out of it: the main Retrofit (3) on an OkHttpClient (4) that carries the
 * auth interceptor and authenticator, and a refresh Retrofit (9) on a client (10) that has only
 * the logging interceptor.
 */
package app.di2;

import app.auth2.PreferencesStore;
import app.auth2.PreferencesTokenProvider;
import app.bot.LocaleManager;

import com.squareup.moshi.Moshi;
import com.zalritec.khelwala.core.network.SessionManager;
import com.zalritec.khelwala.core.network.TokenProvider;
import com.zalritec.khelwala.core.network.api.AuthApi;
import com.zalritec.khelwala.core.network.api.EngagementApi;
import com.zalritec.khelwala.core.network.api.FriendsApi;
import com.zalritec.khelwala.core.network.api.GameApi;
import com.zalritec.khelwala.core.network.api.HistoryApi;
import com.zalritec.khelwala.core.network.api.LeaderboardApi;
import com.zalritec.khelwala.core.network.api.NotificationApi;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideAuthApiFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideEngagementApiFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideFriendsApiFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideGameApiFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideHistoryApiFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideLeaderboardApiFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideLoggingInterceptorFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideMoshiFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideNotificationApiFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideOkHttpClientFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideRefreshAuthApiFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideRefreshOkHttpClientFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideRefreshRetrofitFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideRetrofitFactory;
import com.zalritec.khelwala.core.network.di.NetworkModule_ProvideSettingsApiFactory;
import com.zalritec.khelwala.core.network.interceptor.AuthInterceptor;
import com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator;
import com.zalritec.khelwala.core.network.model.EngagementJson;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import app.data.AuthRepositoryImpl;
import app.data.EngagementRepositoryImpl;
import app.data.FriendsRepositoryImpl;
import app.data.GameRepositoryImpl;
import app.data.HistoryRepositoryImpl;
import app.data.LeaderboardRepositoryImpl;
import app.data.NotificationRepositoryImpl;

import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

import provider.InstanceProvider;

import retrofit2.Retrofit;

public final class SwitchProvider implements InstanceProvider {
  public final AppComponent appComponent;
  /**
   * Selects the case in get. Values 0 to 28 are handled; any other value throws an AssertionError
   * carrying the id.
   */
  public final int providerId;

  public SwitchProvider(AppComponent appComponent, int providerId) {
    this.appComponent = appComponent;
    this.providerId = providerId;
  }

  @Override
  public final Object get() {
    // Worked trace for case 3: it asks for okHttpClient (4) and moshi (11). Case 4 asks for
    // loggingInterceptor (5), authInterceptor (6) and tokenRefreshAuthenticator (13). Case 6 then
    // asks for tokenProvider (7, which reads dataStore 0), refreshAuthApi (8) and sessionManager
    // (12).
    switch (providerId) {
      case 0:
      // This case constructs a new PreferencesStore each time it runs; whether repeated requests
      // share one instance depends on the provider held in dataStore.
      return new PreferencesStore(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule));

      case 1: // com.zalritec.khelwala.domain.repository.EngagementRepository
      return new EngagementRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule), (EngagementApi) appComponent.engagementApi.get(), (PreferencesStore) appComponent.dataStore.get(), (EngagementJson) appComponent.engagementJson.get());

      case 2: // com.zalritec.khelwala.core.network.api.EngagementApi
      return NetworkModule_ProvideEngagementApiFactory.provideEngagementApi((Retrofit) appComponent.retrofit.get());

      case 3:
      return NetworkModule_ProvideRetrofitFactory.provideRetrofit((OkHttpClient) appComponent.okHttpClient.get(), (Moshi) appComponent.moshi.get());

      case 4:
      // The main client is built from the Context plus the logging, auth and refresh pieces; a
      // failure in any nested get propagates out of this call.
      return NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule), (HttpLoggingInterceptor) appComponent.loggingInterceptor.get(), (AuthInterceptor) appComponent.authInterceptor.get(), (TokenRefreshAuthenticator) appComponent.tokenRefreshAuthenticator.get());

      case 5:
      return NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor();

      case 6: // com.zalritec.khelwala.core.network.interceptor.AuthInterceptor
      // The interceptor takes its AuthApi from refreshAuthApi (8), which rests on the refresh
      // stack, so building it never asks for okHttpClient (4) again. Taking authApi (15) here
      // would lead back through retrofit (3) to okHttpClient and form a cycle.
      return new AuthInterceptor((TokenProvider) appComponent.tokenProvider.get(), (AuthApi) appComponent.refreshAuthApi.get(), (SessionManager) appComponent.sessionManager.get());

      case 7: // com.zalritec.khelwala.core.network.TokenProvider
      return new PreferencesTokenProvider((PreferencesStore) appComponent.dataStore.get());

      case 8: // com.zalritec.khelwala.core.network.api.AuthApi
      // Same AuthApi type as case 15, but built on refreshRetrofit rather than retrofit.
      return NetworkModule_ProvideRefreshAuthApiFactory.provideRefreshAuthApi((Retrofit) appComponent.refreshRetrofit.get());

      case 9:
      return NetworkModule_ProvideRefreshRetrofitFactory.provideRefreshRetrofit((OkHttpClient) appComponent.refreshOkHttpClient.get(), (Moshi) appComponent.moshi.get());

      case 10:
      // The refresh client is built from the logging interceptor alone, so it depends on neither
      // the auth interceptor nor the authenticator.
      return NetworkModule_ProvideRefreshOkHttpClientFactory.provideRefreshOkHttpClient((HttpLoggingInterceptor) appComponent.loggingInterceptor.get());

      case 11: // com.squareup.moshi.Moshi
      // Both Retrofit cases and EngagementJson (14) ask for moshi.
      return NetworkModule_ProvideMoshiFactory.provideMoshi();

      case 12: // com.zalritec.khelwala.core.network.SessionManager
      return new SessionManager();

      case 13: // com.zalritec.khelwala.core.network.interceptor.TokenRefreshAuthenticator
      // Takes the same three dependencies as the interceptor in case 6, each through the same
      // AppComponent field.
      return new TokenRefreshAuthenticator((TokenProvider) appComponent.tokenProvider.get(), (AuthApi) appComponent.refreshAuthApi.get(), (SessionManager) appComponent.sessionManager.get());

      case 14: // com.zalritec.khelwala.core.network.model.EngagementJson
      return new EngagementJson((Moshi) appComponent.moshi.get());

      case 15: // com.zalritec.khelwala.core.network.api.AuthApi
      return NetworkModule_ProvideAuthApiFactory.provideAuthApi((Retrofit) appComponent.retrofit.get());

      case 16: // com.zalritec.khelwala.domain.repository.FriendsRepository
      return new FriendsRepositoryImpl((FriendsApi) appComponent.friendsApi.get());

      case 17: // com.zalritec.khelwala.core.network.api.FriendsApi
      return NetworkModule_ProvideFriendsApiFactory.provideFriendsApi((Retrofit) appComponent.retrofit.get());

      case 18: // com.zalritec.khelwala.domain.repository.AuthRepository
      // Reads authApi (15), the main-stack AuthApi, together with the preferences store.
      return new AuthRepositoryImpl((AuthApi) appComponent.authApi.get(), (PreferencesStore) appComponent.dataStore.get());

      case 19:
      // Takes no dependencies; AppComponent stores its provider in the field named
      // defaultSettings.
      return new LocaleManager();

      case 20: // com.zalritec.khelwala.domain.repository.GameRepository
      return new GameRepositoryImpl((GameApi) appComponent.gameApi.get());

      case 21: // com.zalritec.khelwala.core.network.api.GameApi
      return NetworkModule_ProvideGameApiFactory.provideGameApi((Retrofit) appComponent.retrofit.get());

      case 22: // com.zalritec.khelwala.domain.repository.HistoryRepository
      return new HistoryRepositoryImpl((HistoryApi) appComponent.historyApi.get());

      case 23: // com.zalritec.khelwala.core.network.api.HistoryApi
      return NetworkModule_ProvideHistoryApiFactory.provideHistoryApi((Retrofit) appComponent.retrofit.get());

      case 24: // com.zalritec.khelwala.domain.repository.LeaderboardRepository
      return new LeaderboardRepositoryImpl((LeaderboardApi) appComponent.leaderboardApi.get());

      case 25: // com.zalritec.khelwala.core.network.api.LeaderboardApi
      return NetworkModule_ProvideLeaderboardApiFactory.provideLeaderboardApi((Retrofit) appComponent.retrofit.get());

      case 26: // com.zalritec.khelwala.core.network.api.SettingsApi
      return NetworkModule_ProvideSettingsApiFactory.provideSettingsApi((Retrofit) appComponent.retrofit.get());

      case 27: // com.zalritec.khelwala.domain.repository.NotificationRepository
      // Like AuthRepositoryImpl and EngagementRepositoryImpl, this repository gets the preferences
      // store alongside its API.
      return new NotificationRepositoryImpl((NotificationApi) appComponent.notificationApi.get(), (PreferencesStore) appComponent.dataStore.get());

      case 28: // com.zalritec.khelwala.core.network.api.NotificationApi
      return NetworkModule_ProvideNotificationApiFactory.provideNotificationApi((Retrofit) appComponent.retrofit.get());

      default: throw new AssertionError(providerId);
    }
  }
}
