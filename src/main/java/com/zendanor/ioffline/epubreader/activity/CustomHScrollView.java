/*
 * A horizontal scroll view that lets a pinch-in gesture end the reader's zoom. Multi-touch events
 * go only to the scale detector, and single-pointer events use normal scrolling. While zoomEnabled
 * is false it never intercepts touches from child views. setEpub3Reader must be called before a
 * pinch-in can happen while zoom is on, because onScale calls the reader.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;

public class CustomHScrollView extends HorizontalScrollView {
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector scrollDetector;
    private boolean zoomEnabled;
    private EPUB3Reader epub3Reader;

    public CustomHScrollView(Context context, AttributeSet attr) {
        super(context, attr);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        scrollDetector = new GestureDetector(context, new XScrollDetector());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With two or more pointers the base scroll view never sees the event, so a pinch does not
        // also scroll.
        if(event.getPointerCount() > 1) {
            return mScaleDetector.onTouchEvent(event);
        }
        else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Because && short-circuits, the gesture detector only sees events that the base view
            // would already intercept.
            return zoomEnabled ?
                    (super.onInterceptTouchEvent(ev) && scrollDetector.onTouchEvent(ev)) : false;
        }
        catch(Exception e) {
            // a failing intercept while zoomed keeps the event with this view
            return true;
        }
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
            // A scale factor below 1 means the fingers moved together; zoom is turned off after
            // one call, so later pinches return false until setZoomEnabled(true).
            if (zoomEnabled && detector.getScaleFactor() < 1) {
                epub3Reader.zoomReader(false, "", 0, 0, "");
                zoomEnabled = false;
                return true;
            } else {
                return false;
            }
        }
    }

    class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Every drag counts as a scroll here, so during zoom any event the base view
            // intercepts is kept.
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }
}
