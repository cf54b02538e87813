/*
 * Exposes the app's SQLite tables to other components as ContentProvider URIs under the authority
 * com.zendanor.ioffline.db. A static UriMatcher turns each URI path into a positive match code,
 * and findURIIndex hands that code to the switch statements in query, insert, update and delete.
 * Those switches pick the table; for query they also add a WHERE fragment built from escaped path
 * segments and an optional LIMIT produced by parseLimit. Static projection maps give the default
 * column list when a caller passes no projection. onCreate sets the helper that every other method
 * opens the database through, and successful inserts plus every update and delete call
 * notifyChange so cursors registered by query are told about changes.
 */
package com.zendanor.ioffline.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.zendanor.ioffline.db.model.Accounts;
import com.zendanor.ioffline.db.model.AdditionalInfos;
import com.zendanor.ioffline.db.model.Books;
import com.zendanor.ioffline.db.model.Categories;
import com.zendanor.ioffline.db.model.CategoryToBook;
import com.zendanor.ioffline.db.model.EpubSelections;
import com.zendanor.ioffline.db.model.ImagePresentation;
import com.zendanor.ioffline.db.model.OfflineConfiguration;
import com.zendanor.ioffline.db.model.PdfBookmarks;
import com.zendanor.ioffline.db.model.PdfNotes;
import com.zendanor.ioffline.db.model.Presentations;
import com.zendanor.ioffline.db.model.PresentationsAccount;
import com.zendanor.ioffline.db.model.Settings;
import com.zendanor.ioffline.db.model.ShelfToBook;
import com.zendanor.ioffline.db.model.Shelves;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the bare collection URIs, such as books or settings with nothing after the table name, are
 * handled by insert, update and delete. The only other write route is the epub selection-id URI,
 * which update also accepts. The filtered URIs with extra path segments are otherwise served by
 * query alone.
 */
public class IOffLineProvider extends ContentProvider
{
	private static final String TAG = IOffLineProvider.class.getSimpleName();
	
	private static final String WILD_CARD_STRING = "/*";
	/**
	 * Matches books/lim/<text>. The query code expects the third segment to carry the limit token,
	 * as in books/lim/limit20.
	 */
	private static final String LIMIT_MATCH = "/lim/*";
	private static final String BOOK_ID_MATCH = "/bookId/*";
	private static final String BOOKS_BOOK_TITLE_MATCH = "/bookTitle/*";
	private static final String BOOKS_BOOK_FORMAT_MATCH = "/bookFormat/*";
	private static final String BOOKS_DOWNLOAD_STATUS_MATCH = "/downloadStatus/*";
	private static final String BOOKS_AUTHOR_MATCH = "/author/*";
	private static final String SHELVES_SHELF_ID_MATCH = "/shelfId/*";
	private static final String SHELVES_SHELF_NAME_MATCH = "/shelfName/*";
	private static final String PDF_BOOKMARKS_BOOKMARK_ID_MATCH = "/bookmarkId/*";
	private static final String PDF_NOTES_NOTES_ID_MATCH = "/pdfNotesId/*";
	private static final String EPUB_SELECTION_SELECTION_ID_MATCH = "/selectionId/*";
	/**
	 * The two-value patterns place their values at segments 2 and 4, so
	 * epubSelections/bookId/7/opfId/ch1 yields 7 and ch1. They share the bookId literal with
	 * BOOK_ID_MATCH but have five segments instead of three, so the matcher separates them by
	 * segment count.
	 */
	private static final String EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH = "/bookId/*/opfId/*";
	private static final String EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH = "/bookId/*/selectionType/*";
	private static final String ADDITIONAL_INFOS_BOOK_ID_KEY_MATCH = "/bookId/*/key/*";
	private static final String ACCOUNTS_ACCOUNT_ID_MATCH = "/accountId/*";
	private static final String ACCOUNTS_ACCOUNT_NAME_MATCH = "/accountName/*";
	/**
	 * Each literal segment is spelled like the column it filters. Categories use account_Id while
	 * the category-to-book pattern uses account_id, and UriMatcher compares literal segments
	 * exactly, so callers must build URIs with the same spelling.
	 */
	private static final String CATEGORIES_ACCOUNT_ID_MATCH = "/account_Id/*";
	private static final String CATEGORIES_CATEGORY_ID_ACCOUNT_ID_MATCH = "/categoryId/*/account_Id/*";
	private static final String CATEGORIES_PARENT_CATEGORY_ID_ACCOUNT_ID_MATCH = "/parentCategoryId/*/account_Id/*";
	private static final String CATEGORY_TO_BOOK_CATEGORY_ID_ACCOUNT_ID_MATCH  = "/category_id/*/account_id/*";
	
	
	/**
	 * Match codes returned by the UriMatcher. Every code is 1 or higher because findURIIndex
	 * treats anything below 1 as unknown, and UriMatcher.NO_MATCH is -1. The codes only need to be
	 * distinct, since they are used solely as switch labels.
	 */
	private static final int MATCH_INDEX_SETTINGS = 1;
	private static final int MATCH_INDEX_SETTINGS_KEY = 2;
	
	private static final int MATCH_INDEX_BOOKS = 3;
	private static final int MATCH_INDEX_BOOKS_LIMIT = 4;
	private static final int MATCH_INDEX_BOOKS_BOOK_ID = 5;
	private static final int MATCH_INDEX_BOOKS_BOOK_TITLE = 6;
	private static final int MATCH_INDEX_BOOKS_BOOK_FORMAT = 7;
	private static final int MATCH_INDEX_BOOKS_DOWNLOAD_STATUS = 8;
	private static final int MATCH_INDEX_BOOKS_AUTHOR = 9;
	
	private static final int MATCH_INDEX_SHELVES = 10;
	private static final int MATCH_INDEX_SHELVES_SHELF_ID = 11;
	private static final int MATCH_INDEX_SHELVES_SHELF_NAME = 12;
	
	private static final int MATCH_INDEX_SHELF_TO_BOOK = 13;
	private static final int MATCH_INDEX_SHELF_TO_BOOK_SHELF_ID = 14;
	
	private static final int MATCH_INDEX_PDF_BOOKMARKS = 15;
	private static final int MATCH_INDEX_PDF_BOOKMARKS_BOOKMARK_ID = 16;
	private static final int MATCH_INDEX_PDF_BOOKMARKS_BOOK_ID = 17;
	
	private static final int MATCH_INDEX_PDF_NOTES = 18;
	private static final int MATCH_INDEX_PDF_NOTES_NOTESID = 19;
	private static final int MATCH_INDEX_PDF_NOTES_BOOK_ID = 20;
	
	private static final int MATCH_INDEX_EPUB_SELECTIONS = 21;
	private static final int MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID = 22;
	private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID = 23;
	private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE = 24;
	
	private static final int MATCH_INDEX_ADDITIONAL_INFOS = 25;
	private static final int MATCH_INDEX_ADDITIONAL_INFOS_BOOK_ID = 26;
	private static final int MATCH_INDEX_ADDITIONAL_INFOS_BOOK_ID_KEY = 27;
	
	private static final int MATCH_INDEX_ACCOUNTS = 28;
	private static final int MATCH_INDEX_ACCOUNTS_ACCOUNT_ID = 29;
	private static final int MATCH_INDEX_ACCOUNTS_ACCOUNT_NAME = 30;
	
	private static final int MATCH_INDEX_CATEGORIES = 31;
	private static final int MATCH_INDEX_CATEGORIES_ACCOUNT_ID = 32;
	private static final int MATCH_INDEX_CATEGORIES_CATEGORY_ID_ACCOUNT_ID = 33;
	private static final int MATCH_INDEX_CATEGORIES_PARENT_CATEGORY_ID_ACCOUNT_ID = 34;
	
	private static final int MATCH_INDEX_CATEGORY_TO_BOOK = 35;
	private static final int MATCH_INDEX_CATEGORY_TO_BOOK_CATEGORY_ID_ACCOUNT_ID = 36;
	private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID = 37;
	
	private static final int MATCH_INDEX_PRESENTATIONS = 50;
	private static final int MATCH_INDEX_PRESENTATIONS_ID = 51;
	
	private static final int MATCH_INDEX_IMAGE_PRESENTATIONS  = 52;
	private static final int MATCH_INDEX_IMAGE_PRESENTATIONS_ID = 53;
	
	private static final int MATCH_INDEX_ACCOUNT_PRESENTATIONS  = 54;
	private static final int MATCH_INDEX_ACCOUNT_PRESENTATIONS_ID = 55;
	
	private static final int MATCH_INDEX_OFFLINE_CONFIGURATION  = 56;
	private static final int MATCH_INDEX_OFFLINE_CONFIGURATION_ID = 57;
	
	/**
	 * Filled once in the static block below; after that the methods only call match on it.
	 */
	private static final UriMatcher uriMatcher;
	
	/**
	 * Projection maps keyed by the column name a caller may request, with the SQL expression used
	 * for it as the value. Nearly all entries map a name to itself. When query installs a map and
	 * receives a null projection, SQLiteQueryBuilder selects every value in the map, so each map
	 * is the default column list for its table.
	 */
	private static final Map<String, String> booksProjection;
	private static final Map<String, String> settingsProjection;
	private static final Map<String, String> shelvesProjection;
	private static final Map<String, String> shelfToBookProjection;
	private static final Map<String, String> pdfBookmarksProjection;
	private static final Map<String, String> pdfNotesProjection;
	private static final Map<String, String> epubSelectionsProjection;
	private static final Map<String, String> additionalInfosProjection;
	private static final Map<String, String> accountsProjection;
	private static final Map<String, String> categoriesProjection;
	private static final Map<String, String> categoryToBookProjection;
	private static final Map<String, String> presenatationsprojection;
	private static final Map<String, String> imagepresenatationsprojection;
	private static final Map<String, String> accountpresenatationsprojection;
	private static final  Map<String, String> offlineConfigProjection;
	
	static
	{
		// Passing NO_MATCH as the root code means any URI that no pattern fits makes match return
		// -1.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		// Every pattern is registered under this one authority string, so a URI with any other
		// authority matches nothing.
		uriMatcher.addURI("com.zendanor.ioffline.db", "settings", 
				MATCH_INDEX_SETTINGS);
		// settings/<key> takes the key directly as segment 1, with no literal filter name before
		// it.
		uriMatcher.addURI("com.zendanor.ioffline.db", "settings" + WILD_CARD_STRING,
				MATCH_INDEX_SETTINGS_KEY);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "books", 
				MATCH_INDEX_BOOKS);
		// Each books pattern has three segments with a different literal second segment, so that
		// segment alone picks the code. For example, books/author/Austen gives
		// MATCH_INDEX_BOOKS_AUTHOR and books/downloadStatus/1 gives
		// MATCH_INDEX_BOOKS_DOWNLOAD_STATUS.
		uriMatcher.addURI("com.zendanor.ioffline.db", "books" + LIMIT_MATCH, 
				MATCH_INDEX_BOOKS_LIMIT);
		uriMatcher.addURI("com.zendanor.ioffline.db", "books" + BOOK_ID_MATCH, 
				MATCH_INDEX_BOOKS_BOOK_ID);
		uriMatcher.addURI("com.zendanor.ioffline.db", "books" + BOOKS_BOOK_TITLE_MATCH, 
				MATCH_INDEX_BOOKS_BOOK_TITLE);
		uriMatcher.addURI("com.zendanor.ioffline.db", "books" + BOOKS_BOOK_FORMAT_MATCH, 
				MATCH_INDEX_BOOKS_BOOK_FORMAT);
		uriMatcher.addURI("com.zendanor.ioffline.db", "books" + BOOKS_DOWNLOAD_STATUS_MATCH, 
				MATCH_INDEX_BOOKS_DOWNLOAD_STATUS);
		uriMatcher.addURI("com.zendanor.ioffline.db", "books" + BOOKS_AUTHOR_MATCH, 
				MATCH_INDEX_BOOKS_AUTHOR);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "shelves", 
				MATCH_INDEX_SHELVES);
		uriMatcher.addURI("com.zendanor.ioffline.db", "shelves" + SHELVES_SHELF_ID_MATCH, 
				MATCH_INDEX_SHELVES_SHELF_ID);
		uriMatcher.addURI("com.zendanor.ioffline.db", "shelves" + SHELVES_SHELF_NAME_MATCH, 
				MATCH_INDEX_SHELVES_SHELF_NAME);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "shelfToBook",
				MATCH_INDEX_SHELF_TO_BOOK);
		// shelfToBook takes its value directly as segment 1. By contrast, the shelves patterns
		// spell out the column name as a literal segment before the value.
		uriMatcher.addURI("com.zendanor.ioffline.db", "shelfToBook" + WILD_CARD_STRING,
				MATCH_INDEX_SHELF_TO_BOOK_SHELF_ID);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "pdfBookmarks",
				MATCH_INDEX_PDF_BOOKMARKS);
		uriMatcher.addURI("com.zendanor.ioffline.db", "pdfBookmarks" +
				PDF_BOOKMARKS_BOOKMARK_ID_MATCH, MATCH_INDEX_PDF_BOOKMARKS_BOOKMARK_ID);
		// pdfBookmarks, pdfNotes, epubSelections and additionalInfos all reuse BOOK_ID_MATCH. The
		// URI says bookId, but each of these query cases filters on the book_Id column.
		uriMatcher.addURI("com.zendanor.ioffline.db", "pdfBookmarks" +
				BOOK_ID_MATCH, MATCH_INDEX_PDF_BOOKMARKS_BOOK_ID);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "pdfNotes",
				MATCH_INDEX_PDF_NOTES);
		uriMatcher.addURI("com.zendanor.ioffline.db", "pdfNotes" +
				PDF_NOTES_NOTES_ID_MATCH, MATCH_INDEX_PDF_NOTES_NOTESID);
		uriMatcher.addURI("com.zendanor.ioffline.db", "pdfNotes" + 
				BOOK_ID_MATCH, MATCH_INDEX_PDF_NOTES_BOOK_ID);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "epubSelections",
				MATCH_INDEX_EPUB_SELECTIONS);
		uriMatcher.addURI("com.zendanor.ioffline.db", "epubSelections" +
				EPUB_SELECTION_SELECTION_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID);
		uriMatcher.addURI("com.zendanor.ioffline.db", "epubSelections" +
				BOOK_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID);
		uriMatcher.addURI("com.zendanor.ioffline.db", "epubSelections" +
				EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE);
		uriMatcher.addURI("com.zendanor.ioffline.db", "epubSelections" +
				EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "additionalInfos",
				MATCH_INDEX_ADDITIONAL_INFOS);
		uriMatcher.addURI("com.zendanor.ioffline.db", "additionalInfos" +
				BOOK_ID_MATCH, MATCH_INDEX_ADDITIONAL_INFOS_BOOK_ID);
		uriMatcher.addURI("com.zendanor.ioffline.db", "additionalInfos" +
				ADDITIONAL_INFOS_BOOK_ID_KEY_MATCH, MATCH_INDEX_ADDITIONAL_INFOS_BOOK_ID_KEY);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "accounts",
				MATCH_INDEX_ACCOUNTS);
		uriMatcher.addURI("com.zendanor.ioffline.db", "accounts" +
				ACCOUNTS_ACCOUNT_ID_MATCH, MATCH_INDEX_ACCOUNTS_ACCOUNT_ID);
		uriMatcher.addURI("com.zendanor.ioffline.db", "accounts" +
				ACCOUNTS_ACCOUNT_NAME_MATCH, MATCH_INDEX_ACCOUNTS_ACCOUNT_NAME);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "categories",
				MATCH_INDEX_CATEGORIES);
		uriMatcher.addURI("com.zendanor.ioffline.db", "categories" +
				CATEGORIES_ACCOUNT_ID_MATCH, MATCH_INDEX_CATEGORIES_ACCOUNT_ID);
		uriMatcher.addURI("com.zendanor.ioffline.db", "categories" +
				CATEGORIES_CATEGORY_ID_ACCOUNT_ID_MATCH,  MATCH_INDEX_CATEGORIES_CATEGORY_ID_ACCOUNT_ID);
		uriMatcher.addURI("com.zendanor.ioffline.db", "categories" +
				CATEGORIES_PARENT_CATEGORY_ID_ACCOUNT_ID_MATCH, MATCH_INDEX_CATEGORIES_PARENT_CATEGORY_ID_ACCOUNT_ID);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "categoryToBook",
				MATCH_INDEX_CATEGORY_TO_BOOK);
		uriMatcher.addURI("com.zendanor.ioffline.db", "categoryToBook" +
				CATEGORY_TO_BOOK_CATEGORY_ID_ACCOUNT_ID_MATCH, MATCH_INDEX_CATEGORY_TO_BOOK_CATEGORY_ID_ACCOUNT_ID);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "presentations",
				MATCH_INDEX_PRESENTATIONS);
		// The presentation, image presentation and presentation-account tables, and
		// offlineConfiguration, take their value as segment 1. For example, presentations/3 gives
		// MATCH_INDEX_PRESENTATIONS_ID.
		uriMatcher.addURI("com.zendanor.ioffline.db", "presentations" + WILD_CARD_STRING,
				MATCH_INDEX_PRESENTATIONS_ID);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "imagepresentation",
				MATCH_INDEX_IMAGE_PRESENTATIONS);
		uriMatcher.addURI("com.zendanor.ioffline.db", "imagepresentation" + WILD_CARD_STRING,
				MATCH_INDEX_IMAGE_PRESENTATIONS_ID);
		
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "presentationAccount",
				MATCH_INDEX_ACCOUNT_PRESENTATIONS);
		uriMatcher.addURI("com.zendanor.ioffline.db", "presentationAccount" + WILD_CARD_STRING,
				MATCH_INDEX_ACCOUNT_PRESENTATIONS_ID);
		
		uriMatcher.addURI("com.zendanor.ioffline.db", "offlineConfiguration",
				MATCH_INDEX_OFFLINE_CONFIGURATION);
		uriMatcher.addURI("com.zendanor.ioffline.db", "offlineConfiguration" + WILD_CARD_STRING,
				MATCH_INDEX_OFFLINE_CONFIGURATION_ID);
		
		
		// Identity map for the books table. Any books column not listed here is left out of a
		// query that passes a null projection.
		booksProjection = new HashMap<String, String>();
		booksProjection.put("bookId", "bookId");
		booksProjection.put("account_Id", "account_Id");
		booksProjection.put("bookTitle", "bookTitle");
		booksProjection.put("description", "description");
		booksProjection.put("bookFormat", "bookFormat");
		booksProjection.put("downloadStatus", "downloadStatus");
		booksProjection.put("coverArtUrl", "coverArtUrl");
		booksProjection.put("mediumCoverArtUrl", "mediumCoverArtUrl");
		booksProjection.put("fileSize", "fileSize");
		booksProjection.put("author", "author");
		booksProjection.put("subStartDate", "subStartDate");
		booksProjection.put("subEndDate", "subEndDate");
		booksProjection.put("readCount", "readCount");
		booksProjection.put("lastReadPage", "lastReadPage");
		booksProjection.put("lastReadPercent", "lastReadPercent");
		booksProjection.put("lastViewedDate", "lastViewedDate");
		booksProjection.put("userRating", "userRating");
		booksProjection.put("bookRating", "bookRating");
		booksProjection.put("userId", "userId");
		booksProjection.put("siteId", "siteId");
		booksProjection.put("institutionID", "institutionID");
		booksProjection.put("uniqueKey", "uniqueKey");
		booksProjection.put("entitlementUrl", "entitlementUrl");
		booksProjection.put("serverUrl", "serverUrl");
		booksProjection.put("thumbnailUri", "thumbnailUri");
		booksProjection.put("mediumThumbnailUri", "mediumThumbnailUri");
		booksProjection.put("bookStorageUri", "bookStorageUri");
		booksProjection.put("encKey", "encKey");
		booksProjection.put("bookType", "bookType");
		booksProjection.put("libBookDelete", "libBookDelete");
		booksProjection.put("libDeleteUserSelection", "libDeleteUserSelection");
		booksProjection.put("libUserDisplayName", "libUserDisplayName");
		
		// Settings rows are plain key/value pairs plus _id; the settings/<key> query filters on
		// the key column.
		settingsProjection = new HashMap<String, String>();
		settingsProjection.put("_id", "_id");
		settingsProjection.put("key", "key");
		settingsProjection.put("value", "value");
		
		shelvesProjection = new HashMap<String, String>();
		shelvesProjection.put("shelfId", "shelfId");
		shelvesProjection.put("shelfName", "shelfName");
		shelvesProjection.put("description", "description");
		shelvesProjection.put("booksCount", "booksCount");
		
		// Link table between shelves and books; its query URI filters on shelf_Id only.
		shelfToBookProjection = new HashMap<String, String>();
		shelfToBookProjection.put("shelf_Id", "shelf_Id");
		shelfToBookProjection.put("book_Id", "book_Id");
		
		pdfBookmarksProjection = new HashMap<String, String>();
		pdfBookmarksProjection.put("bookmarkId", "bookmarkId");
		pdfBookmarksProjection.put("book_Id", "book_Id");
		pdfBookmarksProjection.put("serverId", "serverId");
		pdfBookmarksProjection.put("pageIndex", "pageIndex");
		pdfBookmarksProjection.put("creationDate", "creationDate");
		pdfBookmarksProjection.put("modificationDate", "modificationDate");
		pdfBookmarksProjection.put("status", "status");
		pdfBookmarksProjection.put("updated", "updated");
		
		pdfNotesProjection = new HashMap<String, String>();
		pdfNotesProjection.put("notesId", "notesId");
		pdfNotesProjection.put("book_Id", "book_Id");
		pdfNotesProjection.put("serverId", "serverId");
		pdfNotesProjection.put("notesDescription", "notesDescription");
		pdfNotesProjection.put("pageNo", "pageNo");
		pdfNotesProjection.put("originX", "originX");
		pdfNotesProjection.put("originY", "originY");
		pdfNotesProjection.put("creationDate", "creationDate");
		pdfNotesProjection.put("modificationDate", "modificationDate");
		pdfNotesProjection.put("noteName", "noteName");
		pdfNotesProjection.put("status", "status");
		pdfNotesProjection.put("updated", "updated");
		
		epubSelectionsProjection = new HashMap<String, String>();
		epubSelectionsProjection.put("selectionId", "selectionId");
		epubSelectionsProjection.put("book_Id", "book_Id");
		epubSelectionsProjection.put("selectionRange", "selectionRange");
		epubSelectionsProjection.put("selectionDisplayText", "selectionDisplayText");
		epubSelectionsProjection.put("selectionColor", "selectionColor");
		epubSelectionsProjection.put("selectionNotes", "selectionNotes");
		epubSelectionsProjection.put("selectionMediaPath", "selectionMediaPath");
		epubSelectionsProjection.put("selectionDisplayTitle", "selectionDisplayTitle");
		epubSelectionsProjection.put("selectionCreationDate", "selectionCreationDate");
		epubSelectionsProjection.put("selectionType", "selectionType");
		epubSelectionsProjection.put("selectionTagId", "selectionTagId");
		epubSelectionsProjection.put("opfId", "opfId");
		epubSelectionsProjection.put("pdfSelectionId", "pdfSelectionId");
		epubSelectionsProjection.put("spineIndex", "spineIndex");
		epubSelectionsProjection.put("page", "page");
		epubSelectionsProjection.put("pageTag", "pageTag");
		epubSelectionsProjection.put("status", "status");
		epubSelectionsProjection.put("updated", "updated");
		epubSelectionsProjection.put("pageDisplayNo", "pageDisplayNo");
		epubSelectionsProjection.put("serverId", "serverId");
		
		additionalInfosProjection = new HashMap<String, String>();
		additionalInfosProjection.put("book_Id", "book_Id");
		additionalInfosProjection.put("key", "key");
		additionalInfosProjection.put("value", "value");
		
		accountsProjection = new HashMap<String, String>();
		accountsProjection.put("accountId", "accountId");
		accountsProjection.put("accountName", "accountName");
		accountsProjection.put("description", "description");
		accountsProjection.put("portalUrl", "portalUrl");
		accountsProjection.put("logoUrl", "logoUrl");
		accountsProjection.put("userName", "userName");
		accountsProjection.put("userId", "userId");
		accountsProjection.put("isLoggedIn", "isLoggedIn");
		accountsProjection.put("enable", "enable");
		accountsProjection.put("encKey", "encKey");
		accountsProjection.put("lastUpdated", "lastUpdated");
		accountsProjection.put("passCode", "passCode");
		accountsProjection.put("syncStatus", "syncStatus");
		
		categoriesProjection = new HashMap<String, String>();
		categoriesProjection.put("categoryId", "categoryId");
		categoriesProjection.put("account_Id", "account_Id");
		categoriesProjection.put("parentCategoryId", "parentCategoryId");
		categoriesProjection.put("categoryName", "categoryName");
		
		
		// The lower-case category_id and account_id here match the column names used in the
		// category-to-book WHERE clause.
		categoryToBookProjection = new HashMap<String, String>();
		categoryToBookProjection.put("category_id", "category_id");
		categoryToBookProjection.put("account_id", "account_id");
		categoryToBookProjection.put("book_Id", "book_Id");
		categoryToBookProjection.put("relation", "relation");
		
		presenatationsprojection = new HashMap<String, String>();
		presenatationsprojection.put("_id", "_id");
		presenatationsprojection.put("presentationId", "presentationId");
		presenatationsprojection.put("presentationName", "presentationName");
		presenatationsprojection.put("serverId", "serverId");
		presenatationsprojection.put("deleted", "deleted");
		presenatationsprojection.put("noOfImages", "noOfImages");
		presenatationsprojection.put("lastUpdated", "lastUpdated");
		presenatationsprojection.put("dateCreated", "dateCreated");
		presenatationsprojection.put("state", "state");
		
		imagepresenatationsprojection = new HashMap<String, String>();
		imagepresenatationsprojection.put("_id", "_id");
		imagepresenatationsprojection.put("presentationId", "presentationId");
		imagepresenatationsprojection.put("presentationName", "presentationName");
		imagepresenatationsprojection.put("bookId", "bookId");
		imagepresenatationsprojection.put("imageId", "imageId");
		imagepresenatationsprojection.put("imageName", "imageName");
		imagepresenatationsprojection.put("localImageURL", "localImageURL");
		imagepresenatationsprojection.put("remoteImageURL", "remoteImageURL");
		imagepresenatationsprojection.put("imageIndex", "imageIndex");
		imagepresenatationsprojection.put("serverId", "serverId");
		imagepresenatationsprojection.put("opfPath", "opfPath");
		imagepresenatationsprojection.put("chapterName", "chapterName");
		imagepresenatationsprojection.put("authorName", "authorName");
		imagepresenatationsprojection.put("bookName", "bookName");
		imagepresenatationsprojection.put("imageDescription", "imageDescription");
		imagepresenatationsprojection.put("status", "status");
		
		accountpresenatationsprojection = new HashMap<String, String>();
		accountpresenatationsprojection.put("presentationId", "presentationId");
		accountpresenatationsprojection.put("userId", "userId");
		// This is the only entry whose key and value differ. A caller asking for _id reads the
		// accountId column, and a null projection lists accountId among the default columns.
		accountpresenatationsprojection.put("_id", "accountId");
		
		offlineConfigProjection = new HashMap<String, String>();
		offlineConfigProjection.put("accountId", "accountId");
		offlineConfigProjection.put("bookId", "bookId");
		offlineConfigProjection.put("pptEnabled", "pptEnabled");
		offlineConfigProjection.put("imageDownloadEnabled", "imageDownloadEnabled");
		
	}
	
	/**
	 * Assigned in onCreate, which the framework calls before any other provider method. Query,
	 * insert, update and delete all use it to open the database.
	 */
	private SQLLiteHelper helper;

	/**
	 * Obtains the helper and opens a writable database right away. As a result, a failure to
	 * create or open the database surfaces when the provider is created rather than on the first
	 * query.
	 */
	@Override
	public boolean onCreate()
	{
		// The context and the argument 11 are passed straight to SQLLiteHelper.getInstance.
		helper = SQLLiteHelper.getInstance(getContext(), 11);
		SQLiteDatabase mdb=helper.getWritableDatabase();
		// The Boolean returned for the enable column name and the accounts table name is only
		// printed to standard output; nothing else reads it.
		Boolean isavialble=helper.verification(mdb, "enable", "accounts");
		System.out.println("Test--> Check + "+isavialble);
		return false;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	/**
	 * Maps the URI to a table, a default column list, an optional WHERE fragment from path
	 * segments, and an optional LIMIT. It then runs one SELECT and returns the cursor registered
	 * on the URI. A limit token that fails parseLimit throws IllegalArgumentException out of this
	 * method.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		// Each case sets the table, the default column map and, for filtered URIs, a fragment
		// added with appendWhere. SQLiteQueryBuilder wraps that fragment in parentheses and ANDs
		// it with the caller's selection, so both filters apply.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Stays null unless a path segment contains the word limit; a null limit means the SELECT
		// has no LIMIT clause.
		String limit = null;
		
		switch(findURIIndex(uri))
		{
			case MATCH_INDEX_SETTINGS:
				queryBuilder.setTables("settings");
				// The map is installed only when the caller gives no projection. Columns the
				// caller does name are passed to SQLite as written, while a null projection
				// expands to the map's values.
				if(null == projection)
					queryBuilder.setProjectionMap(settingsProjection);
				break;
				
			case MATCH_INDEX_SETTINGS_KEY:
				queryBuilder.setTables("settings");
				// Unlike the other cases, the map is installed even when the caller names columns,
				// so those names are resolved through settingsProjection.
				queryBuilder.setProjectionMap(settingsProjection);
				// sqlEscapeString wraps the decoded segment in single quotes and doubles any quote
				// inside it, so settings/user's becomes key = 'user''s'.
				queryBuilder.appendWhere("key = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
				break;
				
			// A bare collection URI applies no path filter; only the caller's selection, sort
			// order and projection shape the result.
			case MATCH_INDEX_BOOKS:
				queryBuilder.setTables("books");
				if(null == projection)
					queryBuilder.setProjectionMap(booksProjection);
				break;
				
			case MATCH_INDEX_BOOKS_LIMIT:
				queryBuilder.setTables("books");
				if(null == projection)
					queryBuilder.setProjectionMap(booksProjection);
				// For books/lim/limit20 the segments are books, lim and limit20. Segment 1 is
				// therefore the literal lim and never contains limit; the next case picks the
				// limit up from segment 2, sets it to 20 and adds no WHERE clause.
				String limitStr1 = uri.getPathSegments().get(1);
				if(limitStr1.contains("limit"))
				{
					limit = parseLimit(limitStr1);
				}
				// falls through to the book id case, which reads the limit from segment 2
				
			case MATCH_INDEX_BOOKS_BOOK_ID:
				queryBuilder.setTables("books");
				if(null == projection)
					queryBuilder.setProjectionMap(booksProjection);
				// Segment 2 holds either a value or a limit token. books/bookId/42 adds bookId =
				// '42', while books/bookId/limit10 returns at most ten books with no id filter.
				// Any value that merely contains the word limit is treated as a limit token and
				// must then pass parseLimit's check.
				String bookIdCondition2 = uri.getPathSegments().get(2);
				if(bookIdCondition2.contains("limit"))
				{
					limit = parseLimit(bookIdCondition2);
				}
				else
					queryBuilder.appendWhere("bookId = " + 
							DatabaseUtils.sqlEscapeString(bookIdCondition2));
				break;
				
			case MATCH_INDEX_BOOKS_BOOK_TITLE:
				queryBuilder.setTables("books");
				if(null == projection)
					queryBuilder.setProjectionMap(booksProjection);
				// The same limit-or-value rule applies to titles, so books/bookTitle/Emma compares
				// bookTitle with the quoted text 'Emma'.
				String bookTitleCondition2 = uri.getPathSegments().get(2);
				if(bookTitleCondition2.contains("limit"))
				{
					limit = parseLimit(bookTitleCondition2);
				}
				else
					queryBuilder.appendWhere("bookTitle = " + 
							DatabaseUtils.sqlEscapeString(bookTitleCondition2));
				break;
				
			case MATCH_INDEX_BOOKS_BOOK_FORMAT:
				queryBuilder.setTables("books");
				if(null == projection)
					queryBuilder.setProjectionMap(booksProjection);
				// books/bookFormat/pdf becomes bookFormat = 'pdf'; the value is always compared as
				// quoted text.
				String bookFormatCondition2 = uri.getPathSegments().get(2);
				if(bookFormatCondition2.contains("limit"))
				{
					limit = parseLimit(bookFormatCondition2);
				}
				else
					queryBuilder.appendWhere("bookFormat = " + 
							DatabaseUtils.sqlEscapeString(bookFormatCondition2));
				break;
				
			case MATCH_INDEX_BOOKS_DOWNLOAD_STATUS:
				queryBuilder.setTables("books");
				if(null == projection)
					queryBuilder.setProjectionMap(booksProjection);
				// The status is also compared as quoted text, so books/downloadStatus/2 becomes
				// downloadStatus = '2'.
				String downloadStatusCondition2 = uri.getPathSegments().get(2);
				if(downloadStatusCondition2.contains("limit"))
				{
					limit = parseLimit(downloadStatusCondition2);
				}
				else
					queryBuilder.appendWhere("downloadStatus = " + 
							DatabaseUtils.sqlEscapeString(downloadStatusCondition2));
				break;
				
			case MATCH_INDEX_BOOKS_AUTHOR:
				queryBuilder.setTables("books");
				if(null == projection)
					queryBuilder.setProjectionMap(booksProjection);
				// The comparison is exact equality on the whole author text, not a partial match.
				String authorCondition2 = uri.getPathSegments().get(2);
				if(authorCondition2.contains("limit"))
				{
					limit = parseLimit(authorCondition2);
				}
				else
					queryBuilder.appendWhere("author = " + 
							DatabaseUtils.sqlEscapeString(authorCondition2));
				break;
	
			// Returns shelves filtered only by the caller's selection.
			case MATCH_INDEX_SHELVES:
				queryBuilder.setTables("shelves");
				if(null == projection)
					queryBuilder.setProjectionMap(shelvesProjection);
				break;
				
			case MATCH_INDEX_SHELVES_SHELF_ID:
				queryBuilder.setTables("shelves");
				if(null == projection)
					queryBuilder.setProjectionMap(shelvesProjection);
				// Shelves follow the same limit-or-value rule: shelves/shelfId/limit3 caps the
				// result at three rows, and shelves/shelfId/3 adds shelfId = '3'.
				String shelfIdCondition2 = uri.getPathSegments().get(2);
				if(shelfIdCondition2.contains("limit"))
				{
					limit = parseLimit(shelfIdCondition2);
				}
				else
					queryBuilder.appendWhere("shelfId = " + 
							DatabaseUtils.sqlEscapeString(shelfIdCondition2));
				break;
				
			case MATCH_INDEX_SHELVES_SHELF_NAME:
				queryBuilder.setTables("shelves");
				if(null == projection)
					queryBuilder.setProjectionMap(shelvesProjection);
				String shelfNameCondition2 = uri.getPathSegments().get(2);
				if(shelfNameCondition2.contains("limit"))
				{
					limit = parseLimit(shelfNameCondition2);
				}
				else
					queryBuilder.appendWhere("shelfName = " + 
							DatabaseUtils.sqlEscapeString(shelfNameCondition2));
				break;
				
			case MATCH_INDEX_SHELF_TO_BOOK:
				queryBuilder.setTables("shelfToBook");
				if(null == projection)
					queryBuilder.setProjectionMap(shelfToBookProjection);
				break;
				
			case MATCH_INDEX_SHELF_TO_BOOK_SHELF_ID:
				queryBuilder.setTables("shelfToBook");
				if(null == projection)
					queryBuilder.setProjectionMap(shelfToBookProjection);
				// This URI reads segment 1 rather than 2 because there is no literal filter name.
				// shelfToBook/5 filters shelf_Id = '5', and shelfToBook/limit5 returns at most
				// five links from any shelf.
				String shelfToBookIdCondition1 = uri.getPathSegments().get(1);
				if(shelfToBookIdCondition1.contains("limit"))
				{
					limit = parseLimit(shelfToBookIdCondition1);
				}
				else
					queryBuilder.appendWhere("shelf_Id = " + 
							DatabaseUtils.sqlEscapeString(shelfToBookIdCondition1));
				break;
				
			case MATCH_INDEX_PDF_BOOKMARKS:
				queryBuilder.setTables("pdfBookmarks");
				if(null == projection)
					queryBuilder.setProjectionMap(pdfBookmarksProjection);
				break;
				
			case MATCH_INDEX_PDF_BOOKMARKS_BOOKMARK_ID:
				queryBuilder.setTables("pdfBookmarks");
				if(null == projection)
					queryBuilder.setProjectionMap(pdfBookmarksProjection);
				// pdfBookmarks/bookmarkId/<value> filters on bookmarkId, or applies a limit if the
				// value contains the word limit.
				String boomarkIdCondition2 = uri.getPathSegments().get(2);
				if(boomarkIdCondition2.contains("limit"))
				{
					limit = parseLimit(boomarkIdCondition2);
				}
				else
					queryBuilder.appendWhere("bookmarkId = " + 
							DatabaseUtils.sqlEscapeString(boomarkIdCondition2));
				break;
				
			case MATCH_INDEX_PDF_BOOKMARKS_BOOK_ID:
				queryBuilder.setTables("pdfBookmarks");
				if(null == projection)
					queryBuilder.setProjectionMap(pdfBookmarksProjection);
				// pdfBookmarks/bookId/<value> filters on the book_Id column, for example
				// pdfBookmarks/bookId/7 becomes book_Id = '7'.
				String pdfBookmarkBookIdCondition2 = uri.getPathSegments().get(2);
				if(pdfBookmarkBookIdCondition2.contains("limit"))
				{
					limit = parseLimit(pdfBookmarkBookIdCondition2);
				}
				else
					queryBuilder.appendWhere("book_Id = " + 
							DatabaseUtils.sqlEscapeString(pdfBookmarkBookIdCondition2));
				break;
				
			case MATCH_INDEX_PDF_NOTES:
				queryBuilder.setTables("pdfNotes");
				if(null == projection)
					queryBuilder.setProjectionMap(pdfNotesProjection);
				break;
				
			case MATCH_INDEX_PDF_NOTES_NOTESID:
				queryBuilder.setTables("pdfNotes");
				if(null == projection)
					queryBuilder.setProjectionMap(pdfNotesProjection);
				String pdfNoteIdCondition2 = uri.getPathSegments().get(2);
				if(pdfNoteIdCondition2.contains("limit"))
				{
					limit = parseLimit(pdfNoteIdCondition2);
				}
				else
					queryBuilder.appendWhere("notesId = " + 
							DatabaseUtils.sqlEscapeString(pdfNoteIdCondition2));
				break;
				
			case MATCH_INDEX_PDF_NOTES_BOOK_ID:
				queryBuilder.setTables("pdfNotes");
				if(null == projection)
					queryBuilder.setProjectionMap(pdfNotesProjection);
				// PDF notes follow the bookmark pattern: pdfNotes/bookId/7 becomes book_Id = '7',
				// and a limit token in segment 2 replaces the filter.
				String pdfNoteBookIdCondition2 = uri.getPathSegments().get(2);
				if(pdfNoteBookIdCondition2.contains("limit"))
				{
					limit = parseLimit(pdfNoteBookIdCondition2);
				}
				else
					queryBuilder.appendWhere("book_Id = " + 
							DatabaseUtils.sqlEscapeString(pdfNoteBookIdCondition2));
				break;
				
			case MATCH_INDEX_EPUB_SELECTIONS:
				queryBuilder.setTables("epubSelections");
				if(null == projection)
					queryBuilder.setProjectionMap(epubSelectionsProjection);
				break;
				
			case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:
				queryBuilder.setTables("epubSelections");
				if(null == projection)
					queryBuilder.setProjectionMap(epubSelectionsProjection);
				// The epub selection, additional-info, account and category cases have no limit
				// handling, so a segment containing limit is compared as an ordinary value.
				queryBuilder.appendWhere("selectionId = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;
				
			case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID:
				queryBuilder.setTables("epubSelections");
				if(null == projection)
					queryBuilder.setProjectionMap(epubSelectionsProjection);
				// epubSelections/bookId/7 returns every selection of book 7, whatever its type or
				// opf id.
				queryBuilder.appendWhere("book_Id = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;
				
			case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE:
				queryBuilder.setTables("epubSelections");
				if(null == projection)
					queryBuilder.setProjectionMap(epubSelectionsProjection);
				// Two escaped values are joined with AND, taken from segments 2 and 4.
				// epubSelections/bookId/7/selectionType/1 gives book_Id = '7' AND selectionType =
				// '1'.
				queryBuilder.appendWhere("book_Id = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + " AND " +
						"selectionType = " +
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(4)));
				break;
				
			case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID:
				queryBuilder.setTables("epubSelections");
				if(null == projection)
					queryBuilder.setProjectionMap(epubSelectionsProjection);
				// Same shape with opfId from segment 4, so epubSelections/bookId/7/opfId/ch1 gives
				// book_Id = '7' AND opfId = 'ch1'.
				queryBuilder.appendWhere("book_Id = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + " AND " +
						"opfId = " +
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(4)));
				break;
				
			case MATCH_INDEX_ADDITIONAL_INFOS:
				queryBuilder.setTables("additionalInfos");
				if(null == projection)
					queryBuilder.setProjectionMap(additionalInfosProjection);
				break;
				
			case MATCH_INDEX_ADDITIONAL_INFOS_BOOK_ID:
				queryBuilder.setTables("additionalInfos");
				if(null == projection)
					queryBuilder.setProjectionMap(additionalInfosProjection);
				queryBuilder.appendWhere("book_Id = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;
				
			case MATCH_INDEX_ADDITIONAL_INFOS_BOOK_ID_KEY:
				queryBuilder.setTables("additionalInfos");
				if(null == projection)
					queryBuilder.setProjectionMap(additionalInfosProjection);
				// additionalInfos/bookId/7/key/lang gives book_Id = '7' AND key = 'lang',
				// selecting one key of one book.
				queryBuilder.appendWhere("book_Id = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + " AND " + 
						"key = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(4)));
				break;
				
			case MATCH_INDEX_ACCOUNTS:
				queryBuilder.setTables("accounts");
				if(null == projection)
					queryBuilder.setProjectionMap(accountsProjection);
				break;
				
			case MATCH_INDEX_ACCOUNTS_ACCOUNT_ID:
				queryBuilder.setTables("accounts");
				if(null == projection)
					queryBuilder.setProjectionMap(accountsProjection);
				// Filters on accountId taken from segment 2, as in accounts/accountId/4.
				queryBuilder.appendWhere("accountId = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;
				
			case MATCH_INDEX_ACCOUNTS_ACCOUNT_NAME:
				queryBuilder.setTables("accounts");
				if(null == projection)
					queryBuilder.setProjectionMap(accountsProjection);
				// Account names are matched exactly after quoting, so accounts/accountName/Main
				// becomes accountName = 'Main'.
				queryBuilder.appendWhere("accountName = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;
				
			case MATCH_INDEX_CATEGORIES:
				queryBuilder.setTables("categories");
				if(null == projection)
					queryBuilder.setProjectionMap(categoriesProjection);
				break;
				
			case MATCH_INDEX_CATEGORIES_ACCOUNT_ID:
				queryBuilder.setTables("categories");
				if(null == projection)
					queryBuilder.setProjectionMap(categoriesProjection);
				// Returns all categories of one account, such as categories/account_Id/4.
				queryBuilder.appendWhere("account_Id = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;
				
			case MATCH_INDEX_CATEGORIES_CATEGORY_ID_ACCOUNT_ID:
				queryBuilder.setTables("categories");
				if(null == projection)
					queryBuilder.setProjectionMap(categoriesProjection);
				// The category or parent id comes from segment 2 and the account id from segment
				// 4, following the order of the literal names in the pattern.
				queryBuilder.appendWhere("categoryId = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + " AND " +
						"account_Id = " +
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(4)));
				break;
				
			case MATCH_INDEX_CATEGORIES_PARENT_CATEGORY_ID_ACCOUNT_ID:
				queryBuilder.setTables("categories");
				if(null == projection)
					queryBuilder.setProjectionMap(categoriesProjection);
				queryBuilder.appendWhere("parentCategoryId = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + " AND " +
						"account_Id = " +
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(4)));
				break;
				
			case MATCH_INDEX_CATEGORY_TO_BOOK:
				queryBuilder.setTables("categoryToBook");
				if(null == projection)
					queryBuilder.setProjectionMap(categoryToBookProjection);
				break;
				
			case MATCH_INDEX_CATEGORY_TO_BOOK_CATEGORY_ID_ACCOUNT_ID:
				queryBuilder.setTables("categoryToBook");
				if(null == projection)
					queryBuilder.setProjectionMap(categoryToBookProjection);
				// Uses the lower-case column names of the category-to-book table, so
				// categoryToBook/category_id/9/account_id/4 gives category_id = '9' AND account_id
				// = '4'.
				queryBuilder.appendWhere("category_id = " + 
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + " AND " +
						"account_id = " +
						DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(4)));
				break;
	
				case MATCH_INDEX_PRESENTATIONS:
					queryBuilder.setTables("presentations");
					if(null == projection)
						queryBuilder.setProjectionMap(presenatationsprojection);
					break;
					
				case MATCH_INDEX_PRESENTATIONS_ID:
					queryBuilder.setTables("presentations");
					if(null == projection)
						queryBuilder.setProjectionMap(presenatationsprojection);
					// The id comes from segment 1: presentations/3 selects the row whose _id is
					// '3'.
					queryBuilder.appendWhere("_id = " + 
							DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
					break;
					
				case MATCH_INDEX_IMAGE_PRESENTATIONS:
					queryBuilder.setTables("imagepresentation");
					if(null == projection)
						queryBuilder.setProjectionMap(imagepresenatationsprojection);
					break;
					
				case MATCH_INDEX_IMAGE_PRESENTATIONS_ID:
					queryBuilder.setTables("imagepresentation");
					if(null == projection)
						queryBuilder.setProjectionMap(imagepresenatationsprojection);
					// Image presentations are also selected by their own _id from segment 1.
					queryBuilder.appendWhere("_id = " + 
							DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
					break;
					
				case MATCH_INDEX_ACCOUNT_PRESENTATIONS:
					queryBuilder.setTables("presentationAccount");
					if(null == projection)
						queryBuilder.setProjectionMap(accountpresenatationsprojection);
					break;
					
				case MATCH_INDEX_ACCOUNT_PRESENTATIONS_ID:
					queryBuilder.setTables("presentationAccount");
					if(null == projection)
						queryBuilder.setProjectionMap(accountpresenatationsprojection);
					// appendWhere text is not passed through the projection map, so this filter
					// reads the table's _id column directly; the map's _id-to-accountId entry
					// affects only the selected columns.
					queryBuilder.appendWhere("_id = " + 
							DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
					break;
		            
					case MATCH_INDEX_OFFLINE_CONFIGURATION:
						queryBuilder.setTables("offlineConfiguration");
						if(null == projection)
							queryBuilder.setProjectionMap(offlineConfigProjection);
						break;
						
					case MATCH_INDEX_OFFLINE_CONFIGURATION_ID:
						queryBuilder.setTables("offlineConfiguration");
						if(null == projection)
							queryBuilder.setProjectionMap(offlineConfigProjection);
						// offlineConfiguration/<value> filters on accountId, so
						// offlineConfiguration/4 returns the configuration rows for account 4.
						queryBuilder.appendWhere("accountId = " + 
								DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
						break;
		}
		
		// groupBy and having are always null. The builder produces SELECT columns FROM table WHERE
		// (path filter) AND (selection) ORDER BY sortOrder, followed by LIMIT when limit is set.
		Cursor c = queryBuilder.query(helper.getReadableDatabase(), 
				projection, selection, selectionArgs, null, null, sortOrder, limit);
		// Registering the URI lets the notifyChange calls in insert, update and delete reach this
		// cursor.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Inserts into the table matched by a collection URI and returns that table's content URI with
	 * the new row id appended. null covers a failed insert, a caught exception and an unmatched
	 * URI alike.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
		// SQLiteDatabase.insert returns -1 on failure. The rowId > 0 tests therefore treat both
		// that and the initial 0 as no row inserted.
		SQLiteDatabase db = helper.getWritableDatabase();
		long rowId = 0;
		
		switch(findURIIndex(uri))
		{
			case MATCH_INDEX_SETTINGS:
				// This is the one insert without a try block, so an exception thrown here reaches
				// the caller; a -1 result falls to break and the method returns null.
				rowId = db.insert("settings", null, initialValues);
				if(rowId > 0)
				{
					// The returned URI is the model class's CONTENT_URI with the row id appended,
					// for example row 12 gives CONTENT_URI/12. Only this row URI is notified, not
					// the URI passed in.
					Uri rowUri = ContentUris.withAppendedId(Settings.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(rowUri, null);
					return rowUri;
				}
				break;
				
			case MATCH_INDEX_BOOKS:
				try
				{
					rowId = db.insert("books", null, initialValues);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(Books.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}
				}
				catch(Exception e)
				{
					// Exceptions are printed and swallowed here and in the cases below, so the
					// caller gets null exactly as for a failed insert.
					e.printStackTrace();
				}
				break;
				
			case MATCH_INDEX_SHELVES:
				try
				{
					rowId = db.insert("shelves", null, initialValues);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(Shelves.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}				
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
					
			case MATCH_INDEX_SHELF_TO_BOOK:
				try
				{
					rowId = db.insert("shelfToBook", null, initialValues);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(ShelfToBook.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case MATCH_INDEX_PDF_BOOKMARKS:
				try
				{
					rowId = db.insert("pdfBookmarks", null, initialValues);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(PdfBookmarks.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case MATCH_INDEX_PDF_NOTES:
				try
				{
					rowId = db.insert("pdfNotes", null, initialValues);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(PdfNotes.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case MATCH_INDEX_EPUB_SELECTIONS:
				try
				{
					rowId = db.insert("epubSelections", null, initialValues);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(EpubSelections.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case MATCH_INDEX_ADDITIONAL_INFOS:
				try
				{
					// CONFLICT_REPLACE deletes any existing row that violates a uniqueness
					// constraint and then inserts. Where the table declares such a constraint, a
					// repeated entry overwrites the old row instead of failing.
					rowId = db.insertWithOnConflict("additionalInfos", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(AdditionalInfos.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case MATCH_INDEX_ACCOUNTS:
				try
				{
					rowId = db.insert("accounts", null, initialValues);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(Accounts.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case MATCH_INDEX_CATEGORIES:
				try
				{
					// Categories, category-to-book links, presentations, image presentations,
					// presentation accounts and offline configuration all use the same
					// replace-on-conflict insert. The returned id belongs to the newly inserted
					// row.
					rowId = db.insertWithOnConflict("categories", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(Categories.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case MATCH_INDEX_CATEGORY_TO_BOOK:
				try
				{
					rowId = db.insertWithOnConflict("categoryToBook", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
					if(rowId > 0)
					{
						Uri rowUri = ContentUris.withAppendedId(CategoryToBook.CONTENT_URI, rowId);
						getContext().getContentResolver().notifyChange(rowUri, null);
						return rowUri;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
	
				case MATCH_INDEX_PRESENTATIONS:
					try
					{
						rowId = db.insertWithOnConflict("presentations", null, initialValues,SQLiteDatabase.CONFLICT_REPLACE);
						if(rowId > 0)
						{
							Uri rowUri = ContentUris.withAppendedId(Presentations.CONTENT_URI, rowId);
							getContext().getContentResolver().notifyChange(rowUri, null);
							return rowUri;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
					
					
					case MATCH_INDEX_IMAGE_PRESENTATIONS:
						try
						{
							rowId = db.insertWithOnConflict("imagepresentation", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
							if(rowId > 0)
							{
								Uri rowUri = ContentUris.withAppendedId(ImagePresentation.CONTENT_URI, rowId);
								getContext().getContentResolver().notifyChange(rowUri, null);
								return rowUri;
								
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						break;
						
						
						
					case MATCH_INDEX_ACCOUNT_PRESENTATIONS:
						try
						{
							rowId = db.insertWithOnConflict("presentationAccount", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
							if(rowId > 0)
							{
								Uri rowUri = ContentUris.withAppendedId(PresentationsAccount.CONTENT_URI, rowId);
								getContext().getContentResolver().notifyChange(rowUri, null);
								return rowUri;
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						break;
						
						
					case MATCH_INDEX_OFFLINE_CONFIGURATION:
						try
						{
							rowId = db.insertWithOnConflict("offlineConfiguration", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
							if(rowId > 0)
							{
								Uri rowUri = ContentUris.withAppendedId(OfflineConfiguration.CONTENT_URI, rowId);
								getContext().getContentResolver().notifyChange(rowUri, null);
								return rowUri;
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						break;
			
			// Unmatched URIs, including filtered query URIs such as books/bookId/42, build an
			// exception and catch it at once, so insert returns null without throwing.
			default:
				try
				{
					throw new IllegalArgumentException("[IOffLineProvider.Insert]Unknown URI: " + uri);
				}
				catch(Exception e)
				{
					return null;
				}
		}
		
		// Reached when a matched insert yields a row id of 0 or less, or throws inside its try
		// block.
		return null;
	}

	/**
	 * Updates rows of the table matched by a collection URI, using the caller's selection. It
	 * returns the affected row count, or -1 when the URI matches no case.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Left at -1 for an unknown URI, so that result differs from 0, which means the update
		// matched no rows.
		int count = -1;
		switch(findURIIndex(uri))
		{
			case MATCH_INDEX_SETTINGS:
				// selection and selectionArgs pass straight through, so a null selection updates
				// every row of the table.
				count = db.update("settings", values, selection, selectionArgs);
				break;
				
			case MATCH_INDEX_BOOKS:
				count = db.update("books", values, selection, selectionArgs);
				break;
				
			case MATCH_INDEX_SHELVES:
				count = db.update("shelves", values, selection, selectionArgs);
				break;
				
			case MATCH_INDEX_SHELF_TO_BOOK:
				count = db.update("shelfToBook", values, selection, selectionArgs);
				break;
				
			case MATCH_INDEX_PDF_BOOKMARKS:
				count = db.update("pdfBookmarks", values, selection, selectionArgs);
				break;
				
			case MATCH_INDEX_PDF_NOTES:
				count = db.update("pdfNotes", values, selection, selectionArgs);
				break;
				
			case MATCH_INDEX_EPUB_SELECTIONS:
				// With CONFLICT_REPLACE, an updated row that collides with another on a unique
				// constraint replaces that row instead of aborting the statement.
				count = db.updateWithOnConflict("epubSelections", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
				break;
				
			case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:
				// concatenateWhere wraps both parts in parentheses and joins them with AND. A
				// selection of color = ? with epubSelections/selectionId/12 becomes (color = ?)
				// AND (selectionId = '12'), and a null selection leaves only the id filter.
				count = db.updateWithOnConflict("epubSelections", values, DatabaseUtils.concatenateWhere(selection,
						"selectionId = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2))),
						selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
				break;
				
			case MATCH_INDEX_ADDITIONAL_INFOS:
				count = db.update("additionalInfos", values, selection, selectionArgs);
				break;
				
			case MATCH_INDEX_ACCOUNTS:
				count = db.update("accounts", values, selection, selectionArgs);
				break;
				
			case MATCH_INDEX_CATEGORIES:
				// Categories also update with replace-on-conflict, unlike the other tables here
				// apart from epub selections.
				count = db.updateWithOnConflict("categories", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
				break;
				
			case MATCH_INDEX_CATEGORY_TO_BOOK:
				count = db.update("categoryToBook", values, selection, selectionArgs);
				break;
	
				// The presentation tables and offline configuration update with the default
				// conflict handling, so a constraint violation fails the update.
				case MATCH_INDEX_PRESENTATIONS:
					count = db.update("presentations", values, selection, selectionArgs);
					break;
					
				case MATCH_INDEX_IMAGE_PRESENTATIONS:
					count = db.update("imagepresentation", values, selection, selectionArgs);
					break;
					
				case MATCH_INDEX_ACCOUNT_PRESENTATIONS:
					count = db.update("presentationAccount", values, selection, selectionArgs);
					break;
						
					case MATCH_INDEX_OFFLINE_CONFIGURATION:
						count = db.update("offlineConfiguration", values, selection, selectionArgs);
						break;
		
			// An unknown URI prints a stack trace and leaves count at -1; nothing is thrown to the
			// caller.
			default:
				try
				{
					throw new IllegalArgumentException("[IOffLineProvider.Update]Unknown URI: " + uri);
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
		}
		// Always notifies the URI the caller passed, even when count is 0 or -1, so cursors
		// registered on that URI are told after every update call.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/**
	 * Deletes rows from the table matched by a collection URI, using the caller's selection, and
	 * returns the row count reported by SQLite, or -1 for an unknown URI.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = -1;
		switch(findURIIndex(uri))
		{
			case MATCH_INDEX_SETTINGS:
				// A null selection passed here removes all rows of the table.
				count = db.delete("settings", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_BOOKS:
				count = db.delete("books", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_SHELVES:
				count = db.delete("shelves", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_SHELF_TO_BOOK:
				count = db.delete("shelfToBook", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_PDF_BOOKMARKS:
				count = db.delete("pdfBookmarks", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_PDF_NOTES:
				count = db.delete("pdfNotes", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_EPUB_SELECTIONS:
				count = db.delete("epubSelections", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_ADDITIONAL_INFOS:
				count = db.delete("additionalInfos", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_ACCOUNTS:
				count = db.delete("accounts", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_CATEGORIES:
				count = db.delete("categories", selection, selectionArgs);
				break;
				
			case MATCH_INDEX_CATEGORY_TO_BOOK:
				count = db.delete("categoryToBook", selection, selectionArgs);
				break;
	
				case MATCH_INDEX_PRESENTATIONS:
					count = db.delete("presentations", selection, selectionArgs);
					break;
					
				case MATCH_INDEX_IMAGE_PRESENTATIONS:
					count = db.delete("imagepresentation", selection, selectionArgs);
					break;
					
				case MATCH_INDEX_ACCOUNT_PRESENTATIONS:
					count = db.delete("presentationAccount", selection, selectionArgs);
					break;
					
				case MATCH_INDEX_OFFLINE_CONFIGURATION:
					count = db.delete("offlineConfiguration", selection, selectionArgs);
					break;
		
			// Handles unknown URIs as update does: a stack trace is printed, count stays -1, and
			// no exception leaves the method.
			default:
				try
				{
					throw new IllegalArgumentException("[IOffLineProvider.Delete]Unknown URI: " + uri);
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
		}
		// The caller's URI is notified whether or not any row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/**
	 * Removes every occurrence of limit from the segment and accepts the remainder only if it is
	 * one number, or two numbers separated by a comma, with optional spaces. limit20 gives 20, and
	 * limit10,5 gives 10,5, which SQLite reads as skip 10 rows and return at most 5. Anything
	 * else, such as limitall or the empty remainder of a bare limit, throws
	 * IllegalArgumentException.
	 */
	private static String parseLimit(String segment)
	{
		String value = segment.replace("limit", "");
		if(!value.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)?"))
			throw new IllegalArgumentException("[IOffLineProvider.parseLimit()] Invalid limit: " + segment);
		// Surrounding spaces are kept, so limit 20 returns " 20"; the string is placed after LIMIT
		// as it is.
		return value;
	}
	
	/**
	 * Looks the URI up in the shared matcher. A miss gives NO_MATCH, -1, which the index < 1 test
	 * catches; the exception is built only to print a stack trace. The -1 is still returned, so
	 * each caller's switch decides what happens to an unknown URI.
	 */
	private int findURIIndex(Uri uri)
	{
		int index = uriMatcher.match(uri);
		if(index < 1)
		{
			try
			{
				throw new IllegalArgumentException("[IOffLineProvider.findURIIndex()]" + 
						" Unknown URI: " + uri);
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		return index;
	}
}
