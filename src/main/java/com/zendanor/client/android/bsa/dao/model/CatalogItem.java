/*
 * Serializable model of one catalog entry, filled either from JSON or through setters. On the JSON
 * path, each @JSONMapper names the source tag and a value type code: 0 on String fields, 1 on int
 * fields and 3 on the map field. Free-form key/value extras live in a lazily created map, and each
 * addition is mirrored into a "key: value" list. Size, pages and authors are read from that map on
 * first request and then cached. Format codes decide isEPUB and isPDF, and download status and
 * percentage are plain fields that the caller updates.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CatalogItem implements Serializable {
	private static final long serialVersionUID = -3317746019924568073L;
	/**
	 * Format codes compared by isEPUB and isPDF; setFormat also stores 13 as TYPE_EPUB.
	 */
	public static final int TYPE_DRMPDF_CAT = 5;
	public static final int TYPE_DRMEPUB = 6;
	public static final int TYPE_EPUB = 7;
	public static final int TYPE_PDF_CAT = 8;

	/**
	 * Download status codes for downloadStatus; its setter accepts any int without checking it
	 * against these.
	 */
	public static final int STATUS_DOWNLOADED = 2;
	public static final int STATUS_DOWNLOADING = 3;
	public static final int STATUS_DOWNLOAD_PAUSED = 4;
	public static final int STATUS_WAITING = 5;
	public static final int STATUS_URL_NOT_FOUND = 6;
	public static final int STATUS_SUBSCRIBED = 7;
	public static final int STATUS_UNKNOWN = 8;
	public static final int NOT_SUBSCRIBED=0;

	private String androidMarketId;
	@JSONMapper(tagName = "categories", valueType = 0)
	private String categories;
	/**
	 * productCode is also the tag on the productCode field further down, so both fields name the
	 * same JSON key.
	 */
	@JSONMapper(tagName = "productCode", valueType = 0)
	private String isbn;
	@JSONMapper(tagName = "desc", valueType = 0)
	private String description;
	@JSONMapper(tagName = "bookFormat", valueType = 1)
	private int format;
	@JSONMapper(tagName = "productForm", valueType = 0)
	private String productform;
	@JSONMapper(tagName = "bid", valueType = 0)
	private String id;
	@JSONMapper(tagName = "productURL", valueType = 0)
	private String productURL;
	@JSONMapper(tagName = "mediumImageURL", valueType = 0)
	private String mediumImageDownloadURL;
	private String mediumImageURI;
	@JSONMapper(tagName = "bookname", valueType = 0)
	private String name;
	@JSONMapper(tagName = "rating", valueType = 1)
	private int rating;
	@JSONMapper(tagName = "sortTitleName", valueType = 0)
	private String shortTitle;
	@JSONMapper(tagName = "thumbImageURL", valueType = 0)
	private String thumbImageDownloadURL;
	private String thumbImageURI;
	/**
	 * Stored as a boolean but read and written as 0/1 through getIsNewAsInt and setNew.
	 */
	private boolean isNew = false;
	
	private String downloadUrl;
	private String downloadedFileLocation_cat;
	private String size;
	private int downloadPercentage;
	private String pages;
	private int downloadStatus;
	private String authors;
	private String favouriteStatus;
	private String buttoninfo;
	@JSONMapper(tagName = "published_date", valueType = 0)
	private String published_date;
	private String publishedDate;
	
	
	/**
	 * Type code 3 marks the only map-valued annotated field; it holds the extras that getSize,
	 * getPages and getAuthors fall back on.
	 */
	@JSONMapper(tagName = "additionalInfo", valueType = 3)
	private Map<String, String> additionalInfos;
	/**
	 * Parallel list of "key: value" strings; unlike the map, it keeps duplicate keys and insertion
	 * order.
	 */
	private ArrayList<String> additionalInfosTest;
	

	public String getFavouriteStatus() {
		return favouriteStatus;
	}

	public void setFavouriteStatus(String favouriteStatus) {
		this.favouriteStatus = favouriteStatus;
	}

	public String getbuttonStatus() {
		return buttoninfo;
	}

	public void setbuttonStatus(String buttonStatus) {
		this.buttoninfo = buttonStatus;
	}

	public boolean isNew() {
		return isNew;
	}

	public int getIsNewAsInt() {
		return isNew ? 1 : 0;
	}

	/**
	 * Only 1 means true; e.g. setNew(2) or setNew(-1) stores false, so getIsNewAsInt then returns
	 * 0.
	 */
	public void setNew(int isNew) {
		this.isNew = isNew == 1;
	}

	/**
	 * Writes to both the map and the list; e.g. adding Pages=10 and then Pages=12 leaves the map
	 * at 12 but the list holding "Pages: 10" and "Pages: 12".
	 */
	public void addAdditionalInfo(String key, String value) {
		getExtraInfos().put(key, value);
		addAdditionalInfoTest(key, value);
	}

	public void addAdditionalInfoTest(String key, String value) {
		getExtraInfosTest().add(key + ": " + value);
	}

	/**
	 * Never returns null: a missing map, including one cleared by setExtraInfos(null), is replaced
	 * with an empty HashMap.
	 */
	public Map<String, String> getExtraInfos() {
		if (additionalInfos == null) {
			additionalInfos = new HashMap<String, String>();
		}

		return additionalInfos;
	}

	public ArrayList<String> getExtraInfosTest() {
		if (additionalInfosTest == null) {
			additionalInfosTest = new ArrayList<String>();
		}

		return additionalInfosTest;
	}

	/**
	 * Joins every extra value followed by a space, in HashMap order, which is unspecified. An
	 * empty map gives "" and a null value adds "null "; e.g. {Pages=10} gives "10 ".
	 */
	public String getExtraInfosSearch() {
		Map<String, String> eData = getExtraInfos();
		Iterator<String> itr = eData.keySet().iterator();
		String value = "";
		while (itr.hasNext()) {
			value += eData.get((itr.next())) + " ";

		}

		return value;
	}

	public String getDownloadedFileLocation() {
		return downloadedFileLocation_cat;
	}

	public void setDownloadedFileLocation(String downloadedFileLocation) {
		this.downloadedFileLocation_cat = downloadedFileLocation;
	}

	/**
	 * Reads through getFormat, so a format 13 stored by setFormat counts as EPUB.
	 */
	public boolean isEPUB() {
		int format = getFormat();
		return (format == TYPE_DRMEPUB || format == TYPE_EPUB);
	}

	public boolean isPDF() {
		int format = getFormat();
		return (format == TYPE_DRMPDF_CAT || format == TYPE_PDF_CAT);
	}

	/**
	 * The audio and video checks compare format with the literals 2 and 3, which have no named
	 * constant here.
	 */
	public boolean isAudioBook() {
		int format = getFormat();
		return format == 2;
	}

	public boolean isVideoBook() {
		int format = getFormat();
		return format == 3;
	}

	public String getAndroidMarketId() {
		return androidMarketId;
	}

	public String getCategories() {
		return categories;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getDescription() {
		return description;
	}

	public int getFormat() {
		return format;
	}

	public String getId() {
		return id;
	}

	public String getProductURL() {
		return productURL;
	}

	public String getMediumImageDownloadURL() {
		return mediumImageDownloadURL;
	}

	public String getMediumImageURI() {
		return mediumImageURI;
	}

	public String getName() {
		return name;
	}

	public int getRating() {
		return rating;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public String getThumbImageDownloadURL() {
		return thumbImageDownloadURL;
	}

	public String getThumbImageURI() {
		return thumbImageURI;
	}

	public void setAndroidMarketId(String androidMarketId) {
		this.androidMarketId = androidMarketId;
	}

	/**
	 * Replaces the map that the lazy getters read. The list filled by addAdditionalInfoTest stays
	 * as it was, and cached size, pages and authors keep their old values.
	 */
	public void setExtraInfos(Map<String, String> additionalInfos) {
		this.additionalInfos = additionalInfos;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Stores 13 as 7 (TYPE_EPUB) and any other value unchanged; e.g. setFormat(13) followed by
	 * getFormat() returns 7.
	 */
	public void setFormat(int format) {
		if (format == 13)
			this.format = 7;
		else
			this.format = format;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProductURL(String seriesPageURL) {
		this.productURL = seriesPageURL;
	}

	public void setMediumImageDownloadURL(String seriesImageDownloadURL) {
		this.mediumImageDownloadURL = seriesImageDownloadURL;
	}

	public void setMediumImageURI(String seriesImageURI) {
		this.mediumImageURI = seriesImageURI;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Backed by published_date, the field that the published_date JSON tag fills.
	 */
	public void setPublishedDate(String date) {
		this.published_date = date;
	}
	
	public String getPublishedDate() {
		return this.published_date;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public void setThumbImageDownloadURL(String thumbImageDownloadURL) {
		this.thumbImageDownloadURL = thumbImageDownloadURL;
	}

	public void setThumbImageURI(String thumbImageURI) {
		this.thumbImageURI = thumbImageURI;
	}

	/**
	 * free is read and written through getProductFree and setProductFree.
	 */
	@JSONMapper(tagName = "free", valueType = 0)
	private String free;
	private int itemType;

	/**
	 * Caches the "File Size" extra on the first call that finds it, and once the field is
	 * non-null, later changes to the map are not seen. If the key is absent, the field stays null
	 * and the map is checked again on the next call.
	 */
	public String getSize() {
		if (size == null) {
			size = getExtraInfos().get("File Size");
		}
		return size;
	}

	/**
	 * Same caching as getSize, using the "Pages" key.
	 */
	public String getPages() {
		if (pages == null) {
			pages = getExtraInfos().get("Pages");
		}
		return pages;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public int getDownloadPercentage() {
		return downloadPercentage;
	}

	public void setDownloadPercentage(int downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * Same caching, using the "Author" key; the class has no setter for authors, so the map is its
	 * only source.
	 */
	public String getAuthors() {
		if (authors == null) {
			authors = getExtraInfos().get("Author");
		}
		return authors;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Unset fields print as "null", and extra prints the map's own toString; the meta-info map and
	 * the status and download fields are left out.
	 */
	@Override
	public String toString() {
		StringBuffer catalogItem = new StringBuffer();
		catalogItem.append("id=").append(id);
		catalogItem.append(",name=").append(name);
		catalogItem.append(",des=").append(description);
		catalogItem.append(",title=").append(shortTitle);
		catalogItem.append(",format=").append(format);
		catalogItem.append(",rating=").append(rating);
		catalogItem.append(",published_date=").append(published_date);
		catalogItem.append(",category=").append(categories);
		catalogItem.append(",thumbURL=").append(thumbImageDownloadURL);
		catalogItem.append(",thumbURI=").append(thumbImageURI);
		catalogItem.append(",mediumURL=").append(mediumImageDownloadURL);
		catalogItem.append(",mediumURI=").append(mediumImageURI);
		catalogItem.append(",amarketID=").append(androidMarketId);
		catalogItem.append(",extra=").append(additionalInfos);
		return catalogItem.toString();
	}
	/**
	 * The JSON tag subscribed fills articleSubscribed, not the separate unannotated subscribed
	 * field near the end of the class.
	 */
	@JSONMapper(tagName = "subscribed", valueType = 0)
	private String articleSubscribed;
	@JSONMapper(tagName = "productCode", valueType = 0)
	private String productCode;
	@JSONMapper(tagName = "largeImageURL", valueType = 0)
    private String LargeImageDownloadURL;
	@JSONMapper(tagName = "productType", valueType = 0)
	private String productType;
	@JSONMapper(tagName = "productParentId", valueType = 0)
	private String productParentId;
	@JSONMapper(tagName = "journalId", valueType = 0)
	private String journalId;
	public String getArticleSubscribed() {
		return articleSubscribed;
	}

	public void setArticleSubscribed(String articleSubscribed) {
		this.articleSubscribed = articleSubscribed;
	}

	/**
	 * Kept apart from the extras map: these entries are not mirrored into the list, not searched
	 * by getExtraInfosSearch and not printed by toString.
	 */
	public void addExtraMetaInfo(String key, String value) {
		getExtraMetaInfos().put(key, value);
	}
	private Map<String, String> additionalExtraMetaInfos;

	/**
	 * Created lazily like getExtraInfos, so it never returns null.
	 */
	public Map<String, String> getExtraMetaInfos() {
		if (additionalExtraMetaInfos == null) {
			additionalExtraMetaInfos = new HashMap<String, String>();
		}
		return additionalExtraMetaInfos;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public String getIssueType() {
		return issueType;
	}
	private String issueType;

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductParentId() {
		return productParentId;
	}

	public void setProductParentId(String productParentId) {
		this.productParentId = productParentId;
	}
	
	public String getJournalId() {
		return journalId;
	}

	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}
	

	public String getProductform() {
		return productform;
	}

	public void setProductform(String productform) {
		this.productform = productform;
	}
	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getLargeImageDownloadURL() {
		return LargeImageDownloadURL;
	}

	/**
	 * The field name differs in case from the parameter, so the assignment needs no this.
	 */
	public void setLargeImageDownloadURL(String largeImageDownloadURL) {
		LargeImageDownloadURL = largeImageDownloadURL;
	}
	public String getProductFree() {
		return free;
	}

	public void setProductFree(String productFree) {
		this.free = productFree;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	
	/**
	 * Always returns 0, since catalog items store no read count.
	 */
	public int getReadCount()
	{
		return 0;
	}
	
	/**
	 * Set only through setSubscribed, because the JSON subscribed tag goes to articleSubscribed
	 * instead.
	 */
	private String subscribed;

	public String getSubscribed() {
		return subscribed;
	}
	
	public void setSubscribed(String Subscribed) {
		this.subscribed = Subscribed;
	}

}
