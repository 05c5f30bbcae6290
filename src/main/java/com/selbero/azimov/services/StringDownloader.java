/*
 * Downloads a response body as text. onRead reads the whole connection input stream into bytes and
 * decodes them with the platform default charset into mResult, and onFinish hands that string to
 * the listener when one was given. Reading failures are logged and rethrown as an IOException, and
 * the stream is closed in the finally block whether or not the read succeeded.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class StringDownloader extends HttpRequest {

	private final String mUri;
	private final String mDescription;
	/**
	 * Stays null until onRead has decoded a body, so result() returns null before a read or after
	 * a failed one.
	 */
	private String mResult;
    private OnStringListener mOnStringListener;

	public StringDownloader(String uri, String description) {
		mUri = uri;
		mDescription = description;
	}

    public StringDownloader(final String uri, final String description, OnStringListener onStringListener){
        mUri = uri;
        mDescription = description;
        mOnStringListener = onStringListener;
    }

	@Override
	public String uri() {
		return mUri;
	}

	@Override
	public String description() {
		return mDescription;
	}

	public String result() {
		return mResult;
	}

	@Override
	public void onRead(final HttpURLConnection conn) throws IOException {
	    InputStream input = null;
		try {
			input = conn.getInputStream();
			final byte[] data = DataUtil.bytesFromStream(input);
			mResult = new String(data);
		} catch (final Exception e) {
			// Any failure while reading is logged and passed on, so the request does not succeed.
			Logger.e("StringDownloader", e.toString());
			throw new IOException(e);
		} finally{
			if(input != null){
				try{
					input.close();
				}catch(final IOException e){
					Logger.e("StringDownloader", e.toString());
				}
			}
		}

	}

    @Override
    protected void onFinish(boolean success) {
        if(mOnStringListener != null){
            mOnStringListener.onStringReady(result(), true);
        }
    }


}
