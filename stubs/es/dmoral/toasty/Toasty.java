// Stand-in for Toasty, the styled-toast library (error/success/warning/info toasts): each call
// returns a plain android.widget.Toast with the text; the stand-in draws no icons or colours.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    /** Error toast. */
    public static Toast error(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** Error toast; the stand-in shows no icon either way. */
    public static Toast error(Context context, CharSequence text, int duration, boolean withIcon) {
        return Toast.makeText(context, text, duration);
    }

    /** Success toast. */
    public static Toast success(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** Warning toast. */
    public static Toast warning(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** Short error toast. */
    public static Toast error(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /** Short warning toast. */
    public static Toast warning(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /** Short success toast. */
    public static Toast success(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /** Short info toast. */
    public static Toast info(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
