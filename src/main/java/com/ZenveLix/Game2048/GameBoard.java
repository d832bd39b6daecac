package com.ZenveLix.Game2048;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The number board for the tiles
 * Stores positions of the tiles as well as their values
 * Allows the player to move the tiles in any direction.
 * Spawns tiles at random empty locations on the board
 */

public class GameBoard {
    /**
     * emptyCells is a scratch list that collectEmptyCells rebuilds. mergedCells holds the target
     * cells of merges in the latest move only.
     */
    private List<Cell> emptyCells;
    private int[][] board;
    private Random random;
    private Set<Cell> mergedCells;
    private Cell lastCell;
    /**
     * This counts calls to move() on this board, not points. The copy constructor leaves it at 0.
     */
    private int moveCount =0;
    public int size =4;
    //Constructor sets this.size as the size parameter given
    public GameBoard(int size) {
        super();
        this.size=size;
        this.random = new Random();
        this.board = new int[this.size][this.size];
        for(int i=0; i<this.size; i++) {
            for(int j=0; j<this.size; j++) {
                this.board[i][j] = 0;
            }
        }
        this.emptyCells = new ArrayList<Cell>();
        this.mergedCells = new HashSet<Cell>();
        this.lastCell = new Cell(0,0);


        // Starts with five 2-tiles. When size*size is below 5, the extra spawns do nothing because
        // the board is full. A negative size throws when the array is created.
        for(int i=0; i<5; i++) {
            spawnTile(2);
        }
    }

    // Copy constructor, used to try moves without changing this board
    public GameBoard(GameBoard toCopy) {
        super();
        this.size = toCopy.size;
        // The Random is shared, so spawns on a copy advance the original board's sequence.
        this.random = toCopy.random;
        this.board = new int[size][size];
        for(int i=0; i<size; i++) {
            for(int j=0; j<size; j++) {
                this.board[i][j] = toCopy.board[i][j];
            }
        }
        this.emptyCells = new ArrayList<Cell>();
        // Cells are immutable, so the copy shares them without copying each one.
        for(Cell c : toCopy.emptyCells) {
            this.emptyCells.add(c);
        }
        this.mergedCells = new HashSet<Cell>();
        for(Cell c : toCopy.mergedCells) {
            this.mergedCells.add(c);
        }
        this.lastCell = new Cell(toCopy.lastCell.row, toCopy.lastCell.col);
    }
    // Value of the tile at row r, column c in the board
    public int getTile(int r, int c) {
        return board[r][c];
    }

    // Check if both tiles merged at row r, column c in the board, and returns true if they do
    public boolean isMerged(int r, int c) {
        Cell a = new Cell(r,c);
        return mergedCells.contains(a);
    }

    // Fill the emptyCells list with all empty cells
    private void collectEmptyCells() {
        emptyCells.clear();
        for(int i=0; i<size; i++) {
            for(int j=0; j<size; j++) {
                if(board[i][j] == 0) {
                    emptyCells.add(new Cell(i,j));
                }
            }
        }
    }

    // Spawn a new tile with value v at random empty location
    private void spawnTile(int v) {
        // This is a no-op on a full board, and lastCell then keeps its old value.
        collectEmptyCells();
        if(!emptyCells.isEmpty()) {
            int index = random.nextInt(emptyCells.size());
            Cell c = emptyCells.get(index);
            lastCell = c;
            board[c.row][c.col] = v;
        }
    }

    // Spawn a new tile with 80% prob for 2 and 16% prob for 4
    public boolean spawnRandomTile() {
        // The ranges are 0–79 for a 2 (80%) and 80–95 for a 4 (16%). Values 96–99 (4%) spawn
        // nothing and return false.
        int x = random.nextInt(100);

        if(0<=x && x<=79) {
            spawnTile(2);
            return true;
        }
        if(80<=x && x<=95) {
            spawnTile(4);
            return true;
        }
        return false;
    }

    // Check if no more tiles can be moved
    public boolean isGameOver() {
        // Applies all four directions one after another to a single copy and sums their merge
        // points. The game is over only if nothing merged and the copy still has no empty cell.
        GameBoard copy = new GameBoard(this);
        int score = 0;
        for(Direction d : Direction.values()) {
            score += copy.move(d);
        }
        copy.collectEmptyCells();
        if(score == 0 && copy.emptyCells.isEmpty()) { return true; }
        return false;
    }

    // Move tile up
    public int slideUp(int col) {
        // Scans from the top. Each tile merges with the next non-empty tile below it if their
        // values are equal, and the partner is cleared so that no tile merges twice. For example,
        // [2,2,4,4] becomes [4,8,0,0] with score 12, and [2,2,2,0] becomes [4,2,0,0] with score 4.
        int score = 0;
        int lastfree = 0;
        for(int i=0; i<size; i++) {
            if(board[i][col] != 0) {
                int start = i+1;
                while(start<size && 0 == board[start][col]) start++;
                // -1 marks that no tile lies further down this column.
                start = (start==size) ? -1:start;
                boolean merge = false;
                if(start != -1 && board[i][col] == board[start][col]) {
                    board[i][col] = board[i][col] + board[start][col];
                    merge = true;
                    score += board[i][col];
                    board[start][col] = 0;
                }
                board[lastfree][col] = board[i][col];
                if(merge) {
                    mergedCells.add(new Cell(lastfree,col));
                }
                // When lastfree equals i, the tile is already in place, and clearing it would
                // erase it.
                if(lastfree != i) { board[i][col] = 0; }
                lastfree++;
            }
        }
        return score;
    }

    // Move tile down
    public int slideDown(int col) {
        // This mirrors slideUp, scanning from the bottom and packing tiles downward.
        int score = 0;
        int lastfree = size-1;
        for(int i=size-1; i>=0; i--) {
            if(board[i][col] != 0) {
                int start = i-1;
                while(start>=0 && 0 == board[start][col]) start--;
                start = (start==-1) ? -1:start;
                boolean merge = false;
                if(start != -1 && board[i][col] == board[start][col]) {
                    board[i][col] = board[i][col] + board[start][col];
                    merge = true;
                    score += board[i][col];
                    board[start][col] = 0;
                }
                board[lastfree][col] = board[i][col];
                if(merge) {
                    mergedCells.add(new Cell(lastfree,col));
                }
                if(lastfree != i) { board[i][col] = 0; }
                lastfree--;
            }
        }
        return score;
    }

    // Move tile left
    public int slideLeft(int row) {
        // This mirrors slideUp along a row, packing tiles to the left.
        int score = 0;
        int lastfree = 0;
        for(int j=0; j<size; j++) {
            if(board[row][j] != 0) {
                int start = j+1;
                while(start<size && 0 == board[row][start]) start++;
                start = (start==size) ? -1:start;
                boolean merge = false;
                if(start != -1 && board[row][j] == board[row][start]) {
                    board[row][j] = board[row][j] + board[row][start];
                    merge = true;
                    score += board[row][j];
                    board[row][start] = 0;
                }
                board[row][lastfree] = board[row][j];
                if(merge) {
                    mergedCells.add(new Cell(row,lastfree));
                }
                if(lastfree != j) { board[row][j] = 0; }
                lastfree++;
            }
        }
        return score;
    }

    // Move tile right
    public int slideRight(int row) {
        // This mirrors slideUp along a row, scanning from the right and packing tiles to the
        // right.
        int score = 0;
        int lastfree = size-1;
        for(int j=size-1; j>=0; j--) {
            if(board[row][j] != 0) {
                int start = j-1;
                while(start>=0 && 0 == board[row][start]) start--;
                start = (start==-1) ? -1:start;
                boolean merge = false;
                if(start != -1 && board[row][j] == board[row][start]) {
                    board[row][j] = board[row][j] + board[row][start];
                    merge = true;
                    score += board[row][j];
                    board[row][start] = 0;
                }
                board[row][lastfree] = board[row][j];
                if(merge) {
                    mergedCells.add(new Cell(row,lastfree));
                }
                if(lastfree != j) { board[row][j] = 0; }
                lastfree--;
            }
        }
        return score;
    }
    public int getMoveCount(){
        return moveCount;
    }
    // Move the tiles in the given direction, until they cannot be moved any further
    // Return the score for this move
    public int move(Direction direction) {
        // This increments even when the move changes nothing.
        this.moveCount++;
        int score = 0;
        // Cleared first so that isMerged reports only merges from this move.
        mergedCells.clear();

        // Up and down slide every column; left and right slide every row.
        if(direction == Direction.DOWN || direction ==  Direction.UP) {
            for(int i=0; i<size; i++) {
                score += (direction ==  Direction.DOWN) ? slideDown(i):slideUp(i);
            }
            return score;
        }

        for(int j=0; j<size; j++) {
            score += (direction ==  Direction.LEFT) ? slideLeft(j):slideRight(j);
        }
        return score;
    }

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();
        for(int i=0; i<size; i++) {
            for(int j=0; j<size; j++) {
                output.append(Integer.toString(board[i][j]));
                output.append("|");
            }
            output.append("\n");
        }
        return output.toString();
    }
    //It's just object for the rows and columns
    public static class Cell {
        public final int row;
        public final int col;

        public Cell(int row, int col) {
            this.row = row;
            this.col = col;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;
            if (!(obj instanceof Cell)) return false;
            Cell c = (Cell) obj;
            if (col != c.col) return false;
            if (row != c.row) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Values are unique while col is below 31. A collision would only slow the HashSet and
            // would not break it.
            return row*31 + col;
        }
    }
}
