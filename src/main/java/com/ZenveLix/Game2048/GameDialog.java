/*
 * Builds a dialog from the new_game_dialog layout with a message and two labeled buttons, and
 * passes clicks to a DialogCallback set after construction. Each click handler reads the listener
 * when the click happens, so a listener set later still gets events, and clicks made before any
 * listener is set do nothing. The no-title window feature is requested before setContentView,
 * since window features have to be requested before content is added.
 */
package com.ZenveLix.Game2048;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Custom dialog with a message and two buttons
 */
public class GameDialog extends Dialog {

    private DialogCallback listener;

    public GameDialog(Context context,String title, String leftb, String rightb) {
        super(context);

        // No title bar and a transparent background
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout's own drawing is visible
        // around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getLayoutInflater().inflate(R.layout.new_game_dialog,null);

        // Set title
        TextView tv = (TextView) view.findViewById(R.id.game_dialog_textview_msg);
        tv.setText(title);

        // Set left button
        Button b = (Button) view.findViewById(R.id.game_dialog_button_left);
        b.setText(leftb);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    listener.onLeftButtonClick();
                }
            }
        });

        // Set right button
        b = (Button) view.findViewById(R.id.game_dialog_button_right);
        b.setText(rightb);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    listener.onRightButtonClick();
                }
            }
        });

        // Back presses and touches outside do not close the dialog, so closing it is left to the
        // code that handles the two buttons.
        setCancelable(false);

        setContentView(view);
    }

    /**
     * This can be called at any time, because the click handlers look up the field on every click
     * rather than capturing it.
     */
    public void setListener(DialogCallback listener)
    {
        this.listener = listener;
    }
}
