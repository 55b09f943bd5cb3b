package app.navigation;

import android.net.Uri;

import androidx.navigation.NamedNavArgument;
import androidx.navigation.NamedNavArgumentKt;

import app.routing.SessionRoute;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class CreateRoomRoute extends SessionRoute {

    /**
     * The pattern names all five arguments, but createRoute emits only those that are set.
     */
    public static final CreateRoomRoute INSTANCE = new CreateRoomRoute("create_room?roomId={roomId}&inviteFriendId={inviteFriendId}&game={game}&players={players}&link={link}", CollectionsKt.listOf(new NamedNavArgument[]{NamedNavArgumentKt.navArgument("game", NavArgumentBuilders.createRoomGameArg), NamedNavArgumentKt.navArgument("roomId", NavArgumentBuilders.roomIdArg), NamedNavArgumentKt.navArgument("inviteFriendId", NavArgumentBuilders.inviteFriendIdArg), NamedNavArgumentKt.navArgument("players", NavArgumentBuilders.playersArg), NamedNavArgumentKt.navArgument("link", NavArgumentBuilders.linkArg)}));

  /** The route, as the graph and the nav options name it. */
  public static final CreateRoomRoute ROUTE = INSTANCE;

  /** The route pattern, as the nav options pop up to it. */
  public static final String route = INSTANCE.getRoute();

  /** The link of a new room, with no argument set (home's create-room button). */
  public static final String link = createRoute(INSTANCE, null, null, null, 0, false, 31);

    // Builds the create_room route; bits of mask reset the matching argument to its default,
    // and only arguments that are set end up in the query.
    public static String createRoute(CreateRoomRoute createRoomRoute, String roomId, String inviteFriendId, String game, int players, boolean link, int mask) {
        if ((mask & 1) != 0) {
            roomId = null;
        }
        if ((mask & 2) != 0) {
            inviteFriendId = null;
        }
        if ((mask & 4) != 0) {
            game = null;
        }
        if ((mask & 8) != 0) {
            players = 0;
        }
        if ((mask & 16) != 0) {
            link = false;
        }
        ArrayList<String> params = new ArrayList<>();
        if (roomId != null) {
            params.add("roomId=" + Uri.encode(roomId));
        }
        if (inviteFriendId != null) {
            params.add("inviteFriendId=" + Uri.encode(inviteFriendId));
        }
        if (game != null) {
            // game is appended without Uri.encode, unlike the two ids, so it must already be
            // URL-safe.
            params.add("game=".concat(game));
        }
        // A players value of 0 or below counts as absent.
        if (players > 0) {
            params.add("players=" + players);
        }
        if (link) {
            params.add("link=true");
        }
        ArrayList<String> builtParams = params;
        // With nothing set, the bare route has no "?". For example, mask 31 always yields
        // "create_room". With roomId "a b", players 4 and mask 0, the result is
        // "create_room?roomId=a%20b&players=4".
        if (builtParams.isEmpty()) {
            return "create_room";
        }
        return "create_room?".concat(String.join("&", builtParams));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof CreateRoomRoute;
    }

    @Override
    public final int hashCode() {
        // All instances are equal, so a fixed hash keeps hashCode consistent with equals.
        return -1466128233;
    }

    @Override
    public final String toString() {
        return "CreateRoom";
    }

    public CreateRoomRoute(String route, List arguments) {
        super(route, arguments);
    }
}
