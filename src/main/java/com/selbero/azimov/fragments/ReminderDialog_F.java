package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.util.ViewUtil;

/**
 * The reminder dialog used for setting and unsetting reminders
 */
public class ReminderDialog_F extends AzimovListDialog_F {

    /**
     * Alpha that we use when the curr session reminder matches the 'default' default reminder, but not all sessions have this reminder
     */
    public static final int ALPHA = 40;

    /**
     * Key for the event serial passed as an argument to this fragment.
     */
    public static final String KEY_EVENT_SERIAL = "event_serial";

    // the event object that is set
    public Event mEvent;

    /**
     * mDefaultReminder is the apply-all value and mSelectedReminder is this event's value. When
     * the two differ, both rows are marked.
     */
    protected int mDefaultReminder;
    public int mSelectedReminder;
    protected boolean mIsAddedToCalendar;

    /**
     * Both arrays come from resources and must be index-aligned. A row position indexes both.
     */
    protected String[] mReminderStrings;
    protected int[] mReminderValues;

    // cached views that allow for updates when tapping the views
    protected View mCalendarLink, mCalendarLinkSeparator;
    /**
     * These rows are created once and kept so updateCalendarInfo can change their checkmarks in
     * place without rebuilding the adapter.
     */
    protected View mDontAddToCalendar, mAddToCalendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reminder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // fix up the list view padding
        getListView().setPadding(10, 10, 10, 10);

        // remove the clear button in the popup
        getView().findViewById(R.id.clear_btn).setVisibility(View.GONE);

        // hide the separator
        getView().findViewById(R.id.separator).setBackgroundColor(8);
        Button applyBtn = (Button) getView().findViewById(R.id.apply_btn);
        applyBtn.setText(R.string.done);
        applyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    @Override
    protected void initDataset() {
        getDialog().setTitle(R.string.reminders);

        // merge the adapter to display reminder and calendar options
        MergeAdapter mergeAdapter = new MergeAdapter();

        // get event object
        int event_serial = getArguments().getInt(KEY_EVENT_SERIAL, 0);
        // With no serial argument this falls back to serial 0. A missing arguments bundle throws.
        mEvent = new Event(event_serial);

        // The order of these calls sets the row order: reminders, then calendar, then bottom
        // padding.
        initReminders(mergeAdapter);
        initCalendar(mergeAdapter);

        // add space at the bottom
        View emptyView = ViewUtil.makeEmptyListViewItem(getActivity(), 100);
        mergeAdapter.addView(emptyView);

        // set adapter
        setListAdapter(mergeAdapter);
    }

    /**
     * Initialize the reminder list
     * 
     * @param mergeAdapter
     */
    protected void initReminders(MergeAdapter mergeAdapter) {

        // add the header
        View header = ViewUtil.makeSectionHeaderItem(getActivity(), R.string.session_reminder);
        mergeAdapter.addView(header);

        // get all the reminders we will use
        mSelectedReminder = EventFavorites.getReminder(getActivity(), mEvent.serial());
        mDefaultReminder = EventFavorites.getDefaultReminder(getActivity());

        // build string values for each reminder
        mReminderStrings = getActivity().getResources().getStringArray(R.array.reminder_strings);
        mReminderValues = getActivity().getResources().getIntArray(R.array.reminder_values);

        // we will use an array adapter for the rows here
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), R.layout.row_title_checkmark, R.id.title, mReminderStrings) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        ImageView checkmark = (ImageView) view.findViewById(R.id.checkmark);

                        // reset the alpha of a reused row
                        checkmark.setAlpha(255);
                        // The default takes precedence over the selection. If both are 15, the 15
                        // row shows a full apply-all mark. If the default is 15 and the selection
                        // 30, the 15 row shows a faint apply-all mark and the 30 row a regular
                        // one.
                        if (mReminderValues[position] == mDefaultReminder) {
                            checkmark.setVisibility(View.VISIBLE);
                            checkmark.setImageResource(R.drawable.checkmark_applyall);

                            // if the curr selected reminder is different than the curr default reminder, 
                            // set the checkmark to low alpha
                            if (mSelectedReminder != mDefaultReminder) {
                                checkmark.setAlpha(ALPHA);
                            }
                        } else if (mReminderValues[position] == mSelectedReminder) {
                            checkmark.setVisibility(View.VISIBLE);
                            checkmark.setImageResource(R.drawable.checkmark_regular);
                        } else {
                            checkmark.setVisibility(View.INVISIBLE);
                        }

                        // The listener is set on every bind because the same view is reused for
                        // other positions.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onReminderSelected(position);
                            }
                        });

                        return view;
                    }
                };

        mergeAdapter.addAdapter(adapter);
    }

    /**
     * Invoked when a specific reminder option is chosen.
     * 
     * @param position
     *            a position within the adapters list view
     */
    protected void onReminderSelected(final int position) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(mReminderStrings[position]);

        // set message and button text
        alert.setMessage(R.string.apply_to_all_message);

        // Dismissing without pressing a button leaves the reminder unchanged.
        alert.setCancelable(true);
        alert.create();

        // add button that open actions for reminder menus
        alert.setPositiveButton(R.string.all_events, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setReminder(position, true);
            }
        });
        alert.setNeutralButton(R.string.only_this_event, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setReminder(position, false);
            }
        });

        // finally show dialog
        alert.show();
    }

    /**
     * Set a reminder
     * 
     * @param position
     * @param allEvents
     */
    protected void setReminder(final int position, boolean allEvents) {

        // track event
        GATrackEvent("Set Reminder", null, 0);

        // execute set reminder task
        mSelectedReminder = mReminderValues[position];
        // The all-events path runs asynchronously and refreshes the favorites list only from its
        // callback. The default is updated at once so the redraw shows a full apply-all mark.
        if (allEvents) {
            EventFavorites.setReminderToAllActiveEvents(getActivity(), mSelectedReminder,
                    new EventFavorites.OnRemindersSetListener() {

                        @Override
                        public void onRemindersSet() {
                            refreshFavoritesList();
                        }
                    });
            mDefaultReminder = mSelectedReminder;
        } else {
            // The single-event path leaves the default unchanged. If the new value differs, the
            // default row is drawn faintly.
            EventFavorites.setReminder(getActivity(), mEvent, mSelectedReminder);

            // refresh other list
            refreshFavoritesList();
        }

        // reload the entire view
        ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
    }

    protected void refreshFavoritesList() {
        // The action string must match the one the receiver registers for, or nothing refreshes.
        getActivity().sendBroadcast(new Intent("com.selbero.azimov.Favorites_EventsList_F.INTENT_ACTION_REFRESH"));
    }

    /**
     * Do stuff related to adding the session to the calendar
     * 
     * @param mergeAdapter
     */
    protected void initCalendar(MergeAdapter mergeAdapter) {

        // add the header
        View header = ViewUtil.makeSectionHeaderItem(getActivity(), R.string.add_to_calendar);
        mergeAdapter.addView(header);

        mIsAddedToCalendar = EventFavorites.isAddedToCalendar(getActivity(), mEvent);

        // "Don't add to calendar" view
        mDontAddToCalendar = View.inflate(getActivity(), R.layout.row_title_checkmark, null);
        TextView dontAddTitle = (TextView) mDontAddToCalendar.findViewById(R.id.title);
        dontAddTitle.setText(R.string.no_entry_in_calendar);
        mDontAddToCalendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // update view
                onAddToCalendarChanged(false);
            }
        });

        // "Add this to calendar" view
        mAddToCalendar = View.inflate(getActivity(), R.layout.row_title_checkmark, null);
        TextView addTitle = (TextView) mAddToCalendar.findViewById(R.id.title);
        addTitle.setText(R.string.add_this_to_calendar);
        mAddToCalendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // update view
                onAddToCalendarChanged(true);
            }
        });

        // "Open in calendar" cell (only shows up when this session is added to the calendar)
        mCalendarLink = View.inflate(getActivity(), R.layout.row_calendar_link, null);
        mCalendarLinkSeparator = ViewUtil.makeListSeparatorItem(getActivity());

        // This runs before the views are added, so the link row and its separator start hidden
        // when the event is not in the calendar.
        updateCalendarInfo();

        // finally add all the views
        mergeAdapter.addView(mDontAddToCalendar);
        mergeAdapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));
        mergeAdapter.addView(mAddToCalendar);
        mergeAdapter.addView(mCalendarLinkSeparator);
        mergeAdapter.addView(mCalendarLink);
    }

    /**
     * Changes the screen layout (for the view indicating whether the session is added to calendar or not) upon user selection.
     * 
     * @param addToCalendar
     */
    protected void onAddToCalendarChanged(final boolean addToCalendar) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        if (addToCalendar) {
            alert.setTitle(R.string.add_this_to_calendar);
            alert.setMessage(R.string.add_all_to_calendar);
        } else {
            alert.setTitle(R.string.no_entry_in_calendar);
            alert.setMessage(R.string.remove_all_from_calendar);
        }
        alert.setCancelable(true);
        alert.create();

        alert.setPositiveButton(R.string.all_events, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setAddToCalendar(addToCalendar, true);
            }
        });
        alert.setNeutralButton(R.string.only_this_event, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setAddToCalendar(addToCalendar, false);
            }
        });

        alert.show();
    }

    /**
     * Add this event and all other events to calendar and send appropriate message
     * 
     * @param addToCalendar
     * @param allEvents
     */
    protected void setAddToCalendar(final boolean addToCalendar, boolean allEvents) {

        // track event
        GATrackEvent("Add to calendar", null, 0);

        // update view
        if (addToCalendar) {

            // In every branch, the state and the checkmarks change only when the calendar
            // operation reports completion, not when the button is pressed. The all-events
            // branches also store the new default.
            if (allEvents) {
                EventFavorites.OnEventsAddedToCalendarListener onEventsAddedListener =
                        new EventFavorites.OnEventsAddedToCalendarListener() {

                            @Override
                            public void onEventsAddedToCalendar() {

                                mIsAddedToCalendar = true;
                                EventFavorites.setDefaultAddToCalendar(getActivity(), true);
                                updateCalendarInfo();
                            }
                        };

                // add all active events to calendar
                EventFavorites.addAllActiveEventsToCalendar(getActivity(), onEventsAddedListener);
            } else {
                EventFavorites.OnEventsAddedToCalendarListener onEventsAddedListener =
                        new EventFavorites.OnEventsAddedToCalendarListener() {

                            @Override
                            public void onEventsAddedToCalendar() {

                                mIsAddedToCalendar = true;
                                updateCalendarInfo();
                            }
                        };
                EventFavorites.addEventsToCalendar(getActivity(), onEventsAddedListener, mEvent);
            }
        } else {

            if (allEvents) {

                EventFavorites.OnEventsRemovedFromCalendarListener onEventsRemovedListener =
                        new EventFavorites.OnEventsRemovedFromCalendarListener() {

                            @Override
                            public void onEventsRemovedFromCalendar() {

                                mIsAddedToCalendar = false;
                                EventFavorites.setDefaultAddToCalendar(getActivity(), false);
                                updateCalendarInfo();
                            }
                        };

                EventFavorites.removeAllActiveEventsFromCalendar(getActivity(), onEventsRemovedListener);
            } else {

                EventFavorites.OnEventsRemovedFromCalendarListener onEventsRemovedListener =
                        new EventFavorites.OnEventsRemovedFromCalendarListener() {

                            @Override
                            public void onEventsRemovedFromCalendar() {

                                mIsAddedToCalendar = false;
                                updateCalendarInfo();
                            }
                        };
                EventFavorites.removeEventFromCalendar(getActivity(), onEventsRemovedListener, mEvent);
            }
        }
    }

    protected void updateCalendarInfo() {

        // update checkmarks for add calendar cells
        ImageView dontAddCheckmark = (ImageView) mDontAddToCalendar.findViewById(R.id.checkmark);
        ImageView addCheckmark = (ImageView) mAddToCalendar.findViewById(R.id.checkmark);

        // check the default add-to-calendar setting
        Boolean defaultAddToCalendar = EventFavorites.getDefaultAddToCalendar(getActivity());
        if (defaultAddToCalendar != null) {
            // When the default and this event disagree, the default row gets a faint apply-all
            // mark and the actual state a regular one. For example, if the default is add but the
            // event is not added, the add row is faint and the don't-add row is regular.
            if (defaultAddToCalendar && !mIsAddedToCalendar) { // trying to show 'apply-all', but app is not added on any calendar
                toggleCheckmarksDefaultSelectedDiff(addCheckmark, dontAddCheckmark);
            } else if (!defaultAddToCalendar && mIsAddedToCalendar) { // trying to show 'apply-all', but app is added on all calendars
                toggleCheckmarksDefaultSelectedDiff(dontAddCheckmark, addCheckmark);
            } else {
                // When the default and the event agree, one full-alpha apply-all mark is shown.
                if (defaultAddToCalendar) {
                    toggleCheckmarks(addCheckmark, dontAddCheckmark, true);
                } else {
                    toggleCheckmarks(dontAddCheckmark, addCheckmark, true);
                }

            }
        } else {
            if (mIsAddedToCalendar) {
                toggleCheckmarks(addCheckmark, dontAddCheckmark, false);
            } else {
                toggleCheckmarks(dontAddCheckmark, addCheckmark, false);
            }
        }

        // set info for link cell
        if (mIsAddedToCalendar) {

            // The link row shows the calendar name and opens the event there. It is visible only
            // while the event is added.
            String calName = EventFavorites.getCalendarName(getActivity(), mEvent);

            TextView calendarName = (TextView) mCalendarLink.findViewById(R.id.title);
            calendarName.setText(getString(R.string.added_to_calendar, calName));

            // link to the session in calendar
            mCalendarLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    EventFavorites.openEventInCalendar(getActivity(), mEvent);
                }
            });

            mCalendarLink.setVisibility(View.VISIBLE);
            mCalendarLinkSeparator.setVisibility(View.VISIBLE);
        } else {
            mCalendarLink.setVisibility(View.GONE);
            mCalendarLinkSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the display the two CheckMarks (two different images and alphas for the checkmarks)
     */
    protected void toggleCheckmarks(ImageView checkmarkToShow, ImageView checkmarkToHide, boolean applyAll) {

        // Alpha is reset because the same view may have been faded by
        // toggleCheckmarksDefaultSelectedDiff.
        checkmarkToShow.setVisibility(View.VISIBLE);
        if (applyAll) {
            checkmarkToShow.setImageResource(R.drawable.checkmark_applyall);
        } else {
            checkmarkToShow.setImageResource(R.drawable.checkmark_regular);
        }
        checkmarkToShow.setAlpha(255);

        // toggle second checkmark
        checkmarkToHide.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles the display of the curr and default CheckMarks where these two are different. First checkmark is the default (apply-all) with low alpha and second
     * checkmark is the regular checkmark indicating the current selected value.
     */
    protected void toggleCheckmarksDefaultSelectedDiff(ImageView checkmarkDefault, ImageView checkMarkSelected) {

        checkMarkSelected.setVisibility(View.VISIBLE);
        checkMarkSelected.setImageResource(R.drawable.checkmark_regular);
        checkMarkSelected.setAlpha(255);

        checkmarkDefault.setVisibility(View.VISIBLE);
        checkmarkDefault.setImageResource(R.drawable.checkmark_applyall);
        checkmarkDefault.setAlpha(ALPHA);
    }

    @Override
    protected void initGA() {
        mGAPageUri = Model.getPid(getActivity()) + "/Reminder Picker";
        mGATrackPage = true;
    }
}
