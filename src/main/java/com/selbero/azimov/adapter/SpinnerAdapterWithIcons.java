/*
 * Supplies the action bar spinner's rows, each a label from listNames with an icon drawable looked
 * up by the name at the same index in listIcons. The closed spinner view uses the action bar text
 * color and, depending on the flags, shows a fixed logo, a color-tinted named icon or no icon set
 * in code; the dropdown rows always show the untinted named icon. Both view methods inflate a new
 * row on every call and ignore convertView.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

/**
 * Adapter for actionbar spinner nav
 * 
 * 
 */
public class SpinnerAdapterWithIcons extends ArrayAdapter<String> {

  private String[] mListIcons;
  private Activity mActivity;
  /**
   * When true, the closed view shows the fixed title_icon instead of the icon for the selected
   * position.
   */
  private boolean bShowLogo;
  /**
   * Affects getView only; getDropDownView sets the icon regardless.
   */
  private boolean showIconInDropDownViewOnly = false;

  public SpinnerAdapterWithIcons(Activity activity, int textViewResourceId, String[] listNames,
      String[] listIcons) {
    super(activity.getBaseContext(), R.layout.row_spinner_with_icon, textViewResourceId, listNames);
    mActivity = activity;
    mListIcons = listIcons;
  }

  /**
   * Constructor
   */
  public SpinnerAdapterWithIcons(Activity activity, int textViewResourceId, String[] listNames,
      String[] listIcons, boolean showLogo) {
    this(activity, textViewResourceId, listNames, listIcons);
    bShowLogo = showLogo;
  }

  /**
   * Show icons in the drop down list, not in the nav bar
   */
  public void showIconInDropDownViewOnly() {
    showIconInDropDownViewOnly = true;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = mActivity.getLayoutInflater().inflate(R.layout.row_spinner_with_icon, parent, false);
    int color = mActivity.getResources().getColor(R.color.actionbar_textColor);

    // Set Icon for actionbar
    if (!showIconInDropDownViewOnly) {
      ImageView icon = (ImageView) row.findViewById(R.id.icon);
      if (bShowLogo)
        icon.setImageResource(R.drawable.title_icon);
      else {

        // Set overlay color
        int iconResourceId = Util
            .getResourceId(mActivity, "drawable", mListIcons[position]);
        icon.setImageResource(iconResourceId);
        // MULTIPLY scales the icon's pixels by the action bar text color so the icon matches the
        // label's color.
        icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
      }
    }

    // Set text for actionbar
    TextView label = (TextView) row.findViewById(R.id.label);
    label.setText(getItem(position));
    label.setTextColor(color);

    return row;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View row = mActivity.getLayoutInflater().inflate(R.layout.row_spinner_with_icon_dropdown, parent,
        false);
    // Set Icon, now for the drop down view
    ImageView icon = (ImageView) row.findViewById(R.id.icon);
    // listIcons is indexed with the same position as listNames, so it needs an entry for every
    // label.
    int iconResourceId = Util
        .getResourceId(mActivity, "drawable", mListIcons[position]);
    icon.setImageResource(iconResourceId);

    TextView label = (TextView) row.findViewById(R.id.label);
    label.setText(getItem(position));
    // Dropdown labels use their own color resource, separate from the action bar color used in
    // getView.
    label.setTextColor(mActivity.getResources().getColor(R.color.spinner_dropdown_textColor));

    return row;
  }

}
