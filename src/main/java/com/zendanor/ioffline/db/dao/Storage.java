/*
 * Declares the data-access contract for the app's records, grouped by kind: accounts and string
 * settings, books with their download state and thumbnails, shelves and categories with their book
 * mappings, EPUB selections, PDF bookmarks and notes, presentations and their images, per-book
 * additional info and offline configuration. StorageFactory hands out a SqliteStorageImpl as this
 * type. Single-record and list operations sit side by side, and the sync adds return the
 * platform's ContentProviderResult array. Integer search and sort codes at the end select
 * filtering and ordering for the book queries, and DBChangeListener lets code hear about database
 * changes.
 */
package com.zendanor.ioffline.db.dao;

import android.content.ContentProviderResult;
import android.content.Context;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Category;
import com.zendanor.ioffline.db.model.CategoryToBookMapping;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.ImagePresentationItem;
import com.zendanor.ioffline.db.model.OfflineConfigItem;
import com.zendanor.ioffline.db.model.PdfBookmarkItem;
import com.zendanor.ioffline.db.model.PdfNoteItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;

import java.util.List;
import java.util.Map;

/**
 * This is interface with {@link Storage} specific operations
 * 
 */
public interface Storage {

	// Account operations

	public int addAccountToAccountsTable(Account account);

	public int updateAccountsTable(Account account);

	/**
	 * Bulk form of the single-account add; the whole list yields one int, not one per account.
	 */
	public int addAccountsToAccountsTable(List<Account> account);

	public int deleteAccountFromAccountsTable(String accountId);

	public int deleteAllFromAccountsTable();

	/**
	 * Settings are plain string key-value pairs, with separate add and update calls for the same
	 * key.
	 */
	public int addSetting(String key, String value);

	public int updateSetting(String key, String value);

	public int deleteSetting(String string);

	public String getSetting(String string);

	/**
	 * Returns several settings as a map from the one string argument, while getAllSettings takes
	 * no argument and returns the whole map.
	 */
	public Map<String, String> getSettings(String string);

	public Map<String, String> getAllSettings();

	public int addSettings(Map<String, String> settings);

	public List<Account> getAllFromAccountsTable();

	/**
	 * Two account subsets, enabled and logged-in, each returned as a list of full Account objects.
	 */
	public List<Account> getAllEnabledPublisherList();

	public List<Account> getAllLoggedInPublisherList();

	public Account getAccountByAccountId(String accountId);
	public Account getAccountByAccountName(String accountId);

	// Book operations
	public List<BookItem> getAllFromBooksTable();

	/**
	 * This and getInterruptedDownloads further down have the same signature apart from the name,
	 * so the interface alone does not tell them apart.
	 */
	public List<BookItem> getAllInterruptedDownloads();

	public BookItem getBookItemInShelf(Integer shelfId, String bookId);

	public List<BookItem> getBookItemsByAccount(Account account);

	/**
	 * Full filter form: category and shelf ids are boxed Integers, so null can be passed, while
	 * the sort and search arguments are ints and the name is a string.
	 */
	public List<BookItem> getBookItemsByAccount(Account account,
			Integer categoryId, Integer shelfId, int sortBy,int searchby,String searchbookname);

	public List<BookItem> getBookItemsByAccountInShelf(
			Account account, int shelfId);

	public List<BookItem> getBookItemsByAuthor(String author);

	public List<BookItem> getBookItemsByBookFormat(int fileFormat);

	public List<BookItem> getBookItemsByBookName(String bookName);

	/**
	 * Category ids are ints, and both this query and its overload below pair them with an account
	 * id string.
	 */
	public List<BookItem> getBookItemsByCategory(Integer categoryId,
			String accountId);

	/**
	 * Adds startIndex and limit to the two-argument query, for fetching one page at a time.
	 */
	public List<BookItem> getBookItemsByCategory(Integer categoryId,
			String accountId, int startIndex, int limit);

	public List<BookItem> getBookItemsByDownloadStatus(int downloadStatus);
	
	/**
	 * Combines a search code, optional category and shelf ids, a sort code, a filter code and a
	 * book name in one call.
	 */
	public List<BookItem> getBooksInShelf(int searchBy,Integer categoryId,Integer shelfId,int sortBy,int filterBy,String searchbookname);

	public BookItem getBookItemFromBooksTable(String bookId);

	public int getBooksTableRowCount();

	public int updateBookTableCoverArtUrl(String bookId, String coverArtUrl);

	/**
	 * Offset and limit are boxed Integers, so a caller can pass null instead of a page bound.
	 */
	public List<BookItem> getBooksTableRows(Integer offset, Integer limit,int sortBy,int filterBy,String searchBookName);

	public List<BookItem> getInterruptedDownloads();

	public int addBookToBooksTable(BookItem bookItem);

	public int updateBooksTable(BookItem bookItem);

	public int deleteBookFromBooksTable(String bookId);

	public int deleteAllFromBooksTable();

	public int deleteAllBooksForAccountFromBooksTable(String accountId);

	public int addBooksToBooksTable(List<BookItem> bookItems);

	/**
	 * Thumbnail updates take the whole BookItem, but the matching reads below take only a book id
	 * string.
	 */
	public int updateThumbnailUri(BookItem bookItem);
	
	public int updateMediumThumbnailUri(BookItem bookItem);

	public int updateDownloadStatus(String bookId, int downloadStatus);

	public String getThumbnailUri(String bookId);
	public String getMediumThumbnailUri(String bookId);
	public List<Shelf> getAllFromShelvesTable();

	public Shelf getShelfByShelfId(Integer shelfId);

	public Shelf getShelfByShelfName(String shelfName);

	public int addShelfToShelvesTable(Shelf shelf);

	public int addShelvesToShelvesTable(List<Shelf> shelves);

	public int deleteShelfFromShelvesTable(Integer shelfId);

	public int updateShelvesTable(Shelf shelf);

	public int deleteAllFromShelvesTable();

	public int addMappingToShelfToBookTable(
			ShelfToBookMapping shelfToBookMapping);

	public int addMappingsToShelfToBookTable(
			List<ShelfToBookMapping> shelfToBookMappings);

	public int deleteMappingFromShelfToBookTable(
			ShelfToBookMapping shelfToBookMapping);

	public int deleteAllFromShelfToBookTable();

	/**
	 * Three views of one shelf: full BookItems, bare book ids, and a boxed count.
	 */
	public List<BookItem> getBookItemsInShelf(Integer shelfId);

	public List<String> getBookIdsInShelf(Integer shelfId);

	public Integer getBookCountInShelf(Integer shelfId);

	/**
	 * The shelf id here is an int, while the shelf reads above take a boxed Integer.
	 */
	public int removeSingleBookFromShelfTable(String bookId, int shelfId);
	
	public int addBookToShelfTable(String BookId);
	/**
	 * Takes the account as an int, unlike the String account ids elsewhere in this interface.
	 */
	public int addIndividualBookToShelfTable(String BookId,int account);

	public List<Category> getCategoriesByAccountId(String accountId);

	/**
	 * Every lookup or delete keyed by a category id also takes an account id or an account URL.
	 */
	public List<Category> getCategoriesByParentCategoryId(
			int parentCategoryId, String accountId);

	public Category getCategoryById(int categoryId, String accountId);

	public int addCategoryToCategoriesTable(Category category);

	public int updateCategoriesTable(Category category);

	public int deleteCategoryFromCategoriesTable(int categoryId,String accountId);

	public int deleteAllFromCategoriesTable();

	/**
	 * The bulk add takes a user id in addition to the categories themselves.
	 */
	public int addCategoriesToCategoriesTable(List<Category> categories, String userId);

	public int deleteCategoriesFromCategoriesTable(String accountId);

	public int deleteAllFromCategoryToBook();

	public int updateCategoryToBookTable(
			CategoryToBookMapping categoryToBookMapping);

	/**
	 * Unlike the other category calls, this delete names its account by URL rather than by id.
	 */
	public int deleteMappingFromCategoryToBook(int categoryId, String bookId, String accountURL);

	public int deleteMappingsForAccountFromCategoryToBook(String accountId);

	public List<CategoryToBookMapping> getMappingsByCategoryFromCategoryToBook(
			int categoryId, String accountId);

	public int deleteMappingsForCategoryFromCategoryToBook(int categoryId, String accountId);

	public int addMappingToCategoryToBookTable(
			CategoryToBookMapping categoryToBookMapping);

	public int addMappingsToCategoryToBookTable(
			List<CategoryToBookMapping> categoryToBookMappings);
	
	/**
	 * Carries account id, key, item and an int requestType in one call; getOfflineConfigItem below
	 * is the plain read by account and key.
	 */
	public int queryOfflineConfigTable(String accountId, String offlineConfigKey, OfflineConfigItem item, int requestType);

	public EpubSelectionItem getEpubSelectionItemfromTable(Integer p_id);

	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId);
	
	/**
	 * Notes, highlights and bookmarks for EPUB books all come back as EpubSelectionItem; the
	 * overload below adds a chapter id.
	 */
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);

	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,String chapterId);

	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId);

	/**
	 * Overload keyed by an int sync status as well as the book id.
	 */
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,int sync_status);

	public int addEpubSelection(EpubSelectionItem item);

	public int addEpubSelections(List<EpubSelectionItem> item);
	
	/**
	 * Among the EPUB sync calls, only the add returns a ContentProviderResult array; the matching
	 * update and delete return an int.
	 */
	public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> item);

	public int updateEpubSelection(EpubSelectionItem epubSelection);

	public int updateEpubSelections(List<EpubSelectionItem> epubSelectionList);
	
	public int updateEpubSelectionViaSync(List<EpubSelectionItem> epubSelectionList);
 
	public int deleteEpubSelection(Integer p_id);

	public int deleteAllEpubSelectionsForBook(String bookId);
	public int deleteAllEpubSelections();

	public int deleteEpubSelections(List<EpubSelectionItem> epubSelection);
	
	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubSelection);

	/**
	 * Looks up a stored selection from a given item and an int position rather than from an id.
	 */
	public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem item,int position);
	/**
	 * PDF note selections are looked up by a uuId string here and by a p_id string in
	 * getPDFNotesSelectionIdFromTable.
	 */
	public EpubSelectionItem getPDFNotesSelectionItemfromTable(String uuId);

	// Presentation images
	
	public ContentProviderResult[] addImagePresentationsViaSync(List<ImagePresentationItem> imagePresentations);

	/**
	 * Image presentation sync follows the EPUB shape: a ContentProviderResult array from the add,
	 * an int from delete and update.
	 */
	public int deleteImagePresentationViaSync(List<ImagePresentationItem> imagePresentations);

	public int updateImagePresentationViaSync(List<ImagePresentationItem> imagePresentations);
	
	
	public int addImagePresenation(ImagePresentationItem item);

	public List<ImagePresentationItem> getImagePresentationData(String bookId);
	public ImagePresentationItem getImagePresentationItem(String bookId);

	/**
	 * This and deleteIndividualImage return void, so a caller gets no return value telling whether
	 * anything was removed.
	 */
	public void deleteAllImagesforIndividualPresentation(String bookId);
	 
	public int updateImagePresentations(List<ImagePresentationItem> imagePresentations);
	
	public int doUpdateImagePresentationItem(ImagePresentationItem imagePresentationItem,String bookId);
	
	public void deleteIndividualImage(String bookId,String imageId);

	// Presentations
	
	public int addPresenation(PresentationItem presentation);
	public ContentProviderResult[] addPresentationsViaSync(List<PresentationItem> pres);
	public int deletePresentationViaSync(List<PresentationItem> pres);
	public int updatePresentationViaSync(List<PresentationItem> pres);
	
	public int deleteAllPresentations();
	public int updatePresenation(PresentationItem presentationitem);

	/**
	 * Takes sortBy as a String, unlike the int SORT_BY codes used by the book queries.
	 */
	public int queryPresentationAccount(String accountid, String bookid, String isdn, int status, String sortBy);

	public int updatePresentations(List<PresentationItem> presentationItemsQue);

	public List<PresentationItem> getPresentationData(String bookid,String email,String status);
	public List<PresentationItem> getAllPresentations(boolean flag, String accountId, String status);
	public PresentationItem getPresentationItem(String bookId);

	public int doUpdatePresentationItem(PresentationItem presentationService,String bookId);

	  public void deleteIndividualPresentation(String bookId,int nullId);

	public OfflineConfigItem getOfflineConfigItem(String accountId, String key);

	/**
	 * A single PDF bookmark is addressed by book id and int position, as getSoldebexBookMark is
	 * below.
	 */
	public PdfBookmarkItem getPdfBookMark(String bookId,int position);

	public List<PdfBookmarkItem> getAllPdfBookmarksForBook(String bookId);

	public List<PdfBookmarkItem> getAllActivePdfBookmarksForBook(String bookId);

	/**
	 * Returns PDF bookmarks as EpubSelectionItem, while getAllPdfBookmarksForBook returns
	 * PdfBookmarkItem, so two models cover PDF bookmarks.
	 */
	public List<EpubSelectionItem> getAllPdfBookmarks(String bookId);

	public int addPdfBookmark(PdfBookmarkItem bookmark);

	public int addPDFBookmarks(List<PdfBookmarkItem> bookmark);
	
	/**
	 * The PDF bookmark sync add takes EpubSelectionItem entries plus a selector name string.
	 */
	public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> item,String selector_name);

	public int updatePdfBookmark(PdfBookmarkItem bookmark);
	public int updatePDFBookmark(List<PdfBookmarkItem> bookmark);

	public int deletePdfBookmark(Integer p_id);
	public int deletePDFBookmarks(List<PdfBookmarkItem> bookmarks);
	public int deletePdfSelectionViaSync(List<EpubSelectionItem> p_id);
	public int updatePdfSelectionViaSync(List<EpubSelectionItem> pdfSelectionList);

	public int deleteAllPdfBookmarksForBook(String bookId);

	public int deleteAllPdfBookmarks();
	
	public List<EpubSelectionItem> getCurrentHighlight(String contentId,String chapterId,String pageId);
	
	/**
	 * Declared without public, yet like every method in an interface it is still public.
	 */
	List<EpubSelectionItem> getAllPdfNotesUpdate(String p_selectorSync);
	
	public EpubSelectionItem getPDFNotesSelectionIdFromTable(String p_id);
	
	public int updatePdfNoteSelection(EpubSelectionItem epubSelection);
	
	public List<EpubSelectionItem> getAllPdfNotes(String bookId);
	
	public List<EpubSelectionItem> getAllPdfHighlights(String bookId);
	
	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookid,String chapId);
	
	public List<PdfNoteItem> getAllPdfNotesForBook(String bookId);

	public int addPdfNote(PdfNoteItem note);

	public int updatePdfNote(PdfNoteItem note);

	public int deletePdfNote(Integer p_id);
	
	public int addPdfNotesAnnotation(EpubSelectionItem note);
	
	public EpubSelectionItem getLastReadSyncPage(String bookId);

	public ContentProviderResult[] addPdfNotesHighlightViaSync(List<EpubSelectionItem> item,String ID);

	/**
	 * These two updates take a long id alongside the item instead of the item alone.
	 */
	public int updatePDFNotesAnnotations(EpubSelectionItem item,long id);
	
	public int updatePDFNotesAndHighlights(EpubSelectionItem epubSelectionItem,long id);
	
	/**
	 * Deletes a PDF note annotation by sync id, whereas deletePdfNotesSelection below takes a p_id
	 * plus a book id.
	 */
	public int deletePdfNotesAnnot(Integer syncId);
	
	public int deletePdfNotesSelection(Integer p_id,String bookId);
	
	public int updateAdditionalInfoItem(AdditionalInfoItem item,String key);
	
	public int addAdditionalInfoItem(AdditionalInfoItem item);

	public List<AdditionalInfoItem> getAdditionalInfoItemsForBook(String bookId);

	public List<AdditionalInfoItem> getAllAdditionalInfoItemsOfKeyForBook(
			String keyName, String additionalInfoKey);
	
	public int deleteAllAdditionalInfoItems();

	public int deleteAdditionalInfoItem(AdditionalInfoItem item);

	public int deleteAllAdditionalInfoItemsOfKeyForBook(String keyName,
			String additionalInfoKey);

	public int deleteAllAdditionalInfoItemsForBook(String keyName);

	public int deleteAllPdfNotesForBook(String bookId);
	
	public int deleteAllPdfNotes();
	
	/**
	 * These PDF selection lookups take long ids, unlike the Integer p_id of deletePdfBookmark and
	 * deletePdfNote.
	 */
	public EpubSelectionItem getPDFSelectionItemfromTable(long p_id);
	public int updatePDFSelection(EpubSelectionItem pdfSelectionItem);
	public EpubSelectionItem checkPdfItemExistancefromTable(long p_syncid_pdf);

	/**
	 * Soldebex bookmarks reuse EpubSelectionItem and follow the same list, add, update, delete and
	 * position-lookup shape as the PDF bookmarks.
	 */
	public List<EpubSelectionItem> getAllSoldebexBookmarksForBook(String bookId);
	public int addSoldebexBookmark(EpubSelectionItem bookmark);
	public int updateSoldebexBookmark(EpubSelectionItem soldebexBookmark);
	public int deleteSoldebexBookmark(Integer p_id);
	public int deleteSoldebexAnnot(Integer p_id);
	public int deleteAllSoldebexBookmarksForBook(String bookId);
	public int deleteAllSoldebexBookmarks();
	public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookId);
	public EpubSelectionItem getSoldebexBookMark(String bookId,int position);
	public int deletePPTInfofromDB(String presentationID);
	/**
	 * Boolean checks for a stored cover art URL, plain and medium, each with its own updater.
	 */
	public boolean isHavingCoverArtUrl(String bookId);
	public boolean isHavingMediumCoverArtUrl(String bookId);
	public int updateBookTableMediumCoverArtUrl(String bookId,String mediumCoverArtUrl);

	/*
	 *  Queries the accounts used for the expiry check
	 */
	public List<Account> sqliteQueryForAccountExpiry(Context context, String accountId);
	
	/**
	 * Search codes 0 to 4 are consecutive; SEARCH_BY_ACCOUNT_ID sits apart at 15, above every sort
	 * code.
	 */
	public static final int SEARCH_BY_ALL = 0;
	public static final int SEARCH_BY_DOWNLOADED = 1;
	public static final int SEARCH_BY_YET_TO_DOWNLOAD = 2;
	public static final int SEARCH_BY_LIKE = 3;
	public static final int SEARCH_BY_DOWNLOADING = 4;
	public static final int SEARCH_BY_ACCOUNT_ID = 15;
	
	/**
	 * These sort codes are the values for sortBy and start at 5, so they do not coincide with the
	 * search codes 0 to 4 and 15.
	 */
	public static final int SORT_BY_TITLE_ASC = 5;
	public static final int SORT_BY_TITLE_DESC = 6;
	/**
	 * No code is 7 or 8: the title sorts are 5 and 6, and the author sorts start at 9.
	 */
	public static final int SORT_BY_AUTHOR_ASC = 9;
	public static final int SORT_BY_AUTHOR_DESC = 10;
	public static final int SORT_BY_TIME_OF_DOWNLOAD = 11; 
	public static final int SORT_BY_EXPIRY_DATE = 12; 
	public static final int SORT_BY_MOST_READ = 13; 
	public static final int SORT_BY_LAST_READ = 14; 

	/**
	 * Removes a shelf-to-book mapping across all shelves, taking an account URL and an
	 * isAccountSpecific flag as well as the mapping.
	 */
	public int deleteMappingFromAllShelvesToBookTable(ShelfToBookMapping shelfToBookMapping,String accountURL, boolean isAccountSpecific);
	/**
	 * The callback carries no arguments, so a listener learns only that the database changed and
	 * must read again whatever it shows.
	 */
	public static interface DBChangeListener {
		public void onDataBaseChange();
	}
}
