/*
 * A horizontal bar view that holds the title_header layout on a transparent background; setTitle
 * makes that layout's title text visible and fills it.
 */
package com.zendanor.ioffline.main.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.ioffline.R;

public class TopTitleBar extends LinearLayout {
	private View inflatedView = null;
	public Activity context=null;

	public TopTitleBar(Activity ctx) {
		super(ctx);
		this.context=ctx;
		
		// The layout is inflated without a parent and then added, so it becomes the only child of
		// this bar.
		inflatedView = inflate(this.context, R.layout.title_header, null);
		inflatedView.setBackgroundColor(Color.TRANSPARENT);
		addView(inflatedView);
	}

	public void setTitle(String fileName,String img) {
		TextView title = (TextView) inflatedView.findViewById(R.id.title_txt);
		title.setVisibility(VISIBLE);
		title.setText(fileName);
	}
}
