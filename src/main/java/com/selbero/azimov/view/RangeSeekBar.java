package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A slider with two thumbs selecting a range between an absolute minimum and maximum. The
 * selected minimum never passes the selected maximum, and both stay within the absolute range.
 *
 * @param <T> the number type of the values (Integer, Long, Double...)
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Receives the selected range; moving is true while a thumb is still being dragged.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		public void rangeSeekBarValuesChanged(T minValue, T maxValue, boolean moving);
	}

	private enum Thumb {
		MIN, MAX
	}

	private static final float THUMB_RADIUS_DP = 12;
	private static final float LINE_HEIGHT_DP = 4;

	private final T mAbsoluteMinValue;
	private final double mAbsMin;
	private final double mAbsMax;

	/**
	 * Selected values as fractions of the absolute range: 0 = absolute minimum, 1 = maximum.
	 */
	private double mNormalizedMin = 0d;
	private double mNormalizedMax = 1d;

	private Thumb mPressedThumb = null;
	private boolean mNotifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> mListener;

	private final float mThumbRadius;
	private final float mLineHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		mAbsoluteMinValue = absoluteMinValue;
		mAbsMin = absoluteMinValue.doubleValue();
		mAbsMax = absoluteMaxValue.doubleValue();

		float density = context.getResources().getDisplayMetrics().density;
		mThumbRadius = THUMB_RADIUS_DP * density;
		mLineHeight = LINE_HEIGHT_DP * density;
		setFocusable(true);
	}

	public void setNotifyWhileDragging(boolean flag) {
		mNotifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	/**
	 * Values below the absolute minimum or above the selected maximum are clamped.
	 */
	public void setSelectedMinValue(T value) {
		mNormalizedMin = clamp(valueToNormalized(value), 0d, mNormalizedMax);
		invalidate();
	}

	/**
	 * Values above the absolute maximum or below the selected minimum are clamped.
	 */
	public void setSelectedMaxValue(T value) {
		mNormalizedMax = clamp(valueToNormalized(value), mNormalizedMin, 1d);
		invalidate();
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	private double valueToNormalized(T value) {
		if (mAbsMax == mAbsMin) {
			return 0d;
		}
		return (value.doubleValue() - mAbsMin) / (mAbsMax - mAbsMin);
	}

	/**
	 * Turns a fraction of the range back into a value of the type of the absolute minimum;
	 * whole number types are rounded.
	 */
	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double v = mAbsMin + normalized * (mAbsMax - mAbsMin);
		if (mAbsoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (mAbsoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (mAbsoluteMinValue instanceof Short) {
			return (T) Short.valueOf((short) Math.round(v));
		} else if (mAbsoluteMinValue instanceof Byte) {
			return (T) Byte.valueOf((byte) Math.round(v));
		} else if (mAbsoluteMinValue instanceof Float) {
			return (T) Float.valueOf((float) v);
		}
		return (T) Double.valueOf(v);
	}

	private float normalizedToScreen(double normalized) {
		return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
	}

	private double screenToNormalized(float x) {
		float usable = getWidth() - 2 * mThumbRadius;
		if (usable <= 0) {
			return 0d;
		}
		return clamp((x - mThumbRadius) / usable, 0d, 1d);
	}

	/**
	 * The thumb nearest to x. When both thumbs sit on the same spot the one that can still move
	 * is taken: the minimum near the right end, the maximum elsewhere.
	 */
	private Thumb thumbAt(float x) {
		float minX = normalizedToScreen(mNormalizedMin);
		float maxX = normalizedToScreen(mNormalizedMax);
		float dMin = Math.abs(x - minX);
		float dMax = Math.abs(x - maxX);
		if (dMin == dMax) {
			return mNormalizedMin >= 0.5d ? Thumb.MIN : Thumb.MAX;
		}
		return dMin < dMax ? Thumb.MIN : Thumb.MAX;
	}

	private void trackTouch(float x) {
		double normalized = screenToNormalized(x);
		if (mPressedThumb == Thumb.MIN) {
			mNormalizedMin = Math.min(normalized, mNormalizedMax);
		} else if (mPressedThumb == Thumb.MAX) {
			mNormalizedMax = Math.max(normalized, mNormalizedMin);
		}
		invalidate();
	}

	private void notifyListener(boolean moving) {
		if (mListener != null) {
			mListener.rangeSeekBarValuesChanged(normalizedToValue(mNormalizedMin),
					normalizedToValue(mNormalizedMax), moving);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressedThumb = thumbAt(event.getX());
			setPressed(true);
			// keep the list around from taking the drag
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			trackTouch(event.getX());
			if (mNotifyWhileDragging) {
				notifyListener(true);
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			if (mPressedThumb != null) {
				trackTouch(event.getX());
				if (mNotifyWhileDragging) {
					notifyListener(true);
				}
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (mPressedThumb != null) {
				trackTouch(event.getX());
				mPressedThumb = null;
				setPressed(false);
				notifyListener(false);
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			if (mPressedThumb != null) {
				mPressedThumb = null;
				setPressed(false);
				notifyListener(false);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = (int) Math.ceil(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = normalizedToScreen(mNormalizedMin);
		float maxX = normalizedToScreen(mNormalizedMax);

		// whole range
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(mThumbRadius, centerY - mLineHeight / 2, getWidth() - mThumbRadius,
				centerY + mLineHeight / 2, mPaint);

		// selected range
		mPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);

		// thumbs
		drawThumb(canvas, minX, centerY, mPressedThumb == Thumb.MIN);
		drawThumb(canvas, maxX, centerY, mPressedThumb == Thumb.MAX);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(pressed ? Color.rgb(0x33, 0xb5, 0xe5) : Color.WHITE);
		canvas.drawCircle(x, y, mThumbRadius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawCircle(x, y, mThumbRadius - 1, mPaint);
	}
}
