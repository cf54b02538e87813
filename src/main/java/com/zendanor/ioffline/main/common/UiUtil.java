/*
 * Loads font files from the application's assets into Typeface objects, keeps one per asset path
 * in a shared cache, and applies them to text views. The public setCustomFont reads the asset path
 * from a styled attribute and passes it to the private overload, which fetches the font through
 * get.
 */
package com.zendanor.ioffline.main.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendanor.ioffline.commons.log.Logger;

import java.util.Hashtable;

public class UiUtil {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	public static final String TAG = "UiUtil";

	/** This will add the font to the text view based on application asset **/
	public static void setCustomFont(View item, Context ctx,
			AttributeSet attrs, int[] attributeSet, int attribute) {
		// attrs is resolved against attributeSet, and attribute is an index into that array, not a
		// resource id.
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, attributeSet);
		setCustomFont(item, ctx, typedArray.getString(attribute));
		typedArray.recycle();

	}

	private static boolean setCustomFont(View item, Context ctx,
			String asset) {
		if (TextUtils.isEmpty(asset))
			return false;

		final Typeface typeface;
		try {
			typeface = UiUtil.get(ctx, asset);
			// A view that is not a TextView fails the Button cast; the ClassCastException is
			// caught below and the method returns false.
			if (item instanceof TextView)
				((TextView) item).setTypeface(typeface);
			else
				((Button) item).setTypeface(typeface);

		} catch (Exception e) {
			if (Logger.isDebugLevel()) {
				Log.e(TAG, "Could not get typeface: " + asset, e);
			}
			return false;
		}

		return true;

	}

	public static Typeface get(Context ctx, String assetPath) {
		// Locking the whole check-then-put keeps two callers from creating the same font at once.
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(ctx.getAssets(),
							assetPath);

					cache.put(assetPath, t);
				} catch (Exception e) {
					if (Logger.isDebugLevel()) {
						Log.e(TAG,
								"Could not get typeface '" + assetPath
										+ "' because " + e.getMessage());
					}
					// A failed load is not cached, so the next call for the same path tries again.
					return null;
				}
			}
			return cache.get(assetPath);
		}

	}

}
