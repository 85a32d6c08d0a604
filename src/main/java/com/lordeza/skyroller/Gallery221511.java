/*
 * Shows a grid of bundled asset photos and lets the user open a detail screen, share a photo, or
 * set it as wallpaper from a long-press menu. onCreate sizes the thumbnails from the display,
 * picks the layout manager and attaches PhotoAdapter, whose view holders send taps to openDetail
 * and build the long-press menu. onContextItemSelected reads that menu item back; for wallpaper it
 * checks storage write permission first, saves selectedPosition, and resumes in
 * onRequestPermissionsResult once permission is granted. setWallpaper copies the asset into a
 * public Pictures subfolder through copyImageToGallery, finds or inserts its MediaStore row and
 * offers a "set as" chooser, with WallpaperManager as a last resort. wallpaperPending is shared
 * with WallpaperChangeReceiver, which shows a success toast when the system reports a wallpaper
 * change that this activity started directly.
 */
package com.lordeza.skyroller;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;

public class Gallery221511 extends AndromoActivity
        implements PhotoClickListener {
    /**
     * Static so the static nested PhotoViewHolder can read it without an activity reference; it
     * gates the share menu item and its handler.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class loads, and read by the menu builder, the menu handler and
     * setWallpaper alike.
     */
    private static boolean wallpaperEnabled = !FeatureChecks.isWallpaperDisabled();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    // Fields related to setting wallpaper from the context menu.
    int permissionRequestCode;
    PhotoAdapter photoAdapter;
    /**
     * Holds the tapped position across the asynchronous permission request, for use in
     * onRequestPermissionsResult.
     */
    private int selectedPosition;
    /**
     * -1 means not yet read; onCreate fills it from DisplaySettings only while it is still -1.
     */
    int displayMode = -1;
    private static final AndromoActivity.ParentLookup navigationHelper = new AndromoActivity.ParentLookup();
    private int selectedIndex = -1;
    /**
     * True only between a direct WallpaperManager.setStream call and the next WALLPAPER_CHANGED
     * broadcast or IOException, so the success toast is limited to wallpapers this activity set
     * itself. The chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
     * activity's.
     */
    private final BroadcastReceiver wallpaperReceiver =
        new WallpaperChangeReceiver();
    /**
     * Thumbnail edge length in pixels, worked out in onCreate and passed to PhotoAdapter.
     */
    private int itemSize = 0;
    /**
     * Column count for the grid layout, worked out in onCreate from the display width.
     */
    private int spanCount = 0;
    /**
     * 1 selects a grid with item spacing; 0 or any other value selects a plain vertical list.
     */
    private int layoutType = 1;

    private Uri copyImageToGallery(int position, boolean isWallpaper) {
        String path = getAssetPath(position);
        Uri newUri = null;
        File newFile = null;

        if (path != "") {

            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {

                String filename = assetUri.getLastPathSegment();
                // Takes the extension from the last dot and keeps the dot, so "a.b.png" gives
                // ".png"; a name with no dot gets ".jpg".
                String fileExt = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring(filename.lastIndexOf("."));

                // Setup Filename of the copied file
                String baseFilename = filename;

                // Wallpaper copies share the base name "wallpaper", so repeated sets produce
                // wallpaper.jpg, wallpaper1.jpg and so on instead of overwriting each other.
                if (isWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        fileExt = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring(filename.lastIndexOf("."));
                    } else {
                        fileExt = ".jpg";
                    }
                    baseFilename = "wallpaper";
                } else if (filename == null || "".equals(filename)) {
                    baseFilename = "image";
                    fileExt = ".jpg";
                }


                // get a subdirectory in the pictures directory:
                File saveFolder;
                // API 8 added getExternalStoragePublicDirectory; older builds assemble the same
                // Pictures subfolder path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sky Roller 2");
                } else {
                    saveFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sky Roller 2");
                }

                // check to see if it exists, and create it if neccessary
                if (!saveFolder.exists())
                    saveFolder.mkdirs();

                // to avoid over-writing files, if the local path to the folder is available
                // generate a unique name using the local folder path
                String filePath = saveFolder.getAbsolutePath();
                // The folder is created just above without checking the mkdirs result; if it is
                // still missing, the FileOutputStream in copyAssetToFile throws, and the catch
                // below turns that into a null return.
                if (filePath != null)
                    filePath = uniqueFilePath(filePath, baseFilename, fileExt);

                // create a normalized file name
                if (filePath != null) {
                    newUri = Uri.parse(filePath);
                    if (newUri != null)
                        newFile = new File(newUri.getPath());
                }

                // if we found somewhere reasonable to save the file, it's finally time to do it!
                if (newFile != null) {
                    try {
                        // Any IOException, whether from openFd on the asset or from writing the
                        // file, lands in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(path), newFile);

                        // Asks the media scanner to index the new file so it appears in MediaStore
                        // and gallery apps; setWallpaper inserts the row itself if the scan has
                        // not finished by the time it queries.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);

                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // A null return tells setWallpaper to show the failure toast and stop.
                        newUri = null;
                    }
                }
            }
        }

        return newUri;
    }

    /**
     * Generate a unique file path from a provided folder, base filename and extension
     *
     * @param folder       Full path to the folder the file should be saved in
     * @param baseFilename Base filename to use
     * @param fileExtn     Extension of the file (includes leading '.')
     * @return A full path and filename subject to the following rules:
     * <ul>
     * <li>The path will be unique, and will not match any existing file paths</li>
     * <li>The filename will begin with the value provided by baseFilename</li>
     * <li>The filename will end with the file extension (fileExtn) provided</li>
     * </ul>
     */
    private static String uniqueFilePath(String folder, String baseFilename, String fileExtn) {

        // Example: with wallpaper.jpg and wallpaper1.jpg already in the folder, count stops at 2
        // and the result names wallpaper2.jpg.
        String filename = baseFilename + fileExtn;
        int count = 0;
        File file = new File(folder, filename);
        while (file.exists()) {
            count++;
            filename = baseFilename + count + fileExtn;
            file = new File(folder, filename);
        }

        // Returns a URI string rather than a bare path, so callers parse it and take getPath to
        // reach the file.
        return "file://" + folder + File.separator + filename;
    }

    /**
     * Copy an asset's contents to a file
     *
     * @param assetDescriptor Asset descriptor for asset to copy
     * @param file            File to copy asset to
     * @throws IOException Thrown if there's an issue reading from the asset or writing to the file
     */
    private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks, so large assets never have to fit in memory all at once.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int len;
            // read returns -1 at end of stream; only len bytes are written because the last read
            // can fill just part of buf.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // Rethrown so copyImageToGallery can report the failure as a null Uri.
            e.printStackTrace();
            throw e;
        } finally {
            try {

                if (in != null) in.close();
                // Closing the BufferedOutputStream flushes its remaining buffered bytes, so the
                // file is not complete on disk until this close.
                if (out != null) out.close();

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path through the photo_files array, or returns "" for
     * an empty entry. PhotoAdapter builds thumbnails from the separate photo_index_files array, so
     * the two arrays must list photos in the same order and count; an index past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position) {

        String path = "";
        String[] paths = getResources().getStringArray(R.array.Gallery221511_photo_files);
        if (!"".equals(paths[position])) {

            path = "Gallery221511/gallery_1048192_893577_221511/" + paths[position];
        }

        return path;
    }

    /**
     * Tries to set an image as a wallpaper based on the current position in the adapter.
     *
     * @param position Position in the adapter (also the image's index).
     */
    private void setWallpaper(int position) {
        // Returns before any copy or permission-dependent work when wallpapers are turned off.
        if (!wallpaperEnabled) {
            return;
        }

        // Copy image to gallery
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.usesSetAsChooser()) {

            if (wallpaperEnabled) {

                // On API 9 and up, or when WallpaperSupport asks for a chooser, the image is
                // copied to shared storage so another app can receive it; otherwise the else
                // branch below sets the wallpaper directly from the asset.
                String assetPath = getAssetPath(position);
                if (assetPath != "") {

                    // wallpaperEnabled is true on this branch, so the copy is named as a wallpaper
                    // file.
                    Uri galleryUri = copyImageToGallery(position, wallpaperEnabled);
                    if (galleryUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File image = new File(galleryUri.getPath());
                    String filePath = image.getAbsolutePath();

                    Uri imageUri = null;


                    ContentResolver cr = getContentResolver();

                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Appending the row id to EXTERNAL_CONTENT_URI gives the content Uri for
                        // that single image.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (image.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }


                    // ACTION_ATTACH_DATA with an image type is the "set as" intent; the chooser
                    // lets the user pick the app that applies the picture.
                    if (imageUri != null) {
                        Intent setWall = new Intent(Intent.ACTION_ATTACH_DATA);
                        setWall.setDataAndType(imageUri, "image/*");
                        setWall.putExtra("mimeType", "image/*");

                        // The two flags are separate bits, so adding them gives the same value as
                        // OR-ing them.
                        setWall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(setWall, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // No app accepted the chooser: use WallpaperSupport's fallback screen
                            // if it has one, otherwise set the wallpaper straight from the asset
                            // stream.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                // Couldn't find app - set wallpaper directly
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Set before setStream because the WALLPAPER_CHANGED
                                            // broadcast can arrive at any time after the call; the
                                            // receiver then shows the success toast.
                                            wallpaperPending = true;
                                            // try-with-resources closes the asset stream once
                                            // setStream has read it.
                                            try (InputStream wallpaperStream = getResources().getAssets().open(assetPath)) {
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(wallpaperStream);
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            // Cleared so that a later wallpaper change not started
                                            // here does not show a success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                    // Ignore
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Older devices: set the wallpaper directly
            String path = getAssetPath(position);
            // This branch makes no gallery copy and no MediaStore row; it reads the asset
            // directly.
            if (path != "") {
                try {
                    wallpaperPending = true;
                    try (InputStream wallpaperStream = getResources().getAssets().open(path)) {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(wallpaperStream);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    @Override
    public final void openDetail(int position) {
        try {

            // The detail activity is looked up by name; if the class is missing, the catch is
            // empty and the tap does nothing.
            Class<?> activityClass = Class.forName("com.lordeza.skyroller.Gallery221511_Content");
            Intent intent = new Intent(Gallery221511.this, activityClass);

            // If the detail activity is already in the task, the activities above it are finished
            // instead of another copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position travels under the key index_position.
            intent.putExtra("index_position", position);

            ActivityLauncher.start(Gallery221511.this, intent);
        } catch (ClassNotFoundException e) {
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery221511_activity_title);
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
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // onCreateContextMenu stores the adapter position as the item id; NO_POSITION (-1) means
        // the holder had no position then, so the item is passed to super.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // The group id chooses the action; the values match ContextMenuChoices and the literal 2.
        switch (item.getGroupId()) {
            case ContextMenuChoices.SHOW_WALLPAPER_DIALOG:
                // Set wallpaper menu item pressed.
                if (wallpaperEnabled) {

                    // Check for write storage permission if running under API level 23+
                    permissionRequestCode = 2;

                    // Store selected position in case we get a permission grant request result.
                    selectedPosition = position;
                    // If permission is already held, the wallpaper is set at once. Otherwise the
                    // request is asynchronous and finishes in onRequestPermissionsResult, which
                    // uses selectedPosition. When a rationale is due, a dialog comes first: OK
                    // sends the request, Cancel drops it.
                    if (ContextCompat.checkSelfPermission(Gallery221511.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Show an explanation asynchronously
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Gallery221511.this is needed because plain this here
                                            // refers to the anonymous click listener.
                                            ActivityCompat.requestPermissions(Gallery221511.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

                        } else {

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(Gallery221511.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    } else {
                        // Permission already granted, set the wallpaper.
                        setWallpaper(position);
                    }
                }
                // The item counts as handled even when wallpapers are disabled.
                return true;
            // Group id 2 is consumed with no action.
            case 2:
                return true;
            case ContextMenuChoices.SHARE_PHOTO:
                if (shareEnabled) {
                    Intent share = null;

                    if (shareEnabled) {
                        share = new Intent(Intent.ACTION_SEND);
                        // The MIME type is fixed at image/jpeg whatever the asset's extension.
                        share.setType("image/jpeg");

                        String path = getAssetPath(position);
                        if (path != "") {
                            // To share with another application, we grant permission via a
                            // content provider (FileAssetProvider).
                            share.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.lordeza.skyroller.provider.FileAssetProvider/" + path));

                            // Wrapped in a chooser titled with share_using, so the user picks the
                            // receiving app each time.
                            share = Intent.createChooser(share, getString(R.string.share_using));
                        } else {
                            // An empty asset path leaves share null, so nothing is started.
                            share = null;
                        }
                    }

                    if (share != null) {
                        startActivity(share);
                    }
                }
                return true;
        }
        // Any other group is passed to super.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the rest of setup; onDestroy undoes this registration.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (displayMode == -1) {
            displayMode = DisplaySettings.getDisplayMode(this);
        }

        setToolbarTitle(R.string.Gallery221511_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Size the items so that three fit across the shorter side of the display
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Example: a 1080x1920 portrait screen gives itemSize min(360, 640) = 360 and
            // spanCount 1080 / 360 = 3. A 1920x1080 landscape screen gives itemSize 360 and
            // spanCount 1920 / 360 = 5.
            spanCount = display.getWidth() / itemSize;
            // Rounds the column count up when the width is not an exact multiple, so in landscape
            // 5 < 5.33 and the count becomes 6.
            if (spanCount < (display.getWidth() / (double) itemSize)) {
                spanCount += 1;
            }
            // Recomputes the size so the columns fill the width exactly: 1920 / 6 = 320 in the
            // landscape example.
            itemSize = display.getWidth() / spanCount;

            // Changes to the items do not resize the RecyclerView, which lets it skip some layout
            // passes.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets itemSize as the square thumbnail edge and this activity as the
            // handler for taps.
            photoAdapter = new PhotoAdapter(this, itemSize, this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // Loads an ad into contentAdLayout even when the recycler view is missing; onDelayedAdLoad
        // repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; a receiver still registered when the
        // activity is destroyed would be leaked.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // No item is handled here; every id falls through to super.
        switch (itemId) {
        // Add handlers here for each menu item
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the value stored in permissionRequestCode before the request.
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved when the context menu item was chosen.
                    setWallpaper(selectedPosition);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

    @Override
    protected void setContentView() {

        // onCreate looks up recycler and contentAdLayout in this layout.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * The group ids of the long-press menu's items, matched by the case labels in
     * onContextItemSelected.
     */
    private static final class ContextMenuChoices {
        static final int SHOW_WALLPAPER_DIALOG = 1;
        static final int SHARE_PHOTO = 3;
    }

    /**
     * Reacts to the system's WALLPAPER_CHANGED broadcast for as long as the activity is
     * registered.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the toast only for a direct set started here, then clears the flag so the
            // toast appears once.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static so it holds no hidden reference to the activity; it reads thumbnail names from
     * photo_index_files, whose order must match the photo_files array that getAssetPath uses.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        /**
         * The instance shared through ImageCache.getInstance, reused across binds.
         */
        private ImageCache imageCache = null;
        private PhotoClickListener listener;
        int fileListResId = R.array.Gallery221511_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbSize;

        public PhotoAdapter(final Context context, int thumbSize, PhotoClickListener listener) {

            this.inflater = LayoutInflater.from(context);

            // Get a reference to the image cache
            this.imageCache = ImageCache.getInstance(context);

            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(fileListResId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            // One item for each entry in the thumbnail index array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            // Returns without binding when the layout has no thumbnail view.
            if (viewHolder == null || viewHolder.thumbnail == null)
                return;

            // Builds the thumbnail path under the same asset folder prefix that getAssetPath uses
            // for full-size photos.
            String path = "Gallery221511/gallery_1048192_893577_221511/" + photoFiles[position];

            ImageLoadCallback setImageCallback =
                    new ImageLoadCallback(viewHolder.thumbnail, path);
            // The view keeps the path as its tag while the load is pending.
            viewHolder.thumbnail.setTag(path);

            // A non-null result is shown at once and the tag is cleared; on null, the image is
            // left to setImageCallback.
            BitmapDrawable thumbnail = imageCache.loadDrawable(path, setImageCallback);

            if (thumbnail != null) {
                viewHolder.thumbnail.setImageDrawable(thumbnail);
                viewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbSize, listener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public PhotoViewHolder(final View itemView, int thumbSize, PhotoClickListener listener) {
                super(itemView);
                clickListener = listener;

                itemView.setOnClickListener(this);
                // With both features off, no context menu listener is set and a long press shows
                // nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Fixes the thumbnail to a thumbSize by thumbSize square, so the grid cells
                    // match the size worked out in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(params);
                }

            }

            @Override
            public final void onClick(final View v) {
                // Can be RecyclerView.NO_POSITION (-1) while the adapter is updating; such a tap
                // opens nothing.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int position = getAdapterPosition();
                    clickListener.openDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {

                // Can be NO_POSITION; the item then carries -1 and onContextItemSelected passes it
                // to super.
                int position = getAdapterPosition();
                // Set up context menu.
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // Group id is the action constant and item id is the adapter position;
                // onContextItemSelected decodes both with the same constants.
                if (wallpaperEnabled) {
                    menu.add(ContextMenuChoices.SHOW_WALLPAPER_DIALOG,
                            position, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(ContextMenuChoices.SHARE_PHOTO,
                            position, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }
    }

}
