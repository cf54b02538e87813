/*
 * Keeps one shared factory that lazily builds a single SqliteStorageImpl-backed Storage from the
 * current Context.
 */
package com.zendanor.client.android.bsa.dao;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;

public class StorageFactory {

	private Context context;

	private Storage storage;

	private static StorageFactory factory;

	private StorageFactory(Context context) {

		this.context = context;

	}

	public void updateContext(Context context) {

		this.context = context;

	}

	/**
	 * Only the first call creates the factory. Later calls just replace its Context, which matters
	 * only while the storage is not yet built.
	 */
	public static StorageFactory getInstance(Context context) {

		if (factory == null) {

			factory = new StorageFactory(context);
		} else {

			factory.updateContext(context);

		}
		return factory;
	}

	public Storage getStorage() {

		if (storage == null) {

			try {
				// Any exception here is swallowed and storage stays null, so this call returns
				// null and the next call tries again.
				storage = new SqliteStorageImpl(context, context.getContentResolver());
			} catch (Exception e) {
			}

		}

		return storage;
	}

}
