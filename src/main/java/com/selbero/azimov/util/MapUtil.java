package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Places_GMap_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PersistentStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Map utilities
 * 
 */
public class MapUtil {
	/**
	 * Class load reads external storage once, so osmdroidFolder keeps the path found at that
	 * moment for the life of the process.
	 */
	public static final String TAG = "MapUtil";

	// external storage folder for icds and pids structure (map overlay and
	// tiles)
	public static final String osmdroidFolder = Environment.getExternalStorageDirectory().toString() + File.separator + "osmdroid" + File.separator;

	// extension file used in map overlays
	public static final String assetsOverlayExtension = ".mp3";

	// hash list for checking if map overlay already exist
	public static final HashMap<Integer, File> mapOverlayList = new HashMap<Integer, File>();

	/**
	 * Rescales a map marker icon
	 * 
	 * @param context
	 *            context
	 * @param drawable
	 *            the bitmap image to be resized
	 * @return the new resized drawable
	 */
	public static Bitmap prepareDrawableMapMarker(Context context, Bitmap drawable) {
		// Keeps the aspect ratio by scaling both axes by the same factor, taken from the larger
		// side. For example, if imgSize is 80, a 200x100 bitmap gives scale 0.4 and comes out
		// 80x40.
		final int originWidth = drawable.getWidth();
		final int originHeight = drawable.getHeight();

		final int originDimensions = Math.max(originWidth, originHeight);

		// scales the larger side to 40dp
		final float imgSize = 40 * context.getResources().getDisplayMetrics().density;

		final float newScale = imgSize / (float) originDimensions;

		final Matrix matrix = new Matrix();
		matrix.postScale(newScale, newScale);

		return Bitmap.createBitmap(drawable, 0, 0, originWidth, originHeight, matrix, true);
	}

	/**
	 * Returns the osmdroid zip file path for the current pid
	 * 
	 * @return the file path
	 */
	public static String getOsmdroidFileName() {
		// For example, pid "abc" gives the osmdroid folder followed by "abc.zip".
		String pid = Model.CONTEXT.getString(R.string.pid);
		return osmdroidFolder + pid + ".zip";
	}

	/**
	 * Returns the current map overlay file name
	 * 
	 * @return the file name
	 */
	public static String getOverlayFileName() {
		return Settings.getString("overlay_file_name", Model.getPid(Model.CONTEXT));
	}

	/**
	 * Check if map overlay file exist
	 * 
	 * @return true if overlay file exist, false otherwise
	 */
	public static boolean isMapOverlayReady() {
		boolean ready = true;
		// Every entry is checked even after one fails. A null file or an empty or missing one
		// (length 0) marks the overlay as not ready.
		for (File file : mapOverlayList.values()) {
			try {
				if (file == null || file.length() <= 0) {
					ready = false;
				}
			} catch (Exception e) {
				Logger.e("isMapOverlayReady", e.toString());
			}
		}
		return ready;
	}

	/**
	 * Checks if apkfileSize is different from sdcardFileSize
	 * 
	 * @param overlayFile
	 * @param assetsFileSize
	 * @return true if is different, false if they are equals
	 */
	public static boolean isFileSizeDifferent(File overlayFile, long assetsFileSize) {
		boolean isDifferent = false;

		long overlaySize;
		try {
			// A missing file always counts as different. An asset size of -1 from a failed read
			// also never matches an existing file's length, so the copy is tried. An exception
			// leaves the result false.
			if (overlayFile.exists()) {
				overlaySize = overlayFile.length();

				if (assetsFileSize != overlaySize) {
					isDifferent = true;
				}
			} else {
				isDifferent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isDifferent;
	}

	/**
	 * Initialise the map overlay - copies zips to the external storage
	 * 
	 * @param context
	 */
	public static void initMapOverlay(Context context) {
		// get overlay folder from settings
		final String overlayFile = getOverlayFileName();
		final AssetManager assetManager = context.getAssets();
		String[] zipFiles = null;

		// read assets
		try {
			zipFiles = assetManager.list("");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// loop all resource files
		for (String fileName : zipFiles) {
			// Assets are matched by the overlay name prefix and the .mp3 extension. openFd below
			// only works on assets stored uncompressed in the APK, which .mp3 files are by
			// default.
			if (fileName.startsWith(overlayFile) && fileName.endsWith(assetsOverlayExtension)) {
				// get the external storage file
				final File overlayOnSDcard = new File(osmdroidFolder + overlayFile + ".zip");
				long apkFileSize = -1L;

				try {
					final AssetFileDescriptor assetFile = assetManager.openFd(fileName);

					apkFileSize = assetFile.getLength();
					assetFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// check if it already exist
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && isFileSizeDifferent(overlayOnSDcard, apkFileSize)) {
					InputStream in = null;
					OutputStream out = null;
					try {
						// stream the files
						in = assetManager.open(fileName);
						// FileOutputStream fails if the folder is missing, so the folders are
						// created first. The false argument truncates any older file.
						overlayOnSDcard.getParentFile().mkdirs();
						out = new FileOutputStream(overlayOnSDcard, false);
						DataUtil.streamFromStream(out, in);

						in.close();
						out.flush();
						out.close();

						Log.i(TAG, "New Map Overlay initialised");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (in != null) {
								in.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Save a custom pin in map
	 * 
	 * @param context
	 * @param title
	 * @param pinLatLon
	 * @param category
	 */
	public static long saveMyPin(final Context context, String title, LatLng pinLatLon, String category) {
		// save and get id
		final PersistentStorage storage = new PersistentStorage();
		storage.open(context);
		// Coordinates are stored as their String.valueOf text. The returned id is what eraseMyPin
		// takes.
		final String latitude = String.valueOf(pinLatLon.latitude);
		final String longitude = String.valueOf(pinLatLon.longitude);
		final long id = storage.addUserLocation(title, latitude, longitude, category);
		storage.close();
		return id;
	}

	/**
	 * Removes a custom pin
	 * 
	 * @param context
	 * @param id
	 */
	public static void eraseMyPin(final Context context, long id) {
		final PersistentStorage storage = new PersistentStorage();
		storage.open(context);
		storage.removeUserLocation(id);
		storage.close();
	}

	/**
	 * Returns the maps activity
	 * 
	 * @return
	 * @see Places_GMap_Activity
	 */
	public static Class getPlacesGMapActivity() {
		// is a custom class
		final String strClass = Settings.getString("class_places_gmap_activity");

		// A null or empty setting falls back to the default activity.
		if (!TextUtils.isEmpty(strClass)) {
			return Util.getClassFromString(strClass);
		}

		return Places_GMap_Activity.class;
	}
}
