/*
 * Copies an input stream to an output stream in 1024-byte chunks, reporting the running byte total
 * to an optional listener when a content length is given. The constructor only stores its
 * arguments; start does the copying and does not close either stream.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.OnFileDownloadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamFromStream {

	private OutputStream mOutput;
	private InputStream mInput;
	private OnFileDownloadingListener mFileDownloadingListener;
	private Integer mContentLength;
	
	public StreamFromStream(OutputStream output, InputStream input, OnFileDownloadingListener fileDownloadingListener, Integer contentLength) throws IOException {
		mOutput = output;
		mInput = input;
		mContentLength = contentLength;
		mFileDownloadingListener = fileDownloadingListener;
	}
	
	public void setFileDownloadingListener(OnFileDownloadingListener fileDownloadingListener) {
		mFileDownloadingListener = fileDownloadingListener;
	}
	
	/**
	 * The loop ends when read returns 0 or -1. Progress is reported before each write. Example:
	 * 2500 bytes read in full chunks report 1024, 2048, then 2500.
	 */
	public void start() throws IOException {
		byte[] buffer = new byte[1024];
		int count = 0;
		int contentDownloaded = 0;
		while ((count = mInput.read(buffer)) > 0) {
			if (mFileDownloadingListener != null && mContentLength != null) {
				contentDownloaded += count;
				mFileDownloadingListener.onFileDownloading(contentDownloaded, mContentLength);
			}
			
			mOutput.write(buffer, 0, count);
		}	
	}
}
