/*
 * Counts launches and records the first launch time in GoogleVersionPreferences, and offers a
 * rating dialog once enough launches and days have passed, unless the user declined. show_dialog
 * stores the preferences in a static field that the dialog's decline button later reads, so
 * show_dialog has to run before showRateDialog is used on its own.
 */
package com.zendanor.ioffline.main.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class AppRating {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	private final static String APP_TITLE = "Ipublish central reader";
	private final static String APP_PNAME = "com.zendanor.ioffline";
	private static GoogleVersionPreferences mAppVersionPreferences = null;

	public static void show_dialog(final Context mContext) {

		mAppVersionPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(mContext);
		if (mAppVersionPreferences.getDontShowAgain(false)) {
			return;
		}

		// The count is read before it is incremented, so the comparison below uses the old value:
		// the first call reads 0 and stores 1, and the dialog first becomes possible on the eighth
		// call, which reads 7.
		long launch_count = mAppVersionPreferences.getLaunchCount(0L);
		// Increment launch counter
		mAppVersionPreferences.setLaunchCount(launch_count + 1);

		// Get date of first launch
		Long date_firstLaunch = mAppVersionPreferences.getLaunchDate(0L);
		// Zero means no first launch time has been stored yet.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			mAppVersionPreferences.setLaunchDate(date_firstLaunch);
		}

		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Three days is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, well inside int range before
			// it is added to the long.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext);

			}
		}

	}

	public static void showRateDialog(final Context mContext) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + APP_TITLE);

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContext);
		tv.setText("If you enjoy using "
				+ APP_TITLE
				+ ", please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText("Rate " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The store URI is built from the running package name, not from APP_PNAME.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ mContext.getPackageName())));
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With the flag stored, every later show_dialog call returns at its first check.
				mAppVersionPreferences.setDontShowAgain(true);
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
	}

}
