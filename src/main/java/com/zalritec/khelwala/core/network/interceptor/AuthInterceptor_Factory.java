/*
 * Dagger factory that builds an AuthInterceptor from three providers, for TokenProvider, AuthApi
 * and SessionManager. get asks each provider for a value on every call and passes the values to
 * newInstance, so each call yields a new AuthInterceptor. create only wraps the providers, and
 * newInstance builds an interceptor from values the caller already has.
 */
package com.zalritec.khelwala.core.network.interceptor;

import com.zalritec.khelwala.core.network.SessionManager;
import com.zalritec.khelwala.core.network.TokenProvider;
import com.zalritec.khelwala.core.network.api.AuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<AuthApi> refreshAuthApiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AuthInterceptor_Factory(Provider<TokenProvider> tokenProvider,
      Provider<AuthApi> refreshAuthApiProvider, Provider<SessionManager> sessionManagerProvider) {
    this.tokenProvider = tokenProvider;
    this.refreshAuthApiProvider = refreshAuthApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AuthInterceptor get() {
    // The providers are read in constructor-argument order: token, then AuthApi, then
    // SessionManager.
    return newInstance(tokenProvider.get(), refreshAuthApiProvider.get(), sessionManagerProvider.get());
  }

  public static AuthInterceptor_Factory create(Provider<TokenProvider> tokenProvider,
      Provider<AuthApi> refreshAuthApiProvider, Provider<SessionManager> sessionManagerProvider) {
    return new AuthInterceptor_Factory(tokenProvider, refreshAuthApiProvider, sessionManagerProvider);
  }

  public static AuthInterceptor newInstance(TokenProvider tokenProvider, AuthApi refreshAuthApi,
      SessionManager sessionManager) {
    return new AuthInterceptor(tokenProvider, refreshAuthApi, sessionManager);
  }
}
