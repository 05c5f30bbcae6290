/*
 * Base for screens that list categories. When the top filter changes it refreshes the displayed
 * list. When a category is selected it opens either a deeper category list or the item list. With
 * mUseTopFilters set, the list lives in a ViewPager whose adapter is told its data changed.
 * Otherwise the fragment in the layout container is reinitialised. Subclasses supply the table
 * name and the two destination activity classes.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.selbero.azimov.fragments.AbsCategoryList_F;
import com.selbero.azimov.fragments.TopFilter_F;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.TopFilter;

/**
 * Abstract class that manage a category list (in fact it is also a category list holder).
 *
 */
public abstract class AbsCategoryList_Activity extends Azimov_Activity implements OnCategorySelectedListener,
        TopFilter_F.OnTopFilterChangedListener
{
    /**
     * Decides both how updateList refreshes and whether the selected top filter goes into the
     * launch intent; it is not assigned here, so it stays false unless a subclass sets it.
     */
    protected boolean mUseTopFilters;

    @Override
    public void onTopFilterChanged()
    {
        // Update list
        updateList();
    }

    protected void updateList()
    {
        if (mUseTopFilters)
        {
            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            pager.getAdapter().notifyDataSetChanged();
        } else
        {
            Fragment layout = getSupportFragmentManager().findFragmentById(R.id.layout);

            // When the container holds no fragment or a fragment of another type, the list is left
            // untouched.
            if (layout != null && layout instanceof AbsCategoryList_F)
            {
                ((AbsCategoryList_F) layout).initDataset();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCategorySelected(long serial, boolean allEventsInParent)
    {
        // Open the selected category in the list or directly the list
        Category cat = new Category(getTableName(), (int) serial);

        // The long serial is narrowed to int both for the category lookup and for the extra, so
        // values beyond int range would wrap.
        Intent intent;

        // Example: a category with children and allEventsInParent false opens another category
        // list; a leaf, or any category with allEventsInParent true, goes straight to the item
        // list.
        if (cat.hasChildren() && !allEventsInParent)
        {
            intent = new Intent(this, getCategoryListClass());
        } else
        {
            intent = new Intent(this, getListClass());
        }

        // Set the category id
        intent.putExtra(Category.KEY_SERIAL, (int) serial);

        // Add the selected top filter if required
        if (mUseTopFilters)
        {
            intent.putExtra("com.selbero.azimov.model.TopFilter.KEY_SERIAL", TopFilter.getSelected(this));
        }

        // Passed on every launch, whether or not top filters are in use.
        intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", getTopLevelIndex());

        startActivity(intent);
    }

    protected abstract Class getCategoryListClass();

    protected abstract Class getListClass();

    protected abstract String getTableName();
}
