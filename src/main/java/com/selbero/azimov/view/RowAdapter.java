/*
 * Serves as an abstract base for cursor-backed list adapters. Its helpers send view changes as
 * messages to a Handler, so row updates asked for from callback threads are applied on the
 * handler's thread in the order they were sent. Each row keeps a holder mapping view ids to views.
 * Three ways guard against a reused row showing a stale thumbnail: a URL tag on the ImageView, the
 * mImageMap of expected URLs, and the uri_lookup_ table answered through handler_. displayHeader
 * adds a section header whenever a row's category differs from the row before it.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.util.ViewWalker;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

public abstract class RowAdapter extends CursorAdapter implements FileCache.Listener {

    /**
     * Maps each ImageView to the URL its newest PictureListener waits for; an entry goes away when
     * the matching load arrives.
     */
    private final HashMap<ImageView, String> mImageMap = new HashMap<ImageView, String>();
    /**
     * Must be set by subclasses for refreshList to do anything.
     */
    protected FragmentActivity mActivity;

    /**
     * Codes for mHandler. Each one picks both the holder class cast from msg.obj and the view
     * method that is called.
     */
    private static final int MSG_THUMBNAIL = 1;
    private static final int MSG_TEXTVIEW = 2;
    private static final int MSG_FAVORITE = 3;
    private static final int MSG_VIEWVISIBLE = 4;
    private static final int MSG_VIEWSELECTED = 5;
    private static final int MSG_VIEWCLICKABLE = 6;
    private static final int MSG_VIEWENABLED = 7;
    private static final int MSG_CHANGEBG = 8;
    private static final int MSG_VIEWCOLORED = 9;

    private class ThumbnailViewObj {
        ImageView imageView;
        Bitmap bitmap;
        /**
         * Placeholder used when the loaded bitmap is null.
         */
        int placeHolderRes = R.drawable.placeholder_generic;

        public ThumbnailViewObj(ImageView imageView, Bitmap bitmap, int resId) {
            this.imageView = imageView;
            this.bitmap = bitmap;
            this.placeHolderRes = resId;
        }
    }

    protected class TextViewObj {
        TextView textView;
        String text;
        /**
         * A value of -1 leaves the current text color unchanged.
         */
        int textColor;
        Drawable leftDrawable;

        public TextViewObj(TextView textView, String text, int textColor, Drawable leftDrawable) {
            this.textView = textView;
            this.text = text;
            this.textColor = textColor;
            this.leftDrawable = leftDrawable;
        }
    }

    private class FavoriteViewObj {
        View favoriteView;
        View favoriteSeparator;
        Boolean isSelected;

        public FavoriteViewObj(View favoriteView, View favoriteSeparator, Boolean isSelected) {
            this.favoriteView = favoriteView;
            this.favoriteSeparator = favoriteSeparator;
            this.isSelected = isSelected;
        }
    }

    /**
     * Shared by the visible, selected, clickable and enabled messages; msg.what decides which
     * setter gets value.
     */
    private class BooleanViewObj {
        View booleanView;
        boolean value;

        public BooleanViewObj(View booleanView, boolean value) {
            this.booleanView = booleanView;
            this.value = value;
        }
    }

    private class BgViewObj {
        View bgView;
        /**
         * Either a Drawable or an Integer resource id; any other value, null included, leaves the
         * background unchanged.
         */
        Object bgObject;

        public BgViewObj(View bgView, Object bgObject) {
            this.bgView = bgView;
            this.bgObject = bgObject;
        }
    }

    protected class ColoredViewObj {
        View view;
        /**
         * Hex color string, parsed by ViewUtil.parseHexaColor when the message is handled.
         */
        String color;

        public ColoredViewObj(View view, String color) {
            this.view = view;
            this.color = color;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so every
     * queued view change runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_THUMBNAIL:
                    ThumbnailViewObj thumbnailObj = (ThumbnailViewObj) msg.obj;
                    ImageView thumbnailIV = thumbnailObj.imageView;
                    Bitmap bitmap = thumbnailObj.bitmap;
                    if (bitmap != null) {
                        thumbnailIV.setImageBitmap(bitmap);
                    } else
                        thumbnailIV.setImageResource(thumbnailObj.placeHolderRes);
                    break;
                case MSG_TEXTVIEW:
                    TextViewObj textViewObj = (TextViewObj) msg.obj;
                    TextView textView = textViewObj.textView;
                    String text = textViewObj.text;
                    textView.setText(text);
                    int textColor = textViewObj.textColor;
                    // Matches the -1 passed by the short populateTextView overload.
                    if (textColor != -1)
                        textView.setTextColor(textColor);
                    Drawable leftDrawable = textViewObj.leftDrawable;
                    // The drawable replaces only the left compound drawable slot; null keeps
                    // whatever the view already has.
                    if (leftDrawable != null)
                        textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                    break;
                case MSG_FAVORITE:
                    FavoriteViewObj favoriteObj = (FavoriteViewObj) msg.obj;
                    Boolean isFavoriteSelected = (Boolean) favoriteObj.isSelected;
                    ViewUtil.configureFavButtonUI(favoriteObj.favoriteView, favoriteObj.favoriteSeparator,
                            isFavoriteSelected);
                    break;
                case MSG_VIEWVISIBLE:
                    BooleanViewObj visibleBooleanView = (BooleanViewObj) msg.obj;
                    View visibleView = visibleBooleanView.booleanView;
                    boolean isVisible = visibleBooleanView.value;
                    visibleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    break;
                case MSG_VIEWSELECTED:
                    BooleanViewObj selectedBooleanView = (BooleanViewObj) msg.obj;
                    View selectedView = selectedBooleanView.booleanView;
                    boolean isSelected = selectedBooleanView.value;
                    selectedView.setSelected(isSelected);
                    break;
                case MSG_VIEWCLICKABLE:
                    BooleanViewObj clickableBooleanView = (BooleanViewObj) msg.obj;
                    View clickableView = clickableBooleanView.booleanView;
                    boolean isClickable = clickableBooleanView.value;
                    clickableView.setClickable(isClickable);
                    break;
                case MSG_VIEWENABLED:
                    BooleanViewObj enabledBooleanView = (BooleanViewObj) msg.obj;
                    View enabledView = enabledBooleanView.booleanView;
                    boolean isEnabled = enabledBooleanView.value;
                    enabledView.setEnabled(isEnabled);
                    break;
                case MSG_CHANGEBG:
                    BgViewObj bgViewObj = (BgViewObj) msg.obj;
                    View backgroundView = bgViewObj.bgView;
                    Object bgObject = bgViewObj.bgObject;
                    if (bgObject instanceof Drawable)
                        backgroundView.setBackgroundDrawable((Drawable) bgObject);
                    else if (bgObject instanceof Integer)
                        backgroundView.setBackgroundResource((Integer) bgObject);
                    break;
                case MSG_VIEWCOLORED:
                    ColoredViewObj coloredViewObj = (ColoredViewObj) msg.obj;
                    View coloredView = coloredViewObj.view;
                    String color = coloredViewObj.color;
                    coloredView.setBackgroundColor(ViewUtil.parseHexaColor(color));
                    // Setting the color also makes the view visible.
                    coloredView.setVisibility(View.VISIBLE);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        };
    };

    public RowAdapter(Context context, Cursor c) {
        super(context, c);
    }

    protected void populateViewHolder(final View view) {
        final ViewHolder holder = new ViewHolder();
        new ViewWalker().walk(view, new ViewWalker.ViewVisitor() {

            @Override
            public void visit(View v) {
                // Every view in the tree is stored under its id, so later lookups need no
                // findViewById.
                holder.put(v.getId(), v);
            }
        });
        // A keyed tag leaves the plain tag free; handler_ reads that plain tag for the row's data
        // object.
        view.setTag(R.id.tag_view_holder_id, holder);
    }

    protected ViewHolder getViewHolder(View view) {
        // Returns null unless populateViewHolder was called on this view first.
        return (ViewHolder) view.getTag(R.id.tag_view_holder_id);
    }

    protected void refreshList() {
        // Skips the refresh when no activity is set or it is finishing. Going through
        // runOnUiThread lets callers on any thread request it.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    RowAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    protected void populateImageView(Context context, final ImageView imageView, String url, final int placeHolderRes) {
        if (!TextUtils.isEmpty(url)) {
            // The URL tag lets the callback check that the ImageView still wants this image. For
            // example, if a row asks for A and is reused for B before A loads, the tag reads B
            // when A arrives and A is dropped.
            imageView.setTag(ImageUtil.TAG_IMAGE_URL, url);
            ImageUtil.loadBitmapFromUrl(context, url, new FileCache.ListenerBitmap() {

                @Override
                public void resourceLoaded(String url, Bitmap fileDownloaded, boolean isError) {
                    if (url.equals(imageView.getTag(ImageUtil.TAG_IMAGE_URL)))
                        populateImageView(fileDownloaded, imageView, placeHolderRes);
                }
            });
        } else {
            // Clearing the tag makes any pending callback for an older URL fail the check, and the
            // placeholder is queued at once.
            imageView.setTag(ImageUtil.TAG_IMAGE_URL, null);
            populateImageView(null, imageView, placeHolderRes);
        }
    }

    private void populateImageView(Bitmap fileDownloaded, ImageView imageView, int placeHolderRes) {
        // Queued instead of set directly because this can run on the image loader's callback
        // thread.
        Message messageThumb = mHandler.obtainMessage();
        messageThumb.what = MSG_THUMBNAIL;
        messageThumb.obj = new ThumbnailViewObj(imageView, fileDownloaded, placeHolderRes);
        mHandler.sendMessage(messageThumb);
    }

    protected void colorView(View view, String hexaColor) {
        Message messageThumb = mHandler.obtainMessage();
        messageThumb.what = MSG_VIEWCOLORED;
        messageThumb.obj = new ColoredViewObj(view, hexaColor);
        mHandler.sendMessage(messageThumb);
    }

    public void clearImageViews() {
        // Clears only image views still waiting in mImageMap; the map entries are kept.
        for (ImageView iv : mImageMap.keySet())
            iv.setImageBitmap(null);
    }

    protected void populateTextView(TextView textView, String text) {
        // Passing -1 and null keeps the current text color and compound drawables.
        populateTextView(textView, text, -1, null);
    }

    /**
     * Text, color and drawable are applied together in one message on the handler's thread.
     */
    protected void populateTextView(TextView textView, String text, int textColor, Drawable leftDrawable) {
        Message messageEventName = mHandler.obtainMessage();
        messageEventName.what = MSG_TEXTVIEW;
        messageEventName.obj = new TextViewObj(textView, text, textColor, leftDrawable);
        mHandler.sendMessage(messageEventName);
    }

    protected void populateFavorite(View favoriteView, View favoriteSeparator, Boolean isFavoriteSelected) {
        Message messageFavorite = mHandler.obtainMessage();
        messageFavorite.what = MSG_FAVORITE;
        // The selected state may be null; ViewUtil.configureFavButtonUI gets it as given.
        messageFavorite.obj = new FavoriteViewObj(favoriteView, favoriteSeparator, (Boolean) isFavoriteSelected);
        mHandler.sendMessage(messageFavorite);
    }

    protected void populateVisibleView(View view, boolean isVisible) {
        Message messageVisible = mHandler.obtainMessage();
        messageVisible.what = MSG_VIEWVISIBLE;
        messageVisible.obj = new BooleanViewObj(view, isVisible);
        mHandler.sendMessage(messageVisible);
    }

    protected void populateSelectedView(View view, boolean isSelected) {
        Message messageSelected = mHandler.obtainMessage();
        messageSelected.what = MSG_VIEWSELECTED;
        messageSelected.obj = new BooleanViewObj(view, isSelected);
        mHandler.sendMessage(messageSelected);
    }

    protected void populateEnabledView(View view, boolean isEnabled) {
        Message messageEnabled = mHandler.obtainMessage();
        messageEnabled.what = MSG_VIEWENABLED;
        messageEnabled.obj = new BooleanViewObj(view, isEnabled);
        mHandler.sendMessage(messageEnabled);
    }

    protected void populateClickableView(View view, boolean isClickable) {
        Message messageClickable = mHandler.obtainMessage();
        messageClickable.what = MSG_VIEWCLICKABLE;
        messageClickable.obj = new BooleanViewObj(view, isClickable);
        mHandler.sendMessage(messageClickable);
    }

    protected void populateBackgroundView(View view, Object bgObject) {
        Message changeBg = mHandler.obtainMessage();
        changeBg.what = MSG_CHANGEBG;
        changeBg.obj = new BgViewObj(view, bgObject);
        mHandler.sendMessage(changeBg);
    }

    /**
     * Registering a listener records the URL it expects. A newer listener for the same ImageView
     * replaces that URL, so the older load is ignored when it finishes.
     */
    protected class PictureListener implements FileCache.Listener {

        private ImageView mThumbnail;
        private int mPlaceHolderRes = R.drawable.placeholder_generic;

        public PictureListener(ImageView thumbnail, String fileUrl) {
            mThumbnail = thumbnail;
            mImageMap.put(thumbnail, fileUrl);
        }

        public PictureListener(ImageView thumbnail, String fileUrl, int resId) {
            this(thumbnail, fileUrl);
            mPlaceHolderRes = resId;
        }

        @Override
        public void resourceLoaded(String resourceUri, File jpegOriginal, String resourceId, boolean isError) {
            // The map entry is removed only on a match. The bitmap is read from the resource URI,
            // not from the file argument, and a null bitmap leaves the image as it was, with no
            // placeholder.
            if (resourceMatchImageView(mThumbnail, resourceUri)) {
                mImageMap.remove(mThumbnail);
                String fileUrl = resourceUri;
                Bitmap b = ImageUtil.getBitmapFromUrl(fileUrl, null);
                if (b != null)
                    populateImageView(b, mThumbnail, mPlaceHolderRes);
            }
        }
    }

    protected boolean resourceMatchImageView(ImageView imageView, String fileUrl) {
        // Returns false when no entry exists or the stored URL differs.
        String currentUrl = mImageMap.get(imageView);
        return currentUrl != null && currentUrl.equals(fileUrl);
    }

    /**
     * Maps resource URIs to the row views waiting for their thumbnail.
     */
    protected Hashtable<String, View> uri_lookup_ = new Hashtable<String, View>();
    /**
     * Handles only MSG_UPDATE_THUMB, on this handler's own looper thread. It reads the row's plain
     * tag and ignores rows whose tag is null or an Integer.
     */
    private Handler handler_ = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_THUMB:
                    View view = (View) msg.obj;
                    Object viewHolder = view.getTag();
                    final DataObject obj;
                    if (viewHolder != null) {
                        if (viewHolder instanceof DataObject)
                            obj = (DataObject) viewHolder;
                        else if (viewHolder instanceof Integer)
                            return;
                        else {
                            // Any other tag is taken to be an Object array holding the DataObject
                            // at index 1.
                            obj = (DataObject) ((Object[]) viewHolder)[1];
                        }
                        ImageView mThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                        // A null picture leaves the thumbnail as it was.
                        Bitmap picture = obj.picture(null);
                        if (picture != null)
                            mThumbnail.setImageBitmap(picture);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Has the same value as MSG_THUMBNAIL, but only handler_ receives it, so the two do not clash.
     */
    private static final int MSG_UPDATE_THUMB = 1;

    @Override
    public void resourceLoaded(String uri, File jpegOriginal, String resourceId, boolean isError) {
        // A URI with no waiting view is ignored. Hashtable methods are synchronized, so loader
        // callbacks and the code that fills this table do not corrupt it.
        View view = uri_lookup_.get(uri);
        if (view != null) {
            // Tell the event handler that we have a thumbnail for this view.
            Message msg = Message.obtain();
            // Sends the message to handler_ explicitly, since Message.obtain gives a message with
            // no target.
            msg.setTarget(handler_);
            msg.what = MSG_UPDATE_THUMB;
            msg.obj = view;
            msg.sendToTarget();
            // Remove the uri from the list of lookups.
            uri_lookup_.remove(uri);
        }
    }

    protected void displayHeader(Context context, View view, Cursor cursor, int headerIndex, String singularHeader) {
        // Passing null for the plural form gives a one-line header.
        displayHeader(context, view, cursor, headerIndex, singularHeader, null);
    }

    protected void displayHeader(Context context, View view, Cursor cursor, int headerIndex, String singularHeader,
            String pluralHeader) {
        // Rows whose layout has no header container are left alone.
        LinearLayout linearLayout = (LinearLayout) getViewHolder(view).getView(R.id.header_layout);
        if (linearLayout != null) {
            // Hiding is queued first. Because the handler keeps order, a later show message for
            // the same layout wins.
            populateVisibleView(linearLayout, false);
            boolean showTitle = false;
            int position = cursor.getPosition();
            String currentCategory = "";
            // With no header column, the category stays empty and only the first row can get a
            // header.
            if (headerIndex > -1)
                currentCategory = cursor.getString(headerIndex);
            // For categories A, A, B, rows 0 and 2 get headers (A and B), while row 1 matches the
            // row before it and stays hidden.
            if (position <= 0)
                showTitle = true;
            else if (headerIndex > -1) {
                // Looks at the previous row, then moves back, because the caller keeps reading the
                // cursor at the original position.
                cursor.moveToPosition(position - 1);
                String oldCategory = cursor.getString(headerIndex);
                // A null previous category never starts a new header, even if the current one
                // differs.
                if (oldCategory != null && !oldCategory.equals(currentCategory))
                    showTitle = true;
                cursor.moveToPosition(position);
            }
            if (showTitle) {
                // Child views are removed straight away on the calling thread, while the
                // visibility change goes through the handler.
                linearLayout.removeAllViews();
                // A category header comes first. The fixed singular header is used only on the
                // first row, and only when it has no category.
                if (!TextUtils.isEmpty(currentCategory)) {
                    linearLayout.addView(ViewUtil.makeListHeaderItem(context, currentCategory),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                    populateVisibleView(linearLayout, true);
                } else if (position <= 0 && !TextUtils.isEmpty(singularHeader)) {
                    View headerView;
                    // A non-empty plural string makes a two-line header showing both forms.
                    if (!TextUtils.isEmpty(pluralHeader))
                        headerView = ViewUtil.makeListHeaderItem2Lines(context, singularHeader, pluralHeader);
                    else
                        headerView = ViewUtil.makeListHeaderItem(context, singularHeader);
                    linearLayout.addView(headerView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    populateVisibleView(linearLayout, true);
                }
            }
        }

    }
}
