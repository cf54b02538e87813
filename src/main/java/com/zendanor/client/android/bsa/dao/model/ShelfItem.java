/*
 * Describes one book on a user's shelf, with download, subscription and reading details, library
 * deletion flags and format and ownership codes, on top of what CatalogItem supplies. Format
 * checks and the file name come from the inherited getFormat and getId, compared against the TYPE
 * constants. Sync state is a version counter that setSynced bumps or clears and isSynched tests.
 * An item is either built empty and filled by setters, or rebuilt from an Android Parcel whose
 * values must appear in exactly the order the Parcel constructor reads them.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.os.Parcel;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ShelfItem extends CatalogItem implements Serializable {

    /**
     * Java serialization checks this value on read, and fields inherited from CatalogItem are
     * written only if CatalogItem itself implements Serializable.
     */
    private static final long serialVersionUID = 2808734103986594543L;
    private String userId;
    private String downloadDate;
    private String subscriptionStartDate;
    private String subscriptionEndDate;
    private int readCount;
    private int readStatus;
    /**
     * This int is separate from the boxed lastReadPage below. The two names differ only in the
     * case of one letter and have separate accessors, so changing one does not change the other.
     */
    private int lastReadpage;
    private String lastReadDate;
    private int userRating;
    /**
     * Sync counter where 0 or less means synced, and each setSynced(false) adds one.
     */
    private int version;
    private String downloadedFileLocation;
    private String serverUrl;
    private Integer bookType;
    private String libraryBookUserName;
    private String bookTitle;
    private String subEndDate;
    private String accountId;
    private String fileSize;
    private String author;
    private String subStartDate;
    /**
     * Boxed, so null means no value, and the Parcel form signals it with a leading marker byte.
     */
    private Integer lastReadPage;
    private Float lastReadPercent;
    private String lastViewedDate;
    private String siteId;
    private String institutionID;
    private String uniqueKey;
    private String entitlementUrl;
    private String bookStorageUri;
    /**
     * Three-state flag holding true, false or null for unset, kept as such through the Parcel
     * encoding.
     */
    private Boolean libraryBookDeleteContent;
    private Boolean libraryBookDeleteUserSelection;
    private String encKey;

    /**
     * The bookType codes run from 11 to 16, while the format codes compared with getFormat run
     * from 1 to 8 plus 19 and 20, so the two sets do not overlap; 9 appears only in isEPUB3.
     */
    public static final int BOOK_TYPE_LIBRARY = 11;
    public static final int BOOK_TYPE_RETAIL = 12;
    public static final int BOOK_TYPE_CP = 13;
    public static final int BOOK_TYPE_DEVICE_STORAGE = 14;
    public static final int BOOK_TYPE_DROPBOX = 15;
    public static final int BOOK_TYPE_CP_USER = 16;

    public static final int TYPE_EBOOK = 1;
    public static final int TYPE_AUDIOBOOK = 2;
    public static final int TYPE_VIDEOBOOK = 3;
    public static final int TYPE_INTERACTIVEBOOK = 4;
    public static final int TYPE_DRMPDF = 5;
    public static final int TYPE_DRMEPUB = 6;
    public static final int TYPE_EPUB = 7;
    public static final int TYPE_PDF = 8;
    public static final int TYPE_JOURNAL = 19;
    public static final int TYPE_ARTICLE = 20;

    public static final String ITEM_TYPE_BOOK = "BOOK";
    public static final String ITEM_TYPE_ARTICLE = "ARTICLE";

    public static final String ITEM_TYPE_E_BOOK = "E-BOOK";
    public static final String ITEM_TYPE_ISSUE = "ISSUE";
    /**
     * These three back accessors that override CatalogItem's, and the Parcel constructor does not
     * read them, so an item rebuilt from a Parcel holds 0, null and null here.
     */
    private int itemType;
    private String subscribed;
    private String productType;

    /**
     * Reads fields in a fixed order, so the writer must emit the same order and types or every
     * later value shifts and is misread. Each nullable Integer and Float is preceded by a marker
     * byte, where 0 means null and any other value means the number follows.
     */
    protected ShelfItem(Parcel in) {
        userId = in.readString();
        downloadDate = in.readString();
        subscriptionStartDate = in.readString();
        subscriptionEndDate = in.readString();
        readCount = in.readInt();
        readStatus = in.readInt();
        lastReadpage = in.readInt();
        lastReadDate = in.readString();
        userRating = in.readInt();
        version = in.readInt();
        downloadedFileLocation = in.readString();
        serverUrl = in.readString();
        // A marker of 0 gives null and consumes no int; a marker of 1 followed by the int 14 gives
        // bookType 14.
        if (in.readByte() == 0) {
            bookType = null;
        } else {
            bookType = in.readInt();
        }
        libraryBookUserName = in.readString();
        bookTitle = in.readString();
        subEndDate = in.readString();
        accountId = in.readString();
        fileSize = in.readString();
        author = in.readString();
        subStartDate = in.readString();
        if (in.readByte() == 0) {
            lastReadPage = null;
        } else {
            lastReadPage = in.readInt();
        }
        if (in.readByte() == 0) {
            lastReadPercent = null;
        } else {
            lastReadPercent = in.readFloat();
        }
        lastViewedDate = in.readString();
        siteId = in.readString();
        institutionID = in.readString();
        uniqueKey = in.readString();
        entitlementUrl = in.readString();
        bookStorageUri = in.readString();
        // One byte encodes the three states: 0 is null, 1 is true, and any other value, such as 2,
        // is false.
        byte tmpLibraryBookDeleteContent = in.readByte();
        libraryBookDeleteContent = tmpLibraryBookDeleteContent == 0 ? null : tmpLibraryBookDeleteContent == 1;
        byte tmpLibraryBookDeleteUserSelection = in.readByte();
        libraryBookDeleteUserSelection = tmpLibraryBookDeleteUserSelection == 0 ? null : tmpLibraryBookDeleteUserSelection == 1;
        encKey = in.readString();
    }

    /**
     * Leaves all fields at their defaults, and with version 0 a new item counts as synced until
     * setSynced(false) is called.
     */
    public ShelfItem() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getSubscriptionStartDate() {
        return subscriptionStartDate;
    }

    public void setSubscriptionStartDate(String subscriptionStartDate) {
        this.subscriptionStartDate = subscriptionStartDate;
    }

    public String getSubscriptionEndDate() {
        return subscriptionEndDate;
    }

    public void setSubscriptionEndDate(String subscriptionEndDate) {
        this.subscriptionEndDate = subscriptionEndDate;
    }

    /**
     * Overrides CatalogItem's accessor, so callers holding a CatalogItem reference get this
     * class's count.
     */
    @Override
    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getLastReadpage() {
        return lastReadpage;
    }

    public void setLastReadpage(int lastReadpage) {
        this.lastReadpage = lastReadpage;
    }

    public String getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(String lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    /**
     * Returns true for version 0 or for any negative value set through setVersion.
     */
    public boolean isSynched() {
        return version <= 0;
    }

    /**
     * Passing true resets version to 0 and passing false increments it, so starting from 0, two
     * calls with false give 2 and one call with true returns it to 0. Incrementing past
     * Integer.MAX_VALUE wraps to a negative number, which isSynched treats as synced.
     */
    public void setSynced(boolean synced) {
        this.version = synced ? 0 : this.version + 1;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String getDownloadedFileLocation() {
        return downloadedFileLocation;
    }

    @Override
    public void setDownloadedFileLocation(String downloadedFileLocation) {
        this.downloadedFileLocation = downloadedFileLocation;
    }

    @Override
    public boolean isPDF() {
        int format = getFormat();
        return (format == TYPE_DRMPDF || format == TYPE_PDF);
    }

    @Override
    public boolean isEPUB() {
        // Matches formats 6 and 7 only, so format 9 is excluded here and is checked by isEPUB3
        // instead.
        int format = getFormat();
        return (format == TYPE_DRMEPUB || format == TYPE_EPUB);
    }

    public boolean isEPUB3() {
        int format = getFormat();
        // 9 is the EPUB3 format code
        return (format == 9);
    }

    @Override
    public boolean isAudioBook() {
        int format = getFormat();
        return (format == TYPE_AUDIOBOOK);
    }

    @Override
    public boolean isVideoBook() {
        int format = getFormat();
        return (format == TYPE_VIDEOBOOK);
    }

    /**
     * Joins getId with an extension chosen by format: 6 or 7 give .epub, 5 or 8 give .pdf, and 2
     * (audiobook) also gives .epub. Every other format, including 3 and 9, falls back to .reader,
     * so an id of 123 with format 8 gives 123.pdf.
     */
    public String getFileName() {
        String extn = ".reader";
        int format = getFormat();

        if (format == TYPE_EPUB || format == TYPE_DRMEPUB)
            extn = ".epub";
        else if (format == TYPE_PDF || format == TYPE_DRMPDF)
            extn = ".pdf";
        else if (format == TYPE_AUDIOBOOK)
            extn = ".epub";

        return getId() + extn;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Holds one of the BOOK_TYPE codes or null, and the Parcel form uses the same null marker as
     * lastReadPage.
     */
    public Integer getBookType() {
        return bookType;
    }

    public void setBookType(Integer bookType) {
        this.bookType = bookType;
    }

    public String getLibraryBookUserName() {
        return libraryBookUserName;
    }

    public void setLibraryBookUserName(String libraryBookUserName) {
        this.libraryBookUserName = libraryBookUserName;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public String getBookStorageUri() {
        return bookStorageUri;
    }

    public void setBookStorageUri(String bookStorageUri) {
        this.bookStorageUri = bookStorageUri;
    }

    public Boolean getLibraryBookDeleteContent() {
        return libraryBookDeleteContent;
    }

    public void setLibraryBookDeleteContent(Boolean libraryBookDeleteContent) {
        this.libraryBookDeleteContent = libraryBookDeleteContent;
    }

    public Boolean getLibraryBookDeleteUserSelection() {
        return libraryBookDeleteUserSelection;
    }

    public void setLibraryBookDeleteUserSelection(Boolean libraryBookDeleteUserSelection) {
        this.libraryBookDeleteUserSelection = libraryBookDeleteUserSelection;
    }

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public String getSubscribed() {
        return subscribed;
    }

    @Override
    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    @Override
    public void setProductType(String productType) {
        this.productType = productType;
    }
}
