/*
 * Represents the game hub destination as one shared route whose pattern carries the game in the
 * path and an optional cpu value in the query, with navigation arguments for both.
 */
package app.navigation;

import androidx.navigation.NamedNavArgument;
import androidx.navigation.NamedNavArgumentKt;

import app.routing.SessionRoute;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class GameHubRoute extends SessionRoute {

    public static final GameHubRoute INSTANCE = new GameHubRoute("game_hub/{game}?cpu={cpu}", CollectionsKt.listOf(new NamedNavArgument[]{NamedNavArgumentKt.navArgument("game", NavArgumentBuilders.gameHubGameArg), NamedNavArgumentKt.navArgument("cpu", NavArgumentBuilders.cpuArg)}));

  /** The route, as the graph names it. */
  public static final GameHubRoute ROUTE = INSTANCE;

    /**
     * Equality rests on the type alone, so any GameHubRoute equals INSTANCE, which keeps it in
     * step with the constant hash.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof GameHubRoute;
    }

    @Override
    public final int hashCode() {
        return 1565312771;
    }

    @Override
    public final String toString() {
        return "GameHub";
    }

    public GameHubRoute(String route, List arguments) {
        super(route, arguments);
    }
}
