// Stand-in for a styled-toast library (error/success/info toasts): each call returns a plain
// android.widget.Toast with the text; the stand-in draws no icons or colours.
package f.a.a;

import android.content.Context;
import android.widget.Toast;

public class d_2 {
    /** Error toast. */
    public static Toast c(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** Error toast; the stand-in shows no icon either way. */
    public static Toast d(Context context, CharSequence text, int duration, boolean withIcon) {
        return Toast.makeText(context, text, duration);
    }

    /** Success toast. */
    public static Toast e(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** Error toast. */
    public static Toast h(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** Short error toast. */
    public static Toast b(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /** Short warning toast. */
    public static Toast g(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /** Short success toast. */
    public static Toast j(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /** Short success toast. */
    public static Toast l(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
