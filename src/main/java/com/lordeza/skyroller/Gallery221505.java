/*
 * Shows the photos bundled in the app's assets as a grid of thumbnails, opens a detail screen when
 * one is tapped, and on long press offers a context menu to set the photo as wallpaper or share
 * it. To set a wallpaper, the menu handler checks the storage-write permission and may wait for
 * the permission result, keeping the photo in selectedPosition. setAsWallpaper then copies the
 * asset to the public Pictures folder, gives the copy a MediaStore entry, and sends it to a "set
 * as" chooser, with WallpaperManager.setStream as the fallback. The wallpaperPending flag links
 * setAsWallpaper to the wallpaper-changed receiver registered in onCreate and unregistered in
 * onDestroy. An adapter position doubles as the index into the full-size file array read by
 * getPhotoPath, so that array and the adapter's thumbnail array must keep the same order.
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
 * Implements PhotoClickListener so the adapter's view holders can report a tapped position back
 * through openDetail.
 */
public class Gallery221505 extends AndromoActivity implements PhotoClickListener {

	/**
	 * Whether handing off image to share intent is supported.
	 */
	private static boolean shareSupported = true;

	/**
	 * Whether setting wallpaper is supported.
	 */
	private static boolean wallpaperSupported = !FeatureChecks.isWallpaperDisabled();
	
	/**
	 * Shared by every instance; isParentReachable asks it whether the parent screen can be
	 * reached.
	 */
	private static AndromoActivity.ParentLookup parentChecker = new AndromoActivity.ParentLookup();
	
	/**
	 * Created in onCreate, and only when the layout has the recycler view.
	 */
	GalleryAdapter adapter; // Declare the adapter
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Set to 2 just before the wallpaper permission request; onRequestPermissionsResult matches on
	 * the same value.
	 */
	int pendingRequestCode;
	/**
	 * Keeps the chosen photo across the asynchronous permission request, so the result handler
	 * knows which photo to use.
	 */
	private int selectedPosition;
	
	/**
	 * The display mode (view type) of the activity. Set to -1 before it is set for the first time.
	 */
	int displayMode = -1;

    private int pendingIndex = -1;

    /**
     * Whether setting wallpaper is pending. Set to true when wallpaper is set and to false when
     * receiving {@link #wallpaperReceiver} callback.
     */
    private boolean wallpaperPending = false;
    
    /**
     * The receiver for wallpaper change results.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Square thumbnail edge in pixels, computed in onCreate from the display size.
     */
    private int thumbnailSize = 0;
    
    /**
     * Number of grid columns, computed in onCreate together with thumbnailSize.
     */
    private int columnCount = 0;
    
	// Layout type: 0 for a linear list, 1 for a grid.
	private int layoutType = 1;
	
	/**
	 * Copies the photo with the given index from the assets to the public pictures directory
	 * and asks the media scanner to index the copy.
	 * @param pictureId The index of the photo.
	 * @param forWallpaper Whether the image will be used for setting the wallpaper.
	 * @return The file URI of the copy, or null if the photo has no path or the copy failed.
	 */
	private Uri exportImage(int pictureId, boolean forWallpaper) {
		// An empty string here means the photo has no file entry.
		String stringPath = this.getPhotoPath(pictureId);
		File targetFile = null;
		if (stringPath != "") {
			Uri pictureUri = Uri.parse(stringPath);

			if (pictureUri != null) {
				
				// The last segment is the bare file name, e.g. "sky.png" gives the extension
				// ".png", while a name with no dot falls back to ".jpg".
				String name = pictureUri.getLastPathSegment();
				String ext = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));

				// For wallpaper, the base name is replaced by "wallpaper" and the extension is
				// kept, so "sky.png" is exported as wallpaper.png, or wallpaper1.png if that file
				// already exists.
				if (forWallpaper) {
					if (name != null && !"".equals(name)) {
						ext = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					} else {
						name = "wallpaper";
						ext = ".jpg";
					}
				} else if (name == null || "".equals(name)) {
					name = "image";
					ext = ".jpg";
				}

				File path;

				// API 8 and later ask the system for the public Pictures folder; older versions
				// build the same location under the storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Sky Roller 2");
				} else {
					path = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator + "Sky Roller 2");
				}
				// mkdirs also creates any missing parent folders the first time a photo is
				// exported.
				if (!path.exists()) {
					path.mkdirs();
				}

				String outputPath = path.getAbsolutePath();
				String outputFile = null;

				if (outputPath != null) {
					outputFile = uniqueFileUri(outputPath, name, ext);
				}

				Uri outputUri = null;

				if (outputFile != null) {
					// Parsing back to a Uri and taking getPath drops the scheme and leaves the
					// plain filesystem path.
					outputUri = Uri.parse(outputFile);
					if (outputUri != null) {
						targetFile = new File(outputUri.getPath());
					}
				}

				if (targetFile != null) {
					try {
						// openFd throws an IOException for an asset it cannot open as a
						// descriptor; the catch below then turns this into a null result.
						AssetFileDescriptor assetFd = getResources().getAssets()
								.openFd(stringPath);
						copyAsset(assetFd, targetFile);
						// The scan request makes the new file visible to the MediaStore and to
						// gallery apps.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
						return outputUri;
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				// Reached only when no target file could be built, in which case outputUri is also
				// null.
				return outputUri;
			}
		}
		return null;
	}

	private static String uniqueFileUri(String directory, String baseName, String extension) {
		String outputName = baseName + extension;
		File outputFile = new File(directory, outputName);
		int index = 0;
		while (outputFile.exists()) {
			index++;
			outputName = baseName + index + extension;
			outputFile = new File(directory, outputName);
		}

		return "file://" + directory + File.separator + outputName;
	}

	/**
	 * Copies an asset represented by an asset file descriptor to a target file.
	 * @param assetFd The source asset file descriptor
	 * @param targetFile The target file.
	 * @throws IOException if reading the asset or writing the file fails.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File targetFile)
			throws IOException {
		// Both streams start as null so the finally block closes only the ones that were opened.
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {

			// The asset is copied in 8 KB chunks, so a large photo never has to fit in memory at
			// once.
			byte[] buffer = new byte[8192];
			int bytesRead;

			inputStream = new BufferedInputStream(assetFd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(
					targetFile));

			// read returns -1 only at the end of the asset, and each write uses bytesRead so a
			// short last chunk is not padded.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after logging, so exportImage sees the failure and returns null instead of
			// a half-written file's URI.
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
    /**
     * Converts the photo index to the photo's path in the assets.
     * @param pictureId The index of the photo.
     * @return The asset path, or an empty string if the photo has no file.
     */
	private String getPhotoPath(int pictureId) {
		// pictureId must be a valid index into this array; an index outside it throws
		// ArrayIndexOutOfBoundsException.
		String[] content = this.getResources().getStringArray(R.array.Gallery221505_photo_files);
		if (!"".equals(content[pictureId])) {
			// File names in the array are relative to this asset folder; the adapter builds
			// thumbnail paths under the same folder.
			return "Gallery221505/gallery_1048192_893577_221505/" + content[pictureId];
		} else {
			return "";
		}
	}

    /**
     * Sets the given photo as wallpaper.
     * @param photoIndex The index of the photo.
     */
    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int photoIndex) {
        WallpaperManager wallpaperManager;

        // Three branches: nothing happens when wallpaper is disabled, newer devices (or those
        // flagged by WallpaperSupport) hand an exported copy to a chooser, and older devices
        // stream the asset straight into WallpaperManager.
        if (!wallpaperSupported) {
            // Do nothing, no wallpaper support

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.usesSetAsChooser()) {
            // Newer devices: export the photo and let the user choose how to set it

             if (wallpaperSupported) {
            	String stringPath = this.getPhotoPath(photoIndex);
                if (stringPath != "") {
                	// Export the file from internal to external space
                	Uri pictureUriNew = this.exportImage(photoIndex, wallpaperSupported);                	
                	if (pictureUriNew == null) {
                		Toast.makeText(Gallery221505.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                		return;
                	}
                	File file = new File(pictureUriNew.getPath());
                	String path = file.getAbsolutePath();
                	// Looks for a MediaStore row whose DATA column equals the exported file's
                	// absolute path.
                	Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
                	// A found row is turned into a content URI by appending its id, e.g. id 42
                	// gives the images collection URI followed by "/42".
                	if (cursor != null && cursor.moveToFirst()) {
		                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		                pictureUriNew = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                	} else if (file.exists()) {
		                ContentValues values = new ContentValues();
		                values.put(MediaStore.MediaColumns.DATA, path);
		                pictureUriNew = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                	} else {
                		// A null URI makes the code skip the chooser, so nothing is launched.
                		pictureUriNew = null;
                	}
                	if (cursor != null) {
                		cursor.close();
                	}
                	
		            if (pictureUriNew != null) {
		            	// ACTION_ATTACH_DATA with an image type offers the picture to apps that
		            	// can use it, such as wallpaper pickers, and the "mimeType" extra repeats
		            	// the type for receivers that read it there.
		            	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(pictureUriNew, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // The grant flags let the chosen app open the MediaStore URI without
                        // holding a storage permission of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent toExec = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app run in its own task rather than on top of
                        // this activity's.
                        toExec.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();

                        try {
                            // Try executing
                            startActivity(toExec);
                            // Once the chooser starts, the result is not known here, so
                            // wallpaperPending stays false and no success toast follows from this
                            // path.
                            return;

                        } catch (ActivityNotFoundException e) {
                            // Used only when no activity can handle the chooser; WallpaperSupport
                            // decides whether a device-specific fallback exists.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                                return;
                            } else {

                                // In case of failure fall back to known working wallpaper setting
                                try {
                                    if (stringPath != "") {
                                        // Set before setStream so the WALLPAPER_CHANGED broadcast
                                        // that the change triggers finds it true and shows the
                                        // success toast.
                                        wallpaperPending = true;
                                        try {
                                            // try-with-resources closes the asset stream even when
                                            // setStream throws.
                                            try (InputStream stream = getResources().getAssets().open(stringPath)) {
                                                // Perform actual action of setting the wallpaper
                                                wallpaperManager = WallpaperManager.getInstance(Gallery221505.this);
                                                wallpaperManager.setStream(stream);
                                            }
                                            this.getActivityTitleForAnalytics();
                                        } catch (IOException ex) {
                                            // Cleared again on failure so a later wallpaper change
                                            // made elsewhere does not produce a false success
                                            // toast.
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery221505.this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // Give up silently
                                }
                            }
                        }
		            }
                }
            }

        } else {
            // Older devices, set the wallpaper directly through the WallpaperManager.
            String stringPath = this.getPhotoPath(photoIndex);
            if (stringPath != "") {
                // Same order as the fallback above: the flag is raised before the wallpaper change
                // so the receiver can report it.
                wallpaperPending = true;
                try {
	                try (InputStream stream = getResources().getAssets().open(stringPath)) {
	                    // Perform actual action of setting the wallpaper
	                    wallpaperManager = WallpaperManager.getInstance(Gallery221505.this);
	                    wallpaperManager.setStream(stream);
	                }
	                this.getActivityTitleForAnalytics();
            	} catch (IOException ex) {
                    wallpaperPending = false;
	                Toast.makeText(Gallery221505.this, R.string.failed_to_set_wallpaper,
	                        Toast.LENGTH_LONG).show();
            	}
            }
        }
    }

    /**
     * Receiver class for handling the wallpaper change intent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Registered in onCreate for ACTION_WALLPAPER_CHANGED, so it also fires for changes this
         * activity did not start.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag filters out changes this activity did not request, and clearing it limits
            // each request to one success toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
	
    /**
     * Notifies the activity that a photo has been clicked and the activity needs to be
     * opened.
     * @param position The selected photo's position
     */
	@Override
	public void openDetail(int position) {
		// The detail activity is looked up by class name at run time; if the class is absent, the
		// tap does nothing.
		try {
			Intent intent;
			
			Class<?> detailClass = Class.forName("com.lordeza.skyroller.Gallery221505_Content");
			intent = new Intent(this, detailClass);
			// CLEAR_TOP removes any activities above an existing detail instance, so repeated taps
			// do not stack detail screens.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        // The detail screen reads the tapped adapter position under the "index_position" key.
	        intent.putExtra("index_position", position);
	        ActivityLauncher.start(this, intent);
		} catch (ClassNotFoundException e) {
			// No detail activity, nothing to open
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery221505_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		// Fixed label that reports this screen type to analytics.
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		// Names of the activities that count as this screen's parents, read from a resource array.
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static lookup, passing this activity and the "material" key.
		return parentChecker.isReachable(this, "material");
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
		
        // The item id carries the adapter position and the group id carries the action, both set
        // in ThumbnailViewHolder.onCreateContextMenu.
        int id = item.getItemId();
        // NO_POSITION arrives when the menu was built for a view holder that had no adapter
        // position.
        if (id == RecyclerView.NO_POSITION) {
            // bail out of context menu, not a photo item
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                // Set as wallpaper
                if (wallpaperSupported) {

                    pendingRequestCode = 2;
                    selectedPosition = id;
                    // Writing the exported copy to shared storage needs WRITE_EXTERNAL_STORAGE, so
                    // setAsWallpaper runs at once only when it is already granted.
                    if (ContextCompat.checkSelfPermission(this,
                          Manifest.permission.WRITE_EXTERNAL_STORAGE)
                          != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                              Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // The system asks for a rationale after an earlier refusal, so an
                            // explanation dialog is shown before asking again.
                            String message = this.getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        // The request code read here is the 2 stored above, so the
                                        // result returns to the wallpaper case of
                                        // onRequestPermissionsResult.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // The user has read the explanation, request the permission again
                                            ActivityCompat.requestPermissions(Gallery221505.this,
                                                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  pendingRequestCode);
                                            break;
        
                                        // Cancelling the dialog neither requests the permission
                                        // nor sets the wallpaper.
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                        	break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogListener)
                            .setNegativeButton(android.R.string.cancel, dialogListener)
                            .create()
                            .show();
                            
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                  pendingRequestCode);
                        }
                    } else {
                        // If the permission is already granted
                        this.setAsWallpaper(selectedPosition);
                    }
                }
                // Returns true even when wallpaper is disabled, so the menu event counts as
                // handled.
                return true;

            case 3:
                // Share photo
                
                // Send the selected photo as a JPEG attachment.
                Intent attachmentIntent = null;
                if (shareSupported) {
                	// The attached photo is served from the assets by the app's content provider.

                	Intent shareIntent = new Intent(Intent.ACTION_SEND);
                	shareIntent.setType("image/jpeg");
                	String stringImagePath = getPhotoPath(id);
                	if (stringImagePath != "") {
                		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.lordeza.skyroller.provider.FileAssetProvider/" + stringImagePath));
                        attachmentIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                	}
                }
                
                // A chooser exists only when sharing is on and the photo has a path; otherwise the
                // menu item does nothing.
                if (attachmentIntent != null) {                    
                    startActivity(attachmentIntent);
                }
                return true;
                
            // Group 2 is consumed with no action and falls through to the final return true.
            case 2:
                break;

            default:
                return super.onContextItemSelected(item);
        }
		
        return true;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        // Register wallpaper change receiver
        IntentFilter wallpaperIntentFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy; the receiver has to stay
        // registered while a wallpaper change may still be reported.
        this.registerReceiver(this.wallpaperReceiver, wallpaperIntentFilter);

		// Restore the display mode (view type)
		if (this.displayMode == -1) {
			this.displayMode = DisplaySettings.getDisplayMode(this);
		}
			
		this.setToolbarTitle(R.string.Gallery221505_activity_title);
    	recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		
		if (recyclerView != null) {

		    // Calculate the thumbnail size so that at least three columns fit the display
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		    // Worked example, 1080x1920 portrait: min(360, 640) = 360, 1080/360 = 3 columns with
		    // no remainder, and the thumbnail stays 360.
		    this.thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			this.columnCount = display.getWidth()/this.thumbnailSize;
			// Rounds the column count up when the width is not an exact multiple, e.g. 1920x1080
			// landscape gives min(640, 360) = 360, then 1920/360 = 5 < 5.33 so 6 columns, and the
			// next line shrinks the thumbnail to 1920/6 = 320 to fill the width.
			if (this.columnCount < (double) display.getWidth()/this.thumbnailSize) {
				this.columnCount++;
			}
			thumbnailSize = display.getWidth()/this.columnCount;
		    
			recyclerView.setHasFixedSize(true);
	        // layoutType is only set at its declaration, to 1, so the grid branch is the one that
	        // runs.
	        switch (layoutType) {
	            case 0:
	                layoutManager = new LinearLayoutManager(this);
	                break;
	            case 1:
	                layoutManager = new GridLayoutManager(this, columnCount);
	                break;
	            default:
	                layoutManager = new LinearLayoutManager(this);
	                break;
	        }
	        recyclerView.setLayoutManager(layoutManager);
			
	        adapter = new GalleryAdapter(this, this.thumbnailSize, this);
	        if (layoutType == 1) {
	            // Spacing between thumbnails is added only for the grid layout.
	            recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));	        	
	        }
			recyclerView.setAdapter(adapter); // Set the adapter
			
		}
		 
	    // The ad is placed in the layout's ad container; onDelayedAdLoad loads into the same
	    // container again.
	    LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
    	AdLoader.loadAd(this, adLayout);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

	    LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
    	AdLoader.loadAd(this, adLayout);
	}
	
	@Override
	public void onDestroy() {
		// Must stay matched with the registration in onCreate, since unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		super.onDestroy();
        // Unregister wallpaper change receiver
        this.unregisterReceiver(this.wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
    /**
     * Handles result of permissions request.
     * @param requestCode The request code; 2 is the wallpaper storage request.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the requested permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
          String permissions[], int[] grantResults) {
        // Case 2 is the wallpaper storage request started from the context menu; all other codes
        // go to the parent class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                      && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, set the wallpaper.
                    this.setAsWallpaper(selectedPosition);
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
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
		// Supplies the layout that holds the recycler view and the ad container that onCreate
		// looks up.
		this.setContentView(R.layout.photo_index_main);
	}
	
    /**
     * A static nested class, so it holds no activity reference of its own; clicks reach the
     * activity through the PhotoClickListener it is given.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
    	/**
    	 * Shared cache instance, so thumbnails can be reused across binds without reloading.
    	 */
    	private ImageCache thumbnailCache = null;
        private final LayoutInflater inflater;
    	private int thumbnailSize;
        Resources resources;
        String[] photoFiles;
    	
    	private PhotoClickListener clickListener;
    	int photoArrayId;

        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            // Thumbnails come from the index file array, while the activity's full-size paths come
            // from Gallery221505_photo_files, so both arrays are indexed by the same position.
            this.photoArrayId = R.array.Gallery221505_photo_index_files;
            this.inflater = LayoutInflater.from(context);
            this.thumbnailCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(this.photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            // One grid cell per entry in the thumbnail array.
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        	ThumbnailViewHolder thumbnailHolder = ((ThumbnailViewHolder) viewHolder); 
        	if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {

	            // Built under the same asset folder that getPhotoPath uses for full-size photos.
	            String ref = "Gallery221505/gallery_1048192_893577_221505/" + photoFiles[position];

            	ImageLoadCallback loadCallback = new ImageLoadCallback(thumbnailHolder.thumbnail, ref);
            	// The tag marks the view as waiting for this path; it is cleared right away when
            	// the cache already holds the drawable.
            	thumbnailHolder.thumbnail.setTag(ref);
	            // A non-null result is shown immediately; a null result leaves the view to
	            // loadCallback.
	            BitmapDrawable cachedBitmap = this.thumbnailCache.loadDrawable(ref, loadCallback);
	            if (cachedBitmap != null) {
	            	// Apply the cached drawable right away
		            thumbnailHolder.thumbnail.setImageDrawable(cachedBitmap);
		            thumbnailHolder.thumbnail.setTag(null);
	            }
        	}
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView itself adds the item view to the
            // list.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, this.thumbnailSize, this.clickListener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);

                
                // The context menu listener is attached only when at least one menu action is
                // enabled.
                if (wallpaperSupported || shareSupported) {
                	itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                	// Every thumbnail is the same size in both directions, so the grid cells come
                	// out square.
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can return NO_POSITION (-1); such a tap opens nothing.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The position is read again only after the NO_POSITION check has passed.
                    int position = getAdapterPosition();
                    clickListener.openDetail(position);
                }
            }
            
			@Override
	        public void onCreateContextMenu(ContextMenu menu, View view,
	                ContextMenu.ContextMenuInfo menuInfo) {
	        	
	            // May be NO_POSITION; it is stored as the item id, and onContextItemSelected hands
	            // such items to the parent class.
	            int index = getAdapterPosition();
	            menu.setHeaderTitle(R.string.photo_context_menu_title);

	            if (wallpaperSupported) {
	                // Group 1 selects the wallpaper action and group 3 the share action in
	                // onContextItemSelected; the item id carries the position.
	                menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
	            }
	            if (shareSupported) {
	                menu.add(3, index, 0, R.string.photo_context_menu_share);
	            }
	        }           
        }
    }
}
