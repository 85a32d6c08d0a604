/*
 * Shows the app's bundled photo assets as a grid of square thumbnails, opens a detail screen on
 * tap, and offers set-as-wallpaper and share from a long-press menu. onCreate sizes the thumbnails
 * from the display and wires PhotoIndexAdapter, whose ThumbnailHolder cells report taps through
 * PhotoClickListener.openDetail and build the context menu with the photo position as the item id.
 * onContextItemSelected routes by group id: share sends a content URI to a chooser, while set-as
 * first checks storage permission and keeps the position in selectedItemId so
 * onRequestPermissionsResult can resume. setAsWallpaper either streams the asset into
 * WallpaperManager or copies it to public Pictures storage, resolves a MediaStore URI and opens an
 * attach-data chooser. wallpaperPending and the registered receiver together produce the success
 * toast.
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

/**
 * Displays a scrolling grid of photos.  When the user selects a given photo, it opens
 * the photo's detail activity.
 */
public class Gallery221512 extends AndromoActivity implements PhotoClickListener {

	/**
	 * Static, so it is computed once when the class loads and shared with ThumbnailHolder, which
	 * uses it to decide whether the wallpaper menu entry exists.
	 */
	static private boolean canSetWallpaper = ! FeatureChecks.isWallpaperDisabled();
	private int pendingIndex = -1;
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
	 * receiver. The chooser path never sets it, so a wallpaper applied through another app shows
	 * no toast here.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (Context context, Intent intent){
			// Wallpaper changes made elsewhere also arrive here; the flag filters them out, and
			// clearing it limits each request to one toast.
			if (wallpaperPending) {
				Toast.makeText (context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show ();
				wallpaperPending = false;
			}
		}
	};

	// ==============================
	// Methods
	// ==============================

	@Override
	protected boolean getHandleCustomWindowColor () {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics () {
		return getString (R.string.Gallery221512_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics () {
		return "Photo Index";
	}

	@Override
	protected boolean isDetailActivity () {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray () {
		return getResources().getStringArray (R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable () {
		return parentLookup.isReachable (this, "material");
	}

	@Override
	protected boolean isToolbarEnabled () {
		return true;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		// Install a receiver to give the user feedback when the wallpaper has been set.
		IntentFilter filter = new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver (wallpaperReceiver, filter);

   	 	// -1 marks the setting as not yet loaded, so the stored display mode is read only once.
   	 	if (displayMode == -1) {
   	 		displayMode = DisplaySettings.getDisplayMode (this);
   	 	}

		// calculate optimal number of columns for grid layout
		// assumes grid cell height equals width

		setToolbarTitle(R.string.Gallery221512_activity_title);

		recyclerView = (RecyclerView) findViewById (R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService (Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// The start size is a third of the shorter side. For 1080x1920 this is min(360, 640) =
			// 360; in landscape 1920x1080 it is also 360.
			thumbnailSize = Math.min (display.getWidth() / 3, display.getHeight() / 3);
			int wholeColumns = display.getWidth() / thumbnailSize;
			double columns = (double)display.getWidth() / thumbnailSize;
			if (wholeColumns < columns) {
				columnCount = wholeColumns + 1;
			} else {
				columnCount = wholeColumns;
			}
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize (true);

			// choose the layout manager for the current layout type
			switch (layoutType) {
			case 0:
				layoutManager = new LinearLayoutManager (this);
				break;

			case 1:
				layoutManager = new GridLayoutManager (this, columnCount);
				break;

			default:
				layoutManager = new LinearLayoutManager (this);
				break;
			}

			recyclerView.setLayoutManager (layoutManager);
			// The adapter receives the final thumbnail size, so it must be built after the sizing
			// above.
			photoAdapter = new PhotoIndexAdapter (this, thumbnailSize, this);
			if (layoutType == 1) {
				recyclerView.addItemDecoration (new SpacingItemDecoration (this, 4.0f));
			}

			recyclerView.setAdapter (photoAdapter);
		}

		LinearLayout adContentLayout = (LinearLayout) findViewById (R.id.contentAdLayout);
		// The same container is filled again by onDelayedAdLoad.
		AdLoader.loadAd (this, adContentLayout);
	}

	@Override
	public void onDelayedAdLoad () {
		super.onDelayedAdLoad ();
		LinearLayout adContentLayout = (LinearLayout) findViewById (R.id.contentAdLayout);
		AdLoader.loadAd (this, adContentLayout);
	}

	@Override
	public void onDestroy () {
		super.onDestroy ();

		unregisterReceiver (wallpaperReceiver);
	}

	@Override
	protected void onStart () {
		super.onStart ();
	}

	@Override
	protected void onStop () {
		super.onStop ();
	}
	@Override
	protected void onPause () {
		super.onPause ();
	}

	@Override
	protected void onResume () {
		super.onResume ();
	}

	@Override
	protected void setContentView () {
		setContentView (R.layout.photo_index_main);
	}

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoIndexAdapter photoAdapter;
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects the grid layout manager and the spacing decoration in onCreate.
	 */
	private int layoutType = 1;

	private Uri prepareImageUri (int whichPhoto, boolean isWallpaper) {
		String assetPath = photoAssetPath (whichPhoto);
		if (assetPath != "") {
			Uri uri = Uri.parse (assetPath);
			if (uri != null) {
				String fileName = uri.getLastPathSegment ();
				// The extension comes from the last dot: "sunset.png" gives ".png", while "sunset"
				// gives ".jpg".
				String extension = fileName.lastIndexOf (".") < 0 ? ".jpg" : fileName.substring (fileName.lastIndexOf ("."));
				if (isWallpaper) {
					if (fileName == null || "".equals (fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					}
					else {
						extension = fileName.lastIndexOf (".") < 0 ? ".jpg" : fileName.substring (fileName.lastIndexOf ("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals (fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}
				File path;
				// Both branches point at the same folder; builds before Froyo assemble the
				// Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = new File (Environment.getExternalStoragePublicDirectory (
							Environment.DIRECTORY_PICTURES), File.separator + "Sky Roller 2");
				} else {
					path = new File (
							Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" + File.separator + "Sky Roller 2");
				}
				// Created on demand so the first copy has a folder to go into.
				if (! path.exists ()) {
					path.mkdirs ();
				}
				String absolutePath = path.getAbsolutePath ();
				String fullName = null;
				if (absolutePath != null) {
					fullName = uniqueFilePath (absolutePath, fileName, extension);
				}
				uri = fullName != null ? Uri.parse (fullName) : null;
				path = null;
				if (uri != null) {
					path = new File (uri.getPath ());
				}
				if (path != null) {
					try {
						copyAssetToFile (getResources().getAssets().openFd (assetPath), path);
						// The scan broadcast lets MediaStore index the copy, which setAsWallpaper
						// then looks up by path.
						Intent mediaScanIntent = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData (uri);
						this.sendBroadcast (mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// A null result tells setAsWallpaper to show the failure toast.
						uri = null;
					}
				}
				return uri;
			}
		}
		return null;
	}

	/**
	 * Given a directory, a file name, and a file extension, create a unique path based on those
	 * values. If a file of that name already exists a number is appended to the name to make
	 * it unique. Paths returned are in this format:
	 * file://<directory>/<unique file name>
	 */
	private static String uniqueFilePath (String directory, String fileName, String extension) {
		// Tries the bare name first, then inserts a counter before the extension: if
		// "wallpaper.jpg" exists, it tries "wallpaper1.jpg", then "wallpaper2.jpg", and so on.
		StringBuilder path = new StringBuilder();
		path.append (fileName);
		path.append (extension);
		int i = 0;
		File testFile = new File (directory, path.toString());
		while (testFile.exists()) {
			i++;
			path = new StringBuilder();
			path.append (fileName).append (i).append (extension);
			testFile = new File (directory, path.toString());
		}
		return "file://" + directory + File.separator + path.toString();
	}

	/**
	 * Reads an asset into a file.
	 * @throws IOException if this (or related) operation fails.
	 * @param fd is an AssetFileDescriptor describing the asset to read.
	 * @param file is the file to write to.
	 */
	private static void copyAssetToFile (final AssetFileDescriptor fd, final File file) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			int count;
			byte [] data = new byte [8192];
			// Copies in 8 KB chunks until read returns -1; the finally block closes both streams
			// even when the copy throws, and any error is rethrown to the caller.
			inputStream = new BufferedInputStream (fd.createInputStream());
			outputStream = new BufferedOutputStream (new FileOutputStream (file));
			while ((count = inputStream.read (data)) != -1) {
				outputStream.write (data, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close ();
				}
				if (outputStream != null) {
					outputStream.close ();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private String photoAssetPath (int whichPhoto) {
		// Indexes the full-size file array with a grid position, so this array and the adapter's
		// index array must list photos in the same order. An empty entry yields "", which callers
		// take to mean there is nothing to save.
		String[] photoFiles = this.getResources().getStringArray (R.array.Gallery221512_photo_files);
		return (! "".equals (photoFiles [whichPhoto])) ?
			"Gallery221512/gallery_1048192_893577_221512/" + photoFiles [whichPhoto] : "";
	}

	/**
	 * Changes the photo shown on desktop screens to the selected photo.
	 */
	private void setAsWallpaper (int whichPhoto) {
		if (canSetWallpaper) {

			String assetPath;
			// Before Gingerbread, unless WallpaperSupport asks for the chooser, the asset is
			// streamed directly into WallpaperManager and the method returns; every other case
			// copies the file and hands it to a chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
			    && ! WallpaperSupport.usesSetAsChooser()) {
				// set the wallpaper directly from the asset
				assetPath = photoAssetPath (whichPhoto);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						// try-with-resources closes the asset stream once setStream returns.
						try (InputStream inputStream = this.getResources().getAssets().open (assetPath)) {
							WallpaperManager.getInstance (this).setStream (inputStream);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
 			if (canSetWallpaper) {
 	    		assetPath = photoAssetPath (whichPhoto);
 				if (assetPath != "") {
 					// canSetWallpaper is true here, so the copy is named "wallpaper" plus the
 					// asset's extension.
 					Uri uri = prepareImageUri (whichPhoto, canSetWallpaper);
 					if (uri == null) {
 						Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
 						return;
 					}
 					File file = new File (uri.getPath ());
 					String path = file.getAbsolutePath ();
 					ContentResolver resolver = getContentResolver ();
 			        String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };
 			        Uri resultUri = null;
 			        Cursor cursor = resolver.query (
 			                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
 			                    projection,
 			                    MediaStore.Images.ImageColumns.DATA + "=? ",
 			                    new String[] { path },
 			                    null );
 			        if (cursor != null && cursor.moveToFirst()) {
 			            int idCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
 			            int imageId = cursor.getInt(idCol);
 			            resultUri = Uri.withAppendedPath (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
 			        } else {
 			            if (file.exists()) {
 							ContentValues cv = new ContentValues();
 							cv.put (MediaStore.Images.ImageColumns.DATA, path);
 							resultUri = getContentResolver().insert
 													(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
 						}
 			        }
 			        if (cursor != null) {
 			            cursor.close();
 			        }
 					if (resultUri != null) {
						// ACTION_ATTACH_DATA lets the user pick an app that applies the image; the
						// grant flags pass read and write access for the URI to that app.
						Intent intent = new Intent (Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType (resultUri, "image/*");
						intent.putExtra ("mimeType", "image/*");
						intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION
											| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
 						Intent chooser = Intent.createChooser (intent, getString (R.string.set_as_chooser_title));
						// Needed because the chooser may be started as a new task.
						chooser.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity (chooser);
						} catch (ActivityNotFoundException ex) {
		 					if (WallpaperSupport.hasFallback()) {
		 						WallpaperSupport.showFallback (this);
								return;
							}
							try {
								if (assetPath != "") {
									wallpaperPending = true;
									try (InputStream inputStream = this.getResources().getAssets().open (assetPath)) {
										WallpaperManager.getInstance (this).setStream (inputStream);
									}
									getActivityTitleForAnalytics();
								}
							} catch (IOException e) {
								wallpaperPending = false;
								Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							} catch (NullPointerException e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Static, so it holds no activity reference. It binds one cell per entry of the photo index
	 * array and loads thumbnails through ImageCache.
	 */
	public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

		public PhotoIndexAdapter (Context context, final int thumbnailSize, final PhotoClickListener listener) {
			inflater = LayoutInflater.from (context);
			imageLoader = ImageCache.getInstance (context);
        	resources = context.getResources ();
        	// photoArrayId is set by its field initializer before this body runs, so it is ready
        	// here.
        	photoFiles = resources.getStringArray (photoArrayId);
        	this.thumbnailSize = thumbnailSize;
        	clickListener = listener;
	  	}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
			View view = LayoutInflater.from (parent.getContext ())
					.inflate (R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder (view, thumbnailSize, clickListener);
		}

		@Override
		public void onBindViewHolder (RecyclerView.ViewHolder rawHolder, int position) {
			String asset;
			BitmapDrawable bitmapDrawable;
			ThumbnailHolder holder = (ThumbnailHolder)rawHolder;
			if (holder != null && holder.thumbnail != null) {
				// Uses the same asset folder prefix as photoAssetPath, but with the index array's
				// file names.
				asset = "Gallery221512/gallery_1048192_893577_221512/" + photoFiles [position];
				ImageLoadCallback loadCallback = new ImageLoadCallback (holder.thumbnail, asset);
				// The tag is set before loading and cleared when the cache returns a drawable at
				// once. A null result leaves the tag set and the view to loadCallback, which was
				// built with the same view and asset.
				holder.thumbnail.setTag (asset);
				bitmapDrawable = imageLoader.loadDrawable (asset, loadCallback);
				if (bitmapDrawable != null) {
					holder.thumbnail.setImageDrawable (bitmapDrawable);
					holder.thumbnail.setTag (null);
				}
			}
		}

 		@Override
		public int getItemCount () {
			// Item count follows the index array, and each position is also the index passed to
			// openDetail and to the menu actions.
			return photoFiles.length;
		}

 		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
 					View.OnClickListener,
 					View.OnCreateContextMenuListener {

 			public ThumbnailHolder (View rawView, final int thumbnailSize, final PhotoClickListener listener) {
 				super (rawView);
 				clickListener = listener;
 				rawView.setOnClickListener (this);
 				// Both flags are static on the activity; when neither action is allowed, a long
 				// press builds no menu.
 				if (canSetWallpaper || canShare) {
 					rawView.setOnCreateContextMenuListener (this);
 				}
 				thumbnail = (ImageView) rawView.findViewById (R.id.thumbnail);
 				if (thumbnail != null) {
 					// Keeps every cell square at the size onCreate computed.
 					thumbnail.setLayoutParams (
 							new LinearLayout.LayoutParams (thumbnailSize, thumbnailSize));
 				}
 			}

 			@Override
 			public void onClick (View view) {
 				// getAdapterPosition is -1 while the list is changing; such a tap opens nothing.
 				if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
 			    	int position = getAdapterPosition();
 			    	clickListener.openDetail (position);
 				}
 			}

 			@Override
 			public void onCreateContextMenu (ContextMenu menu,
 										  View v,
 										  ContextMenu.ContextMenuInfo menuInfo) {
 		    	// The adapter position becomes the menu item id, which onContextItemSelected reads
 		    	// back as the photo index. It is NO_POSITION while the list is changing, which the
 		    	// handler ignores.
 		    	int position = getAdapterPosition();
 		    	menu.setHeaderTitle (R.string.photo_context_menu_title);
 		    	if (canSetWallpaper) {
 		    		// The group id tells onContextItemSelected which action the entry stands for.
 		    		menu.add (MenuItemGroupIds.SET_AS, position, 0, R.string.photo_context_menu_wallpaper);
 		    	}
 		    	if (canShare) {
 		    		menu.add (MenuItemGroupIds.SHARE, position, 0, R.string.photo_context_menu_share);
 		    	}
 			}

 			ImageView thumbnail = null;
 			private PhotoClickListener clickListener;
 		};

 		private ImageCache imageLoader = null;
 		private final LayoutInflater inflater;
 		int photoArrayId = R.array.Gallery221512_photo_index_files;
 		Resources resources;
 		String[] photoFiles;
 		private PhotoClickListener clickListener;
 		private int thumbnailSize;
 	}

 	@Override
 	public final void openDetail (final int whichPhoto) {
 		try {
 			// Resolves the detail activity by name; if the class cannot be loaded, the tap does
 			// nothing. CLEAR_TOP removes any activities above an existing instance, and the photo
 			// index travels under "index_position".
 			Class<?> classToLaunch = Class.forName ("com.lordeza.skyroller.Gallery221512_Content");
 			Intent intent = new Intent (this, classToLaunch);
 			intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			intent.putExtra ("index_position", whichPhoto);
 			ActivityLauncher.start (this, intent);
 		} catch (ClassNotFoundException e) {
 		}
 	}
 	@Override
 	public void onBackPressed () {
 		super.onBackPressed ();
 	}
 	@Override
 	public boolean onOptionsItemSelected (final MenuItem menuItem) {
 		return super.onOptionsItemSelected (menuItem);
 	}
 	@Override
 	public boolean onCreateOptionsMenu (final Menu menu) {
 		return super.onCreateOptionsMenu (menu);
 	}

 	/**
 	 * Handles events triggered from RecyclerView item long presses.
 	 */
 	@Override
 	public boolean onContextItemSelected (final MenuItem menuItem) {

 		int groupId = menuItem.getGroupId();
 		int itemId = menuItem.getItemId();
 		boolean handled = false;
 		// The item id holds the adapter position, so NO_POSITION means there is no photo to act
 		// on.
 		if (itemId != RecyclerView.NO_POSITION) {
 			switch (groupId) {
 			    case MenuItemGroupIds.SET_AS:
 			        if (canSetWallpaper) {
 		    			// The index is kept in a field because the permission prompt is
 		    			// asynchronous; onRequestPermissionsResult reads it to resume for the same
 		    			// photo.
 		    			permissionRequestCode = PermissionRequestCodes.STORAGE_SET_AS_WALLPAPER;
 		    			selectedItemId = itemId;
 	    				if (ContextCompat.checkSelfPermission
 					    					(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
 					    					== PackageManager.PERMISSION_GRANTED) {
 	    					setAsWallpaper (selectedItemId);
 	    				} else {
 	    					// When a rationale is due, a dialog explains the request first: OK
 	    					// asks for the permission, and Cancel drops the action.
 	    					if (ActivityCompat.shouldShowRequestPermissionRationale
 	    										(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
 						        String yesNoPrompt = getString (R.string.file_save_permission_request);
 						        DialogInterface.OnClickListener onAnswer = new DialogInterface.OnClickListener () {
 						            @Override
 						            public void onClick (DialogInterface dialog, int which) {
 						                switch (which) {
 						                    case DialogInterface.BUTTON_POSITIVE:
 					        					ActivityCompat.requestPermissions (
 					        						Gallery221512.this,
 					        						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
 					        						permissionRequestCode);
 						                        break;

 						                    case DialogInterface.BUTTON_NEGATIVE:
 						                        break;
 						                }
 						            }
 						        };
						        AlertDialog.Builder builder = new AlertDialog.Builder (this);
						        builder.setMessage (yesNoPrompt)
						                .setPositiveButton (android.R.string.ok, onAnswer)
						                .setNegativeButton (android.R.string.cancel, onAnswer)
						                .create().show();
 	    					} else {
 	    						ActivityCompat.requestPermissions (this,
 	    								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
 	    								PermissionRequestCodes.STORAGE_SET_AS_WALLPAPER);
 	    					}
 	    				}
 			        }
 			        handled = true;
 				    break;

 				// Group 2 is consumed without doing anything.
 				case 2:
 					// no action for this group
 					handled = true;
 					break;

 				case MenuItemGroupIds.SHARE:
 					if (canShare) {
						Intent intent = null;
 						if (canShare) {
 							Intent sendIntent = new Intent (Intent.ACTION_SEND);
 							sendIntent.setType ("image/jpeg");

 							String assetPath = photoAssetPath (itemId);
 							if (assetPath != "") {
 								// Shares a content URI naming the asset path under the app's
 								// FileAssetProvider authority, so sharing needs no copy and no
 								// storage permission.
 								Uri uri = Uri.parse ("content://com.lordeza.skyroller.provider.FileAssetProvider/"
 															+ assetPath);
 								sendIntent.putExtra (Intent.EXTRA_STREAM, uri);
 								intent = Intent.createChooser (sendIntent, getString (R.string.share_using));
 							}
 						}
						if (intent != null) {
 							startActivity (intent);
 						}
 					}
 					handled = true;
 					break;
 			}
 		}
 		// Only groups not matched above fall through to the base class.
 		if (!handled) {
 			handled = super.onContextItemSelected (menuItem);
 		}
 		return handled;
	}

 	@Override
   	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
   		// Other request codes belong to the base activity.
   		if (requestCode != PermissionRequestCodes.STORAGE_SET_AS_WALLPAPER) {
   			super.onRequestPermissionsResult (requestCode, permissions, grantResults);
       	} else {
   			// grantResults can be empty when the request is interrupted; only an actual grant
   			// resumes the wallpaper action.
   			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
   				setAsWallpaper (selectedItemId);
   			}
   		}
   	}

 	/**
 	 * Context-menu group ids read back in onContextItemSelected; 1 and 3 mark the two actions.
 	 */
 	private static final class MenuItemGroupIds {
 		private static final int SET_AS = 1;
 		private static final int SHARE = 3;
 	}
 	private static final class PermissionRequestCodes {
 		private static final int STORAGE_SET_AS_WALLPAPER = 2;
 	}
 	/**
 	 * Set before the rationale dialog so its OK button requests the permission with this code.
 	 */
 	int permissionRequestCode;
 	private int selectedItemId;
 	private static boolean canShare = true;
 	private static AndromoActivity.ParentLookup parentLookup = new AndromoActivity.ParentLookup();
 	/**
 	 * -1 means not yet loaded; onCreate fills it from DisplaySettings.
 	 */
 	int displayMode = -1;
}
