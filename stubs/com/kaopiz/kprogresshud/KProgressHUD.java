// Stand-in for KProgressHUD: a plain android.app.Dialog with a spinning ProgressBar, a label and
// a details line.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private CharSequence label;
    private CharSequence details;
    private boolean cancellable = true;
    private float dimAmount;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Sets the style; the stand-in has only the spinner. */
    public void setStyle(Style style) {
    }

    /** Sets the label. */
    public void setLabel(CharSequence label) {
        this.label = label;
    }

    /** Sets the details line. */
    public void setDetailsLabel(CharSequence details) {
        this.details = details;
    }

    /** Sets whether back cancels the HUD. */
    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /** Sets the animation speed; the stand-in's ProgressBar spins at its own speed. */
    public void setAnimationSpeed(int speed) {
    }

    /** Sets how much the screen behind is dimmed, 0 to 1. */
    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    /** Shows the HUD. */
    public void show() {
        // Each call builds a new Dialog, and dismiss() reaches only the last one; KProgressHUD
        // builds its dialog once, and its show() does nothing while that dialog is showing.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        for (CharSequence text : new CharSequence[] {label, details}) {
            if (text != null) {
                TextView view = new TextView(context);
                view.setText(text);
                layout.addView(view);
            }
        }
        dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCancelable(cancellable);
        dialog.getWindow().setDimAmount(dimAmount);
        dialog.show();
    }

    /** Dismisses the HUD if it is showing. */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
