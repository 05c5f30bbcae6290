/*
 * Shows places on a map. Each refresh updates the region header, loads the tile overlay for the
 * current map region, and restarts a cursor loader that queries venue pins for the current zoom
 * and visible bounds. A tile download listener is registered only between onResume and onPause,
 * and it rewrites the header with download progress. Loader results are handed to populateMapPins,
 * and the loading indicator is hidden when they arrive.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.SqlCursorLoader;

public class Places_F extends MapExtended_F implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final int LOADER_PINS = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Skips the action bar setup and the first map draw when the map object is unavailable.
		if (mMap != null) {
			displaySplitActionBar();
			cleanMapAndShow();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// add listeners
		MapTileDownloader.getInstance().addListener(mTileDownloadListener);

	}

	@Override
	public void onPause() {
		super.onPause();

		// remove listeners
		MapTileDownloader.getInstance().removeListener(mTileDownloadListener);
	}

	@Override
	public void cleanMapAndShow() {
		// Sets up the split action bar before the base class clears and redraws the map.
		displaySplitActionBar();
		super.cleanMapAndShow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		displaySplitActionBar();
	}

	@Override
	protected int getMapRegionSerial() {
		return MapRegion.getCurrentMapRegionSerial(getActivity());
	}

	@Override
	protected void refreshMap() {
		// Updates the header, then the overlay, then restarts the pins loader, which reads the
		// camera as it stands at that moment.
		String currentOverlayUrl = MapRegion.getCurrentOverlayUrl(getActivity());
		setMapRegionHeaderTitle();
		populateOverlay(currentOverlayUrl);
		launchMapPinsLoader();

	}

	/**
	 * The callbacks hop to the UI thread before touching views, and they do nothing while the
	 * activity is missing or finishing.
	 */
	protected MapTileDownloader.MapOverlayDownloadListener mTileDownloadListener = new MapTileDownloader.MapOverlayDownloadListener() {

		@Override
		public void onProgress(String overlayUrl, final int progress) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				// Shows per-overlay progress only when the download belongs to the overlay
				// currently displayed.
				if (mTileOverlayUrl != null && mTileOverlayUrl.equals(overlayUrl)) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String headerTitle = getMapRegionHeaderTitle();
							// The header title is null when there is a single map region, so no
							// progress text is written then.
							if (headerTitle != null) {
								TextView headerTitleTV = (TextView) getView().findViewById(R.id.map_header_title);
								headerTitleTV.setText(headerTitle + " - Downloading (" + progress + "%)");
							}
						}
					});
				}
			}
		}

		@Override
		public void onUpdate(final int inProgress, final int inQueue) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// With nothing in progress or queued, the plain region header is restored;
						// otherwise "Downloading..." is appended to it.
						if (inProgress + inQueue == 0) {
							setMapRegionHeaderTitle();
						} else {
							TextView headerTitleTV = (TextView) getView().findViewById(R.id.map_header_title);
							headerTitleTV.setText(getMapRegionHeaderTitle() + " - Downloading...");
						}
					}
				});
			}
		}
	};

	private String getMapRegionHeaderTitle() {
		String currentMapRegionNameHeader = null;
		// A subtitle is returned only when more than one map region exists; the resulting null
		// makes setMapRegionHeaderTitle hide the header.
		if (MapRegion.getCount() > 1) {
			currentMapRegionNameHeader = MapRegion.getCurrentMapRegionNameSubtitle(getActivity());
		}
		return currentMapRegionNameHeader;
	}

	private void setMapRegionHeaderTitle() {
		String currentMapRegionNameHeader = getMapRegionHeaderTitle();
		if (!TextUtils.isEmpty(currentMapRegionNameHeader)) {
			TextView headerTitle = ((TextView) getView().findViewById(R.id.map_header_title));
			headerTitle.setVisibility(View.VISIBLE);
			headerTitle.setText(currentMapRegionNameHeader);
		} else
			((TextView) getView().findViewById(R.id.map_header_title)).setVisibility(View.GONE);
	}

	private void populateOverlay(String currentOverlayUrl) {
		int mapRegionSerial = MapRegion.getCurrentMapRegionSerial(getActivity());
		populateOverlayFromMapRegionSerial(currentOverlayUrl, mapRegionSerial);
	}

	private void launchMapPinsLoader() {
		// restartLoader discards any earlier pins query, so each refresh uses the camera position
		// at the time of the call.
		getLoaderManager().restartLoader(LOADER_PINS, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SqlCursorLoader loader = null;
		String sql = "";
		String[] selectionArgs = null;
		switch (id) {
		case LOADER_PINS:
			// Zoom, visible bounds and region serial are captured when the loader is created, and
			// the pins query is limited to them.
			CameraPosition cameraPosition = mMap.getCameraPosition();
			float zoomLevel = cameraPosition.zoom;

			LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
			int currentMapRegionSerial = MapRegion.getCurrentMapRegionSerial(getActivity());

			loader = Venue.placesCursorLoader(getActivity(), null, currentMapRegionSerial, zoomLevel, latLngBounds);
			break;

		default:
			break;
		}

		if (loader == null) {
			if (sql != null) {
				loader = new SqlCursorLoader(getActivity(), Database.getDB().getSQLiteDatabase(), sql, selectionArgs);
			} else {
				loader = null;
			}
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// stop loading indicator
		hideActivityIndicator();
		switch (cursorLoader.getId()) {
		case LOADER_PINS:
			populateMapPins(cursor);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
