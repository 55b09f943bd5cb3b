/*
 * Dagger factory that builds an EngagementJson from a Moshi provider. get fetches a Moshi on each
 * call and returns a new instance made by newInstance.
 */
package com.zalritec.khelwala.core.network.model;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EngagementJson_Factory implements Factory<EngagementJson> {
  private final Provider<Moshi> moshiProvider;

  public EngagementJson_Factory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public EngagementJson get() {
    return newInstance(moshiProvider.get());
  }

  public static EngagementJson_Factory create(Provider<Moshi> moshiProvider) {
    return new EngagementJson_Factory(moshiProvider);
  }

  public static EngagementJson newInstance(Moshi moshi) {
    return new EngagementJson(moshi);
  }
}
