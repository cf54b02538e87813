/*
 * Implements Controller by passing nearly every call to the Storage that
 * DBControllerClient.getStorage(mContext) returns. The storage is looked up again on each call and
 * never kept in a field, so every operation uses whatever getStorage yields at that moment. The
 * calls cover settings, books, shelves, bookmarks, notes, selections, categories, accounts,
 * presentations and offline config. The constructor stores the context and then registers the
 * instance for database-change callbacks; onDataBaseChange only repeats the getStorage lookup. A
 * few methods add logic on top of storage results: in-memory page matches for bookmarks, and
 * opf-id filtering or matching of epub selections.
 */
package com.zendanor.ioffline.dbcontroller;

import android.content.ContentProviderResult;
import android.content.Context;

import com.zendanor.ioffline.db.dao.Storage;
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
import com.zendanor.ioffline.dbcontroller.client.DBControllerClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * No method in this class is declared abstract; the abstract modifier together with the
 * package-private constructor means only subclasses declared in com.zendanor.ioffline.dbcontroller
 * can create a controller.
 */
public abstract class AbstractDBController implements Controller,
		Storage.DBChangeListener {
	/**
	 * The only state the class holds, and the context passed to every getStorage call. It is
	 * package-visible and not final, so code in this package can replace it, and every later call
	 * would then use the new context.
	 */
	Context mContext;

	/**
	 * Change callback from Storage.DBChangeListener: it asks DBControllerClient for the storage
	 * again and discards the result, so any effect comes from getStorage itself; the controller
	 * holds no storage reference that would need refreshing.
	 */
	@Override
	public void onDataBaseChange() {
		DBControllerClient.getStorage(mContext);
	}

	/**
	 * mContext is assigned before registration so that a change callback arriving as soon as
	 * registerDBChangeListener returns already has a context to pass to getStorage.
	 */
	AbstractDBController(Context context) {
		mContext = context;
		DBControllerClient.registerDBChangeListener(this);
	}

	/**
	 * The settings calls pass values straight through: the batch form hands over the whole map,
	 * and the int returned is the storage's own result, unaltered here.
	 */
	@Override
	public int addSettings(Map<String, String> settings) {
		return DBControllerClient.getStorage(mContext).addSettings(settings);
	}

	@Override
	public int addSetting(String settingKey, String settingValue) {
		return DBControllerClient.getStorage(mContext).addSetting(settingKey,
				settingValue);
	}

	@Override
	public int updateSetting(String settingKey, String settingValue) {
		return DBControllerClient.getStorage(mContext).updateSetting(
				settingKey, settingValue);
	}

	@Override
	public int deleteSetting(String settingKey) {
		return DBControllerClient.getStorage(mContext).deleteSetting(settingKey);
	}

	@Override
	public Map<String, String> getAllSettings() {
		return DBControllerClient.getStorage(mContext).getAllSettings();
	}

	/**
	 * keyNames arrives as a single String and is forwarded without splitting or validation;
	 * getSetting further down is the single-key form and returns one String instead of a map.
	 */
	@Override
	public Map<String, String> getSettings(String keyNames) {
		return DBControllerClient.getStorage(mContext).getSettings(keyNames);
	}

	/**
	 * Batch and single inserts go to separate storage methods. The list is passed as given, so an
	 * empty list or a null list reaches the storage unchecked.
	 */
	@Override
	public int addBooksToBooksTable(List<BookItem> items) {
		return DBControllerClient.getStorage(mContext).addBooksToBooksTable(
				items);
	}

	@Override
	public int addBookToBooksTable(BookItem item) {
		return DBControllerClient.getStorage(mContext).addBookToBooksTable(item);
	}

	@Override
	public int updateBooksTable(BookItem item) {
		return DBControllerClient.getStorage(mContext).updateBooksTable(item);
	}

	/**
	 * Deletes are keyed by a book id string, by an account id string, or by nothing at all for
	 * deleteAllFromBooksTable; each returns the storage's int unchanged.
	 */
	@Override
	public int deleteBookFromBooksTable(String bookId) {
		return DBControllerClient.getStorage(mContext).deleteBookFromBooksTable(
				bookId);
	}

	@Override
	public int deleteAllBooksForAccountFromBooksTable(String accountId) {
		return DBControllerClient.getStorage(mContext)
				.deleteAllBooksForAccountFromBooksTable(accountId);
	}

	@Override
	public int deleteAllFromBooksTable() {
		return DBControllerClient.getStorage(mContext).deleteAllFromBooksTable();
	}

	@Override
	public List<BookItem> getAllFromBooksTable() {
		return DBControllerClient.getStorage(mContext).getAllFromBooksTable();
	}

	@Override
	public BookItem getBookItemFromBooksTable(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.getBookItemFromBooksTable(bookId);
	}

	/**
	 * These getBookItemsBy lookups differ only in the key they forward: an author name, an Account
	 * object, a book name, or an int status or format code whose values the storage defines.
	 */
	@Override
	public List<BookItem> getBookItemsByAuthor(String authorName) {
		return DBControllerClient.getStorage(mContext).getBookItemsByAuthor(
				authorName);
	}

	@Override
	public List<BookItem> getBookItemsByAccount(Account account) {
		return DBControllerClient.getStorage(mContext).getBookItemsByAccount(
				account);
	}

	@Override
	public List<BookItem> getBookItemsByBookName(String name) {
		return DBControllerClient.getStorage(mContext).getBookItemsByBookName(
				name);
	}

	@Override
	public List<BookItem> getBookItemsByDownloadStatus(int status) {
		return DBControllerClient.getStorage(mContext)
				.getBookItemsByDownloadStatus(status);
	}

	@Override
	public List<BookItem> getBookItemsByBookFormat(int format) {
		return DBControllerClient.getStorage(mContext).getBookItemsByBookFormat(
				format);
	}

	/**
	 * The full-size and medium cover-art urls each have their own update and check method, so a
	 * caller that needs both must call both.
	 */
	@Override
	public int updateBookTableCoverArtUrl(String bookId, String coverArtUrl) {
		return DBControllerClient.getStorage(mContext)
				.updateBookTableCoverArtUrl(bookId, coverArtUrl);
	}

	@Override
	public int updateBookTableMediumCoverArtUrl(String bookId,
			String mediumCoverArtUrl) {
		return DBControllerClient.getStorage(mContext)
				.updateBookTableMediumCoverArtUrl(bookId, mediumCoverArtUrl);
	}

	@Override
	public boolean isHavingCoverArtUrl(String bookId) {
		return DBControllerClient.getStorage(mContext).isHavingCoverArtUrl(
				bookId);
	}

	@Override
	public boolean isHavingMediumCoverArtUrl(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.isHavingMediumCoverArtUrl(bookId);
	}

	@Override
	public int updateDownloadStatus(String bookId, int downloadStatus) {
		return DBControllerClient.getStorage(mContext).updateDownloadStatus(
				bookId, downloadStatus);
	}

	/**
	 * getAllInterruptedDownloads, further down, calls a different storage method; this controller
	 * does not treat the two as the same query.
	 */
	@Override
	public List<BookItem> getInterruptedDownloads() {
		return DBControllerClient.getStorage(mContext)
				.getInterruptedDownloads();
	}

	@Override
	public int getBooksTableRowCount() {
		return DBControllerClient.getStorage(mContext).getBooksTableRowCount();
	}

	/**
	 * offset and limit are boxed Integers forwarded without unboxing, so a null is not
	 * dereferenced here and reaches the storage as is; shelfType, sortOption and query are plain
	 * codes and text that the storage interprets.
	 */
	@Override
	public List<BookItem> getBooksTableRows(Integer offset, Integer limit,
			int shelfType, int sortOption, String query) {
		return DBControllerClient.getStorage(mContext).getBooksTableRows(
				offset, limit, shelfType, sortOption, query);
	}

	/**
	 * Shelves follow the same pattern as books: the list insert and the single insert reach
	 * separate storage methods.
	 */
	@Override
	public int addShelvesToShelvesTable(List<Shelf> items) {
		return DBControllerClient.getStorage(mContext).addShelvesToShelvesTable(
				items);
	}

	@Override
	public int addShelfToShelvesTable(Shelf item) {
		return DBControllerClient.getStorage(mContext).addShelfToShelvesTable(
				item);
	}

	@Override
	public int updateShelvesTable(Shelf item) {
		return DBControllerClient.getStorage(mContext).updateShelvesTable(item);
	}

	/**
	 * Shelf ids in these shelf calls are boxed Integer and forwarded unchanged, so a null id is
	 * not rejected at this layer.
	 */
	@Override
	public int deleteShelfFromShelvesTable(Integer shelfId) {
		return DBControllerClient.getStorage(mContext)
				.deleteShelfFromShelvesTable(shelfId);
	}

	@Override
	public int deleteAllFromShelvesTable() {
		return DBControllerClient.getStorage(mContext)
				.deleteAllFromShelvesTable();
	}

	@Override
	public List<Shelf> getAllFromShelvesTable() {
		return DBControllerClient.getStorage(mContext)
				.getAllFromShelvesTable();
	}

	/**
	 * Two single-shelf lookups, one by numeric id and one by name; each returns exactly what the
	 * storage returns, including its result when nothing matches.
	 */
	@Override
	public Shelf getShelfByShelfId(Integer shelfId) {
		return DBControllerClient.getStorage(mContext).getShelfByShelfId(
				shelfId);
	}

	@Override
	public Shelf getShelfByShelfName(String shelfName) {
		return DBControllerClient.getStorage(mContext).getShelfByShelfName(
				shelfName);
	}

	/**
	 * Shelf-to-book mappings are added in batches or singly and deleted by a whole mapping object;
	 * deleteMappingFromAllShelvesToBookTable further down is the broader delete.
	 */
	@Override
	public int addMappingsToShelfToBookTable(List<ShelfToBookMapping> items) {
		return DBControllerClient.getStorage(mContext)
				.addMappingsToShelfToBookTable(items);
	}

	@Override
	public int addMappingToShelfToBookTable(ShelfToBookMapping item) {
		return DBControllerClient.getStorage(mContext)
				.addMappingToShelfToBookTable(item);
	}

	@Override
	public int deleteMappingFromShelfToBookTable(ShelfToBookMapping item) {
		return DBControllerClient.getStorage(mContext)
				.deleteMappingFromShelfToBookTable(item);
	}

	@Override
	public int deleteAllFromShelfToBookTable() {
		return DBControllerClient.getStorage(mContext)
				.deleteAllFromShelfToBookTable();
	}

	/**
	 * Returns only ids, whereas getBookItemsInShelf returns full BookItem objects;
	 * getBookCountInShelf returns a boxed Integer rather than an int.
	 */
	@Override
	public List<String> getBookIdsInShelf(Integer shelfId) {
		return DBControllerClient.getStorage(mContext).getBookIdsInShelf(
				shelfId);
	}

	@Override
	public Integer getBookCountInShelf(Integer shelfId) {
		return DBControllerClient.getStorage(mContext).getBookCountInShelf(
				shelfId);
	}

	/**
	 * Takes only a book id; addIndividualBookToShelfTable below also takes a shelf number, and
	 * removeSingleBookFromShelfTable undoes a single book-and-shelf pairing.
	 */
	@Override
	public int addBookToShelfTable(String bookId) {
		return DBControllerClient.getStorage(mContext).addBookToShelfTable(
				bookId);
	}

	/**
	 * BookId and Shelf are forwarded in the same order to the storage method with the same name.
	 */
	@Override
	public int addIndividualBookToShelfTable(String BookId, int Shelf) {
		return DBControllerClient.getStorage(mContext)
				.addIndividualBookToShelfTable(BookId, Shelf);
	}

	@Override
	public int removeSingleBookFromShelfTable(String bookId, int shelfId) {
		return DBControllerClient.getStorage(mContext)
				.removeSingleBookFromShelfTable(bookId, shelfId);
	}

	@Override
	public List<BookItem> getBookItemsInShelf(Integer shelfId) {
		return DBControllerClient.getStorage(mContext).getBookItemsInShelf(
				shelfId);
	}

	/**
	 * The argument order differs from getBooksTableRows: type comes first and shelfId follows
	 * limit. Values are forwarded in the order received, so callers must follow this signature
	 * exactly.
	 */
	@Override
	public List<BookItem> getBooksInShelf(int type, Integer offset,
			Integer limit, int shelfId, int sortOption, String query) {
		return DBControllerClient.getStorage(mContext).getBooksInShelf(type,
				offset, limit, shelfId, sortOption, query);
	}

	// PdfBookmarkItems implementation starts here

	@Override
	public int addPdfBookmark(PdfBookmarkItem bookmarkItem) {
		// PDF bookmarks are stored as PdfBookmarkItem; add and update take the whole item, while
		// delete takes a boxed Integer bookmark id.
		return DBControllerClient.getStorage(mContext).addPdfBookmark(
				bookmarkItem);
	}

	@Override
	public int updatePdfBookmark(PdfBookmarkItem bookmarkItem) {
		return DBControllerClient.getStorage(mContext).updatePdfBookmark(
				bookmarkItem);
	}

	@Override
	public int deletePdfBookmark(Integer bookmarkId) {
		return DBControllerClient.getStorage(mContext).deletePdfBookmark(
				bookmarkId);
	}

	@Override
	public int deleteAllPdfBookmarksForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.deleteAllPdfBookmarksForBook(bookId);
	}

	@Override
	public int deleteAllPdfBookmarks() {
		return DBControllerClient.getStorage(mContext).deleteAllPdfBookmarks();
	}

	@Override
	public List<PdfBookmarkItem> getAllPdfBookmarksForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.getAllPdfBookmarksForBook(bookId);
	}

	/**
	 * Returns only the active bookmarks, whereas the page lookups below scan the list from
	 * getAllPdfBookmarksForBook, which is not filtered to active ones.
	 */
	@Override
	public List<PdfBookmarkItem> getAllActivePdfBookmarksForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.getAllActivePdfBookmarksForBook(bookId);
	}

	/**
	 * Walks every bookmark of the book in the order the storage returns them and returns the first
	 * whose page index equals pageIndex, or null. For example, bookmarks on pages 2, 5 and 5 with
	 * pageIndex 5 yield the first page-5 item. The cost grows with the book's bookmark count, and
	 * the loop needs a non-null list.
	 */
	@Override
	public PdfBookmarkItem getPdfBookmarkItem(String bookId, int pageIndex) {
		List<PdfBookmarkItem> bookmarkItems = getAllPdfBookmarksForBook(bookId);
		for (PdfBookmarkItem bookmarkItem : bookmarkItems) {
			if (bookmarkItem.getPageIndex() == pageIndex) {
				return bookmarkItem;
			}
		}
		return null;
	}

	/**
	 * Existence comes from the same in-memory scan, so inactive bookmarks count too;
	 * getPdfBookMark further down is a separate lookup done by the storage.
	 */
	@Override
	public boolean doesPdfBookmarkExist(String bookId, int pageIndex) {
		return (getPdfBookmarkItem(bookId, pageIndex) != null);
	}

	@Override
	public int addSoldebexBookmark(EpubSelectionItem bookmarkItem) {
		// These bookmarks are stored as EpubSelectionItem rather than a bookmark type of their
		// own; the id passed to delete is a boxed Integer.
		return DBControllerClient.getStorage(mContext).addSoldebexBookmark(
				bookmarkItem);
	}

	@Override
	public int updateSoldebexBookmark(EpubSelectionItem bookmarkItem) {
		return DBControllerClient.getStorage(mContext).updateSoldebexBookmark(
				bookmarkItem);
	}

	@Override
	public int deleteSoldebexBookmark(Integer id) {
		return DBControllerClient.getStorage(mContext).deleteSoldebexBookmark(
				id);
	}
	
	@Override
	public int deletePdfNotesAnnot(Integer id) {
		// Annotation deletes for PDF notes and for the Soldebex type go to separate storage
		// methods and take the same kind of Integer id.
		return DBControllerClient.getStorage(mContext).deletePdfNotesAnnot(
				id);
	}

	@Override
	public int deleteSoldebexAnnot(Integer id) {
		return DBControllerClient.getStorage(mContext).deleteSoldebexAnnot(
				id);
	}
	
	@Override
	public int deleteAllSoldebexBookmarksForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.deleteAllSoldebexBookmarksForBook(bookId);
	}

	@Override
	public int deleteAllSoldebexBookmarks() {
		return DBControllerClient.getStorage(mContext)
				.deleteAllSoldebexBookmarks();
	}

	@Override
	public List<EpubSelectionItem> getAllSoldebexBookmarksForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.getAllSoldebexBookmarksForBook(bookId);
	}
	
	@Override
	public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.getAllActiveSoldebexBookmarksForBook(bookId);
	}

	public EpubSelectionItem getSoldebexBookmarkItem(String bookId, float page) {
		List<EpubSelectionItem> bookmarkItems = getAllSoldebexBookmarksForBook(bookId);
		for (EpubSelectionItem bookmarkItem : bookmarkItems) {
			if (bookmarkItem.getPage() == page) {
				return bookmarkItem;
			}
		}
		return null;
	}

	/**
	 * True exactly when getSoldebexBookmarkItem finds a bookmark with an equal float page.
	 */
	public boolean doesSoldebexBookmarkExist(String bookId, float page) {
		return (getSoldebexBookmarkItem(bookId, page) != null);
	}
	
	@Override
	public int updatePDFNotesAndHighlights(EpubSelectionItem updateItem,  long id) {
		// The long id is passed as its own argument alongside the item; both reach the storage
		// untouched, and the same holds for updatePDFNotesAnnotations.
		return DBControllerClient.getStorage(mContext).updatePDFNotesAndHighlights(updateItem, id);
	}
	
	@Override
	public int updatePDFNotesAnnotations(EpubSelectionItem updateItem,  long id) {
		return DBControllerClient.getStorage(mContext).updatePDFNotesAnnotations(updateItem, id);
	}

	@Override
	public int addPdfNote(PdfNoteItem noteItem) {
		// PdfNoteItem calls mirror the PDF bookmark set: add and update take the item, and delete
		// takes an Integer note id, a book id, or nothing.
		return DBControllerClient.getStorage(mContext).addPdfNote(noteItem);
	}

	@Override
	public int updatePdfNote(PdfNoteItem noteItem) {
		return DBControllerClient.getStorage(mContext).updatePdfNote(noteItem);
	}

	@Override
	public int deletePdfNote(Integer noteId) {
		return DBControllerClient.getStorage(mContext).deletePdfNote(noteId);
	}

	@Override
	public int deleteAllPdfNotesForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.deleteAllPdfNotesForBook(bookId);
	}

	@Override
	public int deleteAllPdfNotes() {
		return DBControllerClient.getStorage(mContext).deleteAllPdfNotes();
	}

	@Override
	public List<PdfNoteItem> getAllPdfNotesForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.getAllPdfNotesForBook(bookId);
	}

	// PdfNoteItems implementation ends here

	@Override
	public int addEpubSelection(EpubSelectionItem selectionItem) {
		// Epub selections, PDF note annotations and PDF selection updates all use
		// EpubSelectionItem but reach different storage methods, so choosing the method is what
		// tells them apart.
		return DBControllerClient.getStorage(mContext)
				.addEpubSelection(selectionItem);
	}
	
	@Override
	public int addPdfNotesAnnotation(EpubSelectionItem annotationItem) {
		return DBControllerClient.getStorage(mContext)
				.addPdfNotesAnnotation(annotationItem);
	}

	@Override
	public int updateEpubSelection(EpubSelectionItem selectionItem) {
		return DBControllerClient.getStorage(mContext)
				.updateEpubSelection(selectionItem);
	}
	
	@Override
	public int updatePDFSelection(EpubSelectionItem selectionItem) {
		return DBControllerClient.getStorage(mContext)
				.updatePDFSelection(selectionItem);
	}

	@Override
	public int deleteEpubSelection(Integer selectionId) {
		return DBControllerClient.getStorage(mContext)
				.deleteEpubSelection(selectionId);
	}

	@Override
	public int deleteAllEpubSelectionsForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.deleteAllEpubSelectionsForBook(bookId);
	}

	@Override
	public int deleteAllEpubSelections() {
		return DBControllerClient.getStorage(mContext).deleteAllEpubSelections();
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
		// This overload asks for every selection of the book. The two-argument form below adds a
		// selectionType filter, which getSelectionList and doesEpubSelectionExist both depend on.
		return DBControllerClient.getStorage(mContext)
				.getAllEpubSelectionsForBook(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,
			int selectionType) {
		return DBControllerClient.getStorage(mContext)
				.getAllEpubSelectionsForBook(bookId, selectionType);
	}

	/**
	 * Keeps the selections of the given type whose opf id equals opfId ignoring case, so "OPS/ch1"
	 * matches "ops/CH1". It returns null, not an empty list, when nothing matches, so callers must
	 * test for null.
	 */
	@Override
	public List<EpubSelectionItem> getSelectionList(String bookId,
			String opfId, int selectionType) {

		List<EpubSelectionItem> selections = getAllEpubSelectionsForBook(
				bookId, selectionType);
		List<EpubSelectionItem> selectionList = new ArrayList<EpubSelectionItem>();

		if (selections.size() > 0) {
			for (EpubSelectionItem selection : selections) {
				// Each item's opf id is the receiver of equalsIgnoreCase, so items need one; a
				// null opfId argument simply matches nothing, because equalsIgnoreCase(null) is
				// false.
				if (selection.getOpfId().equalsIgnoreCase(opfId)) {
					selectionList.add(selection);
				}
			}
		}
		if (selectionList.size() > 0)
			return selectionList;
		else
			return null;
	}

	/**
	 * True only when one selection of the given type matches both the opf id and the display
	 * title, each compared ignoring case. A title "Intro" matches "INTRO" only if the opf ids also
	 * match. An empty list and a list with no match both give false, never null.
	 */
	@Override
	public boolean doesEpubSelectionExist(String bookID, String opfID,
			String selectionTitle, int selectionType) {
		List<EpubSelectionItem> selections = getAllEpubSelectionsForBook(
				bookID, selectionType);
		if (selections.size() > 0) {
			for (EpubSelectionItem item : selections) {
				if ((item.getOpfId().equalsIgnoreCase(opfID))
						&& (item.getSelectionDisplayTitle()
								.equalsIgnoreCase(selectionTitle))) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public int addAdditionalInfoItem(AdditionalInfoItem item) {
		// Additional info items are added and deleted as whole items; the update below also takes
		// the hashKey as a separate argument beside the item.
		return DBControllerClient.getStorage(mContext)
				.addAdditionalInfoItem(item);
	}

	@Override
	public int updateAdditionalInfoItem(AdditionalInfoItem item,
			String hashKey) {
		return DBControllerClient.getStorage(mContext).updateAdditionalInfoItem(
				item, hashKey);
	}

	@Override
	public int deleteAdditionalInfoItem(AdditionalInfoItem item) {
		return DBControllerClient.getStorage(mContext)
				.deleteAdditionalInfoItem(item);
	}

	@Override
	public int deleteAllAdditionalInfoItemsForBook(String bookId) {
		return DBControllerClient.getStorage(mContext)
				.deleteAllAdditionalInfoItemsForBook(bookId);
	}

	/**
	 * The OfKey variants narrow the work by hashKey as well as bookId, while
	 * deleteAllAdditionalInfoItemsForBook removes every key for that book.
	 */
	@Override
	public int deleteAllAdditionalInfoItemsOfKeyForBook(String bookId,
			String hashKey) {
		return DBControllerClient.getStorage(mContext)
				.deleteAllAdditionalInfoItemsOfKeyForBook(bookId, hashKey);
	}

	@Override
	public int deleteAllAdditionalInfoItems() {
		return DBControllerClient.getStorage(mContext)
				.deleteAllAdditionalInfoItems();
	}

	@Override
	public List<AdditionalInfoItem> getAdditionalInfoItemsForBook(
			String bookId) {
		return DBControllerClient.getStorage(mContext)
				.getAdditionalInfoItemsForBook(bookId);
	}

	@Override
	public List<AdditionalInfoItem> getAllAdditionalInfoItemsOfKeyForBook(
			String bookId, String hashKey) {
		return DBControllerClient.getStorage(mContext)
				.getAllAdditionalInfoItemsOfKeyForBook(bookId, hashKey);
	}

	@Override
	public int addAccountsToAccountsTable(List<Account> items) {
		// Account inserts come as a list or as one Account, and both return the storage's int
		// unchanged.
		return DBControllerClient.getStorage(mContext)
				.addAccountsToAccountsTable(items);
	}

	@Override
	public int addAccountToAccountsTable(Account item) {
		return DBControllerClient.getStorage(mContext)
				.addAccountToAccountsTable(item);
	}

	@Override
	public int updateAccountsTable(Account item) {
		return DBControllerClient.getStorage(mContext)
				.updateAccountsTable(item);
	}

	@Override
	public int deleteAccountFromAccountsTable(String accountId) {
		return DBControllerClient.getStorage(mContext)
				.deleteAccountFromAccountsTable(accountId);
	}

	@Override
	public int deleteAllFromAccountsTable() {
		return DBControllerClient.getStorage(mContext)
				.deleteAllFromAccountsTable();
	}

	@Override
	public List<Account> getAllFromAccountsTable() {
		return DBControllerClient.getStorage(mContext)
				.getAllFromAccountsTable();
	}

	/**
	 * Accounts can be looked up by id or by name, both strings; each lookup returns the storage's
	 * Account, or its empty result, as is.
	 */
	@Override
	public Account getAccountByAccountId(String id) {
		return DBControllerClient.getStorage(mContext)
				.getAccountByAccountId(id);
	}

	@Override
	public Account getAccountByAccountName(String name) {
		return DBControllerClient.getStorage(mContext)
				.getAccountByAccountName(name);
	}

	@Override
	public int addCategoryToCategoriesTable(Category category) {
		// Deletes and id lookups for categories always take an account id along with the int
		// category id and forward both, while the inserts take only the Category object.
		return DBControllerClient.getStorage(mContext)
				.addCategoryToCategoriesTable(category);
	}

	@Override
	public int updateCategoriesTable(Category item) {
		return DBControllerClient.getStorage(mContext)
				.updateCategoriesTable(item);
	}

	@Override
	public int deleteCategoryFromCategoriesTable(int categoryId,
			String accountId) {
		return DBControllerClient.getStorage(mContext)
				.deleteCategoryFromCategoriesTable(categoryId,
						accountId);
	}

	/**
	 * Removes categories by account id alone, with no category id involved;
	 * deleteAllFromCategoriesTable below takes no key at all.
	 */
	@Override
	public int deleteCategoriesFromCategoriesTable(String accountId) {
		return DBControllerClient.getStorage(mContext)
				.deleteCategoriesFromCategoriesTable(accountId);
	}

	@Override
	public int deleteAllFromCategoriesTable() {
		return DBControllerClient.getStorage(mContext)
				.deleteAllFromCategoriesTable();
	}

	@Override
	public Category getCategoryById(int categoryId,
			String accountId) {
		return DBControllerClient.getStorage(mContext)
				.getCategoryById(categoryId, accountId);
	}

	@Override
	public List<Category> getCategoriesByParentCategoryId(int catId,
			String accountId) {

		// Child categories are selected by the parent's int id together with the account id, in
		// that order.
		return DBControllerClient
				.getStorage(mContext).getCategoriesByParentCategoryId(catId,
						accountId);
	}

	@Override
	public List<Category> getCategoriesByAccountId(
			String accountId) {
		return DBControllerClient
				.getStorage(mContext)
				.getCategoriesByAccountId(accountId);
	}

	@Override
	public int addMappingsToCategoryToBookTable(
			List<CategoryToBookMapping> items) {
		// Category-to-book mapping deletes come in three scopes, as well as an unkeyed delete-all:
		// one book in one category, every mapping of a category, and every mapping of an account.
		return DBControllerClient.getStorage(mContext)
				.addMappingsToCategoryToBookTable(items);
	}

	@Override
	public int addMappingToCategoryToBookTable(
			CategoryToBookMapping item) {
		return DBControllerClient.getStorage(mContext)
				.addMappingToCategoryToBookTable(item);
	}

	@Override
	public int updateCategoryToBookTable(
			CategoryToBookMapping item) {
		return DBControllerClient.getStorage(mContext)
				.updateCategoryToBookTable(item);
	}

	@Override
	public int deleteMappingFromCategoryToBook(int categoryId,
			String accountId, String bookId) {
		return DBControllerClient.getStorage(mContext)
				.deleteMappingFromCategoryToBook(categoryId, accountId,
						bookId);
	}

	@Override
	public int deleteMappingsForCategoryFromCategoryToBook(
			int categoryId, String accountId) {
		return DBControllerClient.getStorage(mContext)
				.deleteMappingsForCategoryFromCategoryToBook(categoryId,
						accountId);
	}

	@Override
	public int deleteMappingsForAccountFromCategoryToBook(
			String accountId) {
		return DBControllerClient.getStorage(mContext)
				.deleteMappingsForAccountFromCategoryToBook(accountId);
	}

	@Override
	public int deleteAllFromCategoryToBook() {
		return DBControllerClient.getStorage(mContext)
				.deleteAllFromCategoryToBook();
	}

	@Override
	public List<CategoryToBookMapping> getMappingsByCategoryFromCategoryToBook(
			int categoryId, String accountId) {
		return DBControllerClient.getStorage(mContext)
				.getMappingsByCategoryFromCategoryToBook(categoryId, accountId);
	}

	@Override
	public String getThumbnailUri(String BookId) {
		// The thumbnail getters take a book id and return a String uri, while the updaters take
		// the whole BookItem instead of an id and uri pair.
		return DBControllerClient.getStorage(mContext).getThumbnailUri(BookId);
	}

	@Override
	public String getMediumThumbnailUri(String bookId) {
		return DBControllerClient.getStorage(mContext).getMediumThumbnailUri(
				bookId);
	}

	@Override
	public int updateThumbnailUri(BookItem item) {
		return DBControllerClient.getStorage(mContext).updateThumbnailUri(item);
	}

	@Override
	public int updateMediumThumbnailUri(BookItem item) {
		return DBControllerClient.getStorage(mContext).updateMediumThumbnailUri(
				item);
	}

	@Override
	public List<BookItem> getBookItemsByAccount(Account account, Integer offset,
			Integer limit, int shelfType, int sortOption, String query) {
		// This is the paged overload of getBookItemsByAccount. Its boxed offset and limit are
		// forwarded without unboxing, as in getBooksTableRows.
		return DBControllerClient.getStorage(mContext).getBookItemsByAccount(
				account, offset, limit, shelfType, sortOption, query);
	}

	@Override
	public List<BookItem> getBookItemsByCategory(Integer Id,
			String accountId) {
		// The two getBookItemsByCategory overloads both take a boxed Integer id plus an account
		// id; the longer one also forwards shelfType and sortOption.
		return DBControllerClient.getStorage(mContext).getBookItemsByCategory(
				Id, accountId);
	}

	@Override
	public int addCategoriesToCategoriesTable(List<Category> items, String accountId) {
		// The account id travels beside the list, so every category in one call is added under
		// that single account argument.
		return DBControllerClient.getStorage(mContext)
				.addCategoriesToCategoriesTable(items, accountId);
	}

	@Override
	public List<BookItem> getBookItemsByCategory(Integer Id,
			String accountId, int shelfType, int sortOption) {
		return DBControllerClient.getStorage(mContext).getBookItemsByCategory(
				Id, accountId, shelfType, sortOption);
	}

	@Override
	public List<BookItem> getBookItemsByAccountInShelf(Account account,
			int shelfRowId) {
		// shelfRowId is a plain int here, unlike the boxed Integer shelf ids used by the shelf
		// methods above.
		return DBControllerClient.getStorage(mContext)
				.getBookItemsByAccountInShelf(account, shelfRowId);
	}

	@Override
	public String getSetting(String key) {
		return DBControllerClient.getStorage(mContext).getSetting(key);
	}

	@Override
	public List<Account> getAllEnabledPublisherList() {
		// Publishers come back as Account objects; getAllLoggedInPublisherList further down
		// reaches a different storage query.
		return DBControllerClient.getStorage(mContext)
				.getAllEnabledPublisherList();
	}

	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(
			List<EpubSelectionItem> epubItems) {
		// This sync add returns the storage's ContentProviderResult array, while the sync update
		// and delete below return an int; the plain addEpubSelections, deleteEpubSelections and
		// updateEpubSelections use separate storage paths.
		return DBControllerClient.getStorage(mContext).addEpubSelectionsViaSync(
				epubItems);
	}

	@Override
	public int addEpubSelections(List<EpubSelectionItem> epubItems) {
		return DBControllerClient.getStorage(mContext).addEpubSelections(
				epubItems);
	}

	@Override
	public int deleteEpubSelections(List<EpubSelectionItem> epubItems) {
		return DBControllerClient.getStorage(mContext).deleteEpubSelections(
				epubItems);
	}

	@Override
	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubItems) {
		return DBControllerClient.getStorage(mContext).deleteEpubSelectionViaSync(
				epubItems);
	}

	@Override
	public int updateEpubSelections(List<EpubSelectionItem> epubItems) {
		return DBControllerClient.getStorage(mContext).updateEpubSelections(
				epubItems);
	}

	@Override
	public int updateEpubSelectionViaSync(List<EpubSelectionItem> epubItems) {
		return DBControllerClient.getStorage(mContext).updateEpubSelectionViaSync(
				epubItems);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
		// Bookmarks and notes-with-highlights are fetched by separate calls, although both return
		// EpubSelectionItem lists.
		return DBControllerClient.getStorage(mContext)
				.getAllEpubBookmarks(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
		return DBControllerClient.getStorage(mContext).getAllEpubNotesAndHighlights(bookId);
	}
	
	@Override
	public List<EpubSelectionItem> getCurrentHighlight(String opfID,String displayTitle,String bookId) {
		// The argument order is opfID, displayTitle, bookId, with the book id last unlike most
		// methods here; it is forwarded in that order.
		return DBControllerClient.getStorage(mContext).getCurrentHighlight(opfID, displayTitle, bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfHighlights(String bookId) {
		// PDF highlights and notes are returned as EpubSelectionItem lists; getAllPdfNotesUpdate
		// reaches a separate storage query from getAllPdfNotes.
		return DBControllerClient.getStorage(mContext).getAllPdfHighlights(bookId);
	}
	
	@Override
	public List<EpubSelectionItem> getAllPdfNotes(String bookId) {
		return DBControllerClient.getStorage(mContext).getAllPdfNotes(bookId);
	}
	
	@Override
	public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId) {
		return DBControllerClient.getStorage(mContext).getAllPdfNotesUpdate(bookId);
	}

	@Override
	public EpubSelectionItem getEpubSelectionItemfromTable(Integer itemId) {
		// The single-item fetches differ in key type: Integer for an epub selection, long for a
		// PDF selection, and String for both PDF-note forms. Callers must pass the type the
		// matching method declares.
		return DBControllerClient.getStorage(mContext).getEpubSelectionItemfromTable(itemId);
	}
	
	@Override
	public EpubSelectionItem getPDFSelectionItemfromTable(long updateid) {
		return DBControllerClient.getStorage(mContext).getPDFSelectionItemfromTable(updateid);
	}
	
	@Override
	public EpubSelectionItem getPDFNotesSelectionItemfromTable(String updateid) {
		return DBControllerClient.getStorage(mContext).getPDFNotesSelectionItemfromTable(updateid);
	}

	@Override
	public EpubSelectionItem getPDFNotesSelectionIdFromTable(String updateId) {
		return DBControllerClient.getStorage(mContext).getPDFNotesSelectionIdFromTable(updateId);
	}
	@Override
	public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem epubItem, int syncMode) {
		// The int syncMode is forwarded with the item; the code values it accepts are defined by
		// the storage.
		return DBControllerClient.getStorage(mContext).getEpubItemfromTableForSync(epubItem, syncMode);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookID,
			String opfId) {
		// This overload narrows the book's notes and highlights by opf id; getAllBookMarksForEpub
		// does the same for bookmarks.
		return DBControllerClient.getStorage(mContext).getAllEpubNotesAndHighlights(bookID, opfId);
	}

	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId,
			String opfId) {
		return DBControllerClient.getStorage(mContext).getAllBookMarksForEpub(bookId, opfId);
	}

	@Override
	public BookItem getBookItemInShelf(Integer shelfId, String bookId) {
		DBControllerClient.getStorage(mContext).getBookItemInShelf(shelfId, bookId);
		return null;
	}

	@Override
	public EpubSelectionItem getLastReadSyncPage(String bookId) {

		// The last-read sync position comes back as an EpubSelectionItem, looked up by book id.
		return DBControllerClient.getStorage(mContext).getLastReadSyncPage(bookId);
	}
	
	@Override
	public int deleteMappingFromAllShelvesToBookTable(
			ShelfToBookMapping shelfMapping, String oldAccountId, boolean isAccountChanged) {
		// Forwards the mapping, the previous account id and the account-changed flag unchanged, so
		// the storage decides how to use the old account id.
		return DBControllerClient.getStorage(mContext).deleteMappingFromAllShelvesToBookTable(
				shelfMapping,oldAccountId, isAccountChanged);
	}

	@Override
	public int addPDFBookmarks(List<PdfBookmarkItem> pdfItems) {
		// The list forms of the PDF bookmark add, delete and update each take a List of
		// PdfBookmarkItem and return the storage's int.
		return DBControllerClient.getStorage(mContext).addPDFBookmarks(pdfItems);
	}

	@Override
	public int deletePDFBookmarks(List<PdfBookmarkItem> pdfItems) {
		return DBControllerClient.getStorage(mContext).deletePDFBookmarks(pdfItems);
	}

	@Override
	public int updatePDFBookmark(List<PdfBookmarkItem> pdfItems) {
		return DBControllerClient.getStorage(mContext).updatePDFBookmark(pdfItems);
	}

	@Override
	public PdfBookmarkItem getPdfBookMark(String bookId, int pageIndex) {
		// The storage resolves this bookmark by book and page itself, unlike getPdfBookmarkItem
		// above, which scans the list in memory.
		return DBControllerClient.getStorage(mContext).getPdfBookMark(bookId, pageIndex);
	}
	
	@Override
	public EpubSelectionItem getSoldebexBookMark(String bookId, int pageIndex) {
		// The page here is an int pageIndex, whereas getSoldebexBookmarkItem matches a float page.
		return DBControllerClient.getStorage(mContext).getSoldebexBookMark(bookId, pageIndex);
	}
	
	@Override
	public List<Account> sqliteQueryForAccountExpiry(Context context,
			String query) {
		return DBControllerClient.getStorage(mContext).sqliteQueryForAccountExpiry(mContext,
				query);
	}
	@Override
	public List<PresentationItem> getPresentationData(String bookId,
			String accId, String opfId) {
		// Presentation rows are fetched by book id, account id and opf id together; the image
		// presentations below are fetched by opf id alone.
		return DBControllerClient.getStorage(mContext).getPresentationData(bookId, accId,
				opfId);
	}
	@Override
	public int addPresenation(PresentationItem item) {
		return DBControllerClient.getStorage(mContext).addPresenation(item);
	}
	@Override
	public List<ImagePresentationItem> getImagePresentationData(String opfId) {
		return DBControllerClient.getStorage(mContext).getImagePresentationData(opfId);
	}
	@Override
	public int addImagePresenation(ImagePresentationItem item) {
		return DBControllerClient.getStorage(mContext).addImagePresenation(item);
	}
	@Override
	public int deletePPTInfofromDB(String pptId) {
		// Removes presentation data by its String pptId through one storage call.
		return DBControllerClient.getStorage(mContext).deletePPTInfofromDB(pptId);
	}
	@Override
	public int updatePresenation(PresentationItem item) {
		return DBControllerClient.getStorage(mContext).updatePresenation(item);
	}
	
	@Override
	public int updatePresentations(List<PresentationItem> presentationItems) {
		// Batch updates and sync updates of presentations are separate storage paths, and each
		// returns an int.
		return DBControllerClient.getStorage(mContext).updatePresentations(presentationItems);
	}
	@Override
	public int updatePresentationViaSync(List<PresentationItem> pptItems) {
		return DBControllerClient.getStorage(mContext).updatePresentationViaSync(pptItems);
	}
	@Override
	public int deletePresentationViaSync(List<PresentationItem> selItems) {
		return DBControllerClient.getStorage(mContext).deletePresentationViaSync(selItems);
	}
	@Override
	public ContentProviderResult[] addPresentationsViaSync(
			List<PresentationItem> pptItems) {
		// As with the epub selections, the sync add returns a ContentProviderResult array, not an
		// int.
		return DBControllerClient.getStorage(mContext).addPresentationsViaSync(pptItems);
	}
	@Override
	public int updateImagePresentations(
			List<ImagePresentationItem> items) {
		return DBControllerClient.getStorage(mContext).updateImagePresentations(items);
	}
	
	@Override
	public int updateImagePresentationViaSync(List<ImagePresentationItem> pptItems) {
		return DBControllerClient.getStorage(mContext).updateImagePresentationViaSync(pptItems);
	}
	@Override
	public int deleteImagePresentationViaSync(List<ImagePresentationItem> selItems) {
		return DBControllerClient.getStorage(mContext).deleteImagePresentationViaSync(selItems);
	}
	@Override
	public ContentProviderResult[] addImagePresentationsViaSync(
			List<ImagePresentationItem> pptItems) {
		return DBControllerClient.getStorage(mContext).addImagePresentationsViaSync(pptItems);
	}
	@Override
	public List<PresentationItem> getAllPresentations(boolean isActiveOnly,
			String accountId, String opfId) {
		// isActiveOnly is forwarded as is, so the storage decides whether inactive presentations
		// are left out.
		return DBControllerClient.getStorage(mContext).getAllPresentations(isActiveOnly,
				accountId, opfId);
	}
	
	@Override
	public void deleteIndividualImage(String presentationId, String index) {
		// These three deletes return void, so callers get no status back. Here the image index is
		// a String, while deleteIndividualPresentation takes an int index.
		DBControllerClient.getStorage(mContext).deleteIndividualImage(presentationId, index);
	}
	@Override
	public void deleteIndividualPresentation(String presentationId, int index) {
		DBControllerClient.getStorage(mContext).deleteIndividualPresentation(presentationId, index);
	}
	@Override
	public void deleteAllImagesforIndividualPresentation(String presentationId) {
		DBControllerClient.getStorage(mContext).deleteAllImagesforIndividualPresentation(presentationId);
	}
	@Override
	public int deleteAllPresentations() {
		return DBControllerClient.getStorage(mContext).deleteAllPresentations();
	}

	@Override
	public int doUpdateImagePresentationItem(ImagePresentationItem item,
			String opfId) {
		// The opfId is passed alongside the item for both doUpdate forms.
		return DBControllerClient.getStorage(mContext).doUpdateImagePresentationItem(item, opfId);
	}

	@Override
	public int doUpdatePresentationItem(PresentationItem item, String opfId) {
		return DBControllerClient.getStorage(mContext).doUpdatePresentationItem(item, opfId);
	}
	@Override
	public PresentationItem getPresentationItem(String accountId) {
		// Returns a single PresentationItem for the given accountId string; imgId does the same
		// for image presentations.
		return DBControllerClient.getStorage(mContext).getPresentationItem(accountId);
	}
	@Override
	public ImagePresentationItem getImagePresentationItem(String imgId) {
		return DBControllerClient.getStorage(mContext).getImagePresentationItem(imgId);
	}

	@Override
	public int queryPresentationAccount(String table, String column,
			String condition, int returnCol, String arg) {
		// table, column, condition, returnCol and arg are forwarded verbatim in that order, and
		// the storage's int is returned.
		return DBControllerClient.getStorage(mContext).queryPresentationAccount(table, column, condition, returnCol, arg);
	}

	@Override
	public int queryOfflineConfigTable(String table, String column,
			OfflineConfigItem item, int returnCol) {
		// The OfflineConfigItem and the returnCol index go with the table and column names;
		// getOfflineConfigItem below reads an item back by table and column.
		return DBControllerClient.getStorage(mContext).queryOfflineConfigTable(table, column, item, returnCol);
	}
	
	@Override
	public OfflineConfigItem getOfflineConfigItem(String table, String column) {
		return DBControllerClient.getStorage(mContext).getOfflineConfigItem(table, column);
	}
	
	@Override
	public List<Account> getAllLoggedInPublisherList() {
		// A different storage query from getAllEnabledPublisherList, although both return Account
		// lists.
		return DBControllerClient.getStorage(mContext)
				.getAllLoggedInPublisherList();
	}
	@Override
	public List<BookItem> getAllInterruptedDownloads() {
		return DBControllerClient.getStorage(mContext)
				.getAllInterruptedDownloads();
	}

	@Override
	public ContentProviderResult[] addPdfNotesHighlightViaSync(
			List<EpubSelectionItem> epubItems, String type) {
		// The type string is forwarded with the items for both PDF sync adds, which return
		// ContentProviderResult arrays.
		return DBControllerClient.getStorage(mContext).addPdfNotesHighlightViaSync(
				epubItems, type);
	}
	
	@Override
	public ContentProviderResult[] addPdfBookMarkViaSync(
			List<EpubSelectionItem> epubItems, String type) {
		return DBControllerClient.getStorage(mContext).addPdfBookMarkViaSync(
				epubItems, type);
	}

	@Override
	public int updatePdfNoteSelection(EpubSelectionItem selection) {
		// PDF note selections are updated as an EpubSelectionItem and deleted by an Integer id
		// together with an opf id.
		return DBControllerClient.getStorage(mContext).updatePdfNoteSelection(
				selection);
	}

	@Override
	public int deletePdfNotesSelection(Integer id, String opfid) {
		return DBControllerClient.getStorage(mContext).deletePdfNotesSelection(
				id, opfid);
	}

	@Override
	public int deletePdfSelectionViaSync(List<EpubSelectionItem> epubItems) {
		// The PDF sync delete and update return an int, unlike the PDF sync adds above.
		return DBControllerClient.getStorage(mContext).deletePdfSelectionViaSync(
				epubItems);
	}

	@Override
	public int updatePdfSelectionViaSync(List<EpubSelectionItem> epubItems) {
		return DBControllerClient.getStorage(mContext).updatePdfSelectionViaSync(
				epubItems);
	}

	@Override
	public EpubSelectionItem checkPdfItemExistancefromTable(long updateid) {
		// Despite the check in its name, it returns the EpubSelectionItem found for the long id
		// rather than a boolean.
		return DBControllerClient.getStorage(mContext).checkPdfItemExistancefromTable(
				updateid);
	}
	
	@Override
	public List<EpubSelectionItem> getAllPdfBookmarks(String bookId) {
		// Returns PDF bookmarks as EpubSelectionItem objects, unlike getAllPdfBookmarksForBook,
		// which returns PdfBookmarkItem.
		return DBControllerClient.getStorage(mContext).getAllPdfBookmarks(bookId);
	}

}
