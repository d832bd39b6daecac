/*
 * Shows a user's custom items as list rows, reading and changing the same list that was passed to
 * the constructor. add and each row's delete button change that list, save the whole list through
 * FavoritesStore.saveCustoms, then refresh the view. Each bind fills the row's text fields, hides
 * the empty ones and loads a category icon. A cached icon file is shown at once, then Firebase
 * Storage metadata is fetched, and when its update time differs from the value stored in
 * PrefsHelper the file is downloaded, the new time is stored and the image is set. expandedItems
 * keeps each row's open or closed state across view recycling.
 */
package com.ZenveLix.Game2048.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.R;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Also serves as the click listener for every row icon, reading the position that getView stores
 * on the icon.
 */
public class DeletableItemAdapter
	extends ArrayAdapter<Item> implements android.view.View.OnClickListener, Filterable {
	Context context;
	/**
	 * Uses Item's equals and hashCode as keys; an item with no entry counts as collapsed.
	 */
	HashMap<Item, Boolean> expandedItems = new HashMap<Item, Boolean>();
	StorageReference storageRef;
	com.google.firebase.storage.FirebaseStorage storage;
	public DeletableItemAdapter(Context context, LinkedList<Item> data) {
		super(context, R.layout.rowitemcustom, data);
		this.items = data;
		this.context = context;
		this.storage = com.google.firebase.storage.FirebaseStorage.getInstance();
		this.storageRef = storage.getReference();
	}
	/**
	 * The list that getItem, getCount and getView index into and that saveCustoms persists, so a
	 * change here is shown and saved together.
	 */
	private LinkedList<Item> items;

	@Override
	public void add(Item object) {
		// Appends to items directly, saves the whole list before notifying, so the stored copy
		// already includes the new item when the list redraws.
		items.add(object);
		FavoritesStore.saveCustoms(items);
		notifyDataSetChanged();
	}
	@Override
	public Item getItem(int pos) {
		// LinkedList.get walks the list, so each lookup costs time in proportion to pos, and an
		// out-of-range pos throws.
		return items.get(pos);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = getItem(position);
		ViewHolder viewHolder; // view lookup cache stored in tag
		View result;
		// Child views are looked up only for a freshly inflated row; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.rowitemcustom, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.timeout = (TextView) convertView.findViewById(R.id.timeout);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.item_more);
			viewHolder.moreInfo = (LinearLayout) convertView.findViewById(R.id.moreinfo);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.mainlayout);
			viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete);
			// With no transformation method the button draws its label exactly as set, with no
			// all-caps from the theme.
			viewHolder.deleteButton.setTransformationMethod(null);
			result = convertView;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			result = convertView;
		}
		// Runs on every bind, recycled rows included, so the icon's key tag is reset to this item;
		// category must be non-null. For example, category "Bonus" gives path
		// "pictures/icon_bonus.png" and key "icon_bonus".
		loadIcon(storageRef, "pictures/icon_" + item.category.toLowerCase() + ".png", "icon_" + item.category.toLowerCase(), viewHolder.icon);

			viewHolder.name.setText(item.title);
			if (item.category.trim().length() > 0) {
				viewHolder.type.setText(item.category);
				viewHolder.type.setVisibility(View.VISIBLE);
			} else {
				viewHolder.type.setVisibility(View.GONE);
			}
			// timeout and amount may be null and are checked; category and description are
			// dereferenced without a check and must be non-null.
			if (item.timeout != null && item.timeout.trim().length() > 0) {
				// For example, timeout "15" is shown as "15" followed by a space and the minutes
				// string resource.
				viewHolder.timeout.setText(String.format("%s %s", item.timeout, this.context.getString(R.string.minutes)));
				viewHolder.timeout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.timeout.setVisibility(View.GONE);
			}
			if (item.amount != null && item.amount.trim().length() > 0) {
				viewHolder.amount.setText(item.amount);
				viewHolder.amount.setVisibility(View.VISIBLE);
			} else {
				viewHolder.amount.setVisibility(View.GONE);
			}
			viewHolder.icon.setOnClickListener(this);
			// The description decides both the text and the expand button, so a row without one
			// cannot be opened.
			if (item.description.trim().length() > 0) {
				viewHolder.desc.setText(item.description);
				viewHolder.desc.setVisibility(View.VISIBLE);
				viewHolder.moreButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.desc.setVisibility(View.GONE);
				viewHolder.moreButton.setVisibility(View.GONE);
			}

			// A new listener is attached on each bind so a recycled row deletes the item it shows
			// now; remove takes the first element equal to item, then the list is saved and
			// redrawn.
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					items.remove(item);
					FavoritesStore.saveCustoms(items);
					notifyDataSetChanged();
				}
			});

			// Read back by onClick; it holds the position from the latest bind of this view.
			viewHolder.icon.setTag(position);

			final ViewHolder finalViewHolder = viewHolder;
			// Expanded state is keyed by the item, so it follows the item when a delete moves it.
			viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (finalViewHolder.moreInfo.getVisibility() == View.VISIBLE) {
						finalViewHolder.moreInfo.setVisibility(View.GONE);
						DeletableItemAdapter.this.expandedItems.put(item, false);
					} else {
						finalViewHolder.moreInfo.setVisibility(View.VISIBLE);
						DeletableItemAdapter.this.expandedItems.put(item, true);
					}
				}
			});
			// A row is opened again only on an explicit true, so both a missing entry and false
			// give a collapsed row.
			if (expandedItems.get(item) != null && expandedItems.get(item) == true) {
				viewHolder.moreInfo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.moreInfo.setVisibility(View.GONE);
			}

			return result;

	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer set in getView, so the cast holds only for icons bound there.
		int position = (Integer) v.getTag();
		getItem(position);
	}

	private static class ViewHolder {
		TextView name;
		TextView type;
		TextView timeout;
		TextView amount;
		ImageView moreButton;
		ImageView icon;
		LinearLayout moreInfo;
		TextView desc;
		Button deleteButton;
	}

	/**
	 * Does nothing when storageRef is null, and any exception thrown while setting up the request
	 * is caught and dropped, leaving the icon as it was.
	 */
	private void loadIcon(StorageReference storageRef, String path, String key, ImageView target){
		if (storageRef != null){

			try {
				StorageReference iconRef = storageRef.child(path);
				// The cache file name is the key itself, for example "icon_bonus" directly under
				// the app's files directory.
				File localFile = new File(AppContext.appContext.getFilesDir() + "/" + key);
				// The icon this view shows now; a late download for another key leaves it alone.
				target.setTag(R.id.item_icon, key);
				// A cached copy is shown before any network check; without one the view keeps its
				// current drawable until a download finishes.
				if (localFile.exists()){
					Drawable d = Drawable.createFromPath(localFile.getAbsolutePath());
					target.setScaleType(ImageView.ScaleType.FIT_XY);
					target.setImageDrawable(d);
				}
				// Metadata is requested on every bind and answered asynchronously; the listener
				// gets the child reference for this icon, not the root.
				iconRef.getMetadata().addOnSuccessListener(
					new MetadataListener(
						iconRef, key, localFile, target)
				).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// Uh-oh, an error occurred!
						System.out.println("error");
					}
				});

			} catch (Exception e){
			}
		}
	}

	/**
	 * Carries one loadIcon call's reference, key, cache file and view into the asynchronous
	 * metadata result.
	 */
	class MetadataListener implements com.google.android.gms.tasks.OnSuccessListener<StorageMetadata> {
		StorageReference storageRef;
		String iconKey;
		File file;
		ImageView target;
		public MetadataListener(StorageReference sref, String iconKey, File localFile, ImageView target){
			this.storageRef = sref;
			this.iconKey = iconKey;
			this.file = localFile;
			this.target = target;

		}

		@Override
		public void onSuccess(com.google.firebase.storage.StorageMetadata storageMetadata) {
			// The server's last update time is used as the icon's version.
			long version = storageMetadata.getUpdatedTimeMillis();
			// The stored value defaults to 0, so an icon with nothing recorded is fetched unless
			// version is also 0.
			Long old = PrefsHelper.getLong(iconKey, 0L);
			// For example, stored 5 and remote 7 starts a download; equal values do nothing and
			// the cached copy stays.
			if (version != old){
				// Downloads into the same file the cache check read from, replacing the previous
				// copy.
				FileDownloadTask task = storageRef.getFile(file);
				task.addOnSuccessListener(new IconDownloadListener(iconKey, version, target, file));
				task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// Handle any errors
						System.out.println("errro");
					}
				});
			}
		}
	}

	/**
	 * Runs when a download finishes: it stores the new version and shows the file only if the view
	 * still wants this key.
	 */
	class IconDownloadListener implements com.google.android.gms.tasks.OnSuccessListener<FileDownloadTask.TaskSnapshot> {
		String iconKey;
		long version;
		ImageView target;
		File file;
		public IconDownloadListener(String key, long version, ImageView target, File file){
			this.iconKey = key;
			this.version = version;
			this.target = target;
			this.file = file;
		}
		@Override
		public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
			// Writing the version first makes later metadata checks skip the fetch while the value
			// still matches.
			PrefsHelper.putLong(iconKey, version);
			// For example, a view rebound to "icon_info" while "icon_bonus" was downloading
			// returns here, but the version was already stored, so the file is kept for the next
			// bind.
			if (!iconKey.equals(target.getTag(R.id.item_icon))) return;
			Drawable d = Drawable.createFromPath(file.getAbsolutePath());
			target.setScaleType(ImageView.ScaleType.FIT_XY);
			target.setImageDrawable(d);
		}
	}
}
