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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FileDownloadTask;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class ItemAdapter extends ArrayAdapter<Item> implements View.OnClickListener,Filterable {

    /**
     * allItems is the full source list. visibleItems starts out as the same object and is replaced
     * by a new filtered list on each rebuild.
     */
    private LinkedList<Item> allItems;
    private LinkedList<Item> visibleItems;

    Context context;
    /**
     * Keys are two-letter category keys as built in applyFilter. A false value hides that
     * category, and a missing key shows it.
     */
    public HashMap<String, Boolean> filterStates = new HashMap<>();
    StorageReference storageRef;
    FirebaseStorage storage;

    // Zustand fuer erweiterte Info auf dem Screen behalten
    HashMap<Item,Boolean> expandedItems = new HashMap<>();

    // View lookup cache
    private static class ViewHolder {
        TextView name;
        TextView type;
        TextView timeout;
        TextView amount;
        ImageView moreButton;
        ImageView icon;
        LinearLayout moreInfo;
        TextView description;
        ImageView favIcon;
        TextView favText;
    }

    /**
     * The list given to super is not what count and lookup use, because getCount and getItem are
     * overridden to read visibleItems. The storage root reference is used to build every icon
     * path.
     */
    public ItemAdapter(Context context, LinkedList<Item> items) {
        super(context, R.layout.rowitem, items);
        this.visibleItems = items;
        this.allItems = items;
        this.context = context;
        this.storage = FirebaseStorage.getInstance();
        this.storageRef = this.storage.getReference();
    }

    /**
     * A null storageRef does nothing. If a cached file exists it is drawn at once, and then the
     * remote metadata decides whether a newer copy is downloaded. fileStorageKey serves as the
     * local file name, the view tag and the PrefsHelper key. Any exception is swallowed.
     */
    private void loadIcon(StorageReference storageRef, String link, String fileStorageKey, ImageView imageView) {
        if(storageRef != null) {
            try {
                StorageReference icon_ref = storageRef.child(link);

                File localFile = new File(AppContext.appContext.getFilesDir() + "/" + fileStorageKey);

                if(localFile.exists()) {
                    Drawable drawable = Drawable.createFromPath(localFile.getAbsolutePath());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageDrawable(drawable);
                }

                // The callbacks run later and hold this imageView, which may by then be recycled
                // for another row; the tag names the icon it shows now.
                imageView.setTag(R.id.item_icon, fileStorageKey);
                icon_ref.getMetadata().addOnSuccessListener(new MetadataListener(icon_ref,fileStorageKey,localFile,imageView)).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        System.out.println("error");
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stores the new state and then does the same rebuild as rebuildVisibleItems, followed by
     * notifyDataSetChanged.
     */
    public void applyFilter(String filter, Boolean b) {
        String key="";

        filterStates.put(filter, b);
        visibleItems = new LinkedList<>();
        for(int p=0;p<allItems.size();p++) {
            Boolean visible=true;
            // Items with an empty category never reach visibleItems, and their visible field is
            // left unchanged.
            if(allItems.get(p).category.length()>0) {
                // The "usdc" test runs before the two-letter cut, so such categories get the key
                // "dc" instead of "us".
                if(allItems.get(p).category.toLowerCase().startsWith("usdc")) {
                    key = "dc";
                } else {
                    // For example, "Bitcoin" gives "bi"; a one-letter category is its own key.
                    key = allItems.get(p).category.toLowerCase().substring(0,Math.min(2,allItems.get(p).category.length()));
                }
                // With filterStates holding {"bi": false}, a "Bitcoin" item is hidden while an
                // "Ethereum" item (key "et") stays visible because its key is missing.
                if(filterStates.get(key)==null) {
                    visible=true;
                } else {
                    visible = filterStates.get(key);
                }
                allItems.get(p).visible=visible;
                if(allItems.get(p).visible) {
                    visibleItems.add(allItems.get(p));
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Rebuilds visibleItems the same way as applyFilter, but does not change filterStates and does
     * not notify. Callers must call notifyDataSetChanged themselves.
     */
    public void rebuildVisibleItems() {
        String key="";

        visibleItems = new LinkedList<>();
        for(int p=0;p<allItems.size();p++) {
            Boolean visible=true;
            if(allItems.get(p).category.length()>0) {
                if(allItems.get(p).category.toLowerCase().startsWith("usdc")) {
                    key = "dc";
                } else {
                    key = allItems.get(p).category.toLowerCase().substring(0,Math.min(2,allItems.get(p).category.length()));
                }
                if(filterStates.get(key)==null) {
                    visible=true;
                } else {
                    visible = filterStates.get(key);
                }
                allItems.get(p).visible=visible;
                if(allItems.get(p).visible) {
                    visibleItems.add(allItems.get(p));
                }
            }
        }
    }

    @Override
    public Item getItem(int position) {
        return this.visibleItems.get(position);
    }

    /**
     * Only records the state. It takes effect at the next applyFilter or rebuildVisibleItems.
     */
    public void putFilterState(String filter, Boolean b) {
        filterStates.put(filter, b);
    }

    @Override
    public int getCount() {
        return this.visibleItems.size();
    }

    /**
     * Binds a row from the visible item. Recycled views keep their ViewHolder in the view tag, so
     * each bind must reset every field that can differ between items.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Item item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // getView inflates rowitemb. The layout id passed to super is not used by this
            // override.
            convertView = inflater.inflate(R.layout.rowitemb, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            viewHolder.timeout = (TextView) convertView.findViewById(R.id.timeout);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.item_more);
            viewHolder.moreInfo = (LinearLayout) convertView.findViewById(R.id.moreinfo);
            viewHolder.description = (TextView) convertView.findViewById(R.id.desc);

            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.mainlayout);

            viewHolder.favIcon = (ImageView) convertView.findViewById(R.id.imageFavs);
            viewHolder.favText = (TextView) convertView.findViewById(R.id.favadd);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each category gets its own icon. For example, "Bitcoin" gives the remote path
        // "pictures/icon_bitcoin.png" and the local key "icon_bitcoin".
        loadIcon(this.storageRef,"pictures/icon_"+item.category.toLowerCase()+".png","icon_"+item.category.toLowerCase(),viewHolder.icon);

        viewHolder.name.setText(item.title);
        if(item.category.trim().length()>0) {
            viewHolder.type.setText(item.category);
            viewHolder.type.setVisibility(View.VISIBLE);
        } else {
            viewHolder.type.setVisibility(View.GONE);
        }
        if(item.timeout.trim().length()>0) {
            // For example, a timeout of "5" shows as "5" followed by the localized minutes string.
            viewHolder.timeout.setText(String.format("%s %s",item.timeout,this.context.getString(R.string.minutes)));
            viewHolder.timeout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeout.setVisibility(View.GONE);
        }
        if(item.amount.trim().length()>0) {
            viewHolder.amount.setText(item.amount);
            viewHolder.amount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.amount.setVisibility(View.GONE);
        }
        // A click on the icon goes to onClick, which reads the row position stored in the icon's
        // tag below.
        viewHolder.icon.setOnClickListener(this);

        // moreInfo
        if(item.description.trim().length() > 0) {
            viewHolder.description.setText(item.description);
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.moreButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.description.setVisibility(View.GONE);
            viewHolder.moreButton.setVisibility(View.GONE);
        }

        // Favoriten - Start
        if (item.favorite) {
            viewHolder.favIcon.setImageResource(android.R.drawable.btn_star_big_on);
            viewHolder.favText.setText(context.getResources().getText(R.string.favs_remove_from));
        } else {
            viewHolder.favIcon.setImageResource(android.R.drawable.btn_star_big_off);
            viewHolder.favText.setText(context.getResources().getText(R.string.favs_add_to));
        }

        // requires a final or effectively final type for 'viewHolder' - we have to make new references
        final ViewHolder vh = viewHolder;

        // Removal saves allItems as favoritesB through FavoritesStore, so this adapter's full list
        // is treated as the favorites list. It then reloads that list from the file. The add
        // branch only sets the flag and the star.
        viewHolder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (!item.favorite) {
                item.favorite = true;
                vh.favIcon.setImageResource(android.R.drawable.btn_star_big_on);

                Toasty.success(context, context.getResources().getString(R.string.favs_add), Toast.LENGTH_SHORT).show();
            } else {
                item.favorite = false;
                vh.favIcon.setImageResource(android.R.drawable.btn_star_big_off);
                FavoritesStore.removeFavorite(allItems, item);

                Toasty.success(context, context.getResources().getString(R.string.favs_remove), Toast.LENGTH_SHORT).show();

                reloadFavorites();
            }
            }
        });
        // Favoriten - Ende

        viewHolder.icon.setTag(Integer.valueOf(position));

        // Expanded state is keyed by the item, so it follows the item when the visible list
        // changes.
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the current visibility of the section, and the new state is
                // stored so it survives recycling.
                if(vh.moreInfo.getVisibility()==View.VISIBLE) {
                    vh.moreInfo.setVisibility(RelativeLayout.GONE);
                    expandedItems.put(item,false);
                } else {
                    vh.moreInfo.setVisibility(RelativeLayout.VISIBLE);
                    expandedItems.put(item,true);
                }
            }
        });


        // Views are recycled, so the expanded state must be restored on every bind. An item that
        // was never toggled has no entry and shows collapsed. Lookups use the Item object, and
        // Item does not override equals or hashCode.
        if(expandedItems.get(item)==null || !expandedItems.get(item)) {
            viewHolder.moreInfo.setVisibility(RelativeLayout.GONE);
        } else {
            viewHolder.moreInfo.setVisibility(RelativeLayout.VISIBLE);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    /*
    * laedt die Favoritenliste neu und berechnet die sichtbaren Eintraege neu
    */
    public void reloadFavorites() {
        // rebuildVisibleItems narrows the list to the filters before the list view is told.
        this.allItems = FavoritesStore.loadFavorites();
        // The two fields briefly alias the same list. rebuildVisibleItems then replaces
        // visibleItems with a new filtered list.
        this.visibleItems = this.allItems;

        rebuildVisibleItems();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The cast relies on the Integer position that getView stores in the icon's tag.
        Item item = getItem((Integer)view.getTag());
    }

    /**
     * Compares the remote file's last-updated time with the value PrefsHelper holds under the file
     * key, which defaults to 0. If the two differ, the file is downloaded over the local copy. On
     * the first run the stored value is 0, so any nonzero remote time starts a download. If they
     * are equal, the cached file already drawn by loadIcon stays.
     */
    class MetadataListener implements OnSuccessListener<StorageMetadata> {
        StorageReference storageRef;
        String path;
        File localFile;
        ImageView imageView;

        public MetadataListener(StorageReference storageRef, String path, File localFile, ImageView imageView) {
            this.storageRef = storageRef;
            this.path = path;
            this.localFile = localFile;
            this.imageView = imageView;
        }

        @Override
        public void onSuccess(StorageMetadata metadata) {
            long version = metadata.getUpdatedTimeMillis();

            if(version != PrefsHelper.getLong(path,0L)) {
                // lokale Version nicht aktuell
                FileDownloadTask ftask = storageRef.getFile(localFile);
                ftask.addOnSuccessListener(new DownloadSuccessListener(path, version, imageView, localFile));
                ftask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Handle failed download
                        System.out.println("errro");
                    }
                });
            }
        }
    }

    /**
     * Records the new version and then draws the file, but only into a view that still shows this
     * icon.
     */
    class DownloadSuccessListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {
        String fileKey;
        long version;
        ImageView imageView;
        File localFile;

        public DownloadSuccessListener(String path, long version, ImageView imageView, File localFile) {
            this.fileKey=path;
            this.version=version;
            this.imageView=imageView;
            this.localFile=localFile;
        }

        @Override
        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
            // The version is saved before the tag check, so the downloaded file counts as current
            // even when its row has been recycled.
            PrefsHelper.putLong(fileKey,version);
            // Suppose a row showing "icon_bitcoin" is reused for "icon_ethereum" before the
            // Bitcoin download ends. The tags no longer match, so the stale icon is not drawn over
            // the new row.
            if (!fileKey.equals(imageView.getTag(R.id.item_icon))) return;

            // Download successful
            Drawable drawable = Drawable.createFromPath(localFile.getAbsolutePath());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(drawable);
        }
    }

}
