/*
 * Adds nothing to FragmentTabHost; it only provides the two-argument constructor that layout
 * inflation calls with the XML attributes.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * Tab host of the enhanced reader whose tabs are the media fragments of the selected chapter.
 */
public class EnhancedTabHost extends FragmentTabHost {

	public EnhancedTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
