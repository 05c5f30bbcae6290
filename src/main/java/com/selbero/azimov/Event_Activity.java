/*
 * Shows a single event's details by hosting a content fragment in R.layout.fragments_activity, and
 * routes the user to related screens (other events, venues, indexes, categories) through the
 * listener callbacks its fragments invoke. onCreate either forwards a venue deep link to
 * Venue_Activity or adds the details fragment, built from the class name in settings. The share
 * submenu reads mSerial and mIsEvent when an item is clicked, so those fields must be set before
 * sharing. The back key first closes an open image preview in EventDetails_F before normal back
 * handling runs.
 */
package com.selbero.azimov;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.selbero.azimov.fragments.EventDetails_F;
import com.selbero.azimov.interfaces.OnEventCategorySelectedListener;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.interfaces.OnEventTypeCategorySelectedListener;
import com.selbero.azimov.interfaces.OnIndexSelectedListener;
import com.selbero.azimov.interfaces.OnVenueSelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.Util;

public class Event_Activity extends Azimov_Activity implements OnEventSelectedListener, OnVenueSelectedListener, OnIndexSelectedListener, OnEventCategorySelectedListener, OnEventTypeCategorySelectedListener {

    public static final String TAG = "Event_Activity";
    /**
     * Serial of the item being shown; the share listener reads it at click time, so the default 0
     * is used if nothing sets it.
     */
    protected int mSerial = 0;
    /**
     * Chooses whether sharing builds an Event or an Index from mSerial; the default false means
     * Index.
     */
    protected boolean mIsEvent;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips all setup when the base activity reports it still needs initialisation.
        if (!requiresInit) {

            // a venue link (Azimov_Activity keeps its serial as "serial") opens the venue's page
            if (deepLinkBundle != null && deepLinkBundle.containsKey("serial")) {
                startActivity(new Intent(this, Venue_Activity.class).putExtras(deepLinkBundle));
                finish();
                return;
            }

            setContentView(R.layout.fragments_activity);

            // Adds the fragment only on a fresh start; after recreation the fragment manager
            // restores the existing one, and adding again would stack a duplicate.
            if (savedInstanceState == null) {

                FragmentTransaction fTrans = getFragmentTransaction();

                Bundle extras = getIntent().getExtras();

                Fragment content = getContentFragment();

                // Deep-link arguments take precedence over the launching intent's extras.
                if (deepLinkBundle != null) {
                    content.setArguments(deepLinkBundle);
                } else {
                    content.setArguments(extras);
                }

                fTrans.add(R.id.layout, content);
                fTrans.commit();
            }
        }
    }

    @Override
    protected void initActionBarTitle(Intent intent) {
        // Checks the activity's own intent rather than the parameter; the title is taken from the
        // navigation tab named by mParentClassName, which initParentClassName sets for this same
        // extra.
        if (getIntent().hasExtra("com.selbero.azimov.model.Index.KEY_SERIAL")) {
            mTitle = NavigationTabs.getInstance(this).getTitle(mParentClassName);
        } else {
            super.initActionBarTitle(intent);
        }
    }

    @Override
    protected void initParentClassName(Intent intent) {
        // An intent carrying an Index serial is placed under the event-type top-level tab instead
        // of the inherited parent.
        if (getIntent().hasExtra("com.selbero.azimov.model.Index.KEY_SERIAL")) {
            mParentClassName = NavigationTabs.getInstance(this).getEventTypeTopLevelClassName();
        } else {
            super.initParentClassName(intent);
        }
    }

    @Deprecated
    protected Fragment getContentFragment() {
        return getContentFragmentStatic();
    }

    // the details fragment class can be overridden in settings; EventDetails_F is the fallback
    public static Fragment getContentFragmentStatic() {
        return Util.getFragmentFromString(Settings.getString("event_details_fragment_class"), EventDetails_F.class);
    }

    protected void addShareOption(Menu menu) {
        // One listener serves every share item and tells them apart by their displayed title.
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                EventObj shareableEvent;
                // The shared object is rebuilt from the current fields on each click, so later
                // changes to mSerial or mIsEvent take effect.
                if (mIsEvent) {
                    shareableEvent = new Event(mSerial);
                } else {
                    shareableEvent = new Index(mSerial);
                }
                String title = item.getTitle().toString();
                // Dispatch compares against localized string resources, so the ShareUtil labels
                // must equal these strings; a title matching none of them shares nothing.
                if (title.equals(getString(R.string.Facebook))) {
                    if (shareableEvent instanceof Event)
                        ShareUtil.shareEventViaFacebook(Event_Activity.this, (Event)shareableEvent);
                    else
                        ShareUtil.shareIndexViaFacebook(Event_Activity.this, (Index)shareableEvent);
                } else if (title.equals(getString(R.string.Twitter))) {
                    ShareUtil.shareViaTwitter(Event_Activity.this, shareableEvent.getTwitterMessage(getBaseContext()));
                } else if (title.equals(getString(R.string.email))) {
                    ShareUtil.shareViaEmail(Event_Activity.this, shareableEvent.getEmailSubject(getBaseContext()), shareableEvent.getEmailMessage(getBaseContext()));
                } else if (title.equals(getString(R.string.Sms))) {
                    ShareUtil.shareViaSms(Event_Activity.this, shareableEvent.getSmsMessage(getBaseContext()));
                }
                return false;
            }
        };
        ShareUtil.ShareItem items[] = ShareUtil.getShareItemsAndIcons(this);
        // The share targets are grouped under one submenu whose own item carries the share icon in
        // the action bar.
        SubMenu subMenu = menu.addSubMenu("Share Item");
        for (ShareUtil.ShareItem item : items) {
            subMenu.add(item.label).setOnMenuItemClickListener(listener);
        }
        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.ic_menu_share);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean procesed = false;
        switch (keyCode) {
            // Back closes an open image preview and consumes the key; otherwise the case falls
            // through to default on purpose so the superclass handles it.
            case KeyEvent.KEYCODE_BACK:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout);
                if (fragment != null && fragment instanceof EventDetails_F) {
                    if (((EventDetails_F) fragment).isInImagePreview()) {
                        ((EventDetails_F) fragment).exitImagePreview();
                        procesed = true;
                        break;
                    }
                }
            default:
                procesed = super.onKeyDown(keyCode, event);
                break;
        }
        return procesed;
    }

    @Override
    public void onEventSelected(long eventSerial) {
        Event.launchDetailsActivity(Event_Activity.this, eventSerial);
    }

    @Override
    public void onVenueSelected(long venueSerial) {
        // launch venue details
        Intent intent = new Intent(Event_Activity.this, Venue_Activity.class);
        // The venue serial is narrowed to int and sent under the same "serial" key that onCreate
        // forwards to Venue_Activity.
        intent.putExtra("serial", (int) venueSerial);
        startActivity(intent);
    }

    @Override
    public void onIndexSelected(long eventTypeSerial) {
        // launch index details
        Index.launchDetailsActivityFromEventTypeSerial(this, eventTypeSerial);
    }

    @Override
    public void onEventCategorySelected(long categorySerial) {
        // launch event category details
        Intent intent = new Intent(this, EventList_Activity.class);
        // Event categories open EventList_Activity, while index categories below open
        // IndexList_Activity, both keyed by Category.KEY_SERIAL.
        intent.putExtra(Category.KEY_SERIAL, (int) categorySerial);
        startActivity(intent);
    }

    @Override
    public void onEventTypeCategorySelected(long categorySerial) {
        // launch index category details
        Intent intent = new Intent(this, IndexList_Activity.class);
        intent.putExtra(Category.KEY_SERIAL, (int) categorySerial);
        startActivity(intent);
    }

    @Deprecated
    public static void launch(Context context, int eventSerial, int topFilterRef) {
        Intent intent = new Intent(context, Event_Activity.class);
        // Extras are the int "serial" and "top_filter_ref" keys read by the receiving activity's
        // setup.
        intent.putExtra("serial", eventSerial);
        intent.putExtra("top_filter_ref", topFilterRef);
        context.startActivity(intent);
    }

}
