/*
 * Callbacks through one account's sync. SyncHandler delivers start, error and complete on the main
 * thread, and never progress.
 */
package com.zendanor.ioffline.commons.autosync;

import com.zendanor.ioffline.db.model.Account;

public interface SyncListener {

    public void onSyncStarted( Account account );

    public void onSyncError( Account account, int errorcode );

    public void onSyncProgress( Account account , int progress);

    public void onSyncComplete( Account account );
}
