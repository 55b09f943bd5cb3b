/*
 * Dagger factory that creates a CreateAIGameUseCase around a GameRepository. get resolves the
 * repository provider on every call and hands the result to newInstance, so each call returns a
 * fresh use case. create just wraps the provider.
 */
package com.zalritec.khelwala.domain.usecase.game;

import com.zalritec.khelwala.domain.repository.GameRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateAIGameUseCase_Factory implements Factory<CreateAIGameUseCase> {
  private final Provider<GameRepository> gameRepositoryProvider;

  public CreateAIGameUseCase_Factory(Provider<GameRepository> gameRepositoryProvider) {
    this.gameRepositoryProvider = gameRepositoryProvider;
  }

  @Override
  public CreateAIGameUseCase get() {
    return newInstance(gameRepositoryProvider.get());
  }

  public static CreateAIGameUseCase_Factory create(
      Provider<GameRepository> gameRepositoryProvider) {
    return new CreateAIGameUseCase_Factory(gameRepositoryProvider);
  }

  public static CreateAIGameUseCase newInstance(GameRepository gameRepository) {
    return new CreateAIGameUseCase(gameRepository);
  }
}
