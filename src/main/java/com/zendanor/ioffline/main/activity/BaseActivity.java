/*
 * Base of the shelf screens. It wires the activity lifecycle to abstract hooks: onCreate stores
 * the context and a bookstore controller, then calls createView(Bundle), while resume, pause and
 * destroyView follow the matching callbacks. Subclasses also receive shelf, sort, category and
 * sync callbacks through the abstract methods.
 */
package com.zendanor.ioffline.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.commons.autosync.SyncListener;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubselection.ui.ActionItem;

/**
 * Base of the shelf screens: holds the context and bookstore controller, forwards the lifecycle
 * to createView, resume, pause and destroyView, and takes shelf, sort and sync callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity implements SyncListener {

	protected Context context;
	protected Controller mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before createView so subclasses can use it from their first line.
		context = this;
		mController = DBControllerFactory.getDBController(2, this);
		// Runs after the controller exists, so createView may query the database.
		createView(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	@Override
	protected void onPause() {
		// The subclass pauses before the framework does, and in onDestroy it cleans up while the
		// activity is still whole.
		pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		destroyView();
		super.onDestroy();
	}

	public static boolean isTabletDevice(Activity activity) {
		// Keeps only the size bits of screenLayout, so LARGE and XLARGE count as tablets, while
		// SMALL and NORMAL do not.
		return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	protected abstract void createView(Bundle savedInstanceState);

	/**
	 * The lifecycle here calls only the Bundle overload.
	 */
	public abstract void createView();

	protected abstract void resume();

	public abstract void pause();

	protected abstract void destroyView();

	public abstract void deleteDownloaded();

	public abstract void onSelectShelf(ActionItem actionItem, int btnPosition);

	public abstract void onSelectSort(ActionItem actionItem, int btnPosition, String btnTitle);

	public abstract void onSelectCatagory(ActionItem actionItem, int btnPosition);

	public abstract void onOrientationChange(ActionItem actionItem, int btnPosition, String btnTitle);

	public abstract void onUpdateShelfName(String shelfName);
}
