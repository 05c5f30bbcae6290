/*
 * Binds a list of indexes where each row has a title, a subtitle, an event count, a thumbnail and
 * a favourite toggle, with optional group headers. Columns are found by name through
 * Index.PROJECTION_INDEX, so the cursor must follow that projection. newView inflates the row and
 * builds its view holder. bindView reads the cursor values, draws the header when enabled, then
 * fills the holder's views in a Runnable that runs immediately on the calling thread. A finished
 * favourite change calls refreshList.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.ViewUtil;

public class IndexWithSubtitlesAdapter extends RowAdapter {
    private static final String TAG = "IndexWithSubtitlesAdapter";
    private View.OnClickListener mFavorite_click_listener;
    private View.OnClickListener mItem_click_listener;
    private FragmentActivity mActivity;
    private boolean mShowAutoHeader;
    private String mGAPageUri;

    /**
     * Leaves mShowAutoHeader false, so no headers are drawn.
     */
    public IndexWithSubtitlesAdapter(FragmentActivity activity, final Cursor cursor, View.OnClickListener item_click_listener, View.OnClickListener favorite_click_listener, String GAPageUri) {
        super(activity, cursor);
        mItem_click_listener = item_click_listener;
        mFavorite_click_listener = favorite_click_listener;
        mActivity = activity;
        mGAPageUri = GAPageUri;
    }

    /**
     * Same as the constructor above, but lets the caller turn on automatic group headers.
     */
    public IndexWithSubtitlesAdapter(FragmentActivity activity, final Cursor cursor, View.OnClickListener item_click_listener, View.OnClickListener favorite_click_listener,
            boolean showAutoHeader, String GAPageUri) {
        this(activity, cursor, item_click_listener, favorite_click_listener, GAPageUri);
        mShowAutoHeader = showAutoHeader;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The holder must be built here because bindView reads every child view through
        // getViewHolder.
        final View view = inflater.inflate(R.layout.row_3lines, parent, false);
        /* Populate the viewholder first */
        populateViewHolder(view);
        view.setOnClickListener(mItem_click_listener);

        return view;
    }
    
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        final ViewHolder holder = getViewHolder(view);
        final int indexSerial = cursor.getInt(Index.PROJECTION_INDEX.index("_id"));
        final String indexName = cursor.getString(Index.PROJECTION_INDEX.index("event_type.name"));
        final String indexSubtitle = cursor.getString(Index.PROJECTION_INDEX.index("event_type.subtitle"));
        final String indexPictureUrl = cursor.getString(Index.PROJECTION_INDEX.index("event_type.picture_url"));
        // cursor may not have event_count, event_type_category_name
        final int eventCount = cursor.getInt(Index.PROJECTION_INDEX.index("'event_type.event_count'"));
        // Only the column position is kept; it is passed to displayHeader rather than read here.
        int eventCategoryGroupNameIndex = Index.PROJECTION_INDEX.index("event_type_event_type_category_links.group_name");
        final String indexCategoryName = cursor.getString(Index.PROJECTION_INDEX.index("event_type_category__name"));

        // The view's plain tag becomes the index serial as an Integer.
        view.setTag(indexSerial);

        /* Update the header */
        if (mShowAutoHeader) {
            // The header text defaults to the configured search header setting, with the WhosHere
            // string as fallback.
            String defaultHeader = Settings.getString("SEMANTICS_search_index_header_M", context.getString(R.string.WhosHere));
            displayHeader(context, view, cursor, eventCategoryGroupNameIndex, defaultHeader);
        }
        
        // set up the row view.
        new Runnable() {
            // run() is called directly after the class body, so this code executes synchronously
            // inside bindView.
            public void run() {
                
                TextView titleTV = (TextView)getViewHolder(view).getView(R.id.title);
                populateTextView(titleTV, indexName);

                String subtitle = null;
                // The explicit subtitle wins, then the category name, else the line is hidden. For
                // example, an empty subtitle with category "Speakers" shows "Speakers".
                if (TextUtils.isEmpty(indexSubtitle)) {
                    if (!TextUtils.isEmpty(indexCategoryName))
                        subtitle = indexCategoryName;
                } else {
                    subtitle = indexSubtitle;
                }

                TextView subtitleTV = (TextView)getViewHolder(view).getView(R.id.subtitle);
                if (!TextUtils.isEmpty(subtitle)) {
                    populateTextView(subtitleTV, subtitle);
                    populateVisibleView(subtitleTV, true);
                } else {
                    populateVisibleView(subtitleTV, false);
                }

                TextView subtitle2 = (TextView) getViewHolder(view).getView(R.id.subtitle2);
                // The count line appears only for a positive count. The count both chooses the
                // plural form of x_events and fills its text.
                if (eventCount > 0) {
                    populateTextView(subtitle2, context.getResources().getQuantityString(R.plurals.x_events, eventCount, eventCount));
                    populateVisibleView(subtitle2, true);
                } else {
                    populateVisibleView(subtitle2, false);
                }

                ImageView thumbnailIV = (ImageView)getViewHolder(view).getView(R.id.thumbnail);
                populateVisibleView(thumbnailIV, true);
                // The category name picks the placeholder case-insensitively. "speakers" and
                // "exhibitors" get their own placeholders; anything else, including no category,
                // gets the attendee one.
                if (!TextUtils.isEmpty(indexCategoryName) && indexCategoryName.equalsIgnoreCase("speakers"))
                    populateImageView(context, thumbnailIV, indexPictureUrl, ViewUtil.getPlaceholderRes(context, ViewUtil.PLACEHOLDER_TYPE.SPEAKER));
                else if (!TextUtils.isEmpty(indexCategoryName) && indexCategoryName.equalsIgnoreCase("exhibitors"))
                    populateImageView(context, thumbnailIV, indexPictureUrl, ViewUtil.getPlaceholderRes(context, ViewUtil.PLACEHOLDER_TYPE.EXHIBITOR));
                else
                    populateImageView(context, thumbnailIV, indexPictureUrl, ViewUtil.getPlaceholderRes(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));

                /* Set GA page name to open on click */
                view.setTag(R.id.tag_GA_page_uri, mGAPageUri);

                /* Favorite view */
                final View favoriteView = holder.getView(R.id.favorite);
                // The favourite state is resolved for type "event_type" and this serial. When a
                // change finishes, the callback calls refreshList to redraw the rows.
                Boolean isFavoriteSelected = ViewUtil.isFavoriteSelected(favoriteView, "event_type", indexSerial, mActivity, mFavorite_click_listener,
                        RegistrationSession.STATE.NONE,
                        new IOnFinishListener() {
                            @Override
                            public void onFinish(boolean success) {
                                refreshList();
                            }
                        });
                // The favourite view and its separator follow the resolved state, and this code
                // enables the button for every row.
                populateFavorite(favoriteView, holder.getView(R.id.favorite_separator), isFavoriteSelected);
                populateEnabledView(favoriteView, true);
            }
        }.run();
    }

}
