/*
 * Builds a detail screen as one scrolling list by stacking views into a MergeAdapter. Two sources
 * feed it: fragment arguments (title, subtitle, thumbnail, date and time, description, extra text)
 * and an attendee JSON string that onCreate parses. The JSON adds a name header, a bio, action
 * rows and a notes-and-rating editor. initDataset adds the sections in a fixed order and then
 * shows the list. The note editor's views are kept in fields so that onPause can save the note
 * under the attendee's serial.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.favorites.NoteFavorites;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeDetails_F extends AzimovList_F {

	/**
	 * Character count passed to the expandable text views for the description and the bio; the
	 * extra text uses 1000 instead.
	 */
	private static final int TEXTVIEW_LENGTH = 300; // chars
	/**
	 * Serial read from the JSON. It stays -1 when the key is missing or not numeric, and that
	 * suppresses the notes section.
	 */
	private int mSerial = -1;
	private RatingBar mRatingBar;
	private EditText mNoteEditText;

	/**
	 * Null unless the arguments carried parseable attendee JSON; every JSON-driven section is
	 * skipped while it is null.
	 */
	private JSONObject mAttendeeJson;

	/**
	 * Argument keys read from getArguments() by the header, date/time, description and extra-text
	 * sections.
	 */
	public static String ARGS_TITLE = "ARGS_TITLE";
	public static String ARGS_SUBTITLE = "ARGS_SUBTITLE";
	public static String ARGS_THUMBNAIL = "ARGS_THUMBNAIL";
	public static String ARGS_DATETIME_DATE = "ARGS_DATETIME_DATE";
	public static String ARGS_DATETIME_TIME = "ARGS_DATETIME_TIME";
	public static String ARGS_DESCRIPTION = "ARGS_DESCRIPTION";
	public static String ARGS_EXTRA_TEXT = "ARGS_EXTRA_TEXT";

	@Override
	public void onPause() {
		super.onPause();
		// Saves the note and rating each time the fragment leaves the foreground, so edits are
		// kept without an explicit save action.
		saveNotes();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// This key must match exactly the extra key the attendee list puts on its intent. If
			// parsing fails, the exception is only logged and mAttendeeJson stays null.
			if (args.containsKey("com.selbero.azimov.model.AttendeeSyncApi.EXTRA_ATTENDEE_JSON")) {
				try {
					mAttendeeJson = new JSONObject(
							args.getString("com.selbero.azimov.model.AttendeeSyncApi.EXTRA_ATTENDEE_JSON"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void initListView() {
		super.initListView();
		// The list itself takes no focus but its rows may, so the notes EditText inside a row can
		// receive input.
		getListView().setFocusable(false);
		getListView().setItemsCanFocus(true);
	}

	@Override
	protected void initDataset() {
		final MergeAdapter mergeAdapter = new MergeAdapter();
		// Added before any section, so the first item of the list is a focusable view that can
		// take focus in touch mode.
		addFocusHack(mergeAdapter);

		if (getArguments() != null) {
			// Analytics setup runs only when arguments exist, since initGA reads them.
			initGA();

			addHeader(mergeAdapter);
			// header should always go first
			if (getArguments().containsKey(ARGS_DATETIME_DATE)
					&& getArguments().containsKey(ARGS_DATETIME_TIME))
				addSectionItem(mergeAdapter, "Date and time",
						getArguments().getString(ARGS_DATETIME_DATE),
						getArguments().getString(ARGS_DATETIME_TIME), null);
			addDescription(mergeAdapter);
			addExtraText(mergeAdapter);

			// JSON sections follow the argument sections, so a fragment given both shows them
			// stacked: name header, bio, actions, then notes.
			if (mAttendeeJson != null) {
				addHeaderFromJson(mergeAdapter);
				addDescriptionFromJon(mergeAdapter);
				addActionButtonsFromJson(mergeAdapter);
				addNotesAndRatings(mergeAdapter);
			}

		}
		getListView().setAdapter(mergeAdapter);
		setListShown(true); // done!
	}

	protected void addFocusHack(MergeAdapter adapter) {
		// focus hack
		View v = new View(getActivity());
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		adapter.addView(v);
	}

	protected void addHeader(MergeAdapter adapter) {
		// Records whether title, subtitle or thumbnail was supplied; the inflated header is
		// dropped when none of them was.
		boolean newItem = false;
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.details_header, null, false);
		// title
		if (getArguments().containsKey(ARGS_TITLE)) {
			newItem = true;
			String title = getArguments().getString(ARGS_TITLE);
			TextView nameTv = (TextView) v.findViewById(R.id.name);
			nameTv.setText(title);
		}

		// subtitle
		if (getArguments().containsKey(ARGS_SUBTITLE)) {
			newItem = true;
			String subtitle = getArguments().getString(ARGS_SUBTITLE);
			TextView subtitleTv = (TextView) v.findViewById(R.id.subtitle);
			subtitleTv.setText(subtitle);
		}

		// thumbnail
		if (getArguments().containsKey(ARGS_THUMBNAIL)) {
			newItem = true;
			// The thumbnail argument is a drawable resource id, applied as the image view's
			// background rather than its image.
			int thumbnailRes = getArguments().getInt(ARGS_THUMBNAIL);
			ImageView thumbIV = (ImageView) v.findViewById(R.id.thumb);
			thumbIV.setBackgroundResource(thumbnailRes);
		}

		if (newItem)
			adapter.addView(v);
	}

	/**
	 * Adds a section header followed by one two-line row; the date/time caller passes a null
	 * listener, so that row has no click action.
	 */
	protected void addSectionItem(MergeAdapter adapter, String headerTitle,
			String title, String subtitle, View.OnClickListener onClickListener) {
		View header = ViewUtil.makeSectionHeaderItem(getActivity(), headerTitle);
		adapter.addView(header);

		// 2-line text
		View actionItem = ViewUtil.makeContextActionItem2Lines(
				getActivity().getLayoutInflater(), 0, title, subtitle,
				onClickListener);
		adapter.addView(actionItem);
	}

	protected void addDescription(MergeAdapter adapter) {
		if (getArguments().containsKey(ARGS_DESCRIPTION)) {
			View header = ViewUtil
					.makeSectionHeaderItem(getActivity(), R.string.description);
			adapter.addView(header);

			// details
			String description = getArguments().getString(ARGS_DESCRIPTION);
			// html parse
			description = Html.fromHtml(description).toString();
			View descriptionView = ViewUtil.makeExpandableTextView(
					getActivity(), description, TEXTVIEW_LENGTH);
			adapter.addView(descriptionView);
		}
	}

	protected void addExtraText(MergeAdapter adapter) {
		if (getArguments().containsKey(ARGS_EXTRA_TEXT)) {
			String extraText = getArguments().getString(ARGS_EXTRA_TEXT);
			View view = ViewUtil.makeExpandableTextView(getActivity(),
					extraText, 1000);
			adapter.addView(view);
		}
	}

	/**
	 * Builds an Actions section with up to three rows: website, Twitter and send message.
	 * headerShown makes the header appear once, before the first row present, and isFirstItem puts
	 * a separator before each row that follows another. Each lookup has its own try, so a missing
	 * key skips only that row. Example: twitter and email present but no url gives header, Twitter
	 * row, separator, message row.
	 */
	protected void addActionButtonsFromJson(MergeAdapter adapter) {
		boolean headerShown = false;
		boolean isFirstItem = true;

		try {
			// getString throws JSONException when the key is absent; that skips the website row
			// but not the later ones.
			final String website = mAttendeeJson.getString("url");

			if (website != null && website.length() > 0) {

				View header = ViewUtil.makeSectionHeaderItem(getActivity(),
						R.string.actions);
				adapter.addView(header);
				headerShown = true;

				View actionItem = ViewUtil.makeContextActionItem(
						getActivity().getLayoutInflater(),
						R.drawable.visitwebsite, R.string.visit_website,
						new View.OnClickListener() {
							public void onClick(View v) {
								Util.browser_intent(
										AttendeeDetails_F.this.getActivity(),
										website,
										AttendeeDetails_F.this
												.getString(R.string.visit_website)
												+ "...");
							}
						});

				isFirstItem = false;

				adapter.addView(actionItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The handle is appended to a mobile Twitter URL that is opened through
			// Util.openWebsite.
			final String twitter = mAttendeeJson.getString("twitter");
			if (twitter != null && twitter.length() > 0) {
				if (headerShown == false) {
					View header = ViewUtil.makeSectionHeaderItem(
							getActivity(), R.string.actions);
					adapter.addView(header);
					headerShown = true;
				}

				View actionItem = ViewUtil.makeContextActionItem(
						getActivity().getLayoutInflater(),
						R.drawable.twitter_icon, R.string.visit_twitter,
						new View.OnClickListener() {
							public void onClick(View v) {

								Util.openWebsite(
										AttendeeDetails_F.this.getActivity(),
										"http://mobile.twitter.com//"
												+ twitter, null, false, false);
							}
						});
				if (isFirstItem == false) {
					adapter.addView(ViewUtil
							.makeListSeparatorItem(getActivity()));
				}
				isFirstItem = false;
				adapter.addView(actionItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String email = mAttendeeJson.getString("email");
			// The message row needs both a non-empty email and a configured send-message URL; an
			// empty setting hides the row.
			final String sendMessageUrl = Settings.getString("API_send_message_url",
					"");
			// The post body carries the URL-encoded email with empty subject and content fields,
			// and it is sent along with the URL when the row is tapped.
			final String postData = "email=" + URLEncoder.encode(email)
					+ "&subject=&content=";
			if (email != null && email.length() > 0
					&& sendMessageUrl.length() > 0) {

				if (headerShown == false) {
					View header = ViewUtil.makeSectionHeaderItem(
							getActivity(), R.string.actions);
					adapter.addView(header);
				}

				View actionItem = ViewUtil.makeContextActionItem(
						getActivity().getLayoutInflater(),
						R.drawable.visitwebsite, R.string.send_message,
						new View.OnClickListener() {
							public void onClick(View v) {

								Util.openWebsite(
										AttendeeDetails_F.this.getActivity(),
										sendMessageUrl, null, false, false,
										postData, false);
							}
						});
				if (isFirstItem == false) {
					adapter.addView(ViewUtil
							.makeListSeparatorItem(getActivity()));
				}
				adapter.addView(actionItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void addDescriptionFromJon(MergeAdapter adapter) {
		// Defaults to empty, so a missing bio key skips the section.
		String description = "";
		try {
			description = mAttendeeJson.getString("bio");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (description != null && description.length() != 0) {
			View header = ViewUtil
					.makeSectionHeaderItem(getActivity(), R.string.bio);
			adapter.addView(header);

			// details
			// html parse
			description = Html.fromHtml(description).toString();
			View descriptionView = ViewUtil.makeExpandableTextView(
					getActivity(), description, TEXTVIEW_LENGTH);
			adapter.addView(descriptionView);
		}
	}

	/**
	 * Builds the name header from JSON. It shows the name as "last, first", the photo as
	 * thumbnail, and a subtitle joining position and affiliation. A missing name part stays empty,
	 * so only a last name renders as "Lastname, ".
	 */
	protected void addHeaderFromJson(MergeAdapter adapter) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.details_header, null, false);

		ImageView thumbnailView = (ImageView) v.findViewById(R.id.thumb);

		String firstName = "";
		try {
			firstName = mAttendeeJson.getString("first_name");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String lastName = "";
		try {
			lastName = mAttendeeJson.getString("last_name");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			String photo = mAttendeeJson.getString("photo");

			loadImageFromUrl(thumbnailView, photo);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		TextView nameTv = (TextView) v.findViewById(R.id.name);
		nameTv.setText(lastName + ", " + firstName);

		String pos = null;
		try {
			pos = mAttendeeJson.getString("position");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String affiliation = null;
		try {
			affiliation = mAttendeeJson.getString("affiliation");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// position
		ArrayList<String> arr = new ArrayList<String>();
		if (pos != null && pos.length() > 0)
			arr.add(pos);
		if (affiliation != null && affiliation.length() > 0)
			arr.add(affiliation);

		String combined = ArrayUtil.joinArrayList(arr, ", ");

		TextView subtitleTv = (TextView) v.findViewById(R.id.subtitle);
		// The subtitle is made visible only when it has text; otherwise the layout's own
		// visibility stands.
		if (combined.length() > 0) {
			subtitleTv.setText(combined);
			subtitleTv.setVisibility(View.VISIBLE);
		}

		adapter.addView(v);
	}

	/**
	 * Adds the Notes section only for a serial of zero or more, then loads any saved note stored
	 * under type "attendee" and that serial into the EditText and rating bar. A non-numeric serial
	 * makes Integer.valueOf throw NumberFormatException, which is swallowed.
	 */
	protected void addNotesAndRatings(MergeAdapter mergeAdapter) {
		// serial
		try {
			mSerial = Integer.valueOf(mAttendeeJson.getString("serial"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException nfe) {
		}

		if (mSerial >= 0) {
			// add notes heading
			View header = ViewUtil.makeSectionHeaderItem(getActivity(),
					R.string.notes);
			mergeAdapter.addView(header);

			// add notes item
			View notesLayout = getActivity().getLayoutInflater().inflate(
					R.layout.notes_and_ratings, null, false);
			mergeAdapter.addView(notesLayout);

			mNoteEditText = (EditText) notesLayout
					.findViewById(R.id.notesEditText);
			mRatingBar = (RatingBar) notesLayout.findViewById(R.id.ratingBar);
			// Configuration can hide the rating bar, but saveNotes still reads its rating.
			if (Settings.getBoolean("CONFIG_disable_notes_star_rating", false)) {
				mRatingBar.setVisibility(View.GONE);
			} else {
				mRatingBar.setVisibility(View.VISIBLE);
			}

			NoteFavorites.Note note = NoteFavorites.loadNote(getActivity(), "attendee",
					mSerial);
			if (note != null) {
				mNoteEditText.setText(note.text);
				mRatingBar.setRating(note.rating);
			}
		}
	}

	/**
	 * Saves only when there is text or a positive rating. The fields stay null when the notes
	 * section was never built, so the rating stays -1 and the text null, and nothing is saved.
	 * Example: empty text with 3 stars saves rating 3.0.
	 */
	protected void saveNotes() {
		float rating = -1.0f;
		if (mRatingBar != null)
			rating = mRatingBar.getRating();
		String noteText = null;
		if (mNoteEditText != null)
			noteText = mNoteEditText.getText().toString();

		Favorites favs = new Favorites();

		if ((noteText != null && noteText.length() > 0) || rating > 0.0) {
			NoteFavorites.saveNote(getActivity(), "attendee", mSerial,
					noteText, rating);
		}
	}

	// Utility method that loads an image from imgUrl inside of imgView
	protected void loadImageFromUrl(final ImageView imgView, String imgUrl) {
		// A null or empty URL shows the placeholder and skips loading.
		if (imgUrl == null || imgUrl.length() == 0) {
			imgView.setImageResource(R.drawable.placeholder_generic_index);
			return;
		}

		// A non-null result is shown at once; otherwise the placeholder is shown. When the
		// listener is called, it reads the bitmap again from the uri, without a listener, and
		// posts it, or the placeholder, to the view.
		Bitmap b = ImageUtil.getBitmapFromUrl(imgUrl, new FileCache.Listener() {

			// Listener thread
			public void resourceLoaded(final String uri, File fileDownloaded,
					String errorMsg, boolean newThread) {
				Activity a = getActivity();
				// The fragment may be detached by the time the callback runs; getActivity then
				// returns null and the result is dropped.
				if (a != null) {

					// load the bitmap now
					final Bitmap b = ImageUtil.getBitmapFromUrl(uri, null);

					if (b == null) {
						// View changes are posted with runOnUiThread because the callback may run
						// off the UI thread.
						a.runOnUiThread(new Runnable() {
							public void run() {
								imgView.setImageResource(R.drawable.placeholder_generic_index);
							}
						});
						return;
					}

					a.runOnUiThread(new Runnable() {
						public void run() {
							imgView.setImageBitmap(b);
						}
					});
				}
			}
		});

		if (b != null)
			imgView.setImageBitmap(b);
		else
			imgView.setImageResource(R.drawable.placeholder_generic_index);
	}

	/**
	 * Google analytics stuff. Call this from initDataset if you do some
	 * additional async loading within initDataset. Alternatively override this
	 * in a subclass to initialize according to arguments for the list view.
	 */
	public void initGA() {

		// The page URI becomes pid/screen title/title only when a title argument exists; tracking
		// is switched on either way.
		if (this.getArguments().containsKey(ARGS_TITLE)) {
			String title = this.getArguments().getString(ARGS_TITLE);

			mGAPageUri = Model.getPid(getActivity()) + "/"
					+ ((Azimov_Activity) getActivity()).getAzimovTitle() + "/"
					+ title;
		}
		mGATrackPage = true;
	}
}
