package app.navigation;

import android.net.Uri;

import app.session.AbstractSessionController;

import java.util.List;

public final class CreateRoomRoute extends AbstractSessionController {

    /**
     * The pattern names all five arguments, but createRoute emits only those that are set.
     */
    public static final CreateRoomRoute INSTANCE = new CreateRoomRoute("create_room?roomId={roomId}&inviteFriendId={inviteFriendId}&game={game}&players={players}&link={link}", j3.t_2.B0(new m0.e_2[]{p1.b_2.v("game", NavArgumentBuilders.createRoomGameArg), p1.b_2.v("roomId", NavArgumentBuilders.roomIdArg), p1.b_2.v("inviteFriendId", NavArgumentBuilders.inviteFriendIdArg), p1.b_2.v("players", NavArgumentBuilders.playersArg), p1.b_2.v("link", NavArgumentBuilders.linkArg)}));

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
        k3.b_2 params = new k3.b_2();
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
        k3.b_2 builtParams = C3.L_2.e(params);
        // With nothing set, the bare route has no "?". For example, mask 31 always yields
        // "create_room". With roomId "a b", players 4 and mask 0, the result is
        // "create_room?roomId=a%20b&players=4".
        if (builtParams.isEmpty()) {
            return "create_room";
        }
        return "create_room?".concat(j3.s_2.p1(builtParams, "&", null, null, null, 62));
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
