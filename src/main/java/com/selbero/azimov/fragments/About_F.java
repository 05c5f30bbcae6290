/*
 * Builds the About screen as one ListView backed by a MergeAdapter that stacks a themed logo, a
 * column of tappable action rows with separators, and an optional description text. initDataset
 * calls initGA first and then adds the pieces, so analytics fields are set before any rows exist.
 * Each action row forwards its click to a handler here, and most handlers hand off to utility
 * helpers that open other apps. Which rows appear and what text they show depend on boolean
 * resources and Settings keys.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.AppPreferences_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.FacebookUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovTextView;

import java.util.UUID;

/**
 * About this App screen
 */
public class About_F extends Azimov_F {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        initGA();

        // Use merge adapter for multiple views
        MergeAdapter mergeAdapter = new MergeAdapter();
        // MergeAdapter shows its pieces in the order they are added, so these calls fix the screen
        // order: logo on top, then actions, then description.
        this.initInfoImage(mergeAdapter);
        this.initActionList(mergeAdapter);
        this.initInfoText(mergeAdapter);

        // getView() is only non-null after onCreateView has returned the inflated layout, which
        // must contain this list id.
        ListView listView    = (ListView) getView().findViewById(R.id.about_listview);

        // set datasource to list view
        listView.setAdapter(mergeAdapter);

    }

    /**
     * Init the info image
     *
     * @param mergeAdapter the adapter the image is added to
     */
    protected void initInfoImage(MergeAdapter mergeAdapter) {
        ImageView   infoImage	= new ImageView(getActivity());
        // A row inside a ListView needs AbsListView.LayoutParams; the image spans the full width
        // and its height follows the drawable.
        infoImage.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        infoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Passes both a resource name and a bundled drawable, which serves as the fallback.
        infoImage.setImageDrawable(Theme.getDrawable(getActivity(), "info_res_info_logo", R.drawable.info_res_info_logo));

        mergeAdapter.addView(infoImage);
    }

    /**
     * Gets the description text
     *
     * @return the configured description, or null
     */
    protected String getDescription() {
        // Callers must handle null; initInfoText treats null as having no configured text.
        return Settings.getString("info_info_text");
    }

    /**
     * Init the description text view
     *
     * @param mergeAdapter the adapter the text view is added to
     */
    private void initInfoText(MergeAdapter mergeAdapter) {

        // Holds only the optional device-id suffix, so it stays empty when the id is disabled.
        String description = "";

        if (getResources().getBoolean(R.bool.info_show_uuid)) {
            try {
                // The device id string is parsed as a UUID, and only its upper 64 bits are shown.
                UUID        uuid	= UUID.fromString(Util.deviceUniqueId(getActivity()));

                long        mls	= uuid.getMostSignificantBits();

                // This removes the minus sign for display, but Math.abs(Long.MIN_VALUE) is still
                // Long.MIN_VALUE, so that single value prints negative.
                mls = Math.abs(mls);

                // The blank line separates the id from any configured text it gets appended to.
                // For example, "Hello" becomes "Hello\n\n" followed by the formatted id string.
                description += "\n\n";
                description += getString(R.string.x_uuid, String.valueOf(mls));

            } catch (NullPointerException e) {
                // The activity is closed, but this method keeps running and may still add a text
                // row.
                getActivity().finish();
            }

        }

        String infoText = getDescription();
        // With no configured text, the row shows only the id suffix; otherwise the suffix goes
        // after the configured text.
        if (null == infoText) {
            infoText = description;
        } else {
            infoText = infoText + description;
        }

        // When there is no configured text and the id is turned off, no text row is added.
        if (!TextUtils.isEmpty(infoText)) {
            // create the text view
            AzimovTextView 	mInfotext	= new AzimovTextView(getActivity());

            mInfotext.setText(infoText);

            // 10 dp in pixels, the same value on all four sides.
            int	pad	= Util.dpToPixel(getActivity(), 10);
            mInfotext.setPadding(pad, pad, pad, pad);

            mergeAdapter.addView(mInfotext);
        }

    }

    /**
     * Init the list of actions
     *
     * @param adapter the adapter the action rows are added to
     */
    private void initActionList(MergeAdapter adapter) {

        // This inflater builds every action row in this method.
        LayoutInflater inflater = this.getLayoutInflater(getArguments());


        // The preferences row depends on a resource flag, not on a Settings key.
        if (getResources().getBoolean(R.bool.airmail_enabled)) {
            // preferences
            adapter.addView(ViewUtil.makeContextActionItem(inflater, R.drawable.footer_preferences, R.string.app_preferences, new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AppPreferences_Activity.class));
                }
            }));
            adapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));
        }

        // add the rate this app option
        adapter.addView(ViewUtil.makeContextActionItem(inflater, R.drawable.ratethisapp, R.string.rate_this_app, new View.OnClickListener() {
            public void onClick(View v) {
                rate();
            }

        }));
        // Each action row is followed by its own separator row.
        adapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));

        // add the tell a friend option
        adapter.addView(ViewUtil.makeContextActionItem(inflater, R.drawable.ic_friend, R.string.tell_a_friend, new View.OnClickListener() {
            public void onClick(View v) {
                tellAFriend();
            }

        }));
        adapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));

        // add the send feedback option
        adapter.addView(ViewUtil.makeContextActionItem(inflater, R.drawable.email_icon, R.string.send_feedback, new View.OnClickListener() {
            public void onClick(View v) {
                sendFeedback();
            }

        }));
        adapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));

        // powered by
        if (Settings.getBoolean("CONFIG_about_display_powered_by", true)) {
            adapter.addView(ViewUtil.makeContextActionItem(inflater, R.drawable.powered_by_thumb, R.string.powered_by_company, new View.OnClickListener() {
                public void onClick(View v) {
                    poweredByClick();
                }

            }));
            adapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));
        }

    }

    /**
     * Send feedback
     */
    protected void sendFeedback() {
        String 	body	= Settings.getString("info_info_feedback_body");
        // Without this, concatenation would produce the literal text "null" in front of the device
        // description.
        if (null == body) {
            body = "";
        }
        body += Util.getDeviceDescription(getActivity());

        // The event is logged before the email app is opened.
        GATrackEvent("Send Feedback", "", 0);

        // Recipient, subject and body all come from Settings, with the device details appended to
        // the body.
        Util.email(getActivity(), new String[] { Settings.getString("info_info_feedback_email") }, Settings.getString("info_info_feedback_subject"), body, null, "");
    }

    /**
     * Rate this app
     */
    private void rate() {
        // When offline, tapping does nothing and logs no event.
        if(NetworkUtil.internetConnected(getActivity())){
            // analytics tracking
            GATrackEvent("Rate this App", "", 0);

            // check for market
            Util.market(getActivity(), getString(R.string.rate_this_app) + "...");
        }
    }

    /**
     * Tell a friend
     */
    protected void tellAFriend() {

        // This is final so the click listener can index it; the dialog passes back positions into
        // this same array.
        final String[] share_items = ShareUtil.getShareItems(getActivity());

        // An empty list means no dialog is shown at all.
        if (share_items.length > 0) {
            AlertDialog.Builder 	builder	= new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Share);
            DialogInterface.OnClickListener share_listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    String item_selected = share_items[item];

                    // The choice is matched by comparing its label with localized strings. A label
                    // that matches none of them triggers no share, but it is still tracked below.
                    if (item_selected.equals(getString(R.string.Facebook))) {
                        // facebook shares
                    	FacebookUtil.shareAppViaFacebook(About_F.this.getActivity());
                    } else if (item_selected.equals(getString(R.string.Twitter))) {
                        // twitter
                        String twitterTxt = Settings.getString("info_info_tellafriend_subject", "");
                        // The null argument leaves the extra Twitter parameter unset, and the text
                        // reuses the tell-a-friend subject.
                        ShareUtil.shareViaTwitter(About_F.this.getActivity(),twitterTxt, null);

                    } else if (item_selected.equals(getString(R.string.email))) {
                        // email share intent
                        Util.email(getActivity(), null, Settings.getString("info_info_tellafriend_subject", ""), Settings.getString("info_info_tellafriend_body", ""), null, getString(R.string.tell_a_friend) + "...");
                    } else if (item_selected.equals(getString(R.string.Sms))) {
                        // sms
                        String smsTxt = Settings.getString("info_info_tellafriend_subject", "");
                        // No recipient is given, so the SMS app is opened with only the text
                        // filled in.
                        Util.sendSms(getActivity(), null, smsTxt);
                    }

                    // track event
                    GATrackEvent("Tell a Friend", item_selected, 0);
                }
            };
            builder.setItems(share_items, share_listener);
            builder.create().show();
        }
    }

    /**
     * Powered by click
     *
     */
    private void poweredByClick() {
        // A link opens only when the device is online and the website string is not empty.
        if(NetworkUtil.internetConnected(getActivity())){
            String	xomoUrl	= getString(R.string.powered_by_website);
            if (!TextUtils.isEmpty(xomoUrl)) {
                Util.browser_intent(getActivity(), xomoUrl, getString(R.string.powered_by_company) + "...");
            }
        }
    }

    @Override
    public void initGA() {
        // Produces a page path such as "<pid>/About This App".
        mGAPageUri 		= Model.getPid(getActivity()) + "/About This App";
        mGATrackPage 	= true;
    }

}
