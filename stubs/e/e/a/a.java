// Stand-in for a bottom-sheet menu library: d_2 lets its c_2 callback fill a menu, shows the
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

public class a {

    /** Fills the menu and takes the chosen item. */
    public interface c_2 {
        void a(MenuItem item);

        void b(MenuInflater inflater, Menu menu);
    }

    /** The bottom menu. */
    public static class d_2 {
        private final Context context;
        private final c_2 callback;

        public d_2(Context context, c_2 callback) {
            this.context = context;
            this.callback = callback;
        }

        /** Fills the menu through the callback and shows it. */
        public void b() {
            Menu menu = new PopupMenu(context, new View(context)).getMenu();
            callback.b(new MenuInflater(context), menu);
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
                    .setItems(titles, (d, which) -> callback.a(items.get(which)))
                    .create();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    }
}
