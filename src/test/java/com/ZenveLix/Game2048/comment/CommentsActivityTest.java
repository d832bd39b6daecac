/*
 * Exercises the comments screen end to end against a local GameServer: creating threads, replying,
 * copying, deleting single comments and whole threads, and reopening to see what the server kept
 * for the player's UID. Before each test the main screen opens, which gives a fresh UID, and its
 * comments-button intent is saved. open then builds a new CommentsActivity from that intent.
 * Server answers arrive on other threads, so waitFor alternates real sleeps with advancing the
 * main looper until a condition holds. The adapter's pendingCreates and pendingDeletes show when
 * every sent request has been answered.
 */
package com.ZenveLix.Game2048.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ZenveLix.Game2048.Game2048_Activity;
import com.ZenveLix.Game2048.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {
    private Intent intent;

    // A fresh player (the main screen gives a new UID) and the intent of its comments button
    @Before
    public void openMainScreen() throws Exception {
        GameServer.start();
        Game2048_Activity main = Robolectric.buildActivity(Game2048_Activity.class).setup().get();
        main.findViewById(R.id.open_comments).performClick();
        intent = shadowOf(main).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms of sleep give about 10 s of real time. Each round also advances the
        // main looper by 20 ms, so posted results and delayed tasks get to run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private CommentsActivity open() throws InterruptedException {
        ActivityController<CommentsActivity> controller = Robolectric.buildActivity(CommentsActivity.class, intent).create();
        CommentsActivity screen = controller.get();
        boolean[] loaded = {false};
        // The observer is registered before start, so the first data change, the arrival of the
        // server's thread list, can't be missed.
        adapter(screen).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        controller.start().resume().visible();
        waitFor(() -> loaded[0]);
        // Once the list has loaded, the progress indicator must be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.comments_progress).getVisibility());
        return screen;
    }

    private static CommentAdapter adapter(CommentsActivity screen) {
        return (CommentAdapter) ((ListView) screen.findViewById(R.id.comment_threads)).getAdapter();
    }

    private static View row(CommentsActivity screen, int position) {
        // Advancing the looper first lets the ListView lay out its children after a data change.
        // getChildAt counts visible children, so position matches the adapter position only while
        // the list isn't scrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return ((ListView) screen.findViewById(R.id.comment_threads)).getChildAt(position);
    }

    private static void newThread(CommentsActivity screen, String text) throws InterruptedException {
        int count = adapter(screen).getCount();
        ((EditText) screen.findViewById(R.id.new_thread_text)).setText(text);
        screen.findViewById(R.id.new_thread).performClick();
        // Waits until exactly one more thread is listed, which means the server answered the
        // create.
        waitFor(() -> adapter(screen).getCount() == count + 1);
    }

    private static void choose(View anchor, int item, boolean longPress) {
        // A comment opens its menu on a long press, and a thread's option button opens its menu on
        // a plain click.
        if (longPress) anchor.performLongClick(); else anchor.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /**
     * Presses the positive button of the most recent dialog, which is the delete confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void reply(View row, String text) {
        // The reply form is opened through the thread's menu before the text is typed into it.
        choose(row.findViewById(R.id.option), R.id.addresponse, false);
        ((EditText) row.findViewById(R.id.responseText)).setText(text);
        row.findViewById(R.id.buttonsend).performClick();
    }

    private static TextView comment(View row, int i) {
        return ((LinearLayout) row.findViewById(R.id.rows)).getChildAt(i).findViewById(R.id.commentText);
    }

    @Test
    public void screenListsTheServersThreadsAndRepliesCopiesAndDeletes() throws Exception {
        CommentsActivity first = open();
        newThread(first, "hello");
        // The field is emptied once the new thread is sent.
        assertEquals("", ((EditText) first.findViewById(R.id.new_thread_text)).getText().toString());
        View row = row(first, 0);
        reply(row, "a reply");
        CommentThread thread = adapter(first).getItem(0);
        waitFor(() -> thread.getComments().size() == 2);
        assertEquals(View.GONE, row.findViewById(R.id.responselayout).getVisibility());
        assertEquals("", ((EditText) row.findViewById(R.id.responseText)).getText().toString());
        // An id other than -1 and a non-null date show that the server's answer was applied to the
        // local reply.
        assertNotEquals(-1, thread.getComments().get(1).id);
        assertNotNull(thread.getComments().get(1).date);

        // Opened again, the screen shows what the server holds for this UID
        CommentsActivity screen = open();
        // This is a new activity built from the same intent, so its single thread and both
        // comments come from the server.
        assertEquals(1, adapter(screen).getCount());
        row = row(screen, 0);
        assertEquals("hello", comment(row, 0).getText().toString());
        assertEquals("a reply", comment(row, 1).getText().toString());
        assertEquals(thread.getComments().get(1).id, adapter(screen).getItem(0).getComments().get(1).id);
        assertNotNull(adapter(screen).getItem(0).getComments().get(1).date);

        choose(comment(row, 1), R.id.copy, true);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a reply", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(row.findViewById(R.id.option), R.id.closeresponse, false);
        confirm();
        // Closing the thread removes it from this screen, and the count of 0 on a fresh screen
        // shows the server dropped it as well.
        waitFor(() -> adapter(screen).getCount() == 0);
        assertEquals(0, adapter(open()).getCount());
    }

    @Test
    public void pendingRequestsAreAnsweredInTheOrderSentAndAnEmptiedThreadGoesAway() throws Exception {
        CommentsActivity screen = open();
        newThread(screen, "first");
        newThread(screen, "second");
        // The newest thread is listed first: row 0 is "second" and row 1 is "first".
        View top = row(screen, 0), bottom = row(screen, 1);
        reply(top, "to second");
        reply(bottom, "to first");
        CommentAdapter adapter = adapter(screen);
        // Both replies go out before either answer comes back, and each must end up in the thread
        // it was typed into.
        waitFor(() -> adapter.pendingCreates.isEmpty());
        assertEquals("to second", adapter.getItem(0).getComments().get(1).text);
        assertEquals("to first", adapter.getItem(1).getComments().get(1).text);

        top = row(screen, 0);
        choose(comment(top, 1), R.id.delete, true);
        confirm();
        // After its reply, the top thread's first comment is deleted too. The emptied thread then
        // leaves the list, so only "first" remains.
        choose(comment(top, 0), R.id.delete, true);
        confirm();
        waitFor(() -> adapter.pendingDeletes.isEmpty());
        assertEquals(1, adapter.getCount());
        assertEquals("first", adapter.getItem(0).getComments().get(0).text);
    }

    @Test
    public void aRowRecycledForAnotherThreadShowsItsFormClosedAndEmpty() throws Exception {
        CommentsActivity screen = open();
        // Twelve threads make the list taller than the screen, so scrolling recycles row views.
        for (int i = 1; i <= 12; i++) newThread(screen, "Thread " + i);
        View top = row(screen, 0);
        // The top row gets an open form holding a draft, which must not carry over to any recycled
        // row.
        choose(top.findViewById(R.id.option), R.id.addresponse, false);
        ((EditText) top.findViewById(R.id.responseText)).setText("draft");

        // Scrolled by 300 px, the rows that leave at the top draw the threads coming in below.
        ListView list = screen.findViewById(R.id.comment_threads);
        // Laying out first gives the list children to scroll.
        row(screen, 0);
        list.scrollListBy(300);
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.responselayout).getVisibility());
            assertEquals("", ((EditText) list.getChildAt(i).findViewById(R.id.responseText)).getText().toString());
        }
    }

    @Test
    public void afterAnErrorAnswerTheNextDeleteRemovesItsOwnRow() throws Exception {
        CommentsActivity stale = open();
        newThread(stale, "Thread one");
        newThread(stale, "Thread two");
        CommentsActivity screen = open();
        assertEquals("Thread two", comment(row(screen, 0), 0).getText().toString());
        // On the fresh screen, row 1 is "Thread one", and this closes it on the server.
        choose(row(screen, 1).findViewById(R.id.option), R.id.closeresponse, false);
        confirm();
        waitFor(() -> adapter(screen).getCount() == 1);

        // The stale copy still lists "Thread one": the server answers its delete with ERROR.
        choose(row(stale, 1).findViewById(R.id.option), R.id.closeresponse, false);
        confirm();
        waitFor(() -> stale.getString(R.string.not_delete_subject).equals(ShadowToast.getTextOfLatestToast()));
        // The failed delete leaves both rows on the stale screen.
        assertEquals(2, adapter(stale).getCount());

        // The stale screen's row 0 is "Thread two". Deleting it must remove that row and not the
        // one the error left behind, so "Thread one" stays. After that the server holds no
        // threads.
        choose(row(stale, 0).findViewById(R.id.option), R.id.closeresponse, false);
        confirm();
        waitFor(() -> adapter(stale).getCount() == 1);
        assertEquals("Thread one", comment(row(stale, 0), 0).getText().toString());
        assertEquals(0, adapter(open()).getCount());
    }
}
