/*
 * Constructs one view model per get call, chosen by the id fixed at construction, which
 * ViewModelComponentImpl sets from 0 to 15. Each case fetches app-wide dependencies by calling get
 * on AppComponent's InstanceProvider fields, so the view model receives whatever those providers
 * return. The SavedStateHandle comes from the owning ViewModelComponentImpl. Use cases are created
 * here with new rather than taken from a provider.
 */
package app.di2;

import app.auth2.PreferencesStore;
import app.bot.LocaleManager;

import com.zalritec.khelwala.core.network.TokenProvider;
import com.zalritec.khelwala.core.network.api.FriendsApi;
import com.zalritec.khelwala.core.network.api.SettingsApi;
import com.zalritec.khelwala.domain.repository.AuthRepository;
import com.zalritec.khelwala.domain.repository.EngagementRepository;
import com.zalritec.khelwala.domain.repository.FriendsRepository;
import com.zalritec.khelwala.domain.repository.GameRepository;
import com.zalritec.khelwala.domain.repository.HistoryRepository;
import com.zalritec.khelwala.domain.repository.LeaderboardRepository;
import com.zalritec.khelwala.domain.repository.NotificationRepository;
import com.zalritec.khelwala.domain.usecase.game.CreateAIGameUseCase;
import com.zalritec.khelwala.domain.usecase.history.GetGameHistoryUseCase;
import com.zalritec.khelwala.feature.account.AccountViewModel;
import com.zalritec.khelwala.feature.auth.OnboardingViewModel;
import com.zalritec.khelwala.feature.friends.FriendsViewModel;
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel;
import com.zalritec.khelwala.feature.games.chess.ChessViewModel;
import com.zalritec.khelwala.feature.games.mind.MindViewModel;
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel;
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel;
import com.zalritec.khelwala.feature.history.HistoryViewModel;
import com.zalritec.khelwala.feature.home.HomeViewModel;
import com.zalritec.khelwala.feature.home.streak.StreakViewModel;
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel;
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel;
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel;
import com.zalritec.khelwala.navigation.NavigationViewModel;
import com.zalritec.khelwala.notification.NotificationViewModel;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import provider.InstanceProvider;

public final class ViewModelFactory implements InstanceProvider {
  public final AppComponent appComponent;

  /**
   * The component that created this factory; it supplies the SavedStateHandle to cases 1, 2, 8, 9,
   * 13 and 15.
   */
  public final ViewModelComponentImpl viewModelComponent;

  /**
   * Any id outside 0 to 15 reaches the default branch and throws AssertionError.
   */
  public final int id;

  public ViewModelFactory(AppComponent appComponent, ViewModelComponentImpl viewModelComponent, int id) {
    this.appComponent = appComponent;
    this.viewModelComponent = viewModelComponent;
    this.id = id;
  }

  @Override
  public final Object get() {
    // Every case constructs a new view model and nothing is kept between calls, so two calls with
    // the same id give two distinct instances.
    switch (id) {
      case 0: // com.zalritec.khelwala.feature.account.AccountViewModel
      // AccountViewModel gets LocaleManager from the field named defaultSettings, plus the Context
      // from the context module.
      return new AccountViewModel((PreferencesStore) appComponent.dataStore.get(), (AuthRepository) appComponent.authRepository.get(), (LocaleManager) appComponent.defaultSettings.get(), (FriendsRepository) appComponent.friendsRepository.get(), ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule));

      case 1: // com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel
      // Ralsatra, Chess, MatchSearch, Mind, Snakes and Ttt receive this component's
      // SavedStateHandle, so each view model sees the handle of its own component.
      return new RalsatraViewModel(viewModelComponent.savedState, (PreferencesStore) appComponent.dataStore.get(), (TokenProvider) appComponent.tokenProvider.get());

      case 2: // com.zalritec.khelwala.feature.games.chess.ChessViewModel
      {
        Object companion = ChessViewModel.Companion;
        // ChessViewModel, MindViewModel and TttViewModel take the Context first, then the handle,
        // the token provider and the preferences store, in that order.
        return new ChessViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule), viewModelComponent.savedState, (TokenProvider) appComponent.tokenProvider.get(), (PreferencesStore) appComponent.dataStore.get());
      }

      case 3: // com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
      // Takes both the raw FriendsApi and the FriendsRepository built on it (SwitchProvider case
      // 16).
      return new CreateRoomViewModel((GameRepository) appComponent.gameRepository.get(), (FriendsApi) appComponent.friendsApi.get(), (FriendsRepository) appComponent.friendsRepository.get(), (PreferencesStore) appComponent.dataStore.get());

      case 4: // com.zalritec.khelwala.feature.friends.FriendsViewModel
      return new FriendsViewModel((FriendsRepository) appComponent.friendsRepository.get());

      case 5: // com.zalritec.khelwala.feature.history.HistoryViewModel
      // A new GetGameHistoryUseCase wraps the history repository on each call.
      // viewModelComponent.appComponent is the same AppComponent as appComponent, since
      // ViewModelComponentImpl passes one instance to both.
      return new HistoryViewModel(new GetGameHistoryUseCase((HistoryRepository) viewModelComponent.appComponent.historyRepository.get()), (PreferencesStore) appComponent.dataStore.get(), (EngagementRepository) appComponent.engagementRepository.get());

      case 6: // com.zalritec.khelwala.feature.home.HomeViewModel
      // Same pattern as case 5: a fresh CreateAIGameUseCase over the game repository, which
      // CreateRoomViewModel and MatchSearchViewModel take directly instead.
      return new HomeViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule), new CreateAIGameUseCase((GameRepository) viewModelComponent.appComponent.gameRepository.get()), (FriendsRepository) appComponent.friendsRepository.get(), (PreferencesStore) appComponent.dataStore.get(), (EngagementRepository) appComponent.engagementRepository.get());

      case 7: // com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel
      return new LeaderboardViewModel((LeaderboardRepository) appComponent.leaderboardRepository.get(), (PreferencesStore) appComponent.dataStore.get());

      case 8: // com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
      // Besides the handle, it gets the game and leaderboard repositories, the preferences store
      // and the token provider.
      return new MatchSearchViewModel(viewModelComponent.savedState, (GameRepository) appComponent.gameRepository.get(), (PreferencesStore) appComponent.dataStore.get(), (TokenProvider) appComponent.tokenProvider.get(), (LeaderboardRepository) appComponent.leaderboardRepository.get());

      case 9: // com.zalritec.khelwala.feature.games.mind.MindViewModel
      {
        Object companion = MindViewModel.Companion;
        return new MindViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule), viewModelComponent.savedState, (TokenProvider) appComponent.tokenProvider.get(), (PreferencesStore) appComponent.dataStore.get());
      }

      case 10: // com.zalritec.khelwala.navigation.NavigationViewModel
      // The only case that asks the context module for the Application rather than the Context.
      // SettingsApi is taken directly from its provider, with no repository in between.
      return new NavigationViewModel((PreferencesStore) appComponent.dataStore.get(), (SettingsApi) appComponent.settingsApi.get(), (FriendsRepository) appComponent.friendsRepository.get(), (AuthRepository) appComponent.authRepository.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.contextModule));

      case 11: // com.zalritec.khelwala.notification.NotificationViewModel
      return new NotificationViewModel((NotificationRepository) appComponent.notificationRepository.get());

      case 12: // com.zalritec.khelwala.feature.auth.OnboardingViewModel
      // Reads authRepository, which is built on the main-stack AuthApi (SwitchProvider case 15).
      return new OnboardingViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule), (AuthRepository) appComponent.authRepository.get(), (PreferencesStore) appComponent.dataStore.get());

      case 13: // com.zalritec.khelwala.feature.games.snakes.SnakesViewModel
      return new SnakesViewModel(viewModelComponent.savedState, (PreferencesStore) appComponent.dataStore.get(), (TokenProvider) appComponent.tokenProvider.get());

      case 14: // com.zalritec.khelwala.feature.home.streak.StreakViewModel
      // Reads the same EngagementRepository provider as HistoryViewModel and HomeViewModel.
      return new StreakViewModel((EngagementRepository) appComponent.engagementRepository.get(), (FriendsRepository) appComponent.friendsRepository.get(), (PreferencesStore) appComponent.dataStore.get());

      case 15: // com.zalritec.khelwala.feature.games.tictactoe.TttViewModel
      {
        Object companion = TttViewModel.Companion;
        return new TttViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule), viewModelComponent.savedState, (TokenProvider) appComponent.tokenProvider.get(), (PreferencesStore) appComponent.dataStore.get());
      }

      default: throw new AssertionError(id);
    }
  }
}
