/*
 * Shows a square 2048 board as a grid of buttons, turns swipe gestures into moves, and saves the
 * board and score to app-private files after each move. The constructor reads the size from
 * preferences and inflates the layout for that size. It then maps the buttons by id, restores the
 * board through loadMatrix and draws it. The MatrixCallback methods moveUp, moveDown, moveLeft and
 * moveRight each call slide, which moves the board, spawns a tile, repaints through redraw and
 * writes both files, whose names end in the board size. loadMatrix must run before loadScore,
 * because only a successful matrix load sets hasSavedMatrix, and without it the saved score is
 * never read.
 */
package com.ZenveLix.Game2048;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * UI for the matrix
 */
public class Game2048_MatrixView extends TableLayout implements MatrixCallback {
    /**
     * One button per cell, indexed [row][column] to match the layout ids "button"+row+column;
     * redraw writes into it using the same indices as the board.
     */
    private Button[][] tiles;
    /**
     * Board side length; the constructor replaces the default with the "game" preference, and it
     * also names the save files, such as lastPos.2048.4 for a 4×4 game.
     */
    private int size = 4;
    private Animation appearAnimation;
    /**
     * Current board model; set by loadMatrix in the constructor and replaced by newGame, then read
     * by slide and redraw.
     */
    private GameBoard board;
    private MoveListener moveListener;
    private GestureHandler touchDetector;
    private Context context;
    private TextView scoreAnimationView;
    private Animation bubbleAnimation;
    /**
     * Package-private and may stay null; slide saves the score only when it has been set.
     */
    Game2048_ScoreBoxView scoreBoxView ;
    /**
     * Set only by loadMatrix: true after a saved board was read and parsed, false after any read
     * failure; loadScore returns 0 unless it is true.
     */
    private Boolean hasSavedMatrix = false;

    public Game2048_MatrixView(Context context)
    {
        this(context, null);
    }

    /**
     * Repaints every cell from the given board: empty text for 0, the number otherwise, and a
     * background chosen by tileDrawable. For each cell that this.board reports as merged, it plays
     * appearAnimation on the button and shows a "+ value" bubble. Only one bubble view is shared
     * by all cells, so when several cells merge in one pass, the bubble ends with the text and
     * colour of the last merged cell in row-major order.
     */
    private void redraw(GameBoard board, Direction dir)
    {
        int size = board.size;
        for (int i = 0; i < size; i++)
        {
            for (int j = 0; j < size; j++)
            {
                int number = board.getTile(i, j);
                if (number == 0)
                {
                    tiles[i][j].setText("");
                }
                else
                {
                    tiles[i][j].setText(String.valueOf(number));
                }
                // tileDrawable turns the cell value into a resource id, e.g. 0 gives n_0 and 128
                // gives n_128.
                tiles[i][j].setBackground(getResources().getDrawable(tileDrawable(number)));
                if (this.board.isMerged(i,j)) {
                    tiles[i][j].startAnimation(appearAnimation);
                    int textColor;
                    // Made visible here and hidden again by the bubbleAnimation listener when the
                    // animation ends.
                    scoreAnimationView.setVisibility(VISIBLE);

                    scoreAnimationView.setText(String.format("+ %s",tiles[i][j].getText() ));
                    // Colours the bubble by the merged value, read back from the button text; a
                    // merge into 16 shows "+ 16" in point_16. A value with no case, such as 2,
                    // keeps whatever colour was set last.
                    switch (Integer.parseInt(tiles[i][j].getText().toString())) {
                        case 4:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_4, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 8:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_8, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 16:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_16, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 32:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_32, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 64:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_64, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 128:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_128, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 256:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_256, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 512:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_512, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 1024:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_1024, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 2048:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_2048, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 4096:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_4096, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 8192:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_8192, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 16384:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_16384, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 32768:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_32768, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                        case 65536:
                            textColor = ResourcesCompat.getColor(getResources(), R.color.point_65536, null);
                            scoreAnimationView.setTextColor(textColor);
                            break;
                    }
                    scoreAnimationView.startAnimation(bubbleAnimation);
                }
            }
        }
        invalidate();
    }
    /**
     * Stores the board as Gson JSON in the app-private file lastPos.2048.<n>, written with
     * writeUTF so that loadMatrix can read it back with readUTF. Syncing the file descriptor
     * pushes the bytes to storage before close. Any IOException is dropped, including writeUTF
     * rejecting text over 65535 encoded bytes.
     */
    private void saveMatrix( int n){
        ObjectOutputStream objectOutput = null;
        try {

            FileOutputStream fout = context.openFileOutput("lastPos.2048."+n, Context.MODE_PRIVATE);
            objectOutput = new ObjectOutputStream(fout);
            String data  = toJson(board);
            objectOutput.writeUTF(data);
            fout.getFD().sync();

        } catch (IOException ex) {
        } finally {
            try {
                if (objectOutput != null) {
                    objectOutput.close();
                }
            } catch (IOException ex) {

            }

        }

    }
    /**
     * Same pattern as saveMatrix, but for the score: a single int written with writeInt to
     * lastScore.2048.<n> and read back by loadScore with readInt; write failures are ignored.
     */
    private void saveScore( int n, int movements)  {
        ObjectOutputStream objectOutput = null;
        try {
            FileOutputStream fout = context.openFileOutput("lastScore.2048."+ n, Context.MODE_PRIVATE);
            objectOutput = new ObjectOutputStream(fout);
            objectOutput.writeInt(movements);
            fout.getFD().sync();
        } catch (IOException ex) {
        } finally {
            try {
                if (objectOutput != null) {
                    objectOutput.close();
                }
            } catch (IOException ex) {

            }
        }
    }
    /**
     * Runs one move in a fixed order: the board moves, game-over is checked before the new tile
     * spawns, the cells are repainted, the board is saved and the listener is told. The score is
     * saved last, after onMove, so the stored value includes whatever the listener did to the
     * score box for this move.
     */
    private void slide(Direction dir) {

        int points = board.move(dir);
        boolean isOver = board.isGameOver();
        // Its result reaches the listener as the third onMove argument.
        boolean moved = board.spawnRandomTile();
        redraw(board, dir);
        saveMatrix(size);
        moveListener.onMove(points, isOver, moved);
        if(scoreBoxView != null){
            saveScore(size, scoreBoxView.getScore());
        }
    }

    /**
     * Callbacks from gesture detector
     */
    @Override
    public void moveUp()
    {
        slide(Direction.UP);
    }

    @Override
    public void moveLeft()
    {
        slide(Direction.LEFT);
    }

    @Override
    public void moveDown()
    {
        slide(Direction.DOWN);
    }

    @Override
    public void moveRight()
    {
        slide(Direction.RIGHT);
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent event) {
        // Every touch goes to the gesture detector first, so a swipe is seen even when it starts
        // on a tile button. Normal dispatch then continues, so the buttons still receive the
        // event.
        touchDetector.getDetector().onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Rebuilds a GameBoard from the JSON written by toJson; a malformed string makes Gson throw an
     * unchecked exception rather than an IOException.
     */
    public GameBoard parseMatrix(String json)  {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        GameBoard board = gson.fromJson(json, GameBoard.class);
        return board;
    }
    public int getMatrixMovementCount()  {
        return board.getMoveCount();
    }
    /**
     * Returns the score saved by saveScore for size n. It returns 0 when no saved board was
     * loaded, when the file is missing or unreadable, or when closing the stream fails.
     */
    public int loadScore(int  n)  {
        int data = 0;
        if(hasSavedMatrix){
            ObjectInputStream objectInput = null;
            try {
                FileInputStream fIn = context.getApplicationContext().openFileInput("lastScore.2048." + n);
                objectInput = new ObjectInputStream(fIn);
                data = objectInput.readInt();
            } catch (FileNotFoundException e) {
            } catch (IOException ex) {
            } finally {
                try {
                    if (objectInput != null) {
                        objectInput.close();

                    }
                } catch (IOException ex) {
                    data = 0;
                }
            }
        }
        return  data ;
    }
    /**
     * Reads the board for size n from lastPos.2048.<n> and records the outcome in hasSavedMatrix.
     * Any IOException, including a missing file on first launch, gives a fresh GameBoard(n)
     * instead. The return inside try still runs the finally block, so if close fails, the parsed
     * board is returned but hasSavedMatrix is cleared.
     */
    public GameBoard loadMatrix(int n)  {
        ObjectInputStream objectInput = null;
        try {
            FileInputStream fIn = context.getApplicationContext().openFileInput("lastPos.2048."+n);
            objectInput = new ObjectInputStream(fIn);
            String ss = objectInput.readUTF();
            GameBoard g  =   parseMatrix(ss);
            hasSavedMatrix = true;
            return  g ;
        } catch (FileNotFoundException e) {
            hasSavedMatrix = false;
        } catch (IOException ex) {
            hasSavedMatrix = false;
        } finally {
            try {
                if (objectInput != null) {
                    objectInput.close();

                }
            } catch (IOException ex) {
                hasSavedMatrix = false;
            }
        }
        return new GameBoard(n);
    }
    /**
     * Starts a board of the preference size and stores it together with a score of 0. Both files
     * are named with the size field fixed at construction, not with the local size read here.
     */
    public void newGame()
    {
        int size = PrefsHelper.getInt("game",4);
        board = new GameBoard(size);
        redraw(board, Direction.DOWN);
        saveMatrix(this.size);
        saveScore(this.size,0);
    }
    /**
     * Uses a Gson instance with default settings; parseMatrix is the reverse step.
     */
    public String toJson(GameBoard gameBoard)  {

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(gameBoard);
        return json;
    }
    public void setMoveListener(MoveListener listener)
    {
        moveListener = listener;
    }

    /**
     * Attaching the box also restores it: the score saved for this size is pushed into it at once,
     * which is 0 if loadScore found nothing.
     */
    public void setScoreBoxView(Game2048_ScoreBoxView scoreBoxView) {
        this.scoreBoxView = scoreBoxView;
        int n=  loadScore(size);
        if( scoreBoxView != null)
        {
            scoreBoxView.setScore(n);
        }
    }

    /**
     * Builds the grid in a fixed order: the layout for the size, the button lookup, the
     * animations, the saved board, the first draw and then the gesture handler.
     */
    public Game2048_MatrixView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context) ;
        View element = null;
        size = PrefsHelper.getInt("game",4);
        // Sizes 4 to 8 each have their own layout; any other value falls back to the 4×4 layout.
        switch (size)
        {
            case 4:
                element = inflater.inflate(R.layout.game_matrix, this);
                break;
            case 5:
                element = inflater.inflate(R.layout.game_matrix5, this);
                break;
            case 6:
                element = inflater.inflate(R.layout.game_matrix6, this);
                break;
            case 7:
                element = inflater.inflate(R.layout.game_matrix7, this);
                break;
            case 8:
                element = inflater.inflate(R.layout.game_matrix8, this);
                break;
            default:
                element = inflater.inflate(R.layout.game_matrix, this);
                break;
        }
        tiles = new Button[size][size];
        for (int i = 0; i < size; i++)
        {
            for (int j = 0; j < size; j++)
            {
                //Get buttons
                String tileID = "button" + i + j;
                // Looks up each button by its resource name in the app package, e.g. row 2, column
                // 3 gives "button23".
                int id = getResources().getIdentifier(tileID, "id", "com.ZenveLix.Game2048");
                tiles[i][j] = element.findViewById(id);
            }
        }

        //Get animations
        Animation slideInLeft = AnimationUtils.loadAnimation(context, R.anim.slide_left);
        Animation slideInRight = AnimationUtils.loadAnimation(context, R.anim.slide_right);
        Animation slideInUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        Animation slideInDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        appearAnimation = AnimationUtils.loadAnimation(context, R.anim.appearing);

        // The search covers only this view's inflated layout, so it finds the matrix's own bubble
        // view even though the score box layout uses the same id.
        scoreAnimationView = element.findViewById(R.id.score_box_textview_animation);

        bubbleAnimation  = AnimationUtils.loadAnimation(context, R.anim.bubble_up);

        // Hides the bubble once bubble_up finishes, undoing the VISIBLE set in redraw.
        bubbleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scoreAnimationView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //Initialize game board
        board = loadMatrix(size);

        // Drawn only after loadMatrix, which has also set hasSavedMatrix for a later
        // setScoreBoxView call.
        redraw(board, Direction.DOWN);


        // This view is passed in as the MatrixCallback whose move methods call slide;
        // dispatchTouchEvent feeds the handler's detector.
        touchDetector = new GestureHandler(context, this);
    }

    /**
     * Returns drawable for a given number.
     * @param number Number to get drawable for.
     * @return Drawable resource id.
     */
    private int tileDrawable(int number) {
        int id ;
        // Values 2 through 65536 each have their own drawable; 0 and any other value use n_0.
        switch (number) {
            case 2:
                id = R.drawable.n_2;
                break;
            case 4:
                id = R.drawable.n_4;
                break;
            case 8:
                id = R.drawable.n_8;
                break;
            case 16:
                id = R.drawable.n_16;
                break;
            case 32:
                id = R.drawable.n_32;
                break;
            case 64:
                id = R.drawable.n_64;
                break;
            case 128:
                id = R.drawable.n_128;
                break;
            case 256:
                id = R.drawable.n_256;
                break;
            case 512:
                id = R.drawable.n_512;
                break;
            case 1024:
                id = R.drawable.n_1024;
                break;
            case 2048:
                id = R.drawable.n_2048;
                break;
            case 4096:
                id = R.drawable.n_4096;
                break;
            case 8192:
                id = R.drawable.n_8192;
                break;
            case 16384:
                id = R.drawable.n_16384;
                break;
            case 32768:
                id = R.drawable.n_32768;
                break;
            case 65536:
                id = R.drawable.n_65536;
                break;
            default:
             id = R.drawable.n_0;
                 break;
        }
        return id;
    }

}
