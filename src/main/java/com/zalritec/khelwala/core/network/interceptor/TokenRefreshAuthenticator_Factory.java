/*
 * Dagger factory for TokenRefreshAuthenticator. It keeps providers for a TokenProvider, an AuthApi
 * and a SessionManager, and get resolves all three on every call before handing them to
 * newInstance, so each call returns a separate authenticator. create only stores the providers,
 * while newInstance skips the providers and takes ready values.
 */
package com.zalritec.khelwala.core.network.interceptor;

import com.zalritec.khelwala.core.network.SessionManager;
import com.zalritec.khelwala.core.network.TokenProvider;
import com.zalritec.khelwala.core.network.api.AuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenRefreshAuthenticator_Factory implements Factory<TokenRefreshAuthenticator> {
  private final Provider<TokenProvider> tokenProvider;

  private final Provider<AuthApi> refreshAuthApiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public TokenRefreshAuthenticator_Factory(Provider<TokenProvider> tokenProvider,
      Provider<AuthApi> refreshAuthApiProvider, Provider<SessionManager> sessionManagerProvider) {
    this.tokenProvider = tokenProvider;
    this.refreshAuthApiProvider = refreshAuthApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public TokenRefreshAuthenticator get() {
    // Each provider's get runs here, in the same order as the constructor parameters of
    // TokenRefreshAuthenticator.
    return newInstance(tokenProvider.get(), refreshAuthApiProvider.get(), sessionManagerProvider.get());
  }

  public static TokenRefreshAuthenticator_Factory create(Provider<TokenProvider> tokenProvider,
      Provider<AuthApi> refreshAuthApiProvider, Provider<SessionManager> sessionManagerProvider) {
    return new TokenRefreshAuthenticator_Factory(tokenProvider, refreshAuthApiProvider, sessionManagerProvider);
  }

  public static TokenRefreshAuthenticator newInstance(TokenProvider tokenProvider,
      AuthApi refreshAuthApi, SessionManager sessionManager) {
    return new TokenRefreshAuthenticator(tokenProvider, refreshAuthApi, sessionManager);
  }
}
