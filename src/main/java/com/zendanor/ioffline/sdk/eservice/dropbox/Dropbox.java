/*
 * Wraps a Dropbox API session for an Android context. The constructor builds the session from an
 * access-token pair saved in shared preferences and records whether it is linked. Callers then
 * walk a folder listing with getFilesFromApp to collect PDF and EPUB entries, and fetch one with
 * downloadDropboxfile. The token pair is kept with storeKeys and removed with clearKeys.
 */
package com.zendanor.ioffline.sdk.eservice.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dropbox {
    public static final String TAG = Dropbox.class.getSimpleName();
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    private static final String ACCOUNT_PREFS_NAME = "prefs";
    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	public DropboxAPI<AndroidAuthSession> mApi;
	private Context mActivity;
	private boolean mLoggedIn;
	/**
	 * Collects matches from getFilesFromApp; nothing here empties it, so each call appends to
	 * entries found by earlier calls.
	 */
	public List<DropboxFileModel> mDropboxBookSelection = new ArrayList<DropboxFileModel>();
	public static ArrayList<DropboxFileModel> arrayList = new ArrayList<DropboxFileModel>();
	public static HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
	DropboxFileModel object;
	boolean selection;
	String name;
	String path;
	String rev;
	String type;
	String size;
	private Controller mController;
	/**
	 * The session is built before the linked state is read, because that state depends on whether
	 * a stored token pair was found.
	 */
	public Dropbox(Context context){
	        this.mActivity = context;
	        mApi = new DropboxAPI<AndroidAuthSession>(buildSession());
	        setLoggedIn(mApi.getSession().isLinked());
	        mController = DBControllerFactory.getDBController(2, context);
	}

	   /**
	    * Reuses the saved key and secret when both exist, giving an already-linked session;
	    * otherwise the session starts with no token.
	    */
	   @SuppressWarnings("deprecation")
	   private AndroidAuthSession buildSession() {
	        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
	        AndroidAuthSession session;

	        String[] stored = getKeys();
	        if (stored != null) {
	            AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
	            session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
	        } else {
	            session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
	        }
	        return session;
	    }

	    /**
	     * Clears every entry in the prefs file, not only the two token keys.
	     */
	    @SuppressWarnings("deprecation")
	    public void clearKeys() {
	    	 SharedPreferences prefs = mActivity.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
	         SharedPreferences.Editor edit = prefs.edit();
	         edit.clear();
	         edit.commit();
	    }

	  
	/**
	 * Returns the key at index 0 and the secret at index 1, or null when either is missing, so a
	 * half-saved pair counts as none.
	 */
	@SuppressWarnings("deprecation")
	public String[] getKeys() {
        SharedPreferences prefs = mActivity.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
	    String key = prefs.getString(ACCESS_KEY_NAME, null);
	    String secret = prefs.getString(ACCESS_SECRET_NAME, null);
	    if (key != null && secret != null) {
	        String[] ret = new String[2];
	        ret[0] = key;
	        ret[1] = secret;
	        return ret;
	    } else {
	        return null;
	    }
	}

	/**
	 * Walks depth-first: each subdirectory is listed with a fresh metadata call (up to 1000
	 * children) and handled by a recursive call that adds to the same shared list, so its return
	 * value is not needed. An exception stops the walk and is only logged, so the list keeps what
	 * was found before it.
	 */
	public List<DropboxFileModel> getFilesFromApp(DropboxAPI.Entry dirent) {
		try {
			for (DropboxAPI.Entry ent : dirent.contents) { if(ent.isDir){
				getFilesFromApp(mApi.metadata("/" + ent.path + "/", 1000, null, true, null));
			}else{
				// Only the name's ending is checked, so a dotless name such as "notpdf" also
				// passes. The type is the text after the last dot, e.g. "a.epub" gives "epub",
				// while "notpdf" gives the whole name because lastIndexOf returns -1.
				if(ent.fileName().endsWith("pdf") ||ent.fileName().endsWith("epub") ) {
					mDropboxBookSelection.add(new DropboxFileModel(ent.rev,ent.fileName(),ent.path, ent.fileName().substring(ent.fileName().lastIndexOf(".") + 1),ent.size,ent.isDeleted));
				} 
			} 
			}
		} catch (Exception e) {
			Log.i(TAG,"Exception-------------- :"+e.getMessage());
		}
		return mDropboxBookSelection;
	}
	
	/**
	 * Copies the remote file in 1024-byte chunks to a file of the same name directly under
	 * /mnt/sdcard, e.g. "/Books/a.pdf" becomes "/mnt/sdcard/a.pdf"; the loop ends when read
	 * returns 0 or -1.
	 */
	public void downloadDropboxfile(String PATH) throws DropboxException, IOException {
		DropboxAPI.DropboxInputStream fd = mApi.getFileStream(PATH, null);
		File file = new File("/mnt/sdcard"+PATH.substring(PATH.lastIndexOf("/")));
		OutputStream os = new FileOutputStream(file);
		int n = -1;
		byte[] buffer = new byte[1024];
		while (0 < (n = fd.read(buffer))) {
			os.write(buffer, 0, n);
		}
		os.close();
		fd.close();
	}
	
	   @SuppressWarnings("deprecation")
	public void storeKeys(String key, String secret) {
	    	SharedPreferences prefs = mActivity.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
	        SharedPreferences.Editor edit = prefs.edit();
	        edit.putString(ACCESS_KEY_NAME, key);
	        edit.putString(ACCESS_SECRET_NAME, secret);
	        edit.commit();
	    }
	
	/**
	 * Local book rows are removed first, then the session is unlinked and the keys erased, so the
	 * next construction builds an unlinked session.
	 */
	public void logOut() {
		Log.i(TAG, "logOut--------------------- ");
		mController.deleteAllBooksForAccountFromBooksTable("-37");
		mApi.getSession().unlink();
		clearKeys();
		setLoggedIn(false);
	}

	public void setLoggedIn(boolean loggedIn) {
		mLoggedIn = loggedIn;
	}

	public boolean getLoggedIn(){
		return mLoggedIn;
	}

	public void showToast(String msg) {
		Toast error = Toast.makeText(mActivity, msg,
				Toast.LENGTH_LONG);
		error.show();
	}
	
	

}
