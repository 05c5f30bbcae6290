/*
 * Builds the app's reusable list and detail views by inflating layout resources and filling their
 * title, subtitle and thumbnail widgets. Overloads feed defaults such as layout, colour, margin
 * and label resource down to one full method per kind of view. Favourite handling runs in a fixed
 * order: configureFavButton asks isFavoriteSelected, which checks the CONFIG_favorites_tabs
 * setting, attaches the click handler and reads the stored state, and configureFavButtonUI then
 * shows or hides the star from that result. A registration state other than NONE routes clicks to
 * showRegisterSessionDialog, which checks connectivity and seat availability before calling the
 * registration service. The remaining static helpers cover colours, tinting, fading, UI-thread
 * posting and placeholder lookup, and no state is kept between calls.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.model.favorites.ModelFavorites;
import com.selbero.azimov.services.GetSeatsRequest;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.SyncAddRemoveAgendaItems;
import com.selbero.azimov.services.SyncGetMyRegisteredEventSessions;
import com.selbero.azimov.services.SyncRegisterForSessions;
import com.selbero.azimov.view.AzimovTextView;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

/**
 * Holds only static methods; every view it inflates is inflated with a null parent, so the caller
 * must attach the returned view itself.
 */
public class ViewUtil {

    /**
     * Selects which drawable name getPlaceholderRes looks up; each value falls back to the generic
     * placeholder when its own drawable is absent.
     */
    public enum PLACEHOLDER_TYPE {

        EVENT,
        ATTENDEE,
        SPEAKER,
        EXHIBITOR,
        VENUE
    }

    /**
     * Passes 0 as the default image, so the thumbnail is shown only when bitmapUrl is non-null.
     */
    public static View makeRow1LineItem (Activity activity, String bitmapUrl,
            String labelStr, int serial, View.OnClickListener l)
    {
        return ViewUtil.makeRow1LineItem(activity, bitmapUrl, 0, labelStr, serial, l);
    }

    /**
     * Fills in the single-line row layout as the layout resource.
     */
    public static View makeRow1LineItem (Activity activity, String bitmapUrl,
            int defaultImageRes, String labelStr, int serial,
            View.OnClickListener l)
    {
        return ViewUtil.makeRow1LineItem(activity, bitmapUrl, defaultImageRes, labelStr, serial, l, R.layout.row_1line);
    }

    /**
     * Full builder behind the other two overloads; layoutRes must contain R.id.title and
     * R.id.thumbnail, and the thumbnail is hidden when there is neither a URL nor a positive
     * default resource.
     */
    public static View makeRow1LineItem (Activity activity, String bitmapUrl,
            int defaultImageRes, String labelStr, int serial,
            View.OnClickListener l, int layoutRes)
    {

        // inflate layout
        LayoutInflater li = LayoutInflater.from(activity);
        View v = li.inflate(layoutRes, null, false);

        // The serial is boxed as an Integer tag so one shared click listener can tell rows apart
        // by reading v.getTag().
        v.setTag(Integer.valueOf(serial));
        if (l != null) {
            v.setOnClickListener(l);
        }

        // label text view
        TextView footerTv = (TextView) v.findViewById(R.id.title);
        footerTv.setText(labelStr);

        // thumbnail
        ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

        // A default resource of 0 or less counts as none; with a null URL and default 0 the image
        // view is set to GONE, so it takes no space instead of leaving a blank gap.
        if (bitmapUrl == null && defaultImageRes <= 0) {
            thumbnail.setVisibility(View.GONE);
        }
        else {
            thumbnail.setVisibility(View.VISIBLE);
            // Image loading is handed to ImageUtil, which receives both the URL and the fallback
            // resource.
            ImageUtil.populateImageView(activity, thumbnail, bitmapUrl, defaultImageRes);
        }


        return v;
    }
    
    /**
     * Uses the regular two-line layout; the Inverted variant below differs only in the layout
     * resource it passes.
     */
    public static View makeRow2LineItem (Activity activity, String bitmapUrl,
            int defaultImageRes, String titleStr, String subtitleStr,
            View.OnClickListener l)
    {
        return ViewUtil.makeRow2LineItem(activity, bitmapUrl, defaultImageRes, titleStr, subtitleStr, l, R.layout.row_2lines);
    }
 
    public static View makeRow2LineItemInverted (Activity activity, String bitmapUrl,
            int defaultImageRes, String titleStr, String subtitleStr,
            View.OnClickListener l)
    {
        return ViewUtil.makeRow2LineItem(activity, bitmapUrl, defaultImageRes, titleStr, subtitleStr, l, R.layout.row_2lines_inverted);
    }

    /**
     * Unlike the single-line builder, no serial tag is set on the row; layout_res must provide
     * title, subtitle and thumbnail ids.
     */
    public static View makeRow2LineItem (Activity activity, String bitmapUrl,
            int defaultImageRes, String titleStr, String subtitleStr,
            View.OnClickListener l, int layout_res)
    {
        // inflate layout
        LayoutInflater li = LayoutInflater.from(activity);
        View v = li.inflate(layout_res, null, false);

        TextView titleTV = (TextView) v.findViewById(R.id.title);
        titleTV.setText(titleStr);

        TextView footerTv = (TextView) v.findViewById(R.id.subtitle);
        footerTv.setText(subtitleStr);

        // thumbnail
        ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

        // Without a thumbnail the row gets explicit padding of 10 dp left and right and 5 dp top
        // and bottom, converted to pixels for the device density; setPadding replaces whatever
        // padding the layout root declared.
        if (bitmapUrl == null && defaultImageRes <= 0) {
            // padding
            int lrPadding = Util.dpToPixel(activity, 10);
            int tbPadding = Util.dpToPixel(activity, 5);
            v.setPadding(lrPadding, tbPadding, lrPadding, tbPadding);

            thumbnail.setVisibility(View.GONE);
        }
        else {
            thumbnail.setVisibility(View.VISIBLE);
            ImageUtil.populateImageView(activity, thumbnail, bitmapUrl, defaultImageRes);
        }

        if (l != null) {
            v.setOnClickListener(l);
        }

        return v;
    }

    /**
     * Resolves the label string from the inflater's context and delegates.
     */
    public static View makeContextActionItem(LayoutInflater inflater,
            int iconResId, int labelResId, View.OnClickListener l)
    {
        final Context context = inflater.getContext();
        return makeContextActionItem(inflater, iconResId, context.getString(labelResId), l);
    }

    public static View makeContextActionItem(LayoutInflater inflater,
            int iconResId, String label, View.OnClickListener l)
    {
        // Defaults to the single-line row layout.
        return makeContextActionItem(inflater, R.layout.row_1line, iconResId, label, l);
    }
    /**
     * Full builder: an iconResId of 0 means no icon; any other value needs layoutRes to contain an
     * R.id.thumbnail view to receive the image.
     */
    public static View makeContextActionItem(LayoutInflater inflater,
            int layoutRes,
            int iconResId, String label, View.OnClickListener l)
    {
        View v = inflater.inflate(layoutRes, null, false);

        ImageView iconIV = (ImageView) v.findViewById(R.id.thumbnail);
        TextView labelTV = (TextView) v.findViewById(R.id.title);

        if (iconResId == 0) {
            // no icon, shrink the context menu
            if (iconIV != null) {
                iconIV.setVisibility(View.GONE);
                // The label's left padding becomes the icon's left padding plus 5 dp, so the text
                // starts near where the hidden icon began; the other three sides keep the label's
                // current padding.
                labelTV.setPadding(
                        iconIV.getPaddingLeft() + Util.dpToPixel(inflater.getContext(), 5),
                        labelTV.getPaddingTop(), labelTV.getPaddingRight(),
                        labelTV.getPaddingBottom());
            }
        }
        else {
            iconIV.setImageResource(iconResId);
            iconIV.setVisibility(View.VISIBLE);
        }

        labelTV.setText(label);

        if (l != null) {
            v.setOnClickListener(l);
        }

        return v;
    }

    /**
     * A detailsResId of 0 or less leaves details null, which hides the subtitle line in the full
     * builder.
     */
    public static View makeContextActionItem2Lines(LayoutInflater inflater,
            int iconResId, int labelResId, int detailsResId, View.OnClickListener l)
    {
        String details = null;
        if (detailsResId > 0) {
            final Context context = inflater.getContext();
            details = context.getResources().getString(detailsResId);
        }
        return makeContextActionItem2Lines(inflater, iconResId,
                inflater.getContext().getResources().getString(labelResId), details, l);
    }

    /**
     * Takes the details as a ready string, so a null value hides them, while the label still comes
     * from a resource.
     */
    public static View makeContextActionItem2Lines(LayoutInflater inflater,
            int iconResId, int labelResId, String details, View.OnClickListener l)
    {
        return makeContextActionItem2Lines(inflater, iconResId,
                inflater.getContext().getResources().getString(labelResId), details, l);
    }

    /**
     * Always inflates the three-line row layout and always makes the icon view visible, whatever
     * iconResId is; only a null details string hides the subtitle, while an empty one keeps an
     * empty visible line.
     */
    public static View makeContextActionItem2Lines(LayoutInflater inflater,
            int iconResId, String label, String details, View.OnClickListener l)
    {
        View layout1 = inflater.inflate(R.layout.row_3lines, null, false);

        TextView labelTV = (TextView) layout1.findViewById(R.id.title);
        labelTV.setText(label);
        
        // details
        TextView detailsTV = (TextView) layout1.findViewById(R.id.subtitle);
        if (details == null) {
            detailsTV.setVisibility(View.GONE);
        }
        else {
            detailsTV.setVisibility(View.VISIBLE);
            detailsTV.setText(details);
        }

        // icon
        ImageView icon = (ImageView) layout1.findViewById(R.id.thumbnail);
        icon.setImageResource(iconResId);
        icon.setVisibility(View.VISIBLE);

        if (l != null) {
            layout1.setOnClickListener(l);
        }

        return layout1;
    }

    /**
     * Resolves the resource to text and delegates.
     */
    public static View makeSectionHeaderItem (Context context, int res)
    {
        return ViewUtil.makeSectionHeaderItem(context, context.getString(res));
    }

    /**
     * Inflates the section header and writes the title into its detail_item_title view.
     */
    public static View makeSectionHeaderItem (Context context, String title)
    {
        // inflate layout
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.section_header, null, false);

        // title text view
        TextView titleTf = (TextView) v
                .findViewById(R.id.detail_item_title);
        titleTf.setText(title);

        return v;
    }

    /**
     * A null subtitle hides the second line; an empty string still leaves it visible.
     */
    public static View makeListHeaderItem2Lines (Context ctx, String title, String subtitle)
    {
        // inflate layout
        LayoutInflater li = LayoutInflater.from(ctx);
        View v = li.inflate(R.layout.list_header_2lines, null, false);

        TextView titleTV = (TextView) v.findViewById(R.id.title);
        titleTV.setText(title);

        TextView subtitleTV = (TextView) v.findViewById(R.id.subtitle);

        if (subtitle != null) {
            subtitleTV.setText(subtitle);
            subtitleTV.setVisibility(View.VISIBLE);
            
        } else {
            subtitleTV.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Every styling argument is optional: null colours and a size of 0 or less keep what the
     * list_header layout defines.
     */
    public static View makeListHeaderItem(Context ctx, String title,
            String textColor, String bgColor, float textSize)
    {
        // inflate layout
        LayoutInflater li = LayoutInflater.from(ctx);
        View v = li.inflate(R.layout.list_header, null, false);

        // title text view
        TextView titleTv = (TextView) v.findViewById(R.id.header_title);
        // A null or empty title leaves the layout's own text in place; any other title is shown in
        // upper case using the default locale.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title.toUpperCase());
        }

        if (textColor != null) {
            try {
                // Color.parseColor throws IllegalArgumentException for text it cannot read; the
                // bad value is logged and the header keeps its layout text colour.
                titleTv.setTextColor(Color.parseColor(textColor));
            } catch (IllegalArgumentException ex) {
                Logger.e("ViewUtil.makeListHeaderItem().textColor",
                        textColor);
            }
        }
        if (bgColor != null) {
            try {
                titleTv.setBackgroundColor(Color.parseColor(bgColor));
            } catch (IllegalArgumentException ex) {
                Logger.e("ViewUtil.makeListHeaderItem().backgroundColor",
                        bgColor);
            }
        }
        if (textSize > 0) {
            // The single-argument setTextSize treats the value as scaled pixels (sp).
            titleTv.setTextSize(textSize);
        }

        return v;
    }

    /**
     * Passes null colours and size 0 so the layout's own styling is kept.
     */
    public static View makeListHeaderItem (Context context, int titleRes)
    {
        return ViewUtil.makeListHeaderItem(context, context.getString(titleRes), null, null, 0f);
    }

    public static View makeListHeaderItem (Context context, String title)
    {
        return ViewUtil.makeListHeaderItem(context, title, null, null, 0f);
    }

    /**
     * Builds a bare text row in code, with ListView layout params so it can be added straight to a
     * list; textSize is in sp and textColor is a resolved colour int, not a resource id.
     */
    public static View makeListLabelItem (Context context, int res, int textColor, int textSize)
    {
        TextView tvRepAP = new AzimovTextView(context);
        tvRepAP.setLayoutParams(new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        tvRepAP.setText(res);
        tvRepAP.setTextColor(textColor);
        tvRepAP.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        return tvRepAP;
    }

    /**
     * Shows an already loaded bitmap; no loading or scaling happens here.
     */
    public static View makeListPictureItem (Context context, Bitmap bmp)
    {
        // inflate layout
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.listitem_picture, null, false);

        ImageView iv = (ImageView) v.findViewById(R.id.picture);
        iv.setImageBitmap(bmp);

        return v;
    }

    /**
     * Shows at most numChars characters followed by "..." plus a toggle button that switches
     * between the truncated and the full text; text must be non-null.
     */
    public static View makeExpandableTextView (Context ctx, final String text,
            final int numChars)
    {
        LayoutInflater li = LayoutInflater.from(ctx);
        View v = li.inflate(R.layout.expandable_text, null, false);

        // The button's Boolean tag holds the current state: true while the full text is shown,
        // false while it is truncated.
        final View button = v.findViewById(R.id.expandBtn);
        final TextView tv = (TextView) v.findViewById(R.id.text1);
        tv.setVisibility(View.VISIBLE);

        OnClickListener buttonListener = new OnClickListener() {
            @Override
			public void onClick (View v)
            {
                TextView label = (TextView) button.findViewById(R.id.label);
                ImageView image = (ImageView) button.findViewById(R.id.image);
                // v is the button itself, since this listener is set only on it, so its tag is the
                // state flag written below and during setup.
                boolean currentlyContracted = ((Boolean) v.getTag())
                        .booleanValue();

                // A true tag means the full text is showing, so this branch truncates it again;
                // this branch is reached only after an expansion, which setup allows only when the
                // text is longer than numChars, so the substring stays in range.
                if (currentlyContracted) {
                    // Contract text
                    v.setTag(Boolean.valueOf(false));
                    tv.setText(text.substring(0, numChars) + "...");
                    button.setVisibility(View.VISIBLE);
                    label.setText(R.string.show_more);
                    image.setImageResource(R.drawable.showall_downarrow);
                }
                else {
                    // Expand text
                    v.setTag(Boolean.valueOf(true));
                    tv.setText(text);
                    label.setText(R.string.show_less);
                    image.setImageResource(R.drawable.showall_uparrow);
                }
            }
        };

        // Example: with numChars 100 and a 250-character text, the first 100 characters plus "..."
        // are shown and the button is visible with tag false; a text of 100 characters or fewer is
        // shown whole and the button is hidden. The label and arrow keep their layout defaults
        // until the first click.
        if (text.length() > numChars) {
            button.setTag(Boolean.valueOf(false));
            tv.setText(text.substring(0, numChars) + "...");
            button.setVisibility(View.VISIBLE);
        }
        else {
            button.setTag(Boolean.valueOf(true));
            tv.setText(text);
            button.setVisibility(View.GONE);
        }
        button.setOnClickListener(buttonListener);

        return v;
    }

    /**
     * Default separator: the divider_line colour with vertical margins.
     */
    public static View makeListSeparatorItem (Context context)
    {
        return ViewUtil.makeListSeparatorItem(context, true);
    }

    public static View makeListSeparatorItem (Context context,
            boolean addVerticalMargin)
    {
        // Resolves the default colour once, so every overload ends in the same full builder.
        int defaultColor = context.getResources().getColor(R.color.divider_line);

        return ViewUtil.makeListSeparatorItem(context, defaultColor, addVerticalMargin);
    }

    public static View makeListSeparatorItem (Context context, int separatorColor)
    {
        return ViewUtil.makeListSeparatorItem(context, separatorColor, true);
    }

    /**
     * The separator view inside listitem_separator must carry LinearLayout parameters, because
     * they are cast when the margins are added.
     */
    public static View makeListSeparatorItem (Context context,
            int separatorColor, boolean addVerticalMargin)
    {
        // inflate layout
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.listitem_separator, null, false);

        View separator = v.findViewById(R.id.separator);
        separator.setBackgroundColor(separatorColor);

        if (addVerticalMargin) {
            // Adds 4 dp above and below the line; the params object is changed in place, and the
            // change applies when the view is first laid out after being attached.
            int marginInPx = Util.dpToPixel(context, 4);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) separator
                    .getLayoutParams();
            lp.setMargins(0, marginInPx, 0, marginInPx);
        }

        return v;
    }

    public static View makeHeaderItem (Context context)
    {

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.details_header, null, false);

        return null;

    }

    @SuppressWarnings ("deprecation")
    public static View makeEmptyListViewItem (Context context, int height)
    {
    	View emptyView = new View(context);

    	emptyView.setLayoutParams(new ListView.LayoutParams(
        		  ListView.LayoutParams.MATCH_PARENT, Util.dpToPixel(context, height)));

        return emptyView;
    }

    /**
     * Builds a grey, italic, 18 sp message centred in a view that fills the list, padded 50 dp
     * from the top and 10 dp at each side.
     */
    public static TextView makeEmptyListTextView (Context ctx, String text)
    {
        TextView tv = new AzimovTextView(ctx);
        tv.setText(text);
        tv.setTextSize(18f);
        tv.setTypeface(null, Typeface.ITALIC);
        tv.setTextColor(ctx.getResources().getColor(R.color.grey));
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT,
                ListView.LayoutParams.MATCH_PARENT));

        tv.setPadding(Util.dpToPixel(ctx, 10),
                Util.dpToPixel(ctx, 50), Util.dpToPixel(ctx, 10), 0);

        return tv;
    }

    /**
     * Modify a TextView to display the provided text formatted with the HTML to
     * show it as a website link.
     * 
     * @param tv The TextView to be changed
     * @param url The linked URL
     * @param resURL the resource ID for the string to be displayed
     */
    public static void linkTextViewToWebsite (final Context context, TextView tv,
            final String url, int resURL)
    {
        // A null TextView is ignored; a null or empty URL, as judged by DataUtil.isStringEmpty,
        // hides the view instead of showing a link.
        if (tv != null) {
            if (!DataUtil.isStringEmpty(url)) {
                tv.setVisibility(View.VISIBLE);
                // The label resource is wrapped in <u> tags and passed through Html.fromHtml, so
                // it renders underlined like a web link.
                tv.setText(Html.fromHtml("<u>" + context.getString(resURL) + "</u>"));
                tv.setOnClickListener(new OnClickListener() {
    
                    @Override
                    public void onClick (View v)
                    {
                        // The URL is captured when the view is set up; the extra arguments to
                        // Util.openWebsite are passed unchanged on every click.
                        Util.openWebsite(context, url, null, true, false);
                    }
                });
            }
            else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Configure the favorite button without an extra listener.
     * 
     * @param parentView: activity's parent view
     * @param object: object that needs to be favorited
     */
    public static void configureFavButton(View parentView, DataObject object, FragmentActivity context) {
        // Same as the full overload, with no extra listener.
        configureFavButton(parentView, object, context, null);
    }
    
    
    /**
     * Configure the favorite button
     * 
     * 1. find the button in the given parentView
     * 2. if necessary, make it visible & select it
     * 3. enlarge the touch area of the button
     * 4. configure the click events
     * 
     * @param parentView: activity's parent view
     * @param object: object that needs to be favorited
     * @param listener : called after the favorite state has been toggled
     */
    public static void configureFavButton(View parentView, final DataObject object, final FragmentActivity context, final OnClickListener listener) {

        // parentView must contain R.id.favorite; the separator is optional and may be null.
        ImageButton favorite = (ImageButton) parentView.findViewById(R.id.favorite);
        View favorite_separator = parentView.findViewById(R.id.favorite_separator);

        // The analytics page URI is copied from the parent onto the button because the click
        // handler receives only the button and reads the URI from its tag.
        favorite.setTag(R.id.tag_GA_page_uri, parentView.getTag(R.id.tag_GA_page_uri));

        // NONE marks this as a plain favourite toggle rather than a session registration, so no
        // finish listener is passed.
        Boolean isFavorite = isFavoriteSelected(
                                    favorite,
                                    object.getType(),
                                    object.serial(),
                                    context,
                                    listener,
                                    RegistrationSession.STATE.NONE,
                                    null);
        configureFavButtonUI(favorite, favorite_separator, isFavorite);
    }
    /**
     * Takes the tri-state result of isFavoriteSelected: null hides the button and its separator,
     * while true or false shows it selected or unselected.
     */
    public static void configureFavButtonUI(View favorite, View favorite_separator, Boolean isFavorite) {

        if (favorite != null) {

            if (isFavorite == null) {
                // favorites is disabled
                favorite.setVisibility(View.GONE);
                if (favorite_separator != null) {
                    favorite_separator.setVisibility(View.GONE);
                }
            }
            else  {
                favorite.setVisibility(View.VISIBLE);
                if (favorite_separator != null) {
                    // The separator shows by default and is hidden only when
                    // CONFIG_enable_favorite_separator is set to false.
                    if (Settings.getBoolean("CONFIG_enable_favorite_separator", true)){
                        favorite_separator.setVisibility(View.VISIBLE);
                    } else {
                        favorite_separator.setVisibility(View.GONE);
                    }
                }
                // isFavorite is non-null in this branch, so unboxing it cannot throw.
                favorite.setSelected(isFavorite);
            }            
        }
    }
    /**
     * Returns null when favourites are off for this object type; otherwise it installs the click
     * handler on the button and returns the stored favourite state.
     */
    public static Boolean isFavoriteSelected (final View favorite,
                                        final String objectType,
                                        final int objectSerial,
                                        final FragmentActivity context,
                                        final OnClickListener listener,
                                        final RegistrationSession.STATE registrationState,
                                        final IOnFinishListener onFinishListener) {
        boolean show_fav = false;
        // Only three object types can be favourited, each only if its Favorites type appears in
        // the comma-separated CONFIG_favorites_tabs setting; "event_type" is matched against the
        // INDEX type, and any other type leaves show_fav false.
        if (objectType.equals("event")
                && Settings.hasItemInValue("CONFIG_favorites_tabs", Favorites.TYPES.EVENT.toString(), ",")) {
            show_fav = true;
        } else if (objectType.equals("event_type")
                && Settings.hasItemInValue("CONFIG_favorites_tabs", Favorites.TYPES.INDEX.toString(), ",")) {
            show_fav = true;
        } else if (objectType.equals("venue")
                && Settings.hasItemInValue("CONFIG_favorites_tabs", Favorites.TYPES.VENUE.toString(), ",")) {
            show_fav = true;
        }

        Boolean isFavorite = null;
        if (show_fav) {
            // make star icon better clickable
            Util.touchDelegate(favorite, 50);

            // favorite button is visible
            favorite.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick (View v) {
                    // The object is looked up again on each click from its type and serial, so the
                    // handler always works on the currently stored object.
                    DataObject object = DataObject.getObject(objectType, objectSerial);

                    // is it a registration button?
                    if (registrationState == RegistrationSession.STATE.NONE) {                    
                        // invertFavorite flips the stored state, and the value it returns is used
                        // as the new state for the calendar removal, the selection, the sync and
                        // the analytics below.
                        boolean favorited = object.invertFavorite(context);
                        
                        // remove this event from calendar
                        if (objectType.equals("event")) {
	                        // Only un-favouriting an event touches the calendar; favouriting does
	                        // not add anything to it here.
	                        if (!favorited) {
	                            EventFavorites.removeEventFromCalendar(context, null, (Event)object);
	                        }
                        }
    
                        // The external listener runs after the selection state is updated, so it
                        // sees the new state on v.
                        v.setSelected(favorited);
    
                        // call external listener
                        if (listener != null) {
                            listener.onClick(v);
                        }
    
                        if (objectType.equals("event")) {
                            // refresh my favorites
                            SyncAddRemoveAgendaItems.run(context, new IOnFinishListener() {
    
                                @Override
                                public void onFinish (boolean status) {
                                    // nothing to do here
                                }
                            }, true);
    
                            // Only a newly set event favourite asks for a sync.
                            if (favorited) {
                                Favorites.askForSync(context);
                            }
                        }
    
                        // Reads the page URI copied onto the button in configureFavButton; with no
                        // URI, no analytics event is sent.
                        String GAPageUrl = (String) v.getTag(R.id.tag_GA_page_uri);
                        if (!TextUtils.isEmpty(GAPageUrl)) {
                            if (favorited) {
                                AnalyticsUtils.getInstance(context)
                                        .trackEvent(GAPageUrl,
                                                "Set Favorite",
                                                object.name(), 0);
                            } else {
                                AnalyticsUtils.getInstance(context).trackEvent(
                                        GAPageUrl,
                                        "Unset Favorite",
                                        object.name(), 0);
                            }
                        }

                    } else {

                        // Any state other than NONE makes the button act as a session registration
                        // control.
                        showRegisterSessionDialog(v, object, registrationState, context, objectSerial, onFinishListener);
                    }
                }
            });

            // The stored favourite state is read only when the button is enabled; otherwise null
            // is returned.
            isFavorite = ModelFavorites.isFavorite(context, objectType, objectSerial);
        }
        return isFavorite;
    }
    /**
     * Shows a confirmation dialog whose texts and action depend on the state: UNREGISTERED offers
     * registration, and every other state offers to cancel an existing one.
     */
    public static void showRegisterSessionDialog(final View favoriteView, final DataObject object, final RegistrationSession.STATE registrationState, final FragmentActivity context, final int objectSerial, final IOnFinishListener onFinishListener) {

        // The defaults describe an unregister action; the UNREGISTERED branch swaps in the
        // register texts and clears the flag.
        boolean isUnregisterAction = true;
        int str_alert = R.string.schedule_event_registered_alert_message;
        int str_negative = R.string.schedule_event_registered_negative_button;
        int str_positive = R.string.schedule_event_registered_positive_button;
        if (registrationState == RegistrationSession.STATE.UNREGISTERED) {
            isUnregisterAction = false;
            str_alert = R.string.schedule_event_unregistered_alert_message;
            str_negative = R.string.schedule_event_unregistered_negative_button;
            str_positive = R.string.schedule_event_unregistered_positive_button;
        }

        // Name and original serial are read once, before the dialog, because the callbacks below
        // capture them as final values.
        final String objectName = object.name();
        final String objectOriginalSerial = object.original_serial();


        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        
        // With CONFIG_event_registration_popup_title_enabled set to false, the title is null and
        // the dialog shows none.
        boolean showTitlePopup = Settings.getBoolean("CONFIG_event_registration_popup_title_enabled", true);
        String title = (showTitlePopup) ? objectName : null;
        // The action flag is copied into a final local so the anonymous handlers can capture it;
        // it reaches the registration service as that call's fourth argument.
        final boolean cancelRequestFinal = isUnregisterAction;
        
        adb.setTitle(title).setMessage(str_alert)
        .setNegativeButton(str_negative,
         new DialogInterface.OnClickListener() {
          @Override
		public void onClick(DialogInterface dialog, int id) {
            // cancel 
          }
          
         })
        .setPositiveButton(str_positive, new DialogInterface.OnClickListener() {
          // Runs only when the positive button is pressed; the negative button just closes the
          // dialog.
          @Override
		public void onClick(DialogInterface dialog, int id) {
              // Register now

              final SyncRegisterForSessions.IOnRegisterForSessionsResult onRegisterForSessionsResult = new SyncRegisterForSessions.IOnRegisterForSessionsResult() {
                  
                  // Called with the resulting registration status; the object is fetched again as
                  // an "event" by serial and its favourite flag is set to match that status.
                  @Override
                  public void OnRefreshRegistrationStatus(boolean registered) {
                      
                      // refresh ui
                      DataObject object = DataObject.getObject("event", objectSerial);
                      if (registered) {
                          object.setFavorite(context);
                      }
                      else {
                          object.removeFavorite(context);
                      }
                      
                      // update view
                      favoriteView.setSelected(registered);
                      
                      // refresh my favorites
                       SyncGetMyRegisteredEventSessions.run(context, new IOnFinishListener() {
                           
                           @Override
                           public void onFinish (boolean status) {
                               if (onFinishListener != null) {
                                   onFinishListener.onFinish(status);
                               }
                           }
                       });
                      
                  }
              };
              
              // Without a connection nothing is sent and a connection alert is shown instead.
              if (NetworkUtil.isInternetConnected(context)) {
                  
                  /*
                   * check seats availability before we do session registration
                   */ 
                  if (cancelRequestFinal || TextUtils.isEmpty(Settings.getString("API_get_seats_url"))) {
                      
                      // perform registration directly
                      SyncRegisterForSessions.run(context, objectName, objectOriginalSerial, cancelRequestFinal, onRegisterForSessionsResult);
                      
                  } else {

                      /*
                       * validate seats availability before we do registration 
                       */
                      CachePidTable cachePidTable = CachePidTable.getInstance(context);
                      // The app's pid is mapped to its original code through the cache table
                      // before seats are requested.
                      String pid = cachePidTable.getOriginalCodeFromPid(Model.getPid(context));
                      GetSeatsRequest.run(context, pid, objectOriginalSerial, new GetSeatsRequest.OnSeatsResultsListener() {
                          
                          @Override
                          public void OnResult(final int seats) {
                              // The seats callback may run off the UI thread, so the alert or the
                              // registration call is posted through runOnUiThread.
                              if (context != null) {
                                  context.runOnUiThread(new Runnable() {

                                      @Override
                                      public void run() {
                                          // Zero or negative seats blocks the registration with an
                                          // alert; for example 3 seats runs the same registration
                                          // call as the direct path.
                                          if (seats <= 0) {
                                              // no seats avail
                                              Crouton.showText(context, "Sorry, this session is now full", Style.ALERT);

                                          } else {
                                              // run the request
                                              SyncRegisterForSessions.run(context, objectName, objectOriginalSerial, cancelRequestFinal, onRegisterForSessionsResult);
                                          }
                                      }
                                  });
                              }
                          }
                      });
                  }
                  
                  
              } else {

                  Crouton.showText(context, R.string.internet_connection_error, Style.ALERT);
              }
              
          }
        })
        .create().show();
    }
    
    /**
     * Wraps view in a new full-width RelativeLayout with the given pixel margins and vertical
     * centring, and returns the wrapper, which the caller adds in place of the view.
     */
    public static RelativeLayout addMargin(Context context, View view, int left, int top, int right, int bottom){
    	
    	RelativeLayout bg = new RelativeLayout(context);
    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	rlp.setMargins(left, top, right, bottom);
    	rlp.addRule(RelativeLayout.CENTER_VERTICAL);
    	bg.addView(view, rlp);
    	
    	return bg;
    } 
    
    /**
     * tints the drawable with the color of the given resource
     */
    @SuppressWarnings ("deprecation")
    public static void tintDrawableWithResourceColor (Context context, Drawable drawable, int colorResId) {
        // Resolves the colour resource to a colour int and applies the same tint as
        // tintDrawableWithColor.
        int colorInt = context.getResources().getColor(colorResId);
        
        tintDrawableWithColor(drawable, colorInt);
    }
    @SuppressWarnings ("deprecation")
    public static void tintDrawableWithColor(Drawable drawable, int color) {
     // set filter for image
         PorterDuffColorFilter cf = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
         drawable.setColorFilter(cf);
    }
    
    /**
     * Null or empty text hides the view; any other text shows it.
     */
    public static void setTvText(TextView tv, String tx){
    	
    	if(TextUtils.isEmpty(tx)){
    		tv.setVisibility(View.GONE);
    	}else{
    		tv.setVisibility(View.VISIBLE);
    		tv.setText(tx);
    	}
    	
    }
    
    /**
     * Does nothing when context is null; otherwise resolves txRes and applies the same
     * hide-when-empty rule as setTvText.
     */
    public static void setTvTextRes(TextView tv, int txRes, Context context){
    	
    	if(context!=null){
	    	String tx = context.getString(txRes);
	    	
	    	if(TextUtils.isEmpty(tx)){
	    		tv.setVisibility(View.GONE);
	    	}else{
	    		tv.setVisibility(View.VISIBLE);
	    		tv.setText(tx);
	    	}
    	}
    	
    }

    /**
     * setFillAfter keeps the view at toAlpha when the animation ends instead of jumping back;
     * alpha runs from 0 (transparent) to 1 (opaque) and duration is in milliseconds.
     */
    public static void addFadinAnim(ImageView view, float fromAlpha, float toAlpha, long duration) {
        Animation fadeInAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        fadeInAnimation.setDuration(duration);
        fadeInAnimation.setFillAfter(true);
        view.startAnimation(fadeInAnimation);
    }

    /**
     * parses a hex color string, prefixing it with "#" if missing
     * 
     * @param colStr
     */
    public static int parseHexaColor(String colStr) {
        // Example: "FF8800" becomes "#FF8800", while "#FF8800" is left as it is; colStr must be
        // non-null, and text that Color.parseColor cannot read throws IllegalArgumentException.
        if (!colStr.startsWith("#")) {
            colStr = "#" + colStr;
        }
        Log.d("ViewUtil", "color=" + colStr);
        return Color.parseColor(colStr);
    }

    /**
     * alter the alpha of a ARGB color
     * 
     * @param color
     * @param alpha
     *            [0, 1]
     */
    public static int changeColorAlpha (int color, float alpha) {
        // Scales the existing alpha instead of replacing it: an opaque colour (alpha 255) with
        // alpha 0.5 gives round(127.5) = 128, and a colour already at alpha 128 gives 64, while
        // the RGB channels are kept.
        return Color.argb(Math.round(Color.alpha(color) * alpha),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Applies the shared list look: main background colour, fading edge length from resources,
     * single choice mode and a divider in the divider_line colour.
     */
    public static void applyListStyle(ListView listView, Context context) {
        listView.setBackgroundColor(context.getResources().getColor(
                R.color.default_main_bg));

        // A transparent cache colour hint stops the list from painting a solid colour behind its
        // rows while scrolling over the custom background.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setFadingEdgeLength(context.getResources().getInteger(R.integer.listFadingEdgeLength));

        // fast scroll depends on config
        listView.setFastScrollEnabled(Settings.getBoolean("CONFIG_enable_listview_fastscroll",true));

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // setDividerHeight must come after setDivider, because setting the divider resets the
        // height to the drawable's intrinsic height; the 1 is in pixels.
        listView.setDivider(context.getResources().getDrawable(R.color.divider_line));
    	listView.setDividerHeight(1);
    }

    public static void displayMsgOnUI (Activity c, final int res)
    {
        // Posts the alert through runOnUiThread below, so it can be called from background threads
        // and is dropped once the activity is finishing.
        ViewUtil.runOnUiThread(c, new Runnable() {

            @Override
            public void run ()
            {
                Crouton.showText(c, res, Style.ALERT);
            }
        });

    }

    public static void displayMsgOnUI (Activity c, final String text)
    {
        // Same as the overload above, but with literal text.
        ViewUtil.runOnUiThread(c, new Runnable() {

            @Override
            public void run ()
            {
                Crouton.showText(c, text, Style.ALERT);
            }
        });

    }


    /**
     * A null or finishing activity drops the runnable silently; otherwise Activity.runOnUiThread
     * runs it at once when already on the UI thread and posts it otherwise.
     */
    public static void runOnUiThread(Activity activity, Runnable r) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(r);
        }

    }
	
	/**
	 * Looks drawables up by name at runtime with getIdentifier, which returns 0 for a missing
	 * name, so a type-specific placeholder is used only if a drawable with that name is packaged.
	 */
	public static int getPlaceholderRes(Context ctx, PLACEHOLDER_TYPE type) {
    	
        int res = R.drawable.placeholder_generic;
        
        // generic
        switch (type) {
            // An event uses its own drawable if present and otherwise the generic one; VENUE below
            // follows the same rule.
            case EVENT:
                int eid = ctx.getResources().getIdentifier("placeholder_generic_event", "drawable", ctx.getPackageName());
                if (eid > 0) {
                    res = eid;
                }
                break;
            // Attendees use the index placeholder, or the generic one when it is absent.
            case ATTENDEE:
                int atid = ctx.getResources().getIdentifier("placeholder_generic_index", "drawable", ctx.getPackageName());
                if (atid > 0) {
                    res = atid;
                }
                break;
            // Speakers, and exhibitors below, try their own drawable, then the index one, then the
            // generic one; for example with only placeholder_generic_index present, SPEAKER
            // returns the index drawable.
            case SPEAKER:
                int sid = ctx.getResources().getIdentifier("placeholder_generic_speaker", "drawable", ctx.getPackageName());
                if (sid > 0) {
                    res = sid;

                } else {
                    sid = ctx.getResources().getIdentifier("placeholder_generic_index", "drawable", ctx.getPackageName());
                    if (sid > 0) {
                        res = sid;
                    }

                }
                break;
            case EXHIBITOR:
                int exid = ctx.getResources().getIdentifier("placeholder_generic_exhibitor", "drawable", ctx.getPackageName());
                if (exid > 0) {
                    res = exid;
                    
                } else {
                    exid = ctx.getResources().getIdentifier("placeholder_generic_index", "drawable", ctx.getPackageName());
                    if (exid > 0) {
                        res = exid;
                    }
                    
                }
                break;
            case VENUE:
                int vid = ctx.getResources().getIdentifier("placeholder_generic_venue", "drawable", ctx.getPackageName());
                if (vid > 0) {
                    res = vid;
                }
                break;
        }
        
        return res;
    }
}
