/*
 * Applies one asset font across a whole view tree: the public method loads the Typeface once, and
 * the private overload walks the tree recursively.
 */
package com.zendanor.ioffline.commons;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a font from the assets on every TextView of a view tree.
 */
public class FontHelper {

	public static void applyFont(Context context, View root, String fontPath) {
		applyFont(root, Typeface.createFromAsset(context.getAssets(), fontPath));
	}

	private static void applyFont(View view, Typeface typeface) {
		// Group views only pass the font down to their children; only TextViews (including
		// subclasses such as Button) get it set.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(group.getChildAt(i), typeface);
			}
		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Typeface old = textView.getTypeface();
			// Keeps each view's bold or italic style; a view with no typeface gets NORMAL.
			textView.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
		}
	}
}
