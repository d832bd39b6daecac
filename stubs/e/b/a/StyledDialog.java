// Stand-in for a styled dialog library: Builder builds a plain android.app.AlertDialog with icon,
// title, message and up to three buttons; a button's callback gets the dialog and decides
// whether to dismiss it.
package e.b.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class StyledDialog {

    /** Called when the positive button is tapped. */
    public interface OnPositiveClick {
        void onClick(Dialog dialog);
    }

    /** Called when the negative button is tapped. */
    public interface OnNegativeClick {
        void onClick(Dialog dialog);
    }

    /** Called when the neutral button is tapped. */
    public interface OnNeutralClick {
        void onClick(Dialog dialog);
    }

    /** The dialog builder. */
    public static class Builder {
        private final AlertDialog.Builder builder;
        private boolean cancelOnTouchOutside = true;
        private OnPositiveClick positive;
        private OnNegativeClick negative;
        private OnNeutralClick neutral;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Sets the icon. */
        public void setIcon(int iconRes) {
            builder.setIcon(iconRes);
        }

        /** Sets the title. */
        public void setTitle(CharSequence title) {
            builder.setTitle(title);
        }

        /** Sets the message. */
        public void setMessage(CharSequence message) {
            builder.setMessage(message);
        }

        /** Sets whether back cancels the dialog and whether a touch outside does. */
        public void setCancelable(boolean cancelable, boolean cancelOnTouchOutside) {
            builder.setCancelable(cancelable);
            this.cancelOnTouchOutside = cancelOnTouchOutside;
        }

        /** Sets the positive button. */
        public void setPositiveButton(CharSequence text, OnPositiveClick callback) {
            builder.setPositiveButton(text, null);
            positive = callback;
        }

        /** Sets the negative button. */
        public void setNegativeButton(CharSequence text, OnNegativeClick callback) {
            builder.setNegativeButton(text, null);
            negative = callback;
        }

        /** Sets the neutral button. */
        public void setNeutralButton(CharSequence text, OnNeutralClick callback) {
            builder.setNeutralButton(text, null);
            neutral = callback;
        }

        /** Builds and shows the dialog. */
        public Dialog show() {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.show();
            // Replaced after show() so that a tap does not dismiss on its own.
            if (positive != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> positive.onClick(dialog));
            }
            if (negative != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> negative.onClick(dialog));
            }
            if (neutral != null) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> neutral.onClick(dialog));
            }
            return dialog;
        }
    }
}
