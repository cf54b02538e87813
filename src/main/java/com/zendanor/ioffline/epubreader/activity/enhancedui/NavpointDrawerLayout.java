/*
 * A drawer layout that always measures itself with EXACTLY specs of the sizes it is offered.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer layout for Navpoint view handling.
 */
public class NavpointDrawerLayout extends DrawerLayout {

	public NavpointDrawerLayout(Context context) {
		super(context);
	}

	public NavpointDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavpointDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the sizes are kept; the modes are replaced, so for example AT_MOST 1080 by 1920
		// reaches the superclass as EXACTLY 1080 by 1920.
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(widthSize,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightSize,
				View.MeasureSpec.EXACTLY));
	}
}
