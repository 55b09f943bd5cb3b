package app.game.screen;

/**
 * Something that happened while a turn was played, tagged with the seat it concerns.
 */
public abstract class TurnEvent {

    /**
     * Each subclass returns its own seat field. For TurnPassed, that is the seat giving up the
     * turn.
     */
    public abstract int seat();
}
