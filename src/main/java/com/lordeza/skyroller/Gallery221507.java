/*
 * Shows a grid of photo thumbnails read from app assets and opens a detail screen when one is
 * tapped. A long press opens a context menu with wallpaper and share actions. Wallpaper first
 * checks the storage-write permission, then either streams the asset straight into
 * WallpaperManager or copies it to the public Pictures folder, registers it in MediaStore and
 * offers a "set as" chooser. A receiver registered in onCreate and unregistered in onDestroy shows
 * a success toast only while wallpaperPending is set, and contextItemPosition carries the chosen
 * photo across the asynchronous permission request.
 */
package com.lordeza.skyroller;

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
import android.content.res.AssetManager;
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

public class Gallery221507 extends AndromoActivity implements PhotoClickListener
{
	/**
	 * Not changed anywhere in this class; it gates both the share menu entry and whether cells get
	 * a context menu at all.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads, so the feature check is not re-run per activity
	 * instance.
	 */
	private static boolean wallpaperEnabled = !FeatureChecks.isWallpaperDisabled();
	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult to tell a wallpaper
	 * permission result from others.
	 */
	private static final int WALLPAPER_GRANT_REQUEST_CODE = 2;

	
	/**
	 * Static, so one instance is shared by every instance of this activity; only isParentReachable
	 * uses it.
	 */
	private static ParentLookup navigationHelper = new ParentLookup();

	
	private Uri prepareWallpaperUri(int position, boolean isWallpaper) {
		// Find a unique filename 
		String assetPath = getPhotoPath(position);
		File dstFile = null;
		Uri dstAttachmentFileUri = null;
		// An empty path comes from a blank entry in the photo array; nothing is copied and null is
		// returned.
		if( assetPath != "") {
			Uri attachmentFileUri = Uri.parse(assetPath);
			if( attachmentFileUri != null ) {
				
				// For an asset path such as "Gallery221507/.../a.jpg" this yields "a.jpg"; a name
				// without a dot falls back to ".jpg" below.
				String originalFilename = attachmentFileUri.getLastPathSegment();
				String sourceFileExtension = originalFilename.lastIndexOf(".") < 0 ? ".jpg" : originalFilename.substring(originalFilename.lastIndexOf("."));
			
				String defaultFileBaseName;
				String sourceFileExtentionforName;
			
				if( isWallpaper  ) {
					defaultFileBaseName = "wallpaper";
					if( originalFilename == null || "".equals(originalFilename) ) {
						sourceFileExtentionforName = ".jpg";
					}
					else {
						sourceFileExtentionforName = originalFilename.lastIndexOf(".") < 0 ? ".jpg" : originalFilename.substring(originalFilename.lastIndexOf("."));
						defaultFileBaseName = "wallpaper";
					}
				}
				else {
					if( originalFilename == null || "".equals(originalFilename) ) {
						defaultFileBaseName = "image";
						sourceFileExtentionforName = ".jpg";
					}
					else {
						defaultFileBaseName = originalFilename;
						sourceFileExtentionforName = originalFilename.lastIndexOf(".") < 0 ? ".jpg" : originalFilename.substring(originalFilename.lastIndexOf("."));
					}
				}	
				File publicPictureDirectory;
				// getExternalStoragePublicDirectory needs API 8; older devices build the same
				// Pictures path by hand under the storage root.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
					publicPictureDirectory =  new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sky Roller 2" );
				}
				else {
					String picturesDirectoryName = File.separator + "Pictures" + File.separator + "Sky Roller 2";
					publicPictureDirectory =  new File( Environment.getExternalStorageDirectory() + picturesDirectoryName );
				}
			
				// The mkdirs result is not checked; if the folder still does not exist, opening
				// the output file throws an IOException and the method returns null.
				if( !publicPictureDirectory.exists() ) {
					publicPictureDirectory.mkdirs();
				}
				
				String pictureDirectoryPath = publicPictureDirectory.getAbsolutePath();

				String dstAttachmentFileName = null;
				if( pictureDirectoryPath != null ) {
					dstAttachmentFileName = uniqueFileUri(pictureDirectoryPath, defaultFileBaseName, sourceFileExtentionforName);
				}
				
				if( dstAttachmentFileName != null ) {
					dstAttachmentFileUri = Uri.parse(dstAttachmentFileName);
					if( dstAttachmentFileUri != null ) {
						dstFile = new File(dstAttachmentFileUri.getPath());
					}
				}
				if( dstFile != null ) {
					try {
						AssetManager assetManager = getResources().getAssets();
						// openFd works only for assets stored uncompressed in the APK. Otherwise
						// it throws IOException, which is caught below, and null is returned.
						AssetFileDescriptor assetDescriptor = assetManager.openFd(assetPath);
						copyAssetToFile(assetDescriptor, dstFile);
						
						// The scan makes the copy visible in MediaStore; applyWallpaper then looks
						// it up by path and inserts a row itself if the scan has not finished.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstAttachmentFileUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy yields null, which applyWallpaper turns into a failure
						// toast.
						dstAttachmentFileUri = null;
					}
				}
			}
		}
		
		return dstAttachmentFileUri;
	}
	
	
	private static String uniqueFileUri(String targetDirectory, String prefix, String suffix) {	
		
		String candidate = prefix + suffix;
		File candidateFile = new File(targetDirectory, candidate);
		int ordinal = 0;
		while( candidateFile.exists() ) {
			ordinal ++;
			candidate = prefix + ordinal + suffix;
			candidateFile = new File(targetDirectory, candidate);
		}
		
		return "file://" + targetDirectory + File.separator + candidate;
	}

	
	/**
	 * Streams the asset through an 8 KB buffer into destFile and closes both streams in finally.
	 * Closing the BufferedOutputStream flushes the last partial buffer, so the file is complete
	 * only after close. Any IOException is logged and rethrown to prepareWallpaperUri.
	 */
	private static void copyAssetToFile(AssetFileDescriptor srcFileDescriptor, File destFile) throws IOException {
		
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
		try {
			byte[] buffer = new byte[8192];
			
			inputStream = new BufferedInputStream(srcFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream( new FileOutputStream(destFile) );
			
			int nread = 0;

			// read returns -1 at end of stream and may fill less than the buffer, so only the
			// first nread bytes are written each pass.
			while( (nread = inputStream.read(buffer)) != -1 ) {
				outputStream.write(buffer,0,nread);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if( inputStream != null )
					inputStream.close();
				if( outputStream != null )
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}		
		
	}
	
	
	
	
    /**
     * -1 means "not yet read"; onCreate fills it from DisplaySettings only when it still holds -1.
     */
    int cachedPreference = -1;
	
    /**
     * Maps a grid position to an asset path using the full-size photo array, while the adapter
     * draws thumbnails from a separate index array at the same position. Both arrays must
     * therefore share order and length. A blank entry yields "", which every caller tests before
     * using the path.
     */
    private String getPhotoPath(int position) {
    	Resources res = getResources();
        String[] index = res.getStringArray( R.array.Gallery221507_photo_files );
        
        String viewPath = "";
        if( !"".equals(index[position]) ) {
	    	viewPath = "Gallery221507/gallery_1048192_893577_221507/" + index[position];
        }    	
        return viewPath;
    }
    
    
    /**
     * Sets the photo at position as wallpaper. Before Gingerbread, unless the set-as chooser is
     * configured, it streams the asset straight into WallpaperManager. Otherwise it copies the
     * asset to a public file, finds or creates its MediaStore row and launches an ATTACH_DATA
     * chooser. When no activity can take the chooser, it shows the fallback if one exists, else
     * streams directly.
     */
    private void applyWallpaper(int position) {
		if( wallpaperEnabled ) {
			if( (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.usesSetAsChooser() ) {
				
				String drawablePath = getPhotoPath(position);
				if( drawablePath != "" ) {
					try {
						// Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast triggered
						// by the change finds it true and shows the success toast. It is cleared
						// on IOException so a later unrelated change does not toast.
						wallpaperPending = true;
						AssetManager assetManager = getResources().getAssets();
						// try-with-resources closes the asset stream whether or not setStream
						// succeeds.
						try (InputStream ims = assetManager.open( drawablePath )) {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(ims);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e)  {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				if( wallpaperEnabled ) {
					
					String assetPath = getPhotoPath(position);
					if( assetPath != "" ) {
			
						Uri photoMediaUri = null;
			
						// wallpaperEnabled is true on this path, so the copy is named "wallpaper"
						// plus the source extension.
						Uri dataUri = prepareWallpaperUri(position, wallpaperEnabled);
						if( dataUri == null ) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
			
						File wallpaperFile = new File(dataUri.getPath());
						String filePath = wallpaperFile.getAbsolutePath();
						ContentResolver cr = getContentResolver();
						// Looks up the copied file's row by its absolute path in the DATA column.
						// The scan broadcast may not have finished, so when no row is found a row
						// is inserted directly, provided the file exists.
						Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] {MediaStore.Images.Media._ID},
							MediaStore.Images.Media.DATA + "=? ",
							new String[] {filePath}, null);
						if (c != null && c.moveToFirst()) {
							int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
							photoMediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} 
						else if ( wallpaperFile.exists() ) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							photoMediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// The cursor is closed on both lookup outcomes before the Uri is used.
						if( c != null ) {
							c.close();
						}
						
						if( photoMediaUri != null ) {
							// ATTACH_DATA with an image type lets other apps offer "set as"
							// actions. The flags grant the chosen app access to the MediaStore
							// Uri.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(photoMediaUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							
							Intent chosenIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			  
							// Needed to start the chooser as a new task.
							chosenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							getActivityTitleForAnalytics();
							
							try {
								startActivity(chosenIntent);
							} catch (ActivityNotFoundException e) {
								// Reached when no activity can handle the chooser intent; the
								// direct-stream branch below repeats the old-device path,
								// including setting and clearing wallpaperPending.
								if( WallpaperSupport.hasFallback() ) {
									WallpaperSupport.showFallback(this);
								}
								else {
									try {
										if( assetPath != "" ) {
											try {
												wallpaperPending = true;
												AssetManager assetManager = getResources().getAssets();
												try (InputStream ims = assetManager.open( assetPath )) {
													WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
													wallpaperManager.setStream(ims);
												}
												getActivityTitleForAnalytics();
											} catch (IOException ee)  {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}																
									}
									catch (NullPointerException f) {
									}		
								}
							}
						}
					
					}
				}
			}
		}
			   
    }
    
    /**
     * An inner class so it can read and clear the activity's wallpaperPending. Wallpaper changes
     * not started here arrive while the flag is false and are ignored; clearing it limits each
     * request to one toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if( wallpaperPending ) { 
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
        	}
        }
    }     
    
    
	/**
	 * Supplies the parent activity class names from a resource array for the base class's
	 * navigation.
	 */
	@Override
	public String[] getParentClassNamesArray() {
        return getResources().getStringArray(  R.array.activity_000_classes );
	}

	
	/**
	 * Starts the detail activity, looked up by class name, with the tapped position in
	 * "index_position". CLEAR_TOP closes any activities above an existing instance of it. A
	 * ClassNotFoundException is swallowed, so the tap then does nothing.
	 */
	@Override
	public final void openDetail(int selectedIndex) {
		Class actualActivity;
		try {
			Intent intent;
			actualActivity = Class.forName( "com.lordeza.skyroller.Gallery221507_Content" );
            intent = new Intent(this, actualActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", selectedIndex);
            ActivityLauncher.start(this, intent);
		} catch (ClassNotFoundException e1) {
		}
	}

	
	@Override
	protected boolean isDetailActivity() {
		// Marks this as the index screen rather than a single-photo screen.
		return false;
	}

	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	
	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared ParentLookup with the fixed key "material".
		return navigationHelper.isReachable(this, "material") ;
	}	

	
	@Override
	protected String getActivityTitleForAnalytics() {
		// Title reported to analytics; the wallpaper paths also call it without using the result.
		return this.getString(R.string.Gallery221507_activity_title);
	}

	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	
	/**
	 * Held in a field so the same object is registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Written by applyWallpaper and read and cleared by WallpaperChangeReceiver; the receiver is
	 * registered without a handler, so both run on the main thread.
	 */
	private boolean wallpaperPending = false;
	protected RecyclerView recyclerView;	
	/**
	 * Both are computed in onCreate from the display size and stay 0 if the layout has no recycler
	 * view.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	PhotoAdapter adapter;
	/**
	 * Fixed at 1, which selects the grid layout and spacing decoration; 0 or any other value gives
	 * a vertical list.
	 */
	private int layoutType = 1;
	protected RecyclerView.LayoutManager layoutManager;
	
	
    /**
     * Supplies one cell per entry of the thumbnail index array. Each bind builds the asset path,
     * tags the ImageView with it and asks the shared ImageCache for the drawable, passing an
     * ImageLoadCallback for the same view and path. Clicks and context menus are forwarded to the
     * listener given at construction.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
    	private final LayoutInflater inflater;
    	String[] photoFiles;
        Resources resources;
        private ImageCache imageCache = null;
        /**
         * Thumbnail array, distinct from the full-size array that getPhotoPath reads, yet indexed
         * by the same positions.
         */
        int fileArrayId = R.array.Gallery221507_photo_index_files;
        private int thumbnailSize;
        private PhotoClickListener clickListener;
        

        public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray( fileArrayId );
            thumbnailSize = size;
            clickListener = listener;
        }

        /// RecyclerView.Adapter methods

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The null checks skip cells whose layout lacks a thumbnail view.
            final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                String itemName = "Gallery221507/gallery_1048192_893577_221507/" + photoFiles[ position ];
            	ImageLoadCallback callback = new ImageLoadCallback( viewHolder.thumbnail, itemName );
            	
                viewHolder.thumbnail.setTag(itemName);
            	// A non-null result is shown at once and the tag is cleared. On null the view
            	// keeps its tag and the image is left to the callback.
            	BitmapDrawable drawable = imageCache.loadDrawable(itemName, callback);
            	if (drawable != null) {
            		viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
            	}
            }
        }
        

        /**
         * Inflated without attaching, since RecyclerView adds the cell itself. Every holder gets
         * the same square size and click listener.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }

        /**
         * Simple view holder for the grid cell
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * Null when the inflated cell has no R.id.thumbnail view; binding then skips the cell.
             */
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            /**
             * The context menu is only registered when at least one action is enabled, so a long
             * press otherwise shows nothing. The thumbnail is sized to a size-by-size square, so
             * cells tile the grid columns computed in onCreate.
             */
            public PhotoViewHolder(View view, int size, PhotoClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                if( wallpaperEnabled || shareEnabled ) {
                	view.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
            	if( thumbnail != null ) {
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            	}
            }

            @Override
            public final void onClick(View view) {
                // getAdapterPosition is -1 while the list is changing; such a tap opens nothing.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int photoId = getAdapterPosition();
					listener.openDetail(photoId);
                }
            }
            
            /**
             * Encodes the adapter position as the item id and the action as the group id (1
             * wallpaper, 3 share); onContextItemSelected decodes both. A position of -1 during
             * list changes is rejected there.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            	int photoId = getAdapterPosition();
            	menu.setHeaderTitle(R.string.photo_context_menu_title);
            	if( wallpaperEnabled ) {
                	menu.add(1, photoId, 0, R.string.photo_context_menu_wallpaper);
            	}
            	if( shareEnabled ) {
                	menu.add(3, photoId, 0, R.string.photo_context_menu_share);
            	}
            }
            
        }
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver,wallpaperChangeFilter);
		
        if( cachedPreference == -1 ) {
        	cachedPreference = DisplaySettings.getDisplayMode(this);
        }

        	setToolbarTitle(R.string.Gallery221507_activity_title);

        
		
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        
        if( recyclerView != null ) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
        	
            // Portrait 1080x1920: min(360, 640)=360, 1080/360=3 columns, no round-up, size 360.
            // Landscape 1920x1080: min(640, 360)=360, 1920/360=5 by integer division but 5.33
            // exactly, so 6 columns, then size 1920/6=320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up so cells shrink to fill the width rather than leave a gap
            // wider than a cell.
            if( columnCount < (double)display.getWidth() / thumbnailSize ) {
            	columnCount ++;
            }
            // Recomputed so columnCount cells span the width, leaving at most an integer-division
            // remainder.
            thumbnailSize = display.getWidth() / columnCount;
            
            recyclerView.setHasFixedSize(true);
            switch( layoutType ) {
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
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if( layoutType == 1 ) {
            	// Spacing is added only in grid mode.
            	recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
		
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		
		AdLoader.loadAd(this, adLayout);		
		
	}

		
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    unregisterReceiver(wallpaperReceiver);
	}
	
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	private int savedPosition = -1;
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
	}	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

	
	@Override
	protected void onPause() {
	    super.onPause();
	}

	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		
		AdLoader.loadAd(this, adLayout);		
		
	}	
	

    /**
     * Set before the rationale dialog, whose OK button reads it when requesting the permission.
     */
    int permissionRequestCode;
	/**
	 * Keeps the chosen photo position while the permission request is pending, for
	 * onRequestPermissionsResult.
	 */
	private int contextItemPosition;

    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	int itemPosition = item.getItemId();
    	if( itemPosition != RecyclerView.NO_POSITION ) {
    		switch( item.getGroupId() ) {
    		case 1:
    			if( wallpaperEnabled ) {
    				permissionRequestCode = WALLPAPER_GRANT_REQUEST_CODE;
    				contextItemPosition = itemPosition;
    				String  fileSavePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    				int permissionCheck = ContextCompat.checkSelfPermission(this, fileSavePermission );
    				
    				// Without the permission, it either shows a rationale dialog or requests
    				// directly, then returns. The wallpaper is applied later in
    				// onRequestPermissionsResult; declining the dialog ends the action.
    				if( permissionCheck != PackageManager.PERMISSION_GRANTED ) {
    					if( ActivityCompat.shouldShowRequestPermissionRationale(this, fileSavePermission) ) {
    						String request = getString(R.string.file_save_permission_request);
    						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    		                	    @Override
    		                	    public void onClick(DialogInterface dialog, int which) {
    		                	        switch (which){
    		                	        case DialogInterface.BUTTON_POSITIVE:
    		                	        	ActivityCompat.requestPermissions(Gallery221507.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode );
    		                	            break;
    		                	        case DialogInterface.BUTTON_NEGATIVE:
    		                	            break;
    		                	        }
    		                	    }
    		                	};
    						AlertDialog.Builder builder = new AlertDialog.Builder(this);
    						builder.setMessage(request).setPositiveButton(android.R.string.ok, dialogClickListener)
    						    .setNegativeButton(android.R.string.cancel, dialogClickListener).create()
    						       .show();
    					}
    					else {
    						ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WALLPAPER_GRANT_REQUEST_CODE);
    						
    					}
    					
    					return true;
    				}
    				// Reached only when the permission is already granted, so the wallpaper is
    				// applied immediately.
    				applyWallpaper(contextItemPosition);
    			}
    			break;
    		// Group 2 has no action here but is still reported as handled.
    		case 2:
    			
    			break;
    		case 3:
    			if( shareEnabled ) {
    				
    				Intent shareIntent = null;
    				if( shareEnabled ) {
    					shareIntent = new Intent(Intent.ACTION_SEND);
    					shareIntent.setType("image/jpeg");
    					String assetPath = getPhotoPath(itemPosition);
    					if( assetPath != "" ) {
    						// Points at the app's FileAssetProvider with the asset path appended,
    						// so the receiving app reads the asset through the provider without a
    						// copy. The type stays "image/jpeg" whatever the file's extension.
    						Uri uri = Uri.parse("content://com.lordeza.skyroller.provider.FileAssetProvider/" + assetPath);
    						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    						shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
    					}
    					else {
    						shareIntent = null;
    					}
    				}
    					
    				// With an empty asset path nothing starts, and the method still returns true
    				// after the switch.
    				if( shareIntent != null ) {
    		 			startActivity(shareIntent);
    					return true;
    				}
    			}
    			break;
    		default:
    			return super.onContextItemSelected(item);
    		}    		
    		return true;
    	}
    	return super.onContextItemSelected(item);    		
    }

	
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {

        // Only the first result is checked because exactly one permission was requested; the
        // position comes from contextItemPosition saved before the request.
        if (requestCode == WALLPAPER_GRANT_REQUEST_CODE) {
            // Request for file save permission.
            if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            	applyWallpaper(contextItemPosition);
            }
        }
        else {
        	// Other request codes are left to the base class.
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        	
        }
    }	
	

}
