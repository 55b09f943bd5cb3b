package app.game.screen;

/**
 * A pawn as drawn on the board.
 */
public final class Pawn {

    /**
     * All fields are public and mutable, updated in place.
     */
    public int square;
    public int targetSquare;
    public float progress;
    public float offsetX;
    public float offsetY;

    public SnakesPlayer player;

    public int seat;
}
