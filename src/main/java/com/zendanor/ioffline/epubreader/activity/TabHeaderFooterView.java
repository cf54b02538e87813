/*
 * Wraps a note panel's header and footer views. It looks up the footer's highlight-colour,
 * underline, all-colours, edit, delete and cancel controls and tags each one so that one shared
 * click listener can tell them apart. The constructor finds both views first and then calls
 * initializeButtonViews, which depends on the footer already being found. Callers attach listeners
 * with the two setListener methods after construction. BookmarkCheck shows or hides only the
 * highlight choices and leaves the edit, delete and cancel buttons as they are.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.button.MaterialButton;
import com.zendanor.ioffline.R;

public class TabHeaderFooterView 
{
	/**
	 * Header and footer come from the view passed to the constructor, and every footer control is
	 * looked up inside mFooterView.
	 */
	private View mHeaderView;

	private View mFooterView;

	public boolean isEditMode = false;
	public boolean isCancel = false;

	public ImageView mColorButtonUnderLine;

	public MaterialButton mEditbutton;

	public MaterialButton mDeleteButton;

	public MaterialButton mCancel;

	public ImageView mColorButtonVoilet, mColorButtonBlue, mColorButtonGreen, mColorButtonYellow, mColorButtonRed, mColorButtonAll;


	/*
	 * constructor
	 */
	public TabHeaderFooterView(View headerfooterView) {
		// If either id is absent, findViewById returns null and initializeButtonViews fails at its
		// first lookup.
		mHeaderView = headerfooterView.findViewById(R.id.noteUI_header_view);
		mFooterView = headerfooterView.findViewById(R.id.noteUI_footer_view);

		initializeButtonViews();
	}

	/*
	 *to set listener to the header, footer view
	 */
	public void setListenerToheaderFooterView(View.OnClickListener listener) {
		// set listener to the header and footer view
		mHeaderView.setOnClickListener(listener);
		// One listener serves both views, so it has to check the clicked view to know which one
		// was pressed.
		mFooterView.setOnClickListener(listener);
	}

	/*
	 *set listener to the color buttons
	 */
	public void setListenerToFooterView(View.OnClickListener listener) {

		// set listener to the color buttons and note edit button (footerview)
		mColorButtonVoilet.setOnClickListener(listener);
		mColorButtonBlue.setOnClickListener(listener);
		mColorButtonRed.setOnClickListener(listener);
		mColorButtonYellow.setOnClickListener(listener);
		mColorButtonUnderLine.setOnClickListener(listener);
		mColorButtonGreen.setOnClickListener(listener);
		mColorButtonAll.setOnClickListener(listener);
		// Edit, cancel and delete share the colour buttons' listener. Only the tags set in
		// initializeButtonViews separate them.
		mEditbutton.setOnClickListener(listener);
		mCancel.setOnClickListener(listener);
		mDeleteButton.setOnClickListener(listener);
	}

	/*
	 * initiate the color buttons
	 */
	public void initializeButtonViews() {
		// get the buttons and its colors from the footer view and initialize
		// colors for each buttons

		mColorButtonVoilet = (ImageView) mFooterView
				.findViewById(R.id.hilight_color1);
		// Each tag is stored under the view's own id as key, so a listener reads it back with
		// v.getTag(v.getId()). For this button that gives the hex colour string, while the
		// non-colour controls give an action word such as "underline" or "edit".
		mColorButtonVoilet.setTag(R.id.hilight_color1, "#dfbdf9");
		mColorButtonBlue = (ImageView) mFooterView
				.findViewById(R.id.hilight_color2);
		mColorButtonBlue.setTag(R.id.hilight_color2, "#78b4f3");
		mColorButtonGreen = (ImageView) mFooterView
				.findViewById(R.id.hilight_color3);
		mColorButtonGreen.setTag(R.id.hilight_color3, "#91ec88");
		mColorButtonYellow = (ImageView) mFooterView
				.findViewById(R.id.hilight_color4);
		mColorButtonYellow.setTag(R.id.hilight_color4, "#ffff55");
		mColorButtonRed = (ImageView) mFooterView
				.findViewById(R.id.hilight_color5);
		mColorButtonRed.setTag(R.id.hilight_color5, "#ff5b3b");

		mColorButtonUnderLine = (ImageView) mFooterView
				.findViewById(R.id.hilight_underline);
		mColorButtonUnderLine.setTag(R.id.hilight_underline, "underline");

		mColorButtonAll = (ImageView) mFooterView
				.findViewById(R.id.hilight_color_all);
		mColorButtonAll.setTag(R.id.hilight_color_all, "all_color");

		mEditbutton = (MaterialButton) mFooterView
				.findViewById(R.id.editbutton);
		mEditbutton.setTag(R.id.editbutton, "edit");

		mDeleteButton = (MaterialButton) mFooterView
				.findViewById(R.id.deletebutton);
		mDeleteButton.setTag(R.id.deletebutton, "delete");

		mCancel = (MaterialButton) mFooterView
				.findViewById(R.id.cancelbutton);
		mCancel.setTag(R.id.cancelbutton, "cancel"); 

	}

	/*
	 *to hide the highlight color buttons when a bookmark is present
	 * and show them otherwise
	 */
	public void BookmarkCheck(boolean isBookMarkPresent) {
		// INVISIBLE rather than GONE keeps the buttons' space in the layout, so the footer does
		// not shift when a bookmark appears or goes.
		if (isBookMarkPresent == true) {
			mColorButtonVoilet.setVisibility(View.INVISIBLE);
			mColorButtonBlue.setVisibility(View.INVISIBLE);
			mColorButtonGreen.setVisibility(View.INVISIBLE);
			mColorButtonYellow.setVisibility(View.INVISIBLE);
			mColorButtonRed.setVisibility(View.INVISIBLE);
			mColorButtonUnderLine.setVisibility(View.INVISIBLE);
			mColorButtonAll.setVisibility(View.INVISIBLE);

		}else {
			mColorButtonVoilet.setVisibility(View.VISIBLE);
			mColorButtonBlue.setVisibility(View.VISIBLE);
			mColorButtonGreen.setVisibility(View.VISIBLE);
			mColorButtonYellow.setVisibility(View.VISIBLE);
			mColorButtonRed.setVisibility(View.VISIBLE);
			mColorButtonUnderLine.setVisibility(View.VISIBLE);
			mColorButtonAll.setVisibility(View.VISIBLE);

		}
	}

}
