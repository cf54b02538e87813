package com.zendanor.ioffline.epubreader.activity;

import android.graphics.Rect;
import android.view.View;

/**
 * Transformations turn CharSequences into other CharSequences, for instance
 * replacing every character with a dot, replacing emoticons with small pictures.
 */
public interface TransformationMethodCompat {
	/**
	 * This method returns a CharSequence that will be used in place of the
	 * original source.
	 *
	 * @param source the original CharSequence that is about to be displayed
	 * @param view The View displaying this TransformationMethod.
	 * @return A CharSequence derived from the source.
	 */
	CharSequence getTransformation(CharSequence source, View view);

	/**
	 * Instructs the TransformationMethod whether this source is focused.
	 *
	 * @param view The View containing the text being transformed.
	 * @param sourceText The CharSequence that is the source of the text being transformed.
	 * @param focused Whether focus has changed.
	 * @param direction hint indicating the direction focus is moving.
	 * @param previouslyFocusedRect The rectangle, in this view's coordinates, that
	 *  had been focused before.
	 */
	void onFocusChanged(View view, CharSequence sourceText,
			boolean focused, int direction, Rect previouslyFocusedRect);
}
