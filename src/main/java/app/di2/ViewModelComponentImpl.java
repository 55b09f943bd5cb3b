/*
 * Represents one view-model scope. The constructor makes sixteen ViewModelFactory instances,
 * numbered 0 to 15, each bound to the shared AppComponent and to this component.
 * getHiltViewModelMap publishes them keyed by view-model class name. A lookup by name yields a
 * factory whose get builds that view model, taking app-wide objects from AppComponent and the
 * SavedStateHandle from this component, so view models in different scopes see different handles.
 */
package app.di2;

import androidx.lifecycle.SavedStateHandle;

import java.util.Collections;
import java.util.Map;

import dagger.internal.LazyClassKeyMap;

import java.util.LinkedHashMap;

public final class ViewModelComponentImpl extends CoveredEvent {
  /**
   * The same AppComponent that is passed to every factory; ViewModelFactory cases 5 and 6 reach it
   * through this field.
   */
  public final AppComponent appComponent;

  /**
   * Set once per component; the game and match-search view models read it through their factory.
   */
  public final SavedStateHandle savedState;

  public final ViewModelFactory accountViewModelProvider;

  public final ViewModelFactory ralsatraViewModelProvider;

  public final ViewModelFactory chessViewModelProvider;

  public final ViewModelFactory createRoomViewModelProvider;

  public final ViewModelFactory friendsViewModelProvider;

  public final ViewModelFactory historyViewModelProvider;

  public final ViewModelFactory homeViewModelProvider;

  public final ViewModelFactory leaderboardViewModelProvider;

  public final ViewModelFactory matchSearchViewModelProvider;

  public final ViewModelFactory mindViewModelProvider;

  public final ViewModelFactory navigationViewModelProvider;

  public final ViewModelFactory notificationViewModelProvider;

  public final ViewModelFactory onboardingViewModelProvider;

  public final ViewModelFactory snakesViewModelProvider;

  public final ViewModelFactory streakViewModelProvider;

  public final ViewModelFactory tttViewModelProvider;

  public ViewModelComponentImpl(AppComponent appComponent,
      ConfettiOverlayUpdate activityRetainedComponentParam, SavedStateHandle savedStateParam) {
    this.appComponent = appComponent;
    this.savedState = savedStateParam;
    // Each number must match the case in ViewModelFactory.get that builds the view model
    // registered under this field in getHiltViewModelMap, e.g. 2 builds ChessViewModel and 15
    // builds TttViewModel.
    this.accountViewModelProvider = new ViewModelFactory(appComponent, this, 0);
    this.ralsatraViewModelProvider = new ViewModelFactory(appComponent, this, 1);
    this.chessViewModelProvider = new ViewModelFactory(appComponent, this, 2);
    this.createRoomViewModelProvider = new ViewModelFactory(appComponent, this, 3);
    this.friendsViewModelProvider = new ViewModelFactory(appComponent, this, 4);
    this.historyViewModelProvider = new ViewModelFactory(appComponent, this, 5);
    this.homeViewModelProvider = new ViewModelFactory(appComponent, this, 6);
    this.leaderboardViewModelProvider = new ViewModelFactory(appComponent, this, 7);
    this.matchSearchViewModelProvider = new ViewModelFactory(appComponent, this, 8);
    this.mindViewModelProvider = new ViewModelFactory(appComponent, this, 9);
    this.navigationViewModelProvider = new ViewModelFactory(appComponent, this, 10);
    this.notificationViewModelProvider = new ViewModelFactory(appComponent, this, 11);
    this.onboardingViewModelProvider = new ViewModelFactory(appComponent, this, 12);
    this.snakesViewModelProvider = new ViewModelFactory(appComponent, this, 13);
    this.streakViewModelProvider = new ViewModelFactory(appComponent, this, 14);
    this.tttViewModelProvider = new ViewModelFactory(appComponent, this, 15);
  }

  // Keyed by the view model's class name.
  @Override
  public final Map getHiltViewModelMap() {
    // LinkedHashMap keeps the insertion order shown. The string-keyed map goes through
    // LazyClassKeyMap.of and is then wrapped as unmodifiable, so callers cannot add or remove
    // entries.
    Map map = new LinkedHashMap();
    map.put("com.zalritec.khelwala.feature.account.AccountViewModel", accountViewModelProvider);
    map.put("com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel", ralsatraViewModelProvider);
    map.put("com.zalritec.khelwala.feature.games.chess.ChessViewModel", chessViewModelProvider);
    map.put("com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel", createRoomViewModelProvider);
    map.put("com.zalritec.khelwala.feature.friends.FriendsViewModel", friendsViewModelProvider);
    map.put("com.zalritec.khelwala.feature.history.HistoryViewModel", historyViewModelProvider);
    map.put("com.zalritec.khelwala.feature.home.HomeViewModel", homeViewModelProvider);
    map.put("com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel", leaderboardViewModelProvider);
    map.put("com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel", matchSearchViewModelProvider);
    map.put("com.zalritec.khelwala.feature.games.mind.MindViewModel", mindViewModelProvider);
    map.put("com.zalritec.khelwala.navigation.NavigationViewModel", navigationViewModelProvider);
    map.put("com.zalritec.khelwala.notification.NotificationViewModel", notificationViewModelProvider);
    map.put("com.zalritec.khelwala.feature.auth.OnboardingViewModel", onboardingViewModelProvider);
    map.put("com.zalritec.khelwala.feature.games.snakes.SnakesViewModel", snakesViewModelProvider);
    map.put("com.zalritec.khelwala.feature.home.streak.StreakViewModel", streakViewModelProvider);
    map.put("com.zalritec.khelwala.feature.games.tictactoe.TttViewModel", tttViewModelProvider);
    return map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(LazyClassKeyMap.of(map));
  }

  @Override
  public final Map getHiltViewModelAssistedMap() {
    // No view model here is offered through the assisted map, so every lookup goes through
    // getHiltViewModelMap.
    return Collections.emptyMap();
  }
}
