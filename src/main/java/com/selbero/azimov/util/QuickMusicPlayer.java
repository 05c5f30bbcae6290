/*
 * Drives one shared MediaPlayer that streams a URL and shows its state in a "now playing" banner,
 * whose views are looked up once when the single instance is built. play resets the player, holds
 * a Wi-Fi lock, wires the banner buttons and starts asynchronous preparation; onPrepared then
 * starts playback and swaps the spinner for the pause icon. stopMusicIfPlaying hides the banner,
 * resets the player and drops the lock, and onDestroy also releases the player and clears the
 * instance.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbero.azimov.R;

import java.io.IOException;

/**
 * Music Player
 * 
 */
public class QuickMusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	public static final String TAG = "QuickMusicPlayer";

	private static QuickMusicPlayer INSTANCE;
	/**
	 * Set by a close tap so that a preparation still in flight does not start playback; onPrepared
	 * clears it again.
	 */
	private boolean mDontPlayMusic = false;

	private MediaPlayer mMediaPlayer;
	private WifiManager.WifiLock mWifiLock;
	private MediaController mMediaController;
	private View mNowPlayingView;
	private View.OnClickListener mOnCloseListener;

	private TextView mNowPlayingTitle;
	private ProgressBar mNowPlayingLoading;
	private ImageView mNowPlayingPlayPause;
	private ImageView mNowPlayingClose;

	private Handler mHandler;

	/**
	 * Private constructor
	 * 
	 * @param nowPlayingView
	 * @param onCloseListener
	 */
	private QuickMusicPlayer(View nowPlayingView, View.OnClickListener onCloseListener) {
		mNowPlayingView = nowPlayingView;
		mOnCloseListener = onCloseListener;
		mNowPlayingTitle = (TextView) mNowPlayingView.findViewById(R.id.now_playing_title);
		mNowPlayingLoading = (ProgressBar) mNowPlayingView.findViewById(R.id.now_playing_loading);
		mNowPlayingPlayPause = (ImageView) mNowPlayingView.findViewById(R.id.now_playing_play_pause);
		mNowPlayingClose = (ImageView) mNowPlayingView.findViewById(R.id.now_playing_close);

		// The handler is bound to the thread that builds the instance, so the banner updates
		// posted from onPrepared run on that thread.
		mHandler = new Handler();
	}

	/**
	 * Returns the instance of the music player
	 * 
	 * @param nowPlayingView
	 *            the view of Now Playing banner
	 * @param onCloseListener
	 *            listener for close button
	 * @return
	 */
	public static QuickMusicPlayer getInstance(View nowPlayingView, View.OnClickListener onCloseListener) {
		// The arguments count only on the first call, or the first after onDestroy; later calls
		// return the existing instance with its original banner views and close listener.
		if (INSTANCE == null) {
			INSTANCE = new QuickMusicPlayer(nowPlayingView, onCloseListener);
		}

		return INSTANCE;
	}

	/**
	 * Plays a music
	 * 
	 * @param url
	 *            link url
	 */
	public void play(final Context context, final String title, final String url) {
		mDontPlayMusic = false;

		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			mMediaPlayer.setOnPreparedListener(this);
		} else {
			// Resetting puts a reused player back in the idle state, which setDataSource below
			// requires.
			stopMusicIfPlaying();
		}

		if (mWifiLock == null) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
			// The lock is not reference counted, so after several play calls a single release
			// still frees it.
			mWifiLock.setReferenceCounted(false);
		}

		// Held while streaming. Released on completion, when stopped, or in onDestroy.
		mWifiLock.acquire();

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mWifiLock.isHeld()) {
					mWifiLock.release();
				}
			}
		});

		mNowPlayingTitle.setText(title);
		mNowPlayingLoading.setVisibility(View.VISIBLE);
		mNowPlayingPlayPause.setVisibility(View.GONE);
		mNowPlayingView.setVisibility(View.VISIBLE);
		// An empty listener makes the banner clickable, so taps on it are consumed rather than
		// passed to views behind it.
		mNowPlayingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Util.touchDelegate(mNowPlayingClose, 20);
		mNowPlayingClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Discover_F", "Now Playing Closed");

				// The flag covers a close tap during loading, when isPlaying is still false and
				// onPrepared has not yet run.
				mDontPlayMusic = true;
				stopMusicIfPlaying();

				if (mOnCloseListener != null) {
					mOnCloseListener.onClick(v);
				}
			}
		});

		Util.touchDelegate(mNowPlayingPlayPause, 20);
		mNowPlayingPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle follows the player's current state and then shows the icon for the
				// opposite action.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					mNowPlayingPlayPause.setImageResource(R.drawable.discover_now_playing_play);
				} else {
					mMediaPlayer.start();
					mNowPlayingPlayPause.setImageResource(R.drawable.now_playing_pause);
				}
			}
		});

		try {
			mMediaPlayer.setDataSource(url);
			// Preparation runs off the calling thread; onPrepared, registered when the player was
			// created, completes the start.
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "Could not open file " + url + " for playback.", e);
		}
	}

	/**
	 * Cleans up
	 */
	public void onDestroy() {
		// Destroy music
		stopMusicIfPlaying();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mWifiLock != null) {
			if (mWifiLock.isHeld()) {
				mWifiLock.release();
			}
		}

		// Clearing the instance lets the next getInstance build a new player bound to fresh views.
		INSTANCE = null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (!mDontPlayMusic) {
			mMediaPlayer.start();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNowPlayingLoading.setVisibility(View.GONE);
					mNowPlayingPlayPause.setImageResource(R.drawable.now_playing_pause);
					mNowPlayingPlayPause.setVisibility(View.VISIBLE);
				}
			});
		} else {
			mDontPlayMusic = false;
		}
	}

	/**
	 * Stops a music
	 */
	public void stopMusicIfPlaying() {
		if (mNowPlayingView != null && mNowPlayingView.isShown()) {
			mNowPlayingView.setVisibility(View.GONE);
		}

		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}

			// reset runs even when nothing is playing, since a prepared or preparing player must
			// return to idle before another data source is set.
			mMediaPlayer.reset();
		}

		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopMusicIfPlaying();

		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}
}
