package com.zendanor.client.android.bookstore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;

import com.zendanor.ioffline.sdk.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.BookstoreException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Abstracts all the system. If the implementation uses Web Service to fetch
 * book details then the implementation of this interface would just be the
 * client code for Web services. If implementation uses static book store data
 * then the implementation would actually populate the database and return data.
 * 
 */

public interface ServiceClient {

	/**
	 * Initializes the implementation. This is the first method to be called on
	 * any implementation.
	 */
	void init();

	/**
	 * Context backing database and file access for the implementation.
	 */
	Context getContext();

	String getUserId();

	String getDeviceId();

	void setDeviceId(String deviceId);

	/**
	 * API to register, login and other functionalities.
	 */
	void createNewAccount(String userName, String password)
			throws BookstoreException;

	/**
	 * Unregisters this device from the account. Returns whether the server accepted it.
	 */
	boolean deRegister() throws BookstoreException;

	/**
	 * Returns a server response or token as a string. Failures are reported by throwing
	 * BookstoreException.
	 */
	String login(String userName, String password) throws BookstoreException;

	void logout() throws BookstoreException;

	boolean isSignedUp();

	boolean isRun();

	/**
	 * Turns an encrypted institution id into plain text.
	 */
	String DecryptAndReadInstId(String instId);

	/**
	 * Add the book with details into the bookshelf
	 * 
	 * @param bookDetails
	 * @return success or failure
	 */
	int addBookshelfBook(ShelfItem bookDetails);

	/**
	 * Fetches the named configuration file. The stream from getConfigurationStream must be closed
	 * through closeConfigFileStream.
	 */
	void DownloadConfigurationFile(String filename) throws Exception;

	public void closeConfigFileStream();

	public String getConfigFileName(String file);

	InputStream getConfigurationStream(String fileName) throws Exception;

	/**
	 * Reports whether the stored config file differs from the last copy fetched.
	 */
	boolean checkIfFileGotUpdated(String fileName);

	/**
	 * Update the books table with the given bookshelfItem
	 * 
	 * @param bookshelfItem
	 * @return success or failure
	 */
	int updateBooksTable(ShelfItem bookshelfItem);

	void updateBookReadCount(ShelfItem bookshelfItem);

	void updateBookLastViewedDate(ShelfItem bookshelfItem);

	/**
	 * Get a single book item
	 * 
	 * @param bookId
	 * @return
	 */
	ShelfItem getBookshelfItemFromBookshelfTable(String bookId);

	/**
	 * Unlike getBookshelfItemFromBookshelfTable, the source this reads from is left to the
	 * implementation.
	 */
	ShelfItem getShelfItem(String bookId);

	/**
	 * Get all the books from the books table
	 * 
	 * @return
	 */
	List<ShelfItem> getAllFromBooksTable();

	int deleteBookFromBooksTable(String bookId);

	void deleteAllFromBookshelfTable();

	List<ShelfItem> getBackup();

	/**
	 * If clearCacheOnly is true, only cached files are removed and the shelf entry is kept.
	 */
	void deleteBook(String bookId, String bookPath, boolean clearCacheOnly);

	/**
	 * Deletes several books in one call.
	 */
	void deleteBook(List<ShelfItem> bookshelfItemList);

	String getBooksCacheDirectory();

	/**
	 * Get catalog items
	 * 
	 * @return
	 */
	List<CatalogItem> getCatalogs(int start, int count, int catId,
			String query, String language);

	/**
	 * Total number of catalog entries, used for paging with getCatalogs start and count.
	 */
	int getCatalogsCount();

	/**
	 * Get All categories
	 * 
	 * @return
	 */
	List<Category> getCategories();

	List<Category> getSubCategories();

	/**
	 * Returns the children of parentId. Use DEFAULT_PARENT_ID ("0") for the top level.
	 */
	List<Category> getSubCategories(String parentId);

	/**
	 * Resets the catalog tables
	 * 
	 */
	void resetCatalog();

	CatalogItem getCatalogBook(String bookId);

	/**
	 * Updates the system settings to device specific ones
	 */
	void updateSettingsDB();

	Map<String, String> getSetting();

	String getServerCpUrlSettings(String key);

	/**
	 * Reads a stored timestamp setting, for example SERVER_TIME_STAMP, as a long.
	 */
	long getServerStamp(String key);

	/**
	 * Sync methods report progress through the listener and throw BookstoreException on failure.
	 */
	void doSync(SyncListener syncListener) throws BookstoreException;

	void doSyncCategories(SyncListener syncListener) throws BookstoreException;

	void doSyncCatalog(SyncListener syncListener) throws BookstoreException;

	void doSyncMyBookShelf(SyncListener syncListener) throws BookstoreException;

	void doSyncInstitutionBooks(SyncListener syncListener)
			throws BookstoreException;

	void manualCatalogSync(SyncListener listener) throws BookstoreException;

	void manualBookShelfSync(SyncListener listener) throws BookstoreException;

	/**
	 * Paged query. criteriaType takes a SORTBY or SORT_BY constant, and filterMap adds more
	 * filters.
	 */
	List<ShelfItem> getBookShelfItemsNew(int startIndex, int pageSize,
			int criteriaType, int categoryId, HashMap filterMap, String name,
			String accountId);

	List<ShelfItem> getBookShelfItems(int startIndex, int pageSize,
			int criteriaType, int categoryId, String name, String accountId);

	/**
	 * Count of items for paging with getBookShelfItems.
	 */
	int getBookShelfItemsCount();

	int getCpBooksItemsCount();

	int getCPBooksCount();

	int getCategoryCount(int spinnerSelectedItemPosition, String language,
			String accountId);

	/**
	 * Queue that holds pending book downloads.
	 */
	DownloadBookQueue getDownloadBasket();

	void addMappingToShelfToBookTable(ShelfToBookMapping mapping);

	/**
	 * Adds the catalog item to the download basket
	 * 
	 * @param catalogItem
	 */
	void addToDownloadBasket(CatalogItem catalogItem);

	/**
	 * Checks if any product needs to be synced before changing the state
	 * 
	 * @throws BookstoreException
	 */
	void partialSync() throws BookstoreException;

	/**
	 * Sends changes made offline for this book to the server.
	 */
	void syncOfflineServices(ShelfItem bookShelfItem);

	void syncOnlineBookMarks() throws BookstoreException;

	void syncOfflineBookMarks(ShelfItem bookShelfItem) throws BookstoreException;



	/**
	 * Queue of string ids shared across threads.
	 */
	ConcurrentLinkedQueue<String> getConcurrentLinkedQueue();

	/**
	 * Re-points bookmarks to a new OPF id when the TOC changes. Returns the number of rows
	 * updated.
	 */
	int updateBookMarksBasedOnTocOpfId(String bookId, String opfId,
			String highLightOpfId);

	EpubSelectionItem getEpubItemFromTableForSync(
			EpubSelectionItem epubBookMark, int id);

	EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId);

	List<EpubSelectionItem> getAllEpubBookmarks(String bookPath);

	/**
	 * Notes and highlights.
	 * 
	 * @param bookId
	 * @param selectionType
	 * @return
	 */
	List<EpubSelectionItem> getSelectionList(String bookId, String opfId,
			int selectionType);

	int addEpubSelection(EpubSelectionItem setEpubSelection);

	void syncOnlineBookMarks(ShelfItem bookShelfItem)
			throws BookstoreException;


	int deleteEpubSelection(Integer offlineID);

	/**
	 * Returns the bookmark at this position, or none if there isn't one.
	 */
	EpubSelectionItem isBookmarkExist(String bookId, String opfId,
			String filePath, int PageNumber);

	List<ShelfItem> getArticlesBasedOnIssueId(String issueId, Context context);

	List<ShelfItem> getBookItemsByAccount(Account account);

	List<EpubSelectionItem> getAllEpubNotesAndHighlights(String string);

	List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookPath);

	int updateEpubSelections(List<EpubSelectionItem> epubSelectionList);

	int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubSelectionList);

	/**
	 * The sync insert methods return batch ContentProvider results, one result per operation.
	 */
	ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> epubSelectionList);

	int updateEpubSelectionViaSync(List<EpubSelectionItem> epubSelectionList);

	int updateCpBookshelfBook(ShelfItem bookDetails, Context context);

	/**
	 * Overload that also filters by the int argument, which is passed through unchanged.
	 */
	List<EpubSelectionItem> getAllEpubSelectionsForBook(String damsId, int i);

	List<EpubSelectionItem> getAllEpubNotesAndHighlights(String damsId,
			String opfId);

	EpubSelectionItem getLastReadSyncPage(String damsId);

	int updateEpubSelection(EpubSelectionItem setEpubSelection);

	void syncOfflineHighlights(ShelfItem bookShelfItem)
			throws BookstoreException;

	/**
	 * The no-argument form syncs highlights for all books, and the overload below limits the sync
	 * to one book.
	 */
	List<EpubSelectionItem> syncOnlineHighlights() throws BookstoreException;

	List<EpubSelectionItem> syncOnlineHighlights(ShelfItem bookShelfItem)
			throws BookstoreException;

	/**
	 * This method is used to get All PDF Notes from database for particular
	 * book for Sync.
	 * 
	 * @param bookPath
	 * @return List<EpubSelectionItem>
	 */
	List<EpubSelectionItem> getAllPdfNotesUpdate(String bookPath);

	List<ShelfItem> getFavoriteArticle(String string);

	void setIssue(String issue);

	int getIssueCount();

	List<ShelfItem> getAllIssueDetails(SyncListener listener, String url);

	String getBooKWebURL(String bookNamepassedfromalert);

	void getAllArticleDetails(SyncListener listener, String article);

	ArrayList<String> getAllCategoriesFromBookshelf();

	boolean isBuyButtonEnabled();

	/**
	 * @param orderData
	 */
	void makeOpenIDAuthRequest(String orderData) throws BookstoreException;

	String getHost();

	void setHost(String string);

	/**
	 * @param opfId
	 * @param pageNumber
	 * @return
	 */
	EpubSelectionItem getSoldebexBookMark(String opfId, int pageNumber);

	List<String> getChapterListForImageShelf(String bookId,
			boolean isEncrypted);

	List<String> getChapterListForImageShelf(String bookId);

	/**
	 * @param bookId
	 * @param chapterId
	 * @return
	 */
	List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterId);

	List<String> getImageListOfChapterForImageShelf(String bookId, String chapterId);

	/**
	 * @param bookId
	 * @param imagePath
	 * @return
	 */
	String getImageDescription(String bookId, String imagePath);

	/**
	 * @param bookId
	 * @param pdfId
	 * @return
	 */
	List<EpubSelectionItem> getAllBookMarksForEpub(String bookId, String pdfId);

	/**
	 * @param id
	 * @return
	 */
	EpubSelectionItem getPDFNotesSelectionIdFromTable(int id);

	/**
	 * @param selections
	 */
	int updatePdfSelection(EpubSelectionItem selections);

	int updatePdfSelections(List<EpubSelectionItem> selectionList);

	/**
	 * @param offlineID
	 * @param pdfId
	 */
	int deletePdfSelection(Integer offlineID, String pdfId);

	/**
	 * @param pdfselection
	 */
	int addPdfNotesAnnotation(EpubSelectionItem pdfselection);

	/**
	 * @param bookId
	 * @return
	 */
	List<EpubSelectionItem> getAllPdfNotesForBook(String bookId);

	/**
	 * @param syncItemId
	 * @return
	 */
	EpubSelectionItem getItemPdfSelectionIdfromTable(String syncItemId);

	/**
	 * @param selectionItem
	 * @param genPdfId
	 * @return
	 */
	int updatePDFNotesAndHighlights(EpubSelectionItem selectionItem,
			long genPdfId);

	/**
	 * @param epubSelectionItem
	 * @param genPdfId
	 * @return
	 */
	int updatePDFNotesAnnotations(EpubSelectionItem epubSelectionItem,
			long genPdfId);

	/**
	 * @param newItems
	 */
	ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> newItems);

	/**
	 * @param updateItems
	 * @param pdfId
	 */
	ContentProviderResult[] addPdfSelectionsViaSync(
			List<EpubSelectionItem> updateItems, String pdfId);

	/**
	 * @param selection
	 */
	int addSoldebexBookmark(EpubSelectionItem selection);

	/**
	 * @param annotId
	 */
	int deleteSoldebexAnnot(Integer annotId);

	/**
	 * @param bookmarkId
	 */
	int deleteSoldebexBookmark(Integer bookmarkId);

	/**
	 * @param selection
	 */
	int updateSoldebexBookmark(EpubSelectionItem selection);

	/**
	 * @param bookId
	 */
	List<EpubSelectionItem> getAllPdfBookmarks(String bookId);

	/**
	 * @param updateTocSelections
	 */
	ContentProviderResult[] addPdfBookMarkViaSync(
			List<EpubSelectionItem> updateTocSelections);

	/**
	 * @param bookshelfItem
	 */
	void syncOfflineBookMarksPDF(ShelfItem bookshelfItem)
			throws BookstoreException;

	/**
	 * Whether the publisher data changed. This feeds setLatestSyncAnchor.
	 */
	boolean getPublisherUpdated();

	/**
	 * @param bookshelfItem
	 */
	void syncOfflineServicesPDF(ShelfItem bookshelfItem);

	/**
	 * @param bookshelfItem
	 */
	void syncOnlineBookMarksPDF(ShelfItem bookshelfItem)
			throws BookstoreException;

	/**
	 * @param bookshelfItem
	 */
	List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem bookshelfItem)
			throws BookstoreException;

	/**
	 * @param bookshelfItem
	 */
	void syncOfflineNotesPDF(ShelfItem bookshelfItem) throws BookstoreException;

	/**
	 * @param bookId
	 * @return
	 */
	List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookId);

	/**
	 * @param isPublisherUpdated
	 */
	void setLatestSyncAnchor(boolean isPublisherUpdated);

	/**
	 * @param genPdfId
	 * @return
	 */
	EpubSelectionItem getPDFSelectionItemFromTable(long genPdfId);

	/**
	 * Monitor object that download code synchronizes on. Read or change the lock flag only while
	 * holding it.
	 */
	Object getDownloadLock();

	Boolean getIsDownloadLocked();

	void setIsDownloadLocked(Boolean isDownloadLocked);

	/**
	 * Saves auth settings from the order data, and remove_auth_settings clears them.
	 */
	void add_auth_settings(String orderData);

	void remove_auth_settings();

	/**
	 * Despite the parameter name, this takes the id of an issue.
	 */
	CatalogItem getJournalFromIssueId(String journalId);

	/** get all the shelf category items
	 * 
	 * @param SPINNEER_BY_CATEGORY
	 * @param language 
	 * @param userId 
	 * @return
	 */
	int getShelfCategoryCount(int SPINNEER_BY_CATEGORY, String language, String userId);

	/**
	 * Finds the volume that contains the given issue.
	 */
	ShelfItem getVolumeFromIssueId(String JournalId);
	
	ShelfItem getBookItemFromBooksTable(String bookId);

	/**
	 * @param url
	 */
	void openProductPage(String url);
	
	/**
	 * Add image shelf entries
	 * 
	 * @param operationList
	 * @return
	 */
	int addImageShelf(ArrayList<ContentProviderOperation> operationList);

	/**
	 * Delete from the image shelf
	 * 
	 * @param imageShelfItem
	 * @return
	 */
	int deleteImageShelf(String imageShelfItem);
	
	/*
	* Add image to download queue
	*/
	public void addToImageDownloadBasket(ImageDownloadTask imageDownloadTask);
}
