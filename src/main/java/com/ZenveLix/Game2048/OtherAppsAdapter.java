/*
 * A list adapter that shows one row per AppItem, with a title, an image and an option icon.
 * getView stores the row position as a tag on the clickable views. Taps on the title or image open
 * the app's market page, and a tap on the icon opens a popup with download and description
 * actions. Images come from Firebase Storage through a file cache. loadImage shows any cached file
 * at once and then fetches metadata. MetadataListener downloads again only when the remote updated
 * time differs from the one saved in PrefsHelper, and CacheTimeListener saves that time and
 * redraws. PrefsHelper and AppContext.appContext must be initialized before rows are built.
 */
package com.ZenveLix.Game2048;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FileDownloadTask;

import e.b.a.StyledDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

public class OtherAppsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Click handlers use the positions stored in view tags as indices into this list, so it should
     * not be reordered or shrunk while its rows are on screen.
     */
    private ArrayList<AppItem> apps;
    FirebaseStorage storage;
    /**
     * This is the root of the default storage bucket. Each row's imagePath is resolved as a child
     * of it.
     */
    StorageReference storageRef;
    public OtherAppsAdapter(ArrayList<AppItem> apps, Context context) {
        this.apps = apps;
        this.context= context;
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
    }
    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * The image is shown in two stages. First the cached copy is drawn right away, and then a
     * metadata check may replace it with a fresh download. A null parentRef does nothing. Any
     * exception thrown while setting this up is caught, and the view keeps its current image.
     */
    private void loadImage(StorageReference parentRef,String path,String key,ImageView view)
    {
        if(parentRef!=null) {
            try {
                StorageReference ref = parentRef.child(path);

                // The file name is the key, which is the image path with '/' as '_'.
                File cacheFile = new File(AppContext.appContext.getFilesDir() + "/" + key);
                // The cached image is drawn before the network check so the row has a picture
                // while metadata loads. On a first run no file exists, so the view stays unchanged
                // until a download finishes.
                if (cacheFile.exists())
                {
                    view.setImageDrawable(Drawable.createFromPath(cacheFile.getAbsolutePath()));
                }
                // The metadata request runs asynchronously. The listener gets the child reference,
                // the key and the same cache file, so it can download into that file and record
                // the time under that key.
                ref.getMetadata()
                        .addOnSuccessListener(new MetadataListener(ref, key, cacheFile, view))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                System.out.println("error");
                            }
                        });
            }catch (Exception e){}
        }
    }
    /**
     * The field named path holds the cache key passed from loadImage, not the storage path. It is
     * used as the preferences key for the last downloaded updated time.
     */
    class MetadataListener implements OnSuccessListener<StorageMetadata> {

        String path;

        File cacheFile;
        StorageReference storageRef;
        ImageView view;
        public MetadataListener(StorageReference storageRef,String path, File cacheFile, ImageView view) {
            this.storageRef = storageRef;
            this.path=path;
            this.cacheFile = cacheFile;
            this.view=view;
        }

        @Override
        public void onSuccess(StorageMetadata storageMetadata) {

            // Download again only when the stored time differs from the remote one
            long updated = storageMetadata.getUpdatedTimeMillis();
            // The saved time defaults to 0, so an image never downloaded is always fetched. For
            // example, a remote time of 5000 against a saved 4000 starts a download, while equal
            // values skip it. The test is inequality, so an older remote time also triggers a
            // download.
            if(updated != PrefsHelper.getLong(path,0L))
            {
                // The download overwrites the cache file in place. The time is saved only in the
                // success listener, so after a failed download the old value stays and the next
                // check tries again.
                FileDownloadTask task = storageRef.getFile(cacheFile);

                task.addOnSuccessListener(new CacheTimeListener(path,updated,view,cacheFile));

                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        System.out.println("errro");
                    }
                });
            }

        }
    }


    /**
     * Runs once the download has finished. It saves the remote updated time under the key and then
     * draws the image again from the file that was just written.
     */
    class CacheTimeListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {

        long timestamp;
        File file;
        String key;
        ImageView view;

        public CacheTimeListener(String key,long timestamp, ImageView view, File file) {
            this.key = key;
            this.timestamp = timestamp;
            this.view = view;
            this.file = file;

        }



        @Override
        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
            PrefsHelper.putLong(key,timestamp);
            Drawable image =Drawable.createFromPath(file.getAbsolutePath());
            view.setImageDrawable(image);
        }
    }

    /**
     * Starts an ACTION_VIEW intent for the given URI. If any Throwable is thrown, such as when no
     * app handles market URIs, an error toast is shown unless the current activity is finishing.
     */
    private void openMarketPage(String path)
    {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(path));

            context.startActivity(intent);
        }
        catch (Throwable t) {
            if ( !Game2048_Activity.currentActivity.isFinishing()) {
                Toasty.error(AppContext.appContext, context.getString(R.string.google_play_hata_news), Toast.LENGTH_SHORT).show();
            }

        }

    }
    /**
     * This field is static, so all adapter instances share it. It is set each time a popup opens
     * and read by that popup's handlers, so it holds the row whose option icon was tapped most
     * recently.
     */
    private static int selectedIndex;

    private void showAppMenu(View view)
    {
        PopupMenu popupMenu = new PopupMenu(context, view);
        // The tag is the row position set in getView, and the cast unboxes the stored Integer.
        selectedIndex = (int)view.getTag();
        popupMenu.getMenuInflater().inflate(R.menu.apps_menu,popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.download:
                    {
                        // Both the download item and the description dialog's positive button
                        // build the same market URI from the selected app's package name.
                        openMarketPage("market://details?id="+apps.get(selectedIndex).packageName);
                        return true;
                    }
                    case R.id.desc:
                    {
                        // The description item shows a dialog with the app's description, a close
                        // button that dismisses it, and a download button.
                        StyledDialog.Builder dialogBuilder= new StyledDialog.Builder(context);
                        dialogBuilder.setTitle(context.getString(R.string.desc));
                        dialogBuilder.setMessage(apps.get(selectedIndex).description);
                        dialogBuilder.setNeutralButton(context.getString(R.string.kapat), new StyledDialog.OnNeutralClick() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();

                            }
                        });

                        dialogBuilder.setPositiveButton(context.getString(R.string.download), new StyledDialog.OnPositiveClick() {
                            @Override
                            public void onClick(Dialog dialog) {
                                openMarketPage("market://details?id="+apps.get(selectedIndex).packageName);
                            }
                        });
                        dialogBuilder.show();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the view and inflate
        View viewlist=convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout parameters on the root of custom_other_item are not
        // applied when it is inflated.
        viewlist = inflater.inflate(R.layout.custom_other_item, null);
        AppItem app = apps.get(position);
        // View initialization
        ImageView info = (ImageView)viewlist.findViewById(R.id.option);
        TextView name = (TextView)viewlist.findViewById(R.id.name);
        name.setText(apps.get(position).title);
name.setTag(position);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position back from the tag so one handler type works for every row.
                int i = (int)v.getTag();
                openMarketPage("market://details?id="+apps.get(i).packageName);
            }
        });

        ImageView image = (ImageView)viewlist.findViewById(R.id.pic);
        image.setTag(position);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (int)v.getTag();
                openMarketPage("market://details?id="+apps.get(i).packageName);
            }
        });
        info.setTag(position);
        image.setTag(position);
        StorageReference npath = storageRef.child(apps.get(position).imagePath);

        npath.getDownloadUrl();
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup reads this view's tag to know which app's actions to run.
                showAppMenu(v);

            }
        });
        // The whole path with '/' as '_', so images of the same name in other folders keep their
        // own file. For example, "apps/icons/puzzle.png" gives "apps_icons_puzzle.png".
        String key = apps.get(position).imagePath.replace('/', '_');
        viewlist.setTag(R.id.option,position);


        // Image loading starts last, after all tags and listeners are in place. The row is
        // returned at once while the metadata and download callbacks finish later.
        loadImage(storageRef,apps.get(position).imagePath,key,image);
        return viewlist;
    }

}
