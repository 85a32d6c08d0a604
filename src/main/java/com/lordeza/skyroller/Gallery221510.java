/*
 * Shows a scrollable grid of photos bundled as app assets and lets the user open one, share it or
 * set it as wallpaper. onCreate sizes square thumbnails from the screen dimensions and hands that
 * size to PhotoAdapter. Its view holders report taps back through openDetail and build a
 * long-press menu in which the group id picks the action and the item id carries the adapter
 * position. onContextItemSelected sends wallpaper requests through a storage permission check,
 * keeping the position in pendingItemId so onRequestPermissionsResult can resume with
 * setAsWallpaper. setAsWallpaper either streams the asset into WallpaperManager or copies it to
 * shared Pictures storage and offers a set-as chooser; WallpaperReceiver confirms success only
 * while wallpaperPending is set.
 */
package com.lordeza.skyroller;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery221510 extends AndromoActivity implements PhotoClickListener {

    /**
     * Static so that the static nested PhotoViewHolder can read it when deciding whether to attach
     * a context menu and whether to add the share entry.
     */
    private static boolean canShare = true;
    /**
     * Evaluated once when the class loads. When false, no wallpaper menu entry is added and both
     * onContextItemSelected and setAsWallpaper skip the wallpaper work.
     */
    private static boolean canSetWallpaper = !FeatureChecks.isWallpaperDisabled();
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be
     * navigated to.
     */
    private static AndromoActivity.ParentLookup navigator = new AndromoActivity.ParentLookup();
    PhotoAdapter adapter;
    /**
     * Request code that the rationale dialog's OK button passes to requestPermissions. It is set
     * to 2 so the answer reaches the branch in onRequestPermissionsResult that resumes the
     * wallpaper action.
     */
    int permissionRequestCode;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by
     * WallpaperReceiver. The success toast therefore appears only while such a write is
     * outstanding, not for the chooser route, which never sets it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * -1 means the display mode has not been read yet; onCreate fills it from DisplaySettings.
     */
    int storedMode = -1;
    /**
     * 0 selects a single-column list and 1 a spaced grid; onCreate treats any other value as a
     * list.
     */
    private int viewMode = 1;

    /**
     * Adapter position of the photo waiting for the wallpaper action while a permission request is
     * outstanding.
     */
    private int pendingItemId;
    private int pendingPosition = -1;

    /**
     * Side length in pixels of each square thumbnail, set in onCreate; 0 until then.
     */
    private int thumbnailSize = 0;
    /**
     * Number of grid columns, derived together with thumbnailSize in onCreate.
     */
    private int columnCount = 0;

    public Gallery221510() {
        super();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * A photo was clicked, open its detail view.
     */
    @Override
    public final void openDetail(int position) {
        try {
            // The detail screen is looked up by name at run time; if that class cannot be found,
            // the tap is silently ignored.
            Class detailActivity = Class.forName("com.lordeza.skyroller.Gallery221510_Content");
            Intent intent = new Intent(this, detailActivity);
            // If a detail screen is already in this task, it is brought back and any screens above
            // it are closed, so repeated taps do not stack copies.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position is passed under the key index_position.
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException ignored) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery221510_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigator.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context menu stores the adapter position as each entry's item id, so pos is the
        // photo index. NO_POSITION (-1) marks a holder that was not bound when the menu was built.
        int pos = item.getItemId();
        if (pos == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();

        // The group id picks the action: 1 sets wallpaper and 3 shares, matching the groups added
        // in PhotoViewHolder.onCreateContextMenu.
        switch (groupId) {
            case 1:
                // Set as wallpaper
                if (canSetWallpaper) {
                    permissionRequestCode = 2;
                    // Stored before any permission request so the position survives until the user
                    // answers.
                    pendingItemId = item.getItemId();
                    // Without the grant, storage access must be requested before copying the
                    // photo out.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the user has already declined once, a dialog explains why storage
                        // is needed, and the request is made only from its OK button.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final String alertTitle = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int buttonId) {
                                    // Only OK goes on to request the permission; Cancel just
                                    // closes the rationale dialog.
                                    if (buttonId != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery221510.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            };

                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(alertTitle).setPositiveButton(android.R.string.ok, dialogButtonClickListener).setNegativeButton(android.R.string.cancel, dialogButtonClickListener).create().show();
                            // Returning here leaves pendingItemId in place for
                            // onRequestPermissionsResult once the user answers.
                            return true;
                        }

                        // Request code 2 is the value that onRequestPermissionsResult checks for.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }

                    // The permission is already held, so the wallpaper action runs at once.
                    setAsWallpaper(pendingItemId);
                }

                return true;
            case 2:

                return true;
            case 3:

                if (canShare) {
                    Intent intent = null;
                    if (canShare) {
                        // Builds a JPEG send intent whose stream is a content URI made from the
                        // provider authority plus the relative asset path. The receiving app reads
                        // the photo through that URI rather than a file path.
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String path = getPhotoPath(pos);
                        if (path != "") {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.lordeza.skyroller.provider.FileAssetProvider/" + path));
                            // The chooser shows the app picker every time instead of going
                            // straight to a default handler.
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            // An empty file name leaves nothing to share, so no activity is
                            // started.
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Register to receive a broadcast when the wallpaper changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime; onDestroy unregisters this same instance.
        registerReceiver(wallpaperReceiver, filter);

        if (this.storedMode == -1) {
            this.storedMode = DisplaySettings.getDisplayMode(this);
        }

        setToolbarTitle(R.string.Gallery221510_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            final float width = display.getWidth();

            final float height = display.getHeight();

            /*
            Determine how many columns to layout and compute their width.
             */
            thumbnailSize = (int) Math.min((width) / 3, (height) / 3);

            // The column count is the width divided by the provisional size, rounded up when it
            // does not divide evenly. A 1920x1080 screen gives 360, then 5.33 columns, rounded up
            // to 6; 1080x1920 gives exactly 3.
            columnCount = (int) (width / thumbnailSize);
            if (columnCount < (width / thumbnailSize)) {
                columnCount = columnCount + 1;
            }
            // The size is recomputed from the integer width so the columns fill the row exactly,
            // e.g. 1920 / 6 = 320. Rounding the count up makes thumbnails shrink rather than leave
            // a partial column.
            thumbnailSize = display.getWidth() / columnCount;

            // The list's own size does not depend on its contents, so RecyclerView can skip
            // relaying itself out when items change.
            recyclerView.setHasFixedSize(true);
            layoutManager = null;

            /*
            Determine and switch to the selected view mode (list or grid).
             */
            switch (viewMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(Gallery221510.this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(Gallery221510.this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(Gallery221510.this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the click listener, so thumbnail taps come back to
            // openDetail.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (viewMode == 1) {
                // Spacing between cells is added only in grid mode, using a gap value of 4f.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4f));
            }

            recyclerView.setAdapter(adapter);
        }

        // An ad is loaded into the content ad container here and again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad load when the base class signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister our wallpaper receiver
        unregisterReceiver(wallpaperReceiver);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        // Codes other than 2 belong to the base class.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // grantResults can be empty when the request is interrupted, so the length is checked
        // before reading the first entry.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Resumes with the position saved before the request. A denial, or an interrupted
            // request with an empty result, leaves the photo untouched and shows no message.
            setAsWallpaper(pendingItemId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private Uri copyAssetToPictures(int pos, boolean isWallpaper) {
        String path = getPhotoPath(pos);
        File newFile = null;
        Uri newFileUri = null;
        if (path != "") {
            Uri fileUri = Uri.parse(path);
            if (fileUri != null) {
                String fileName = fileUri.getLastPathSegment();
                // The extension runs from the last dot to the end, with .jpg assumed when there is
                // no dot: a.b.png gives .png and photo gives .jpg.
                String suffix = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));

                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        suffix = ".jpg";
                    } else {
                        suffix = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        suffix = ".jpg";
                    }
                }

                File destDir = null;
                String newFilePath = null;
                // Below API 8, the Pictures path is built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sky Roller 2");
                } else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sky Roller 2");
                }
                // Creates the folder and any missing parents. If it still cannot be written,
                // opening the output in copyAsset throws an IOException and this method returns
                // null.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                String dirPath = destDir.getAbsolutePath();
                if ((dirPath != null) && ((newFilePath = uniqueFileUri(dirPath, fileName, suffix)) != null)) {
                    newFileUri = Uri.parse(newFilePath);
                    if (newFileUri != null) {
                        newFile = new File(newFileUri.getPath());
                    }
                }

                if (newFile != null) {
                    try {
                        // The scan broadcast asks the media scanner to index the new file, which
                        // lets the MediaStore query in setAsWallpaper find it.
                        copyAsset(getResources().getAssets().openFd(path), newFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy returns null, which setAsWallpaper turns into a failure
                        // toast.
                        newFileUri = null;
                    }

                }

            }
        }
        return newFileUri;
    }

    private static String uniqueFileUri(String directory, String fileName, String suffix) {
        String candidate = fileName + suffix;
        int count = 0;
        File file = new File(directory, candidate);
        while (file.exists()) {
            count++;
            candidate = fileName + count + suffix;
            file = new File(directory, candidate);
        }
        return "file://" + directory + File.separator + candidate;
    }

    /**
     * Streams the asset into the output file in 8 KB chunks. Read or write errors are printed and
     * rethrown, so the caller treats the copy as failed.
     */
    private static void copyAsset(AssetFileDescriptor input, File output) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(input.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(output));
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output also flushes any bytes still held in its buffer, so the
            // file is complete only after this step.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to its path under the fixed gallery asset folder, or to an empty string when
     * the array entry is empty; callers check for that before opening anything. It reads
     * photo_files while the adapter shows photo_index_files, so both arrays must list photos in
     * the same order. A position past the end throws.
     */
    private String getPhotoPath(int pos) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery221510_photo_files);
        if (!"".equals(photoFiles[pos])) {
            return "Gallery221510/gallery_1048192_893577_221510/" + photoFiles[pos];
        }
        return "";
    }

    /**
     * Takes one of two routes. Below API 9, when WallpaperSupport does not ask for the chooser,
     * the asset is streamed straight into WallpaperManager. Otherwise the photo is copied to
     * Pictures, found or registered in MediaStore, and offered to other apps through an
     * ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int pos) {
        Uri uri;
        Intent chooserIntent;
        String path;
        if (canSetWallpaper) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.usesSetAsChooser())) {
                path = getPhotoPath(pos);
                if (path != "") {

                    try {
                        // Set before writing so the WALLPAPER_CHANGED broadcast that follows makes
                        // WallpaperReceiver show the success toast.
                        wallpaperPending = true;
                        // try-with-resources closes the asset stream once setStream has read it.
                        try (InputStream stream = getResources().getAssets().open(path)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(stream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if (canSetWallpaper) {
                String wallpaperPath = getPhotoPath(pos);
                if (wallpaperPath != "") {
                    // On this route canSetWallpaper is true, so the copy is always named as a
                    // wallpaper file.
                    uri = copyAssetToPictures(pos, canSetWallpaper);
                    if (uri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File imageFile = new File(uri.getPath());
                    String imagePath = imageFile.getAbsolutePath();

                    Uri imageUri = null;
                    // Looks for an existing MediaStore row whose _data column equals the copy's
                    // absolute path, so the chooser receives a content URI rather than a file URI.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{imagePath}, null);
                    if ((cursor != null) && cursor.moveToFirst()) {
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);

                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Without a content URI there is nothing to hand over, so the method stops
                    // without a message.
                    if (imageUri == null) {
                        return;
                    }
                    // ATTACH_DATA with an image type is the platform's set-as action. The mimeType
                    // extra and the read/write grants let the chosen app open the MediaStore URI.
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(imageUri, "image/*");

                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chosen app in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // When no app answers the chooser, a fallback screen from WallpaperSupport
                        // is preferred if one exists. Otherwise the asset is written directly, as
                        // on the old-device route.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                            return;
                        }
                        try {
                            path = getPhotoPath(pos);
                            if (path != "") {
                                try {
                                    wallpaperPending = true;
                                    try (InputStream stream = getResources().getAssets().open(path)) {
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(stream);
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (NullPointerException npe) {
                        }

                        return;
                    }
                }
            }
        }
    }

    /**
     * Supplies one square thumbnail cell per entry of the photo index array, loading images
     * through the shared ImageCache and sizing cells with the value computed in onCreate.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        String[] fileNames;
        Resources resources;
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener clickListener;
        /**
         * String array resource whose entries name the thumbnail files shown in the grid.
         */
        int photoArrayId = R.array.Gallery221510_photo_index_files;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // One cell per entry of the index array, empty entries included.
            return this.fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) vh;
            if ((holder != null) && (holder.thumbnail != null)) {
                // The tag records which path this cell is waiting for. A cache hit draws at once
                // and clears the tag; otherwise the callback built with the same path fills the
                // view later.
                String imagePath = "Gallery221510/gallery_1048192_893577_221510/" + fileNames[position];
                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, imagePath);
                holder.thumbnail.setTag(imagePath);
                BitmapDrawable drawable = imageCache.loadDrawable(imagePath, callback);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Registers itself for taps and, when sharing or wallpaper is enabled, for long-press
         * context menus.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail to the square size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                // getAdapterPosition can be -1 while the item is being removed; such a tap opens
                // nothing.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    final int position = getAdapterPosition();
                    clickListener.openDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, final ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each entry's item id, which is how onContextItemSelected
                // finds the photo; group 1 means wallpaper and group 3 means share.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
           }
        }


    }

    /**
     * Inner, non-static class so it can read and clear the activity's wallpaperPending flag.
     */
    private class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any WALLPAPER_CHANGED broadcast that arrives while the flag is set is taken as
            // success of the direct write, and the flag is then cleared so only one toast appears.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
