package com.selbero.azimov.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.selbero.azimov.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Map tile overlays drawn from the tile packages that MapTileDownloader unzips into the
 * overlays folder. A package holds tiles as {zoom}/{x}/{y}.png (or .jpg).
 */
public class MapOverlaysUtils {

	private static final String TAG = "MapOverlaysUtils";

	private static final int TILE_SIZE = 256;

	/** the colour under an overlay of a region at sea */
	private static final int OCEAN_COLOR = Color.rgb(0xA5, 0xBF, 0xDD);

	private static final float Z_INDEX_BACKGROUND = 0f;
	private static final float Z_INDEX_OVERLAY = 1f;

	/**
	 * @return the folder tile packages are downloaded and unzipped to, ending with a separator;
	 *         it exists (a download writes its file straight into it)
	 */
	public static String getOverlaysFolder(Activity activity) {
		File folder = new File(Model.getAppFolder(activity), "overlays");
		folder.mkdirs();
		return folder.getPath() + File.separator;
	}

	/**
	 * Shows the tiles of the folder over the map.
	 */
	public static TileOverlay setTileOverlay(GoogleMap map, final String tilesFolder) {
		return map.addTileOverlay(new TileOverlayOptions().zIndex(Z_INDEX_OVERLAY).tileProvider(new TileProvider() {
			@Override
			public Tile getTile(int x, int y, int zoom) {
				for (String extension : new String[] { ".png", ".jpg" }) {
					File file = new File(tilesFolder, zoom + File.separator + x + File.separator + y + extension);
					if (file.exists()) {
						try {
							return new Tile(TILE_SIZE, TILE_SIZE, read(file));
						} catch (IOException e) {
							Logger.e(TAG + ".getTile( " + file + " )", e.toString());
						}
					}
				}
				return NO_TILE;
			}
		}));
	}

	/**
	 * Covers the map with the ocean colour, under the overlay.
	 */
	public static TileOverlay setTileOverlayBackground(GoogleMap map) {
		Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(OCEAN_COLOR);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		bitmap.recycle();
		final Tile ocean = new Tile(TILE_SIZE, TILE_SIZE, png.toByteArray());
		return map.addTileOverlay(new TileOverlayOptions().zIndex(Z_INDEX_BACKGROUND).tileProvider(new TileProvider() {
			@Override
			public Tile getTile(int x, int y, int zoom) {
				return ocean;
			}
		}));
	}

	private static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
