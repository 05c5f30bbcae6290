package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.FileCache.Listener;
import com.selbero.azimov.util.FileCache.ListenerBitmap;

import java.io.File;
import java.io.InputStream;

/**
 * Static helpers for decoding, shaping, scaling and cache-backed loading of bitmaps into image
 * views.
 */
public class ImageUtil {

    /**
     * the maximum width for a thumbnail
     */
    public static final int THUMBNAIL_MAX_WIDTH = 10000000;
    /**
     * the tag related to the image url
     */
    public static final int TAG_IMAGE_URL = R.id.tag_image_url;

    /**
     * loads a bitmap from the given asset
     *
     * @param context  the context
     * @param pathName the path in the asset directory
     */
    public static Bitmap getBitmapFromAsset(Context context, String pathName) {

        // acquire the asset manager
        final AssetManager assets = context.getAssets();

        // define the bitmap
        Bitmap bitmap = null;

        // A missing or undecodable asset yields null, since every Throwable is swallowed.
        InputStream istr = null;
        try {
            // initialize an input stream to the asset
            istr = assets.open(pathName);

            // load the bitmap from the input stream
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (final Throwable e) {
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (final Throwable e) {
                }
            }
        }

        // return the bitmap
        return bitmap;
    }

    /**
     * squares an image with round corners
     *
     * @param bitmap the bitmap
     * @return the squared bitmap
     */
    public static Bitmap squareImageWithRoundCorners(Bitmap bitmap) {

        // A null input gives a null result.
        Bitmap result = null;

        // simple check for null
        if (bitmap == null) {

            // return null for the result
            return result;
        }

        // determine the smaller side
        final int smallerSide = (bitmap.getWidth() > bitmap.getHeight()) ? bitmap.getHeight()
                : bitmap.getWidth();

        // define the bitmap
        try {
            // Catching Throwable also covers OutOfMemoryError. The input is then returned
            // unchanged, so the result is not always square.
            result = Bitmap.createBitmap(smallerSide, smallerSide, Bitmap.Config.ARGB_8888);
        } catch (final Throwable e) {
            // return the bitmap if an error occurred
            return bitmap;
        }

        // paint all the things
        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();

        // define rects
        final Rect rect = new Rect(0, 0, smallerSide, smallerSide);
        final RectF rectF = new RectF(rect);

        // define roundness
        final float roundPX = smallerSide / 9;

        // define anti-alias
        paint.setAntiAlias(true);

        // erase canvas
        canvas.drawARGB(0, 0, 0, 0);

        // define color
        paint.setColor(0xff424242);

        // draw round rect
        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

        // define xfer mode
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // draw image
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // return the image
        return result;
    }

    /**
     * prepares the image based on settings
     *
     * @param image the image to potentially morph
     * @return the image itself as it might not need to be morphed
     */
    public static Bitmap prepareImage(Bitmap image) {

        // check if effect required
        if (Settings.getBoolean("CONFIG_square_thumbnails", Boolean.valueOf(false)))
            return squareImageWithRoundCornersNoCropping(image);

        // return the given image if nothing else occurred
        return image;
    }

    /**
     * squares an image with round corners without cropping
     *
     * @param bitmap the bitmap
     * @return the squared bitmap
     */
    public static Bitmap squareImageWithRoundCornersNoCropping(Bitmap bitmap) {

        // A null input gives a null result.
        Bitmap output = null;

        // simple check for null
        if (bitmap == null) {

            // return null for the result
            return output;
        }

        // acquire the bitmap dimensions
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        // determine the bigger side
        final int biggerside = (bitmapW < bitmapH) ? bitmapH : bitmapW;

        // define the bitmap
        try {
            output = Bitmap.createBitmap(biggerside, biggerside, Bitmap.Config.ARGB_8888);
        } catch (final Throwable e) {
            // return the bitmap if an error occurred
            return bitmap;
        }

        final Canvas canvas = new Canvas(output);

        final int color = Color.WHITE;
        final Paint paint = new Paint();
        paint.setColor(color);

        final Rect r = new Rect(0, 0, biggerside, biggerside);
        final RectF rf = new RectF(r);

        // A radius of 0 makes this a plain opaque white square. After SRC_IN the bitmap replaces
        // it where drawn and the rest stays white.
        canvas.drawRoundRect(rf, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Centers the image in the square: 200x100 gives a 200x200 output with left 0 and top 50.
        final int left = biggerside / 2 - bitmapW / 2;
        final int top = biggerside / 2 - bitmapH / 2;
        canvas.drawBitmap(bitmap, left, top, paint);

        return output;
    }

    public static int calcSampleSize(int width, int height, int maxDim) {
        int max = width > height ? width : height;
        // Integer division: 2500 / 1000 gives 2, and any max below maxDim gives 0. A maxDim of 0
        // throws ArithmeticException.
        int sceduledDivider = max / maxDim;

        return sceduledDivider;

    }

    /**
     * scales the given bitmap to the given max dimension
     *
     * @param photo    the photo
     * @param maxDim   the maximum dimension for the resulting photo
     * @param sameIfTooBig true if the photo should be scaled to maxDim even when it is already small enough
     * @return the scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap photo, int maxDim, boolean sameIfTooBig) {
        // Determine how much to scale: the dimension requested
        // divided by the maximum dimension of the original
        int width = photo.getWidth();
        int height = photo.getHeight();
        int max = width > height ? width : height;

        Bitmap bOut = null;
        // sameIfTooBig true forces scaling even for small images: 400x300 with maxDim 800 becomes
        // 800x600.
        if (max <= maxDim && !sameIfTooBig) {
            bOut = Bitmap.createBitmap(photo);
        } else {
            // Example: 2000x1000 with maxDim 500 gives a factor of 0.25 and 500x250.
            double scaleFactor = (double) maxDim / (double) max;

            // Create the matrix to scale it
            Matrix scaler = new Matrix();
            scaler.postScale((float) scaleFactor, (float) scaleFactor);

            bOut = Bitmap.createBitmap(photo, 0, 0, width, height, scaler,
                    true);
        }

        return bOut;
    }



    /**
     * loads a bitmap from a url (from cache if possible with your provided listener - if not using that,
     * it will be loaded from the network)
     *
     * @param imgUrl the image url
     * @return the bitmap or null if failed to load image from cache
     *
     * @deprecated the context parameter needs to be present
     */
    @Deprecated
    public static Bitmap getBitmapFromUrl(String imgUrl, Listener listener) {
        return getBitmapFromUrl(Model.CONTEXT, imgUrl, listener);
    }
    /**
     * loads a bitmap from a url (from cache if possible with your provided listener - if not using that,
     * it will be loaded from the network)
     *
     * @param context the context
     * @param imgUrl the image url
     * @return the bitmap or null if failed to load image from cache
     */
    public static Bitmap getBitmapFromUrl(Context context, String imgUrl, Listener listener) {

        // create awareness of a file
        File file = null;

        // check if url available
        if (!TextUtils.isEmpty(imgUrl)) {

            // retrieve the file
            file = FileCache.getInstance(context).getFile(imgUrl, listener);

            // check we have a file
            if (file != null) {

                // attempt to load a bitmap from the file
                try {
                    // decodeFile gives null for data it cannot decode; thrown errors are logged
                    // and also end in null.
                    return BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch(Throwable t) {
                    Logger.e("ImageUtil.getBitmapFromUrl()", t.toString());
                }
            }
        }

        // return null that we could not load a file or a bitmap from a file
        return null;
    }

    public static void loadBitmapFromUrl(final Context context, String imgUrl,final ListenerBitmap listener) {
        loadBitmapFromUrl(context, imgUrl, false, listener);
    }
    public static void loadBitmapFromUrl(final Context context, String imgUrl, boolean checkIfImageAlreadyLoaded,final ListenerBitmap listener) {

        // check if url available
        if (!TextUtils.isEmpty(imgUrl)) {
            FileCache.getInstance(context).getFile(imgUrl,checkIfImageAlreadyLoaded, new Listener() {

                @Override
                public void resourceLoaded(final String uri, final File fileDownloaded, final String errorMessage,final boolean isFromProtectedThread) {
                    // check we have a fileDownloaded
                    if (fileDownloaded != null) {

                        // attempt to load a bitmap from the fileDownloaded
                        try {
                            // An early null result goes out before decoding, so each URL with a
                            // file gets two callbacks, and the second one always passes true as
                            // the flag.
                            listener.resourceLoaded(uri, null, isFromProtectedThread);
                            Thread t= new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Bitmap bitmap =  BitmapFactory.decodeFile(fileDownloaded.getAbsolutePath());
                                    listener.resourceLoaded(uri, bitmap, true);
                                }
                            });
                            // On the main thread the decode runs on a new thread. Elsewhere run()
                            // executes it inline, so the callback fires before this method
                            // returns.
                            if(Util.isOnMainThread()){
                                t.start();
                            }
                            else{
                                t.run();
                            }
                        } catch(Throwable t) {
                            Logger.e("ImageUtil.getBitmapFromUrl()", t);
                            listener.resourceLoaded(uri, null, isFromProtectedThread);
                        }
                    }else {
                        listener.resourceLoaded(uri, null, isFromProtectedThread);
                    }
                }
            });
        }else{
            // An empty URL is answered at once with a null bitmap and false.
            listener.resourceLoaded(imgUrl, null, false);
        }
    }


    /**
     * loads a bitmap from a url (from cache if possible - if not,
     * it will be loaded from the network)
     *
     * @param imgUrl the image url
     * @return the bitmap or null if failed to load image from cache
     */
    @Deprecated
    public static Bitmap getBitmapFromUrl(String imgUrl) {
        return getBitmapFromUrl(imgUrl, null);
    }

    /**
     * loads a bitmap from a url prepared to be used as marker on map(from cache if possible - if not,
     * it will be loaded from the network)
     *
     * @param activity the activity
     * @param url the bitmap url
     * @return the bitmap or null if failed to load image from network
     */
    public static Bitmap loadBitmapMapMarkerFromUrl(final Activity activity, final String url, final Listener listener){

        // create the object
        Bitmap markerBitmap = null;

        // marker bitmap is added to cache as url + "_resized", and read from here if exists
        // check if already resized marker is already present in cache
        final String markerBitmapResizedUrl = url + "_resized";
        // Markers are cached under url + "_resized", so a hit skips both the download and the
        // marker preparation.
        if(FileCache.getInstance(activity).fileExists(markerBitmapResizedUrl)){

            // get the resized marker bitmap from cache
            markerBitmap = ImageUtil.getBitmapFromUrl(markerBitmapResizedUrl);

        } else {

            // get the non-resized marker bitmap from network
            final Bitmap bitmap = ImageUtil.getBitmapFromUrl(activity, url, new Listener() {

                @Override
                public void resourceLoaded(String uri, File fileDownloaded,
                                           String errorMessage, boolean isBackground) {

                    // check if activity is not null any more
                    if(activity != null){

                        // TODO: find a way to use the imported bitmap
                        Bitmap updatedBitmap = ImageUtil.getBitmapFromUrl(url);
                        if(updatedBitmap != null){

                            // prepare marker
                            Bitmap mapMarker = MapUtil.prepareDrawableMapMarker(activity, updatedBitmap);
                            // Recycled only after the marker has been built from it.
                            updatedBitmap.recycle();

                            FileCache.getInstance(activity).addBitmapToCache(markerBitmapResizedUrl, mapMarker);

                            // call back
                            listener.resourceLoaded(uri, null, "", false);
                        }
                    }
                }
            });

            // check if bitmap was loaded
            if(bitmap != null){

                // convert to resized marker bitmap
                if(activity != null){

                    markerBitmap = MapUtil.prepareDrawableMapMarker(activity, bitmap);

                    // add marker bitmap to cache
                    FileCache.getInstance(activity).addBitmapToCache(markerBitmapResizedUrl, markerBitmap);

                }
            }
        }

        // return the object
        return markerBitmap;
    }

    public static String getOptimizedBitmapUrl(String imgUrl, int width) {
        return "http://images.example/m/images?url="+Uri.encode(imgUrl)+"&width="+width;
    }

    public static int getScreenSize(Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only the display width in pixels is returned.
        return metrics.widthPixels;
    }
    public static BitmapDisplayer makeBitmapDisplayer(ImageView imageView, Bitmap bitmap){
        return makeBitmapDisplayer(imageView, bitmap, null);
    }
    public static BitmapDisplayer makeBitmapDisplayer(ImageView imageView, Bitmap bitmap, ImageView activityIndicator){
        // BitmapDisplayer is an inner class, so it needs an enclosing ImageUtil instance.
        ImageUtil imageUtil = new ImageUtil();
        return imageUtil.new BitmapDisplayer(imageView, bitmap, activityIndicator);
    }

    public static void populateImageView(Context context,ImageView imageView,String imgUrl){
        populateImageView(context, imageView, imgUrl, 0);
    }

    public static void populateImageView(Context context,ImageView imageView,String imgUrl,int imageDefaultId){
        // THUMBNAIL_MAX_WIDTH is large enough that resizeImage leaves bitmaps at their decoded
        // width on these paths.
        populateImageView(context, imageView, imgUrl, THUMBNAIL_MAX_WIDTH,imageDefaultId);
    }
    public static void populateImageViewWithFading(Context context,ImageView imageView,String imgUrl,int imageDefaultId){
        // new Handler() binds to the calling thread's Looper, so these overloads need a thread
        // that has one.
        populateImageView(context, imageView,new Handler(), imgUrl, THUMBNAIL_MAX_WIDTH,imageDefaultId,false,true);
    }
    public static void populateImageView(Context context,ImageView imageView,String imgUrl, final int maxWidth,int imageDefaultId){
        populateImageView(context, imageView,new Handler(), imgUrl, maxWidth,imageDefaultId);
    }
    public static void populateImageView(Context context,ImageView imageView,Handler handler,String imgUrl,int imageDefaultId){
        populateImageView(context, imageView, handler, imgUrl, THUMBNAIL_MAX_WIDTH,imageDefaultId);
    }
    public static void populateImageView(Context context,ImageView imageView,String imgUrl,int imageDefaultId,boolean checkIfImageAlreadyLoaded){
        populateImageView(context, imageView, new Handler(), imgUrl, THUMBNAIL_MAX_WIDTH,imageDefaultId,checkIfImageAlreadyLoaded,false);
    }
    public static void populateImageView(Context context,ImageView imageView,Handler handler,String imgUrl, final int maxWidth,int imageDefaultId){
        populateImageView(context, imageView, handler, imgUrl, maxWidth, imageDefaultId,false,false);
    }
    public static void populateImageView(final Context context,final ImageView imageView,final Handler handler,String imgUrl, final int maxWidth,final int imageDefaultId, boolean checkIfImageAlreadyLoaded,final boolean fade){
        populateImageView(context, imageView, handler, imgUrl, maxWidth, imageDefaultId, checkIfImageAlreadyLoaded, fade, null);
    }
    public static void populateImageView(final Context context,final ImageView imageView,final Handler handler,String imgUrl, final int maxWidth,final int imageDefaultId, boolean checkIfImageAlreadyLoaded,final boolean fade,final OnFinishListener onNewThreadListener){
        populateImageView(context, imageView, handler, imgUrl, maxWidth, imageDefaultId, checkIfImageAlreadyLoaded, fade, onNewThreadListener, null);
    }
    public static void populateImageView(final Context context,final ImageView imageView,final Handler handler,String imgUrl, final int maxWidth,final int imageDefaultId, boolean checkIfImageAlreadyLoaded,final boolean fade,final OnFinishListener onNewThreadListener,final OnFinishListener onImagePopulatedListener){
        if(!TextUtils.isEmpty(imgUrl)){

            // The tag must be set before the load starts because the callback can run inline on
            // this thread and compares against it.
            imageView.setTag(TAG_IMAGE_URL, imgUrl);
            loadBitmapFromUrl(context, imgUrl, checkIfImageAlreadyLoaded, new ListenerBitmap() {

                @Override
                public void resourceLoaded(final String uri, final Bitmap fileDownloaded, boolean isFromBackgroundThread) {
                    // Callbacks can arrive after this view was bound to another URL, so only a
                    // result whose uri still matches the tag is applied. loadBitmapFromUrl first
                    // reports a null bitmap and then the decoded one, so the default image shows
                    // before the real one.
                    if(uri.equals(imageView.getTag(TAG_IMAGE_URL))){
                        // resize the image
                        final Bitmap b =(fileDownloaded != null) ? resizeImage(fileDownloaded, maxWidth) : null;

                        if(b != null){
                            // Views are touched directly only on the main thread; otherwise the
                            // update goes through the handler.
                            if(Util.isOnMainThread()){
                                imageView.setImageBitmap(b);
                                imageView.setVisibility(View.VISIBLE);
                                if(fade){
                                    ViewUtil.addFadinAnim(imageView, 0.3f, 1, 300);
                                }
                                if(onImagePopulatedListener != null){
                                    onImagePopulatedListener.onFinish(true);
                                }
                            }
                            else {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(b);
                                        imageView.setVisibility(View.VISIBLE);
                                        if(fade){
                                            ViewUtil.addFadinAnim(imageView, 0.3f, 1, 300);
                                        }
                                        // onNewThreadListener fires only when the result was
                                        // delivered via the handler, never on the direct
                                        // main-thread path.
                                        if(onNewThreadListener != null){
                                            onNewThreadListener.onFinish(true);
                                        }
                                        if(onImagePopulatedListener != null){
                                            onImagePopulatedListener.onFinish(true);
                                        }
                                    }
                                });
                            }
                        }
                        else {
                            // Reached for the early null callback as well as for failed decodes.
                            populateImageViewDefault(imageView, handler, imageDefaultId);
                        }
                    }
                }
            });
        }
        else {
            imageView.setTag(TAG_IMAGE_URL, null);
            populateImageViewDefault(imageView, handler, imageDefaultId);
        }
    }

    private static void populateImageViewDefault(final ImageView imageView, final Handler handler, final int imageDefaultId) {
        // A default id of 0 means no placeholder, and the view is left as it is.
        if(imageDefaultId != 0){
            // handle if on UI thread
            if (Util.isOnMainThread()) {
                imageView.setImageResource(imageDefaultId);
                imageView.setVisibility(View.VISIBLE);
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        imageView.setImageResource(imageDefaultId);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    public static Bitmap resizeImage(Bitmap bmp, int maxWidth) {
        // Example: 1000x500 with maxWidth 400 gives ratio 0.5 and 400x200. When scaling happens
        // the input is recycled, so callers must use only the returned bitmap.
        if(maxWidth < bmp.getWidth()){
            float ratio = (float)bmp.getHeight() / (float)bmp.getWidth();
            int newHeight = (int)(ratio * maxWidth);
            Bitmap newbmp = Bitmap.createScaledBitmap(bmp, maxWidth, newHeight, false);
            bmp.recycle();
            bmp = newbmp;
        }
        return bmp;
    }
    public static Bitmap resizeImageMaxHeight(Bitmap bmp, int maxHeight) {
        // Same rule by height: 500x1000 with maxHeight 400 gives 200x400. The input is recycled
        // whenever a new bitmap is made.
        if(maxHeight < bmp.getHeight()){
            float ratio = (float)bmp.getWidth() / (float)bmp.getHeight();
            int newWidth = (int)(ratio * maxHeight);
            Bitmap newbmp = Bitmap.createScaledBitmap(bmp, newWidth, maxHeight, false);
            bmp.recycle();
            bmp = newbmp;
        }
        return bmp;
    }

    public static int calculateInSampleSizeFast(BitmapFactory.Options options, int imageMaxSize) {
        int inSampleSize = 1;

        if (options.outHeight > imageMaxSize || options.outWidth > imageMaxSize) {

            // nearest power of 2 that brings the larger side down to imageMaxSize
            final double heightRatio = (double)imageMaxSize / Math.max(options.outHeight, options.outWidth);
            // Example: imageMaxSize 500 and larger side 2000 gives ratio 0.25, exponent 2 and size
            // 4. Larger side 1200 gives ratio 0.417 and exponent 1.26, which rounds to 1 and gives
            // size 2, leaving 600.
            inSampleSize = (int)Math.pow(2, (int) Math.round(Math.log(heightRatio) / Math.log(0.5)));
        }
        return inSampleSize;
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options,
            int reqWidth,
            int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Use the ratio of the smaller side to its requested size
            if ( width > height )
            {
                // Example: 4000x3000 with 1000x1000 requested gives round(3000/1000) = 3. 2000x400
                // gives round(0.4) = 0, which BitmapFactory treats like 1.
                inSampleSize = Math.round( (float) height / (float) reqHeight );
            }
            else
            {
                inSampleSize = Math.round( (float) width / (float) reqWidth );
            }
        }
        return inSampleSize;
    }
    public class BitmapDisplayer implements Runnable
    {
        private ImageView mImageView;
        private Bitmap mBitmap;
        private ImageView mActivityIndicatorView;
        AnimationDrawable mActivityIndicatorDrawable;
        public BitmapDisplayer(ImageView v, Bitmap b, ImageView activityIndicator) {
            this.mImageView = v;
            this.mBitmap = b;
            this.mActivityIndicatorView=activityIndicator;
            // The indicator's drawable must be an AnimationDrawable, or this cast throws during
            // construction.
            if (mActivityIndicatorView!=null)
                mActivityIndicatorDrawable = (AnimationDrawable)mActivityIndicatorView.getDrawable();
        }

        /**
         * Touches views, so it is meant to be posted to the UI thread.
         */
        public void run() {
            if (mBitmap != null && mImageView != null){
                mImageView.setImageBitmap(mBitmap);
                if (mActivityIndicatorView!=null)
                    mActivityIndicatorView.setVisibility(View.GONE);
            }
            else if (mActivityIndicatorView!=null){
                mImageView.setImageBitmap(null);
                mActivityIndicatorView.setVisibility(View.VISIBLE);
                // Starting the animation is posted so it runs after the visibility change is
                // handled.
                mActivityIndicatorView.post(new Runnable() {
                    @Override
                    public void run() {

                        mActivityIndicatorDrawable.start();
                    }
                });

            }
        }
    }
}
