/*
 * Downloads zipped map overlay packages through a shared work queue, unzips each into the overlays
 * folder and remembers the unzipped folder in Prefs. A later request for the same url is then
 * answered from Prefs without downloading. download() drops a url already in progress and answers
 * malformed urls and offline devices with null. Otherwise it queues a FileDownloader whose
 * onFinish unzips, stores the folder, calls the string listener, frees the url and updates
 * listeners. Registered listeners get running and queued task counts after each step, and percent
 * progress while a file downloads.
 */
package com.selbero.azimov.services;

import android.app.Activity;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFileDownloadingListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.NetworkUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MapTileDownloader extends WorkQueue {

    /**
     * Created lazily by getInstance and shared by every caller, so the listeners and the
     * in-progress list are global.
     */
    private static MapTileDownloader instance;

    public static interface MapOverlayDownloadListener {
        public void onUpdate(int inProgress, int queued);

        public void onProgress(String overlayUrl, int progress);
    }

    /**
     * Guarded by its own monitor and read only through copies.
     */
    private ArrayList<MapOverlayDownloadListener> mListeners = new ArrayList<MapTileDownloader.MapOverlayDownloadListener>();

    /**
     * Urls whose download is queued or running. Entries are added in addTask and removed by the
     * task's uri in its onFinish, and the list is guarded by its own monitor.
     */
    private final ArrayList<String> mUriInProgress = new ArrayList<String>();

    /** the constructor */
    private MapTileDownloader() {
        super(1);
    }

    public static MapTileDownloader getInstance() {
        if (instance == null) {
            instance = new MapTileDownloader();
        }
        return instance;
    }

    public void addListener(MapOverlayDownloadListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(MapOverlayDownloadListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Copies under the lock so callbacks run without holding it and may add or remove listeners
     * themselves.
     */
    private ArrayList<MapOverlayDownloadListener> listenersCopy() {
        synchronized (mListeners) {
            return new ArrayList<MapOverlayDownloadListener>(mListeners);
        }
    }

    /**
     * Sends the running-task count and the queued-task count as WorkQueue reports them.
     */
    public void notifyListeners() {
        // Iterates a copy, so listeners may be added or removed meanwhile, from any thread.
        for (MapOverlayDownloadListener l : listenersCopy())
            l.onUpdate(getNumTasksInRunningQueue(), getNumTasksInQueue());
    }

    /**
     * notifies listeners without counting the finishing task as running
     */
    public void notifyListenersHack() {
        // Called at the end of a download's onFinish. With a running count of 1 and two queued,
        // listeners get 0 and 2.
        for (MapOverlayDownloadListener l : listenersCopy())
            l.onUpdate(getNumTasksInRunningQueue() - 1, getNumTasksInQueue());
    }

    /**
     * download map tiles
     * 
     * @param activity the {@link Activity}
     * @param overlayUrl url to the file
     * @param stringListener {@link OnStringListener} returns absolute path
     *            where overlay files will be located on the phone's storage
     */
    public static void downloadTilePackage(Activity activity, String overlayUrl,
            OnStringListener stringListener) {
        getInstance().download(activity, overlayUrl, stringListener);
    }

    public void download(final Activity activity, final String overlayUrl,
            final OnStringListener stringListener) {
        // A url already marked in progress returns at once without calling stringListener or
        // listeners, so the duplicate caller gets no answer.
        synchronized (mUriInProgress) {
            if (mUriInProgress.contains(overlayUrl))
                return;
        }

        // Per-url Prefs key holding the unzipped folder path once a package has been unpacked.
        final String PREFS_TILES_DOWNLOADED = overlayUrl + "_tiles_downloaded";
        URL url;
        try {
            url = new URL(overlayUrl);
        } catch (MalformedURLException e) {
            // A malformed url is reported as null with false.
            if (stringListener != null)
                stringListener.onStringReady(null, false);
            notifyListeners();
            return;
        }
        // The second argument of onStringReady is false on each early answer and true only from a
        // finished download. Here it passes the stored folder.
        if (Prefs.getInstance(activity).contains(PREFS_TILES_DOWNLOADED)) {
            String overlayFolder = Prefs.getInstance(activity).get(PREFS_TILES_DOWNLOADED, null);
            if (stringListener != null)
                stringListener.onStringReady(overlayFolder, false);
            notifyListeners();
        } else if (!NetworkUtil.isInternetConnected(activity)) {
            // When offline, shows an alert whose text comes from Settings, with the resource
            // string as the default, then answers null.
            Crouton.showText(
                    activity,
                    Settings.getString("SEMANTICS_map_overlay_unavailable_toast",
                            activity.getString(R.string.map_overlay_unavailable_toast)),
                    Style.ALERT);

            if (stringListener != null)
                stringListener.onStringReady(null, false);
            notifyListeners();

        } else {
            OnFileDownloadingListener fileDownloadingListener = new OnFileDownloadingListener() {

                @Override
                public void onFileDownloading(long sizeDownloaded, long sizeTotal) {
                    for (MapOverlayDownloadListener l : listenersCopy()) {
                        // Integer percent in long arithmetic: 512 of 2048 bytes gives 100 * 512 /
                        // 2048 = 25.
                        l.onProgress(overlayUrl, (int)(100 * sizeDownloaded / sizeTotal));
                    }
                }
            };
            // The local file keeps the last segment of the url path, so ".../packs/city.zip" is
            // saved as city.zip in the overlays folder.
            String overlayFileName = new File(url.getFile()).getName();
            final File file = new File(MapOverlaysUtils.getOverlaysFolder(activity)
                    + overlayFileName);
            addTask(new FileDownloader(file, overlayUrl, fileDownloadingListener) {

                @Override
                public void onFinish(boolean success) {
                    String tilesFolder = null;
                    if (success) {
                        File overlaysDir = new File(MapOverlaysUtils.getOverlaysFolder(activity));
                        File unzippedDir = null;
                        try {

                            FileInputStream fileInputStreamCache = new FileInputStream(file);

                            // Any failure while unpacking is only logged and leaves unzippedDir
                            // null.
                            unzippedDir = FileUtil.unzip(fileInputStreamCache, overlaysDir);

                        } catch (MalformedURLException e) {
                            Logger.e("MapUtil.downloadTilesPackage", "Wrong url: " + file.getPath());
                        } catch (FileNotFoundException e) {
                            Logger.e("MapUtil.downloadTilesPackage",
                                    "File not found: " + file.getPath());
                        } catch (IOException e) {
                            Logger.e("MapUtil.downloadTilesPackage",
                                    "Failed to unzip from: " + file.getPath());
                        }

                        // Only a successful unzip is stored. A failed download or unpack reports
                        // null with true, and the url can be tried again later.
                        if (unzippedDir != null) {
                            tilesFolder = unzippedDir.getAbsolutePath();
                            Prefs.getInstance(activity).put(PREFS_TILES_DOWNLOADED, tilesFolder);
                        }
                    }

                    if (stringListener != null)
                        stringListener.onStringReady(tilesFolder, true);

                    // Frees the url so a later download() call is no longer dropped as a
                    // duplicate.
                    synchronized (MapTileDownloader.this.mUriInProgress) {
                        MapTileDownloader.this.mUriInProgress.remove(uri());
                    }

                    MapTileDownloader.this.notifyListenersHack();
                }
            });
            notifyListeners();
        }
    }

    /**
     * queues the download at the front and marks its uri as in progress
     * 
     * @param downloader
     */
    public void addTask(FileDownloader downloader) {
        synchronized (mUriInProgress) {
            // Marked before queuing, so a download that ends at once still frees it; download()
            // checks this list to drop duplicates.
            mUriInProgress.add(downloader.uri());
        }
        // Puts this download ahead of tasks already waiting, then tells listeners the new counts.
        super.addTaskToFront(downloader);
        notifyListeners();
    }
}
