package com.zendanor.client.android.bookstore;

import com.zendanor.ioffline.sdk.listener.SyncListener;

/**
 * This interface declares the sync operations for the catalog, categories and bookshelf
 */
public interface AllSync {
    /**
     * Each sync reports progress and results through the given listener.
     */
    public void doSyncCatalog(SyncListener syncListener);

    public void doSyncCategories(SyncListener syncListener);

    public void doSyncMybookshelf(SyncListener syncListener);

}
