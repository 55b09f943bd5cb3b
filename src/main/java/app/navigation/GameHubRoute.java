package app.navigation;

import app.session.AbstractSessionController;

import java.util.List;

public final class GameHubRoute extends AbstractSessionController {

    /**
     * game is a required path segment; cpu is an optional query argument.
     */
    public static final GameHubRoute INSTANCE = new GameHubRoute("game_hub/{game}?cpu={cpu}", j3.t_2.B0(new m0.e_2[]{p1.b_2.v("game", NavArgumentBuilders.gameHubGameArg), p1.b_2.v("cpu", NavArgumentBuilders.cpuArg)}));

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof GameHubRoute;
    }

    @Override
    public final int hashCode() {
        // Every instance is equal, so the hash is a fixed constant.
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
