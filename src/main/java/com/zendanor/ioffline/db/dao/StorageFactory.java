/*
 * Keeps one cached factory and, inside it, one lazily built SqliteStorageImpl. Each later
 * getInstance call swaps in the new context, and getStorage uses whatever context is current on
 * its first successful call.
 */
package com.zendanor.ioffline.db.dao;

import android.content.Context;
import android.util.Log;

import com.zendanor.ioffline.db.dao.impl.SqliteStorageImpl;

/**
 * 
 * Factory class to get the specific storage instance 
 *
 */


public class StorageFactory {

	private static final String TAG = StorageFactory.class.getSimpleName();

	private static StorageFactory factory = null;
	private Context context;
	private Storage storage;
	
	private StorageFactory(Context context) {

		this.context = context;
	}

	public void updateContext(Context context) {
		this.context = context;
	}

	public static StorageFactory getInstance(Context context) {

		if (factory == null) {
			factory = new StorageFactory(context);
		}

		else {
			// A storage already built keeps the context it was created with.
			factory.updateContext(context);
		}

		return factory;
	}

	public Storage getStorage() {
		
		if (storage == null) {
			
		try {
			
				storage = new SqliteStorageImpl(
						context.getContentResolver(), context);
				
			} catch (Exception e) {
				// On failure storage stays null, so this call returns null and the next call tries
				// again.
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ : "+ e.getMessage());
			}
		}

		return storage;
	}

}
