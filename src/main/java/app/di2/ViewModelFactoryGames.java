// ViewModelFactory's carrom (ralsatra) and snakes cases, moved out of ViewModelFactory.java until
// those games' view models are in the build (the snakes and carrom steps); they go back into its
// switch, with these imports, at the merge.
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel;
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel;

      case 1: // com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel
      // Ralsatra, Chess, MatchSearch, Mind, Snakes and Ttt receive this component's
      // SavedStateHandle, so each view model sees the handle of its own component.
      return new RalsatraViewModel(viewModelComponent.savedState, (PreferencesStore) appComponent.dataStore.get(), (TokenProvider) appComponent.tokenProvider.get());

      case 13: // com.zalritec.khelwala.feature.games.snakes.SnakesViewModel
      return new SnakesViewModel(viewModelComponent.savedState, (PreferencesStore) appComponent.dataStore.get(), (TokenProvider) appComponent.tokenProvider.get());

