package com.selbero.azimov.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFileDownloadingListener;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.MathUtil;

import java.io.File;

/**
 * Cache files (pdf by default) in android file system
 * TODO cache should have a limit in size and implement the LRU algorithm when the size reach the limit
 */
public class FileCacher {

	public static ProgressDialog sDIALOG_LOAD_DOC;

	private static final String FOLDER_NAME = "files";
	protected String mUri; // source link
	private String mExt; // file extension
	private File mFolder; // local target folder
	private boolean mNeedAuth; // use authentication for the http query?
	private String mFileTitle;  // file base name
	private String mContentType; // content mime type
	private FileCache.Listener fileDownloadedListener;
	private OnFileDownloadingListener fileDownloadingListener;

	public FileCacher(final Context ctx, final String uri, final boolean needAuth, final String ext, String fileTitle) {
		this(ctx, uri, needAuth, ext);
		mFileTitle = fileTitle;
	}

	public FileCacher(final Context ctx, final String uri, final boolean needAuth, final String ext) {
		this(ctx, uri, needAuth);
		mExt = ext;
	}

	public FileCacher(final Context ctx, final String uri, final boolean needAuth) {
		mUri = uri;
		mNeedAuth = needAuth;
		// All cached files share one folder under the app's cache folder (external when there is
		// one), which is created if missing.
		mFolder = new File(Model.getAppCacheFolder(ctx) + FOLDER_NAME + File.separator);
		if (!mFolder.exists()) {
			mFolder.mkdirs();
		}
	}

	/**
	 * The name is the md5 of the URI, prefixed by the title if set, with the extension defaulting
	 * to pdf. For example, title "Guide" and ext "pdf" give "Guide.<md5>.pdf".
	 */
	protected String getFileFullName() {
		String name = "";
		if(!TextUtils.isEmpty(mFileTitle)){
			name += mFileTitle + "." + MathUtil.md5(mUri);
		}else{
			name+= MathUtil.md5(mUri);
		}
		if (!TextUtils.isEmpty(mExt)) {
			name += "." + mExt;
		} else {
			name += ".pdf";
		}

		return name;
	}


	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	private File path() {
		return new File(mFolder + File.separator + getFileFullName());
	}


	/**
	 * Downloads land in a ".temp" sibling, so a partial file is never taken as cached by exists()
	 * or getFile().
	 */
	private File tempPath() {
		return new File(mFolder + File.separator + getFileFullName() + ".temp");
	}


	public boolean exists() {
		File f = path();
		return f.exists();
	}


	synchronized public void setDownloadedListener(FileCache.Listener mFileDownloadedListener) {
		this.fileDownloadedListener = mFileDownloadedListener;
	}


	synchronized public void setDownloadingListener(OnFileDownloadingListener mFileDownloadingListener) {
		this.fileDownloadingListener = mFileDownloadingListener;
	}

	/**
	 * @return the cached file if present, otherwise null (the download is queued)
	 */
	synchronized public File getFile() {

		// On a cache hit the listener is called synchronously with the last flag false. Download
		// results pass true.
		final File cachedFile = path();

		if (cachedFile != null && cachedFile.exists()) {

			if (fileDownloadedListener != null) {
				fileDownloadedListener.resourceLoaded(mUri, cachedFile, "", false);
			}

			return cachedFile;
		} else {

			File tempFile = tempPath();

			// A leftover temp file from an interrupted download is discarded before the new
			// download starts.
			if (tempFile.exists()) {
				tempFile.delete();
			}

			HttpQueue.addTask(new FileDownloader(tempFile, mUri, fileDownloadingListener, mNeedAuth, false, mContentType) {

				@Override
				public void onFinish(boolean success) {
					// On success the temp file replaces any cached copy. On failure the listener
					// gets a null file and the error message.
					if(success) {

						// This is needed because we need to have the finished file cached (if success)
						if(cachedFile.exists()) {
							cachedFile.delete();
						}

						// Rename the temp file (since it was successfully downloaded)
						mDestination.renameTo(cachedFile);

						// Fire off listener, with cachedFile (a newly created file by the rename)
						if(fileDownloadedListener != null) {
							fileDownloadedListener.resourceLoaded(uri(), cachedFile, "", true);
						}
					}
					else {
						if(fileDownloadedListener != null) {
							fileDownloadedListener.resourceLoaded(uri(), null, getErrorMessage(), true);
						}
					}
				}
			});
		}

		// Returns null while the download is queued. The result arrives only through the listener.
		return null;
	}


	public static void loadPdf(final Context ctx, final String uri, final boolean needAuth, String docName, FileCache.Listener fileDownloadedListener, OnFileDownloadingListener fileDownloadingListener) {

		// Caches under "<docName>.<md5>.pdf" and requests PDF content.
		FileCacher fc = new FileCacher(ctx, uri, needAuth, "pdf", docName);
		fc.setDownloadedListener(fileDownloadedListener);
		fc.setDownloadingListener(fileDownloadingListener);
		fc.setContentType("application/pdf");
		fc.getFile();

	}


}
