package com.zendanor.client.android.bsa.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access contract for settings, shelf books, catalog books, categories, EPUB and PDF
 * selections, bookmarks and the image shelf.
 */
public interface Storage {
	/**Constants for sorting of records**/
	int UPDATE_CATLOGS_BOOKSHELF = 0;

	int UPDATE_BOOKSHELF = 1;

	/**
	 * The SORTBY and SORT_BY codes share one int space, so a new code must not reuse a value
	 * already taken here.
	 */
	int SORTBY_ALL = 0;

	int SORTBY_YETTODOWNLOAD = 1;

	int SORTBY_DOWNLOADED = 2;

	int SORTBY_LIKE = 3;

	int SORTBY_CATEGORY = 4;

	int SORTBY_TITLE_ASC = 5;

	int SORTBY_TITLE_DESC = 6;

	int SORTBY_NAME_ASC = 7;

	int SORTBY_NAME_DESC = 8;

	/**
	 * The author codes run in reverse order, 10 for ascending and 9 for descending, unlike the
	 * title and name pairs; compare by constant, not by value.
	 */
	int SORTBY_AUTHOR_ASC = 10;

	int SORTBY_AUTHOR_DESC = 9;

	/**
	 * Format filters 11 to 14 sit in the same value range as the sort codes and must stay distinct
	 * from them.
	 */
	int SORT_BY_E_BOOKS = 11;

	int SORT_BY_JOURNALS = 12;

	int SORT_BY_VIDEO_BOOKS = 13;

	int SORT_BY_ARTICLE = 14;

	/**
	 * Published date sorting uses 40 and 41, well apart from the other sort codes.
	 */
	int SORTBY_PUBLISHED_DATE_ASC = 40;

	int SORTBY_PUBLISHED_DATE_DSC = 41;
    /**
     * Values 20, 21 and 77 are not contiguous with the other codes; keep each unique.
     */
    int SORTBY_INSTITUTIONAL_BOOK = 20;
    int SORTBY_RECENT_DOWNLOAD_BOOK = 21;
    int SORTBY_RECENT = 77;



	/**
	 * Table change kinds: update 85, insert 73, delete 68.
	 */
	int UPDATE_TABLE = 85;

	int INSERT_TABLE = 73;

	int DELETE_TABLE = 68;

	/**
	 * Add a new settings info.
	 * 
	 * @param key
	 *            Key of settings info
	 * @param settings
	 *            Value of settings info
	 */
	public int addSetting(String key, String settings);

	/**
	 * Add multiple settings info.
	 * 
	 * @param settings
	 *            Key value pairs of settings info
	 */
	public int addSettings(Map<String, String> settings);

	/**
	 * Updates setting info.
	 * 
	 * @param key
	 *            Key of settings info
	 * @param settings
	 *            Value of settings info
	 */
	public int updateSetting(String key, String settings);

	/**
	 * Delete settings info based on key.
	 * 
	 * @param key
	 *            Key of settings info
	 */
	public int deleteSetting(String key);

	/**
	 * Retrieve value for the given key.
	 * 
	 * @param key
	 *            Key of settings info
	 * @return Returns value based on key
	 */
	public Map<String, String> getSettings(String key);

	/**
	 * Retrieve all settings info.
	 * 
	 * @return Returns multiple key value pair of settings info.
	 */
	public Map<String, String> getAllSettings();

	/**
	 * Adds the book shelf items.
	 * 
	 * @param shelfItems
	 *            Assgin the List<Shelfitems> object
	 * @return
	 */
	public int addBookshelfBooks(List<ShelfItem> shelfItems);

	/**
	 * Adds one book shelf item.
	 * 
	 * @param shelfItem
	 * @return
	 */
	public int addBookshelfBook(ShelfItem shelfItem);

	/**
	 * updates book shelf items
	 * 
	 * @param shelfItems
	 *            sets list of book shelf items
	 * @return
	 */
	public int updateBookshelf(List<ShelfItem> shelfItems);

	/**
	 * updates one book shelf item
	 * 
	 * @param shelfItem
	 *            sets the shelfItem obj
	 * @return
	 */
	public int updateBookshelfBook(ShelfItem shelfItem);

	/**
	 * updating Bookshelf Book
	 * 
	 * @param shelfItem
	 *            sets the shelfItem obj
	 * @return log
	 */

	public int updateCpBookshelfBook(ShelfItem shelfItem, Context context);

	/**
	 * Retrieve Shelf Items
	 * 
	 * @return Returns list of shelf items
	 */
	public List<ShelfItem> getBookshelfItems();

	/**
	 * Retrieve Bookshelf Item based on book id
	 * 
	 * @param bookId
	 *            Bookid in string format.
	 * @return Returns Shelf Item
	 */
	public ShelfItem getBookshelfItem(String bookId);

	/**
	 * Delete one book shelf item
	 * 
	 * @param bookId
	 *            delete by bookid
	 * @return
	 */
	public int deleteBookshelfBook(String bookId);

	/**
	 * Delete's all book shelf items.
	 * 
	 * @return returns the log
	 */
	public int deleteBookshelfItems();

	/**
	 * Queries the catalog book table for the given page.
	 */
	public void queryCatalogBookTable(int limit, int offset, boolean thumbNeeded, String userRole, CatalogItem item);

	/**
	 * @param sortOrder
	 *            Sorting order in this format
	 * @param categorySort
	 *            Sorting category in this format
	 * @param iteminOffset
	 *            Book Offset in this format
	 * @param item
	 *            Per Page Book Item
	 * @param category
	 * @param query
	 * @return returns list of books.
	 */
	public List<ShelfItem> getBookselfItems(int sortOrder, int categorySort,
			int iteminOffset, int item, String query, String category);

	/**
	 * Same paging and sorting as getBookselfItems, with an extra map of options.
	 */
	public List<ShelfItem> getBookselfItemsNew(int sortOrder, int categorySort,
			int iteminOffset, int item, HashMap hasmap, String query,
			String category);

	/**
	 * Update the Shelf item status
	 * 
	 * @param bookID
	 *            Book id in this format.
	 * @param status
	 *            status in this format
	 * @param downloadProgress
	 *            downloadprogress in this format
	 * @param downloadPath
	 *            Downloadpath in this format
	 * @return Rerutns log report
	 */
	public int updateDownloadStatus(String bookID, int status,
			int downloadProgress, String downloadPath);

	/**
	 * Upadte the Shelf item status
	 * 
	 * @return Rerutns log report
	 */
	public int updateDownloadStatus();

	/**
	 * Retrieve count of Book shelf items
	 * 
	 * @return returns count value
	 */
	public int getBookselfItemsCount();

	/**
	 * Add Mult Categories Items from WebService Call that response with Array
	 * of console's.
	 * 
	 * @param categories
	 *            Assgin the List of Constant Object
	 */
	public int addCategories(List<Category> categories);

	/**
	 * Add Category Items from WebService Call that response with Array of
	 * console's.
	 * 
	 * @param category
	 *            Assign the Constant Object
	 */
	public int addCategory(Category category);

	/**
	 * Retrieve Sub Category List
	 * 
	 * @return Returns list of sub category
	 */
	public List<Category> getSubCategories();

	/**
	 * To get Categories list
	 * 
	 * @return Returns list of category
	 */
	public List<Category> getCategories();

	/**
	 * Retrieve category list
	 * 
	 * @param categoryID
	 *            Category id in string format
	 * @return Returns sub category list
	 */
	public List<Category> getSubCategories(String categoryID);

	/**
	 * To delete category based on catgory id
	 * 
	 * @param categoryID
	 *            Category id in string format
	 * @return Returns log report
	 */
	public int deleteCategory(String categoryID);

	/**
	 * To update Cateogry
	 * 
	 * @param catgoryID
	 *            Category id in string format
	 * @param catLabel
	 *            Set the category label
	 * @return Returns log report
	 */
	public int updateCategory(String catgoryID, String catLabel);

	/**
	 * Get shelf item from books table
	 */
	public ShelfItem getBookshelfItemFromBookshelfTable(String bookId);

	/**
	 * Get shelf items from books table
	 */
	public List<ShelfItem> getAllFromBooksTable();

	/**
	 * add catalog Book
	 * 
	 * @param catalogItem
	 *            Assign the catalog object
	 * @return Returns log report
	 */
	public int addCatlogBook(CatalogItem catalogItem);

	/**
	 * Add List of catalog books.
	 * 
	 * @param catalogBookList
	 *            Assign the List of catalog object
	 * @return Returns log report
	 */
	public int addCatlogBooks(List<CatalogItem> catalogBookList);

	/**
	 * update catalog Book
	 * 
	 * @param catalogItem
	 *            catalog Item
	 * @return Returns log report
	 */
	public int updateCatlogBook(CatalogItem catalogItem);

	/**
	 * delete catalog Book
	 * 
	 * @param bookId
	 *            deleteing by bookid
	 * @return Returns log report
	 */
	public int deleteCatlogBook(String bookId);

	/**
	 * getCatalogitem
	 * 
	 * @param downloadPath
	 *            sets downloadpath in this format
	 * 
	 * 
	 * @return returns catlogitem
	 */
	public CatalogItem getCatalogitem(String downloadPath);

	/**
	 * Get catalog books based on book id
	 * 
	 * @param bookId
	 *            Select's the catalogbook based on bookid from database.
	 * @return Returns catalogbook.
	 */
	public CatalogItem getCatalogBook(String bookId);

	/**
	 * Get catalog book's
	 * 
	 * @return returns catalog book list
	 */
	public List<CatalogItem> getCatalogBooks();

	/**
	 * Get catalog books
	 * 
	 * @param skip
	 *            items stating offset .
	 * @param limit
	 *            Item count to be fetched
	 * @param filterBy
	 *            Filter type.
	 * @param search
	 *            Search text
	 * @param categoryId
	 *            Category to filter by
	 * @return returns catalog books
	 */
	public List<CatalogItem> getCatalogBooks(int skip, int limit, int filterBy,
			String search, String categoryId);

	/**
	 * add MAPPING to shelftobook table
	 * 
	 * @param obj
	 *            shelf to book object
	 * @return Returns log report
	 */
	public int addMappingToShelfToBookTable(ShelfToBookMapping obj);

	/**
	 * update the books table entry
	 * 
	 * @param shelfItem
	 *            shelf item
	 * @return returns log report
	 */
	public int updateBooksTable(ShelfItem shelfItem);

	/**
	 * Variant of updateBooksTable for the same shelf item type.
	 */
	public int updateBooksTableEnc(ShelfItem shelfItem);

	/**
	 * update the thumb image
	 * 
	 * @param id
	 *            Book id in this format
	 * @param url
	 */
	public void updateThumbImage(String id, String url);

	/**
	 * Update the medium image
	 * 
	 * @param id
	 *            Book id in this format.
	 * @param url
	 */
	public void updateMediumImage(String id, String url);

	/**
	 * delete from the books table
	 * 
	 * @param bookId
	 * @return
	 */
	public int deleteBookFromBooksTable(String bookId);

	/**
	 * Retrieve backup copy of books
	 */
	public List<ShelfItem> getBackup();

	/**
	 * Retrieve Book item based on account id
	 * @param account sets account obj
	 * @return returns book items for that specific account
	 */
	public List<ShelfItem> getBookItemsByAccount(Account account);

	public boolean isHavingThumbImage(String bookID);

	public boolean isHavingMediumImage(String bookID);

	public int addEpubSelection(EpubSelectionItem object);

	/**
	 * Batch insert of EPUB selections; returns one ContentProviderResult per operation applied.
	 */
	public ContentProviderResult[] addEpubSelectionsViaSync(
			List<EpubSelectionItem> objectList);

	/**
	 * Batch insert of PDF selections linked to the given id; returns the batch results.
	 */
	public ContentProviderResult[] addPdfSelectionsViaSync(
			List<EpubSelectionItem> objectList, String id);

	public List<EpubSelectionItem> getAllEpubBookmarks(String bookid);

	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookid);

	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookid,
			String opfId);

	/**
	 * Looks up a bookmark by page location, OPF id, book and type; the returned item is the match,
	 * if one exists.
	 */
	public EpubSelectionItem isBookmarkExist(String pagelocation,
			String opfId, String bookid, int type);

	public int updateEpubSelection(EpubSelectionItem object);

	public int deleteEpubSelection(Integer selectionid);

	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookid);

	/**
	 * Same as the single-argument form, starting from the given offset.
	 */
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookid,
			int offset);

	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId,
			String spineitemId);

	/**
	 * Removes bookshelf rows selected by the offset argument.
	 */
	public int deleteMyBookshelf(int offset);

	public int setUpdatedDate(String date, String bookID);

	/**
	 * Returned as a long, unlike setUpdatedDate which takes the date as a string.
	 */
	public long getLastUpdatedDate(String bookId);

	/**
	 * Batch insert of PDF notes; returns the batch results.
	 */
	public ContentProviderResult[] addPdfNotesViaSync(
			List<EpubSelectionItem> objectList);

	public EpubSelectionItem getPDFNotesSelectionIdFromTable(int noteId);

	public int addPdfNotesAnnotation(EpubSelectionItem obj);

	/**
	 * Updates the note with the given id from the item's fields.
	 */
	public int updatePDFNotesAnnotations(EpubSelectionItem object, long noteId);

	public int updatePDFNotesAndHighlights(EpubSelectionItem object, long noteId);

	public int deletePdfSelection(Integer selectionId, String bookid);

    public List<EpubSelectionItem> getAllPdfNotesForBook(String bookId);

	public boolean isJournalBookSaved(String identifier);

	boolean isJournalBookSavedToBookshelfToJournal(String journalid);

	public String getJournalIdFromArticleId(String mIssueId, Context mContext);

	public CatalogItem getJournalFromIssueId(String mIssueId);

	public ArrayList<String> getAllCategoriesFromBookshelf();

	/**
	 * Returns an open Cursor; the caller must close it.
	 */
	public Cursor getAllImagesOfChapter(String chapterId, String bookId);


	List<ShelfItem> getIssuesBasedOnJournalId(String journalId,
			Context mContext);

	List<ShelfItem> getArticlesBasedOnIssueId(String issueId, Context mContext);

	public List<ShelfItem> getFavoriteArticle(String journalId);

	public ShelfItem getVolumeFromIssueId(String issueid);

	List<ShelfItem> getTypeOfIssuesBasedOnJournalId(String journalId,
			String format);

	public int addIpeftoBook(String bookId, String Issueordertype,
			String currenttabId);

	public HashMap<String, String> getIpeftoBook(String bookId);

	public int updateBookamrksBasedonTocOpfId(String bookId, String opfid,
			String tocid);

	public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(
			String bookId);

	public EpubSelectionItem getSoldebexBookMark(String page, int pageNum);

	public int addSoldebexBookmark(EpubSelectionItem bm);

	public int updateSoldebexBookmark(EpubSelectionItem bm);

	public int deleteSoldebexBookmark(Integer bookmark);

	public int deleteSoldebexAnnot(Integer annot);


	public String getImageDescription(String url,String id);

	public List<ImageShelfVO> getImageListOfChapter(String chapterId,String bookId);

	public String getServerUrlFromBookshelf(String bookId);

	/**
	 * Reads a settings value by key, as used for server URLs.
	 */
	public String getServerCpUrlSettings(String key);

	public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionid);

	public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem epubobj,int type);

	/**
	 * Like getEpubItemfromTableForSync, also matching the extra id.
	 */
	public EpubSelectionItem getEpubItemfromTableForSyncKalpana(EpubSelectionItem epubobj,int type,String id);

	public int updateEpubSelectionViaSync(List<EpubSelectionItem> objectList);

	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> objectList);

	/**
	 * Batch insert of PDF bookmarks received during sync.
	 */
	public ContentProviderResult[] addPdfBookMarkViaSync(
			List<EpubSelectionItem> syncBookmarklist);


	/**
	 * Applies a prepared list of ContentProvider operations to the image shelf.
	 */
	public int addImageShelf(ArrayList<ContentProviderOperation> mCpOpList);


	public EpubSelectionItem getPDFSelectionItemfromTable(long selectionId);

	public EpubSelectionItem getItemPdfSelectionIdfromTable(String pdfSelectionId);

	public int updatePdfSelection(EpubSelectionItem object);

	public int updatePdfSelections(List<EpubSelectionItem> objList);

	public int updateEpubSelections(List<EpubSelectionItem> objList);

	List<String> getChapterListForImageShelf(String bookId);

	public int getCPBooksCount();

	public int getcpbooksItemsCount();

	public EpubSelectionItem getLastReadSyncPage(String bookid);


	List<EpubSelectionItem> getAllPdfBookmarks(String bookid);

	/**
	 * Same list as the single-argument form, filtered by the download flag.
	 */
	List<String> getChapterListForImageShelf(String bookId,
			boolean downloadflag);

	public List<String> getImageListOfChapterForImageShelf(String bookId,
			String bookIds);

	public int deleteImageShelf(String bookId);

	public int updateBookThumbImage(String bookid, String mexImagePath,int i);

	public int getCatalogsCount();

	/**
	 * Counts shelf rows for a list type, search query and sort key, for paging.
	 */
	public int getShelfCategoryCount(int listTypeId,String query,String sortBy);

	/**
	 * Counts catalog rows for the query and filter, for paging.
	 */
	public int getCategoryCount(int pageCount,String query, String filter);

	public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookid);

}
