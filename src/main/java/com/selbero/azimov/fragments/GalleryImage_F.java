/*
 * Shows one gallery image with its description, author and average rating, and lets the user
 * submit their own rating once. initDataset reads the fragment arguments and calls initUiElements,
 * which fills the views and asks ImageUtil for the bitmap, passing this fragment as the
 * FileCache.Listener. When no bitmap comes back, resourceLoaded later shows the downloaded image.
 * A user rating goes from the bar listener to postRating, which queues a PostImageRatingRequest on
 * HttpQueue. onWrite sends a form body, onRead parses the integer reply, and handleResponse
 * updates the bar on the UI thread. A success is saved through PersistentStorage, and
 * initUiElements reads it back to lock the bar on later visits.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selbero.azimov.GalleryImage_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.NetworkUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class GalleryImage_F extends Azimov_F implements FileCache.Listener {

    /**
     * Implemented by the host activity. Started is sent when the bitmap was not available at once,
     * and finished is sent from resourceLoaded.
     */
    public interface OnImageStatusListener {
        void onImageLoadStarted();

        void onImageLoadFinished();
    }

    private String mImageId;
    private String mImageUrl;

    private String mAuthor;
    private String mDescription;
    /**
     * Stays 0 when the "itemRating" argument is missing, empty or not an integer.
     */
    private int mAverageRating;

    private OnImageStatusListener mListener;

    private TextView mMyRatingLabel;
    private RatingBar mMyRatingBar;
    /**
     * 0 means not rated. It is set from storage, set by postRating while a submit is pending, and
     * reset to 0 when a submit fails.
     */
    private int mMyRating;
    private String mMyRatingUrl;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstances) {
        return inflater.inflate(R.layout.fragment_gallery_image, container, false);

    }

    /**
     * The fragment's view must already exist, because initUiElements calls getView().findViewById
     * with no null check.
     */
    protected void initDataset(Bundle savedInstances) {
        Bundle args = this.getArguments();
        if (args != null) {
            args.getParcelable("fake");

            mImageId = args.getString("itemId");
            mAuthor = args.getString("itemAuthor");
            mDescription = args.getString("itemDescription");
            if (args
                    .containsKey("com.selbero.azimov.GalleryImage_Activity.KEY_ITEM_IMAGE_URL")) {
                mImageUrl = args.getString("com.selbero.azimov.GalleryImage_Activity.KEY_ITEM_IMAGE_URL");
            }

            String tmpText = args.getString("itemRating");
            // For example "4" gives 4, while "4.5" or "abc" throws inside Integer.valueOf and
            // falls back to 0.
            if (tmpText != null && tmpText.length() > 0) {
                try {
                    mAverageRating = Integer.valueOf(tmpText);
                } catch (Exception e) {
                    mAverageRating = 0;
                }
            }
        }
        // The cast throws ClassCastException if the host activity does not implement
        // OnImageStatusListener.
        mListener = (OnImageStatusListener) getActivity();

        initUiElements();
    }

    private void initUiElements() {
        Bitmap bmp = null;
        if (mImageId != null && mImageId.length() > 0) {
            // An explicit image URL in the arguments wins; otherwise the URL is built from the
            // image id.
            String url = mImageUrl != null ? mImageUrl : GalleryImage_Activity
                    .buildGalleryImageUrl(this.getActivity(), mImageId, true);
            // A null result is treated as a pending load: the listener is told loading started,
            // and resourceLoaded reports it finished.
            bmp = ImageUtil.getBitmapFromUrl(url, this);
        }

        if (bmp != null) {
            ImageView iv = (ImageView) this.getView()
                    .findViewById(R.id.fullImage);
            iv.setImageBitmap(bmp);
        } else if (mListener != null) {
            mListener.onImageLoadStarted();
        }

        TextView descrTV = (TextView) this.getView().findViewById(
                R.id.description);
        if (mDescription != null && mDescription.length() > 0) {
            descrTV.setText(mDescription);
        } else {
            descrTV.setVisibility(View.GONE);
        }

        TextView authorTV = (TextView) this.getView().findViewById(
                R.id.author);
        if (mAuthor != null && mAuthor.length() > 0) {
            // The author is formatted into the submitted_by_x string resource; an empty author
            // hides the field instead.
            String strTemplate = this.getResources().getString(
                    R.string.submitted_by_x, mAuthor);
            authorTV.setText(strTemplate);
        } else {
            authorTV.setVisibility(View.GONE);
        }

        boolean ratingEnabled = Settings.getBoolean("CONFIG_gallery_enable_rating", true);
        // The rating UI needs both the config flag (true when unset) and an image id; otherwise
        // the whole info bar is hidden.
        if (ratingEnabled && mImageId != null && mImageId.length() > 0) {

            RatingBar averageRatingBar = (RatingBar) this.getView().findViewById(
                    R.id.averageRatingBar);
            averageRatingBar.setRating(mAverageRating);

            mMyRatingUrl = getPostRatingUrl();

            mMyRatingLabel = (TextView) this.getView().findViewById(R.id.myRatingLabel);
            mMyRatingBar = (RatingBar) this.getView().findViewById(R.id.myRatingBar);
            mMyRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // setRating calls made from code also fire this listener, with fromUser false.
                    // This check keeps those resets and restores from posting a rating again.
                    if (fromUser) {
                        if (!NetworkUtil.isInternetConnected(getActivity())) {
                            // Show info that we need internet to submit
                            Crouton.showText(getActivity(),
                                    R.string.internet_connection_required,
                                    Style.INFO);
                            // This reset re-enters the listener with fromUser false, so it does
                            // not loop.
                            mMyRatingBar.setRating(0); // Clear rating
                        } else {
                            // The float rating is truncated, so 3.5 stars is posted as 3.
                            postRating((int) mMyRatingBar.getRating());
                        }
                    }
                }
            });

            PersistentStorage storage = new PersistentStorage();
            storage.open(getActivity());
            mMyRating = storage.ratingForImage(mImageId);
            // A stored rating above 0 shows that value and disables the bar, so each image is
            // rated at most once from this device.
            if (mMyRating > 0) {
                mMyRatingBar.setEnabled(false);
                mMyRatingBar.setRating(mMyRating);
                mMyRatingLabel.setText(R.string.social_photo_your_rating);
            }
            storage.close();

        } else {
            this.getView().findViewById(R.id.infobar)
                    .setVisibility(View.GONE);
        }
    }

    private void postRating(int rating) {
        // A rating of 0 sends nothing. Disabling the bar while the request is pending blocks a
        // second submit.
        if (rating > 0) {
            mMyRatingBar.setEnabled(false);
            mMyRatingLabel.setText(R.string.sending);
            mMyRating = rating;

            PostImageRatingRequest postRatingRequest = new PostImageRatingRequest(
                    getActivity(),
                    this.mImageId, rating);
            HttpQueue.addTask(postRatingRequest);
        }
    }

    /**
     * The rating is persisted only while the fragment is attached; a detached fragment drops it.
     */
    private void saveRating(int rating) {
        Activity act = getActivity();
        if (act != null) {
            PersistentStorage storage = new PersistentStorage();
            storage.open(act);
            storage.setRatingForImage(mImageId, rating);
            storage.close();
        }
    }

    private String getPostRatingUrl() {
        String server = this.getResources().getString(
                R.string.server_root);
        String api = "iphone_processor.php";
        // The API file name is appended to server_root with no separator, so the resource string
        // supplies the trailing path separator.
        return String.format("%s%s", server, api);
    }

    public void resourceLoaded(String uri, File fileDownloaded,
            String error, boolean fromCache) {
        if (this.getActivity() != null) {
            ImageView iv = (ImageView) this.getView()
                    .findViewById(R.id.fullImage);

            // The bitmap is loaded again from the uri with no listener. The fileDownloaded and
            // fromCache arguments are not used. Display is posted through runOnUiThread so the
            // ImageView is touched only on the UI thread.
            Bitmap bmp = ImageUtil.getBitmapFromUrl(uri, null);
            this.getActivity().runOnUiThread(
                    ImageUtil.makeBitmapDisplayer(iv, bmp));

            if (mListener != null) {
                mListener.onImageLoadFinished();
            }
        }
    }

    /**
     * uri() reads mMyRatingUrl from the enclosing fragment, so initUiElements must run before a
     * request is queued, and postRating is only reachable after it.
     */
    private class PostImageRatingRequest extends HttpRequest {
        private String mImageId;
        private int mRating;
        private Context mContext;

        public PostImageRatingRequest(Context context, String imageId, int rating) {
            this.mContext = context;
            this.mImageId = imageId;
            this.mRating = rating;
        }

        public String uri() {
            return mMyRatingUrl;
        }

        protected void onFinish(boolean wasSuccessful) {
            // onRead has already answered for a response it read; only a failed request is left
            if (!wasSuccessful) {
                handleResponse(false);
            }
        }

        @Override
        protected Object onWrite() throws IOException {
            // The form body has URL-encoded id, rating, lower-cased cid and pid, a fixed passcode
            // field and the device ANDROID_ID as user_id. For example, id "42" with rating 3
            // starts "id=42&rating=3&cid=...". A null image id falls back to the base class body.
            Object hookWrite = null;
            if (mImageId != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("id=" + URLEncoder.encode(mImageId));
                sb.append("&rating=" + URLEncoder.encode(String.valueOf(mRating)));
                sb.append("&cid=" + URLEncoder.encode(mContext.getString(R.string.cid).toLowerCase()));
                sb.append("&pid=" + URLEncoder.encode(Model.getPid(mContext).toLowerCase()));
                sb.append("&passcode=" + 111);

                // add user id
                sb.append("&user_id="
                        + URLEncoder.encode(android.provider.Settings.Secure.getString(
                                mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));

                hookWrite = sb.toString();
            } else {
                hookWrite = super.onWrite();
            }
            return hookWrite;
        }

        @Override
        protected void onRead(HttpURLConnection connection) throws IOException {
            // All lines are joined with no separators, so a body of "1\n" becomes "1".
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader buf = new BufferedReader(isr);

            // Read response
            String line = buf.readLine();
            StringBuffer sb = new StringBuffer();
            while (line != null) {
                sb.append(line);
                line = buf.readLine();
            }

            boolean success = false;
            String res = sb.toString();
            try {
                // Success means the whole body parses as an int of 0 or more: "0" and "12"
                // succeed, "-1" fails, and "OK", "" or " 1" throw and count as failure.
                int ret = Integer.valueOf(res);
                success = (ret >= 0);
            } catch (Exception e) {
            }
            handleResponse(success);
        }

        /**
         * This runs off the UI thread, so every view change is posted with runOnUiThread. If the
         * fragment is detached, nothing is saved and the bar is not re-enabled.
         */
        private void handleResponse(boolean success) {
            final Activity activity = GalleryImage_F.this.getActivity();
            if (activity != null) {
                if (success) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Saving here makes initUiElements lock the bar on this image's next
                            // visit.
                            saveRating(mRating);
                            Crouton.showText(activity,
                                    R.string.social_photo_send_rating_success, Style.INFO);
                            mMyRatingBar.setRating(mRating);
                            mMyRatingLabel.setText(R.string.social_photo_your_rating);
                        }
                    });
                } else {
                    // mMyRating is reset before posting the runnable, so the runnable clears the
                    // bar to 0. Re-enabling the bar lets the user try again.
                    mMyRating = 0;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mMyRatingBar.setEnabled(true);
                            mMyRatingBar.setRating(mMyRating);
                            mMyRatingLabel.setText(R.string.social_photo_please_rate);
                            Crouton.showText(activity,
                                    R.string.social_photo_send_rating_failure, Style.ALERT);
                        }
                    });
                }
            }
        }
    }
}
