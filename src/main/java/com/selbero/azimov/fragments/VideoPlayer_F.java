/*
 * Plays a single video, taken from a URL in the fragment arguments, in the layout's VideoView,
 * with a MediaController for playback controls. The hosting activity must implement
 * MediaPlayer.OnCompletionListener. onAttach captures that listener and playVideo hands it to the
 * VideoView, so the activity is told when playback ends.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selbero.azimov.R;

public class VideoPlayer_F extends Azimov_F {

	static final String TAG = VideoPlayer_F.class.getSimpleName();

	private VideoView mVideoView;
	private String mVideoUrl;
	private MediaPlayer.OnCompletionListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.videoplayer, container, false);
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		// getView() is used here, so this depends on the layout inflated in onCreateView already
		// being in place.
		mVideoView = ((VideoView) getView().findViewById(R.id.surface_view));

		Bundle args = getArguments();
		if (args != null) {
			// The URL is read under this literal key, so callers must put it in the arguments
			// under exactly this string.
			if (args.containsKey("com.selbero.azimov.model.Constants.KEY_URL")) {
				mVideoUrl = args.getString("com.selbero.azimov.model.Constants.KEY_URL");
			}
		}

		// Playback starts as soon as the dataset is set up. playVideo parses mVideoUrl, so the URL
		// argument must be present by this point.
		playVideo();
	}

	/**
	 * call this if you want to play or replay the video
	 * 
	 */
	protected void playVideo() {
		Uri uri = Uri.parse(mVideoUrl);
		// Each call builds a new controller anchored to the video view, so a replay attaches a
		// fresh one instead of reusing the old one.
		MediaController mc = new MediaController(mVideoView.getContext());
		mc.setAnchorView(mVideoView);
		mVideoView.setMediaController(mc);
		mVideoView.setVideoURI(uri);
		mVideoView.setOnCompletionListener(mListener);
		mVideoView.requestFocus();
		mVideoView.start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails at attach time, and the rethrow gives a message naming the activity
			// that lacks the completion listener.
			mListener = (MediaPlayer.OnCompletionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MediaPlayer.OnCompletionListener");
		}

	}
}
