/*
 * Shows each CommentThread as a list row holding its comments, an option menu and a reply form,
 * and sends new replies and deletions to the server. A click builds a ReplyForm, queues it in
 * pendingCreates or pendingDeletes, and starts a CommentWriter, CommentDeleter or GroupDeleter;
 * createHandler or deleteHandler later polls that queue, edits the shared comments list and calls
 * notifyDataSetChanged. selectedGroup and selectedItem carry the row or comment a menu was opened
 * for into the menu and dialog callbacks. getView binds recycled row views and records in each
 * thread the reply layout now drawing it.
 */
package com.ZenveLix.Game2048.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.R;
import com.ZenveLix.Game2048.comment.net.CommentDeleter;
import com.ZenveLix.Game2048.comment.net.CommentWriter;
import com.ZenveLix.Game2048.comment.net.GroupDeleter;

import e.b.a.StyledDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class CommentAdapter extends ArrayAdapter<CommentThread> {
    private final Context context;
    /**
     * The same list handed to ArrayAdapter, so adds and removes made here change what the adapter
     * counts and draws once notifyDataSetChanged runs.
     */
    private final ArrayList<CommentThread> comments;
    private final Activity activity;
    // Requests waiting for the server's answer, taken back in the order they were sent
    Queue<ReplyForm> pendingCreates = new LinkedList<>();
    /**
     * Deletes of whole threads and of single replies share this one queue, so deleteHandler pairs
     * each result with the oldest delete still waiting, whatever its kind.
     */
    Queue<ReplyForm> pendingDeletes = new LinkedList<>();
    /**
     * Thread position whose option icon was tapped last; showCommentMenu reads it from the icon's
     * tag, and the menu action and the delete dialog read it again when they run.
     */
    int selectedGroup;
    /**
     * Thread and comment position of the comment long-pressed last, read by the copy and delete
     * actions of showResponseMenu.
     */
    ItemPosition selectedItem;
    public CommentAdapter(Context context, ArrayList<CommentThread> values, Activity activity) {
        // The resource id -1 is never inflated because getView builds every row from its own
        // layouts.
        super(context, -1, values);
        this.context = context;
        this.activity = activity;
        this.comments = values;
    }
    /**
     * The views of one inflated row, kept in the row's tag so a recycled row is bound without
     * looking its views up again.
     */
    static class ViewHolder {
        ImageView optionIcon;
        LinearLayout responseLayout;
        EditText responseText;
        Button clearButton;
        Button sendButton;
        LinearLayout rows;
        // The thread this row draws now
        CommentThread thread;
    }
    @SuppressWarnings("deprecation")
    private void copyToClipboard(final String contentToCopy)
    {
        if (this.activity == null) return;
        if (contentToCopy.length() != 0) {
            try {
                ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Copy", contentToCopy));
            } catch (Exception ignored) {}
            Toasty.success(context, context.getString(R.string.transcopy), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toasty.warning(context, context.getString(R.string.transcopyfail), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs when a reply request finishes and takes the oldest pending reply. A "data" value
     * containing "ERROR" drops it; otherwise it gets its server id, joins its thread, and its form
     * is hidden and cleared.
     */
    private Handler createHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, then the reply's bundle is read for "data", "toasty"
            // and "id".
            super.dispatchMessage(msg);
            String data = msg.getData().getString("data");
            if (data != null && data.contains("ERROR")) {
                Toasty.error(context, context.getString(R.string.not_add_response_subject), Toast.LENGTH_LONG).show();
                // The failed reply is still taken off the queue, so the next result pairs with the
                // next reply sent and not with this one.
                pendingCreates.poll();
                return;
            }
            String toastyMessage = msg.getData().getString("toasty");
            String commentId = msg.getData().getString("id");
            ReplyForm form = pendingCreates.poll();
            // A success message must carry a numeric "id"; Integer.parseInt throws on a missing or
            // non-numeric value.
            form.comment.setId(Integer.parseInt(commentId));
            // The reply joins its thread only now that the server accepted it, at the thread
            // position saved when Send was tapped.
            comments.get(form.index).getComments().add(form.comment);
            // Only a row that still draws this thread is closed and cleared; a row recycled for
            // another thread was closed and emptied when it moved on.
            if (comments.get(form.index).getLayout() == form.input.getParent()) {
                comments.get(form.index).getLayout().setVisibility(View.GONE);
                // Send was disabled on tap; it is enabled again here, only for a row still drawing
                // this thread.
                form.sendButton.setEnabled(true);
                form.input.setText("");
            }
            Toasty.success(context, toastyMessage, Toast.LENGTH_SHORT).show();
            // Redraws the list so getView rebuilds the rows and the new reply shows.
            notifyDataSetChanged();
        }
    };
    /**
     * Runs when a delete request finishes and takes the oldest pending entry; a "data" value
     * containing "ERROR" drops it, otherwise its target is removed from the list.
     */
    private Handler deleteHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            String data = msg.getData().getString("data");
            if (data != null && data.contains("ERROR")) {
                Toasty.error(context, context.getString(R.string.not_delete_subject), Toast.LENGTH_LONG).show();
                // A failed delete is dequeued too, keeping later results paired with their own
                // requests.
                pendingDeletes.poll();
                return;
            }
            String toastyMessage = msg.getData().getString("toasty");
            ReplyForm item = pendingDeletes.poll();
            // An entry with a comment index removes one reply, e.g. (2, 0) drops the first reply
            // of thread 2, and a thread left with no replies is removed as well.
            if (item != null && item.subIndex > -1) {
                comments.get(item.index).getComments().remove(item.subIndex);
                if (comments.get(item.index).getComments().size() == 0) {
                    comments.remove(item.index);
                }
            } else if (item != null && item.index > -1) {
                comments.remove(item.index);
            }
            if (toastyMessage != null) {
                Toasty.success(context, toastyMessage, Toast.LENGTH_SHORT).show();
            }
            notifyDataSetChanged();
        }
    };
    private void showCommentMenu(final View v){
        PopupMenu popupMenu = new PopupMenu(context, v);
        // The tag is the row position that getView puts on the option icon.
        selectedGroup = (int)v.getTag();
        popupMenu.getMenuInflater().inflate(R.menu.option_menu_comment, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.addresponse:
                        // Opens the reply form through the layout that getView stored in the
                        // thread.
                        comments.get(selectedGroup).getLayout().setVisibility(View.VISIBLE);
                        break;
                    case R.id.closeresponse:
                        final StyledDialog.Builder builder = new StyledDialog.Builder(context);
                        builder.setIcon(R.drawable.ic_action_tick);
                        builder.setTitle(context.getString(R.string.delete_subject_title));
                        builder.setMessage(context.getString(R.string.delete_subject_question));
                        builder.setCancelable(true, true);
                        builder.setPositiveButton(context.getString(R.string.transapp_rater_now), new StyledDialog.OnPositiveClick() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // The user id comes from preferences and is "" when none is saved.
                                String uid = PrefsHelper.getString("UID", "");
                                // Only fills the ReplyForm; deleteHandler reads the entry's
                                // indices, not this comment.
                                Comment comment
                                        = new Comment("", CommentRole.USER, Calendar.getInstance().getTime());
                                ReplyForm current = new ReplyForm(comment, selectedGroup, null, null);
                                // Queued before the request starts, so the entry is waiting by the
                                // time deleteHandler polls.
                                pendingDeletes.add(current);
                                // Sends the thread id and the id of the thread's first comment.
                                new GroupDeleter(
                                        uid, String.valueOf(comments.get(selectedGroup).getThreadId()),
                                        String.valueOf(comments.get(selectedGroup).getComments().get(0).id),
                                        deleteHandler, context.getString(R.string.delete_subject)).startDelete();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.transapp_rater_never), new StyledDialog.OnNegativeClick() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }
    private void showResponseMenu(final View v){
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.option_menu_comment_single, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.copy:
                        // Copies the text of the long-pressed comment, found through the two
                        // indices in selectedItem.
                        copyToClipboard(comments.get(selectedItem.groupIndex).getComments().get(selectedItem.itemIndex).text);
                        break;
                    case R.id.delete:
                        final StyledDialog.Builder builder = new StyledDialog.Builder(context);
                        builder.setIcon(R.drawable.ic_action_tick);
                        builder.setTitle(context.getString(R.string.delete_subject_delete_response));
                        builder.setMessage(context.getString(R.string.delete_subject_question));
                        builder.setCancelable(true, true);
                        builder.setPositiveButton(context.getString(R.string.transapp_rater_now), new StyledDialog.OnPositiveClick() {
                            @Override
                            public void onClick(Dialog dialog) {
                                String uid = PrefsHelper.getString("UID", "");
                                Comment comment
                                        = new Comment("", CommentRole.USER,
                                        Calendar.getInstance().getTime());
                                // Built with both indices, so deleteHandler removes just this
                                // reply and not the thread.
                                ReplyForm currentDelete = new ReplyForm(comment, selectedItem.groupIndex,
                                        selectedItem.itemIndex, null, null);
                                pendingDeletes.add(currentDelete);
                                // Sends the thread id and the id of the selected comment.
                                new CommentDeleter(
                                        uid, String.valueOf(comments.get(selectedItem.groupIndex).getThreadId()),
                                        String.valueOf(comments.get(selectedItem.groupIndex)
                                                .getComments().get(selectedItem.itemIndex).id),
                                        deleteHandler, context.getString(R.string.delete_subject)).startDelete();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.transapp_rater_never), new StyledDialog.OnNegativeClick() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }
    /**
     * Where one comment sits: its thread's position in the list and its place inside that thread.
     */
    private class ItemPosition{
        int groupIndex;
        int itemIndex;
        public ItemPosition(int groupIndex, int itemIndex){
            this.groupIndex=groupIndex;
            this.itemIndex=itemIndex;
        }
    }
    /**
     * Every call reattaches the click listeners and rebuilds the comment rows, so recycled views
     * show only the current thread.
     */
    @SuppressLint("ResourceType")
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise its holder comes
        // back from the tag.
        if(convertView ==null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.commentlistview, parent, false);
            holder = new ViewHolder();
            holder.optionIcon = (ImageView) convertView.findViewById(R.id.option);
            holder.responseLayout = (LinearLayout) convertView.findViewById(R.id.responselayout);
            holder.responseText = (EditText) convertView.findViewById(R.id.responseText);
            holder.clearButton = (Button) convertView.findViewById(R.id.buttonclear);
            holder.sendButton = (Button) convertView.findViewById(R.id.buttonsend);
            holder.rows = (LinearLayout) convertView.findViewById(R.id.rows);
            convertView.setTag(holder);
            // Added once per row: the watcher acts only on this row's own fields.
            holder.responseText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Both buttons follow the field: any text enables them, an empty field
                    // disables them.
                    if (holder.responseText.getText().length() > 0) {
                        holder.clearButton.setEnabled(true);
                        holder.sendButton.setEnabled(true);
                    } else {
                        holder.clearButton.setEnabled(false);
                        holder.sendButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.responseText.setText("");
            }
        });
        // The thread keeps the reply layout that is drawing it now; the menu and createHandler
        // show or hide the form through it. A row recycled for another thread takes the form from
        // the thread it drew before, closed and emptied.
        if (holder.thread != comments.get(position)) {
            // The old thread lets go of this layout only if it still points here, so a layout it
            // took in another row is kept.
            if (holder.thread != null && holder.thread.getLayout() == holder.responseLayout) {
                holder.thread.setLayout(null);
            }
            holder.responseLayout.setVisibility(View.GONE);
            holder.responseText.setText("");
            holder.thread = comments.get(position);
        }
        comments.get(position).setLayout(holder.responseLayout);
        holder.optionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentMenu(v);
            }
        });
        // Buttons are enabled only when the field holds text, matching the row's watcher for a
        // recycled field that still has text.
        if (holder.responseText.getText().length() > 0) {
            holder.clearButton.setEnabled(true);
            holder.sendButton.setEnabled(true);
        } else {
            holder.clearButton.setEnabled(false);
            holder.sendButton.setEnabled(false);
        }
        // The listener reads the position from this tag on each click, and the tag is reset on
        // every bind, so a recycled button sends to the thread it now draws.
        holder.sendButton.setTag(position);
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot queue the same reply; createHandler
                // enables it again on success.
                holder.sendButton.setEnabled(false);
                // This local name hides the field, so a reply does not change the thread the menus
                // act on.
                int selectedGroup = (int) v.getTag();
                Comment comment = new Comment(holder.responseText.getText().toString(), CommentRole.USER, Calendar.getInstance().getTime());
                ReplyForm currentSingle = new ReplyForm(comment, selectedGroup,
                        holder.responseText, holder.sendButton);
                // Queued before the write starts, so createHandler finds this form when the answer
                // arrives.
                pendingCreates.add(currentSingle);
                String uid = PrefsHelper.getString("UID", "");
                // Passes the thread id in two argument slots, the reply text read from the field
                // and the role code as a string.
                new CommentWriter(uid, String.valueOf(comments.get(selectedGroup).getThreadId()), "X",
                        holder.responseText.getText().toString(), YesNo.NO.getValue(),
                        String.valueOf(comments.get(selectedGroup).getThreadId()), "X", comment.role.getCode(),
                        createHandler, context.getString(R.string.create_new_response)).startWrite();
            }
        });
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.responseText.setText("");
            }
        });
        // showCommentMenu reads this position back into selectedGroup.
        holder.optionIcon.setTag(position);
        // Old comment rows are cleared first, so a recycled row never keeps another thread's
        // comments.
        holder.rows.removeAllViews();
        int i = 0;
        for (Comment c : comments.get(position).getComments()) {
            LayoutInflater child = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView1 = child.inflate(R.layout.commentlistviewitem, null);
            View view = rowView1.findViewById(R.id.horizontal_line2);
            final ImageView iconLeft = (ImageView) rowView1.findViewById(R.id.iconleft);
            final ImageView iconRight = (ImageView) rowView1.findViewById(R.id.iconright);
            final TextView commentText = (TextView) rowView1.findViewById(R.id.commentText);
            // Each comment's text carries its own position, e.g. the third comment of row 4
            // carries (4, 2), which a long press copies into selectedItem.
            commentText.setTag(new ItemPosition(position, i));
            commentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    selectedItem = (ItemPosition)view.getTag();
                    showResponseMenu(view);
                    return true;
                }
            });
            commentText.setText(c.text);
            // ADMIN comments sit on the right with the right icon; every other role sits on the
            // left.
            if (c.role == CommentRole.ADMIN) {
                iconRight.setVisibility(View.VISIBLE);
                commentText.setGravity(Gravity.RIGHT);
                iconLeft.setVisibility(View.GONE);
            } else {
                iconLeft.setVisibility(View.VISIBLE);
                commentText.setGravity(Gravity.LEFT);
                iconRight.setVisibility(View.GONE);
            }
            // Only the first comment hides its horizontal_line2 view; all later ones keep it.
            if (i == 0) {
                view.setVisibility(View.GONE);
            }
            holder.rows.addView(rowView1);
            ++i;
        }
        return convertView;
    }
    /**
     * Puts the new thread at position 0, so every existing thread moves down by one position.
     */
    public void insertComment(CommentThread aComment){
        comments.add(0, aComment);
        notifyDataSetChanged();
    }
}
