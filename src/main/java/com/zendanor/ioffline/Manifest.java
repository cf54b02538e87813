package com.zendanor.ioffline;

/**
 * <p>
 * Class which holds the generated permission values
 * </p>
 */
public final class Manifest
{
	/**
	 * <p>
	 * Class which holds the permission id for media content control
	 * </p>
	 */
	public static final class permission
	{

		/**
		 * <p>
		 * Permission id for media content control
		 * </p>
		 */
		public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
	}
}
