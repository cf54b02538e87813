/*
 * Contract to start or abort the sync of one account, with a flag for background runs.
 */
package com.zendanor.ioffline.commons.autosync;

import com.zendanor.ioffline.db.model.Account;

public interface ISync {

    public void doSync( Account account, boolean isBackground );
    
    public void abortSync( Account account );
}
