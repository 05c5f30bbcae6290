/*
 * Builds a clickable list-row view from an inflated layout holding an icon, title, optional
 * subtitle, favorite marker and distance label. Callers fill it through the setters. The row
 * registers itself as its own click handler, so a click goes to a listener set by the caller or,
 * if none is set, opens the stored link. Getting the icon or favorite view makes it visible again.
 * Setting the row to GONE also shrinks its child views to zero height.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

/**
 * The overridden setOnClickListener and onClick work together: outside listeners are stored, never
 * registered directly, so the link fallback can run.
 */
public class LineButton extends RelativeLayout implements View.OnClickListener {

    private TextView mDistance;
    private ImageView mIcon;
    private View mFavorite;
    private TextView mTitle;
    private TextView mSubTitle;
    private String mLink;
    /**
     * Null until setOnClickListener is called; while null, clicks open mLink instead.
     */
    private View.OnClickListener mClickListener;

    public LineButton(Context context) {
        super(context);
        init(context);
    }

    public LineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's children to this view, which is
        // why the findViewById calls below find them.
        inflate(context, R.layout.row_1or2lines_details, this);
        mIcon = (ImageView) findViewById(R.id.thumbnail);
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.subtitle);
        mFavorite = (View) findViewById(R.id.favorite);
        mDistance = (TextView) findViewById(R.id.distance);
        setClickable(true);
        setBackgroundResource(android.R.drawable.list_selector_background);
        // Must call super here because the overridden setOnClickListener only stores the listener;
        // registering this makes onClick the single place that handles clicks.
        super.setOnClickListener(this);
    }

    public void changeLayoutHeight(Context context, int newDpHeight) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
        // Changes the existing layout params of the inner layout in place; the dp value is turned
        // into pixels for this context.
        layout.getLayoutParams().height = Util.dpToPixel(context, newDpHeight);

    }

    public void changeIconSize(Context context, double ratioIconHeightToLine) {
        // The icon is square, its side being the row content height in pixels times the ratio,
        // truncated; e.g. 60 px with ratio 0.5 gives a 30 by 30 px icon.
        int size = (int) (getResources().getDimension(R.dimen.row_content_height) * ratioIconHeightToLine);
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps the icon vertically centred, with 6 dp of space on the left and 2 dp on the right.
        layoutParams.setMargins(Util.dpToPixel(context, 6), 0, Util.dpToPixel(context, 2), 0);
        mIcon.setLayoutParams(layoutParams);
    }

    public void hideIcon() {
        this.mIcon.setVisibility(View.GONE);
    }

    public void hideFavorite() {
        this.mFavorite.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        this.mTitle.setText(title);
    }

    public void setSubTitle(String subtitle) {
        // A null or empty subtitle hides the view, so a one-line row does not keep an empty second
        // line.
        if (!TextUtils.isEmpty(subtitle)) {
            this.mSubTitle.setVisibility(View.VISIBLE);
            this.mSubTitle.setText(subtitle);
        } else
            this.mSubTitle.setVisibility(View.GONE);
    }

    public void setDistance(String distance) {
        if (!TextUtils.isEmpty(distance))
            this.mDistance.setVisibility(View.VISIBLE);
        else
            this.mDistance.setVisibility(View.GONE);
        // The text is set even when the view is hidden, so null or empty text also clears the old
        // value.
        this.mDistance.setText(distance);
    }

    public ImageView getIconView() {
        // Asking for the icon makes it visible, undoing an earlier hideIcon.
        this.mIcon.setVisibility(View.VISIBLE);
        return this.mIcon;
    }

    public View getFavoriteView() {
        // Asking for the favorite view makes it visible, undoing an earlier hideFavorite.
        this.mFavorite.setVisibility(View.VISIBLE);
        return this.mFavorite;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // A listener set by the caller wins over the link; with neither set, a click does nothing.
        if (mClickListener != null)
            mClickListener.onClick(v);
        else if (mLink != null) {
            Uri uri = Uri.parse(mLink);
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public String getTitle() {
        return (String) this.mTitle.getText();
    }

    public String getSubtitle() {
        return (String) this.mSubTitle.getText();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE collapses the children: the title is hidden and cleared, and the layout,
        // subtitle, icon and favorite views get zero height. Setting VISIBLE later does not
        // restore these heights.
        if (visibility == View.GONE) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
            layout.getLayoutParams().height = 0;

            mTitle.setVisibility(visibility);
            mTitle.setText(null);
            mTitle.setHeight(0);
            mTitle.getLayoutParams().height = 0;

            mSubTitle.setHeight(0);
            mSubTitle.getLayoutParams().height = 0;

            mIcon.setVisibility(visibility);
            mIcon.getLayoutParams().height = 0;
            findViewById(R.id.favorite_separator).getLayoutParams().height = 0;
            findViewById(R.id.favorite).getLayoutParams().height = 0;
        }
    }
}
