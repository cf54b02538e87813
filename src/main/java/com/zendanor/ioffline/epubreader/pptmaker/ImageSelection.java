package com.zendanor.ioffline.epubreader.pptmaker;

/**
 * Callback for a thumbnail picked in the gallery strip.
 **/
public interface ImageSelection {

	/**
	 * Called with the position of the picked image.
	 **/
	void imageIndex(int position);
}
