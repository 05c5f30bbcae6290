package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.HttpQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Files downloaded from URLs, kept in the app's cache folder ({@link Model#getAppCacheFolder})
 * under the name md5(url) + ".dat". A URL is downloaded once (through {@link HttpQueue} and
 * {@link FileDownloader}); later requests are answered from the file.
 */
public class FileCache {

	/**
	 * Told when a requested file is there: at once (newThread false) when it was cached, from the
	 * download thread (newThread true) when it has been downloaded, with a null file and the
	 * error message when the download failed.
	 */
	public interface Listener {
		public void resourceLoaded(String uri, File file, String errorMessage, boolean newThread);
	}

	/**
	 * The same, for a decoded image.
	 */
	public interface ListenerBitmap {
		public void resourceLoaded(String uri, Bitmap bitmap, boolean newThread);
	}

	private static final String TAG = "FileCache";
	private static final String EXTENSION = ".dat";

	private static FileCache sInstance;

	private final Context mContext;
	private final File mFolder;

	/**
	 * Listeners waiting for each URL being downloaded.
	 */
	private final HashMap<String, ArrayList<Listener>> mPending = new HashMap<String, ArrayList<Listener>>();
	private final AtomicInteger mTempCounter = new AtomicInteger();

	private FileCache(Context appContext) {
		mContext = appContext;
		mFolder = new File(Model.getAppCacheFolder(appContext));
		mFolder.mkdirs();
	}

	public static synchronized FileCache getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new FileCache(appContext);
		}
		return sInstance;
	}

	/**
	 * The cache of the app's context ({@link Model#CONTEXT}).
	 */
	public static synchronized FileCache getInstance() {
		return (sInstance != null) ? sInstance : getInstance(Model.CONTEXT);
	}

	private File path(String url) {
		return new File(mFolder, MathUtil.md5(url) + EXTENSION);
	}

	public boolean fileExists(String url) {
		return !TextUtils.isEmpty(url) && path(url).exists();
	}

	/**
	 * @return the cached file of the URL, or null if it has not been downloaded (no download is
	 *         started)
	 */
	public File getFileCached(String url) {
		return fileExists(url) ? path(url) : null;
	}

	/**
	 * Same as {@link #getFile(String, boolean, Listener)} joining a download already running.
	 */
	public File getFile(String url, Listener listener) {
		return getFile(url, true, listener);
	}

	/**
	 * Gets the file of a URL. A cached file is returned and also given to the listener at once;
	 * otherwise null is returned, the URL is downloaded and the listener is told when it is done.
	 * 
	 * @param joinRunningDownload
	 *            when the URL is already being downloaded, true waits for that download, false
	 *            starts another one
	 * @param listener
	 *            may be null
	 */
	public File getFile(final String url, boolean joinRunningDownload, Listener listener) {
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.resourceLoaded(url, null, "No url", false);
			}
			return null;
		}

		final File file = path(url);
		if (file.exists()) {
			if (listener != null) {
				listener.resourceLoaded(url, file, "", false);
			}
			return file;
		}

		try {
			new URL(url);
		} catch (MalformedURLException e) {
			Logger.e(TAG + ".getFile( " + url + " )", e.toString());
			if (listener != null) {
				listener.resourceLoaded(url, null, e.getMessage(), false);
			}
			return null;
		}

		final ArrayList<Listener> listeners;
		synchronized (mPending) {
			ArrayList<Listener> running = mPending.get(url);
			if (running != null && joinRunningDownload) {
				if (listener != null) {
					running.add(listener);
				}
				return null;
			}
			listeners = new ArrayList<Listener>();
			if (listener != null) {
				listeners.add(listener);
			}
			if (running == null) {
				mPending.put(url, listeners);
			}
		}

		// each download writes its own temp file, renamed to the cache file when complete
		final File temp = new File(mFolder, file.getName() + "." + mTempCounter.incrementAndGet() + ".temp");
		HttpQueue.addTask(new FileDownloader(temp, url, null) {
			@Override
			protected void onFinish(boolean success) {
				File result = null;
				String error = getErrorMessage();
				if (success && temp.exists()) {
					if (temp.renameTo(file) || file.exists()) {
						result = file;
						error = "";
					}
				}
				temp.delete();
				if (result == null && error == null) {
					error = "Download failed";
				}

				ArrayList<Listener> toTell;
				synchronized (mPending) {
					if (mPending.get(url) == listeners) {
						mPending.remove(url);
					}
					toTell = new ArrayList<Listener>(listeners);
				}
				for (Listener l : toTell) {
					l.resourceLoaded(url, result, error, true);
				}
			}
		});
		return null;
	}

	/**
	 * Stores the image as the (PNG) file of the URL.
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (TextUtils.isEmpty(url) || bitmap == null) {
			return;
		}
		File file = path(url);
		File temp = new File(mFolder, file.getName() + "." + mTempCounter.incrementAndGet() + ".temp");
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			if (!temp.renameTo(file)) {
				temp.delete();
			}
		} catch (IOException e) {
			temp.delete();
			Logger.e(TAG + ".addBitmapToCache( " + url + " )", e);
		}
	}

	/**
	 * Copies a file that is already in cache form (named md5(url) + ".dat", e.g. shipped in the
	 * assets) into the cache folder; the stream is closed.
	 */
	public void addDatFileToCache(String fileName, InputStream input) throws IOException {
		FileUtil.writeInputToFile(input, new File(mFolder, fileName));
	}
}
