/*
 * A vertical scroll view that lets a pinch-in gesture end the reader's zoom, like
 * CustomHScrollView. Multi-touch events go to the scale detector, and intercepting happens only
 * while zoomEnabled is true. Unlike the horizontal view, onScale always reports the event as
 * handled, and a drag is claimed only when it is mostly vertical. onInterceptTouchEvent has no
 * exception guard.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private boolean zoomEnabled;
    private EPUB3Reader epub3Reader;

    public CustomScrollView(Context context, AttributeSet attr) {
        super(context, attr);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A pinch reaches only the scale detector and never the base ScrollView's scrolling.
        if(event.getPointerCount() > 1) {
            return mScaleDetector.onTouchEvent(event);
        }
        else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts only when zoom is on, the base view would intercept, and the detector sees a
        // mainly vertical scroll; && skips the detector otherwise.
        return zoomEnabled ?
                (super.onInterceptTouchEvent(event) && mGestureDetector.onTouchEvent(event))
                : false;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setEpub3Reader(EPUB3Reader epub3Reader) {
        this.epub3Reader = epub3Reader;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (zoomEnabled && detector.getScaleFactor() < 1) {
                epub3Reader.zoomReader(false, "", 0, 0, "");
                zoomEnabled = false;
            }
            // Returning true even when nothing happened tells ScaleGestureDetector the event was
            // handled, so the scale factor starts fresh on each callback.
            return true;
        }
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Claims the scroll only when vertical movement wins, so distanceY 10 and distanceX 4
            // gives true, while 3 and 8 leaves the event with the child.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }
}
