/*
 * Shows a grid of photos bundled in the app's assets and lets the user open one, set it as
 * wallpaper, or share it. The adapter binds thumbnails and sends taps back to this activity
 * through PhotoClickListener, which opens a detail activity. Long-presses build a context menu
 * whose item id is the adapter position; the activity then routes the choice by group id. Setting
 * a wallpaper first needs storage permission, then copies the asset to the public Pictures folder
 * and resolves a MediaStore URI for a "set as" chooser. It falls back to
 * WallpaperManager.setStream on old devices or when nothing handles the chooser. The
 * wallpaperPending flag links those direct writes to a receiver registered in onCreate and
 * unregistered in onDestroy, which shows a success toast.
 */
package com.lordeza.skyroller;

import android.Manifest;
import android.app.Activity;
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

/**
 * Implements PhotoClickListener so each ThumbnailHolder can call openDetail on this activity with
 * the tapped position.
 */
public class Gallery221502 extends AndromoActivity implements PhotoClickListener {
  /**
   * Evaluated once when the class loads; it decides whether the wallpaper menu entry is added and
   * whether setAsWallpaper does anything.
   */
  private static final boolean canSetWallpaper = !FeatureChecks.isWallpaperDisabled();
  private static final boolean canShare = true;
  private static ParentLookup parentLookup = new ParentLookup();
  IndexAdapter adapter;
  /**
   * Set to 2 before the rationale dialog is shown; the dialog's listener reads it only when a
   * button is clicked.
   */
  int permissionRequestCode;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  int displayMode = -1;
  private int selectedIndex = -1;
  /**
   * Set to true just before a direct WallpaperManager.setStream and back to false on IOException
   * or when WallpaperReceiver reports the change. The chooser route never sets it, so only direct
   * writes produce the success toast.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  /**
   * Side length in pixels of each square thumbnail, computed in onCreate from the display size and
   * handed to the adapter.
   */
  private int itemSize = 0;
  private int columnCount = 0;
  /**
   * 1 selects a GridLayoutManager plus spacing decoration in onCreate; 0 or any other value gives
   * a vertical LinearLayoutManager.
   */
  private int layoutType = 1;
  /**
   * Keeps the context-menu position so the wallpaper action can resume in
   * onRequestPermissionsResult after the asynchronous permission prompt.
   */
  private int selectedPosition;

  private Uri saveToGallery(final int position, final boolean wallpaper) {
    Uri uri = null;

    String assetPath = getPhotoPath(position);

    if (assetPath == "") {
      return null;
    }

    uri = Uri.parse(assetPath);

    if (uri != null) {
      String fileName = uri.getLastPathSegment();
      String baseName = fileName;
      // Takes the text from the last dot onward, or ".jpg" when there is no dot; for "a.b.png"
      // this gives ".png".
      String extension = baseName.lastIndexOf(".") < 0 ? ".jpg" : baseName.substring(baseName.lastIndexOf("."));

      if (wallpaper) {
        fileName = "wallpaper";
        if (baseName == null || "".equals(baseName)) {
          extension = ".jpg";
        } else {
          extension = baseName.lastIndexOf(".") < 0 ? ".jpg" : baseName.substring(baseName.lastIndexOf("."));
        }
      } else if (baseName == null || "".equals(baseName)) {
        fileName = "image";
        extension = ".jpg";
      }

      File galleryDirectory = null;

      // Picks the standard public Pictures directory where that API exists, otherwise builds the
      // same "Pictures" path under external storage by hand.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        galleryDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sky Roller 2");
      } else {
        galleryDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sky Roller 2");
      }

      if (!galleryDirectory.exists()) {
        galleryDirectory.mkdirs();
      }

      String path = galleryDirectory.getAbsolutePath();
      String uriString = null;

      if (path != null) {
        uriString = uniqueFilePath(path, fileName, extension);
      }

      File file = null;
      if (uriString != null) {
        uri = Uri.parse(uriString);
        if (uri != null) {
          file = new File(uri.getPath());
        }
      } else {
        uri = null;
      }

      if (file != null) {
        AssetFileDescriptor afd;
        try {
          // openFd works only on assets stored uncompressed. A failure there is an IOException,
          // which leads to a null return like any copy error.
          afd = getResources().getAssets().openFd(assetPath);
          copyAsset(afd, file);

          // scan file to update gallery
          Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
          sendBroadcast(intent);
        } catch (IOException e) {
          e.printStackTrace();
          uri = null;
        }
      }
    }

    return uri;
  }

  /**
   * @param path The directory the file goes in.
   * @param fileName The proposed filename without extension.
   * @param extension The file extension, including the '.'.
   * @return A file URI for a path in the directory that does not point to an existing file.
   */
  private static String uniqueFilePath(String path, String fileName, String extension) {
    // Tries the plain name first, then appends 1, 2 and so on. If "image.jpg" and "image1.jpg"
    // both exist, the result ends in "image2.jpg".
    String candid = fileName + extension;
    File test = new File(path, candid);

    int counter = 0;
    while (test.exists()) {
      counter++;
      candid = fileName + counter + extension;
      test = new File(path, candid);
    }

    return "file://" + path + File.separator + candid;
  }

  /**
   * Streams the asset into the file in 8192-byte chunks. Errors are printed and rethrown, so
   * saveToGallery's catch sees them and returns null.
   */
  private static void copyAsset(AssetFileDescriptor afd, File file) throws IOException {
    InputStream in = null;
    OutputStream out = null;

    try {
      byte[] buffer = new byte[8192];
      int read;

      in = new BufferedInputStream(afd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(file));

      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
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
   * Maps a position to an asset path using R.array.Gallery221502_photo_files. The adapter counts
   * and draws from R.array.Gallery221502_photo_index_files, so a tapped position gets the right
   * file only when both arrays list photos in the same order. An empty entry yields "", and a
   * position past the array's end throws.
   */
  private String getPhotoPath(final int position) {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery221502_photo_files);
    String path = "";

    if (!"".equals(photoFiles[position])) {
      path = "Gallery221502/gallery_1048192_893577_221502/" + photoFiles[position];
    }

    return path;
  }

  /**
   * Takes one of two routes. On pre-Gingerbread devices without a "set as" chooser, it writes the
   * asset stream straight to WallpaperManager. Otherwise it saves a copy to the gallery, turns
   * that copy into a MediaStore content URI, and offers it to other apps through an ATTACH_DATA
   * chooser.
   */
  private void setAsWallpaper(final int position) {

    if (!canSetWallpaper) {
        return;
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.usesSetAsChooser()) {
      String path = getPhotoPath(position);
      if (path == "") {
        return;
      }

      try {
        // Raised before the write so that the ACTION_WALLPAPER_CHANGED broadcast the write
        // triggers finds it set and shows the success toast.
        wallpaperPending = true;
        try (InputStream is = getResources().getAssets().open(path)) {
          WallpaperManager.getInstance(this).setStream(is);
        }
        getActivityTitleForAnalytics();
      } catch (IOException e) {
        wallpaperPending = false;
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }

      return;
    }

    if (!canSetWallpaper) {
      return;
    }

    // Get the URI of the selected file
    String wallpaperPath = getPhotoPath(position);
    if (wallpaperPath == "") {
      return;
    }

    // canSetWallpaper is true once execution gets here, so the copy is always named "wallpaper"
    // plus the asset's extension.
    Uri accessUri = saveToGallery(position, canSetWallpaper);
    if (accessUri == null) {
      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      return;
    }

    final File tempFile = new File(accessUri.getPath());
    final String absolutePath = tempFile.getAbsolutePath();
    // Find the file and get the content Uri
    Uri imageUri = null;
    final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Images.Media._ID },
        MediaStore.Images.Media.DATA + "=? ",
        new String[] { absolutePath }, null);
    if (cursor != null && cursor.moveToFirst()) {
      final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else {
      // If the scan has not indexed the file yet, a row holding only its path is inserted to
      // obtain a content URI directly.
      if (tempFile.exists()) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, absolutePath);

        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    // No row was found and none could be inserted, so the method ends without any message.
    if (imageUri == null) {
      return;
    }

    // Populate a wallpaper intent
    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    intent.setDataAndType(imageUri, "image/*");
    intent.putExtra("mimeType", "image/*");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getActivityTitleForAnalytics();

    try {
      startActivity(chooser);
    } catch (ActivityNotFoundException e) {
      if (WallpaperSupport.hasFallback()) {
        WallpaperSupport.showFallback(this);
      } else {
        try {
          String path = getPhotoPath(position);
          if (path == "") {
            return;
          }

          try {
            wallpaperPending = true;
            try (InputStream is = getResources().getAssets().open(path)) {
              WallpaperManager.getInstance(this).setStream(is);
            }
            getActivityTitleForAnalytics();
          } catch (IOException ex) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        } catch (NullPointerException ne) {
        }
      }
    }
  }

  @Override
  public final void openDetail(int position) {
    @SuppressWarnings("unchecked")
    Class<Activity> clazz;
    try {
      clazz = (Class<Activity>) Class.forName(
          "com.lordeza.skyroller.Gallery221502_Content");

      final Intent intent = new Intent(this, clazz);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      ActivityLauncher.start(this, intent);
    } catch (ClassNotFoundException cnfe) {
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery221502_activity_title);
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
    // Parent activity class names come from the shared R.array.activity_000_classes resource.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared static ParentLookup, passing this activity and the key "material".
    return parentLookup.isReachable(this, "material");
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
  public boolean onContextItemSelected(final MenuItem item) {
    final int index = item.getItemId();
    if (index == RecyclerView.NO_POSITION) {
      return super.onContextItemSelected(item);
    }

    switch (item.getGroupId()) {
      case 1:
        if (!canSetWallpaper) {
          return true;
        }
        // Code 2 matches the only case handled in onRequestPermissionsResult. The direct request
        // below passes the same literal value.
        permissionRequestCode = 2;
        selectedPosition = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          // Shows an explanation first when the system says one is due. Only the OK button goes on
          // to request permission; Cancel just closes the dialog.
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // show request permission explanation
            String message = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  ActivityCompat.requestPermissions(Gallery221502.this, new String[] {
                      Manifest.permission.WRITE_EXTERNAL_STORAGE
                  }, permissionRequestCode);
                }
              }
            };

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
          } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
          }
        } else {
          // Permission is already granted, so the wallpaper flow runs right away with the saved
          // position.
          setAsWallpaper(selectedPosition);
        }
        return true;
      case 2:
        return true;
      case 3:
        // Shares through the app's FileAssetProvider authority with the asset path appended, so no
        // file copy is made. The MIME type is always image/jpeg, whatever the file's extension.
        if (canShare) {
          final Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("image/jpeg");
          final String path = getPhotoPath(index);
          if (path != "") {
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://com.lordeza.skyroller.provider.FileAssetProvider/" + path));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
          }
        }
        return true;
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered first thing in onCreate so it is active for direct wallpaper writes; onDestroy
    // unregisters it.
    registerReceiver(wallpaperReceiver, filter);

    // -1 means no display mode has been read yet.
    if (displayMode == -1) {
      displayMode = DisplaySettings.getDisplayMode(this);
    }

    setToolbarTitle(R.string.Gallery221502_activity_title);

    // Recyclerview
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null) {
      final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      final int width = display.getWidth();
      final int height = display.getHeight();
      itemSize = Math.min(width / 3, height / 3);

      // Worked example: on a 1000×1800 display, itemSize = min(333, 600) = 333 and 1000/333 = 3
      // columns. Since 3 < 3.003, the count rises to 4 and itemSize becomes 250. On 1080×1920,
      // 1080/360 is exactly 3, so it stays at 3 columns of 360. On a 1920×1080 landscape display,
      // 1920/360 = 5 < 5.33, giving 6 columns of 320.
      columnCount = display.getWidth() / itemSize;
      // make sure thumbnails are never more than one third the width of the screen
      if (columnCount < (double) width / itemSize) {
        columnCount++;
      }

      // Recomputed so the columns fill the width, with any remainder below one pixel per column
      // lost to integer division.
      itemSize = width / columnCount;

      recyclerView.setHasFixedSize(true);

      // pick the layout manager for the layout type
      switch (layoutType) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
      }
      recyclerView.setLayoutManager(layoutManager);

      // The activity is passed as the click listener, so thumbnail taps reach openDetail.
      adapter = new IndexAdapter(this, itemSize, this);

      if (layoutType == 1) {
        // grid layout, set item decoration
        recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4f));
      }

      recyclerView.setAdapter(adapter);
    }

    // Ads
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    // Ads
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate. Without it, the receiver stays registered against a
    // destroyed activity.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          setAsWallpaper(selectedPosition);
        }
        return;
      }

      default: {
        break;
      }

    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
    // The layout is expected to contain R.id.recycler and R.id.contentAdLayout. onCreate skips
    // building the list if the recycler is absent.
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Reacts to every wallpaper change broadcast, but shows the toast only while a direct write from
   * this activity is pending, then clears the flag.
   */
  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Static, so it holds no reference to the activity beyond the listener and context passed in.
   * The item count is the length of the index file-name array read once in the constructor.
   */
  public static final class IndexAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private ImageCache mImageLoader = null;
    private int itemSize;
    private PhotoClickListener clickListener;

    Resources resources;
    int photoFilesResId = R.array.Gallery221502_photo_index_files;
    String[] photoFiles;

    public IndexAdapter(Context context, int itemSize, PhotoClickListener clickListener) {
      this.inflater = LayoutInflater.from(context);
      mImageLoader = ImageCache.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoFilesResId);
      this.itemSize = itemSize;
      this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
      final ThumbnailHolder holder = (ThumbnailHolder) genericHolder;
      if (holder != null && holder.thumbnail != null) {

        final String filePath = "Gallery221502/gallery_1048192_893577_221502/" + photoFiles[position];
        ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, filePath);
        holder.thumbnail.setTag(filePath);

        final BitmapDrawable img = mImageLoader.loadDrawable(filePath, callback);

        if (img != null) {
          holder.thumbnail.setImageDrawable(img);
          holder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int position) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailHolder(view, itemSize, clickListener);
    }

    /**
     * Handles taps by forwarding the current adapter position and builds the long-press menu. It
     * also fixes the thumbnail to an itemSize square.
     */
    public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;
      private PhotoClickListener clickListener;

      public ThumbnailHolder(View itemView, int itemSize, PhotoClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);

        if (canSetWallpaper || canShare) {
          itemView.setOnCreateContextMenuListener(this);
        }

        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
          thumbnail.setLayoutParams(params);
        }
      }

      @Override
      public final void onClick(final View v) {
        // getAdapterPosition is -1 while the list is re-laying out; such a tap opens nothing.
        if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
          int index = getAdapterPosition();
          clickListener.openDetail(index);
        }
      }

      @Override
      public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // The position becomes the menu item id and the group ids 1 and 3 pick the action. Both
        // must stay in step with the switch in onContextItemSelected, which also handles a
        // NO_POSITION id.
        final int index = getAdapterPosition();

        // Header
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Content
        if (canSetWallpaper) {
          menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
          menu.add(3, index, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }
}
