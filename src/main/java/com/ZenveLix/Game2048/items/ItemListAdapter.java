/*
 * Shows a filterable list of items, each row with a favourite star. allItems holds every item and
 * visibleItems the ones whose category key is not switched off in filterStates; getCount, getItem
 * and getView read only visibleItems. applyFilters fills null fields with defaults and rebuilds
 * visibleItems without notifying, setFilter records one state, rebuilds and notifies, and
 * putFilterState only records. Favourite flags are set by matching ids against FavoritesStore in
 * the constructor and refreshFavorites, and the star in each row toggles an item's flag and
 * updates the store. Row icons come from a local cache and are downloaded from Firebase Storage
 * when the server's update time differs from the one stored in PrefsHelper.
 */
package com.ZenveLix.Game2048.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.R;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ItemListAdapter
	extends ArrayAdapter<Item> implements android.view.View.OnClickListener, Filterable {
	/**
	 * Starts as the same list as allItems; each filter pass replaces it with a new ArrayList, so
	 * filtering never changes allItems.
	 */
	private List<Item> visibleItems;
	/**
	 * Keys are the short category keys built in setFilter and applyFilters; a key with no entry is
	 * shown.
	 */
	public HashMap<String, Boolean> filterStates = new HashMap<String, Boolean>();
	private List<Item> allItems;
	/**
	 * The list from FavoritesStore; addFavorite and removeFavorite are handed this list when the
	 * star is toggled.
	 */
	private LinkedList<Item> favorites;
	Context context;
	HashMap<Item, Boolean> expandedItems = new HashMap<Item, Boolean>();
	StorageReference storageRef;
	com.google.firebase.storage.FirebaseStorage storage;
	public ItemListAdapter(List<Item> data, Context context) {
		super(context, R.layout.rowitemb, data);
		this.visibleItems = data;
		this.allItems = data;

		this.context = context;
		this.storage = com.google.firebase.storage.FirebaseStorage.getInstance();
		this.storageRef = storage.getReference();
		favorites = FavoritesStore.loadFavorites();
		// Marks an item as favourite when any stored favourite has the same id compared with ==.
		// Flags are only set here, never cleared; refreshFavorites does both.
		for (Item item : allItems){
			for (int i = 0; i < favorites.size(); i++){
				if (item.id == favorites.get(i).id){
					item.favorite = true;
					break;
				}
			}
		}
	}

	/**
	 * Stores the state, rebuilds visibleItems and notifies. The key is the first two lower-cased
	 * letters of category (all of a shorter one), except that anything starting with "usdc" maps
	 * to "dc". For example, "Bonus" gives "bo". Categories with no stored state are shown.
	 */
	public void setFilter(String category, Boolean value) {
		// Stored under the argument as given, while lookups use the short key, so the caller must
		// pass that key: setFilter("bo", false) hides items with category "Bonus".
		this.filterStates.put(category, value);

	// A fresh list, so getCount and getItem see the new contents from this point on.
	this.visibleItems = new ArrayList<Item>();
		for (int n = 0; n < this.allItems.size(); n++) {
			String cat;
			// category must be non-null here; an empty one gives an empty key and is not shown.
			if (allItems.get(n).category.toLowerCase().startsWith("usdc")){
				cat = "dc";
			} else {
				cat = allItems.get(n).category.toLowerCase().substring(0, Math.min(2, allItems.get(n).category.length()));
			}
			// An item with an empty category is neither shown nor given a new visible flag.
			if (allItems.get(n).category.length() > 0) {
				Boolean visible;
				if (filterStates.get(cat) == null) {
					visible = true;
				} else {
					visible = filterStates.get(cat);
				}
				// The visible flag is written on every item with a category, hidden ones included.
				allItems.get(n).visible = visible;
				if (visible) {
					visibleItems.add(allItems.get(n));
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Rebuilds visibleItems the same way as setFilter, but first replaces a null category with
	 * "info" and a null description, timeout or amount with "". It does not notify, so the caller
	 * must. For example, a null category becomes "info", key "in".
	 */
	public void applyFilters() {
		this.visibleItems = new ArrayList<Item>();
		for (int n = 0; n < this.allItems.size(); n++) {
			if (allItems.get(n).category == null){
				allItems.get(n).category = "info";
			}
			if (allItems.get(n).description == null){
				allItems.get(n).description = "";
			}
			if (allItems.get(n).timeout == null){
				allItems.get(n).timeout = "";
			}
			if (allItems.get(n).amount == null){
				allItems.get(n).amount = "";
			}
			String cat;
			// For example, "USDC-Pay" lower-cases to "usdc-pay" and maps to "dc", while a
			// one-letter category "A" gives "a".
			if (allItems.get(n).category.toLowerCase().startsWith("usdc")){
				cat = "dc";
			} else {
				cat = allItems.get(n).category.toLowerCase().substring(0, Math.min(2, allItems.get(n).category.length()));
			}

			if (allItems.get(n).category.length() > 0) {
				Boolean visible;
				if (this.filterStates.get(cat) == null) {
					visible = true;
				} else {
					visible = filterStates.get(cat);
				}
				allItems.get(n).visible = visible;
				if (visible) {
					visibleItems.add(allItems.get(n));
				}
			}
		}

	}

	@Override
	public Item getItem(int pos) {
		// Positions refer to the filtered list, not to allItems.
		return visibleItems.get(pos);
	}

	/**
	 * Only records the state; it takes effect on the next applyFilters or setFilter.
	 */
	public void putFilterState(String category, Boolean value) {
		filterStates.put(category, value);
	}

	@Override
	public int getCount() {
		return this.visibleItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = getItem(position);
		ViewHolder viewHolder; // view lookup cache stored in tag
		View result;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.rowitemb, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.timeout = (TextView) convertView.findViewById(R.id.timeout);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.item_more);
			viewHolder.moreInfo = (LinearLayout) convertView.findViewById(R.id.moreinfo);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.mainlayout);
			viewHolder.favIcon = (ImageView) convertView.findViewById(R.id.imageFavs);
			viewHolder.favAdd = (TextView) convertView.findViewById(R.id.favadd);
			result = convertView;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			result = convertView;
		}
		// Same as the icon load in the other rows: category "Bonus" gives path
		// "pictures/icon_bonus.png" and key "icon_bonus"; category must be non-null.
		loadIcon(storageRef, "pictures/icon_" + item.category.toLowerCase() + ".png", "icon_" + item.category.toLowerCase(), viewHolder.icon);
		viewHolder.name.setText(item.title);
		if (item.category.trim().length() > 0) {
			viewHolder.type.setText(item.category);
			viewHolder.type.setVisibility(View.VISIBLE);
		} else {
			viewHolder.type.setVisibility(View.GONE);
		}
		// timeout, amount and description are trimmed without a null check, so applyFilters must
		// have filled them before the first bind.
		if (item.timeout.trim().length() > 0) {
			// For example, timeout "15" is shown as "15 Min.".
			viewHolder.timeout.setText(String.format("%s %s", item.timeout, "Min."));
			viewHolder.timeout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.timeout.setVisibility(View.GONE);
		}
		if (item.amount.trim().length() > 0) {
			viewHolder.amount.setText(item.amount);
			viewHolder.amount.setVisibility(View.VISIBLE);
		} else {
			viewHolder.amount.setVisibility(View.GONE);
		}
		viewHolder.icon.setOnClickListener(this);
		if (item.description.trim().length() > 0) {
			viewHolder.desc.setText(item.description);
			viewHolder.desc.setVisibility(View.VISIBLE);
			viewHolder.moreButton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.desc.setVisibility(View.GONE);
			viewHolder.moreButton.setVisibility(View.GONE);
		}
		// The star and its label show the item's favourite flag as it is when the row is bound.
		if (item.favorite){
			viewHolder.favIcon.setImageResource(android.R.drawable.btn_star_big_on);
			viewHolder.favAdd.setText(context.getResources().getText(R.string.favs_remove_from));
		} else {
			viewHolder.favIcon.setImageResource(android.R.drawable.btn_star_big_off);
			viewHolder.favAdd.setText(context.getResources().getText(R.string.favs_add_to));
		}
		final ViewHolder finalViewHolder = viewHolder;
		// Flips the flag, swaps the star at once, updates the store and shows a toast; the label
		// text changes only on the next bind.
		viewHolder.favIcon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (!item.favorite) {
					item.favorite = true;
					finalViewHolder.favIcon.setImageResource(android.R.drawable.btn_star_big_on);
					FavoritesStore.addFavorite(favorites, item);
					Toasty.success(context, context.getResources().getString(R.string.favs_add), Toast.LENGTH_SHORT).show();
				} else {
					item.favorite = false;
					finalViewHolder.favIcon.setImageResource(android.R.drawable.btn_star_big_off);
					FavoritesStore.removeFavorite(favorites, item);
					Toasty.success(context, context.getResources().getString(R.string.favs_remove), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Read back by onClick; it is the position in visibleItems from the latest bind.
		viewHolder.icon.setTag(position);

		final ViewHolder finalViewHolder1 = viewHolder;
		// Expanded state is keyed by the item, so it follows the item when filtering moves it.
		viewHolder.moreButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (finalViewHolder1.moreInfo.getVisibility() == View.VISIBLE) {
					finalViewHolder1.moreInfo.setVisibility(View.GONE);
					expandedItems.put(item, false);
				} else {
					finalViewHolder1.moreInfo.setVisibility(View.VISIBLE);
					expandedItems.put(item, true);
				}
			}
		});
		// A row is opened again only on an explicit true, so both a missing entry and false give a
		// collapsed row.
		if (expandedItems.get(item) != null && expandedItems.get(item) == true) {
			viewHolder.moreInfo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.moreInfo.setVisibility(View.GONE);
		}
		return result;
	}

	/**
	 * Reloads favourites from the store and clears every flag before matching again, so items
	 * removed elsewhere lose their star. Both notifications are then sent so the rows redraw.
	 */
	public void refreshFavorites(){
		this.favorites = FavoritesStore.loadFavorites();
		for (Item item : allItems){
			item.favorite = false;
			for (int i = 0; i < favorites.size(); i++){
				if (item.id == favorites.get(i).id){
					item.favorite = true;
					break;
				}
			}
		}
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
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
		ImageView favIcon;
		TextView desc;
		TextView favAdd;
	}

	/**
	 * Does nothing when storageRef is null; an exception thrown while setting up the request is
	 * caught and dropped, leaving the icon as it was.
	 */
	private void loadIcon(StorageReference storageRef, String path, String key, ImageView target){
		if (storageRef != null){

			try {
				StorageReference iconRef = storageRef.child(path);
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
				// Metadata is requested on every bind and answered asynchronously, with the child
				// reference for this icon.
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
			long version = storageMetadata.getUpdatedTimeMillis();
			// The stored value defaults to 0, so an icon with nothing recorded is fetched unless
			// version is also 0. The Long is unboxed for the comparison.
			Long old = PrefsHelper.getLong(iconKey, 0L);
			// For example, stored 5 and remote 7 starts a download into the cache file; equal
			// values leave the cached copy in place.
			if (version != old){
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
	 * The stored version is written before decoding, so later metadata checks skip the fetch while
	 * the value still matches.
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
			PrefsHelper.putLong(iconKey, version);
			// For example, a view rebound to "icon_info" while "icon_bonus" was downloading keeps
			// its image, though the new version is already stored.
			if (!iconKey.equals(target.getTag(R.id.item_icon))) return;
			Drawable d = Drawable.createFromPath(file.getAbsolutePath());
			target.setScaleType(ImageView.ScaleType.FIT_XY);
			target.setImageDrawable(d);
		}
	}

}
