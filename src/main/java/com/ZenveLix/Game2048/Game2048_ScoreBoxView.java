/*
 * Shows a label and a running integer score inside a FrameLayout inflated from game_score, with
 * the label taken from the view's label XML attribute. The score is kept in one field. addScore,
 * setScore and resetScore each change that field and rewrite the score text in the same call, so
 * the number shown matches getScore.
 */
package com.ZenveLix.Game2048;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * View that holds a simple score display. Appears as a box with a given
 * message at top. The box content is the score displayed for the user.
 */
public class Game2048_ScoreBoxView extends FrameLayout {
    private TextView scoreView;
    private TextView labelView;
    private TextView animationView;
    private Animation bubbleAnimation;

    public Game2048_ScoreBoxView(Context context)
    {
        this(context, null);
    }

    public Game2048_ScoreBoxView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public Game2048_ScoreBoxView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);


        bubbleAnimation  = AnimationUtils.loadAnimation(context, R.anim.bubble_up);

        // The listener hides animationView when bubble_up ends; it reads the field only at that
        // point, so assigning animationView below still works.
        bubbleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Passing this as root attaches game_score to this view and returns this view, so the
        // lookups below search the inflated children.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.game_score, this);
        animationView = (TextView) inflatedView.findViewById(R.id.score_box_textview_animation);
        labelView = (TextView)inflatedView.findViewById(R.id.score_box_textview_label);
        scoreView = (TextView) inflatedView.findViewById(R.id.score_box_textview_score);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The score field initializer has already run by this point, so the box starts at 0.
        scoreView.setText(String.valueOf(score));
        //Attributes
        applyAttributes(context, attributeSet);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet)
    {
        // Only the label attribute is read. recycle sits in finally so the TypedArray is returned
        // even if setText throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.Game2048_ScoreBoxView,
                0,
                0);
        try
        {
            String label = array.getString(R.styleable.Game2048_ScoreBoxView_label);
            labelView.setText(label);
        }
        finally
        {
            array.recycle();
        }
    }

    /**
     * Only the three methods below change it, and each one keeps scoreView in step.
     */
    private int score = 0;
    public void addScore(int points)
    {
        // points is added as given, so a negative value lowers the score.
        score += points;
        scoreView.setText(String.valueOf(score));
    }
    public void resetScore()
    {
        score = 0;
        scoreView.setText(String.valueOf(0));
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        scoreView.setText(String.valueOf(score));
    }
}
