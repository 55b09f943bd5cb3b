/*
 * Dagger factory for GetGameHistoryUseCase. get pulls a HistoryRepository from its provider each
 * time it is called and builds a new use case with it through newInstance. create stores the
 * provider, and newInstance accepts a repository directly.
 */
package com.zalritec.khelwala.domain.usecase.history;

import com.zalritec.khelwala.domain.repository.HistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetGameHistoryUseCase_Factory implements Factory<GetGameHistoryUseCase> {
  private final Provider<HistoryRepository> historyRepositoryProvider;

  public GetGameHistoryUseCase_Factory(Provider<HistoryRepository> historyRepositoryProvider) {
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public GetGameHistoryUseCase get() {
    return newInstance(historyRepositoryProvider.get());
  }

  public static GetGameHistoryUseCase_Factory create(
      Provider<HistoryRepository> historyRepositoryProvider) {
    return new GetGameHistoryUseCase_Factory(historyRepositoryProvider);
  }

  public static GetGameHistoryUseCase newInstance(HistoryRepository historyRepository) {
    return new GetGameHistoryUseCase(historyRepository);
  }
}
