/*
 * Downloads a URI into a destination file by overriding the hooks of HttpRequest. onSendHeaders
 * asks for gzip, adds If-Modified-Since when the file exists and adds an Authorization token when
 * auth is required. onReceiveHeaders rejects a response whose base Content-Type differs from an
 * expected type. onRead decides whether to write and, if so, hands the body to a StreamFromStream
 * that copies it into the file and reports progress to the downloading listener. onFinish passes
 * the success flag to the optional finish listener.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFileDownloadingListener;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.zip.GZIPInputStream;

public class FileDownloader extends HttpRequest {
	/**
	 * Target file; whether it exists, its modification time and its length decide the conditional
	 * header and whether onRead writes.
	 */
	protected File mDestination;
	private final String mUri;
	private OnFileDownloadingListener mFileDownloadingListener;
	private OnFinishListener mOnFinishListener;
	private String mContentType;

	/**
	 * Kept so that setFileDownloadingListener can also redirect progress reporting for a copy that
	 * has already been created.
	 */
	private StreamFromStream mStreamFromStream;
	
	private boolean mAuthRequired;
	/**
	 * When true, an existing file whose length equals the reported content length is not
	 * rewritten.
	 */
	private boolean mCheckIfContentLengthSame;

	public FileDownloader(File dest, String uri, OnFileDownloadingListener fileDownloadingListener){
		this.mDestination = dest;
		this.mUri = uri;
		this.mFileDownloadingListener = fileDownloadingListener;
		this.mAuthRequired = false;
		this.mCheckIfContentLengthSame = false;
	}
	
	public FileDownloader(File dest, String uri, OnFileDownloadingListener fileDownloadingListener, OnFinishListener onFinishListener){
		this(dest, uri, fileDownloadingListener);
		this.mOnFinishListener = onFinishListener;
	}
	
	/**
	 * A null or empty contentType turns the Content-Type check in onReceiveHeaders off; this
	 * constructor leaves the finish listener unset.
	 */
	public FileDownloader(File dest, String uri, OnFileDownloadingListener fileDownloadingListener, boolean authRequired, boolean checkIfContentLengthSame, String contentType){
		this(dest, uri, fileDownloadingListener);
		this.mAuthRequired = authRequired;
		this.mCheckIfContentLengthSame = checkIfContentLengthSame;
		this.mContentType = contentType;
	}
	
	public void setFileDownloadingListener(OnFileDownloadingListener fileDownloadingListener){
		this.mFileDownloadingListener = fileDownloadingListener;
		if(mStreamFromStream != null){
			mStreamFromStream.setFileDownloadingListener(fileDownloadingListener);
		}
	}
	
	public void setOnFinishListener(OnFinishListener onFinishListener){
		this.mOnFinishListener = onFinishListener;
	}

	@Override
	public String description() {
		return "File: " + mUri;
	}

	@Override
	public String uri() {
		return mUri;
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		conn.setRequestProperty("Accept-Encoding", "gzip");
		// if the file already exists, these request headers specify that the
		// download should not happen if content is unchanged
		if(this.mDestination.exists()){
			// Sends the file's modification time, formatted in GMT, so the server can answer 304
			// when nothing changed.
			conn.setRequestProperty("If-Modified-Since", new Date(this.mDestination.lastModified()).toGMTString());
		}
		
		if(this.mAuthRequired){
			// The token is read from the global preferences under "Sync_token", and its value is
			// sent as the header as stored.
			String token = PrefsGlobal.getInstance(Model.CONTEXT).get("Sync_token", "");
			
			conn.setRequestProperty("Authorization", token);
		}
		return super.onSendHeaders(conn);
	}

	@Override
	protected boolean onResponseCode(int response_code, HttpURLConnection conn) throws IOException {
		return super.onResponseCode(response_code, conn);
	}

	@Override
	public void onRead(HttpURLConnection conn) throws IOException {
		InputStream input = null;
		boolean canReadFile = false;
		boolean contentLentghApproximated = false;
		FileOutputStream output = null;
		try {
			input = conn.getInputStream();
			int contentLentgh = conn.getContentLength();
			String contentEncoding = conn.getHeaderField("Content-Encoding");
			
			if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
				input = new GZIPInputStream(input);
				// The gzip Content-Length is the compressed size, not the size that gets written,
				// so a HEAD request asks for the uncompressed length; if that is unknown, it is
				// estimated as 4.5 times the compressed size (1000 becomes 4500) and marked
				// approximate.
				int fileLength = HttpHeadRequest.getContentLength(uri());
				if(fileLength != -1){
					contentLentgh = fileLength;
				} else {
					contentLentgh = (int)(contentLentgh * 4.5);
					contentLentghApproximated = true;
				}
			}
			if(mDestination.exists() ){
				if(conn.getResponseCode() == 304){//File hasn't been modified since previous download
					canReadFile = false;
					return;
				}
				// Writes unless the length check is on and an exact, known length matches the
				// file; for example, a 2048-byte file with a reported length of 2048 and the check
				// on is left as it is.
				if(!mCheckIfContentLengthSame || contentLentghApproximated || contentLentgh == -1 || mDestination.length() != contentLentgh){// the file is changed
					canReadFile = true;
				}
			} else {
				mDestination.createNewFile();
				canReadFile = true;
			}
			if(canReadFile){
				// Opening the stream truncates any existing file before the new body is copied in.
				output = new FileOutputStream(mDestination);
				// write the input stream to the file output stream
				mStreamFromStream = new StreamFromStream(output, input, mFileDownloadingListener, contentLentgh);
				mStreamFromStream.start();
			}
			return;
		} finally {
			// close the file
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException ignore) {
				// ignore
			}
			// close the input stream
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ignore) {
				// ignore
			}
		}
	}

	@Override
	protected void onFinish(boolean success) {
		if(mOnFinishListener != null){
			mOnFinishListener.onFinish(success);
		}
	}

	@Override
	protected boolean onReceiveHeaders(HttpURLConnection conn)
			throws IOException {
		// Only enforced when an expected type was given. The comparison ignores case and parameters.
		String type = conn.getHeaderField("Content-Type");
		if(type != null){
			// For example, "text/html; charset=UTF-8" becomes "text/html" before the comparison.
			type = type.split(";", 2)[0].trim();
		}
		if(!TextUtils.isEmpty(mContentType) 
				&& (type == null || !type.equalsIgnoreCase(mContentType))){
			this.setErrorMessage("incompatible file content");
			// Returning false together with the error message marks the response as refused.
			return false;
		}
		return true;
	}
}
