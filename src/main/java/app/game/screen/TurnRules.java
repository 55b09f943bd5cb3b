package app.game.screen;

import helper.ActivityHelper;
import core.CarromActivityCompanion;

import java.util.ArrayList;
import java.util.List;

public abstract class TurnRules {

    public static final CarromActivityCompanion lobbyRules = ActivityHelper.create(SnakesLobbyRules.INSTANCE);

    /**
     * Hands the turn to the next active seat after the current one; if no seat
     * is active the turn stays with the current seat. The turn counter goes up.
     */
    public static SnakesResult nextTurn(SnakesState state, ArrayList<TurnEvent> events) {
        List<SnakesPlayer> players = state.players;
        int size = players.size();

        // If no other seat is active, the turn stays with the current seat.
        int next = state.currentSeat;
        // Offsets wrap with modulo and end on the current seat itself. With 4 seats and current
        // seat 3, seats 0, 1, 2 and 3 are tried in that order. With no players, the loop never
        // runs.
        for (int offset = 1; offset <= size; offset++) {
            int seat = (state.currentSeat + offset) % size;
            if (players.get(seat).active) {
                next = seat;
                break;
            }
        }
        // Added even when next equals the current seat.
        events.add(new TurnPassed(state.currentSeat, next));

        int turn = state.turn + 1;
        return new SnakesResult(
          SnakesState.copy(state, null, next, null, 0, 0, 0, turn, 0, 363), events);
    }
}
