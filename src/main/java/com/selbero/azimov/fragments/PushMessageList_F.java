/*
 * Lists stored push messages and shows a tapped one in a dialog. `initDataset` reads a cursor from
 * `PersistentStorage`, wraps it in a `PushMessageAdapter` and closes the previous adapter's
 * cursor. A tap marks that message READ and cancels the system notification with the same id. It
 * then reloads the list and opens a `PushDialog` that shows the row's title text. The dialog gets
 * an "Open full message" button only when the message has an extra URL, and that button launches
 * `WebView_Activity`.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.WebView_Activity;
import com.selbero.azimov.adapter.PushMessageAdapter;
import com.selbero.azimov.model.PersistentStorage;

public class PushMessageList_F extends AzimovList_F {

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.fragments.AzimovList_F#initListView()
     */
    @Override
    protected void initListView() {
        super.initListView();

        // Rows are not kept in a checked state; a tap only reaches the click listener below.
        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                // read id
                int id_push_message = (Integer) view.getTag();

                // set the item read
                final PersistentStorage storage = new PersistentStorage();
                // The storage stays open through the state change and the URL lookup, and is
                // closed only after the URL is read.
                storage.open(view.getContext());
                storage.setPushMessageState(id_push_message,
                        PersistentStorage.PushMessageState.READ);

                // cancel notifications
                NotificationManager notificationManager =
                        (NotificationManager) getActivity().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                // The message id doubles as the notification id, so this removes the status-bar
                // entry posted for this message.
                notificationManager.cancel(id_push_message);

                // refresh
                initDataset();

                // open dialog with the message
                final TextView title = (TextView) view.findViewById(R.id.title);
                // The URL must be read before `storage.close()` on the next line.
                String url = storage.getMessageExtraUrl(id_push_message);
                storage.close();
                // The row title becomes the dialog body, while the dialog title is the fixed text
                // "Message".
                PushDialog newFragment =
                        PushDialog.newInstance("Message", title.getText().toString(), url);
                newFragment.show(getActivity().getSupportFragmentManager(), "dialog");

            }

        });
    }

    @Override
    protected void initDataset() {

        // retrieve all push notifications
        final PersistentStorage storage = new PersistentStorage();
        storage.open(getActivity());
        Cursor cur = storage.pushMessagesCursor(true);
        PushMessageAdapter adapter = new PushMessageAdapter(getActivity(), cur);
        // `swapCursor(null)` detaches the previous adapter's cursor and returns it so it can be
        // closed; without this each refresh after a tap would leave a cursor open. On the first
        // load the adapter is not a `PushMessageAdapter`, so nothing is closed.
        Cursor oldCursor = getListAdapter() instanceof PushMessageAdapter
                ? ((PushMessageAdapter) getListAdapter()).swapCursor(null) : null;
        if (oldCursor != null) {
            oldCursor.close();
        }
        setListAdapter(adapter);
        storage.close();

        // no items
        if (adapter.getCount() <= 0) {
            // The empty text is set only when the cursor has no rows.
            setEmptyText(getString(R.string.no_notifications));
        }
    }

    /**
     * A simple push notification dialog that opens up a remote URL
     */
    public static class PushDialog extends AzimovDialog_F {

        /**
         * Create the push message dialog
         */
        public static PushDialog newInstance(String title, String message, String url) {
            PushDialog frag = new PushDialog();

            // pass data as arguments
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putString("url", url);
            // Values travel in the arguments bundle rather than in fields, so `onCreateDialog` can
            // still read them after the fragment is recreated.
            frag.setArguments(args);

            return frag;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Title and message are required; the URL key may be missing or empty.
            if (getArguments() != null && getArguments().containsKey("title")
                    && getArguments().containsKey("message")) {
                String title = getArguments().getString("title");
                String message = getArguments().getString("message");
                final String url = getArguments().getString("url");

                // build dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title).setMessage(message);

                // add button
                if (!TextUtils.isEmpty(url)) {
                    // With no URL the dialog has no buttons and is dismissed by back or by
                    // touching outside it.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton("Open full message",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    WebView_Activity.launch(getActivity(), url);
                                }
                            });
                }

                return builder.create();
            } else {
                // Without the required arguments, the parent class builds the dialog.
                return super.onCreateDialog(savedInstanceState);
            }
        }
    }
}
