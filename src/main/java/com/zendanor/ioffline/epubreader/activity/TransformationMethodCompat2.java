package com.zendanor.ioffline.epubreader.activity;

/**
 * Adds control over whether the transformation may change the text length.
 */
public interface TransformationMethodCompat2 extends TransformationMethodCompat
{
	/**
	 * Sets whether the transformation may change the length of the text.
	 *
	 * @param allowLengthChanges whether length changes are allowed.
	 */
	void setLengthChangesAllowed(boolean allowLengthChanges);
}
