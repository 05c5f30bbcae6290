/*
 * Shows a dialog list of one category's sub-categories, topped by an "All" row that toggles every
 * leaf sub-category at once. initDataset builds the merged list and starts a background query that
 * collects the leaf serials into mSubCategories and sets the initial "All" checkmark. Row clicks
 * and the "All" click change the shared selection from getCategories(), then recompute the "All"
 * checkmark from getSelectedState(). Pausing broadcasts a category refresh intent.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

/**
 * Fragment to filter events by sub-category, with an "All" item on top.
 *
 */
public class SubCategoryFilters_F extends EventsFilters_F {

    View allView;
    /**
     * Serials of leaf sub-categories; stays empty until the background task's onPostExecute fills
     * it, so "All" clicks before then change nothing.
     */
    private ArrayList<Integer> mSubCategories;

	@Override
	protected void initDataset() {

        mSubCategories = new ArrayList<Integer>();

		int categorySerial = getArguments().getInt("serial");
		String categoryName = getArguments().getString("name");
		
		this.getDialog().setTitle(getString(R.string.filters_category_select_)+categoryName);
		
		MergeAdapter mergeAdapter = new MergeAdapter();
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		// "All" item, added by hand on top of the category rows
		allView = inflater.inflate(R.layout.row_1or2lines_checkable, null);
		((TextView)allView.findViewById(R.id.title)).setText(R.string.all);
		allView.findViewById(R.id.favorite).setVisibility(View.GONE);
        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EVERYTHING clears the leaves; NOTHING or OTHER selects them all, e.g. leaves
                // {4,7} with only 4 selected becomes {4,7}.
                if (isEverythingSelected()) {
                    unselectEverything();
                } else {
                    selectEverything();
                }
                // Either branch leaves an all-or-none state, which is the state OnCategoryClick
                // also shows as checked, so the checkmark is set unconditionally.
                view.findViewById(R.id.checkmark).setSelected(true);
                notifyDataSetChanged();
            }
        });
		
		mergeAdapter.addView(allView);

        View allSeparator = new View(getActivity());
        allSeparator.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2));
        allSeparator.setBackgroundResource(R.color.separator_line);
        mergeAdapter.addView(allSeparator);

		this.initCategories(mergeAdapter, categorySerial); // init list
		
		View footer = ViewUtil.makeEmptyListViewItem(getActivity(), 50);
		mergeAdapter.addView(footer);
		setListAdapter(mergeAdapter);

        /** Init all item state */
        new AsyncTask<Void, Void, Boolean>() {
            private final ArrayList<Integer> leaves = new ArrayList<Integer>();

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Runs off the main thread; column 0 is read as the child serial and column 5 as
                // its own child count.
                final Cursor cursor = EventCategory.eventCategoriesCursor(SubCategoryFilters_F.this.getActivity(), getTopFilter(), categorySerial, null, false);

                boolean oneOfChildrenUnselected = false;
                boolean oneOfChildrenSelected = false;

                while (cursor.moveToNext()) {
                    final int nbChildren = cursor.getInt(5);
                    // only leaf categories
                    if (nbChildren == 0) {
                        final int childSerial = cursor.getInt(0);
                        leaves.add(childSerial);
                        if (getCategories().contains(childSerial)) {
                            oneOfChildrenSelected = true;
                        } else {
                            oneOfChildrenUnselected = true;
                        }
                    }
                }
                cursor.close();
                // True unless both a selected and an unselected leaf were seen: leaves {4,7} with
                // only 4 selected gives false, none selected or no leaves gives true.
                return !oneOfChildrenUnselected || !oneOfChildrenSelected;
            }

            @Override
            protected void onPostExecute(Boolean allSelected) {
                // Leaves are published here on the main thread rather than in doInBackground,
                // where the list is also read by click handlers.
                mSubCategories.addAll(leaves);
                if (allSelected) {
                    allView.findViewById(R.id.checkmark).setSelected(true);
                }
            }
        }.execute();
	}
	
	@Override
	public void onPause() {
		// Sent before super.onPause so listeners of this action reload categories after the
		// selection change.
		getActivity().sendBroadcast(new Intent("com.selbero.azimov.fragment.Filters_F.INTENT_ACTION_URI_CATEGORY_REFRESH"));
		super.onPause();
	}

    private void selectEverything() {
        // With leaves {4,7} and 4 already selected, 4 is removed and then 4 and 7 are added, so 4
        // appears once.
        unselectEverything(); // Avoid duplicates
        getCategories().addAll(mSubCategories);
    }

    private void unselectEverything() {
        getCategories().removeAll(mSubCategories);
    }

    private enum SelectedState {
		NOTHING,
		EVERYTHING,
		OTHER
	};

	@Override
	protected void OnCategoryClick(View v) {
		super.OnCategoryClick(v);
		// After one row toggles, "All" is checked only when every leaf or no leaf is selected.
		allView.findViewById(R.id.checkmark).setSelected(isEverythingOrNothingSelected());
	}

    private boolean isEverythingSelected() {
        return getSelectedState() == SelectedState.EVERYTHING;
    }

    private boolean isEverythingOrNothingSelected() {
        final SelectedState selectedState = getSelectedState();
        return  selectedState == SelectedState.EVERYTHING
             || selectedState == SelectedState.NOTHING;
    }

    private SelectedState getSelectedState() {
		boolean oneOfChildrenUnselected = false;
		boolean oneOfChildrenSelected = false;
        for (int subCategorySerial : mSubCategories) {
            if (getCategories().contains(subCategorySerial)) {
				oneOfChildrenSelected = true;
			} else {
				oneOfChildrenUnselected = true;
			}
		}
		// An empty mSubCategories yields NOTHING, since no leaf marks a selection.
		return !oneOfChildrenSelected ? SelectedState.NOTHING :
				!oneOfChildrenUnselected ? SelectedState.EVERYTHING :
				SelectedState.OTHER;
	}

    @Override
    protected void setupClearButton(Button clearBtn) {
        // On screens that are not xlarge the button becomes Cancel, which drops all leaf
        // selections before dismissing; on xlarge screens it is hidden.
        if (!getResources().getBoolean(R.bool.screen_xlarge)) {
            clearBtn.setText(R.string.cancel);
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unselectEverything();
                    getDialog().dismiss();
                }
            });
        } else {
            clearBtn.setVisibility(View.GONE);
        }
    }
}
