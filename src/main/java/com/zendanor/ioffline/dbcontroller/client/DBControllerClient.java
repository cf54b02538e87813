/*
 * Keeps one process-wide Storage, created on the first getStorage call from StorageFactory and
 * returned from the cache afterwards, plus a single static change-listener slot.
 */
package com.zendanor.ioffline.dbcontroller.client;

import android.content.Context;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.dao.StorageFactory;

public class DBControllerClient implements Storage.DBChangeListener {
    private static Storage.DBChangeListener mDataChangeListener;
    private Context mContext;
    static Storage mStorage;

    public static void registerDBChangeListener(Storage.DBChangeListener dataChangeListener) {
        // Only one listener is held, so registering again replaces the previous one.
        mDataChangeListener = dataChangeListener;
    }

    public static void unregisterDBChangeListener() {
        mDataChangeListener = null;
    }

    public static Storage getStorage(Context context) {

        if (null == mStorage)

        {
            mStorage = StorageFactory.getInstance(context).getStorage();
            return mStorage;
        } else {
            return mStorage;
        }
    }

    private DBControllerClient() {
    }

    @Override
    public void onDataBaseChange() {
        getStorage(mContext);


    }
}
