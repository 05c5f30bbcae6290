// Stand-in for the Crouton library (package de.ralnelin.mobile.app.android.widget.crouton, served by no
// Maven registry under this name): shows a message strip at the top of an activity's content for the
// style's duration, then removes it.
package de.ralnelin.mobile.app.android.widget.crouton;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Crouton {

    /** Custom views stay for this long. */
    private static final int DEFAULT_DURATION_MS = 3000;

    private final Activity mActivity;
    private final View mView;
    private final int mDurationMs;

    private Crouton(Activity activity, View view, int durationMs) {
        mActivity = activity;
        mView = view;
        mDurationMs = durationMs;
    }

    /** A crouton that shows the given view. */
    public static Crouton make(Activity activity, View customView) {
        return new Crouton(activity, customView, DEFAULT_DURATION_MS);
    }

    public static void showText(Activity activity, CharSequence text, Style style) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setBackgroundColor(style.backgroundColorValue);
        new Crouton(activity, tv, style.durationInMilliseconds).show();
    }

    public static void showText(Activity activity, int textResourceId, Style style) {
        showText(activity, activity.getString(textResourceId), style);
    }

    /** Adds the view on top of the activity's content, and removes it after the duration. */
    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing() || mView.getParent() != null) {
                    return;
                }
                mActivity.addContentView(mView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup parent = (ViewGroup) mView.getParent();
                        if (parent != null) {
                            parent.removeView(mView);
                        }
                    }
                }, mDurationMs);
            }
        });
    }
}
