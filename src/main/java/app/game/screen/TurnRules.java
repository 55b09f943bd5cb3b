package app.game.screen;

import game.core.DiceRoller;

import java.util.ArrayList;
import java.util.List;

public abstract class TurnRules {

    public static final DiceRoller dice = (DiceRoller) HttpClientFactory.Companion.getDEFAULT_SERVICE().invoke();

    /**
     * Hands the turn to the next active seat after the current one; if no seat
     * is active the turn stays with the current seat. The turn counter goes up.
     */
    public static SnakesResult nextTurn(SnakesState state, ArrayList<TurnEvent> events) {
        List<SnakesPlayer> players = state.getPlayers();
        int size = players.size();

        // If no other seat is active, the turn stays with the current seat.
        int next = state.getCurrentSeat();
        // Offsets wrap with modulo and end on the current seat itself. With 4 seats and current
        // seat 3, seats 0, 1, 2 and 3 are tried in that order. With no players, the loop never
        // runs.
        for (int offset = 1; offset <= size; offset++) {
            int seat = (state.getCurrentSeat() + offset) % size;
            if (players.get(seat).getActive()) {
                next = seat;
                break;
            }
        }
        // Added even when next equals the current seat.
        events.add(new TurnPassed(state.getCurrentSeat(), next));

        int turn = state.getTurn() + 1;
        return new SnakesResult(
          new SnakesState(state.getBoardId(), state.getPlayers(), next, state.getPhase(), 0, state.getRollCount(), state.getLastRoll(), turn, state.getWinner()), events);
    }
}
