/*
 * A RelativeLayout subclass whose three constructors each end in init, which has an empty body, so
 * the button and arrow fields are never assigned and the view adds no children of its own.
 */
package com.zendanor.ioffline.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * used as action button
 */
public class ActionButton extends RelativeLayout {

	private ImageButton button;
	private ImageView arrow;

	public ActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActionButton(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

}
