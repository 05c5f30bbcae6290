package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovListView;
import com.selbero.azimov.view.RowAdapter;

/**
 * Azimov list dialog fragment.
 */
public abstract class AzimovListDialog_F extends AzimovDialog_F {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // list view wrapped in a layout with the default background color
    return inflater.inflate(R.layout.listview_checkable, container, false);
  }

  /**
   * Get the list view
   * @return the list view of this dialog
   */
  public AzimovListView getListView() {
    // Valid only while the view exists. The inflated layout must hold an AzimovListView with id
    // android.R.id.list.
    return (AzimovListView)getView().findViewById(android.R.id.list);
  }

  /**
   * This set the list dataset
   * @param list adapter to show, or null to clear
   */
  protected void setListAdapter(ListAdapter list) {
    getListView().setAdapter(list);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // The list is styled before initDataset runs, so subclasses fill an already configured list.
    super.onActivityCreated(savedInstanceState);
    // setup list view
    ViewUtil.applyListStyle(getListView(), getActivity().getApplicationContext());
    // init dataset
    initDataset();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // check if we're showing a merge adapter
    ListAdapter adapter = getListView().getAdapter();
    // Only a MergeAdapter is searched for a RowAdapter. Any other adapter is just detached below.
    if (adapter instanceof MergeAdapter) {
      MergeAdapter merge = (MergeAdapter)adapter;
      // loop for our custom row adapter
      for (int i=0; i<merge.getCount(); i++) {
        ListAdapter piece = merge.getAdapter(i);
        if (piece instanceof RowAdapter) {
          // release image views
          ((RowAdapter)piece).clearImageViews();
          // Only the first RowAdapter piece has its image views cleared.
          break;
        }
      }
    }
    // clear dataset
    setListAdapter(null);
  }

  /**
   * Init the list view dataset
   */
  protected abstract void initDataset();

}
