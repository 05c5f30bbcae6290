package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.CategoryAdapter;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * Abstract class for categories
 */
public abstract class AbsCategoryList_F extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The same id is used in restartLoader and in the switch in onCreateLoader. Any other id gives
     * a null loader.
     */
    protected static final int LOADER_ADAPTER = 0;

    protected CategoryAdapter mAdapter;

    protected OnCategorySelectedListener mOnSelectedListener;

    protected Category category;

    /**
     * Category click listener
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            if (mOnSelectedListener != null) {
                // Each category row must carry its serial as an Integer tag. The second argument
                // is false here, unlike the sub-category 'All' row.
                Integer serial = (Integer) view.getTag();
                mOnSelectedListener.onCategorySelected(serial, false);
            }
        }

    };

    /**
     * Gets the table name
     */
    protected abstract String getTableName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get the category selector
        mOnSelectedListener = ((OnCategorySelectedListener) getActivity());

    }

    @Override
    public void initDataset() {
        MergeAdapter mergeAdapter = new MergeAdapter();

        // -1 means no category was passed. In that case the field category is not assigned here.
        int category_serial = -1;

        if (null != getArguments() && getArguments().containsKey(Category.KEY_SERIAL)) {

            // we may have a sub category being selected
            category_serial = getArguments().getInt(Category.KEY_SERIAL);
            category = new Category(this.getTableName(), category_serial);

        } else {
            // no category data available, so init all
            this.initAll(mergeAdapter);
        }

        this.initHeader(mergeAdapter, category_serial, category);

        if (category_serial != -1) {
            // we have a category, so init all sub categories view
            initAllSubCategories(mergeAdapter, category);
        }

        // Must run after category is set, because the page uri includes the category name.
        initGA();
        this.initCategories(mergeAdapter);

        // set dataset to list view
        getListView().setAdapter(mergeAdapter);

        // loading
        setListShown(false);

        // and launch the loader
        launchLoader();

    }

   @Override
    protected void initGA() {
        mGAPageUri = Model.getPid(getActivity()) + "/" + ((Azimov_Activity)getActivity()).getAzimovTitle();
       if (category != null) {
           mGAPageUri += "/category/" + category.name();
       } else {
           mGAPageUri += "/categories";
       }
        mGATrackPage = true;
    }

    /**
     * Inits the header row
     *
     * @param mergeAdapter the adapter the header is added to
     * @param category_serial the selected category serial, or -1 for none
     * @param category the selected category
     */
    private void initHeader(MergeAdapter mergeAdapter, int category_serial, Category category) {

        if (category_serial == -1) {
            mergeAdapter.addView(ViewUtil.makeListHeaderItem(getActivity(), Settings.getString("SEMANTICS_detail_event_header_categories", getString(R.string.categories))));
        } else {
            String category_name = category.name();

            if (Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false)) {

                int parentSerial = Category.getParentSerial(getTableName(), category_serial);

                String parent_category_name = null;
                // A parent serial of 0 means there is no parent, so the header's second line is
                // null.
                if (parentSerial != 0) {
                    parent_category_name = Category.getName(getTableName(), parentSerial);
                }

                mergeAdapter.addView(ViewUtil.makeListHeaderItem2Lines(getActivity(), category_name, parent_category_name));
            } else {
                mergeAdapter.addView(ViewUtil.makeListHeaderItem(getActivity(), category_name));
            }
        }
    }

    /**
     * Inits a single row for all categories
     *
     * @param mergeAdapter the adapter the row is added to
     * @param category the selected category
     */
    private void initAllSubCategories(MergeAdapter mergeAdapter, final Category category) {
        // add the 'All' item
        View allView = getActivity().getLayoutInflater().inflate(R.layout.row_1line, null, false);

        final TextView allViewTitle = (TextView) allView.findViewById(R.id.title);
        final ImageView thumbIV = (ImageView) allView.findViewById(R.id.thumbnail);

        // img
        ImageUtil.populateImageView(getActivity(), thumbIV, category.picture_url(), getDefaultIcon());

        allViewTitle.setText(getString(R.string.all));
        allView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((mOnSelectedListener != null)) {
                    // Passes true, unlike the plain category rows, which pass false.
                    mOnSelectedListener.onCategorySelected(category.serial(), true);
                }

            }
        });
        // add to adapter
        mergeAdapter.addView(allView);
        mergeAdapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));
    }

    /**
     * Init the 'all' list view item, this is only shown when there are no top
     * filters defined
     *
     * @param mergeAdapter the adapter the row is added to
     */
    protected void initAll(MergeAdapter mergeAdapter) {
        // Reached only when no category serial was passed. When a top filter is enabled for this
        // table, nothing is added.
        if (Settings.getBoolean("CONFIG_enable_" + this.getTableName() + "_top_filter", false)) {
            // category top filters are defined, so show no 'all' view
        } else {

            mergeAdapter.addView(ViewUtil.makeListHeaderItem(getActivity(), R.string.all));

            // add the 'All' item
            View allView = getActivity().getLayoutInflater().inflate(R.layout.row_1line, null, false);

            final TextView allViewTitle = (TextView) allView.findViewById(R.id.title);
            final ImageView thumbIV = (ImageView) allView.findViewById(R.id.thumbnail);

            // img
            thumbIV.setVisibility(View.VISIBLE);
            thumbIV.setImageResource(getDefaultIcon());

            allViewTitle.setText(getString(R.string.all));
            allView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if ((mOnSelectedListener != null)) {
                        // -1L is passed to select all categories.
                        mOnSelectedListener.onCategorySelected(-1L, false);
                    }

                }
            });
            // add to adapter
            mergeAdapter.addView(allView);

        }

    }

    /**
     * Init the category list
     *
     * @param mergeAdapter the adapter the category list is merged into
     */
    protected void initCategories(MergeAdapter mergeAdapter) {
        // create a adapter
        mAdapter = new CategoryAdapter(getActivity(), null, mOnClickListener, this.getTableName());

        // merge with the adapter
        mergeAdapter.addAdapter(mAdapter);

    }

    /**
     * Gets the default icon, this is use when categories have no image
     * associated
     * for the list items
     */
    protected abstract int getDefaultIcon();

    /**
     * Creates the loader for the category list
     */
    protected abstract SqlCursorLoader getCursorLoader(int topFilter, int cat, String searchQuery, boolean includeSubCats);

    /**
     * Launches the cursor loader
     */
    protected void launchLoader() {
        // Restarting rather than initializing drops any earlier cursor, so every call to
        // initDataset loads fresh data.
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlCursorLoader loader = null;

        switch (id) {
            case LOADER_ADAPTER:
                // Without a top filter argument or an enabled top filter setting, -1 is passed to
                // the loader.
                int top_filter = -1;
                // This key is a literal string, unlike the category key, which uses
                // Category.KEY_SERIAL.
                if (null != getArguments() && getArguments().containsKey("com.selbero.azimov.model.TopFilter.KEY_SERIAL")) {
                    top_filter = getArguments().getInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL");
                } else {

                    // if top filters enabled, use one selected by default
                    if (Settings.getBoolean("CONFIG_enable_" + this.getTableName() + "_top_filter", false)) {
                        top_filter = TopFilter.getSelected(this.getActivity());

                    }
                }

                int category = -1;
                if (null != getArguments() && getArguments().containsKey(Category.KEY_SERIAL)) {
                    category = getArguments().getInt(Category.KEY_SERIAL);
                }

                loader = getCursorLoader(top_filter, category, null, false);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // swap in the new data
        mAdapter.swapCursor(data);

        // The list should now be shown.
        if (isResumed()) {
            // The list is shown with animation only while the fragment is resumed, and without it
            // otherwise.
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
