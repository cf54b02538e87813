package com.zendanor.ioffline.epubreader.activity.enhancedui;

/**
 * Callback handling the epub back button pressed.
 */
public interface EpubBackButtonClickListener {
	/**
	 * Receives the indicator value of the back press from the epub reader.
	 */
	void epubBackButtonPressed(int front_indicator);
}
