/*
 * Shows three thumbnails side by side and swaps one of them every few seconds for the next photo
 * from a provider class loaded by reflection. One instance is shared through getInstance. The
 * constructor builds the provider, inflates the layout, fills all three slots and prepares a task
 * that refreshes the slots in turn. updatePhoto asks the provider for a URL, gets the bitmap
 * through ImageUtil and hands it to mHandler, which applies it with a fade. The host must call
 * onResume to start the rotation and onPause to stop it.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.GalleryHeaderThumbsListener;
import com.selbero.azimov.interfaces.GalleryHeaderThumbsProvider;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A row of 3 thumbnails (left, center, right) that periodically
 * cycle through photos supplied by an image provider
 */
public class GalleryThumbsView extends RelativeLayout {
    
    /**
     * Fade-in length in milliseconds, passed to AlphaAnimation.setDuration.
     */
    private static int FADE_DURATION = 1000;
    private static int TOTAL_THUMBS = 3;
    /**
     * Seconds between two swaps; it is multiplied by 1000 for postDelayed.
     */
    private static int CHANGE_INTERVAL = 3; 
    /**
     * Slot that mUpdateTask refreshes next, cycling 0, 1, 2 and back to 0.
     */
    private int mIndex;
    private static String TAG = "HeaderThumbs";
    /**
     * The single shared instance, kept across getInstance calls.
     */
    private static GalleryThumbsView mInstance;
    private GalleryHeaderThumbsProvider mImageProvider;
    private ImageView mImageViews[] = new ImageView[TOTAL_THUMBS];
    private Runnable mUpdateTask;
    //the main thread handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_THUMB:
                    // The message carries slot, provider position and bitmap together, so applying
                    // it needs no other state.
                    ThumbUpdater updater = (ThumbUpdater)msg.obj;
                    //make the thumb fade in a bit
                    addAnimation(mImageViews[updater.index]);
                    // The tag stores the provider position so the click listener can open the
                    // matching detail view.
                    mImageViews[updater.index].setTag(updater.position);
                    mImageViews[updater.index].setImageBitmap(updater.thumb);
                    break;
                    
            }
        }
    };
    
    /**
     * Value holder passed as Message.obj from the loading callback to mHandler.
     */
    private class ThumbUpdater {
        int index;
        int position;
        Bitmap thumb;
        
        public ThumbUpdater(int index, int position, Bitmap bp) {
            this.index = index;
            this.position = position;
            this.thumb = bp;
        }
    }
    
    /**
     * Only the first call's context, parent index and provider class take effect. Later calls
     * reuse the instance and only call reset() on its provider, if one was created.
     */
    public static synchronized GalleryThumbsView getInstance(Context context, int parentActivityIndex, String providerClassName) {
        
        if(mInstance == null)
            mInstance = new GalleryThumbsView(context, providerClassName, parentActivityIndex);
        else if (mInstance.mImageProvider != null)
            mInstance.mImageProvider.reset();
        return mInstance;
    }
    
    private static final int MSG_UPDATE_THUMB = 0;
    private GalleryThumbsView(Context context, String providerClassName, final int parentActivityIndex) {
        super(context);
        
        //try to create the image provider instance
        Class cls = Util.getClassFromString(providerClassName);
        if (cls != null) {
            try {
                Class partypes[] = new Class[1];
                partypes[0] = Context.class;
                // The provider class must expose a public getInstance(Context). Passing cls as the
                // receiver works only because a static method ignores its receiver.
                Method aMethod = cls.getMethod("getInstance", partypes);
                mImageProvider = (GalleryHeaderThumbsProvider)aMethod.invoke(cls, context);
            } catch (NoSuchMethodException e) {
                // On any reflection failure the constructor returns early. No layout is added, the
                // slots stay null and mUpdateTask is never created, which is why onResume checks
                // it.
                e.printStackTrace();
                return;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
        } else
            return; //can't create a provider, exit here
        
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and then added with explicit params that center
        // it.
        View thumbs = inflater.inflate(R.layout.gallery_thumbs, null, false);
        
        mImageViews[0] = (ImageView)thumbs.findViewById(R.id.gallery_thumb_left);
        mImageViews[1] = (ImageView)thumbs.findViewById(R.id.gallery_thumb_center);
        mImageViews[2] = (ImageView)thumbs.findViewById(R.id.gallery_thumb_right);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        addView(thumbs, relativeParams);
        
        // Each slot gets a listener and an immediate first photo request, so all three can fill
        // before the rotation starts.
        for(int i = 0; i < TOTAL_THUMBS; i++) {
            //set a click listener to every image view
            mImageViews[i].setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The tag stays null until a photo arrives, so clicking an empty slot does
                    // nothing.
                    if (v.getTag() != null && v.getTag() instanceof Integer) {
                        mImageProvider.launchDetailView((Integer)v.getTag(), parentActivityIndex);
                    }
                }
            });
            updatePhoto(i);
        }
        
        // Refreshes one slot per run and re-posts itself. Removing callbacks first keeps a single
        // pending copy. Example: after onResume, runs at 3 s, 6 s and 9 s update left, center and
        // right, then it wraps to left.
        mUpdateTask = new Runnable() {
        
            @Override
            public void run() {
                updatePhoto(mIndex);
                mIndex++;
                if (mIndex >= TOTAL_THUMBS)
                    mIndex = 0;
                mHandler.removeCallbacks(mUpdateTask);
                mHandler.postDelayed(mUpdateTask, CHANGE_INTERVAL * 1000);
            }
        };
    }
    
    /**
     * Update an image thumb, requesting the next photo URL from the image provider
     * @param index
     */
    private void updatePhoto(final int index) {
        // The provider answers through the listener. An empty URL skips this round and leaves the
        // slot unchanged.
        mImageProvider.getNextPhotoUrl(new GalleryHeaderThumbsListener() {
            
            @Override
            public void onPhotoUrl(final String url, final int position) {
                if (TextUtils.isEmpty(url))
                    return;
                // If a bitmap is returned it is posted at once. The FileCache listener handles the
                // download case by reading the bitmap again with no listener.
                Bitmap thumb = ImageUtil.getBitmapFromUrl(url, new FileCache.Listener() {
                    
                    @Override
                    public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
                        //image has been downloaded, update the view in the  UI thread
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_UPDATE_THUMB;
                        message.obj = new ThumbUpdater(index, position, ImageUtil.getBitmapFromUrl(url, null));
                        mHandler.sendMessage(message);
                    }
                });
                if (thumb != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_UPDATE_THUMB;
                    message.obj = new ThumbUpdater(index, position, thumb);
                    mHandler.sendMessage(message);
                }
            }
        });
    }
    
    /**
     * Add a quick fade in animation to an image view
     * @param imageView
     */
    private void addAnimation(ImageView imageView) {
        
        // Starts at 30% opacity and reaches full opacity over FADE_DURATION; fill-after keeps the
        // final alpha.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
        fadeInAnimation.setDuration(FADE_DURATION);
        fadeInAnimation.setFillAfter(true);
        imageView.startAnimation(fadeInAnimation);
    }
    
    /**
     * Restarts the countdown, so the first swap comes 3000 ms after resume.
     */
    public void onResume() {
        if (mUpdateTask != null) {
            mHandler.removeCallbacks(mUpdateTask);
            mHandler.postDelayed(mUpdateTask, CHANGE_INTERVAL * 1000);
        }
    }
    
    /**
     * Drops pending runs of the task only. Thumb messages already queued are still applied.
     */
    public void onPause() {
        mHandler.removeCallbacks(mUpdateTask);
    }
}
