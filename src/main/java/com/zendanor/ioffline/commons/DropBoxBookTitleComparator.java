/*
 * Orders Dropbox file entries by file name, ignoring case, so lists can be sorted alphabetically.
 */
package com.zendanor.ioffline.commons;

import com.zendanor.ioffline.sdk.eservice.dropbox.DropboxFileModel;

import java.util.Comparator;

/**
 * <p>
 * Comparator Class, for Comparing the DropboxBooks based on their Titles
 * </p>
 */
public class DropBoxBookTitleComparator implements Comparator<DropboxFileModel> {

    @Override
    public int compare(DropboxFileModel o1, DropboxFileModel o2) {
        if(o1.getFileName()!= null &&  o2.getFileName()!=null ){
            return o1.getFileName().compareToIgnoreCase(o2.getFileName());
        }else {
            // A null name sorts before any non-null name, and two null names compare equal.
            return o1.getFileName() == null ? (o2.getFileName() == null ? 0 : -1) : 1;
        }
    }
}
