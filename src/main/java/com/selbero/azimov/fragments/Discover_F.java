/*
 * Shows discover items from the local database as a list of rows that mix large and small image
 * tiles, and zooms a tapped tile into a details popup. init() reads two cursors, one for large and
 * one for small items, and interleaves them into Row objects; Adapter inflates one tile per object
 * and populateViewFromdiscoverObject binds each tile. Tapping a tile stores its image in
 * mPreviewImageView before openDetailsPopup runs. The popup saves its translation and scale in
 * fields that closeDetailsPopup reads to play the zoom in reverse. A configuration change discards
 * any open popup and calls init() again, because the row shapes depend on orientation.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Discover;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.model.favorites.IndexFavorites;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;

public class Discover_F extends Azimov_F {

	private static final String TAG = "Discover_F";

	/**
	 * Horizontal gap in pixels between tiles in one row, read from a dimension resource; Adapter
	 * applies it as the left margin of every tile except the first.
	 */
	private int mPaddingPreviewPx;
	/**
	 * Quick play button sizes in pixels for large and small tiles, converted from 100dp and 66dp
	 * in init().
	 */
	private int mSizeQuickPlayLargePx;
	private int mSizeQuickPlaySmallPx;

	// Animation
    private static final int OPEN_POPUP_ANIM_DURATION = 500;
    private static final int CLOSE_POPUP_ANIM_DURATION = 300;
    
    /**
     * Set by openDetailsPopup and read back by closeDetailsPopup, so the closing animation starts
     * from the exact offsets and scale where the opening one stopped.
     */
    private int mTranslationXValue;
    private int mTranslationYValue;
    private float mScaleRatio;
    /**
     * 30dp in pixels, set on each popup opening; changeBottomMargin also uses it, so it only means
     * something after a popup has opened.
     */
    private int mPaddingDetailPx;
    /**
     * The tile image that was tapped; the click listener must set it before calling
     * openDetailsPopup, which copies its drawable, position and size.
     */
    private ImageView mPreviewImageView;
    
    /**
     * Name of the table the items come from; "event_type" makes favorites and detail launches use
     * Index, and any other value makes them use Event.
     */
    private String mDiscoverTable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.discover, container, false);
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		init();
	}

	/**
	 * Rebuilds the whole list from the database; runs on first setup and after each orientation
	 * change.
	 */
	private void init() {
		
		initGA();

		mPaddingPreviewPx = (int) getResources().getDimension(R.dimen.discover_padding_list);
		mSizeQuickPlayLargePx = Util.dpToPixel(getActivity(), 100);
		mSizeQuickPlaySmallPx = Util.dpToPixel(getActivity(), 66);

		// -1 is passed to the query when the fragment arguments carry no top filter serial.
		int topFilterSerial = -1;
		if (getArguments() != null && getArguments().containsKey("com.selbero.azimov.model.TopFilter.KEY_SERIAL")) {
			topFilterSerial = getArguments().getInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL");
		}

		SqliteDB db = Database.getDB();
		if (db != null) {
			
			// Falls back to "event_type" when the setting is missing.
			mDiscoverTable = Settings.getString("CONFIG_discover_table", "event_type");
			
            // The second argument picks the tile size: 2 queries the large items and 1 the small
            // ones.
            SQLiteCursor cursorLarge =
                EventObj.discoverObjects(topFilterSerial, 2,
                    db, mDiscoverTable);
            SQLiteCursor cursorSmall =
                EventObj.discoverObjects(topFilterSerial, 1,
                    db, mDiscoverTable);

            boolean largeAbsent = ((cursorLarge == null) || (cursorLarge
                .getCount() == 0));
            boolean smallAbsent = ((cursorSmall == null) || (cursorSmall
                .getCount() == 0));

			// With no items of either size, both cursors are closed and the list gets no adapter.
			if (largeAbsent && smallAbsent) {
				if (cursorLarge != null) cursorLarge.close();
				if (cursorSmall != null) cursorSmall.close();
				return;
			}

			// Number of small items placed after each large row; it stays 0 unless both cursors
			// have rows, which keeps the inner loop below from touching a missing small cursor.
			int nbSmallsFor1Large = 0;
            if ((!largeAbsent) && (!smallAbsent)) {
                int nbSmall = cursorSmall.getCount();
                int nbLarge = cursorLarge.getCount();
                // Integer division: 10 smalls over 3 larges gives 3, which is above 2, so 4 smalls
                // follow each large; 6 smalls over 3 larges gives 2, so 2 follow.
                if ((nbSmall / nbLarge) > 2) {
                    nbSmallsFor1Large = 4;
                } else {
                    nbSmallsFor1Large = 2;
                }
            }
			
            // In landscape, a row holds 2 large or 4 small images.
			boolean isLandscape = (getOrientation() == Configuration.ORIENTATION_LANDSCAPE);


			// Start to create the Rows
			ArrayList<Row> rows = new ArrayList<Row>();

			// Loop large
			while (cursorLarge != null && cursorLarge.moveToNext()) {

				// In portrait a large row holds one item; in landscape it takes a second large
				// item when the cursor has one.
				Row rowLarge = new Row();
				rowLarge.addDiscoverObject(cursorLarge);

				if (isLandscape) {
				    if (cursorLarge.moveToNext()) {
                        rowLarge.addDiscoverObject(cursorLarge);
                    }
				}

				rows.add(rowLarge);

				// Loop intern small
				for (int s = 0; s < (nbSmallsFor1Large / 2); s++) {
					// Each pass fills one row with up to 2 smalls in portrait or 4 in landscape.
					// With nbSmallsFor1Large = 4 in portrait, one large row is followed by 2 rows
					// of 2 smalls, 4 smalls in all.
					Row rowSmalls = new Row();

					for (int k = 0; k < (isLandscape ? 4 : 2); k++) {
						if (cursorSmall.moveToNext()) {
							rowSmalls.addDiscoverObject(cursorSmall);
						} else {
							break;
						}
					}

					// An empty row means the small cursor is used up, so the loop ends without
					// adding it.
					if (rowSmalls.discoverObjects != null && !rowSmalls.discoverObjects.isEmpty()) {
						rows.add(rowSmalls);
					} else {
						// No small left
						break;
					}

				}

			}

			// Add all the remaining smalls
			while (cursorSmall != null && !cursorSmall.isAfterLast()) {
				
				// Smalls not used between large rows go into trailing rows of the same width. When
				// there were no large items, the small cursor is still before its first row, so
				// isAfterLast is false and every small is placed here.
				Row rowSmalls = new Row();

				for (int k = 0; k < (isLandscape ? 4 : 2); k++) {
					if (cursorSmall.moveToNext()) {
						rowSmalls.addDiscoverObject(cursorSmall);
					} else {
						break;
					}
				}

				if (rowSmalls.discoverObjects != null && !rowSmalls.discoverObjects.isEmpty()) {
					rows.add(rowSmalls);
				} else {
					// No small left
					break;
				}

			}
			
			// The DiscoverObject instances already hold copies of the column values, so both
			// cursors can be closed before the adapter is built.
			if (cursorLarge != null) cursorLarge.close();
			if (cursorSmall != null) cursorSmall.close();

			// set into ListView
			ListView listView = (ListView) getView().findViewById(R.id.listView);

			Adapter adapter = new Adapter(rows, nbSmallsFor1Large);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Value is compared against Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE
	 * throughout.
	 */
	private int getOrientation() {
		return getActivity().getResources().getConfiguration().orientation;
	}

	/**
	 * 
	 * @param view
	 * @param discoverObject
	 * @param size
	 *             2 is large 1 is small
	 */
	private View populateViewFromdiscoverObject(View view, final DiscoverObject discoverObject, int size) {

		// Image
		final ImageView image = (ImageView) view.findViewById(R.id.image);
		// Loads the picture from pictureUrl into the tile, with discover_place_holder as the
		// placeholder image.
		ImageUtil.populateImageView(getActivity(), image, new Handler(), 
			discoverObject.pictureUrl, 
			10000000,
			R.drawable.discover_place_holder,
			false, true);

		// Title
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(discoverObject.title);
		// Large tiles (size 2) get a 20dip title, small tiles a 16dip one.
		float textSize = size == 2 ? 20 : 16;
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

		// Top filter Color Bar
		View topFilterColorBar = view.findViewById(R.id.top_filter_color_bar);
		setTopFilterColorBar(discoverObject, topFilterColorBar);
		
		// Quick play button
		final ImageView quickPlayBtn = (ImageView) view.findViewById(R.id.quick_play);
		
		// A YouTube link is checked first, so an item with both links gets the video button and
		// its music link is not used here.
		if (discoverObject.hasMedia()) {
		    
			if (!TextUtils.isEmpty(discoverObject.youtubeLink)) {// video case
				quickPlayBtn.setImageResource(R.drawable.discover_quick_play_video);
				quickPlayBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playYoutubeVideo(discoverObject);
					}
				});
            } else if (!TextUtils.isEmpty(discoverObject.musicLink)) {// music
                                                                      // case
				quickPlayBtn.setImageResource(R.drawable.discover_quick_play_music);
				quickPlayBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playMusic(discoverObject);
					}
				});
			}
			
			// Sets the button to 100dp on large tiles and 66dp on small tiles, using the pixel
			// sizes computed in init().
			int buttonSize = (size == 2) ? mSizeQuickPlayLargePx : mSizeQuickPlaySmallPx;
			quickPlayBtn.getLayoutParams().height = buttonSize;
			quickPlayBtn.getLayoutParams().width = buttonSize;
			
			quickPlayBtn.setVisibility(View.VISIBLE);
		} else {
			quickPlayBtn.setVisibility(View.GONE);
		}

		// Details (if click the preview)
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must come before openDetailsPopup, which reads this field to copy the image and
				// find its position.
				mPreviewImageView = image;
				openDetailsPopup(discoverObject);
			}
		});
		return view;
	}
	
	private void setTopFilterColorBar(final DiscoverObject discoverObject, View topFilterColorBar) {
		// The color resource name is built from the item's top filter reference, for example ref 3
		// gives "discover_top_filter_color_bar_3"; when no such color is found the bar is hidden.
		Integer color = Util.getResourceColor(getActivity(), "discover_top_filter_color_bar_" + discoverObject.topFilterRef);
		if (color != null) {
			topFilterColorBar.setBackgroundColor(color.intValue());
			topFilterColorBar.setVisibility(View.VISIBLE);
		} else {
			topFilterColorBar.setVisibility(View.GONE);
		}
	}

	private void playYoutubeVideo(DiscoverObject discoverObject) {
		EventObj.quickPlayVideo(getActivity(), discoverObject.youtubeLink);
	}

	/**
	 * The activity starts playback; the callback handed to it removes the extra margin again, and
	 * the call after it adds that margin so the popup description stays above the now playing bar.
	 */
	private void playMusic(DiscoverObject discoverObject) {
		((Azimov_Activity) getActivity()).quickPlayMusic(discoverObject.musicLink, discoverObject.title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBottomMargin(false);
			}
		});
		changeBottomMargin(true);
	}

	/**
	 * Only acts on a shown description in portrait, where the description sits at the bottom of
	 * the screen. The bottom margin is reset to the popup padding and, when asked, grows by the
	 * now playing bar's height.
	 */
	private void changeBottomMargin(boolean addNowPlayingHeight) {
		View view = getView();

		if (view != null) {
			View description = view.findViewById(R.id.description);
			if (description != null && description.isShown() && getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

				int bottomMargin = mPaddingDetailPx;

				if (addNowPlayingHeight) {
					bottomMargin += ((Azimov_Activity) getActivity()).getNowPlayingHeight();
				}

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) description.getLayoutParams();
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
				description.requestLayout();
			}
		}
	}

	/**
	 * +-----------------+ | | | | | | | <-large image | | | +-----------------+ | Title
	 * | +Star (Add to my favourites) +More info v Description ......
	 */
	private void openDetailsPopup(final DiscoverObject discoverObject) {

		// The visibility check stops a second tap from opening a second popup over the first.
		final RelativeLayout detailsBgView = (RelativeLayout) getView().findViewById(R.id.details_bg);
		if (detailsBgView.getVisibility() != View.VISIBLE) {

			detailsBgView.setVisibility(View.VISIBLE);

			// disable the background for non-clickable
			disableClick(detailsBgView);

			// Create an image view with the same drawable than mPreviewImageView
			final ImageView detailsImageView = (ImageView) getLayoutInflater(getArguments()).inflate(R.layout.discover_details_image, null);
			// Builds a new drawable from the preview's constant state, so the popup image is a
			// separate Drawable from the list tile's.
			detailsImageView.setImageDrawable((mPreviewImageView.getDrawable().getConstantState().newDrawable()));

			// Add detailsImageview behind mPreviewImageView
			int[] previewImageViewCoords = new int[2];
			mPreviewImageView.getLocationOnScreen(previewImageViewCoords);

			int[] rootViewCoords = new int[2];
			detailsBgView.getLocationOnScreen(rootViewCoords);

			// Screen coordinates of both views are subtracted so the copy starts exactly over the
			// tapped tile inside detailsBgView.
			int left = previewImageViewCoords[0] - rootViewCoords[0];
			int top = previewImageViewCoords[1] - rootViewCoords[1];
			final int previewImageWidth = mPreviewImageView.getMeasuredWidth();
			final int previewImageHeight = mPreviewImageView.getMeasuredHeight();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewImageWidth, previewImageHeight);
			layoutParams.setMargins(left, top, 0, 0);
			detailsBgView.addView(detailsImageView, layoutParams);

			mPaddingDetailPx = Util.dpToPixel(getActivity(), 30);
			int orientation = getOrientation();

			// Create Description button to measure it
			final View descriptionButtons = getLayoutInflater(getArguments()).inflate(R.layout.discover_details_buttons, null);
			// A freshly inflated view has not been measured and reports 0. It is then measured at
			// the fragment's exact width with an unspecified height, giving the height the layout
			// math below needs.
			int descriptionButtonsHeight = descriptionButtons.getMeasuredHeight();

			if (descriptionButtonsHeight == 0) {
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getView().getMeasuredWidth(), View.MeasureSpec.EXACTLY);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				descriptionButtons.measure(widthMeasureSpec, heightMeasureSpec);
				descriptionButtonsHeight = descriptionButtons.getMeasuredHeight();
			}

			// Height of the description buttons control
			final int descriptionButtonsHeightFinal = descriptionButtonsHeight;

			// Scaling and translation are around the image centre. Portrait example: fragment
			// 1080px, padding 90px, preview 450x300: ratio (1080-180)/450 = 2.0, translationX
			// moves the centre to 540, and the scaled half height 300 minus 150 gives a 150px
			// shift that puts the scaled top at the padding line.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				int fragmentViewWidth = getView().getMeasuredWidth();
				mScaleRatio = ((float) fragmentViewWidth - mPaddingDetailPx * 2) / (float) previewImageWidth;
				mTranslationXValue = -left + fragmentViewWidth / 2 - previewImageWidth / 2;
				float previewImageScaledRatio = (float) previewImageHeight * mScaleRatio / 2.0f;
				int previewImageScaledHeightDiff = (int) previewImageScaledRatio - previewImageHeight / 2;
				mTranslationYValue = -top + mPaddingDetailPx + previewImageScaledHeightDiff;
			} else {
				// In landscape the image is scaled to the fragment height minus both paddings, the
				// now playing bar and the button strip. It is moved so its scaled left edge sits
				// at the padding and it is centred vertically in the space above the bar and
				// buttons.
				int fragmentViewHeight = getView().getMeasuredHeight();
				int nowPlayingHeight = ((Azimov_Activity) getActivity()).getNowPlayingHeight();
				mScaleRatio = (fragmentViewHeight - mPaddingDetailPx * 2 - nowPlayingHeight - descriptionButtonsHeight) / (float) previewImageHeight;
				float previewImageScaledRatio = (float) previewImageWidth * mScaleRatio / 2.0f;
				int previewImageScaledWidthDiff = (int) previewImageScaledRatio - previewImageWidth / 2;
				mTranslationXValue = -left + mPaddingDetailPx + previewImageScaledWidthDiff;
				mTranslationYValue = -top + fragmentViewHeight / 2 - previewImageHeight / 2 - nowPlayingHeight / 2 - descriptionButtonsHeight / 2;
			}

			// Animation
			ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(detailsImageView, "translationX", 0, (float) mTranslationXValue);
			ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(detailsImageView, "translationY", 0, (float) mTranslationYValue);
			ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(detailsImageView, "scaleX", 1, mScaleRatio);
			ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(detailsImageView, "scaleY", 1, mScaleRatio);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(translationXAnim, translationYAnim);
			animatorSet.playTogether(scaleXAnim, scaleYAnim);
			animatorSet.setDuration(OPEN_POPUP_ANIM_DURATION);
			animatorSet.start();
			// Everything except the zooming image is added only after the zoom ends, because
			// positions are computed from the final scaled size.
			animatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

					// Title
					View titleView = getLayoutInflater(getArguments()).inflate(R.layout.discover_title_overlay, null);

					TextView title = (TextView) titleView.findViewById(R.id.title);
					title.setText(discoverObject.title);
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dpToPixel(getActivity(), 20));
					
					View topFilterColorBar = titleView.findViewById(R.id.top_filter_color_bar);
					setTopFilterColorBar(discoverObject, topFilterColorBar);

					int widthTitleView = (int) ((float) previewImageWidth * mScaleRatio);
					int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthTitleView, View.MeasureSpec.EXACTLY);
					int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					titleView.measure(widthMeasureSpec, heightMeasureSpec);

					int leftTitleView = mPaddingDetailPx;
					// The title overlay's bottom is aligned with the bottom of the scaled image:
					// its top is the scaled height plus padding minus the overlay's own measured
					// height.
					int topTitleView = (int) ((float) previewImageHeight * mScaleRatio) + mPaddingDetailPx - titleView.getMeasuredHeight();

					RelativeLayout.LayoutParams layoutParamsTitleView = new RelativeLayout.LayoutParams(widthTitleView, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParamsTitleView.setMargins(leftTitleView, topTitleView, 0, 0);
					detailsBgView.addView(titleView, layoutParamsTitleView);

					// Description button
					final ImageView favBtnIcon = (ImageView) descriptionButtons.findViewById(R.id.add_fav_btn);
					final TextView favBtnText = (TextView) descriptionButtons.findViewById(R.id.add_fav_text);
					
					// Shows the current favorite state before the click listener can change it.
					configureFavoriteButton(favBtnIcon, favBtnText, discoverObject);

					descriptionButtons.findViewById(R.id.add_fav).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invertFavorite(favBtnIcon, favBtnText, discoverObject);
						}

					});

					LinearLayout openDetailBtnView = (LinearLayout) descriptionButtons.findViewById(R.id.open_detail);

					// The detail link is hidden when Discover reports a packaged database;
					// otherwise it opens the detail screen of the matching kind, chosen by
					// mDiscoverTable.
					if (!Discover.getInstance().isDbPackaged()) {
						openDetailBtnView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							    if (mDiscoverTable.equals("event_type")) {
				                    Index.launchDetailsActivityFromEventTypeSerial(getActivity(), discoverObject.eventObjSerial);
								} else {
									Index.launchDetailsActivityFromEventSerial(getActivity(), discoverObject.eventObjSerial);
								}
							}
						});
					} else {
						openDetailBtnView.setVisibility(View.GONE);
					}

					int widthDescrBtns = (int) ((float) previewImageWidth * mScaleRatio);
					RelativeLayout.LayoutParams layoutParamsDescrBtns = new RelativeLayout.LayoutParams(widthDescrBtns,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParamsDescrBtns.setMargins(leftTitleView, topTitleView, 0, 0);

					int leftMarginDescrBtns = mPaddingDetailPx;
					// Buttons sit directly under the scaled image, which starts at the padding
					// line.
					int topMarginDescrBtns = (int) ((float) previewImageHeight * mScaleRatio) + mPaddingDetailPx;
					layoutParamsDescrBtns.setMargins(leftMarginDescrBtns, topMarginDescrBtns, 0, 0);
					detailsBgView.addView(descriptionButtons, layoutParamsDescrBtns);

					// Description
					View descriptionView = getLayoutInflater(getArguments()).inflate(R.layout.discover_details_description, null);

					TextView descriptionTv = (TextView) descriptionView.findViewById(R.id.description_text);
					String descr = discoverObject.description;
					if (TextUtils.isEmpty(descr)) {
						descriptionTv.setVisibility(View.GONE);
					} else if (descr.contains("<html>")) {
						descr = descr.replaceAll("\t", " ");
						descriptionTv.setText(Html.fromHtml(descr));
						descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						descriptionTv.setText(descr);
					}

					int leftDescr;
					int topDescr;
					int rigthDescr;
					int bottomDescr;
					int orientation = getOrientation();
					RelativeLayout.LayoutParams layoutParamsDescr;

					// Portrait puts the description below the buttons, with room at the bottom for
					// the now playing bar. Landscape puts it to the right of the image and as tall
					// as the image plus buttons.
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						int widthDescr = (int) ((float) previewImageWidth * mScaleRatio);
						layoutParamsDescr = new RelativeLayout.LayoutParams(widthDescr, ViewGroup.LayoutParams.WRAP_CONTENT);
						leftDescr = mPaddingDetailPx;
						topDescr = (int) ((float) previewImageHeight * mScaleRatio) + mPaddingDetailPx + descriptionButtonsHeightFinal;
						rigthDescr = 0;
						bottomDescr = mPaddingDetailPx;
						bottomDescr += ((Azimov_Activity) getActivity()).getNowPlayingHeight();
					} else {
						int heigthDescr = (int) ((float)previewImageHeight * mScaleRatio + descriptionButtonsHeightFinal);
						layoutParamsDescr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heigthDescr);
						topDescr = mPaddingDetailPx;
						leftDescr = (int) ((float) previewImageWidth * mScaleRatio) + mPaddingDetailPx;
						rigthDescr = mPaddingDetailPx;
						bottomDescr = 0;
					}
					layoutParamsDescr.setMargins(leftDescr, topDescr, rigthDescr, bottomDescr);
					detailsBgView.addView(descriptionView, layoutParamsDescr);

					
					if (discoverObject.hasMedia()) {
						// PlayButton
						final ImageView playBtn = 
							(ImageView) getLayoutInflater(getArguments()).inflate(R.layout.discover_details_play_btn, null);

						// The 80dp play button is centred on the scaled image: half the scaled
						// width and height past the padding, minus half the button size.
						int sizePlayBtn = Util.dpToPixel(getActivity(), 80);
						RelativeLayout.LayoutParams layoutParamsPlay = new RelativeLayout.LayoutParams(sizePlayBtn, sizePlayBtn);
						int leftPlayBtn = mPaddingDetailPx + (int) ((float)previewImageWidth * mScaleRatio / 2.0f) - sizePlayBtn / 2;
						int topPlayBtn = mPaddingDetailPx + (int)((float)previewImageHeight * mScaleRatio / 2.0f) - sizePlayBtn / 2;
						layoutParamsPlay.setMargins(leftPlayBtn, topPlayBtn, 0, 0);
						detailsBgView.addView(playBtn, layoutParamsPlay);
						View.OnClickListener playdiscoverObjectListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Video links play at once; music needs a connection, and when it
								// is missing the tap does nothing.
								if (!TextUtils.isEmpty(discoverObject.youtubeLink)) {
									playYoutubeVideo(discoverObject);
								} else {
									// music needs an internet connection
									if (NetworkUtil.internetConnected(getActivity())) {
										playMusic(discoverObject);
										playBtn.setImageResource(R.drawable.playing_music_btn);
									}
								}
							}
						};
						playBtn.setOnClickListener(playdiscoverObjectListener);
						// The same listener goes on the enlarged image, so tapping the picture
						// also starts playback.
						detailsImageView.setOnClickListener(playdiscoverObjectListener);
					}

					// Replaces the touch blocker set before the animation: any touch is now
					// consumed, and lifting the finger closes the popup.
					detailsBgView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								closeDetailsPopup();
							}
							return true;
						}
					});

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

		}
	}

	/**
	 * Reads the stored favorite state from IndexFavorites or EventFavorites, matching the table in
	 * use, and sets the icon and the uppercased label.
	 */
	protected void configureFavoriteButton(ImageView favBtnIcon, TextView favBtnText, DiscoverObject discoverObject) {
	    boolean isFavorite = false;
	    if (mDiscoverTable.equals("event_type")) {
            isFavorite = IndexFavorites.isFavorite(getActivity(),
                discoverObject.eventObjSerial);
        } else {
            isFavorite = EventFavorites.isFavorite(getActivity(),
                discoverObject.eventObjSerial);
        }
		
		int iconId;
		int stringId;
		if (isFavorite) {
			iconId = R.drawable.discover_btn_favorite_on;
			stringId = R.string.discover_added_to_my_favorites;
		} else {
			iconId = R.drawable.discover_btn_favorite_normal;
			stringId = R.string.discover_add_to_my_favorites;
		}
		
		favBtnIcon.setImageResource(iconId);
		favBtnText.setText(getString(stringId).toUpperCase());
	}
	
    /**
     * Toggles the stored favorite, records a Set or Unset Favorite event with the item title, then
     * redraws the button from the stored state.
     */
    protected void invertFavorite(ImageView favBtnIcon, TextView favBtnText,
        DiscoverObject discoverObject) {

        boolean invertFavorite = false;
        if (mDiscoverTable.equals("event_type")) {
            invertFavorite = IndexFavorites.invertIndexFavorite(getActivity(),
                new Index(discoverObject.eventObjSerial));
        } else {
            invertFavorite = EventFavorites.invertEventFavorite(getActivity(),
                new Event(discoverObject.eventObjSerial));
        }

        if (invertFavorite) // became favorite
            GATrackEvent("Set Favorite", discoverObject.title, 0);
        else
            // un-favorited
            GATrackEvent("Unset Favorite", discoverObject.title, 0);

		configureFavoriteButton(favBtnIcon, favBtnText, discoverObject);
	}

	/**
	 * Consumes every touch on the view so nothing under the popup background reacts to taps.
	 */
	private void disableClick(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// disable the background for non-clickable states
				return true;
			}
		});
	}

	/**
	 * Hides the overlays at once, then plays the opening zoom backwards over 300ms; when it ends
	 * all popup children are removed and the background is hidden, ready for the next opening.
	 */
	public void closeDetailsPopup() {

		final RelativeLayout detailsBgView = (RelativeLayout) getView().findViewById(R.id.details_bg);

		// Blocks touches while the closing animation runs, replacing the listener that called this
		// method.
		disableClick(detailsBgView);
		View title = detailsBgView.findViewById(R.id.title_overlay);
		if (title != null) {
			title.setVisibility(View.GONE);
		}
		View playBtn = detailsBgView.findViewById(R.id.details_play_btn);
		if (playBtn != null) {
			playBtn.setVisibility(View.GONE);
		}
		View descriptionBtns = detailsBgView.findViewById(R.id.discover_description_buttons);
		if (descriptionBtns != null) {
			descriptionBtns.setVisibility(View.GONE);
		}
		View description = detailsBgView.findViewById(R.id.description);
		if (description != null) {
			description.setVisibility(View.GONE);
		}

		// Animation
		final ImageView detailsImageView = (ImageView) detailsBgView.findViewById(R.id.details_image);

		// Starts from the offsets and scale stored by openDetailsPopup and returns to the tile's
		// original place and size.
		ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(detailsImageView, "translationX", (float) mTranslationXValue, 0);
		ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(detailsImageView, "translationY", (float) mTranslationYValue, 0);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(detailsImageView, "scaleX", 1 * mScaleRatio, 1);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(detailsImageView, "scaleY", 1 * mScaleRatio, 1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationXAnim, translationYAnim);
		animatorSet.playTogether(scaleXAnim, scaleYAnim);
		animatorSet.setDuration(CLOSE_POPUP_ANIM_DURATION);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				detailsBgView.removeAllViews();
				detailsBgView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	public boolean isDetailsPopupShown() {
		return getView().findViewById(R.id.details_bg).isShown();
	}

	/**
	 * The popup's coordinates are only valid for the old orientation, so it is removed without
	 * animation before init() rebuilds rows whose width depends on orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Close details popup
		if (isDetailsPopupShown()) {
			final RelativeLayout detailsBgView = (RelativeLayout) getView().findViewById(R.id.details_bg);
			detailsBgView.removeAllViews();
			detailsBgView.setVisibility(View.GONE);
		}

		// Rebuild the rows for the new orientation
		init();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Adapter for listView
	 */
	private class Adapter extends BaseAdapter {

		private ArrayList<Row> rows;
		private int nbSmallsFor1Large;

		private Adapter(ArrayList<Row> rows, int nbSmallsFor1Large) {
			super();
			this.rows = rows;
			this.nbSmallsFor1Large = nbSmallsFor1Large;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
		    return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
		    // With 4 smalls per large, rows follow the pattern large, small, small, so positions
		    // 0, 3 and 6 get type 0.
		    return position % (nbSmallsFor1Large - 1) == 0 ? 0 : 1; 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Row row = (Row) getItem(position);

			LinearLayout view = null;

			// A recycled layout is reused only when it already has as many tiles as this row;
			// otherwise a new one is built.
			if (convertView != null && convertView instanceof LinearLayout) {
				LinearLayout convertLayout = (LinearLayout) convertView;

				if (convertLayout.getChildCount() == row.discoverObjects.size()) {
					view = convertLayout;
				}
			}

			if (view == null) {				
				view = new LinearLayout(getActivity());
				view.setOrientation(LinearLayout.HORIZONTAL);
								
				for (int i = 0; i < row.discoverObjects.size(); i++) {
					
					View discoverObjectView = getLayoutInflater(getArguments()).inflate(R.layout.discover_preview, null);

					// Zero width with weight 1 shares the row width equally among its tiles.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0,	ViewGroup.LayoutParams.WRAP_CONTENT, 1);					
					if (i > 0)
						layoutParams.setMargins(mPaddingPreviewPx, 0, 0, 0);					
					view.addView(discoverObjectView, layoutParams);
				}								
			}

			int nbOfLargesByRow = getOrientation() == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
			// A row is drawn at large size when it has as many objects as a large row holds: 1 in
			// portrait, 2 in landscape.
			int size = row.discoverObjects.size() == nbOfLargesByRow ? 2 : 1;
						
			for (int i = 0; i < view.getChildCount(); i++) {
				View discoverObjectView = view.getChildAt(i);
				Discover_F.this.populateViewFromdiscoverObject(discoverObjectView, row.discoverObjects.get(i), size);
			}
			
			return view;

		}
	}

	/**
	 * Copies one cursor row: columns 0 to 4 are read by position as serial, title, description,
	 * picture URL and top filter reference. The optional youtube_link and music_link columns are
	 * read by name and stay null when the query lacks them.
	 */
	protected class DiscoverObject {
		public int eventObjSerial;
		public String title;
		public String description;
		public String pictureUrl;
		public int topFilterRef;
		public String youtubeLink;
		public String musicLink;

		private DiscoverObject(SQLiteCursor cursor) {
			this.eventObjSerial = cursor.getInt(0);
			this.title = cursor.getString(1);
			this.description = cursor.getString(2);
			this.pictureUrl = cursor.getString(3);
			this.topFilterRef = cursor.getInt(4);

			int columnIndexYoutube = cursor.getColumnIndex("youtube_link");
			if (columnIndexYoutube != -1) {
				this.youtubeLink = cursor.getString(columnIndexYoutube);
			}

			int columnIndexMusic = cursor.getColumnIndex("music_link");
			if (columnIndexMusic != -1) {
				this.musicLink = cursor.getString(columnIndexMusic);
			}
		}
		
		public boolean hasMedia() {
		    return EventObj.hasMedia(youtubeLink, musicLink, null);
		}
	}

	/**
	 * One list row of tiles; its list is created on the first add with room for 4, the landscape
	 * maximum.
	 */
	private class Row {
		private ArrayList<DiscoverObject> discoverObjects;

		public void addDiscoverObject(SQLiteCursor cursor) {
			if (discoverObjects == null) {
				discoverObjects = new ArrayList<DiscoverObject>(4);
			}
			discoverObjects.add(new DiscoverObject(cursor));
		}

	}

	@Override
	protected void initGA() {
		// Page URI for analytics: the model's pid, a slash, then the activity's title.
		mGAPageUri = Model.getPid(getActivity()) + "/"
				+ ((Azimov_Activity) getActivity()).getAzimovTitle();
	}
}
