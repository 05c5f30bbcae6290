/*
 * Builds a scrolling details screen for one Pid passed in the fragment arguments by stacking rows
 * into a MergeAdapter in a fixed order: header, launch button, registration, about info, website
 * and description. The launch button either notifies the hosting activity at once or, when an
 * authorize URL is configured and no sync token is stored, opens the login activity and arms a
 * flag. The login broadcast receiver registered in onCreate then finishes that pending launch.
 * Registration state is read from a preference that holds a comma-separated list of original ids.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovTextView;

import java.util.ArrayList;

public class PidDetails_F extends AzimovList_F {

	/**
	 * Set in onAttach by casting the hosting activity; stays null when the activity does not
	 * implement the interface.
	 */
	private OnLaunchPidSelectedListener mListener;
	private LayoutInflater mInflater;

	/**
	 * Read from the arguments in onCreate; initGA and every append method dereference it, so
	 * EXTRA_PID_OBJ is expected to be supplied.
	 */
	protected Pid mPid;

	public interface OnLaunchPidSelectedListener {
		public void onLaunchPid(Pid pid);
	}

	private static final int MSG_IMG = 11;
	public static final String TAG = "PidDetails_F";

	/**
	 * Argument key for the serialized Pid shown by this fragment
	 */
	public final static String EXTRA_PID_OBJ = "com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is caught rather than checked beforehand, so a host without the interface
		// still attaches and only gets a log entry.
		try {
			mListener = (OnLaunchPidSelectedListener) activity;
		} catch (ClassCastException e) {
			Logger.e(TAG,
					"Hosting activity needs to implement OnLaunchPidSelectedListener");
			mListener = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null && args.containsKey(EXTRA_PID_OBJ)) {
			// mPid has to be read before initGA runs, because initGA builds the tracked page path
			// from its title.
			mPid = (Pid) args.getSerializable(EXTRA_PID_OBJ);
		}

		initGA();

		// Cached here for appendActionButton, which inflates the launch button wrapper with it.
		mInflater = LayoutInflater.from(getActivity());

		// logged in messages
		getActivity().registerReceiver(mReceiverLogin,
				new IntentFilter("com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN"));
	}

	/**
	 * Set only by the login-path click listener, so the receiver ignores login broadcasts that
	 * this screen did not start.
	 */
	private boolean mLaunchAfterLogin = false;

	private BroadcastReceiver mReceiverLogin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mLaunchAfterLogin) return;
			// Clearing the flag before launching means one login triggers at most one launch, even
			// if the broadcast arrives again.
			mLaunchAfterLogin = false;
			// Updates the access time just as the direct-launch path does, so both paths record
			// the launch the same way.
			CachePidTable.getInstance(context.getApplicationContext()).updatePidAccessTime(mPid.getId());
			mListener.onLaunchPid(mPid);
		}
	};

	@Override
	public void onDestroy() {
		// logged in messages
		try {
			getActivity().unregisterReceiver(mReceiverLogin);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void initDataset() {
		// Skipped while detached, since every append step needs the activity for inflating views
		// and reading resources.
		if (getActivity() != null) {
			MergeAdapter adapter = new MergeAdapter();

			// build up the new listview items

			// header
			appendHeader(adapter);

			// action button
			appendActionButton(adapter);

			// registration button
			appendRegister(adapter);

			// info
			appendInfo(adapter);

			// website
			appendWebsite(adapter);

			// full description
			appendDescription(adapter);

			// finally add the adapter
			getListView().setAdapter(adapter);

			// Shows the list only after the fully built adapter has been set.
			setListShown(true);
		}
	}

	protected void appendHeader(MergeAdapter adapter) {
		// depending on the config, the header of the details screen will
		// either show the big image attached to the item or the
		// thumbnail. This lets us decide.
		if (getResources().getBoolean(
						R.bool.CONFIG_multievent_detail_header_use_thumb)) {
			// create view from xml
			LayoutInflater inflater = getLayoutInflater(getArguments());
			View layout = inflater.inflate(R.layout.details_header, null, false);

			// thumb
			ImageView imageView = (ImageView) layout.findViewById(R.id.thumb);
			ImageUtil.populateImageViewWithFading(getActivity(), imageView,
					mPid.getThumbImage(), R.drawable.placeholder_generic);

			// name
			TextView name = (TextView) layout.findViewById(R.id.name);
			name.setText(mPid.getTitle());

			// add view to header
			adapter.addView(layout);
		} else {
			// header
			ImageView imageView = new ImageView(getActivity());
			imageView.setAdjustViewBounds(true);
			ImageUtil.populateImageViewWithFading(getActivity(), imageView,
					mPid.getImage(), R.drawable.multievent_header);
			getListView().addHeaderView(imageView);

			// populate the title if we have one
			if (mPid.getTitle() != null) {
				TextView titleTV = new AzimovTextView(getActivity());
				titleTV.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				titleTV.setText(mPid.getTitle());
				// Uses 18sp text and 10dp of horizontal padding converted to pixels, so the
				// spacing scales with screen density.
				titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); // sp
				int padding10dp = Util.dpToPixel(getActivity(), 10);
				titleTV.setPadding(padding10dp, 0, padding10dp, 0);
				CustomFont.getInstance(getActivity()).applyfont(titleTV, 1);
				adapter.addView(titleTV);
			}
		}
	}

	protected void appendActionButton(MergeAdapter adapter) {
		// Only getActive values 0 and 1 produce a button; any other value adds no row. A value of
		// 0 shows a disabled "coming soon" button, and 1 shows an enabled launch button.
		if (mPid.getActive() <= 1 && mPid.getActive() >= 0) {
			View v = mInflater.inflate(
					R.layout.multievent_detail_launch_btn_wrapper,
					null, false);

			Button btn = (Button) v.findViewById(R.id.multievent_detail_launch_btn);
			if (mPid.getActive() == 0) {
				btn.setText(R.string.multievent_coming_soon);
				btn.setEnabled(false);
			} else {
				// Login comes first when an authorize URL is configured and the stored sync token
				// is empty. For example, if the URL is set and the token is "", the click opens
				// the login screen; if a token is present, the click launches directly.
				if (!TextUtils.isEmpty(Settings.getString("API_authorize_url"))
						&& TextUtils.isEmpty(PrefsGlobal.getInstance(getActivity()).get("Sync_token", ""))) {
					btn.setEnabled(true);
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// The flag is set before the login activity starts, so the receiver is
							// armed by the time the login broadcast arrives.
							mLaunchAfterLogin = true;
							startActivity(new Intent(getActivity(), AttendeeAuthentication_Activity.class));
						}
					});

				} else {
					btn.setEnabled(true);
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// update access time
							CachePidTable.getInstance(getActivity().getApplicationContext()).updatePidAccessTime(mPid.getId());

							// notify the listener
							mListener.onLaunchPid(mPid);
						}
					});
				}
			}

			adapter.addView(v);
		}
	}

	protected void appendRegister(MergeAdapter adapter) {
		String originalId = mPid.getOriginalId();
		// The section appears only when an authorize URL is configured and the Pid has a non-empty
		// original id, which also guarantees a non-null argument for isRegistered.
		if (!TextUtils.isEmpty(Settings.getString("API_authorize_url")) && !TextUtils.isEmpty(originalId)) {
			adapter.addView(ViewUtil.makeSectionHeaderItem(getActivity(), R.string.multievent_detail_heading_registration));
			String content = null;
			View registerToAttend = null;
			boolean registered = isRegistered(getActivity(), originalId);
			// An unregistered Pid gets a clickable row that opens its registration link in the
			// browser; the click does nothing when the link is empty.
			if (!registered) {
				content = getString(R.string.multievent_detail_register_to_attend);
                registerToAttend = ViewUtil.addMargin(getActivity(),
                        ViewUtil.makeContextActionItem(
                                getActivity().getLayoutInflater(), 0,
                                content,
                                null), 0, 20, 0, 20);

                registerToAttend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String registration_url = mPid.getRegistration_link();
                        if (!TextUtils.isEmpty(registration_url)) {
                            Util.browser_intent(getActivity(), registration_url,
                                    getString(R.string.open_in_browser_question), false);
                        }
                    }
                });

            } else {
                // A registered Pid gets the same styled row with the registered text and no click
                // listener.
                content = getString(R.string.multievent_detail_registered_to_attend);
                registerToAttend = ViewUtil.addMargin(getActivity(),
                        ViewUtil.makeContextActionItem(
                                getActivity().getLayoutInflater(), 0,
                                content,
                                null), 0, 20, 0, 20);
			}
			adapter.addView(registerToAttend);
			adapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));
		}
	}

	public static boolean isRegistered(Context context) {
		boolean registered = false;
        // Resolves the original id of the pid returned by Model.getPid through the cache table.
        // When none is found, the string "test" is compared instead, using the same matching as
        // the two-argument overload.
        final String pid = Model.getPid(context);
        String originalId = CachePidTable.getInstance(context).getOriginalIdFromPid(pid);
        if (originalId == null) originalId = "test";

		if (PrefsGlobal.getInstance(context).contains("PREF_CACHE_MY_EVENTS")) {
			String _selected = PrefsGlobal.getInstance(context).get("PREF_CACHE_MY_EVENTS", "");
			// Stripping the parentheses and splitting on commas turns "(12,34)" into ["12","34"],
			// so an original id of "34" matches. Spaces are not trimmed, so "(12, 34)" yields "
			// 34", which does not match.
			_selected = _selected.replace("(", "");
			_selected = _selected.replace(")", "");
			String[] myEvents = _selected.split(",");
			for (String myEvent : myEvents) {
				if (originalId.equals(myEvent))
					registered = true;
			}
		}
		return registered;
	}

    /**
     * Calls equals on originalId, so the caller must pass a non-null id. The loop keeps scanning
     * after a hit, and the result is simply whether any entry matched.
     */
    public static boolean isRegistered(Context context, String originalId) {
        boolean registered = false;

        if (PrefsGlobal.getInstance(context).contains("PREF_CACHE_MY_EVENTS")) {
            String _selected = PrefsGlobal.getInstance(context).get("PREF_CACHE_MY_EVENTS", "");
            _selected = _selected.replace("(", "");
            _selected = _selected.replace(")", "");
            String[] myEvents = _selected.split(",");
            for (String myEvent : myEvents) {
                if (originalId.equals(myEvent))
                    registered = true;
            }
        }
        return registered;
    }

    protected void appendInfo(MergeAdapter adapter) {
		// store all event info in an arraylist of views. It's either empty or
		// populated.
		ArrayList<View> infoButtons = new ArrayList<View>(3);
		// Each of up to four rows (start date, end date, venue, city) is built only when its field
		// is non-empty. The About heading is added only if at least one row exists, and each row
		// gets its own separator.
		if (!TextUtils.isEmpty(mPid.getStart_date())) {
			// Reformats from "yyyy-MM-dd HH:mm:ss" to "MMMM dd, yyyy", so the time of day is
			// dropped and the month is spelled out.
			String startDate = DateUtil.convertFormat(mPid.getStart_date(),
					"yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy");

            View v = ViewUtil.addMargin(getActivity(), ViewUtil
                    .makeContextActionItem(getActivity().getLayoutInflater(), 0,
                            getString(R.string.multievent_detail_start_date_x, startDate),
                            null), 0, 20, 0, 20);
             infoButtons.add(v);
		}

        if (!TextUtils.isEmpty(mPid.getEnd_date())) {
            String endDate = DateUtil.convertFormat(mPid.getEnd_date(),
                    "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy");

            View v = ViewUtil.addMargin(getActivity(), ViewUtil
                    .makeContextActionItem(getActivity().getLayoutInflater(), 0,
                            getString(R.string.multievent_detail_end_date_x, endDate),
                            null), 0, 20, 0, 20);
            infoButtons.add(v);
        }

		if (!TextUtils.isEmpty(mPid.getVenue())) {
            View v = ViewUtil.addMargin(getActivity(), ViewUtil
                    .makeContextActionItem(getActivity().getLayoutInflater(), 0,
                            getString(R.string.venue) + ": " + mPid.getVenue(),
                            null), 0, 20, 0, 20);
			infoButtons.add(v);
		}

		if (!TextUtils.isEmpty(mPid.getCity())) {
            View v = ViewUtil.addMargin(getActivity(), ViewUtil
                    .makeContextActionItem(getActivity().getLayoutInflater(), 0,
                            getString(R.string.multievent_detail_location_x, mPid.getCity()),
                            null), 0, 20, 0, 20);
			infoButtons.add(v);
		}

		if (infoButtons.size() > 0) {
			adapter.addView(ViewUtil.makeSectionHeaderItem(getActivity(),
					R.string.multievent_detail_heading_about));

			// add the info
			for (View v : infoButtons) {
				adapter.addView(v);
				adapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));
			}
		}
	}

	protected void appendWebsite(MergeAdapter adapter) {
		// Captured in a final local so the click listener can open the same URL later.
		final String website = mPid.getWebsite();
		if (!TextUtils.isEmpty(website)) {
			adapter.addView(ViewUtil.makeSectionHeaderItem(getActivity(),
                    R.string.multievent_detail_heading_website));
            adapter.addView(ViewUtil.addMargin(getActivity(), ViewUtil
                    .makeContextActionItem(getActivity().getLayoutInflater(), 0,
                            R.string.multievent_detail_heading_visitwebsite,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the website through the browser helper, using the
                                    // open-in-browser title string.
                                    Util.browser_intent(getActivity(), website,
                                            getString(R.string.open_in_browser_title));
                                }
                            }), 0, 20, 0, 20));
			adapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));
		}
	}

	/**
	 * A description listview item
	 */
	protected void appendDescription(MergeAdapter adapter) {
		final String description = mPid.getDescription();
		if (!TextUtils.isEmpty(description)) {
			// heading title
			adapter.addView(ViewUtil.makeSectionHeaderItem(getActivity(),
                            R.string.multievent_detail_heading_description));
			// The description row is preceded by its own heading and is added only when the
			// description is non-empty.
			adapter.addView(ViewUtil.makeExpandableTextView(getActivity(),
                            description, 300));
		}
	}

	@Override
	protected void initGA() {
		// Concatenates the title as-is, so a null title produces the text "null" in the tracked
		// path.
		mGAPageUri = "Multi-Event Picker/" + mPid.getTitle();
		mGATrackPage = true;
	}

}
