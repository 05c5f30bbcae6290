/*
 * Binds event rows from a database cursor into list rows: newView inflates a row and attaches the
 * item click listener, and bindView resets the recycled row, reads every needed column once, then
 * fills the row through a chain of overridable set* methods. The restriction status from
 * setEventRestrictionStatus is passed on to the subtitle and favorite steps, and the registration
 * status feeds the favorite button. The event serial is stored as the row's plain tag so the
 * static getEvent*FromViewTag helpers can recover it from a clicked view. newInstance picks the
 * concrete adapter class from a setting, which lets a subclass replace any of these steps.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.PidDetails_F;
import com.selbero.azimov.fragments.ReminderDialog_F;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventAdapter extends RowAdapter {

	private static final String TAG = "EventAdapter";

	// Show the date along with the time.
	protected boolean mUseDateTimeFormat = false;

	// Display section header.
	protected boolean mShowSectionHeader = false;

	// Display main header.
	protected boolean mShowMainHeader = false;
	
	// Display reminder button.
	protected boolean mShowReminders = false;
	
	// Display Friends count
	protected boolean mShowFriendsCount = true;

	// Click listener for disabled (restricted) events.
	public static View.OnClickListener ItemClickListenerDisabled = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			if (PidDetails_F.isRegistered(context)) {
				new AlertDialog.Builder(context).setTitle(R.string.schedule_event_disabled_alert_title).setMessage(R.string.schedule_event_disabled_alert_message)
						.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// DO NOTHING. Dialog will auto close and cancel
							}
						}).create().show();
			} else {
				new AlertDialog.Builder(context).setTitle(R.string.schedule_event_disabled_unregistered_alert_title)
						.setMessage(context.getString(R.string.schedule_event_disabled_unregistered_alert_message_x, ""))
						.setNegativeButton(R.string.schedule_event_disabled_unregistered_negative_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// DO NOTHING. Dialog will auto close and cancel
							}
						}).setPositiveButton(R.string.schedule_event_disabled_unregistered_positive_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The registration link is looked up for the current pid only when
								// the positive button is pressed, and the browser is opened only
								// if that link is non-empty, so a missing link leaves the dialog
								// simply closed.
								String registration_url = CachePidTable.getInstance(context).getRegistrationLinkFromPid(Model.getPid(context));
								if (!TextUtils.isEmpty(registration_url)) {
									Util.browser_intent(context, registration_url, context.getString(R.string.open_in_browser_question), false);
								}
							}
						}).create().show();
			}
		}
	};

	/**
	 * Set on every new row in newView and put back in the NORMAL case of
	 * setEventRestrictionStatus, because a recycled row may still carry the disabled listener from
	 * an earlier binding.
	 */
	protected final View.OnClickListener mItemClickListener;

	/**
	 * Stored on each favorite button as the tag_GA_page_uri tag in setFavorite.
	 */
	protected String mGAPageUri;

	public EventAdapter(FragmentActivity activity, Cursor c, View.OnClickListener itemClickListener, String GAPageUri) {
		super(activity, c);
		// mActivity is later used for quick-play video, favorite handling and the reminder
		// dialog's fragment manager.
		mActivity = activity;
		mItemClickListener = itemClickListener;
		mGAPageUri = GAPageUri;
	}

	/* FACTORY */

	@SuppressWarnings("unchecked")
	public static EventAdapter newInstance(FragmentActivity activity, Cursor c, View.OnClickListener itemClickListener, String GAPageUri) {
		// The adapter class name comes from the CONFIG_event_adapter_class setting and defaults to
		// this class; a replacement must have a public constructor with exactly these four
		// parameter types, because getConstructor looks up that signature.
		EventAdapter adapter = null;
		try {
			// Look up the class to instantiate.
			Class<? extends EventAdapter> adapterClass = (Class<? extends EventAdapter>) Util.getClassFromString(Settings.getString("CONFIG_event_adapter_class",
					"com.selbero.azimov.view.EventAdapter"));
			Constructor<? extends EventAdapter> adapter_constructor = adapterClass.getConstructor(FragmentActivity.class, Cursor.class, View.OnClickListener.class,
					String.class);
			adapter = adapter_constructor.newInstance(activity, c, itemClickListener, GAPageUri);
		} catch (Exception e) {
			// Any failure while looking up or constructing the configured class falls back to a
			// plain EventAdapter, so callers never get null.
			e.printStackTrace();
			adapter = new EventAdapter(activity, c, itemClickListener, GAPageUri);
		}
		return adapter;
	}

	/* GETTERS & SETTERS */

	public void setShowReminders() {
		mShowReminders = true;		
	}
	
	public void setHideReminders() {
		mShowReminders = false;
	}
	
	public void setShowFriendsCount() {
		mShowFriendsCount = true;		
	}
	
	public void setHideFriendsCount() {
		mShowFriendsCount = false;
	}
	
	/**
	 * Set whether or not to show the section header (day of the week).
	 * 
	 * @param show
	 *            Default to False
	 */
	public void setShowSectionHeader(boolean show) {
		mShowSectionHeader = show;
	}

	public void setShowMainHeader(boolean show) {
		mShowMainHeader = show;
	}

	/* CURSOR METHODS */

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The row is inflated with attachToRoot false so the list can attach it itself;
		// populateViewHolder prepares the holder that bindView later reads from the
		// tag_view_holder_id tag.
		View v = inflater.inflate(R.layout.event_row, parent, false);
		populateViewHolder(v);
		v.setOnClickListener(mItemClickListener);
		return v;
	}

	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {

		// Rows are recycled, so every view touched below is first set back to a neutral state;
		// otherwise text, images or visibility from the previously bound event would leak into
		// this one.
		final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view_holder_id);

		// Reset row views.
		holder.getView(R.id.favorite).setVisibility(View.VISIBLE);
		holder.getView(R.id.favorite).setSelected(false);
		holder.getView(R.id.favorite_separator).setVisibility(View.VISIBLE);

		holder.getView(R.id.thumbnail).setVisibility(View.VISIBLE);
		((ImageView) holder.getView(R.id.thumbnail)).setImageBitmap(null);

		holder.getView(R.id.thumbnail_quick_play).setVisibility(View.GONE);

		holder.getView(R.id.date).setVisibility(View.VISIBLE);
		((TextView) holder.getView(R.id.date)).setText(null);

		holder.getView(R.id.name).setVisibility(View.VISIBLE);
		((TextView) holder.getView(R.id.name)).setText(null);

		holder.getView(R.id.subtitle).setVisibility(View.VISIBLE);
		((TextView) holder.getView(R.id.subtitle)).setText(null);

		holder.getView(R.id.event_distance).setVisibility(View.VISIBLE);
		((TextView) holder.getView(R.id.event_distance)).setText(null);

		holder.getView(R.id.event_friends_count).setVisibility(View.GONE);

		/* Query Cursor */

		final int eventSerial = cursor.getInt(Event.PROJECTION_EVENTS.index("_id"));
		final String eventName = cursor.getString(Event.PROJECTION_EVENTS.index("event.name"));
		final String eventTimeStart = cursor.getString(Event.PROJECTION_EVENTS.index("event.time_start"));
		final String eventTimeStop = cursor.getString(Event.PROJECTION_EVENTS.index("event.time_stop"));
		final String eventTimeDisplay = cursor.getString(Event.PROJECTION_EVENTS.index("event.time_display"));
		final boolean eventShowWhatson = (cursor.getInt(Event.PROJECTION_EVENTS.index("event.show_whatson")) == 1);
		final String eventPictureUrl = cursor.getString(Event.PROJECTION_EVENTS.index("event.picture_url"));
		final String eventSubtitle = cursor.getString(Event.PROJECTION_EVENTS.index("event.subtitle"));
		final String eventAccessRestriction = cursor.getString(Event.PROJECTION_EVENTS.index("event.access_restriction"));
		final String eventAccessEffect = cursor.getString(Event.PROJECTION_EVENTS.index("event.access_effect"));
		final String eventRegistrationRequirement = cursor.getString(Event.PROJECTION_EVENTS.index("event.registration_requirement"));
		final String eventOriginalSerial = cursor.getString(Event.PROJECTION_EVENTS.index("event.original_serial"));
		final boolean eventIsHighlighted = (cursor.getInt(Event.PROJECTION_EVENTS.index("event.display_style")) == 1);
		final String eventVenueAddress = cursor.getString(Event.PROJECTION_EVENTS.index("venue.address_street"));
		final Double eventVenueGpsLat = cursor.getDouble(Event.PROJECTION_EVENTS.index("venue.gps_lat"));
		final Double eventVenueGpsLon = cursor.getDouble(Event.PROJECTION_EVENTS.index("venue.gps_long"));
		// An empty or null venue name is replaced with the VenueTBA string, which setSubtitle
		// shows when the event has no subtitle.
		String venueName = cursor.getString(Event.PROJECTION_EVENTS.index("venue.name"));
		final String eventVenueName;
		if (TextUtils.isEmpty(venueName)) {
			eventVenueName = context.getString(R.string.VenueTBA);
		} else {
			eventVenueName = venueName;
		}

		Pair<String, String> tempMediaLink = null;
		// Media links are only fetched when the quick-play icon setting is on (default true);
		// otherwise the pair stays null and setQuickPlay hides the overlay.
		if (Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_icon", true)) {
			tempMediaLink = Event.getIndexMediaLinks(eventSerial);	
		}
		final Pair<String, String> eventIndexMediaLinks = tempMediaLink;
		
		// Friends count
		int tempFriendsCount = 0;
		// The friends count stays 0 when schedule sharing is off, and setFriendsCount hides the
		// badge for 0.
		if (ShareMySchedule.isEnabled(context)){
			tempFriendsCount = ShareMySchedule.getInstance(context).getFriendsCountByEvent(eventSerial);
		}
		final int eventFriendsCount = tempFriendsCount;

		// The plain tag holds an Integer serial, which getEventFromViewTag and
		// getEventSerialFromViewTag read; the view holder uses a keyed tag, so the two do not
		// overwrite each other.
		view.setTag(eventSerial); // set Event serial to tag for future reference

		/* Restrictions */

		// Restriction
		final Restrictions.EventRestrictionStatus restrictionStatus = setEventRestrictionStatus(view, context, holder, eventAccessRestriction, eventAccessEffect);

		/* Header */
		setHeader(view, cursor);

		/* Populate */
		new Runnable() {
			// The Runnable is run directly, so these steps execute immediately, in this order, on
			// the calling thread; the order matters because setFavorite needs the registration
			// status returned by setRegistrationStatus.
			@Override
			public void run() {				
				setThumbnail(context, holder, eventPictureUrl);
				setQuickPlay(context, holder, eventIndexMediaLinks, eventName);
				setDatetime(context, eventTimeStart, eventTimeStop, eventShowWhatson, eventTimeDisplay, holder);
				setEventName(holder, eventName);
				setSubtitle(restrictionStatus, holder, context, eventSubtitle, eventVenueName);				
				RegistrationSession.RegistrationStatus registrationStatus = setRegistrationStatus(holder, eventRegistrationRequirement, context, eventOriginalSerial);
				setFavorite(registrationStatus, holder, restrictionStatus, eventSerial);
				setDistance(eventVenueGpsLat, eventVenueGpsLon, eventVenueAddress, context, holder);
				setHighlightedEvent(holder, eventIsHighlighted);
				setReminders(holder, eventTimeStart, eventSerial, context);
				setFriendsCount(holder, eventFriendsCount);
			}
		}.run();

	}

	/**
	 * Apply the event's access restriction to the row (visibility, click listener and layout).
	 * 
	 * @return the restriction status
	 */
	protected Restrictions.EventRestrictionStatus setEventRestrictionStatus(View view, Context context, ViewHolder holder, String eventRestriction, String eventRestrictionEffect) {
		// Each status sets row visibility, the click listener and the frame height together, since
		// a recycled row may arrive in any of the other states; an unlisted status leaves the row
		// as it was.
		Restrictions.EventRestrictionStatus restrictionStatus = Restrictions.getEventRestrictionStatus(context, eventRestriction, eventRestrictionEffect);
		switch (restrictionStatus) {
		case NORMAL:
			holder.getView(R.id.layer_disable).setVisibility(View.GONE);
			view.setOnClickListener(mItemClickListener);
			view.setVisibility(View.VISIBLE);
			holder.getView(R.id.framelayout).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			break;
		case HIDDEN:
			view.setVisibility(View.GONE);
			// A hidden row is both GONE and given a zero-height frame, so it takes no space in the
			// list; NORMAL and DISABLED restore WRAP_CONTENT height.
			holder.getView(R.id.framelayout).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
			break;
		case DISABLED:
			holder.getView(R.id.layer_disable).setVisibility(View.VISIBLE);
			view.setOnClickListener(ItemClickListenerDisabled);
			view.setVisibility(View.VISIBLE);
			holder.getView(R.id.framelayout).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			break;
		default:
			break;
		}
		return restrictionStatus;
	}

	/**
	 * Populate Header.
	 */
	protected void setHeader(View view, Cursor cursor) {
		LinearLayout header_layout = (LinearLayout) view.findViewById(R.id.event_row_header_layout);

		if (header_layout != null) {

			// hide by default
			header_layout.setVisibility(View.GONE);
			// Headers are rebuilt from scratch on each bind because the recycled row may hold
			// headers for a different position.
			header_layout.removeAllViews();

			// Main Header ("WhatsOn") (show only once for the first element)
			if (mShowMainHeader && cursor.getPosition() <= 0) {
				header_layout.addView(ViewUtil.makeListHeaderItem(mContext, Settings.getString("SEMANTICS_search_event_header_M", mContext.getString(R.string.WhatsOn))),
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				// make visible
				header_layout.setVisibility(View.VISIBLE);
			}

			// Date Headers (Sunday Aug 5)
			if (mShowSectionHeader) {
				int curPos = cursor.getPosition();
				String curTimeStart = cursor.getString(Event.PROJECTION_EVENTS.index("event.time_start"));
				boolean showDate = false;

				// show section header for start of list
				if (curPos <= 0) {
					showDate = true;
				} else {

					// previous event start time
					cursor.moveToPosition(curPos - 1);
					String prevTimeStart = cursor.getString(Event.PROJECTION_EVENTS.index("event.time_start"));
					// Days are compared using getEventDay's fixed yyyy.MM.dd key in the festival
					// time zone; for example two events late on one festival day and early the
					// next give different keys, so the second gets a date header even if the
					// device zone would put them on the same day.
					String curDay = getEventDay(DateUtil.datetime_from_iso(curTimeStart));
					String prevDay = getEventDay(DateUtil.datetime_from_iso(prevTimeStart));
					if (!prevDay.equalsIgnoreCase(curDay)) {
						showDate = true;
					}
					cursor.moveToPosition(curPos); // return to regularly
													// scheduled program
				}

				// show date if condition was met
				if (showDate && !TextUtils.isEmpty(curTimeStart)) {
					String curDay = getFavoritesEventsDayHeader(DateUtil.datetime_from_iso(curTimeStart));
					header_layout.addView(ViewUtil.makeListHeaderItem(mContext, curDay), new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					// make visible
					header_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Populate ThumbNail image.
	 */
	protected void setThumbnail(Context context, ViewHolder holder, String eventPictureUrl) {
		// The generic event placeholder is passed in for events without a usable picture.
		populateImageView(context, (ImageView) holder.getView(R.id.thumbnail), eventPictureUrl, R.drawable.placeholder_generic_event);
	}

	/**
	 * Populate or hide Quick Play.
	 */
	protected void setQuickPlay(final Context context, ViewHolder holder, final Pair<String, String> eventIndexMediaLinks, final String name) {
		// A non-null pair shows the play overlay; the thumbnail becomes clickable only when
		// CONFIG_enable_quick_play_schedule_list_play is on, which defaults to false.
		if (eventIndexMediaLinks != null) {
			populateVisibleView(holder.getView(R.id.thumbnail_quick_play), true);

			// Enable Quick Play.
			if (Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_play", false)) {
				holder.getView(R.id.thumbnail).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// user quick play video (if available)
						if (!TextUtils.isEmpty(eventIndexMediaLinks.first)) {
							// Video is preferred: the second link is only tried when the first is
							// empty, and music playback needs the context to be an
							// Azimov_Activity.
							Index.quickPlayVideo(mActivity, eventIndexMediaLinks.first);
						}

						// user quick play music (if available)
						else if (context instanceof Azimov_Activity) {
							((Azimov_Activity) context).quickPlayMusic(eventIndexMediaLinks.second, name, null);
						}
					}
				});
			}
		} else {
			populateVisibleView(holder.getView(R.id.thumbnail_quick_play), false);

			// Removed Quick Play.
			holder.getView(R.id.thumbnail).setOnClickListener(null);
		}
	}

	/**
	 * Populate DateTime section (view visibility and date text).
	 */
	protected void setDatetime(Context context, String eventTimeStart, String eventTimeStop, boolean eventShowWhatson, String eventTimeDisplay,
			ViewHolder holder) {

		// Get time
		final String times;
		// setUseDateTimeFormat switches between a date-and-time and a time-only string; both use
		// the same start, stop, whatson and display fields.
		if (mUseDateTimeFormat) {
			times = Event.getDateTimeFormatted(context, eventTimeStart, eventTimeStop, eventShowWhatson, eventTimeDisplay);
		} else {
			times = Event.getTimeFormatted(context, eventTimeStart, eventTimeStop, eventShowWhatson, eventTimeDisplay);
		}
		populateTextView((TextView) holder.getView(R.id.date), times);
	}

	/**
	 * Populate Event name and visibility.
	 */
	protected void setEventName(ViewHolder holder, String eventName) {
		populateTextView((TextView) holder.getView(R.id.name), eventName);
	}

	/**
	 * Populate sub title and visibility.
	 */
	protected void setSubtitle(Restrictions.EventRestrictionStatus restrictionStatus, ViewHolder holder, Context context, String eventSubtitle, String eventVenueName) {
		
		// Restricted access.
		if (restrictionStatus != Restrictions.EventRestrictionStatus.NORMAL) {
			// Any status other than NORMAL replaces the subtitle with the access restriction
			// message; otherwise the subtitle wins and the venue name is only a fallback when the
			// subtitle is empty.
			populateTextView((TextView) holder.getView(R.id.subtitle), context.getString(R.string.access_restriction_msg));
		}
		
		// Event has no subtitle then add venue.
		else if (TextUtils.isEmpty(eventSubtitle)) {
			populateTextView((TextView) holder.getView(R.id.subtitle), eventVenueName);
		}
		else {
			populateTextView((TextView) holder.getView(R.id.subtitle), eventSubtitle);
		}
	}

	/**
	 * Get and populate registration status (on/off and text/color/leftDrawable).
	 * 
	 * @return registration status (can be null)
	 */
	protected RegistrationSession.RegistrationStatus setRegistrationStatus(ViewHolder holder, String eventRegistrationRequirement, Context context, String eventOriginalSerial) {

		RegistrationSession.RegistrationStatus registrationStatus = null;
		
		// is registration required
		boolean needRegistration = false;
		TextView registrationTV = (TextView) holder.getView(R.id.event_registration);
		// Only a requirement value of exactly "1" counts as required; null or any other value
		// hides the registration view and returns null.
		if (eventRegistrationRequirement != null && eventRegistrationRequirement.equals("1")) {
			needRegistration = true;
			// The status is looked up by the event's original serial rather than by the _id serial
			// used elsewhere in the row.
			registrationStatus = RegistrationSession.getRegistrationStatus(context, eventOriginalSerial);
			if (registrationStatus != null) {
				populateVisibleView(registrationTV, true);
				final String text = registrationStatus.text;
				final int color = registrationStatus.color;
				final Drawable leftDrawable = registrationStatus.leftDrawable;
				populateTextView(registrationTV, text, color, leftDrawable);
			}
		}
		
		// Hide registration
		if (!needRegistration) {
			populateVisibleView(registrationTV, false);
		}
		
		return registrationStatus;
	}

	/**
	 * Sets, enable and populates Favorite button.
	 */
	protected void setFavorite(RegistrationSession.RegistrationStatus registrationStatus, ViewHolder holder, Restrictions.EventRestrictionStatus restrictionStatus, int eventSerial) {
		
		// Set GA page tag
		View favoriteView = holder.getView(R.id.favorite);
		// The GA page tag is set before the restriction check, so even disabled favorite buttons
		// carry it.
		favoriteView.setTag(R.id.tag_GA_page_uri, mGAPageUri);
		
		// Favorite (disabled if restricted access)
		if (restrictionStatus == Restrictions.EventRestrictionStatus.NORMAL) {
			
			// With no registration status, as for events that need no registration, the state
			// defaults to NONE.
			RegistrationSession.STATE isRegistered = RegistrationSession.STATE.NONE;
			if (registrationStatus != null) {
				isRegistered = registrationStatus.registrationState;
			}

			// The first listener fires onFavoriteClicked, which broadcasts a refresh to the
			// favorites list, and the finish listener refreshes this adapter through refreshList
			// once the favorite change completes.
			Boolean favorite_selected = ViewUtil.isFavoriteSelected(favoriteView, "event", eventSerial, mActivity, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFavoriteClicked();
				}
			}, isRegistered, new IOnFinishListener() {
				
				@Override
				public void onFinish(boolean success) {
					refreshList();					
				}
			});
			
			populateFavorite(favoriteView, holder.getView(R.id.favorite_separator), favorite_selected);
			populateEnabledView(favoriteView, true);
		} else {
			// A restricted event keeps the unselected state set during reset and only has its
			// button disabled.
			populateEnabledView(favoriteView, false);
		}
	}

	protected void onFavoriteClicked() {
		mContext.sendBroadcast(new Intent("com.selbero.azimov.Favorites_EventsList_F.INTENT_ACTION_REFRESH"));
	}

	/**
	 * Set Distance between venue and user.
	 */
	protected void setDistance(Double eventVenueGpsLat, Double eventVenueGpsLon, String eventVenueAddress, Context context, ViewHolder holder) {

		// Hide or show distance
		boolean direction_available = Venue.isDirectionsAvailable(eventVenueGpsLat, eventVenueGpsLon, eventVenueAddress);
		// When directions are not available the distance text stays null from the reset in
		// bindView while the view itself stays visible.
		if (direction_available) {
			String eventDistance = LocationUtil.distance(context, Venue.location(eventVenueGpsLat, eventVenueGpsLon));

			populateTextView((TextView) holder.getView(R.id.event_distance), eventDistance);
		}
	}

	/**
	 * Set highlighted or default background.
	 */
	protected void setHighlightedEvent(ViewHolder holder, boolean eventIsHighlighted) {
		View bg = holder.getView(R.id.event_row);
		// The display_style column maps to this flag in bindView, where only the value 1 counts as
		// highlighted.
		if(eventIsHighlighted){			
			populateBackgroundView(bg,R.color.event_row_highlight);
		}
		else{
			populateBackgroundView(bg,R.drawable.list_item_bg);
		}		
	}

	/**
	 * Set Reminders status.
	 */
	protected void setReminders(ViewHolder holder, String eventTimeStart, int eventSerial, Context context) {
		View reminder = holder.getView(R.id.reminder);
		View reminderSeparator = holder.getView(R.id.reminder_separator);
		if (mShowReminders) {
			// enable reminders feature if CONFIG is not false
			Date timeStart = null;
			if (eventTimeStart != null) {
				timeStart = DateUtil.datetime_from_iso(eventTimeStart);
			}
			// The reminder button appears only when reminders are switched on for this adapter,
			// the CONFIG_enable_reminders setting is on (default true), and the start time parses
			// to a moment after now; past or undated events hide the button and its separator.
			if (Settings.getBoolean("CONFIG_enable_reminders", true) && timeStart != null && timeStart.after(new Date())) {
				populateVisibleView(reminder, true);
				populateVisibleView(reminderSeparator, true);

				// Set click listener
				reminder.setOnClickListener(OnReminderClickListener(eventSerial));

				// Selected state
				int minutes_before = EventFavorites.getReminder(context, eventSerial);
				// The button shows as selected when a positive lead time is stored, for example 15
				// minutes; 0 leaves it unselected.
				populateSelectedView(reminder, (minutes_before > 0));
			} else {
				populateVisibleView(reminder, false);
				populateVisibleView(reminderSeparator, false);
			}
		} else {
			populateVisibleView(reminder, false);
			populateVisibleView(reminderSeparator, false);
		}
	}

	/**
	 * Create OnClickListener to show the ReminderDialog.
	 */
	protected View.OnClickListener OnReminderClickListener(final int eventSerial) {
		// Each row gets its own listener carrying its serial, which reaches ReminderDialog_F as
		// the event_serial argument.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReminderDialog_F rd = new ReminderDialog_F();
				Bundle args = new Bundle();
				args.putInt("event_serial", eventSerial);
				rd.setArguments(args);
				rd.show(mActivity.getSupportFragmentManager(), "dialog");
			}
		};
	}

	/**
	 * Set Number of Friends in schedule.
	 */
	private void setFriendsCount(ViewHolder holder, int friendsCount) {
		// The badge appears only when friends counts are enabled and the count is positive; a
		// count of 3 shows the text "3", while 0 hides the whole badge without touching the number
		// text.
		boolean show = mShowFriendsCount && friendsCount > 0; 
		populateVisibleView(holder.getView(R.id.event_friends_count), show);
		
		if (show){
			populateTextView((TextView) holder.getView(R.id.event_friends_count_number), Integer.toString(friendsCount));
		}
	}
	
	/* TAG/OBJECT METHODS */

	/**
	 * Get the Event for the given view. If the given view has an attached Event it will be returned. If the given view has an attached Integer corresponding
	 * to an event_serial the event from that serial will be retrieved and returned. null will be returned otherwise.
	 */
	public static Event getEventFromViewTag(View v) {
		// bindView stores an Integer serial, so for adapter rows this builds a new Event from that
		// serial; a tag of any other type, or no tag, yields null.
		Object tag = v.getTag();
		Event event = null;
		if (tag != null) {
			if (tag instanceof Integer) {
				event = new Event((Integer) tag);
			} else if (tag instanceof Event) {
				event = (Event) tag;
			}
		}
		return event;
	}

	/**
	 * Get the event serial for the given view. If the given view has an attached Event the event's serial will be returned. If the given view has an attached
	 * Integer corresponding to the event_serial, return that.
	 */
	public static int getEventSerialFromViewTag(View v) {
		Object tag = v.getTag();
		// 0 is returned when the view has no Integer or Event tag.
		int event_serial = 0;
		if (tag != null) {
			if (tag instanceof Integer) {
				event_serial = (Integer) tag;
			} else if (tag instanceof Event) {
				event_serial = ((Event) tag).serial();
			}
		}
		return event_serial;
	}

	public void setUseDateTimeFormat(boolean useDateTimeFormat) {
		mUseDateTimeFormat = useDateTimeFormat;
	}

	/**
	 * Get the day header text for the given date.
	 */
	protected String getFavoritesEventsDayHeader(Date date) {
		// The header pattern comes from a setting, defaulting to "EE MMMM d", so a weekday, full
		// month name and day number.
		SimpleDateFormat df = new SimpleDateFormat(Settings.getString("CONFIG_favorites_events_day_header", "EE MMMM d"));
		df.setTimeZone(DateUtil.getFestivalTimeZone());
		return df.format(date);
	}

	/**
	 * Return event date (day) with a special fixed format.
	 */
	protected String getEventDay(Date date) {
		// A fixed year-month-day pattern makes equal keys mean the same calendar day, which
		// setHeader relies on when comparing neighbouring rows.
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
		df.setTimeZone(DateUtil.getFestivalTimeZone());
		return df.format(date);
	}

}
