// Stand-in for a styled dialog library: d_2 builds a plain android.app.AlertDialog with icon,
// title, message and up to three buttons; a button's callback gets the dialog and decides
// whether to dismiss it.
package e.b.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class a {

    /** Called when the positive button is tapped. */
    public interface g_2 {
        void a(Dialog dialog);
    }

    /** Called when the negative button is tapped. */
    public interface e_2 {
        void a(Dialog dialog);
    }

    /** Called when the neutral button is tapped. */
    public interface f_2 {
        void a(Dialog dialog);
    }

    /** The dialog builder. */
    public static class d_2 {
        private final AlertDialog.Builder builder;
        private boolean cancelOnTouchOutside = true;
        private g_2 positive;
        private e_2 negative;
        private f_2 neutral;

        public d_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Sets the icon. */
        public void v(int iconRes) {
            builder.setIcon(iconRes);
        }

        /** Sets the title. */
        public void A(CharSequence title) {
            builder.setTitle(title);
        }

        /** Sets the message. */
        public void u(CharSequence message) {
            builder.setMessage(message);
        }

        /** Sets whether back cancels the dialog and whether a touch outside does. */
        public void t(boolean cancelable, boolean cancelOnTouchOutside) {
            builder.setCancelable(cancelable);
            this.cancelOnTouchOutside = cancelOnTouchOutside;
        }

        /** Sets the positive button. */
        public void y(CharSequence text, g_2 callback) {
            builder.setPositiveButton(text, null);
            positive = callback;
        }

        /** Sets the negative button. */
        public void w(CharSequence text, e_2 callback) {
            builder.setNegativeButton(text, null);
            negative = callback;
        }

        /** Sets the neutral button. */
        public void x(CharSequence text, f_2 callback) {
            builder.setNeutralButton(text, null);
            neutral = callback;
        }

        /** Builds and shows the dialog. */
        public Dialog z() {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.show();
            // Replaced after show() so that a tap does not dismiss on its own.
            if (positive != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> positive.a(dialog));
            }
            if (negative != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> negative.a(dialog));
            }
            if (neutral != null) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> neutral.a(dialog));
            }
            return dialog;
        }
    }
}
