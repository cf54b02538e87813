/*
 * Static helpers for the reader screens and book storage: window brightness, dialog size, a custom
 * toast, USB detection, book folder paths and device ids. Shared static state ties them together:
 * one Toast reused by every showToast overload, one layoutParams written by the window helpers,
 * and the download path, which each path method rebuilds from the context before use. Books are
 * sorted by account id, where "0" marks CP books, "-37" marks Dropbox books and any other id marks
 * a retail account with its own subfolder.
 */
package com.zendanor.ioffline.main.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.BookItem;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
  * This class is use to perfrom small related operation 
  * 1. getDefaultDownlaodpath, 2. getUniqueAndroid Id 3. getUniqueBook Id
  *
 */
public class Utility {

	/**
	 * Created from the application context on the first showToast call and reused afterwards, so
	 * settings made by one call, such as centered gravity, stay for later calls.
	 */
	static Toast toast;
	static WindowManager.LayoutParams layoutParams;
	private static final String TAG = Utility.class.getSimpleName();
	/**
	 * Every method here that reads this first replaces it with the app's external files folder
	 * plus "book".
	 */
	private static String DEFUALT_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separatorChar
			+ "book";

	public static void setBrightness(Activity ctx, Intent intent) {

		float brightness = ReaderConstants.getBrightness();

		layoutParams = ctx.getWindow().getAttributes();
		// A stored level below the minimum is raised to it, so 0.1, or the untouched default of 0,
		// becomes 0.2, while 0.5 is kept.
		if (brightness < ReaderConstants.MIN_BRIGHTNESS) {
			brightness = ReaderConstants.MIN_BRIGHTNESS;
		}
		layoutParams.screenBrightness = brightness;

		ctx.getWindow().setAttributes(layoutParams);

	}

	/** This function will return the brightness level of the devices **/
	public static float getDeviceBrightness(Activity ctx) {
		float brightnessLevel = 0;
		try {
			// The system setting runs from 0 to 255 and is scaled to 0 to 1, so 128 gives about
			// 0.502; if the setting is missing the level is -1.
			brightnessLevel = android.provider.Settings.System.getInt(
					ctx.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255f;

		} catch (Settings.SettingNotFoundException e1) {
			brightnessLevel = -1;
			e1.printStackTrace();
		}

		SharedPreferences pref = ctx.getSharedPreferences(
				ReaderConstants.PREFS_BRIGHTNESS, Context.MODE_PRIVATE);
		if (Logger.isDebugLevel()) {
			Log.i("", "brightnessLevel from getDeviceBrightness"
					+ pref.getFloat(ReaderConstants.PREFS_BRIGHTNESS_LEVEL,
							brightnessLevel));
		}
		// A level saved in preferences wins; the system level is used only when that key is
		// absent.
		return pref.getFloat(ReaderConstants.PREFS_BRIGHTNESS_LEVEL,
				brightnessLevel);
	}

	public static int[] setDialogDimention(Context ctx, Activity activity) {

		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		layoutParams = activity.getWindow().getAttributes();
		int[] dimension = new int[] { 0, 0 };
		int w = 0;
		// Outside rotations 0 and 180 the base is half the width, otherwise half the height; on a
		// 1080x1920 portrait screen w is 960 and h is 316 (960 x 0.33 = 316.8, truncated).
		if (display.getRotation() != Surface.ROTATION_0
				&& display.getRotation() != Surface.ROTATION_180)
			w = (int) (display.getWidth() * 0.5);
		else
			w = (int) (display.getHeight() * 0.5);
		int h = (int) (w * 0.33);

		if (Logger.isDebugLevel()) {

			Log.i("TestDialogWidth", "width" + w + "height" + h
					+ "orientation" + display.getOrientation());
		}
		dimension[0] = w;
		dimension[1] = h;
		return dimension;

	}

	public static View getToastView(Activity ctx, String message) {
		LayoutInflater inflater = ctx.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) ctx.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);

		return layout;
	}

	public static void showToast(Activity ctx, String info, int duration) {
		// With no toast yet, one is created and the method calls itself once, and that call takes
		// this branch.
		if (toast != null) {
			toast.setView(Utility.getToastView(ctx, info));
			toast.setDuration(duration);
			toast.show();
		} else {
			toast = new Toast(ctx.getApplicationContext());
			showToast(ctx, info, duration);
		}
	}

	public static void showToast(Activity ctx,
			int resID, int duration) {
		if (toast != null) {

			String info = ctx.getApplicationContext().getResources()
					.getString(resID);
			toast.setView(Utility.getToastView(ctx, info));

			toast.setDuration(duration);
			// Only this overload sets gravity, and because the toast is shared the centering stays
			// for later calls of the other overloads.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else {
			toast = new Toast(ctx.getApplicationContext());
			showToast(ctx, resID, duration);

		}
	}

	public static void showToast(Dialog ctx, int resID, int duration) {
		// The dialog needs an owner activity, since parent is used without a null check.
		Activity parent = ctx.getOwnerActivity();

		if (toast != null) {

			String info = parent.getApplicationContext().getResources()
					.getString(resID);
			toast.setView(Utility.getToastView(parent, info));

			toast.setDuration(duration);
			toast.show();
		} else {
			toast = new Toast(parent.getApplicationContext());
			showToast(parent, resID, duration);

		}
	}

	public static boolean checkUsbConnectedToDevice(Context ctx) {

		UsbManager usbManager = (UsbManager) ctx
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		return deviceList != null && !deviceList.isEmpty();

	}

	public static void createNoMediaFileForDownloadDirectory(Context ctx) {
		// getExternalFilesDir returns null when external storage is unavailable, which would throw
		// here.
		DEFUALT_DOWNLOAD_PATH=ctx.getExternalFilesDir(null).getPath()
				+ File.separatorChar + "book";
				
		// A .nomedia file tells the media scanner to skip the folder; if the book folder does not
		// exist yet, createNewFile throws and the error is only printed.
		File f = new File(DEFUALT_DOWNLOAD_PATH + File.separator+".nomedia");
		if(!f.exists())
		{
			try {
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	public static String getExtractedBookPath(BookItem bkItem,Context ctx) {
		DEFUALT_DOWNLOAD_PATH=ctx.getExternalFilesDir(null).getPath()
				+ File.separatorChar + "book";
		if(Utility.isRetailUserBook(bkItem))
		{
			// For account "12" and book "77" this gives .../book/12/77; CP and Dropbox books give
			// .../book/77.
			return DEFUALT_DOWNLOAD_PATH + File.separator
									+ bkItem.getAccountId() + File.separator + bkItem.getBookId();
		}
		else
		{
		return DEFUALT_DOWNLOAD_PATH + File.separator + bkItem.getBookId();
		}
	}

	public static String getMigratedBookPath(BookItem bkItem,Context ctx) {
		DEFUALT_DOWNLOAD_PATH=ctx.getExternalFilesDir(null).getPath()
				+ File.separatorChar + "book";
		// The path never includes the account folder, whatever the account type.
		return DEFUALT_DOWNLOAD_PATH + File.separator + bkItem.getBookId();
	}

	
	public static String getBooksPathForAccount(String strAccountId,Context ctx) {
		DEFUALT_DOWNLOAD_PATH=ctx.getExternalFilesDir(null).getPath()
				+ File.separatorChar + "book";
		/*
		 * CP books (0) and Dropbox books (-37) sit directly under
		 * DEFUALT_DOWNLOAD_PATH; other accounts get their own folder.
		 */
		if (strAccountId.equals(Integer.toString(0))
				|| strAccountId.equals(Integer.toString(-37))) {
			return DEFUALT_DOWNLOAD_PATH;
		}

		// The id is compared without trimming here, unlike isCPBook, so " 0" gets its own folder
		// named " 0".
		return DEFUALT_DOWNLOAD_PATH + File.separator + strAccountId;

	}

	public static boolean isCPBook(BookItem bookItem) {
		// The account id is trimmed before comparing, so " 0 " counts as CP; a null id throws.
		return bookItem.getAccountId().trim().equals(Integer.toString(0)) ? true
				: false;

	}

	public static boolean isDropBoxBook(BookItem bookItem) {

		return bookItem.getAccountId().trim()
				.equals(Integer.toString(-37)) ? true : false;

	}

	public static boolean isRetailUserBook(BookItem bkItem) {
		return !isCPBook(bkItem) ? (!isDropBoxBook(bkItem) ? true : false)
				: false;
	}

	public static String generateRandomUUIDForBookContent() {
		UUID xyUUID = UUID.randomUUID();
		// Only the upper 64 bits are used, written as unsigned hex without leading zeros, so the
		// result has at most 16 characters.
		return Long.toHexString(xyUUID.getMostSignificantBits());
	}

	public static String getDefaultDownloadPath(Context ctx)
	{
		DEFUALT_DOWNLOAD_PATH=ctx.getExternalFilesDir(null).getPath()
				+ File.separatorChar + "book";
		return DEFUALT_DOWNLOAD_PATH;
	}
	
	public static String getUniqueAndroidId(Context ctx) {

		return Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}

	/**
	 * Check version of Android
	 * 
	 * @return return true for kitkat or above
	 */
	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static String getRootFolderPath(Context ctx) {
            // This is the app's private internal files folder, separate from the external "book"
            // folder used for downloads.
            ContextWrapper cw = new ContextWrapper(ctx);
            File directory = cw.getFilesDir();
        return directory.getPath();
	}
	

}
