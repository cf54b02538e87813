/*
 * Turns the horizontal SeekBar on its side: width and height are swapped when measuring and
 * sizing, and the canvas is rotated before drawing. Touch handling is replaced so that a vertical
 * drag sets the progress. Touches report start and stop of tracking to the listener kept from
 * setOnSeekBarChangeListener. Every position change goes through setProgressAndThumb so the thumb
 * is placed again.
 */
package com.zendanor.ioffline.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and dragged vertically, with the maximum at the top.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * The last position set by the owner, kept for comparing with the dragged position.
	 */
	public int lastProgress = 0;
	private OnSeekBarChangeListener mChangeListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mChangeListener = listener;
		// Kept here because onTouchEvent calls the tracking callbacks itself.
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapping the sizes makes the base class lay out its track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Measures as if the bar were horizontal, then swaps the result: a bar the base class
		// sizes 300 wide and 40 tall ends up 40 wide and 300 tall.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// The -90 degree rotation makes progress grow upward; translating by minus the height
		// moves the drawing back into the visible area.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * Sets the position and moves the thumb at once, which a rotated SeekBar does not do by itself.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar does not consume touches.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mChangeListener != null) {
				mChangeListener.onStartTrackingTouch(this);
			}
			setPressed(true);
			setProgressFromTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			setProgressFromTouch(event);
			setPressed(false);
			if (mChangeListener != null) {
				mChangeListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mChangeListener != null) {
				mChangeListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		// Every other action is consumed too, so the parent never receives the gesture.
		return true;
	}

	private void setProgressFromTouch(MotionEvent event) {
		// Only the padded track counts; a bar not yet laid out, or smaller than its padding,
		// ignores the touch.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		// Clamps the touch to the track, so dragging past either end pins the progress at max or
		// 0.
		float y = Math.max(0, Math.min(height, event.getY() - getPaddingTop()));
		// Inverts y so the top is max: with max 100 and a 200-pixel track, a touch 50 pixels down
		// gives 100 - 25 = 75.
		setProgressAndThumb(getMax() - (int) (getMax() * y / height));
	}
}
