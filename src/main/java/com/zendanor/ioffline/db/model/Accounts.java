/*
 * Names the accounts table and its columns and builds content URIs under the authority
 * com.zendanor.ioffline.db, either for the whole table or for one row chosen by id or by name.
 */
package com.zendanor.ioffline.db.model;

import android.content.ContentResolver;
import android.net.Uri;

public class Accounts {

    public static final String TABLE_NAME				=	"accounts";
    public static final String	ACCOUNT_ID			=	"accountId";
    public static final String	ACCOUNT_NAME		=	"accountName";
    public static final String	DESCRIPTION			=	"description";
    public static final String	PORTAL_URL			=	"portalUrl";
    public static final String	LOGO_URL			=	"logoUrl";
    public static final String	USER_NAME			=	"userName";
    public static final String	USER_ID				=	"userId";
    public static final String	IS_LOGGED_IN		=	"isLoggedIn";
    public static final String  LAST_UPDATED=	"lastUpdated";
    public static final String  PASSCODE	=		"passCode";
    public static final String  INSIGHT_TENANTID	=		"insightsTenantId";
    public static final String  INSIGHT_SITEID	=		"insightsSiteId";
    public static final String	SYNC_STATUS			=	"syncStatus";
    public static final String	ENABLE_ACCOUNT		=	"enable";
    public static final String	ENCRYPTION_KEY		=	"encKey";

    public static final Uri CONTENT_URI =
            Uri.parse(ContentResolver.SCHEME_CONTENT+"://"+"com.zendanor.ioffline.db"+"/"+TABLE_NAME);
    public static Uri getAccountsIdUri(String accountId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT+"://"+"com.zendanor.ioffline.db"+"/"+TABLE_NAME+"/"+ACCOUNT_ID+"/"+accountId);
    }
    public static Uri getAccountsNameUri(String accountName)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT+"://"+"com.zendanor.ioffline.db"+"/"+TABLE_NAME+"/"+ACCOUNT_NAME+"/"+accountName);
    }
}
