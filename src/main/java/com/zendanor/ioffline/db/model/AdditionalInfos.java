/*
 * Names the additionalInfos table of key and value rows per book and builds content URIs for all
 * rows, for one book's rows, or for one key of a book.
 */
package com.zendanor.ioffline.db.model;

import android.content.ContentResolver;
import android.net.Uri;

public class AdditionalInfos {
    public static final String TABLE_NAME				=	"additionalInfos";
    public static final String	BOOK_ID			=	"book_Id";
    public static final String	KEY	        	=	"key";
    public static final String	VALUE			=	"value";

    public static final Uri CONTENT_URI =
            Uri.parse(ContentResolver.SCHEME_CONTENT+"://"+"com.zendanor.ioffline.db"+"/"+TABLE_NAME);
    public static Uri getAdditionalInfosBookIdUri(String bookId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT+"://"+"com.zendanor.ioffline.db"+"/"+TABLE_NAME+"/bookId/"+bookId);
    }

    public static Uri getAdditionalInfosBookIdKeyUri(String bookId,String key)
    {
        // The path uses the literal segment bookId, not the book_Id column name; for book "b1" and
        // key "k" it yields .../additionalInfos/bookId/b1/key/k.
        return Uri.parse(ContentResolver.SCHEME_CONTENT+"://"+"com.zendanor.ioffline.db"+"/"+TABLE_NAME+"/bookId/"+bookId+"/key/"+key);
    }

}
