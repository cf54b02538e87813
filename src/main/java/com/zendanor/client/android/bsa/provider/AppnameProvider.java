/*
 * Maps content URIs under one authority onto tables of a single SQLite database reached through
 * SQLLiteHelper, and serves insert, query, update and delete on them. A static UriMatcher turns
 * each incoming Uri into an integer code, and each operation first passes the Uri through
 * findURIIndex and then switches on that code to pick the table and any extra filter read from
 * path segments. Queries are built with SQLiteQueryBuilder, using a per-table projection map when
 * the caller asks for all columns. The returned cursors are registered for change notification on
 * the request Uri. Inserts and most updates call notifyChange so those cursors can reload. Each
 * operation relies on the helper created in onCreate.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.HashMap;
import java.util.Map;

/**
 * The matcher and the projection maps are static, built once when the class loads, and only read
 * after that; the helper is the only per-instance state.
 */
public class AppnameProvider extends ContentProvider {

    private static final String ANY_STRING = "/*";

    /**
     * Match codes returned by uriMatcher, which the switches in delete, insert, query and update
     * compare against, so each code must stay distinct and none may equal UriMatcher.NO_MATCH
     * (-1).
     */
    private static final int MATCH_INDEX_SETTINGS = 1;

    private static final int MATCH_INDEX_SETTINGS_KEY = 2;

    private static final int MATCH_INDEX_EBOOKS = 3;

    private static final int MATCH_INDEX_EBOOKS_ID = 5;

    private static final int MATCH_INDEX_BOOKSHELFS = 6;

    private static final int MATCH_INDEX_BOOKSHELFS_ID = 7;

    private static final int MATCH_INDEX_CATEGORIES = 8;

    private static final int MATCH_INDEX_CATEGORIES_ID = 9;

    private static final int MATCH_INDEX_EXTRAS = 10;

    private static final int MATCH_INDEX_EXTRAS_ID = 11;

    private static final int MATCH_INDEX_IMAGE_SHELF = 12;

    private static final int MATCH_INDEX_IMAGE_SHELF_BOOK_ID = 13;

    private static final int MATCH_INDEX_IMAGE_SHELF_CHAPTER_ID = 14;

    private static final int MATCH_INDEX_IMAGE_SHELF_IMAGE_ID = 15;

    private static final int MATCH_INDEX_QUIZ_CONTENT = 16;

    private static final int MATCH_INDEX_QUIZ_CONTENT_BOOK_ID = 17;
    private static final int MATCH_INDEX_IPEF_TO_BOOK = 18;

    /**
     * The epubSelections codes cover the bare table, then forms keyed by selection id, by book id,
     * and by book id combined with either selection type or opf id.
     */
    private static final int MATCH_INDEX_EPUB_SELECTIONS = 21;

    private static final int MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID = 22;

    private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID = 23;

    private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE = 24;

    private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID = 37;

    /**
     * Pattern tail for epubSelections/selectionId/<id>; the literal "selectionId" sits at index 1,
     * so the id is read as path segment 2.
     */
    private static final String EPUB_SELECTION_SELECTION_ID_MATCH = "/selectionId" + AppnameProvider.ANY_STRING;

    /**
     * Pattern tail for epubSelections/bookId/<id>, which puts the book id at path segment 2.
     */
    private static final String BOOK_ID_MATCH = "/bookId" + AppnameProvider.ANY_STRING;

    /**
     * Four-segment tail bookId/<book>/opfId/<opf>: with the table name at index 0, the book id is
     * segment 2 and the opf id is segment 4, which is how query reads them.
     */
    private static final String EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH = "/bookId" + AppnameProvider.ANY_STRING
            + "/opfId" + AppnameProvider.ANY_STRING;

    /**
     * Same layout as the opfId tail: the book id is segment 2 and the selection type is segment 4,
     * told apart from the opfId form only by the literal in segment 3.
     */
    private static final String EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH = "/bookId" + AppnameProvider.ANY_STRING
            + "/selectionType" + AppnameProvider.ANY_STRING;

    /**
     * Built with NO_MATCH as the root code, so a Uri that fits no registered pattern yields -1,
     * which findURIIndex rejects.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Projection maps go from a column name as the caller sees it to the SQL text the builder
     * emits; every entry here maps a name to itself. Query installs a map only when the caller
     * passes a null projection, and the map then decides which columns come back.
     */
    private static final Map<String, String> settingsProjection;

    private static final Map<String, String> ebooksProjection;

    private static final Map<String, String> bookshelfProjection;

    private static final Map<String, String> categoriesProjection;

    private static final Map<String, String> extrasprojection;

    private static final Map<String, String> quizdetailprojection;

    private static final Map<String, String> imageshelfprojection;
    private static final Map<String, String> epubSelectionsProjection;
    private static final Map<String, String> ipeftobookprojection ;

    static {

        // Quiz Details
        AppnameProvider.uriMatcher.addURI("com.grupoasis.documentavet.android.bsa", "quizdetail",
                AppnameProvider.MATCH_INDEX_QUIZ_CONTENT);
        // quizdetail/<segment>; query compares that segment with the timeStamp column.
        AppnameProvider.uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "quizdetail/*",
                AppnameProvider.MATCH_INDEX_QUIZ_CONTENT_BOOK_ID);

        // Ipef to book content Details
        uriMatcher.addURI("com.grupoasis.documentavet.android.bsa", "IpefToBook",
                AppnameProvider.MATCH_INDEX_IPEF_TO_BOOK);
        // Image Shelf Details
        AppnameProvider.uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "imageshelf", AppnameProvider.MATCH_INDEX_IMAGE_SHELF);
        // The one-segment and two-segment imageshelf forms share a single code, so query's case 13
        // has to tell them apart by the text of segment 1 and, when present, read segment 2.
        AppnameProvider.uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "imageshelf/*",
                AppnameProvider.MATCH_INDEX_IMAGE_SHELF_BOOK_ID);
        AppnameProvider.uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "imageshelf/*/*",
                AppnameProvider.MATCH_INDEX_IMAGE_SHELF_BOOK_ID);

        // Only the bare table paths are handled by delete, insert and update; the wildcard forms
        // registered next are served mainly by query.
        AppnameProvider.uriMatcher.addURI("com.grupoasis.documentavet.android.bsa", "settings",
                AppnameProvider.MATCH_INDEX_SETTINGS);
        // settings/<key>: query filters on the key column, with the segment used as a quoted
        // literal.
        AppnameProvider.uriMatcher.addURI("com.grupoasis.documentavet.android.bsa",
                "settings" + AppnameProvider.ANY_STRING,
                AppnameProvider.MATCH_INDEX_SETTINGS_KEY);

        AppnameProvider.uriMatcher.addURI("com.grupoasis.documentavet.android.bsa", "ebooks",
                AppnameProvider.MATCH_INDEX_EBOOKS);
        // ebooks/<segment>: in query the segment is either a row _id or a "limit" marker such as
        // limit20.
        AppnameProvider.uriMatcher.addURI("com.grupoasis.documentavet.android.bsa",
                "ebooks" + AppnameProvider.ANY_STRING,
                AppnameProvider.MATCH_INDEX_EBOOKS_ID);

        AppnameProvider.uriMatcher.addURI("com.grupoasis.documentavet.android.bsa", "bookshelf",
                AppnameProvider.MATCH_INDEX_BOOKSHELFS);
        // bookshelf/<segment>, with the same meaning as the ebooks form: a row _id or a limit
        // marker.
        AppnameProvider.uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "bookshelf" + AppnameProvider.ANY_STRING,
                AppnameProvider.MATCH_INDEX_BOOKSHELFS_ID);

        AppnameProvider.uriMatcher.addURI("com.grupoasis.documentavet.android.bsa", "categories",
                AppnameProvider.MATCH_INDEX_CATEGORIES);
        // categories/<id>: query adds an _id filter built from the segment.
        AppnameProvider.uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "categories" + AppnameProvider.ANY_STRING,
                AppnameProvider.MATCH_INDEX_CATEGORIES_ID);

        AppnameProvider.uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "catalogs_extras", AppnameProvider.MATCH_INDEX_EXTRAS);
        // catalogs_extras/<segment>: query compares the segment with book_id rather than _id.
        AppnameProvider.uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "catalogs_extras" + AppnameProvider.ANY_STRING,
                AppnameProvider.MATCH_INDEX_EXTRAS_ID);

        //epubSelection
        uriMatcher.addURI("com.grupoasis.documentavet.android.bsa", "epubSelections",
                AppnameProvider.MATCH_INDEX_EPUB_SELECTIONS);
        // The literal segments selectionId and bookId differ, so this pattern and the bookId
        // patterns cannot claim the same Uri.
        uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "epubSelections" + EPUB_SELECTION_SELECTION_ID_MATCH,
                AppnameProvider.MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID);
        uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "epubSelections" + BOOK_ID_MATCH,
                AppnameProvider.MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID);
        // Five segments: this matches only when segment 3 is literally selectionType; a Uri with
        // opfId there goes to the next pattern.
        uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "epubSelections" + EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH,
                AppnameProvider.MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE);
        uriMatcher.addURI(
                "com.grupoasis.documentavet.android.bsa", "epubSelections" + EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH,
                AppnameProvider.MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID);

        // The ebooks map is filled first because bookshelfProjection starts as a copy of it.
        ebooksProjection = new HashMap<String, String>();
        AppnameProvider.ebooksProjection.put("_id", "_id");
        AppnameProvider.ebooksProjection.put("name", "name");
        AppnameProvider.ebooksProjection.put("is_new", "is_new");
        AppnameProvider.ebooksProjection.put(
                "description", "description");
        AppnameProvider.ebooksProjection.put(
                "short_title", "short_title");
        AppnameProvider.ebooksProjection.put(
                "format", "format");
        AppnameProvider.ebooksProjection.put("rating", "rating");
        AppnameProvider.ebooksProjection.put(
                "published_date", "published_date");
        AppnameProvider.ebooksProjection.put(
                "categories", "categories");
        AppnameProvider.ebooksProjection.put(
                "thumb_image_url", "thumb_image_url");
        AppnameProvider.ebooksProjection.put(
                "medium_image_url", "medium_image_url");
        AppnameProvider.ebooksProjection.put(
                "product_url", "product_url");
        AppnameProvider.ebooksProjection.put(
                "thumb_image_uri", "thumb_image_uri");
        AppnameProvider.ebooksProjection.put(
                "medium_image_uri", "medium_image_uri");
        AppnameProvider.ebooksProjection.put(
                "android_market_id", "android_market_id");
        AppnameProvider.ebooksProjection.put(
                "download_status", "download_status");
        AppnameProvider.ebooksProjection.put(
                "download_percentage", "download_percentage");
        AppnameProvider.ebooksProjection.put(
                "downloaded_file_location", "downloaded_file_location");
        AppnameProvider.ebooksProjection.put("extras", "extras");

        bookshelfProjection = new HashMap<String, String>();
        // The bookshelf map starts with every ebooks column, then drops one and adds its own.
        AppnameProvider.bookshelfProjection.putAll(AppnameProvider.ebooksProjection);
        // After this removal the bookshelf map has no product_url entry, so a null-projection
        // bookshelf query does not select that column.
        AppnameProvider.bookshelfProjection.remove("product_url");

        // These entries add the user, reading-progress, subscription and delivery columns that the
        // ebooks map lacks.
        AppnameProvider.bookshelfProjection.put("user_id", "user_id");
        AppnameProvider.bookshelfProjection.put(
                "download_date", "download_date");
        AppnameProvider.bookshelfProjection.put(
                "subscription_start_date", "subscription_start_date");
        AppnameProvider.bookshelfProjection.put(
                "subscription_end_date", "subscription_end_date");
        AppnameProvider.bookshelfProjection.put(
                "read_count", "read_count");
        AppnameProvider.bookshelfProjection.put(
                "read_status", "read_status");
        AppnameProvider.bookshelfProjection.put(
                "last_read_page", "last_read_page");
        AppnameProvider.bookshelfProjection.put(
                "last_read_date", "last_read_date");
        AppnameProvider.bookshelfProjection.put(
                "user_rating", "user_rating");
        AppnameProvider.bookshelfProjection.put(
                "version", "version");
        // is_new is already present from the copy; putting it again leaves the mapping unchanged.
        AppnameProvider.bookshelfProjection.put("is_new", "is_new");
        AppnameProvider.bookshelfProjection.put(
                "account_Id", "account_Id");
        AppnameProvider.bookshelfProjection.put(
                "fileSize", "fileSize");
        AppnameProvider.bookshelfProjection.put(
                "author", "author");
        AppnameProvider.bookshelfProjection.put(
                "lastReadPercent", "lastReadPercent");
        AppnameProvider.bookshelfProjection.put("siteId", "siteId");
        AppnameProvider.bookshelfProjection.put("institutionID", "institutionID");
        AppnameProvider.bookshelfProjection.put("uniqueKey", "uniqueKey");
        AppnameProvider.bookshelfProjection.put("entitlementUrl", "entitlementUrl");
        AppnameProvider.bookshelfProjection.put("serverUrl", "serverUrl");
        AppnameProvider.bookshelfProjection.put("encKey", "encKey");
        AppnameProvider.bookshelfProjection.put("bookType", "bookType");
        AppnameProvider.bookshelfProjection.put("subscribed", "subscribed");
        AppnameProvider.bookshelfProjection.put("itemtype", "itemtype");
        AppnameProvider.bookshelfProjection.put("producttype", "producttype");

        // Settings rows are key/value pairs with an _id; settings/<key> in query filters on key.
        settingsProjection = new HashMap<String, String>();
        AppnameProvider.settingsProjection.put("_id", "_id");
        AppnameProvider.settingsProjection.put("key", "key");
        AppnameProvider.settingsProjection.put("value", "value");

        categoriesProjection = new HashMap<String, String>();
        AppnameProvider.categoriesProjection.put("_id", "_id");
        // Spellings such as catogery_name must match the table's columns exactly, because the map
        // emits them as written.
        AppnameProvider.categoriesProjection.put("catogery_name", "catogery_name");
        AppnameProvider.categoriesProjection.put("catogery_level", "catogery_level");
        AppnameProvider.categoriesProjection.put("parent_id", "parent_id");

        extrasprojection = new HashMap<String, String>();
        // With no _id entry, a null-projection query on catalogs_extras returns only book_id, key
        // and value.
        AppnameProvider.extrasprojection.put("book_id", "book_id");
        AppnameProvider.extrasprojection.put("key", "key");
        AppnameProvider.extrasprojection.put("value", "value");

        imageshelfprojection = new HashMap<String, String>();
        AppnameProvider.imageshelfprojection.put(
                "book_id", "book_id");
        AppnameProvider.imageshelfprojection.put(
                "chap_id", "chap_id");
        // The map spells these columns as the table does, e.g. desecription and thump_image_upath;
        // renaming a key would change the SQL that is emitted.
        AppnameProvider.imageshelfprojection.put(
                "desecription", "desecription");
        AppnameProvider.imageshelfprojection.put("_id", "_id");
        AppnameProvider.imageshelfprojection.put(
                "image_id", "image_id");
        AppnameProvider.imageshelfprojection.put(
                "image_uri", "image_uri");
        AppnameProvider.imageshelfprojection.put(
                "thump_image_upath",
                "thump_image_upath");
        AppnameProvider.imageshelfprojection.put(
                "last_updated", "last_updated");
        AppnameProvider.imageshelfprojection.put(
                "title", "title");
        AppnameProvider.imageshelfprojection.put(
                "media_type", "media_type");
        AppnameProvider.imageshelfprojection.put(
                "download_status", "download_status");

        //QuizDetail
        quizdetailprojection = new HashMap<String, String>();
        AppnameProvider.quizdetailprojection.put(
                "book_id", "book_id");
        AppnameProvider.quizdetailprojection.put(
                "quiz_id", "quiz_id");
        AppnameProvider.quizdetailprojection.put(
                "perScore", "perScore");
        AppnameProvider.quizdetailprojection.put(
                "savedAns", "savedAns");
        AppnameProvider.quizdetailprojection.put(
                "score", "score");
        AppnameProvider.quizdetailprojection.put(
                "timeStamp", "timeStamp");
        AppnameProvider.quizdetailprojection.put(
                "ques_order", "ques_order");

        //epubSelections
        epubSelectionsProjection = new HashMap<String, String>();
        epubSelectionsProjection.put("selectionId", "selectionId");
        epubSelectionsProjection.put("book_Id", "book_Id");
        epubSelectionsProjection.put("selectionRange", "selectionRange");
        epubSelectionsProjection.put("selectionDisplayText", "selectionDisplayText");
        epubSelectionsProjection.put("selectionColor", "selectionColor");
        epubSelectionsProjection.put("selectionNotes", "selectionNotes");
        epubSelectionsProjection.put("selectionMediaPath", "selectionMediaPath");
        epubSelectionsProjection.put("selectionDisplayTitle",
                "selectionDisplayTitle");
        epubSelectionsProjection.put("selectionCreationDate", "selectionCreationDate");
        epubSelectionsProjection.put("selectionType", "selectionType");
        epubSelectionsProjection.put("selectionTagId", "selectionTagId");
        epubSelectionsProjection.put("opfId", "opfId");
        epubSelectionsProjection.put("spineIndex", "spineIndex");
        epubSelectionsProjection.put("page", "page");
        epubSelectionsProjection.put("pageTag", "pageTag");
        epubSelectionsProjection.put("status", "status");
        epubSelectionsProjection.put("updated", "updated");
        epubSelectionsProjection.put("pageDisplayNo", "pageDisplayNo");
        epubSelectionsProjection.put("serverId", "serverId");
        epubSelectionsProjection.put("pdfSelectionId", "pdfSelectionId");

        ipeftobookprojection = new HashMap<String, String>();
        // IpefToBook has only the collection Uri, so these four columns are the full
        // null-projection result.
        AppnameProvider.ipeftobookprojection.put("book_id", "book_id");
        AppnameProvider.ipeftobookprojection.put("preentitlementfileURL", "preentitlementfileURL");
        AppnameProvider.ipeftobookprojection.put("siteCode", "siteCode");
        AppnameProvider.ipeftobookprojection.put("_id", "_id");
    }

    /**
     * Created in onCreate; each operation asks it for a writable or readable database at the start
     * of the call.
     */
    private SQLLiteHelper helper;

    @Override
    public boolean onCreate() {
        // getContext() is usable here because the framework attaches the provider before calling
        // onCreate.
        helper = new SQLLiteHelper(getContext());
        return false;
    }

    /**
     * Only bare table URIs are deleted from. The caller's selection and arguments are passed on
     * unchanged and the affected row count is returned. No notifyChange is issued, so open cursors
     * are not told about the removal.
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final int matchedIndex = findURIIndex(uri);
        switch (matchedIndex) {
        // A null selection makes SQLiteDatabase.delete remove every row of the chosen table.
        case AppnameProvider.MATCH_INDEX_SETTINGS: {
            // DELETE - settings table
            return db.delete("settings", selection, selectionArgs);
        }
        case AppnameProvider.MATCH_INDEX_EBOOKS: {
            // DELETE - ebooks table
            return db.delete("ebooks", selection, selectionArgs);
        }
        case AppnameProvider.MATCH_INDEX_BOOKSHELFS: {
            // DELETE - bookshelfs table
            return db.delete("bookshelf", selection, selectionArgs);
        }
        case AppnameProvider.MATCH_INDEX_CATEGORIES: {
            // DELETE - categories table
            return db.delete("categories", selection, selectionArgs);
        }
        // 12 and 16 are the values of MATCH_INDEX_IMAGE_SHELF and MATCH_INDEX_QUIZ_CONTENT.
        case 12: {
            // DELETE - Imageshelf table
            return db.delete("imageshelf", selection, selectionArgs);
        }
        case 16: {
            // DELETE - quiz details table
            return db.delete("quizdetail", selection, selectionArgs);
        }
        case MATCH_INDEX_EPUB_SELECTIONS:
            return db.delete("epubSelections", selection, selectionArgs);
        case MATCH_INDEX_IPEF_TO_BOOK:{
             return db.delete("IpefToBook", selection, selectionArgs);
            }

        // Reached for matched codes that have no delete branch, such as catalogs_extras or any
        // wildcard form like ebooks/42.
        default: {
            throw new IllegalArgumentException("[Delete]Unknown URI: " + uri);
        }
        }

    }

    /**
     * No MIME type is reported for any Uri.
     */
    @Override
    public String getType(final Uri uri) {
        return null;
    }

    /**
     * Inserts into the table for a bare collection Uri and returns the new row's content Uri.
     * db.insert returns -1 on failure, so a failed insert skips the rowId > 0 block, leaves the
     * switch by break and ends at the final return null.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final int matchedIndex = findURIIndex(uri);
        long rowId;
        switch (matchedIndex) {
        case AppnameProvider.MATCH_INDEX_SETTINGS: {
            // Insert into settings table
            rowId = db.insert("settings", null, values);
            // Only a positive row id counts as success. The new row's Uri is the contract
            // CONTENT_URI with the id appended (row 7 gives CONTENT_URI/7), and observers of that
            // Uri are notified.
            if (rowId > 0) {
                final Uri settingsUri = ContentUris.withAppendedId(Settings.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(settingsUri, null);
                return settingsUri;
            }
            break;
        }
        // For ebooks any exception from the insert is printed and turned into a null result rather
        // than passed to the caller.
        case AppnameProvider.MATCH_INDEX_EBOOKS: {
            // Insert into ebooks table
            try {
                rowId = db.insert("ebooks", null, values);
                if (rowId > 0) {
                    // Ebooks rows are reported under Catalogs.CONTENT_URI, not under an
                    // ebooks-named contract.
                    final Uri ebooksUri = ContentUris.withAppendedId(Catalogs.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(ebooksUri, null);
                    return ebooksUri;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            break;
        }
        case AppnameProvider.MATCH_INDEX_BOOKSHELFS: {
            // Insert into bookshelfs table
            rowId = db.insert("bookshelf", null, values);
            if (rowId > 0) {
                final Uri bookshelfUri = ContentUris.withAppendedId(Bookshelfs.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(bookshelfUri, null);
                return bookshelfUri;
            }
            break;
        }
        case AppnameProvider.MATCH_INDEX_CATEGORIES: {
            // Insert into categories table
            rowId = db.insert("categories", null, values);
            if (rowId > 0) {
                final Uri categoryUri = ContentUris.withAppendedId(Categories.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(categoryUri, null);
                return categoryUri;
            }
            break;
        }
        case AppnameProvider.MATCH_INDEX_EXTRAS: {
            // Insert into extras table
            rowId = db.insert("catalogs_extras", null, values);
            if (rowId > 0) {
                // catalogs_extras rows are reported under AdditionalInfos.CONTENT_URI.
                final Uri additionalInfos = ContentUris.withAppendedId(AdditionalInfos.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(additionalInfos, null);
                return additionalInfos;
            }
            break;
        }
        // With CONFLICT_REPLACE, a new row that clashes on a unique or primary key makes SQLite
        // delete the existing row and insert this one, so repeated inserts with the same key leave
        // one row.
        case AppnameProvider.MATCH_INDEX_IMAGE_SHELF: {
            // Insert into image shelf table
            rowId = db.insertWithOnConflict("imageshelf", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId > 0) {
                final Uri imageShelfUri = ContentUris.withAppendedId(ImageShelf.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(imageShelfUri, null);
                return imageShelfUri;
            }
            break;
        }
        // Quiz rows are written with the same replace-on-conflict rule as imageshelf.
        case AppnameProvider.MATCH_INDEX_QUIZ_CONTENT: {
            // Insert into Qiuz Details Table
            rowId = db.insertWithOnConflict(
                    "quizdetail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId > 0) {
                final Uri quizucontentUri = ContentUris.withAppendedId(QuizDetail.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(quizucontentUri, null);
                return quizucontentUri;
            }
            break;
        }
        // A plain insert, wrapped like the ebooks case so that an exception yields null.
        case MATCH_INDEX_EPUB_SELECTIONS:
            try {
                rowId = db.insert("epubSelections", null, values);
                if (rowId > 0) {
                    final Uri epubSelectionsUri = ContentUris.withAppendedId(EpubSelections
                            .CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(epubSelectionsUri, null);
                    return epubSelectionsUri;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            break;

        // A replace-on-conflict insert like imageshelf; a clash on a key replaces the stored
        // mapping row.
        case MATCH_INDEX_IPEF_TO_BOOK:
            rowId = db.insertWithOnConflict("IpefToBook", null, values,SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId > 0) {
                final Uri ipeftobookUri = ContentUris.withAppendedId(IpefToBook
                        .CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(ipeftobookUri, null);
                return ipeftobookUri;
            }
            break;

        // Matched codes with no insert branch land here; the exception is created and caught at
        // once, so the caller gets null rather than an exception.
        default: {
            try {
                throw new IllegalArgumentException("[Insert]Unknown URI: " + uri);
            } catch (Exception e) {
                return null;
            }
        }
        }
        // Reached after any branch's break, that is, when the insert produced no positive row id.
        return null;
    }

    /**
     * Builds one SQLiteQueryBuilder per request. Each case sets the table and installs a
     * projection map only when the caller gives no projection. A case may also append a WHERE term
     * taken from path segments, which the builder ANDs with the caller's selection. Cases may set
     * sort, groupBy or limit, and every path except the limit shortcut ends at the single query
     * call at the bottom.
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        // The level check avoids building the log string when debug logging is off.
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "query() - uri=" + uri.toString());
        }

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        final int matchedIndex = findURIIndex(uri);
        // sort starts as the caller's order; only the imageshelf book case replaces it.
        String sort = sortOrder;
        String groupBy = null;
        String limit = null;
        Cursor cursor = null;
        switch (matchedIndex) {
        case AppnameProvider.MATCH_INDEX_SETTINGS: {
            // QUERY - settings table
            builder.setTables("settings");
            // With a null projection and a map installed, the builder selects every column listed
            // in the map.
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.settingsProjection);
            }
            break;
        }
        case AppnameProvider.MATCH_INDEX_SETTINGS_KEY: {
            // QUERY - settings table
            builder.setTables("settings");
            // Unlike the other cases, this one installs the map even when the caller supplies a
            // projection.
            builder.setProjectionMap(AppnameProvider.settingsProjection);
            // Adding where clause for the key, as the Uri contains the key
            builder.appendWhere("key = ");
            // For example settings/theme gives key = 'theme'; appendWhereEscapeString quotes the
            // value, so a segment containing a quote stays one literal.
            builder.appendWhereEscapeString(uri.getPathSegments().get(1));
            break;
        }
        case AppnameProvider.MATCH_INDEX_EBOOKS: {
            // QUERY - ebooks table
            builder.setTables("ebooks");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.ebooksProjection);
            }
            break;
        }
        case AppnameProvider.MATCH_INDEX_EBOOKS_ID: {
            // QUERY - ebooks table
            builder.setTables("ebooks");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.ebooksProjection);
            }
            // Segment 1 holds either a row id or a limit marker.
            final String id = uri.getPathSegments().get(1);
            // For example ebooks/limit20: removing "limit" leaves "20" as the LIMIT clause. The
            // query runs at once with no _id filter, and the cursor is registered on the request
            // Uri before it is returned.
            if (id.contains("limit")) {
                limit = id.replace("limit", "");
                cursor = builder.query(helper.getReadableDatabase(), projection, selection,
                        selectionArgs, groupBy, null, sort, limit);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
            // Otherwise segment 1 is the row id: ebooks/42 gives _id = '42', ANDed with any caller
            // selection.
            builder.appendWhere("_id = ");
            builder.appendWhereEscapeString(id);
            break;
        }
        case AppnameProvider.MATCH_INDEX_BOOKSHELFS: {
            // QUERY - bookshelfs table
            builder.setTables("bookshelf");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.bookshelfProjection);
            }
            break;
        }
        case AppnameProvider.MATCH_INDEX_BOOKSHELFS_ID: {
            // QUERY - bookshelfs table
            builder.setTables("bookshelf");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.bookshelfProjection);
            }
            // The same limit-or-id handling as ebooks, applied to the bookshelf table:
            // bookshelf/limit5 caps the rows and bookshelf/3 filters on _id.
            final String id = uri.getPathSegments().get(1);
            if (id.contains("limit")) {
                limit = id.replace("limit", "");
                cursor = builder.query(helper.getReadableDatabase(), projection, selection,
                        selectionArgs, groupBy, null, sort, limit);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
            builder.appendWhere("_id = ");
            builder.appendWhereEscapeString(id);
            break;
        }
        case AppnameProvider.MATCH_INDEX_CATEGORIES: {
            // QUERY - categories table
            builder.setTables("categories");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.categoriesProjection);
            }
            break;
        }
        case AppnameProvider.MATCH_INDEX_CATEGORIES_ID: {
            // QUERY - categories table
            builder.setTables("categories");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.categoriesProjection);
            }
            // For example categories/4 gives _id = '4'.
            builder.appendWhere("_id = ");
            builder.appendWhereEscapeString(uri.getPathSegments().get(1));
            break;
        }
        case AppnameProvider.MATCH_INDEX_EXTRAS: {
            // QUERY - extras table
            builder.setTables("catalogs_extras");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.extrasprojection);
            }
            break;
        }
        case AppnameProvider.MATCH_INDEX_EXTRAS_ID: {
            // QUERY - extras table by bookid
            builder.setTables("catalogs_extras");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.extrasprojection);
            }
            // Matching on book_id means one Uri can return several extras rows, one per key.
            builder.appendWhere("book_id = ");
            builder.appendWhereEscapeString(uri.getPathSegments().get(1));
            break;
        }
        case AppnameProvider.MATCH_INDEX_QUIZ_CONTENT: {
            // QUERY - quizdetails table
            builder.setTables("quizdetail");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.quizdetailprojection);
                Log.i("Config File Download", "from AppnameProvider without ID has been called");
            }
            break;
        }
        // 12 is MATCH_INDEX_IMAGE_SHELF, the whole imageshelf table filtered only by the caller's
        // selection.
        case 12: {
            // QUERY - imageshelf table
            builder.setTables("imageshelf");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.imageshelfprojection);
                Log.i("Config File Download", "from AppnameProvider without ID has been called");
            }
            break;
        }
        case AppnameProvider.MATCH_INDEX_QUIZ_CONTENT_BOOK_ID: {
            // QUERY - quizdetails table by timestamp
            builder.setTables("quizdetail");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.quizdetailprojection);
                Log.i("Config File Download", "from AppnameProvider without ID has been called");
            }
            // For example quizdetail/123 gives timeStamp = '123', even though the code is named
            // for a book id.
            builder.appendWhere("timeStamp = ");
            builder.appendWhereEscapeString(uri.getPathSegments().get(1));
            break;
        }
        // Code 13 covers imageshelf/<a> and imageshelf/<a>/<b>. Segment 1 carries a prefix word
        // that picks the filter, checked in the order image, book, description, so the first word
        // found wins. A segment with none of these words adds no filter.
        case 13: {
            // QUERY - imageshelf table by chapter, book or image
            builder.setTables("imageshelf");
            if (projection == null) {
                builder.setProjectionMap(AppnameProvider.imageshelfprojection);
            }
            String id = uri.getPathSegments().get(1);
            Log.i("Config File Download",
                    "from AppnameProvider before replacement:-book_id = '" + uri.getPathSegments().size() + "'");
            // For example imageshelf/image5/42: segment 1 without "image" is chapter 5 and segment
            // 2 is the book, giving book_id = '42' AND chap_id = '5'. This branch needs the
            // two-segment form because it reads segment 2.
            if (id.contains("image")) {
                Log.i("Config File Download",
                        "from AppnameProvider from:-book_id = '" + uri.getPathSegments().size() + "'" + uri.getPath());
                id = id.replace("image", "");
                builder.appendWhere("book_id = ");
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
                builder.appendWhere(" AND chap_id = ");
                builder.appendWhereEscapeString(id);
                Log.i("Config File Download", "from AppnameProvider inside chapter");
                Log.i("Config File Download",
                        "from AppnameProviderchap_id = '" + uri.getPathSegments().get(2) + "'");
            } else if (id.contains("book")) {
                id = id.replace("book", "");
                builder.appendWhere("book_id = ");
                builder.appendWhereEscapeString(id);
                sort = "_id asc";
                groupBy = "chap_id";
            } else if (id.contains("description")) {
                id = id.replace("description", "");
                builder.appendWhere("book_id = ");
                builder.appendWhereEscapeString(id);
                builder.appendWhere(" AND image_id = ");
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
            }
            Log.i("Config File Download", "from AppnameProvider after replacementbook_id = '" + id + "'");
            break;
        }
        case MATCH_INDEX_EPUB_SELECTIONS:
            builder.setTables("epubSelections");
            if (projection == null) {
                builder.setProjectionMap(epubSelectionsProjection);
            }
            break;

        // Segment 1 is the literal bookId, so the value is segment 2: epubSelections/bookId/9
        // gives book_Id = '9'.
        case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID:
            builder.setTables("epubSelections");
            if (projection == null) {
                builder.setProjectionMap(epubSelectionsProjection);
            }
            builder.appendWhere("book_Id = ");
            builder.appendWhereEscapeString(uri.getPathSegments().get(2));
            break;

        // For example epubSelections/bookId/9/opfId/x: segments 2 and 4 give book_Id = '9' AND
        // opfId = 'x'.
        case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID:
            builder.setTables("epubSelections");
            if (projection == null) {
                builder.setProjectionMap(epubSelectionsProjection);
            }
            builder.appendWhere("book_Id = ");
            builder.appendWhereEscapeString(uri.getPathSegments().get(2));
            builder.appendWhere(" AND opfId = ");
            builder.appendWhereEscapeString(uri.getPathSegments().get(4));
            break;
        // epubSelections/selectionId/abc gives selectionId = 'abc', which can be combined with the
        // caller's selection.
        case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:
            builder.setTables("epubSelections");
            if (projection == null) {
                builder.setProjectionMap(epubSelectionsProjection);
            }
            builder.appendWhere("selectionId = ");
            builder.appendWhereEscapeString(uri.getPathSegments().get(2));
            break;

        // Same layout as the opfId case, with segment 4 compared to selectionType instead.
        case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE:
            builder.setTables("epubSelections");
            if (projection == null) {
                builder.setProjectionMap(epubSelectionsProjection);
            }
            builder.appendWhere("book_Id = ");
            builder.appendWhereEscapeString(uri.getPathSegments().get(2));
            builder.appendWhere(" AND selectionType = ");
            builder.appendWhereEscapeString(uri.getPathSegments().get(4));
            break;

        // IpefToBook has only the collection form, so callers filter through selection alone.
        case MATCH_INDEX_IPEF_TO_BOOK:
            builder.setTables("IpefToBook");
            if (projection == null) {
                builder.setProjectionMap(ipeftobookprojection);
            }
            break;
        }

        // Every case without an early return reaches this call; groupBy, sort and limit are null
        // unless a case set them, and no HAVING clause is used.
        cursor =
                builder.query(
                        helper.getReadableDatabase(), projection, selection, selectionArgs, groupBy, null, sort, limit);
        // Registering the request Uri lets a notifyChange on that Uri, or on one beneath it, mark
        // the cursor for reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns the code of a registered pattern and throws IllegalArgumentException otherwise.
     * NO_MATCH is -1, so the test rejects any result below 0, and the switches only ever see
     * registered codes.
     */
    private int findURIIndex(final Uri uri) {
        final int matchedIndex = AppnameProvider.uriMatcher.match(uri);
        if (AppnameProvider.uriMatcher.match(uri) < UriMatcher.NO_MATCH + 1) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return matchedIndex;
    }

    /**
     * Updates rows for bare collection URIs using the caller's selection and returns the number of
     * rows changed. Most branches then notify observers of the request Uri, even when no row
     * changed.
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final int matchedIndex = findURIIndex(uri);
        switch (matchedIndex) {
        // A null selection makes db.update change every row of the chosen table.
        case AppnameProvider.MATCH_INDEX_SETTINGS: {
            // UPDATE - settings table
            int updateRows = db.update("settings", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return updateRows;
        }
        case AppnameProvider.MATCH_INDEX_EBOOKS: {
            // UPDATE - ebooks table
            int updateRows = db.update("ebooks", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return updateRows;
        }
        case AppnameProvider.MATCH_INDEX_BOOKSHELFS: {
            // UPDATE - bookshelfs table
            int updateRows = db.update("bookshelf", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return updateRows;
        }
        case AppnameProvider.MATCH_INDEX_CATEGORIES: {
            // UPDATE - categories table
            int updateRows = db.update("categories", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return updateRows;
        }
        case AppnameProvider.MATCH_INDEX_EXTRAS: {
            // UPDATE - extras table
            int updateRows = db.update("catalogs_extras", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return updateRows;
        }
        case AppnameProvider.MATCH_INDEX_IMAGE_SHELF: {
            // UPDATE - imageshelf table
            int updateRows = db.update("imageshelf", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return updateRows;
        }
        case AppnameProvider.MATCH_INDEX_QUIZ_CONTENT: {
            // UPDATE - quizdetails table
            int updateRows = db.update("quizdetail", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return updateRows;
        }
        // With CONFLICT_REPLACE, if the new values clash with a unique key held by another row,
        // that row is deleted so the update can go ahead. This branch and the selectionId branch
        // return without calling notifyChange.
        case AppnameProvider.MATCH_INDEX_EPUB_SELECTIONS:
            return db.updateWithOnConflict("epubSelections", values, selection, selectionArgs,
                    SQLiteDatabase.CONFLICT_REPLACE);

        case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:
            // The selectionId URI adds its id to the filter here, together with any caller
            // selection.
            String idSelection = "selectionId = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            // For example epubSelections/selectionId/abc with selection "status = ?" becomes
            // selectionId = 'abc' AND (status = ?). The id is inlined as a quoted literal, so
            // selectionArgs still bind only the caller's placeholders, and the parentheses keep an
            // OR in the caller's text from escaping the id filter.
            if (selection != null && selection.length() > 0) {
                idSelection += " AND (" + selection + ")";
            }
            return db.updateWithOnConflict("epubSelections", values, idSelection, selectionArgs,
                    SQLiteDatabase.CONFLICT_REPLACE);

        // A plain update with notification, like the older tables, unlike the replace-on-conflict
        // insert used for this table.
        case MATCH_INDEX_IPEF_TO_BOOK:
            int updateRows = db.update("IpefToBook", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return updateRows;
            
        // Matched codes with no update branch land here, such as every wildcard form other than
        // selectionId, and throw.
        default: {
            throw new IllegalArgumentException("[Update]Unknown URI: " + uri);
        }
        }
    }

}
