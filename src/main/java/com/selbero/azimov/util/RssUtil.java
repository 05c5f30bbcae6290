/*
 * Wraps RSS loading in an AsyncTask that reports start, success or failure to a listener. A caller
 * gets a task from makeLoadRssFeedAsyncTask and executes it with the feed URL as its first
 * argument. onPreExecute signals the start, doInBackground loads the feed into a field off the UI
 * thread, and onPostExecute reports the feed or a failure depending on whether that field was set.
 */
package com.selbero.azimov.util;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.raltanix.rss.RSSFeed;
import org.raltanix.rss.RSSReader;
import org.raltanix.rss.RSSReaderException;

/**
 * Makes Rss Feeds Listener
 * 
 */
public class RssUtil {
	public interface LoadRssFeedListener {
		public void onRssFeedLoadStarted();

		public void onRssFeedLoadFinished(RSSFeed result);		

		public void onRssFeedLoadFailed();
	}

	/**
	 * Descriptor for the rss feeds
	 * 
	 * @param listener
	 * 
	 * @return
	 */
	public static AsyncTask<String, Void, Void> makeLoadRssFeedAsyncTask(LoadRssFeedListener listener) {
		// The one-argument form passes null custom tags to the reader.
		return makeLoadRssFeedAsyncTask(listener, null);
	}
	
	/**
	 * Descriptor for the rss feeds
	 * 
	 * @param listener
	 * @param customTags
	 * @return
	 */
	public static AsyncTask<String, Void, Void> makeLoadRssFeedAsyncTask(LoadRssFeedListener listener,  ArrayList<String> customTags) {
		return new LoadRssFeedAsyncTask(listener, customTags);
	}

	/**
	 * Async task controller class to work with rss descriptor
	 * 
	 */
	private static class LoadRssFeedAsyncTask extends AsyncTask<String, Void, Void> {
		/**
		 * Stays null if loading throws, which is how onPostExecute tells failure from success.
		 */
		private RSSFeed mFeed;
		private LoadRssFeedListener mListener;
		private ArrayList<String> mCustomTags;

		/**
		 * Default constructor
		 * 
		 * @param listener
		 * @param customTags
		 */
		public LoadRssFeedAsyncTask(LoadRssFeedListener listener, ArrayList<String> customTags) {
			mListener = listener;
			mCustomTags = customTags;
		}

		@Override
		protected void onPreExecute() {
			if (mListener != null) {
				mListener.onRssFeedLoadStarted();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mListener != null) {
				if (mFeed != null) {
					mListener.onRssFeedLoadFinished(mFeed);
				} else {
					mListener.onRssFeedLoadFailed();
				}
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			RSSReader reader = new RSSReader(mCustomTags);
			try {
				// Only the first parameter is read; any further URLs passed to execute are
				// ignored.
				mFeed = reader.load(params[0]);
			} catch (RSSReaderException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
