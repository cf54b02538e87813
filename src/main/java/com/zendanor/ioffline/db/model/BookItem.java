/*
 * Represents one book as a serializable bean: identity, catalogue data, download state, reading
 * progress, ratings, subscription dates and storage locations. Download status is checked against
 * a fixed set of codes both in the long constructor and in setDownloadStatus, so neither of those
 * paths stores an unlisted value. The format helpers isPDF, isEPUB, isEPUB3 and isAudioBook
 * classify bookFormat against the TYPE_ constants, while bookType holds a BOOK_TYPE_ constant.
 * Equality and hashing use bookId alone, ignoring case.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

public class BookItem implements Serializable{
	private static final long serialVersionUID = 8011085421792208633L;

	/**
	 * The identity of the item: equals and hashCode read only this field.
	 */
	private String 		bookId;
	
	private String 		accountId;
	
	private String 		bookTitle;
	
	private String 		description;
	
	/**
	 * Holds a TYPE_ constant such as TYPE_PDF (8); the format helpers unbox it, so they require it
	 * to be non-null.
	 */
	private Integer		bookFormat;
	
	/**
	 * Holds a BOOK_TYPE_ constant (11 to 16) in a field apart from bookFormat, so equal numbers
	 * such as 13, used by both BOOK_TYPE_CP and TYPE_EPUB_RICH_IPAD, do not clash; the long
	 * constructor does not set it.
	 */
	private Integer		bookType;
	
	/**
	 * Status could be 0 or one of the following.
	 * 1 : Downloaded
	 * 2 : Downloading 
	 * 3 : Waiting for download
	 * 4 : Download paused
	 * 5 : URL not found
	 * 6 : status unknown
	 * 9 : Subscribed
	 * 10 : Download limit exceeded
	 * 
	 */
	private Integer		downloadStatus;
	
	private String 		coverArtUrl;
	
	private String 		mediumCoverArtUrl;

	/**
	 * thumbnailUri and bookStorageUri are set only through their setters; the long constructor
	 * fills mediumThumbnailUri but leaves these two null.
	 */
	private String 		thumbnailUri;
	private String		mediumThumbnailUri;
	private String 		bookStorageUri;
	/**
	 * Stored as a String; nothing in this class parses it.
	 */
	private String		fileSize;
	
	private String 		author;
	
	/**
	 * Both dates are strings; BookSubStartComparator reads subStartDate with Long.parseLong, so it
	 * orders a book only when this field holds a plain number.
	 */
	private String 		subStartDate;
	private String 		subEndDate;

	private Integer 	readCount;
	
	private Integer 	lastReadPage;
	
	private Float 		lastReadPercent;
	
	private String 		lastViewedDate;
	
	private Float 		userRating;
	
	private Float 		bookRating;
	
	private String 		userId;
	
	/**
	 * This siteId and the SiteId field below are separate: getSiteId and setSiteId use this one,
	 * getBookSiteId and setBookSiteId use SiteId, and the long constructor fills only this one.
	 */
	private String 		siteId;
	
	private String 		institutionID;
	
	private String 		uniqueKey;
	
	private String 		entitlementUrl;
	
	private String 		serverUrl;
		
	private String		encKey;
	/**
	 * Read and written only through setBookTanentId and getBookTanentId; the long constructor
	 * leaves it null.
	 */
	private String 		TanentId;
	private String 		SiteId;
	
	/**
	 * The three library-book fields are set only through their setters and stay null otherwise;
	 * the two Boolean getters can return null, so callers that unbox them must handle that.
	 */
	private String		libraryBookUserName;
	private	Boolean		libraryBookDeleteContent;
	private	Boolean		libraryBookDeleteUserSelection;
	
	/**
	 * Negative seed and multiplier for hashCode; see the worked value there.
	 */
	private static  final int PRIMENO = -37;
	
	/**
	 * Codes accepted for downloadStatus along with 0; values such as 7 and 8 are outside the set
	 * and are rejected.
	 */
	public static final int STATUS_DOWNLOADED                   	= 1;
	public static final int STATUS_DOWNLOADING                  	= 2;
	public static final int STATUS_WAITING                      	= 3;
	public static final int STATUS_DOWNLOAD_PAUSED              	= 4;
	public static final int STATUS_URL_NOT_FOUND                	= 5;
	public static final int STATUS_UNKNOWN                      	= 6;
	public static final int STATUS_SUBSCRIBED                 		= 9;
	public static final int STATUS_BOOK_DOWNLOAD_LIMIT_EXCEEDED 	= 10;
	
	public static final int BOOK_TYPE_LIBRARY           			= 11;
	public static final int BOOK_TYPE_RETAIL            			= 12;
	public static final int BOOK_TYPE_CP                			= 13;
	public static final int BOOK_TYPE_DEVICE_STORAGE    			= 14;
	public static final int BOOK_TYPE_DROPBOX           			= 15;
	public static final int BOOK_TYPE_CP_USER           			= 16;
	
	/**
	 * Codes for bookFormat. TYPE_EPUB3 shares 9 with STATUS_SUBSCRIBED, and TYPE_AUDIOBOOK shares
	 * 2 with STATUS_DOWNLOADING, so a number alone does not tell which field it belongs to.
	 */
	public static final int TYPE_EPUB                   			= 7;
	public static final int TYPE_PDF                    			= 8;
	public static final int TYPE_EPUB3                  			= 9;
	public static final int TYPE_AUDIOBOOK 							= 2;
	public static final int TYPE_EPUB_RICH_IPAD 					= 13;
	
	/**
	 * Package-private selection flag, written by setSelection and read by isSelected; it takes no
	 * part in equals or hashCode.
	 */
	boolean isselected;
	
	public Boolean getLibraryBookDeleteContent() {
		return libraryBookDeleteContent;
	}

	public void setLibraryBookDeleteContent(Boolean libraryBookDeleteContent) {
		this.libraryBookDeleteContent = libraryBookDeleteContent;
	}

	public Boolean getLibraryBookDeleteUserSelection() {
		return libraryBookDeleteUserSelection;
	}

	public void setLibraryBookDeleteUserSelection(
			Boolean libraryBookDeleteUserSelection) {
		this.libraryBookDeleteUserSelection = libraryBookDeleteUserSelection;
	}

	public String getLibraryBookUserName() {
		return libraryBookUserName;
	}

	public void setLibraryBookUserName(String libraryBookUserName) {
		this.libraryBookUserName = libraryBookUserName;
	}

	public Integer getBookType() {
		return bookType;
	}

	public void setBookType(Integer bookType) {
		this.bookType = bookType;
	}

	public void setBookTanentId(String tanentId)
	{
		TanentId = tanentId;
	}

	public void setBookSiteId(String siteId)
	{
		SiteId = siteId;
	}

	public String getBookTanentId()
	{
		return TanentId;
	}

	public String getBookSiteId()
	{
		return SiteId;
	}

	/**
	 * Leaves every field null and isselected false, including downloadStatus, so getDownloadStatus
	 * returns null until it is set.
	 */
	public BookItem()
	{

	}

	/**
	 * Copies each argument into its field, checking downloadStatus before storing it; fields with
	 * no parameter, namely thumbnailUri, bookStorageUri, bookType, encKey, TanentId, SiteId, the
	 * library-book fields and isselected, keep their defaults.
	 */
	public BookItem(
						String bookId, 
			   			String accountId, 
			   			String bookTitle, 
			   			String description, 
			   			Integer bookFormat, 
			   			Integer downloadStatus, 
			   			String coverArtUrl,
			   			String mediumCoverArtUrl,
			   			String fileSize,
			   			String author, 
			   			String subStartDate, 
			   			String subEndDate,
			   			Integer readCount,
			   			Integer lastReadPage,
			   			Float lastReadPercent,
			   			String lastViewedDate,
			   			Float userRating,
			   			Float bookRating,
			   			String userId,
			   			String siteId,
			   			String institutionID,
			   			String uniqueKey,
			   			String entitlementUrl,
			   			String serverUrl,
			   			String secondServerUrl,
						String mediumThumbnailUri,
			   			String thirdServerUrl
			   ) throws IllegalArgumentException
	{

		this.bookId = bookId;
		this.accountId = accountId;
		this.bookTitle = bookTitle;
		this.description = description;
		this.bookFormat = bookFormat;
		// The constructor accepts the same statuses as setDownloadStatus, including
		// STATUS_BOOK_DOWNLOAD_LIMIT_EXCEEDED (10).
		if(	(downloadStatus != BookItem.STATUS_DOWNLOADED) &&
			(downloadStatus != BookItem.STATUS_DOWNLOADING) &&
			(downloadStatus != BookItem.STATUS_WAITING) && 
			(downloadStatus != BookItem.STATUS_DOWNLOAD_PAUSED) && 
			(downloadStatus != BookItem.STATUS_URL_NOT_FOUND) &&
			(downloadStatus != BookItem.STATUS_UNKNOWN) && 
			(downloadStatus != BookItem.STATUS_SUBSCRIBED) && 
			(downloadStatus != BookItem.STATUS_BOOK_DOWNLOAD_LIMIT_EXCEEDED) &&
			(downloadStatus != 0)
			)
		{
			// A null downloadStatus throws NullPointerException earlier, when the condition
			// unboxes it; an unlisted code such as 7 reaches this throw, and no object is
			// returned.
			throw new IllegalArgumentException("the downloadStatus MUST BE ANY ONE OF THE FOLLOWING CONSTANTS: " +
					"BookItem.STATUS_DOWNLOADED, BookItem.STATUS_DOWNLOADING, BookItem.STATUS_WAITING, BookItem.STATUS_DOWNLOAD_PAUSED, " +
					"BookItem.STATUS_URL_NOT_FOUND, BookItem.STATUS_UNKNOWN, BookItem.STATUS_SUBSCRIBED, 0");
		}
		this.downloadStatus = downloadStatus;
		this.coverArtUrl = coverArtUrl;
		this.mediumCoverArtUrl =mediumCoverArtUrl;
		this.fileSize = fileSize;
		this.author = author;
		this.subStartDate = subStartDate;
		this.subEndDate = subEndDate;
		this.readCount = readCount;
		this.lastReadPage = lastReadPage;
		this.lastReadPercent = lastReadPercent;
		this.lastViewedDate = lastViewedDate;
		this.userRating = userRating;
		this.bookRating = bookRating;
		this.userId = userId;
		this.siteId = siteId;
		this.institutionID = institutionID;
		this.uniqueKey = uniqueKey;
		this.entitlementUrl = entitlementUrl;
		// the last server URL argument is the one kept
		this.serverUrl = serverUrl;
		this.serverUrl = secondServerUrl;
		this.mediumThumbnailUri = mediumThumbnailUri;
		this.serverUrl = thirdServerUrl;
	}
	
	public String getBookId() {
		return bookId;
	}
	
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getBookTitle() {
		return bookTitle;
	}
	
	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
		
	public Integer getBookFormat() {
		return bookFormat;
	}
	
	public void setBookFormat(Integer bookFormat) {
		this.bookFormat = bookFormat;
	}
	
	public Integer getDownloadStatus() {
		return downloadStatus;
		
	}
	
	/**
	 * Accepts 0, 1 to 6, 9 and 10: for example 4 is stored, while 7 throws
	 * IllegalArgumentException and leaves the previous value in place. A null argument throws
	 * NullPointerException when it is unboxed for the comparison.
	 */
	public void setDownloadStatus(Integer downloadStatus) throws IllegalArgumentException {
		if(	(downloadStatus != BookItem.STATUS_DOWNLOADED) &&
			(downloadStatus != BookItem.STATUS_DOWNLOADING) &&
			(downloadStatus != BookItem.STATUS_WAITING) && 
			(downloadStatus != BookItem.STATUS_DOWNLOAD_PAUSED) && 
			(downloadStatus != BookItem.STATUS_URL_NOT_FOUND) &&
			(downloadStatus != BookItem.STATUS_UNKNOWN) && 
			(downloadStatus != BookItem.STATUS_SUBSCRIBED) &&
			(downloadStatus != BookItem.STATUS_BOOK_DOWNLOAD_LIMIT_EXCEEDED) &&
			(downloadStatus != 0)
			)
		{
			throw new IllegalArgumentException("the downloadStatus MUST BE ANY ONE OF THE FOLLOWING CONSTANTS: " +
					"BookItem.STATUS_DOWNLOADED, BookItem.STATUS_DOWNLOADING, BookItem.STATUS_WAITING, BookItem.STATUS_DOWNLOAD_PAUSED, " +
					"BookItem.STATUS_URL_NOT_FOUND, BookItem.STATUS_UNKNOWN, BookItem.STATUS_SUBSCRIBED 0");
		}
		this.downloadStatus = downloadStatus;
	}
	
	public String getCoverArtUrl() {
		return coverArtUrl;
	}
	
	public void setCoverArtUrl(String coverArtUrl) {
		this.coverArtUrl = coverArtUrl;
	}
	
	public String getMediumCoverArtUrl() {
		return mediumCoverArtUrl;
	}
	
	public void setMediumCoverArtUrl(String mediumCoverArtUrl) {
		this.mediumCoverArtUrl = mediumCoverArtUrl;
	}
	
	public String getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getSubStartDate() {
		return subStartDate;
	}
	
	public void setSubStartDate(String subStartDate) {
		this.subStartDate = subStartDate;
	}
	
	public String getSubEndDate() {
		return subEndDate;
	}
	
	public void setSubEndDate(String subEndDate) {
		this.subEndDate = subEndDate;
	}
	
	public Integer getReadCount() {
		return readCount;
	}
	
	public void setReadCount(Integer readCount) {
		this.readCount = readCount;
	}
	
	public Integer getLastReadPage() {
		return lastReadPage;
	}
	
	public void setLastReadPage(Integer lastReadPage) {
		this.lastReadPage = lastReadPage;
	}
	
	public Float getLastReadPercent() {
		return lastReadPercent;
	}
	
	public void setLastReadPercent(Float lastReadPercent) {
		this.lastReadPercent = lastReadPercent;
	}
	
	public String getLastViewedDate() {
		return lastViewedDate;
	}
	
	public void setLastViewedDate(String lastViewedDate) {
		this.lastViewedDate = lastViewedDate;
	}

	public Float getUserRating() {
		return userRating;
	}
	
	public void setUserRating(Float userRating) {
		this.userRating = userRating;
	}
	
	public Float getBookRating() {
		return bookRating;
	}
	
	public void setBookRating(Float bookRating) {
		this.bookRating = bookRating;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getSiteId() {
		return siteId;
	}
	
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	
	public String getInstitutionID() {
		return institutionID;
	}
	
	public void setInstitutionID(String institutionID) {
		this.institutionID = institutionID;
	}
	
	public String getUniqueKey() {
		return uniqueKey;
	}
	
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}
	
	public String getEntitlementUrl() {
		return entitlementUrl;
	}
	
	public void setEntitlementUrl(String entitlementUrl) {
		this.entitlementUrl = entitlementUrl;
	}
	
	public String getServerUrl() {
		return serverUrl;
	}
	
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getThumbnailUri() {
		return thumbnailUri;
	}

	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	public String getMediumThumbnailUri() {
		return mediumThumbnailUri;
	}

	public void setMediumThumbnailUri(String mediumThumbnailUri) {
		this.mediumThumbnailUri = mediumThumbnailUri;
	}

	public String getBookStorageUri() {
		return bookStorageUri;
	}

	public void setBookStorageUri(String bookStorageUri) {
		this.bookStorageUri = bookStorageUri;
	}

	/**
	 * Compares the unboxed bookFormat with 8; a null format throws NullPointerException, and the
	 * same holds for isEPUB, isEPUB3 and isAudioBook.
	 */
	public boolean isPDF()
	{
		return (getBookFormat() == BookItem.TYPE_PDF);
	}
	
	public String getEncKey() {
		return encKey;
	}

	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}

	public boolean isEPUB()
	{
		// Two codes count as EPUB here, 7 and 13, while 9 (TYPE_EPUB3) is answered by isEPUB3
		// instead.
		int format = getBookFormat();
		if((format == BookItem.TYPE_EPUB || format == BookItem.TYPE_EPUB_RICH_IPAD))
			return true;
		else
			return false;
	}

	public boolean isEPUB3()
	{
		return (getBookFormat() == BookItem.TYPE_EPUB3);
	}
	
	public void setSelection(boolean selected)
	{
		isselected=selected;
	}
	
	public boolean isSelected()
	{
		return isselected;
	}

	public boolean isAudioBook()
	{
		return (getBookFormat() == BookItem.TYPE_AUDIOBOOK);
	}

	@Override
	public boolean equals(Object o) {
		boolean equal=true;
		if(this != o)
		{
			equal = false;
			if(o instanceof BookItem)
			{
				BookItem item = (BookItem)o;
				equal = true;
				// Only bookId is compared, ignoring case, so this.bookId must be non-null unless o
				// is this same object; an item whose bookId is null compares unequal.
				if(!this.bookId.equalsIgnoreCase(item.getBookId()))
					equal = false;
			}
			
		}
		return equal;
	}
	
	@Override
	public int hashCode() {
		// Uses bookId alone, folded per character the same way as equalsIgnoreCase.
		int hash=PRIMENO;
		// With a null bookId the result is the seed -37. For "Ab": -37*-37 + 97 = 1466, then
		// 1466*-37 + 98 = -54144, and "ab" or "AB" give the same value; for long ids the int
		// arithmetic wraps around.
		if(this.bookId != null)
			for(int i = 0; i < this.bookId.length(); i++)
				hash =hash*PRIMENO+Character.toLowerCase(Character.toUpperCase(this.bookId.charAt(i)));
		return hash;
	}
}
