// Stand-in for a bottom-sheet menu library: Sheet lets its Callback fill a menu, shows the
// visible items as a list dialog at the bottom of the screen and hands the tapped item back.
package e.e.a;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class BottomMenu {

    /** Fills the menu and takes the chosen item. */
    public interface Callback {
        void onItemSelected(MenuItem item);

        void onCreateMenu(MenuInflater inflater, Menu menu);
    }

    /** The bottom menu. */
    public static class Sheet {
        private final Context context;
        private final Callback callback;

        public Sheet(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        /** Fills the menu through the callback and shows it. */
        public void show() {
            Menu menu = new PopupMenu(context, new View(context)).getMenu();
            callback.onCreateMenu(new MenuInflater(context), menu);
            List<MenuItem> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i));
                }
            }
            CharSequence[] titles = new CharSequence[items.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = items.get(i).getTitle();
            }
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setItems(titles, (d, which) -> callback.onItemSelected(items.get(which)))
                    .create();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    }
}
