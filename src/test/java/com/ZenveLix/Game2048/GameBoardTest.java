/*
 * Checks how the board slides and merges tiles in all four directions, the score each move
 * returns, which cells are marked as merged, how new tiles spawn and when the game is over. Fixed
 * positions are built by serialising a fresh GameBoard with Gson, putting the given rows in place
 * of its board array and deserialising the result. tiles copies the cells back out, and both sides
 * are compared as JSON strings.
 */
package com.ZenveLix.Game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class GameBoardTest {

    // Builds a board from rows of values, through the same JSON form the game saves.
    static GameBoard board(int[][] rows) {
        // The non-greedy pattern stops at the first ]] in Gson's compact output, which closes the
        // whole nested array, so exactly the board field is replaced. The size comes from
        // rows.length, so the rows must form a square.
        String json = new Gson().toJson(new GameBoard(rows.length)).replaceAll("\"board\":\\[\\[.*?\\]\\]", "\"board\":" + new Gson().toJson(rows));
        return new Gson().fromJson(json, GameBoard.class);
    }

    static int[][] tiles(GameBoard b) {
        int[][] t = new int[b.size][b.size];
        for (int i = 0; i < b.size; i++) {
            for (int j = 0; j < b.size; j++) {
                t[i][j] = b.getTile(i, j);
            }
        }
        return t;
    }

    private static final int[][] START = {
            {2, 2, 4, 4},
            {0, 2, 0, 2},
            {2, 0, 2, 2},
            {4, 0, 0, 4}};

    @Test
    public void slidesAndMergesLeft() {
        GameBoard b = board(START);
        // Row by row: 2,2 and 4,4 become 4 and 8; 2,_,2 becomes 4; 2,_,2,2 merges only the first
        // pair, giving 4,2; and 4,_,_,4 becomes 8. The five merges sum to 28, which is the
        // returned score.
        assertEquals(4 + 8 + 4 + 4 + 8, b.move(Direction.LEFT));
        assertEquals(new Gson().toJson(new int[][]{{4, 8, 0, 0}, {4, 0, 0, 0}, {4, 2, 0, 0}, {8, 0, 0, 0}}), new Gson().toJson(tiles(b)));
        assertTrue(b.isMerged(0, 0));
        assertTrue(b.isMerged(0, 1));
        // Cell (2,1) holds the 2 that slid without merging, so it stays unmarked.
        assertFalse(b.isMerged(2, 1));
    }

    @Test
    public void slidesAndMergesRight() {
        GameBoard b = board(START);
        assertEquals(4 + 8 + 4 + 4 + 8, b.move(Direction.RIGHT));
        assertEquals(new Gson().toJson(new int[][]{{0, 0, 4, 8}, {0, 0, 0, 4}, {0, 0, 2, 4}, {0, 0, 0, 8}}), new Gson().toJson(tiles(b)));
    }

    @Test
    public void slidesAndMergesUpAndDown() {
        GameBoard up = board(START);
        // Three columns merge a pair of 2s, so the score is 12. Column 3 reads 4,2,2,4 and becomes
        // 4,4,4, because the new 4 doesn't merge again with the 4 above it.
        assertEquals(12, up.move(Direction.UP));
        assertEquals(new Gson().toJson(new int[][]{{4, 4, 4, 4}, {4, 0, 2, 4}, {0, 0, 0, 4}, {0, 0, 0, 0}}), new Gson().toJson(tiles(up)));
        GameBoard down = board(START);
        down.move(Direction.DOWN);
        assertEquals(new Gson().toJson(new int[][]{{0, 0, 0, 0}, {0, 0, 0, 4}, {4, 0, 4, 4}, {4, 4, 2, 4}}), new Gson().toJson(tiles(down)));
    }

    @Test
    public void mergesEachTileOnlyOnce() {
        GameBoard b = board(new int[][]{{2, 2, 2, 2}, {4, 4, 8, 0}, {2, 2, 2, 0}, {0, 0, 0, 0}});
        // 2,2,2,2 becomes 4,4 and not 8, and 4,4,8 becomes 8,8 and not 16, because a tile made in
        // this move never merges again. The score is 4+4+8+4 = 20.
        assertEquals(4 + 4 + 8 + 4, b.move(Direction.LEFT));
        assertEquals(new Gson().toJson(new int[][]{{4, 4, 0, 0}, {8, 8, 0, 0}, {4, 2, 0, 0}, {0, 0, 0, 0}}), new Gson().toJson(tiles(b)));
    }

    @Test
    public void newBoardSpawnsFiveTwos() {
        GameBoard b = new GameBoard(5);
        int twos = 0;
        for (int[] row : tiles(b)) {
            for (int v : row) {
                assertTrue(v == 0 || v == 2);
                // Every cell was just asserted to be 0 or 2, so v/2 adds one per 2.
                twos += v / 2;
            }
        }
        assertEquals(5, twos);
    }

    @Test
    public void spawnFillsOneEmptyCellWithTwoOrFour() {
        GameBoard b = board(new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 0}});
        // (3,3) is the only empty cell, so the tile can only land there. The loop repeats the call
        // until it reports true.
        while (!b.spawnRandomTile()) { }
        int v = b.getTile(3, 3);
        assertTrue(v == 2 || v == 4);
    }

    @Test
    public void gameOverOnlyWhenFullAndNothingMerges() {
        // The 2/4 checkerboard has no equal neighbours. The second board has two adjacent 4s in
        // its bottom row and the third has an empty cell, so neither is over.
        assertTrue(board(new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 2}}).isGameOver());
        assertFalse(board(new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 4}}).isGameOver());
        assertFalse(board(new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 0}}).isGameOver());
    }
}
