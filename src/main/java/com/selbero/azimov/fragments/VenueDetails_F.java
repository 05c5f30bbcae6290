/*
 * Builds a venue's detail screen from the venue serial passed in the fragment arguments. It fills
 * a fixed layout section by section: favorite row, sponsors, parent venue, sub-venues, map, action
 * buttons, address and description, and the event schedule. Check-in counts and location are
 * refreshed on each resume, and bitmaps are released on each pause. The schedule and sub-venue
 * lists page through cursors that stay open across "show more" clicks and are closed in onDestroy.
 * The header bitmap is shared between the thumbnail and a fullscreen preview that takes the place
 * of the content view while it is shown.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.FbPlacesFriendsList_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.Venue_Activity;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.interfaces.OnFbPlacesResultListener;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Sponsor;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.LocationService;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Venue details fragment.
 */
public class VenueDetails_F extends Details_F implements AzimovLocationManager.OnLocationChangedListener {
	public static final String		TAG				= "VenueDetails_F";

	/**
	 * Venue serial read from the "serial" argument in initDataset; stays 0 when there are no
	 * arguments.
	 */
	protected int					mSerial;
	/**
	 * Copied from the venue in initDataset; when null or empty, the place check-in actions and the
	 * friends count are left out.
	 */
	protected String				mFbPlaceId;
	protected String				mFsVenueId;
	/**
	 * Obtained lazily in initLocation, only when a place check-in is possible; while null, the
	 * check-in click shows the waiting-for-location message.
	 */
	protected AzimovLocationManager	mLocManager;
	protected boolean				mShowEndTime;
	protected LinearLayout			mEventsListLayout;
	protected LinearLayout			mHeaderLayout;
	protected LinearLayout			mDetailsLayout;
	/**
	 * Toggled opposite to mImgFullscreenView: the image preview hides the content, and
	 * exitImagePreview restores it.
	 */
	protected View					mContentView;
	protected ImageView				mImgFullscreenView;
	protected ImageView				mThumbnailView;
	/**
	 * -1 means the total is not loaded yet; updateTotalCheckins then shows the loading text
	 * instead of a number.
	 */
	protected int					mTotalCheckins	= -1;
	protected int					mFriendsCheckins = -1;
	private static final int		MSG_UPDATE_COUNT = 1;
	/**
	 * Shared by the thumbnail and the fullscreen preview; recycled and nulled in onPause, then
	 * loaded again by initBitmaps in onResume.
	 */
	protected Bitmap				mHeaderBitmap;
	/**
	 * The first batch of schedule rows holds 3 items, and each "show more" click appends up to 10
	 * more; the sub-venue pair below works the same way.
	 */
	protected int					mScheduleItemsSizeInitial	= 3;
	protected int					mScheduleItemsSizeIncrement	= 10;
	protected int					mSubvenueItemsSizeInitial	= 3;
	protected int					mSubvenueItemsSizeIncrement	= 10;
	protected OnEventSelectedListener	mOnEventSelectedListener;
	protected View.OnClickListener			mEventOnClickListener;
	protected View							mCheckinsDetails;
	/**
	 * Both cursors stay open while the fragment lives, because their position records how many
	 * rows are already shown; they are only closed in onDestroy.
	 */
	protected Cursor						mScheduleCursor;
	protected Cursor						mSubvenueCursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_venue_details, container, false);

		return v;
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		// Throws ClassCastException if the host activity does not implement
		// OnEventSelectedListener.
		mOnEventSelectedListener = (OnEventSelectedListener) getActivity();
		mShowEndTime = Settings.getBoolean("CONFIG_start_stop_time_display", false);

		// With no arguments Bundle, getInt throws NullPointerException. initDataset then returns
		// before mVenue exists, so every section stays hidden and onResume handles the missing
		// venue.
		try {
			mSerial = getArguments().getInt("serial");
		} catch (NullPointerException e) {
			return;
		}

		// Every init step below reads this venue, so it has to be created first.
		mVenue = new Venue(mSerial);

		mHeaderLayout = (LinearLayout) getView().findViewById(R.id.header);
		mDetailsLayout = (LinearLayout) getView().findViewById(R.id.venueDetails);

		mContentView = getView().findViewById(R.id.content);

		mFbPlaceId = mVenue.facebook_places_ref();
		mFsVenueId = mVenue.foursquarePlaceId();

		// initGA reads mVenue.name() and sets mGAPageUri, which the row builders later attach as a
		// tag, so it runs before them.
		initGA();

		initFavorite();

		initSponsors();
		initParentVenue();
		initSubvenues();
		initMap();
		initVenueButtons();

		initVenueDetails();
		initEventsSchedule();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing is deferred to here rather than onPause, so paging can continue from the saved
		// cursor positions after a resume.
		if (mScheduleCursor != null && !mScheduleCursor.isClosed()) {
			mScheduleCursor.close();
		}
		if (mSubvenueCursor != null && !mSubvenueCursor.isClosed()) {
			mSubvenueCursor.close();
		}

	}

	@Override
	public void onPause() {
		// Stops location callbacks while the fragment is not visible; initLocation registers the
		// listener again on resume.
		if (mLocManager != null) mLocManager.removeOnLocationChangedListener(this);
		// mThumbnailView is only set by initHeader during onResume, so it is null if the fragment
		// pauses before its first resume.
		if (mThumbnailView != null) recycleBitmaps();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// These are the same conditions under which initVenueButtons creates mCheckinsDetails, so
		// updateTotalCheckins finds its row.
		if (Settings.getBoolean("CONFIG_share_facebook_places", false)
				&& Settings.getBoolean("CONFIG_show_facebook_friends", false) && !TextUtils.isEmpty(mFbPlaceId)) {
			updateFbTotalCheckins();
		}

		// mVenue is still null here if initDataset returned early, so the venue is built from the
		// "serial" argument. Without arguments there is nothing to show.
		if (mVenue == null) {
			if (getArguments() == null) return;
			int serial = getArguments().getInt("serial");
			mVenue = new Venue(serial);
		}

		// The location manager is set up before initHeader, so the header can show a distance if a
		// last location is already known.
		initLocation();
		initHeader();
		initBitmaps();
		// The preview's bitmap was cleared in onPause; this restores it when the fragment resumes
		// with the preview open.
		if (isInImagePreview()) mImgFullscreenView.setImageBitmap(mHeaderBitmap);
	}

	protected void initFavorite() {
		// The favorite row is shown only when the comma-separated tab setting lists the venue
		// type.
		if (Settings.hasItemInValue("CONFIG_favorites_tabs", Favorites.TYPES.VENUE.toString(), ",")) {
			final LinearLayout container = (LinearLayout) getView().findViewById(R.id.favoriteVenue);

			final String labelAdd = Settings.getString("SEMANTICS_detail_venue_favorite_add",
					"Add this venue to my Favorites").toUpperCase();
			final String labelAdded = Settings.getString("SEMANTICS_detail_venue_favorite_added",
					"Added to my Favorites").toUpperCase();
			// The label is chosen once here, and the click listener below re-reads isFavorite to
			// swap between the two texts.
			final String label = (mVenue.isFavorite(getActivity()))? labelAdded : labelAdd;
			final View view = ViewUtil.makeRow1LineItem(getActivity(), null, label, mVenue.serial(), null);
			view.setTag(R.id.tag_GA_page_uri, mGAPageUri);

			ViewUtil.configureFavButton(view, mVenue, getActivity(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView titleTv = (TextView) view.findViewById(R.id.title);
					if (mVenue.isFavorite(getActivity())) {
						titleTv.setText(labelAdded);
					} else {
						titleTv.setText(labelAdd);
					}
				}
			});

			// remove separator
			view.findViewById(R.id.favorite_separator).setVisibility(View.GONE);

			// Clearing first keeps repeated calls from stacking several favorite rows.
			container.removeAllViews();
			container.addView(view);

			container.setVisibility(View.VISIBLE);
		}
	}

	private void initLocation() {
		// Registers for location only when a Facebook Places check-in is possible: the feature is
		// enabled, the venue has a location, and a place id exists.
		boolean toInit = (Settings.getBoolean("CONFIG_share_facebook_places", false)
				&& ( mVenue.location() != null) && !TextUtils.isEmpty(mFbPlaceId));

		if (toInit) {
			if (mLocManager == null) {
				mLocManager = AzimovLocationManager.getInstance(getActivity());
			}

			// getInstance can return null here, so registration is guarded separately.
			if (mLocManager != null) {
				mLocManager.addOnLocationChangedListener(this);
			}
		}
	}

	protected void initSponsors() {
		// Column 0 of each row is a sponsor serial. The cursor is closed in both branches, and an
		// empty result leaves the section hidden.
		Cursor c = mVenue.sponsors();

		if (c != null) {
			if (c.getCount() == 0) {
				c.close();
			} else {
				final LinearLayout container = (LinearLayout) getView().findViewById(R.id.sponsorsContainer);
				container.setVisibility(View.VISIBLE);
				TextView label = (TextView) getView().findViewById(R.id.sponsorsLabel);
				label.setText(Settings.getString("SEMANTICS_detail_venue_header_sponsor",
						getString(R.string.sponsors)).toUpperCase());
				label.setVisibility(View.VISIBLE);

				while (c.moveToNext()) {
					Sponsor s = new Sponsor(c.getInt(0));
					View v = makeSponsorListitemView(getActivity(), s, new View.OnClickListener() {
						@Override
						public void onClick(android.view.View view) {
							// The sponsor comes from the view tag set in makeSponsorListitemView;
							// an empty action URL makes the click do nothing.
							Sponsor s = (Sponsor) view.getTag();

							String url = s.getActionUrl();

							if (!TextUtils.isEmpty(url)) {
								Util.openWebsite(getActivity(), url, "...", false, false);
							}
						};
					});

					container.addView(v);
				}

				c.close();
			}
		}
	};

	private void initVenueButtons() {
		// context actions
		boolean showHeader = false;
		final LatLng venueLatLng = mVenue.latLng();
		final Resources res = getResources();

		LinearLayout contextLayout = (LinearLayout) getView().findViewById(R.id.contextActions);

		// Directions are offered only when the venue has no tiles, has coordinates, allows
		// directions, and the provider resource is not empty.
		if (!mVenue.hasTiles() && (venueLatLng != null) && mVenue.isDirectionsAvailable()) {
			if (!getString(R.string.map_directions_provider).equals("")) {
				View directions = ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(),
						R.drawable.ic_menu_directions, Settings.getString(
								"SEMANTICS_detail_venue_action_get_directions", getString(R.string.Directions)),
						new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GATrackEvent(
								"Clicked",
								Settings.getString("SEMANTICS_detail_venue_action_get_directions",
										VenueDetails_F.this.getString(R.string.Directions)), 0);
						String chooser = getString(R.string.Directions) + "...";
						// The provider resource is matched against four known provider names; any
						// other value means the click only logs the event.
						if (getString(R.string.map_directions_provider).equals(getString(R.string.mapquest))) {
							Util.mapquestMapWebpage(getActivity(), venueLatLng, mVenue.name(), chooser);
						} else if (getString(R.string.map_directions_provider).equals(getString(R.string.gmapsnavigation))) {
							Util.gmapsNavigation_intent(getActivity(), venueLatLng, mVenue.name(), chooser);
						} else if (getString(R.string.map_directions_provider).equals(getString(R.string.gmapsdirections))) {
							Util.gmapsDirections_intent(getActivity(), venueLatLng, chooser);
						} else if (getString(R.string.map_directions_provider).equals(getString(R.string.gmaps))) {
							Util.gmapsCenter_intent(getActivity(), venueLatLng, mVenue.name(), chooser);
						}
					}
				});
				contextLayout.addView(directions);

				View divider = ViewUtil.makeListSeparatorItem(getActivity());
				contextLayout.addView(divider);
				showHeader = true;
			}
		}

		if ((mVenue.phone() != null) && !mVenue.phone().equals("")) {

			showHeader = true;

			View phone = ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(),
					R.drawable.ic_menu_call, R.string.Call, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GATrackEvent("Clicked", Settings.getString("SEMANTICS_detail_venue_action_call", "Call"),
									0);
							Util.dial_intent(getActivity(), mVenue.phone(), getString(R.string.Call) + "...");
						}
					});
			contextLayout.addView(phone);

			View divider = ViewUtil.makeListSeparatorItem(getActivity());
			contextLayout.addView(divider);
		}

		if (Settings.getBoolean("CONFIG_share_facebook_places", false) && !TextUtils.isEmpty(mFbPlaceId)) {

			showHeader = true;

			View fbPlaces = ViewUtil.makeContextActionItem2Lines(getActivity().getLayoutInflater(),
					R.drawable.facebook_icon, R.string.check_in, getString(R.string.with_fb_places),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GATrackEvent("Check In", "Facebook", 0);
							// Location.distanceTo returns meters, compared with the configured
							// maximum (default 100). For example, a fix 80 m away checks in, while
							// one 150 m away shows the too-far message.
							if ((mLocManager == null) || (mLocManager.getLastLocation() == null)) {
								Crouton.showText(getActivity(), R.string.waiting_for_location, Style.INFO);
							} else {

								int mMaxCheckinDistance = Settings.getInt("CONFIG_checkins_max_distance", 100);

								if (mLocManager.getLastLocation().distanceTo(mVenue.location()) <= mMaxCheckinDistance) {
									checkIntoFbPlaces();
								} else {
									Crouton.showText(getActivity(),
											Settings.getString("SEMANTICS_detail_venue_checkin_toofar"), Style.INFO);
								}
							}
						}
					});
			contextLayout.addView(fbPlaces);

			View divider = ViewUtil.makeListSeparatorItem(getActivity());
			contextLayout.addView(divider);

			// mCheckinsDetails exists only when this setting is also on; its subtitle is filled in
			// later by updateTotalCheckins.
			if(Settings.getBoolean("CONFIG_show_facebook_friends", false)) {
				mCheckinsDetails =  ViewUtil.makeContextActionItem2Lines(getActivity().getLayoutInflater(),
						R.drawable.facebook_icon, R.string.view_friends_here, "",
						new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GATrackEvent("Clicked", "Facebook Friends", 0);
						showFbFriends();
					}
				});

				contextLayout.addView(mCheckinsDetails);
				contextLayout.addView(ViewUtil.makeListSeparatorItem(getActivity()));
			}
		}

		if (res.getBoolean(R.bool.fs_places_enabled) && !TextUtils.isEmpty(mFsVenueId)) {

			showHeader = true;

			View fsPlaces = ViewUtil.makeContextActionItem2Lines(getActivity().getLayoutInflater(),
					R.drawable.foursquare_icon_grey, R.string.check_in, getString(R.string.with_fs_places),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GATrackEvent("Check In", "Foursquare", 0);
							checkIntoFsPlaces();
						}
					});
			contextLayout.addView(fsPlaces);

			View divider = ViewUtil.makeListSeparatorItem(getActivity());
			contextLayout.addView(divider);
		}

		final String website_link = mVenue.website_link();
		if (!TextUtils.isEmpty(website_link)) {
			showHeader = true;

			final String labelWebsite = Settings.getString("SEMANTICS_detail_event_action_visit_website",
					R.string.visit_website);
			contextLayout.addView(ViewUtil.makeContextActionItem(getActivity().getLayoutInflater(),
					R.drawable.visitwebsite, labelWebsite, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Util.browser_intent(getActivity(), website_link, getString(R.string.visit_website) + "...");
						}
					}));

			View separator = ViewUtil.makeListSeparatorItem(getActivity());
			contextLayout.addView(separator);
		}

		// show the header only if there are actions
		if (showHeader) {
			// The label's existing layout text is uppercased in place and shown only if at least
			// one action was added.
			TextView t = (TextView) getView().findViewById(R.id.contextActionsLabel);
			t.setText(t.getText().toString().toUpperCase());
			t.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Formats total_x with either the count or the loading text; for example, 42 gives the total_x
	 * string with "42". mCheckinsDetails must already exist.
	 */
	private void updateTotalCheckins() {
		TextView checkins = (TextView) mCheckinsDetails.findViewById(R.id.subtitle);
		String str = "";

		str += getString(R.string.total_x, (mTotalCheckins > -1) ? String
				.valueOf(mTotalCheckins) : getString(R.string._loading_));

		checkins.setText(str);
	}

	private void updateFbTotalCheckins() {
		// The result arrives through a listener that may run off the UI thread, so the view update
		// is posted to the activity and skipped if the fragment has been detached.
		ShareUtil.getFbTotalCheckins(getActivity(), mFbPlaceId, new OnFbPlacesResultListener() {

			@Override
			public void onFbPlacesResultLoad(final String jsonString) {
				try {
					JSONObject json = new JSONObject(jsonString);
					// A missing or non-integer "checkins" key throws JSONException, which is only
					// logged; the count then stays at -1 and keeps showing the loading text.
					mTotalCheckins = json.getInt("checkins");


					final Activity a = getActivity();
					if(a != null) {
						a.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateTotalCheckins();
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed or cancelled load leaves the count and its row unchanged.
			@Override
			public void onFbPlacesResultFail(String message) {

			}

			@Override
			public void onFbPlacesResultCancel() {
			}

		});
	}

	/**
	 * Opens the friends list for this place, passing the place id and venue name as extras.
	 */
	private void showFbFriends() {
		String placeId = mVenue.facebook_places_ref();

		Intent intent = new Intent(getActivity(), FbPlacesFriendsList_Activity.class);
		intent.putExtra("keyFbPlaceId", placeId);
		intent.putExtra("keyFbPlaceName", mVenue.name());

		getActivity().startActivity(intent);
	}

	/**
	 * The Foursquare check-in gets only the venue id and name; it is not checked against the
	 * user's distance, unlike the Facebook check-in.
	 */
	private void checkIntoFsPlaces() {
		Bundle params = new Bundle();
		params.putString("venueId", mFsVenueId);
		params.putString("venueName", mVenue.name());

		ShareUtil.checkIntoFsPlace(getActivity(), params);
	}

	private void checkIntoFbPlaces() {
		// Checks the last location again, since the click handler and this call both read it from
		// the manager.
		if( mLocManager.getLastLocation() == null) {
			Crouton.showText(getActivity(), R.string.waiting_for_location, Style.INFO);
		} else {
			// place
			String placeId = mVenue.facebook_places_ref();

			// Coordinates are passed as decimal strings taken from the manager's last location.
			ShareUtil.checkIntoFbPlaces(getActivity(),
					placeId, String.valueOf(mLocManager.getLastLocation().getLatitude()),
					String.valueOf(mLocManager.getLastLocation().getLongitude()),
					new OnFbPlacesResultListener() {

				@Override
				public void onFbPlacesResultLoad(final String jsonString) {

					final Activity ac = getActivity();
					if(ac != null) {
						ac.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject(jsonString);
									// A response with an "error" object shows that object's
									// message as an alert; any other valid JSON counts as success,
									// and unparsable JSON shows the generic failure.
									if(json.has("error") && json.getJSONObject("error") != null) {
										Crouton.showText(ac, json.getJSONObject("error").getString("message"),
												Style.ALERT);
									} else {
										Crouton.showText(ac, getString(R.string.checked_in_success), Style.INFO);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Crouton.showText(ac, R.string.could_not_check_in, Style.ALERT);
								}
							}
						});
					}
				}

				@Override
				public void onFbPlacesResultFail(final String message) {
					final Activity ac = getActivity();
					if(ac != null) {
						ac.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The activity is fetched again inside the runnable because the
								// fragment may detach between posting and running.
								Activity a = getActivity();
								if(a != null) {
									// The service's message is shown when there is one, and the
									// generic could-not-check-in text otherwise.
									if(!TextUtils.isEmpty(message)) {
										Crouton.showText(a, message, Style.ALERT);
									} else {
										Crouton.showText(a, R.string.could_not_check_in, Style.ALERT);
									}
								}
							}
						});
					}
				}

				@Override
				public void onFbPlacesResultCancel() {

				}

			});
		}
	}

	private void initVenueDetails() {
		// address
		String address = mVenue.address();
		if ((address != null) && (address.length() > 0)) {
			// label

			TextView addressLabel = (TextView) getView().findViewById(R.id.addressLabel);
			addressLabel.setText(addressLabel.getText().toString().toUpperCase());
			addressLabel.setVisibility(View.VISIBLE);

			// text
			TextView addressTV = (TextView) getView().findViewById(R.id.address);
			addressTV.setText(address);
			addressTV.setVisibility(View.VISIBLE);
		}

		// phone
		String phone = mVenue.phone();
		if ((phone != null) && (phone.length() > 0)) {
			// label
			TextView phoneLabel = (TextView) getView().findViewById(R.id.phoneNumberLabel);
			phoneLabel.setText(phoneLabel.getText().toString().toUpperCase());
			phoneLabel.setVisibility(View.VISIBLE);

			TextView phoneTV = (TextView) getView().findViewById(R.id.phoneNumber);
			phoneTV.setText(phone);
			phoneTV.setVisibility(View.VISIBLE);
		}

		// description
		String description = mVenue.description();
		if ((description != null) && (description.length() > 0)) {
			// label
			TextView descriptionLabel = (TextView) getView().findViewById(R.id.descriptionLabel);
			descriptionLabel.setText(descriptionLabel.getText().toString().toUpperCase());
			descriptionLabel.setVisibility(View.VISIBLE);

			TextView infoTV = (TextView) getView().findViewById(R.id.description);

			infoTV.setText(description);
			infoTV.setVisibility(View.VISIBLE);
			// Text containing "<html>" is rendered through Html.fromHtml, replacing the plain text
			// set just above; otherwise the plain text is set again.
			if (description.contains("<html>")) {
				// html formatted string
				infoTV.setText(Html.fromHtml(description));
			} else {
				// simple text
				infoTV.setText(description);
			}
		}
	}

	private void initParentVenue() {
		int parentSerial = mVenue.parent_ref();

		// A parent_ref of 0 or less means the venue has no parent, so the section stays hidden.
		if (parentSerial > 0) {
			TextView headerTitle = (TextView) getView().findViewById(R.id.parentVenueListLabel);

			headerTitle.setVisibility(View.VISIBLE);
			headerTitle.setText(Settings.getString("SEMANTICS_detail_venue_header_subvenue_parent", "")
					.toUpperCase());

			LinearLayout container = (LinearLayout) getView().findViewById(R.id.parentVenueList);

			container.addView(makeSubvenueListItem(new Venue(parentSerial)));
		}
	}

	private void initSubvenues() {
		// Called first from initDataset and then from each "show more" click; an open cursor is
		// reused so paging resumes where it stopped.
		if (mSubvenueCursor == null || mSubvenueCursor.isClosed()) {
			mSubvenueCursor = mVenue.subvenues();
		}

		if ((mSubvenueCursor != null) && (mSubvenueCursor.getCount() > 0)) {
			int counter = 0;

			int pos = mSubvenueCursor.getPosition();
			int numItems = mSubvenueCursor.getCount();
			int increment;

			// Position -1 means nothing has been read yet, so the first batch uses the initial
			// size. For example, with 15 sub-venues: the first call shows rows 0–2, the next shows
			// 3–12, and the third shows 13–14.
			if (pos == -1) {
				increment = mSubvenueItemsSizeInitial;
			} else {
				increment = mSubvenueItemsSizeIncrement;
			}

			TextView headerTitle = (TextView) getView().findViewById(R.id.subvenueListLabel);

			headerTitle.setVisibility(View.VISIBLE);
			headerTitle.setText(Settings.getString("SEMANTICS_detail_venue_header_subvenue",
					getString(R.string.venues)).toUpperCase());

			LinearLayout container = (LinearLayout) getView().findViewById(R.id.subvenueList);

			// pos < numItems - 1 means unread rows remain; at the last row, no more rows are
			// added.
			if ((numItems > 0) && (pos < numItems - 1)) {

				// counter is checked before moveToNext, so no row is consumed without being shown
				// once the batch is full.
				while ((counter++ < increment) && mSubvenueCursor.moveToNext()) {

					container.addView(makeSubvenueListItem(new Venue(mSubvenueCursor.getInt(0))));

					// add separator
					View divider = ViewUtil.makeListSeparatorItem(getActivity());
					container.addView(divider);
				}
			}

			View v = getView().findViewById(R.id.subvenueShowMore);
			TextView label = (TextView) v.findViewById(R.id.label);
			label.setText(R.string.show_more);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					initSubvenues();
				}
			});

			// After the batch, the button stays visible only while the cursor is short of the last
			// row; in the 15-item example it hides at position 14.
			if (mSubvenueCursor.getPosition() < numItems - 1) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The plain tag holds a Venue carrying the serial, which the click handler uses to open
	 * Venue_Activity; the keyed page-URI tag below is stored separately and does not replace it.
	 */
	protected View makeSubvenueListItem(Venue venue) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.row_1line, null, false);

		view.setTag(new Venue(venue.serial()));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View view) {
				Venue venue = (Venue) view.getTag();

				Intent intent = new Intent(getActivity(), Venue_Activity.class);
				intent.putExtra("serial", venue.serial());

				startActivity(intent);
			};
		});

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(venue.name());

		view.setTag(R.id.tag_GA_page_uri, mGAPageUri);

		ViewUtil.configureFavButton(view, venue, getActivity(), null);

		// picture
		final ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		thumbnail.setVisibility(View.VISIBLE);

		final String thumbnailUrl = venue.picture_url();

		ImageUtil.populateImageView(getActivity(), thumbnail, thumbnailUrl, R.drawable.placeholder_generic_venue);

		return view;
	}

	private void initEventsSchedule() {
		// Like initSubvenues, this runs once from initDataset and again on each "show more" click,
		// appending to the same layout.
		mEventsListLayout = (LinearLayout) getView().findViewById(R.id.eventsList);

		// get a schedule starting from now
		if (mScheduleCursor == null) {
			mScheduleCursor = mVenue.events(new Date(), null);
		}

		// fall back to all events
		if ((mScheduleCursor == null) || (mScheduleCursor.getCount() <= 0)) {
			if (mScheduleCursor != null) mScheduleCursor.close();
			mScheduleCursor = mVenue.events(null, null);
		}

		// event on click listener
		mEventOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Event event = (Event) view.getTag();

				if (mOnEventSelectedListener != null) {
					mOnEventSelectedListener.onEventSelected(event.serial());
				}
			}
		};

		if ((mScheduleCursor != null) && (mScheduleCursor.getCount() > 0)) {
			TextView eventsLabel = (TextView) getView().findViewById(R.id.eventsListLabel);

			eventsLabel.setText(Settings.getString("SEMANTICS_detail_venue_header_schedule", getString(R.string.Events))
					.toUpperCase());
			eventsLabel.setVisibility(View.VISIBLE);

			int counter = 0;

			int pos = mScheduleCursor.getPosition();
			int numItems = mScheduleCursor.getCount();
			int increment;
			if (pos == -1) {
				increment = mScheduleItemsSizeInitial;
			} else {
				increment = mScheduleItemsSizeIncrement;
			}

			if ((numItems > 0) && (pos < numItems - 1)) {
				// Rows hidden by restrictions are skipped after counter has already been
				// incremented, so they still use up batch slots. For example, if one of the first
				// 3 events is hidden, the first batch shows 2 rows.
				while ((counter++ < increment) && mScheduleCursor.moveToNext()) {
					Event ev = new Event(mScheduleCursor.getInt(0));

					// skip events hidden by restrictions
					final Restrictions.EventRestrictionStatus restrictionStatus = ev.getRestrictionStatus(getActivity());

					if (restrictionStatus == Restrictions.EventRestrictionStatus.HIDDEN) {
						continue;
					}

					View view = makeEventListitemView(ev, null);

					view.setTag(R.id.tag_GA_page_uri, mGAPageUri);

					ev.applyEventRowAccessControl(getActivity(), view, null);

					mEventsListLayout.addView(view);
				}
			}

			View v = getView().findViewById(R.id.showMore);
			TextView label = (TextView) v.findViewById(R.id.label);
			label.setText(R.string.show_more);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					initEventsSchedule();
				}
			});

			// As with sub-venues, "show more" stays visible only while rows remain past the
			// cursor's position.
			if (mScheduleCursor.getPosition() < numItems - 1) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	private View makeSponsorListitemView(Context context, Sponsor sponsor, android.view.View.OnClickListener onClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.row_sponsors, null, false);

		view.setOnClickListener(onClickListener);
		view.setTag(sponsor);

		TextView name = (TextView) view.findViewById(R.id.title);
		name.setText(sponsor.name());

		// image
		final ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		thumbnail.setVisibility(View.VISIBLE);

		final String thumbnailUrl = sponsor.picture_url();

		// A bitmap already in the cache is shown at once. Otherwise the listener reloads it from
		// the cache on the UI thread once it has downloaded, skipping the update if the fragment
		// has been detached.
		if (!TextUtils.isEmpty(thumbnailUrl)) {
			Bitmap thumb = ImageUtil.getBitmapFromUrl(thumbnailUrl, new FileCache.Listener() {

				@Override
				public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
					Activity ac = getActivity();
					if (ac != null) {
						ac.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								thumbnail.setImageBitmap(ImageUtil.getBitmapFromUrl(thumbnailUrl, null));
							}
						});
					}
				}
			});

			if (thumb != null) {
				thumbnail.setImageBitmap(thumb);
			}
		} else {
			// INVISIBLE rather than GONE keeps the thumbnail's space, so sponsor names stay
			// aligned.
			thumbnail.setVisibility(View.INVISIBLE);
		}

		// The arrow shows only when the sponsor has an action URL, matching whether a click opens
		// anything.
		if (TextUtils.isEmpty(sponsor.getActionUrl())) {
			view.findViewById(R.id.arrow).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
		}

		return view;
	}

	protected View makeEventListitemView(Event event, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.event_row, parent, false);

		view.setOnClickListener(mEventOnClickListener);
		view.setTag(event);

		TextView subtitleTv = (TextView) view.findViewById(R.id.subtitle);
		ViewUtil.setTvText(subtitleTv, event.getVenueName(getActivity()));

		// event name
		TextView eventName = (TextView) view.findViewById(R.id.name);
		eventName.setText(event.name());

		// time
		TextView eventTime = (TextView) view.findViewById(R.id.date);
		String datetime = "", time_play = event.getTimeDisplay();

		// A non-empty time display string takes precedence over the formatted date and time.
		if(!TextUtils.isEmpty(time_play)) {
			datetime = time_play;
		} else {
			datetime = event.getDateTimeFormatted(getActivity());
		}

		eventTime.setText(datetime);

		// get image views
		final ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		thumbnail.setVisibility(View.VISIBLE);

		// get image url(s)
		final String thumbnailUrl = event.picture_url();

		ImageUtil.populateImageView(getActivity(), thumbnail, thumbnailUrl, R.drawable.placeholder_generic_event);

		return view;
	}

	/**
	 * The views are looked up again on each resume; the distance subtitle is set only when a
	 * manager, its last location and the venue location all exist.
	 */
	private void initHeader() {
		mThumbnailView = (ImageView) getView().findViewById(R.id.thumb);
		mImgFullscreenView = (ImageView) getView().findViewById(R.id.image_fullscreen);

		// title
		TextView name = (TextView) getView().findViewById(R.id.name);
		name.setText(mVenue.name());

		// distance to the venue
		if ((mLocManager != null) && (mLocManager.getLastLocation() != null) && (mVenue.location() != null)) {
			String distance = LocationService.distance(mLocManager.getLastLocation(), mVenue.location());
			((TextView) getView().findViewById(R.id.subtitle)).setText(distance);
		}
	}

	private void initBitmaps() {
		mImgFullscreenView.setBackgroundColor(Color.BLACK);

		// Picks the first available source: the big picture, then the regular picture, then the
		// venue category's picture. Only the big picture enables the fullscreen preview.
		int catId = mVenue.venueCategoryRef();
		final VenueCategory vc = new VenueCategory(catId);

		if (!TextUtils.isEmpty(mVenue.picture_big_url())) {
			mHeaderBitmap = mVenue.picture_big(new FileCache.Listener() {

				@Override
				public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
					// The loader callback may run off the UI thread, so it reloads from the cache
					// and uses displayHeaderBitmap(true) to post the update.
					mHeaderBitmap = mVenue.picture_big(null);
					displayHeaderBitmap(true);
					initFullscreenPicture();
				}
			});

			mImgFullscreenView.setBackgroundColor(Color.BLACK);
			mImgFullscreenView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitImagePreview();
				}
			});

			// If the big picture was already cached, the thumbnail can open the preview right
			// away; otherwise the load callback enables it.
			if (mHeaderBitmap != null) {
				initFullscreenPicture();
			}
		} else if ((mVenue.picture_url() != null) && !mVenue.picture_url().equals("")) {
			mHeaderBitmap = mVenue.picture(new FileCache.Listener() {

				@Override
				public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
					mHeaderBitmap = mVenue.picture(null);
					displayHeaderBitmap(true);
				}
			});
		} else if ((catId != -1) && (vc != null)) {
			if (((vc.picture_url() != null) && !vc.picture_url().equals(""))
					&& ((vc.picture_url() != null) && !vc.picture_url().equals(""))) {
				mHeaderBitmap = vc.picture(new FileCache.Listener() {

					@Override
					public void resourceLoaded(final String uri, File fileDownloaded, String errorMsg,
							boolean newThread) {
						mHeaderBitmap = vc.picture(null);
						displayHeaderBitmap(true);
					}
				});
			}
		}

		// Shows whatever is available now, or the placeholder; the callbacks above replace it once
		// the download finishes.
		displayHeaderBitmap(false);
	}

	/**
	 * The thumbnail click fills the preview with the shared bitmap and swaps it in for the
	 * content. An out-of-memory error while setting the image is only logged, and the preview is
	 * still shown.
	 */
	private void initFullscreenPicture() {

		boolean initFullscreenPicture = true;

		if (initFullscreenPicture)
			mThumbnailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mImgFullscreenView.setImageBitmap(mHeaderBitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				mImgFullscreenView.setVisibility(View.VISIBLE);
				mContentView.setVisibility(View.GONE);
			}
		});
	}

	private void displayHeaderBitmap(boolean runOnUiThread) {
		// A null bitmap is replaced with the generic venue placeholder, so the thumbnail always
		// gets an image.
		if (mHeaderBitmap == null) {
			mHeaderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_generic_venue);
		}

		// True is passed from the loader callbacks; the update is dropped if the fragment has been
		// detached.
		if (runOnUiThread) {
			Activity a = getActivity();
			if (a != null) {
				a.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							mThumbnailView.setImageBitmap(mHeaderBitmap);
						} catch (OutOfMemoryError e) {
						}
					}
				});
			}
		} else {
			try {
				mThumbnailView.setImageBitmap(mHeaderBitmap);
			} catch (OutOfMemoryError e) {
			}
		}
	}

	private void recycleBitmaps() {
		// recycle thumb bitmap
		mThumbnailView.setImageBitmap(null);
		mImgFullscreenView.setImageBitmap(null);

		if (mHeaderBitmap != null) {
			mHeaderBitmap.recycle();
			mHeaderBitmap = null;
		}
	}

	public void exitImagePreview() {
		mImgFullscreenView.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Preview state is defined only by the fullscreen view's visibility, which needs initHeader to
	 * have run so that mImgFullscreenView is set.
	 */
	public boolean isInImagePreview() {
		return (mImgFullscreenView.getVisibility() != View.GONE);
	}

	@Override
	public void onLocationChanged(final Location l) {
		// Listening stops after the first non-null fix; distance and check-in checks read the
		// manager's last location instead.
		if(l != null) {
			mLocManager.removeOnLocationChangedListener(this);
		}
	}

	@Override
	protected void initGA() {
		// pageTrack
		mGAPageUri = Model.getPid(getActivity()) +
				"/" + ((Azimov_Activity)getActivity()).getAzimovTitle() +
				"/" + mVenue.name();

		mGATrackPage = true;
	}

}
