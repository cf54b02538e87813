package com.zendanor.ioffline.epubreader.pptmaker;

/**
 * Callback for updating an image.
 **/
public interface UpdateAdpater {

	/**
	 * Used to update adapter.
	 **/
	void updateImage(int presentationId);
}
