package com.zendanor.ioffline.db.model;

public interface BooksInterface {
	/**
	 * Changing this string moves every CONTENT_URI and every filter URI in the package at once.
	 */
	String AUTHORITY = "com.zendanor.ioffline.db";
	

//	Books
	String BOOK_ID = "bookId"; 
	String SITE_ID = "siteId"; 
	String BOOK_TITLE = "bookTitle"; 
	String BOOK_TYPE = "bookType";
	String COVER_ART_URL = "coverArtUrl"; 
	String MEDIUM_COVER_ART_URL = "mediumCoverArtUrl"; 
	String THUMBNAIL_URI = "thumbnailUri"; 
	String MEDIUM_THUMBNAIL_URI = "mediumThumbnailUri";
	String BOOK_FORMAT = "bookFormat"; 
	String SUB_START_DATE = "subStartDate"; 
	String SUB_END_DATE = "subEndDate"; 
	String FILE_SIZE = "fileSize"; 
	String SERVER_URL = "serverUrl"; 
	String ENCRYPTION_KEY = "encKey"; 
	String INSTITUTION_ID = "institutionID";
	String BOOK_STORAGE_URI = "bookStorageUri";
	String DESCRIPTION = "description";
	String AUTHOR = "author";
	String BOOK_RATING = "bookRating";
	String USER_RATING = "userRating";
	String READ_COUNT = "readCount";
	String LAST_READ_PAGE = "lastReadPage";
	String LAST_READ_PERCENT = "lastReadPercent";
	String DOWNLOAD_STATUS = "downloadStatus";
	String ENTITLEMENT_URL = "entitlementUrl";
	String UNIQUE_KEY = "uniqueKey";
	/**
	 * Categories.ACCOUNT_ID uses this same string, but CategoryToBook uses account_id and
	 * OfflineConfiguration uses accountId, so a column name can't be copied from one table to
	 * another.
	 */
	String ACCOUNT_ID = "account_Id";
	String USER_ID = "userId";
	String BOOK_tanentID_CP = "insightsTenantId";
	String BOOK_siteID_CP = "insightsSiteId";
	String LIBRARY_BOOK_DELETE_CONTENT = "libBookDelete";
	String LIBRARY_BOOK_USER_DISPLAYNAME = "libUserDisplayName";
	String LIBRARY_BOOK_DELETE_USER_SELECTION = "libDeleteUserSelection";
	String LAST_VIEWED_DATE="lastViewedDate";

}
