/*
 * Sends a blocking HTTP HEAD with Apache HttpClient to read a resource's Content-Length and
 * Last-Modified without fetching the body. getHttpHead returns HeadParams, where a missing or
 * unparsable header keeps its default, or null when the request fails with an IOException.
 * getContentLength reduces this to a length, with -1 meaning unknown.
 */
package com.selbero.azimov.services;

import android.os.Build;
import android.text.TextUtils;

import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.util.Logger;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class HttpHeadRequest {
	public static final String TAG = "HttpHeadRequest";

	public static class HeadParams {
		/**
		 * -1 means the length is unknown, and 0 means there is no usable Last-Modified time.
		 */
		public int contentLength = -1;
		public long lastModified = 0;
	}
	public static int getContentLength(String uri) {
		int contentLentgh = -1;
		HeadParams headParams = getHttpHead(uri);
		if (headParams != null) {
			contentLentgh = headParams.contentLength;
		}
		return contentLentgh;
	}

	public static HeadParams getHttpHead(String uri) {
		HeadParams headParams = null;
		String perform_keep_alive_check_key = "http.keepAlive";
		// Below SDK 8, HTTP keep-alive is turned off through the system property before the
		// request.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			System.setProperty(perform_keep_alive_check_key, "false");
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpHead httpHead = new HttpHead(uri);

        // ask for the uncompressed length
        httpHead.setHeader("Accept-Encoding", "identity");

		httpHead.setHeader("Accept", "*/*");
		httpHead.setHeader("User-Agent", XomoAPI.USER_AGENT);
		
		
		try {
			HttpResponse response = httpClient.execute(httpHead);
			// HeadParams is created only after a response arrives, so null tells the caller that
			// no response came back.
			headParams = new HeadParams();
			Header lastModified = response.getFirstHeader("Last-Modified");
			
			if(lastModified != null && !TextUtils.isEmpty(lastModified.getValue()) ){
				try {
					headParams.lastModified = DateUtils.parseDate(lastModified.getValue()).getTime();
				} catch (DateParseException e) {
					headParams.lastModified = 0;
					Logger.e(TAG, e );
				}
			}
			Header contentLength = response.getFirstHeader("Content-Length");
			if(contentLength != null && !TextUtils.isEmpty(contentLength.getValue()) ){
				try {
					headParams.contentLength = Integer.parseInt(contentLength.getValue());
				} catch (NumberFormatException e) {
					headParams.contentLength = -1;
					Logger.e(TAG, e );
				}
			}
			
		} catch (IOException e) {
			Logger.e(TAG, e );
		} finally {
			// Each call creates its own client, so its connection manager is shut down after every
			// request, on success or failure.
			httpClient.getConnectionManager().shutdown();
		}
		return headParams;
	}
}
