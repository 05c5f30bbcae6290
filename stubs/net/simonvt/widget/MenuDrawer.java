// Stand-in for SimonVT MenuDrawer (early API, package net.simonvt.widget, served by no Maven registry under
// this name): a layout with a menu on the left and the content over it; opening slides the content right
// to show the menu. Touch: a drag from the left edge (bezel mode) opens it, a tap on the shown content
// closes it.
package net.simonvt.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Everything moves through one number, mOffsetPixels: setOffsetPixels shifts the content container
 * by it and shows the menu only while it is above zero, and openMenu, closeMenu, dragging, layout
 * and peekDrawer all feed it. moveTo cancels any running animation first, so a cancelled animator
 * never sets its end state, and a drag applies no offset while mAnimator is set. The state
 * listener hears a change only when the state value really differs, and peeking changes no state.
 */
public class MenuDrawer extends ViewGroup {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    private static final int ANIMATION_DURATION_MS = 600;
    private static final int PEEK_DURATION_MS = 5000;
    private static final String STATE_KEY = "net.simonvt.widget.MenuDrawer.menuVisible";

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);
    }

    final FrameLayout mMenuContainer;
    final FrameLayout mContentContainer;

    private final int mMenuWidthMax;
    private final int mBezelSize;
    private int mOffsetPixels;
    private int mDrawerState = STATE_CLOSED;
    private int mTouchMode = TOUCH_MODE_BEZEL;
    private OnDrawerStateChangeListener mListener;
    private ValueAnimator mAnimator;

    private float mDownX;
    private int mDownOffset;
    private boolean mDragging;

    public MenuDrawer(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mMenuWidthMax = (int) (240 * density);
        mBezelSize = (int) (24 * density);
        mMenuContainer = new FrameLayout(context);
        mContentContainer = new FrameLayout(context);
        addView(mMenuContainer);
        addView(mContentContainer);
        mMenuContainer.setVisibility(View.INVISIBLE);
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        mListener = listener;
    }

    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    public int getDrawerState() {
        return mDrawerState;
    }

    /** Slides the content a little to show that a menu is there, after startDelay; again every delay ms if delay > 0. */
    public void peekDrawer(final long startDelay, final long delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawerState == STATE_CLOSED) {
                    ValueAnimator peek = ValueAnimator.ofInt(0, getMenuWidth() / 3, 0);
                    peek.setDuration(PEEK_DURATION_MS);
                    peek.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (mDrawerState == STATE_CLOSED) {
                                setOffsetPixels((Integer) animation.getAnimatedValue());
                            }
                        }
                    });
                    peek.start();
                }
                if (delay > 0) {
                    postDelayed(this, delay);
                }
            }
        }, startDelay);
    }

    void openMenu(boolean animate) {
        moveTo(getMenuWidth(), animate, STATE_OPENING, STATE_OPEN);
    }

    void closeMenu(boolean animate) {
        moveTo(0, animate, STATE_CLOSING, STATE_CLOSED);
    }

    void toggleMenu(boolean animate) {
        if (mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING) {
            closeMenu(animate);
        } else {
            openMenu(animate);
        }
    }

    void setMenuView(View view) {
        mMenuContainer.removeAllViews();
        mMenuContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    Parcelable saveState() {
        Bundle state = new Bundle();
        state.putBoolean(STATE_KEY, mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING);
        return state;
    }

    void restoreState(Parcelable in) {
        if (in instanceof Bundle && ((Bundle) in).getBoolean(STATE_KEY)) {
            openMenu(false);
        }
    }

    private int getMenuWidth() {
        int width = getWidth();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        return Math.min(mMenuWidthMax, width * 4 / 5);
    }

    private void moveTo(int offset, boolean animate, int movingState, final int endState) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!animate || mOffsetPixels == offset) {
            setOffsetPixels(offset);
            setDrawerState(endState);
            return;
        }
        setDrawerState(movingState);
        final ValueAnimator animator = ValueAnimator.ofInt(mOffsetPixels, offset);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetPixels((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    mAnimator = null;
                    setDrawerState(endState);
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void setDrawerState(int state) {
        if (state != mDrawerState) {
            int old = mDrawerState;
            mDrawerState = state;
            if (mListener != null) {
                mListener.onDrawerStateChange(old, state);
            }
        }
    }

    private void setOffsetPixels(int offset) {
        mOffsetPixels = offset;
        mMenuContainer.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        mContentContainer.setTranslationX(offset);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuWidth = Math.min(mMenuWidthMax, width * 4 / 5);
        mMenuContainer.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mContentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mMenuContainer.layout(0, 0, mMenuContainer.getMeasuredWidth(), b - t);
        mContentContainer.layout(0, 0, r - l, b - t);
        if (changed && (mDrawerState == STATE_OPEN)) {
            setOffsetPixels(getMenuWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return mDragging;
        }
        mDownX = ev.getX();
        mDownOffset = mOffsetPixels;
        boolean onShownContent = mOffsetPixels > 0 && mDownX > mOffsetPixels;
        boolean fromEdge = mDrawerState == STATE_CLOSED
                && (mTouchMode == TOUCH_MODE_FULLSCREEN || (mTouchMode == TOUCH_MODE_BEZEL && mDownX < mBezelSize));
        mDragging = onShownContent || fromEdge;
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        int max = getMenuWidth();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mAnimator == null) {
                    setDrawerState(STATE_DRAGGING);
                    setOffsetPixels(Math.max(0, Math.min(max, mDownOffset + (int) (ev.getX() - mDownX))));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (Math.abs(ev.getX() - mDownX) < mBezelSize / 2 && mDownOffset > 0) {
                    closeMenu(true);    // a tap on the shown content
                } else if (mOffsetPixels > max / 2) {
                    openMenu(true);
                } else {
                    closeMenu(true);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
