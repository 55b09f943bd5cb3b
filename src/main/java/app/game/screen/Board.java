/*
 * Describes a board's ladders and snakes and rejects inconsistent layouts when it is built. The
 * constructor sorts each list by start square and builds a start-to-end lookup over all jumps. It
 * then checks each jump's range, that no two jumps share a start, and that no jump lands on
 * another jump's start; any failure throws IllegalArgumentException. A classic board is built once
 * at class load and exposed by name, and squareToColumn maps a square to its drawn column.
 */
package app.game.screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The jumps in play on a particular board — ladders climb, snakes descend.
 */
public final class Board {

    public static final Board classic;

    static {
        // Eight ladders and eight snakes, all of which pass the constructor checks, so class
        // loading does not throw.
        classic = new Board(Arrays.asList(new Jump[]{new Jump(2, 39), new Jump(7, 16), new Jump(42, 60),
          new Jump(44, 63), new Jump(56, 85), new Jump(61, 81), new Jump(72, 89), new Jump(78, 97)}),
          Arrays.asList(new Jump[]{new Jump(33, 13), new Jump(37, 3), new Jump(40, 20),
            new Jump(49, 11), new Jump(88, 48), new Jump(90, 51), new Jump(94, 46), new Jump(99, 79)}));
    }

    /** Boards by their name. */
    public static final Map<String, Board> boardsByName = Collections.singletonMap("classic", classic);

    public final List<Jump> ladders;
    public final List<Jump> snakes;
    /**
     * Maps each jump's start square to its end square: snakes first, then ladders, each in
     * ascending start order, since LinkedHashMap keeps insertion order.
     */
    public final LinkedHashMap<Integer, Integer> jumpTargets;

    public Board(List<Jump> ladders, List<Jump> snakes) {
        this.ladders = sorted(ladders);
        this.snakes = sorted(snakes);

        ArrayList<Jump> jumps = concat(this.snakes, this.ladders);
        // Sized above the jump count divided by the default 0.75 load factor so filling never
        // resizes, with a floor of 16; the classic board's 16 jumps give 16*4/3+1 = 22.
        int capacity = jumps.size() * 4 / 3 + 1;
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap<Integer, Integer> jumpTargetsMap = new LinkedHashMap<Integer, Integer>(capacity);
        for (Jump jump : jumps) {
            jumpTargetsMap.put(jump.from, jump.to);
        }
        // The map must be filled before validation because the landing check below reads it; a
        // duplicate start would be overwritten here, but that case throws further down.
        this.jumpTargets = jumpTargetsMap;

        for (Jump ladder : this.ladders) {
            if (1 <= ladder.from && ladder.from < ladder.to && ladder.to <= 100) {
                continue;
            } else {
                String message = "bad ladder " + ladder;
                throw new IllegalArgumentException(message.toString());
            }
        }
        for (Jump snake : this.snakes) {
            // Snakes must start below 100 and end on square 1 or above, so a snake 100→80 or 5→0
            // is rejected.
            if (1 <= snake.to && snake.to < snake.from && snake.from < 100) {
                continue;
            } else {
                String message = "bad snake " + snake;
                throw new IllegalArgumentException(message.toString());
            }
        }

        ArrayList<Jump> jumps2 = concat(this.snakes, this.ladders);
        ArrayList<Integer> starts = new ArrayList<>(jumps2.size());
        for (Jump jump : jumps2) {
            starts.add(jump.from);
        }
        // The set drops repeated starts, so the sizes differ exactly when two jumps share a start;
        // starts 33 and 33 give a list size of 2 but a set size of 1.
        if (starts.size() != new HashSet<>(starts).size()) {
            throw new IllegalArgumentException("two jumps start on the same square");
        } else {
            for (Jump head : concat(this.snakes, this.ladders)) {
                // Rejects chained jumps: a ladder 2→39 together with any jump starting on 39
                // throws.
                if (this.jumpTargets.containsKey(head.to)) {
                    String message = "jump " + head + " ends on another jump";
                    throw new IllegalArgumentException(message.toString());
                }
            }
        }
    }

    /** The jumps by their start square (the library sorts that R8 folded into a comparator of app.mapper). */
    private static List<Jump> sorted(List<Jump> jumps) {
        ArrayList<Jump> list = new ArrayList<>(jumps);
        // Sorts a copy so the caller's list is never reordered; List.sort is stable.
        list.sort(Comparator.comparingInt(jump -> jump.from));
        return list;
    }

    private static ArrayList<Jump> concat(List<Jump> first, List<Jump> second) {
        ArrayList<Jump> list = new ArrayList<>(first);
        list.addAll(second);
        return list;
    }

    /**
     * Converts board number to column number (0..9) with boustrophedon
     * (alternating left-to-right / right-to-left) layout.
     */
    public static int squareToColumn(int p) {
        // Shifts to zero-based so square 1 is row 0, column 0; odd rows run right to left, so
        // square 11 gives n=10, row 1, column 9-0 = 9, and square 20 gives column 0. The 0..9
        // range holds for squares 1 and up.
        int n = p - 1;
        int row = n / 10;
        int col = n % 10;
        return row % 2 == 0 ? col : 9 - col;
    }
}
