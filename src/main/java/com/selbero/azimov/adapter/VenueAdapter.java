/*
 * Binds venue rows from a cursor into the row_3lines layout: newView inflates the row and wires
 * the item click listener, and bindView fills it from a Venue built from the row's id. The row's
 * default tag holds that Venue, and a second tag holds the page URI set before the favorite button
 * is configured. A venue without its own picture falls back to its category's picture, with a
 * generic placeholder drawable handed to ImageUtil. The two optional subtitles hide their views
 * when empty.
 */
package com.selbero.azimov.adapter;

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
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.RowAdapter;

/**
 * Venue adapter class
 * 
 */
public class VenueAdapter extends RowAdapter {

  private static final String TAG = "VenueAdapter";
  private final View.OnClickListener mItemClickListener;
  private final View.OnClickListener mFavoriteClickListener;
  private FragmentActivity mActivity;
  /**
   * Stored on every bound row under tag_GA_page_uri.
   */
  private String mGAPageUri;

  /**
   * Constructor
   */
  public VenueAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener itemClickListener,
      View.OnClickListener favoriteClickListener, String GAPageUri) {
    super(activity, cursor);
    this.mItemClickListener = itemClickListener;
    this.mFavoriteClickListener = favoriteClickListener;
    mActivity = activity;
    mGAPageUri = GAPageUri;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // Inflate layout
    View view = null;
    try {
      LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(R.layout.row_3lines, parent, false);

      // Click listener
      view.setOnClickListener(mItemClickListener);

      // Set title
      TextView title = (TextView) view.findViewById(R.id.title);
      // Placeholder text shown until bindView sets the venue name.
      title.setText("Loading...");

    } catch (Throwable t) {
      // Any failure while inflating or wiring the row is logged and null is returned instead of a
      // view.
      Logger.e("VenueAdapter.newView()", t.toString());
      view = null;
    }
    return view;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // Store object in view tag
    Venue venue = new Venue(cursor.getInt(0));
    view.setTag(venue);

    // Set optional picture
    ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
    // Made visible on every bind, whichever picture source is found.
    thumbnail.setVisibility(View.VISIBLE);
    String venuePictureUrl = venue.picture_url();
    // A null picture URL triggers a lookup of the venue's category, whose picture URL is used
    // instead.
    if (venuePictureUrl == null) {
      int catId = venue.venueCategoryRef();
      VenueCategory vc = new VenueCategory(catId);
      venuePictureUrl = vc.picture_url();
    }
    ImageUtil.populateImageView(context, thumbnail, venuePictureUrl,
        R.drawable.placeholder_generic_venue);

    // Set title
    TextView name = (TextView) view.findViewById(R.id.title);
    name.setText(venue.name());

    // Set optional description
    TextView subtitleTv = (TextView) view.findViewById(R.id.subtitle);
    String address = venue.address();
    // An empty address hides the subtitle; the check calls length, so address must be non-null
    // here.
    if (address.length() > 0) {
      subtitleTv.setVisibility(View.VISIBLE);
      subtitleTv.setText(address);
    } else {
      subtitleTv.setVisibility(View.GONE);
    }

    // Set optional 2nd description
    TextView subtitle2Tv = (TextView) view.findViewById(R.id.subtitle2);
    String subtitle = venue.subtitle();
    // isEmpty treats both null and an empty string as missing, hiding the second subtitle.
    if (!TextUtils.isEmpty(subtitle)) {
      subtitle2Tv.setVisibility(View.VISIBLE);
      subtitle2Tv.setText(subtitle);
    } else {
      subtitle2Tv.setVisibility(View.GONE);
    }

    // Configure favorite button
    view.setTag(R.id.tag_GA_page_uri, mGAPageUri);
    // Without a favorite listener, the configureFavButton overload that takes no listener is used.
    if (mFavoriteClickListener != null) {
      ViewUtil.configureFavButton(view, venue, mActivity, mFavoriteClickListener);
    } else {
      ViewUtil.configureFavButton(view, venue, mActivity);
    }
  }
}
