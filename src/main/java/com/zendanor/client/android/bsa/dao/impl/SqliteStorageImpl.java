/*
 * Implements the Storage contract over the app's content provider, and for the journal-link,
 * favourite, article-info and ahead-of-print tables over the raw SQLiteDatabase from
 * SQLLiteHelper. Most methods build ContentValues and selection text, pass them to the
 * ContentResolver, and map rows back to CatalogItem, ShelfItem, Category, ImageShelfVO or
 * EpubSelectionItem through private converters. Bulk writes collect ContentProviderOperations and
 * apply them in one batch under the provider authority. The two constructors fill different
 * fields, so resolver-based methods need the two-argument form, while raw-database methods either
 * fetch db lazily or rely on an earlier call having set it. Sync methods first look for a stored
 * selection row by serverId, pdfSelectionId, tag id or page text, then update that row or queue an
 * insert.
 */
package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.db.model.ShelfToBook;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.client.android.bsa.provider.AdditionalInfos;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.IpefToBook;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.bsa.provider.Settings;
import com.zendanor.epub.vo.ImageShelfVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link com.zendanor.client.android.bsa.dao.Storage}
 * interface backed by the application's ContentProvider and its SQLite
 * database.
 */
public class SqliteStorageImpl implements Storage {

    private static final String TAG = "SqliteStorageImpl";

    /**
     * Raw database handle. It is set by the one-argument constructor, or lazily from SQLLiteHelper
     * inside the methods that check for null. The favourite, article-info and ahead-of-print
     * helpers read it without that check, so they need it set by an earlier call on the same
     * instance.
     */
    private SQLiteDatabase db;
    /**
     * Every provider call goes through this field. Only the two-argument constructor sets it,
     * apart from getBookshelfItem, which fetches one from mContext when it is still null. Every
     * other resolver-based method needs it to be non-null.
     */
    private ContentResolver resolver;
    /**
     * Kept for the BookstoreClient lookup in the bookshelf paging methods and for lazily creating
     * db or the resolver.
     */
    private Context mContext;
    private int offset = 0;

    /**
     * Opens the raw database at once but leaves resolver null. With this constructor the
     * resolver-based methods only work after getBookshelfItem has filled resolver from the
     * context.
     */
    public SqliteStorageImpl(final Context context) {
        mContext = context;
        db = SQLLiteHelper.getInstance(context).getDB();
    }

    /**
     * Stores the resolver only. db stays null until one of the methods that checks for null asks
     * SQLLiteHelper for it. This is why the raw-database helpers differ in whether they can be the
     * first call made.
     */
    public SqliteStorageImpl(final Context context, final ContentResolver resolver) {
        mContext = context;
        this.resolver = resolver;

    }

    /**
     * Escapes single quotes so the value can be embedded in a quoted SQL
     * literal.
     */
    private static String escapeSqlLiteral(final String value) {
        // Doubles every single quote so the text can sit inside a quoted SQL literal; for example
        // O'Neil becomes O''Neil. A null value passes through as null. The search filters below
        // rely on it before wrapping the text in '%…%'.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public int addSettings(final Map<String, String> settings) {

        // Each map entry becomes one insert operation. A map with two keys therefore yields two
        // operations, and both are applied in a single batch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        if (settings != null) {
            ContentProviderOperation.Builder builder;
            ContentValues updatedValues;
            ContentProviderOperation operation;

            for (final String key : settings.keySet()) {
                updatedValues = new ContentValues();
                updatedValues.put("key", key);
                updatedValues.put("value", settings.get(key));
                builder = ContentProviderOperation.newInsert(Settings.CONTENT_URI);
                builder.withValues(updatedValues);
                operation = builder.build();
                operations.add(operation);
            }
            // The batch is skipped when the map is empty, so an empty map causes no provider call.
            // A null map is also tolerated by the outer check.
            if (!operations.isEmpty()) {
                try {
                    // Remote or operation failures are only printed. The method returns 0 whether
                    // or not rows were written, so the return value says nothing about success.
                    resolver.applyBatch("com.grupoasis.documentavet.android.bsa", operations);

                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }

        }
        return 0;

    }

    @Override
    public int addSetting(final String key, final String value) {
        // The returned id is the value ContentUris.parseId reads from the Uri the provider gives
        // back, narrowed to int. It relies on insert returning a Uri that ends in a numeric id.
        final ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        final Uri uri = resolver.insert(Settings.CONTENT_URI, values);
        return (int) ContentUris.parseId(uri);
    }

    @Override
    public int updateSetting(final String key, final String value) {
        // Only the value column changes, so the key row must already exist. When the key is absent
        // the provider reports 0 rows and nothing is inserted; addSetting is the insert path.
        final ContentValues values = new ContentValues();
        values.put("value", value);
        final String where = "key='" + key + "'";
        return resolver.update(Settings.CONTENT_URI, values, where, null);
    }

    @Override
    public Map<String, String> getSettings(final String key) {
        Map<String, String> settings = null;

        // A single key is matched, but the result is a map so it has the same shape as
        // getAllSettings. If several rows share the key, the last row read wins.
        final String where = "key='" + key + "'";

        final Cursor cursor = resolver.query(Settings.CONTENT_URI, null, where, null, null);
        if (cursor != null) {
            settings = new HashMap<String, String>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    settings.put(cursor.getString(cursor.getColumnIndex("key")),
                            cursor.getString(cursor.getColumnIndex("value")));
                }
            }
            cursor.close();
            // An empty map is turned into null. Callers therefore see null both when the key has
            // no row and when the provider gives no cursor.
            if (settings.isEmpty()) {
                settings = null;
            }
        }
        return settings;
    }

    @Override
    public int deleteSetting(final String key) {

        final String where = "key = '" + key + "'";
        // Removes every row whose key equals the argument and returns the provider's delete count.
        // A count of 0 means the key was not stored.
        return resolver.delete(Settings.CONTENT_URI, where, null);
    }

    @Override
    public Map<String, String> getAllSettings() {
        // Same mapping as getSettings but over the whole table. It returns null, not an empty map,
        // when the table holds no rows.
        Map<String, String> settings = null;

        final Cursor cursor = resolver.query(Settings.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            settings = new HashMap<String, String>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    settings.put(cursor.getString(cursor.getColumnIndex("key")),
                            cursor.getString(cursor.getColumnIndex("value")));
                }
            }
            cursor.close();
            if (settings.isEmpty()) {
                settings = null;
            }
        }
        return settings;
    }

    public int deleteAllSettings() {
        // A null selection removes every settings row. The count reported by the provider is
        // returned as is.
        return resolver.delete(Settings.CONTENT_URI, null, null);
    }

    @Override
    public int addCatlogBooks(final List<CatalogItem> books) {
        CatalogItem ci;
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

        for (final CatalogItem item : books) {
            // This lookup also runs getExtras for any row it finds, so each book that already
            // exists costs two queries before the batch is built.
            ci = getCatalogItemFromCatalogTable(item.getId());
            ContentProviderOperation.Builder builder;
            if (ci == null) {
                builder = ContentProviderOperation.newInsert(Catalogs.CONTENT_URI);
                builder.withValues(getEBook(item));
                batchOperation.add(builder.build());

                // Extras are queued only for new books. For books already in the catalog, the
                // additional-info rows are left exactly as they were.
                insertExtras(item, batchOperation);
            } else {
                builder = ContentProviderOperation.newUpdate(Catalogs.CONTENT_URI);
                // Only the id of the merged object is used, for the selection. The columns
                // actually written come from getEBookUpdatedValues(item) two lines below.
                final CatalogItem cv = updateContentValuesCatalogItem(ci, item);
                builder.withSelection("_id='" + cv.getId() + "'", null);
                builder.withValues(getEBookUpdatedValues(item));
                batchOperation.add(builder.build());
            }

        }
        if (!batchOperation.isEmpty()) {
            try {
                resolver.applyBatch("com.grupoasis.documentavet.android.bsa", batchOperation);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        // Returns 0 whatever the batch did. Failures are printed and not reported to the caller.
        return 0;
    }

    public CatalogItem getCatalogItemFromCatalogTable(final String itemId) {
        // Queries through the id-specific Uri. If several rows come back the last one wins; null
        // means no row or no cursor. getCatalogitem reads the same Uri but uses the richer
        // getCatalogBook(Cursor) mapping.
        final Cursor cursor = resolver.query(Catalogs.getUri(itemId), null, null, null, null);
        CatalogItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getEBook(cursor);
                }
            }
            cursor.close();
        }

        return item;

    }

    /**
     * Copies the two refreshable fields onto the stored item and returns that same object. The
     * caller uses it only for its id.
     */
    private CatalogItem updateContentValuesCatalogItem(final CatalogItem ci, final CatalogItem item) {
        ci.setProductURL(item.getProductURL());
        ci.setPublishedDate(item.getPublishedDate());
        return ci;
    }

    /**
     * Update projection for existing catalog rows. Keep it in step with
     * updateContentValuesCatalogItem, which copies the same two fields.
     */
    private ContentValues getEBookUpdatedValues(final CatalogItem item) {
        final ContentValues cv = new ContentValues();
        cv.put("product_url", item.getProductURL());
        cv.put("published_date", item.getPublishedDate());
        return cv;
    }

    /**
     * Queues one insert per extra entry into the additional-info table, keyed by book_id. An item
     * with two extras adds two operations; a null or empty map adds none.
     */
    private void insertExtras(final CatalogItem item,
            final ArrayList<ContentProviderOperation> batchOperation) {
        final Map<String, String> extras = item.getExtraInfos();
        if ((extras != null) && !extras.isEmpty()) {
            for (final String key : extras.keySet()) {
                final ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(AdditionalInfos.CONTENT_URI);

                builder.withValue("key", key);
                builder.withValue("value", extras.get(key));
                builder.withValue("book_id", item.getId());
                batchOperation.add(builder.build());
            }
        }
    }

    @Override
    public List<CatalogItem> getCatalogBooks() {
        // Returns an empty list, not null, when the table is empty; null only when the provider
        // gives no cursor. Each row triggers a further extras query through getEBook.
        final Cursor cursor = resolver.query(Catalogs.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            final List<CatalogItem> books = new ArrayList<CatalogItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    books.add(getEBook(cursor));
                }
            }
            cursor.close();
            return books;
        }

        return null;

    }

    @Override
    public int addCatlogBook(final CatalogItem book) {
        // Writes the full column set from getEBook(CatalogItem), including added_date stamped with
        // the current time.
        final ContentValues contentValues = getEBook(book);
        final Uri insertUri = resolver.insert(Catalogs.CONTENT_URI, contentValues);

        return (int) ContentUris.parseId(insertUri);

    }

    @Override
    public int updateCatlogBook(final CatalogItem book) {
        final ContentValues contentValues = getEBook(book);
        // Rewrites every column produced by getEBook(CatalogItem), so added_date is reset to now
        // and any unset field overwrites the stored value with null.
        final String where = "_id= '" + book.getId() + "'";
        return resolver.update(Catalogs.CONTENT_URI, contentValues, where, null);

    }

    @Override
    public int updateBookThumbImage(final String bookId, final String imageUrl, final int status) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("thumb_image_uri", imageUrl);
        String where = "_id= '" + bookId + "'";
        int updated;
        // Status 0 writes the path to both the bookshelf and catalog rows; any other status
        // touches only the catalog. In both cases the return value is the catalog update count,
        // and the bookshelf count is dropped.
        if (status == 0) {
            resolver.update(Bookshelfs.CONTENT_URI, contentValues, where, null);
            updated = resolver.update(Catalogs.CONTENT_URI, contentValues, where, null);
        } else {
            updated = resolver.update(Catalogs.CONTENT_URI, contentValues, where, null);
        }
        return updated;

    }

    @Override
    public int deleteCatlogBook(final String bookId) {
        // Removes the catalog row whose _id equals bookId and returns the provider's count.
        // Bookshelf and extras rows for the same id are not touched.
        final String where = "_id = '" + bookId + "'";
        return resolver.delete(Catalogs.CONTENT_URI, where, null);

    }

    @Override
    public int addBookshelfBooks(final List<ShelfItem> booksShelfItems) {

        // Builds an insert or update per item as addCatlogBooks does. Rows whose product type is
        // ARTICLE, CURRENT ISSUE or BACK ISSUE also get a parent link in BookshelfToJournal. That
        // link is written straight through the raw database, before the batch is applied.
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "addBookshelfBooks() ------ ");
        }

        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        ShelfItem bItem;
        for (final ShelfItem item : booksShelfItems) {
            if (item.getFormat() == 19) {
                Log.d("SqliteStorageImpl", "Hurray it's a Journal");
            }
            // The existence lookup runs before the null-id check below, so an item with a null id
            // still costs one query.
            bItem = getBookshelfItemFromBookshelfTable(item.getId());
            ContentProviderOperation.Builder builder;
            // Items without an id are dropped from both the batch and the journal-link writes.
            if(item.getId() != null){
            Log.d("SqliteStorageImpl", "BookType : " + item.getFormat());
            if (bItem == null) {
                builder = ContentProviderOperation.newInsert(Bookshelfs.CONTENT_URI);
                builder.withValues(getBookshelf(item));
            } else {
                builder = ContentProviderOperation.newUpdate(Bookshelfs.CONTENT_URI);
                final ShelfItem contents = updateContentValuesShelfItem(bItem, item);
                // Only the merged item's id is used, for the selection. The written columns come
                // from getBookshelfUpdatedValues(item).
                builder.withSelection("_id='" + contents.getId() + "'", null);
                builder.withValues(getBookshelfUpdatedValues(item));
            }

            batchOperation.add(builder.build());
            if(item.getProductType() != null){
                // ARTICLE is matched case-sensitively with contentEquals, while the two issue
                // types use equalsIgnoreCase. An article links to its productParentId; a current
                // or back issue links to its journalId.
                if(item.getProductType().contentEquals("ARTICLE")){
                    // This write goes through db at once. The link therefore exists even if the
                    // later batch fails. insertBookShelfToJournal fetches db through its existence
                    // check before it inserts.
                    insertBookShelfToJournal(item,item.getProductParentId());

                }
                else if(item.getProductType().equalsIgnoreCase("CURRENT ISSUE"))
                      insertBookShelfToJournal(item,item.getJournalId());
                else if(item.getProductType().equalsIgnoreCase("BACK ISSUE"))
                      insertBookShelfToJournal(item,item.getJournalId());
            }
            }
        }
        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);

                // String concatenation prints the array reference, not the individual results.
                Log.d("SqliteStorageImpl", "addBookshelfBooks result: " + result);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        // Returns 0 in every case. Batch failures are only printed.
        return 0;
    }

    /**
     * Copies four fields onto the stored item and returns it; the caller uses only its id. format
     * is not copied here, even though getBookshelfUpdatedValues writes it.
     */
    private ShelfItem updateContentValuesShelfItem(final ShelfItem bItem, final ShelfItem item) {
        bItem.setPublishedDate(item.getPublishedDate());
        bItem.setSubscribed(item.getSubscribed());
        bItem.setProductType(item.getProductType());
        bItem.setItemType(item.getItemType());
        return bItem;
    }

    /**
     * An existing shelf row gets only these five columns refreshed. Download state, reading
     * progress, user fields and keys keep their stored values.
     */
    private ContentValues getBookshelfUpdatedValues(final ShelfItem item) {
        final ContentValues values = new ContentValues();
        values.put("published_date", item.getPublishedDate());
        values.put("itemtype", item.getItemType());
        values.put("producttype", item.getProductType());
        values.put("subscribed", item.getSubscribed());
        values.put("format", item.getFormat());
        return values;
    }

    @Override
    public ShelfItem getBookshelfItemFromBookshelfTable(final String bookId) {
        // Reads by the id-specific bookshelf Uri, with the last row winning. Returns null when
        // there is no row or no cursor.
        final Cursor cursor = resolver.query(Bookshelfs.getUri(bookId), null, null, null, null);
        ShelfItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getBookshelf(cursor);
                }
            }
            cursor.close();
        }
        return item;

    }

    @Override
    public int deleteMyBookshelf(final int userId) {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "deleteMyBookshelf() - id=" + userId);
        }
        // Deletes only bookshelf rows whose _id has no underscore. In LIKE, _ matches any single
        // character, so it is escaped with a backslash, and the backslash is declared as the
        // escape character. For example, 123 is deleted and 123_4 stays. userId is used only in
        // the log line.
        final int i = resolver.delete(Bookshelfs.CONTENT_URI,
                "_id NOT LIKE '%\\_%' escape '\\'", null);

        if (Logger.isInfoLevel()) {
            Logger.info(getClass(), i + " Book deleted from MyBookshelf");
        }
        return i;
    }

    @Override
    public int addBookshelfBook(final ShelfItem book) {
        // The new flag is copied from the row getCatalogBook finds. When nothing is found, item is
        // null and this line throws, so the catalog row, or for underscore ids the bookshelf row,
        // must exist first.
        final CatalogItem item = getCatalogBook(book.getId());
        book.setNew(item.getIsNewAsInt());

        // getBookshelf(ShelfItem) fills every column, including added_date set to the current time
        // and the is_new value copied just above.
        final ContentValues contentValues = getBookshelf(book);

        final Uri insertUri = resolver.insert(Bookshelfs.CONTENT_URI, contentValues);
        return (int) ContentUris.parseId(insertUri);
    }

    @Override
    public int updateBookshelfBook(final ShelfItem book) {
        // Whole-row update by id. added_date is reset to now, and any field left null on book
        // overwrites the stored column.
        final ContentValues contentValues = getBookshelf(book);

        final String where = "_id ='" + book.getId() + "'";
        return resolver.update(Bookshelfs.CONTENT_URI, contentValues, where, null);
    }

    @Override
    public int updateBookshelf(final List<ShelfItem> books) {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "updateBookshelfBooks() - " + books.size());
        }
        ContentValues contentValues;
        ContentProviderOperation.Builder builder;

        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        for (final ShelfItem book : books) {
            builder = ContentProviderOperation.newUpdate(Bookshelfs.CONTENT_URI);
            // getUpdateBookshelf leaves download state and reading progress out, so those
            // bookshelf columns are untouched by this pass.
            contentValues = getUpdateBookshelf(book);

            builder.withValues(contentValues);
            // Here the id is bound as a selection argument rather than quoted into the selection
            // text.
            builder.withSelection("_id=?", new String[] { book.getId() });
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "updateBookshelf():bookshelf bookid:- " + book.getId());
            }
            batchOperation.add(builder.build());

        }

        for (final ShelfItem book : books) {
            builder = ContentProviderOperation.newUpdate(Catalogs.CONTENT_URI);
            builder.withValue("download_status", 7);

            builder.withSelection("_id=?",
                    new String[] { book.getId() });
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "updateBookshelf() catalog bookid:- " + book.getId());
            }

            batchOperation.add(builder.build());
        }

        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);

                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), "updateBookshelf() applying batch- " + result.length);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        // Returns 0 even after a successful batch. The result length is only logged.
        return 0;

    }

    /**
     * Writes catalog and subscription fields but leaves download state, reading progress, account
     * and key columns alone. added_date is reset to the current time.
     */
    private ContentValues getUpdateBookshelf(final ShelfItem book) {
        final ContentValues values = new ContentValues();
        // _id gets the same value the selection matches, so the row keeps its key.
        values.put("_id", book.getId());

        values.put("name", book.getName());
        values.put("short_title", book.getShortTitle());
        values.put("description", book.getDescription());
        values.put("android_market_id", book.getAndroidMarketId());
        values.put("categories", book.getCategories());
        values.put("rating", book.getRating());
        values.put("published_date", book.getPublishedDate());
        values.put("thumb_image_url", book.getThumbImageDownloadURL());
        values.put("medium_image_url", book.getMediumImageDownloadURL());
        values.put("format", book.getFormat());

        values.put("user_id", book.getUserId());
        values.put("subscription_start_date", book.getSubscriptionStartDate());
        values.put("subscription_end_date", book.getSubscriptionEndDate());
        values.put("user_rating", book.getUserRating());
        values.put("extras", book.getExtraInfosSearch());
        Log.d("SqliteStorageImpl", "getUpdateBookshelf:-" + book.getId());

        values.put("added_date", this.getTimeStamp());

        return values;
    }

    @Override
    public int deleteBookshelfBook(final String bookId) {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "deleteBookshelfBook() - id=" + bookId);
        }
        final String where = "_id= '" + bookId + "'";
        // Removes the bookshelf row with this id and returns the provider's count. Catalog and
        // selection rows for the book are left in place.
        return resolver.delete(Bookshelfs.CONTENT_URI, where, null);
    }

    @Override
    public List<ShelfItem> getBookshelfItems() {
        // Unlike getCatalogBooks, this returns null rather than an empty list when the bookshelf
        // is empty.
        final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            List<ShelfItem> resultList = null;
            resultList = new ArrayList<ShelfItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    resultList.add(getBookshelf(cursor));
                }
            }
            cursor.close();
            if (resultList.isEmpty()) {
                resultList = null;
            }
            return resultList;
        }
        return null;
    }

    @Override
    public int deleteBookshelfItems() {

        // A null selection clears the whole bookshelf table and returns how many rows went.
        return resolver.delete(Bookshelfs.CONTENT_URI, null, null);
    }

    /**
     * Maps one catalog row to a CatalogItem, then runs a separate extras query for its id, so
     * converting N rows costs N extra queries. The cursor must be on a row and must contain every
     * named column, because getColumnIndex returns -1 for a missing one.
     */
    private CatalogItem getEBook(final Cursor cursor) {
        final CatalogItem item = new CatalogItem();
        item.setId(cursor.getString(cursor.getColumnIndex("_id")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setShortTitle(cursor.getString(cursor.getColumnIndex("short_title")));
        item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        item.setAndroidMarketId(cursor.getString(cursor
                .getColumnIndex("android_market_id")));
        item.setCategories(cursor.getString(cursor.getColumnIndex("categories")));
        item.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
        item.setNew(cursor.getInt(cursor.getColumnIndex("is_new")));
        item.setPublishedDate(cursor.getString(cursor.getColumnIndex("published_date")));
        item.setPublishedDate(cursor.getString(cursor.getColumnIndex("published_date")));
        item.setThumbImageDownloadURL(cursor.getString(cursor
                .getColumnIndex("thumb_image_url")));
        item.setThumbImageURI(cursor.getString(cursor.getColumnIndex("thumb_image_uri")));
        item.setMediumImageDownloadURL(cursor.getString(cursor
                .getColumnIndex("medium_image_url")));
        item.setProductURL(cursor.getString(cursor.getColumnIndex("product_url")));
        item.setMediumImageURI(cursor.getString(cursor
                .getColumnIndex("medium_image_uri")));
        item.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
        item.setDownloadPercentage(cursor.getInt(cursor
                .getColumnIndex("download_percentage")));
        item.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
        item.setDownloadedFileLocation(cursor.getString(cursor
                .getColumnIndex("downloaded_file_location")));
        // Must run after setId above, because the extras query is keyed by the item's id.
        getExtras(item);
        return item;
    }

    /**
     * Adds every key/value row found under the item's id through addAdditionalInfo. It is called
     * for both catalog and shelf items, and needs only the id to be set.
     */
    private void getExtras(final CatalogItem item) {
        final Cursor cursor = resolver.query(AdditionalInfos.getUri(item.getId()), null, null, null,
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item.addAdditionalInfo(
                            cursor.getString(cursor.getColumnIndex("key")),
                            cursor.getString(cursor.getColumnIndex("value")));
                }
            }
            cursor.close();
        }
    }

    /**
     * Converts a catalog item to ContentValues.
     */
    private ContentValues getEBook(final CatalogItem item) {
        // Full column set for a catalog row. It is used for inserts, both the batch inserts and
        // addCatlogBook, and for whole-row updates through updateCatlogBook.
        final ContentValues values = new ContentValues();

        values.put("_id", item.getId());
        values.put("name", item.getName());
        // is_new is stored in its integer form from getIsNewAsInt; the cursor converters read it
        // back through setNew.
        values.put("is_new", item.getIsNewAsInt());
        values.put("short_title", item.getShortTitle());
        values.put("description", item.getDescription());
        values.put("android_market_id", item.getAndroidMarketId());
        values.put("categories", item.getCategories());
        values.put("rating", item.getRating());
        values.put("published_date", item.getPublishedDate());
        values.put("thumb_image_url", item.getThumbImageDownloadURL());
        values.put("thumb_image_uri", item.getThumbImageURI());
        values.put("medium_image_url", item.getMediumImageDownloadURL());
        values.put("medium_image_uri", item.getMediumImageURI());
        values.put("product_url", item.getProductURL());
        values.put("download_status", item.getDownloadStatus());
        values.put("download_percentage", item.getDownloadPercentage());
        values.put("format", item.getFormat());
        values.put("downloaded_file_location", item.getDownloadedFileLocation());
        values.put("extras", item.getExtraInfosSearch());
        // added_date is always the time of conversion, so every insert or full update through this
        // method places the row by that moment under the added_date desc ordering used for
        // filterBy 77.
        values.put("added_date", this.getTimeStamp());
        values.put("itemtype", item.getItemType());
        values.put("producttype", item.getProductType());
        values.put("subscribed", item.getSubscribed());
        return values;
    }

    /**
     * Converts a bookshelf table row to a {@link ShelfItem}.
     * 
     * @param cursor
     *            the bookshelf table cursor
     * @return {@link ShelfItem} instance that matches the table data
     */
    private ShelfItem getBookshelf(final Cursor cursor) {
        // Reads every bookshelf column into a ShelfItem. getExtras is called in the middle, after
        // setId, because its query needs the id.
        final ShelfItem v = new ShelfItem();
        v.setId(cursor.getString(cursor.getColumnIndex("_id")));
        v.setName(cursor.getString(cursor.getColumnIndex("name")));
        v.setShortTitle(cursor.getString(cursor.getColumnIndex("short_title")));
        v.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        v.setAndroidMarketId(cursor.getString(cursor
                .getColumnIndex("android_market_id")));
        v.setCategories(cursor.getString(cursor.getColumnIndex("categories")));
        v.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
        v.setPublishedDate(cursor.getString(cursor.getColumnIndex("published_date")));
        v.setThumbImageDownloadURL(cursor.getString(cursor
                .getColumnIndex("thumb_image_url")));
        v.setThumbImageURI(cursor.getString(cursor.getColumnIndex("thumb_image_uri")));
        v.setMediumImageDownloadURL(cursor.getString(cursor
                .getColumnIndex("medium_image_url")));
        v.setMediumImageURI(cursor.getString(cursor
                .getColumnIndex("medium_image_uri")));

        v.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
        v.setDownloadPercentage(cursor.getInt(cursor
                .getColumnIndex("download_percentage")));
        v.setDownloadedFileLocation(cursor.getString(cursor
                .getColumnIndex("downloaded_file_location")));
        v.setFormat(cursor.getInt(cursor.getColumnIndex("format")));

        // The extras query is keyed by v's id, which was set at the top of this method.
        getExtras(v);

        v.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        v.setDownloadDate(cursor.getString(cursor.getColumnIndex("download_date")));
        v.setSubscriptionStartDate(cursor.getString(cursor
                .getColumnIndex("subscription_start_date")));
        v.setSubscriptionEndDate(cursor.getString(cursor
                .getColumnIndex("subscription_end_date")));
        v.setReadCount(cursor.getInt(cursor.getColumnIndex("read_count")));
        v.setReadStatus(cursor.getInt(cursor.getColumnIndex("read_status")));
        v.setLastReadpage(cursor.getInt(cursor.getColumnIndex("last_read_page")));
        v.setLastReadDate(cursor.getString(cursor.getColumnIndex("last_read_date")));
        v.setUserRating(cursor.getInt(cursor.getColumnIndex("user_rating")));
        v.setAccountId(cursor.getString(cursor.getColumnIndex("account_Id")));
        v.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
        v.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        v.setLastReadPercent(cursor.getFloat(cursor.getColumnIndex("lastReadPercent")));
        v.setSiteId(cursor.getString(cursor.getColumnIndex("siteId")));
        v.setInstitutionID(cursor.getString(cursor.getColumnIndex("institutionID")));
        v.setUniqueKey(cursor.getString(cursor.getColumnIndex("uniqueKey")));
        v.setEntitlementUrl(cursor.getString(cursor.getColumnIndex("entitlementUrl")));
        v.setServerUrl(cursor.getString(cursor.getColumnIndex("serverUrl")));
        v.setEncKey(cursor.getString(cursor.getColumnIndex("encKey")));
        v.setBookType(cursor.getInt(cursor.getColumnIndex("bookType")));
        v.setNew(cursor.getInt(cursor.getColumnIndex("is_new")));
        v.setItemType(cursor.getInt(cursor.getColumnIndex("itemtype")));
        v.setProductType(cursor.getString(cursor.getColumnIndex("producttype")));
        v.setSubscribed(cursor.getString(cursor.getColumnIndex("subscribed")));
        return v;
    }

    /**
     * Column names are used exactly as the image table defines them, including desecription.
     * last_updated is read as text here, but getLastUpdatedDate reads it as a long.
     */
    private ImageShelfVO getImageshelf(final Cursor cursor) {

        final ImageShelfVO image = new ImageShelfVO();
        image.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
        image.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        image.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        image.setDescription(cursor.getString(cursor.getColumnIndex("desecription")));
        image.setChapterId(cursor.getString(cursor.getColumnIndex("chap_id")));
        image.setDownloadedDate(cursor.getString(cursor.getColumnIndex("last_updated")));
        image.setPath(cursor.getString(cursor.getColumnIndex("image_uri")));
        image.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
        return image;
    }

    /**
     * Converts a {@link ShelfItem} to its equivalent ContentValues record.
     * 
     * @param book
     *            the {@link ShelfItem} instance
     * @return {@link ContentValues} equivalent to the {@link ShelfItem}
     *         instance
     */
    private ContentValues getBookshelf(final ShelfItem book) {
        // This full-row values set is used for inserts and whole-row updates. Any field left unset
        // on the ShelfItem overwrites the stored column with null. added_date is stamped with the
        // current time on every call.
        final ContentValues values = new ContentValues();
        values.put("_id", book.getId());
        values.put("name", book.getName());
        values.put("short_title", book.getShortTitle());
        values.put("description", book.getDescription());
        values.put("android_market_id", book.getAndroidMarketId());
        values.put("categories", book.getCategories());
        values.put("rating", book.getRating());
        values.put("published_date", book.getPublishedDate());
        values.put("thumb_image_url", book.getThumbImageDownloadURL());
        values.put("thumb_image_uri", book.getThumbImageURI());
        values.put("medium_image_url", book.getMediumImageDownloadURL());
        values.put("medium_image_uri", book.getMediumImageURI());
        values.put("format", book.getFormat());

        values.put("user_id", book.getUserId());
        values.put("download_status", book.getDownloadStatus());
        values.put("download_percentage", book.getDownloadPercentage());
        values.put("download_date", book.getDownloadDate());
        values.put("downloaded_file_location", book.getDownloadedFileLocation());

        values.put("subscription_start_date", book.getSubscriptionStartDate());
        values.put("subscription_end_date", book.getSubscriptionEndDate());
        values.put("read_count", book.getReadCount());
        values.put("read_status", book.getReadStatus());
        values.put("last_read_page", book.getLastReadpage());

        values.put("last_read_date", book.getLastReadDate());
        values.put("user_rating", book.getUserRating());

        values.put("extras", book.getExtraInfosSearch());

        values.put("account_Id", book.getAccountId());
        values.put("fileSize", book.getFileSize());
        values.put("author", book.getAuthor());
        values.put("lastReadPercent", book.getLastReadPercent());
        values.put("siteId", book.getSiteId());

        values.put("institutionID", book.getInstitutionID());
        values.put("uniqueKey", book.getUniqueKey());
        values.put("entitlementUrl", book.getEntitlementUrl());
        values.put("serverUrl", book.getServerUrl());
        values.put("encKey", book.getEncKey());

        values.put("bookType", book.getBookType());
        values.put("itemtype", book.getItemType());
        values.put("producttype", book.getProductType());
        values.put("subscribed", book.getSubscribed());

        values.put("added_date", this.getTimeStamp());
        values.put("is_new", book.getIsNewAsInt());
        return values;
    }

    @Override
    public int addCategory(final Category category) {
        // Inserts one category row and returns the new row id parsed from the returned Uri.
        final ContentValues values = getCategory(category);
        final Uri insertUri = resolver.insert(Categories.CONTENT_URI, values);
        return (int) ContentUris.parseId(insertUri);
    }

    /**
     * Text timestamp laid out year, month, day, hour, minute, second, fraction. Each date and time
     * field is zero-padded to a fixed width, so the part up to the seconds sorts as text in time
     * order. A new formatter is made on each call.
     */
    String getTimeStamp() {
        final SimpleDateFormat s = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SS");
        final Date date = new Date();
        return s.format(date);
    }

    @Override
    public int addCategories(final List<Category> categories) {

        String category_Id = null;
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "addCategories() - ");
        }

        Category category;
        String condition;
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        Cursor cursor;
        ContentProviderOperation.Builder builder;
        for (final Object categoryObject : categories) {
            // The loop walks the list as Object and casts each element, so every element must be a
            // Category.
            category = (Category) categoryObject;

            category_Id = category.getId();

            // The condition string is only written to the log; the query below passes no
            // selection.
            condition = "categories LIKE %\"" + category_Id + "\"%";
            // With no selection, each category is queued whenever the bookshelf has any row at
            // all. When the bookshelf is empty, every category is skipped. A null cursor skips
            // only that category.
            cursor = resolver.query(Bookshelfs.CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                Log.i("where condition", " category condition " + condition);
                continue;
            } else if (cursor.getCount() > 0) {
                builder = ContentProviderOperation.newInsert(Categories.CONTENT_URI);
                builder.withValues(getCategory(category));
                batchOperation.add(builder.build());
                cursor.close();

            } else {
                cursor.close();
                Log.i("where condition", " category condition " + condition);
            }
        }

        if (!batchOperation.isEmpty()) {
            try {
                resolver.applyBatch("com.grupoasis.documentavet.android.bsa", batchOperation);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int deleteCategory(final String categoryId) {
        // Passes no selection, so every category row is removed whatever categoryId is. The
        // provider's count is dropped and 0 is returned.
        resolver.delete(Categories.CONTENT_URI, null, null);
        return 0;
    }

    @Override
    public List<Category> getCategories() {
        // Returns an empty list for an empty table and null only when the provider gives no
        // cursor.
        final Cursor cursor = resolver.query(Categories.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            final List<Category> categories = new ArrayList<Category>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    categories.add(getCategory(cursor));
                }
            }
            cursor.close();
            return categories;
        }
        return null;
    }

    @Override
    public List<Category> getSubCategories(final String categoryParentId) {

        // Selects rows whose parent_id equals the argument.
        String where = "parent_id='" + categoryParentId + "'";
        // The projection must keep these four columns, because getCategory reads all of them and
        // would get index -1 for a missing one.
        final String[] projection = { "catogery_level", "catogery_name"

        , "_id", "parent_id"};
        final Cursor cursor = resolver.query(Categories.CONTENT_URI, projection, where, null, null);
        if (cursor != null) {
            final List<Category> categories = new ArrayList<Category>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    categories.add(getCategory(cursor));
                }
            }

            cursor.close();
            return categories;
        }

        return null;
    }

    @Override
    public List<Category> getSubCategories() {
        // Puts DISTINCT inside the projection, so each distinct categories text on the bookshelf
        // is read once. The categories whose _id equals one of those texts are then returned.
        final String[] projection = { "DISTINCT categories" };
        final Cursor cursorBook = resolver.query(Bookshelfs.CONTENT_URI, projection, null, null, null);
        if (cursorBook != null) {
            String[] categoryIds;
            StringBuilder stringBuilder;
            int i = 0, useCount = 0;
            if (cursorBook.getCount() > 0) {
                // The array is sized to the row count. Null values are skipped, so only the first
                // useCount slots are filled.
                categoryIds = new String[cursorBook.getCount()];
                while (cursorBook.moveToNext()) {
                    final String s = cursorBook.getString(cursorBook
                            .getColumnIndex("categories"));
                    if (s == null) {
                        continue;
                    }
                    categoryIds[useCount++] = s;

                }
                cursorBook.close();
                Log.e("data", "categories list " + categoryIds);
                // Builds one placeholder per filled slot. For three rows where one is null,
                // useCount is 2 and the clause becomes _id IN ( ?,? ), bound to the two non-null
                // values copied below.
                stringBuilder = new StringBuilder(useCount * 2);
                while (i < useCount) {
                    if (i > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append("?");
                    i++;
                }

                final String booksCategoryWheres = "_id IN ( "
                        + stringBuilder.toString() + " )";
                // only the filled entries are bound, one per placeholder
                final Cursor cursor = resolver.query(Categories.CONTENT_URI, null,
                        booksCategoryWheres,

                        Arrays.copyOf(categoryIds, useCount), null);
                if (cursor != null) {
                    final List<Category> categories = new ArrayList<Category>();
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            categories.add(getCategory(cursor));
                        }
                    }
                    cursor.close();

                    return categories;
                }

            } else {
                // When the bookshelf gives no categories, the cursor is closed and the method
                // returns null. It also returns null when the category query gives no cursor.
                cursorBook.close();
            }

        }

        return null;
    }

    /**
     * Column names follow the table's spelling, catogery_name and catogery_level.
     */
    private Category getCategory(final Cursor cursor) {
        final Category category = new Category();
        category.setId(cursor.getString(cursor.getColumnIndex("_id")));
        category.setName(cursor.getString(cursor.getColumnIndex("catogery_name")));
        category.setLevel(cursor.getInt(cursor.getColumnIndex("catogery_level")));
        category.setParentCategoryId(cursor.getString(cursor
                .getColumnIndex("parent_id")));
        return category;
    }

    /**
     * Converts a category to ContentValues.
     */
    private ContentValues getCategory(final Category category) {
        // Inverse of getCategory(Cursor), using the same four column names.
        final ContentValues values = new ContentValues();
        values.put("_id", category.getId());
        values.put("catogery_name", category.getName());
        values.put("catogery_level", category.getLevel());
        values.put("parent_id", category.getParentCategoryId());

        return values;
    }

    @Override
    public int updateDownloadStatus(final String bookId, final int status, final int percentage,
            final String fileLocation) {
        // Writes the same three values to the catalog row and the bookshelf row with this id. Only
        // the bookshelf count is returned.
        final ContentValues values = new ContentValues();
        values.put("download_status", status);
        values.put("download_percentage", percentage);
        values.put("downloaded_file_location", fileLocation);
        final String where = "_id ='" + bookId + "'";
        resolver.update(Catalogs.CONTENT_URI, values, where, null);
        return resolver.update(Bookshelfs.CONTENT_URI, values, where, null);
    }

    @Override
    public int updateDownloadStatus() {
        // Resets status and percentage to 0 on every catalog row whose _id has no underscore; rows
        // with an underscore in the id keep their state. downloaded_file_location is not cleared.
        final ContentValues values = new ContentValues();

        values.put("download_status", 0);
        values.put("download_percentage", 0);

        return resolver.update(Catalogs.CONTENT_URI, values, "_id NOT LIKE '%\\_%' escape '\\'", null);
    }

    @Override
    public int getCatalogsCount() {

        // Projects only _id to keep the cursor small. The count is the cursor's row count.
        String[] projection = new String[] { "_id" };
        Cursor books = resolver.query(Catalogs.CONTENT_URI, projection, null, null, null);
        int count = books.getCount();
        books.close();
        return count;
    }

    @Override
    public int getCategoryCount(final int filterBy, final String search, String categoryId) {
        String condition = null;

        String orderBy = null;
        final String searchText = escapeSqlLiteral(search);

        // filterBy chooses at most one base condition. The value 3 builds a text search over name,
        // extras and description using the escaped search text. The value 0, or any value not
        // listed, leaves no condition.
        if (filterBy == 3)
            condition = "name like '%" + searchText + "%' OR extras like '%" + searchText
                    + "%' OR description like '%" + searchText + "%'";
        else if (filterBy == 1)
            condition = "download_status = 7";
        else if (filterBy == 2)
            condition = "download_status = 2";
        else if (filterBy == 12) {
            condition = "format = 19";
        } else if (filterBy == 0)
            condition = null;
        else if (filterBy == 13)
            condition = "format = 3";
        else if (filterBy == 11)
            condition = "producttype = 'E-BOOK'";
        else if (filterBy == 14)
            condition = "itemtype = 20";
        else
            condition = null;

        // categoryId is used only when filterBy left condition null. By default it matches the
        // quoted id inside the categories text: categoryId 12 gives categories like '%"12"%',
        // which matches a value holding "12" but not "112".
        if (categoryId != null) {
            if (condition == null) {

                condition = "categories like '%\"" + categoryId + "\"%'";

                // The keywords one, two, five, six, seven and eight are checked after the default
                // and replace it with a fixed test; any other value keeps the categories match.
                // For example, filterBy 0 with categoryId six ends as format = 19.
                if (categoryId.equalsIgnoreCase("one"))
                    condition = "download_status = 7";

                if (categoryId.equalsIgnoreCase("two"))
                    condition = "download_status = 2";
                if (categoryId.equalsIgnoreCase("five"))
                    condition = "itemtype = 1";

                if (categoryId.equalsIgnoreCase("six"))
                    condition = "format = 19";
                if (categoryId.equalsIgnoreCase("seven"))
                    condition = "format = 3";
                if (categoryId.equalsIgnoreCase("eight"))
                    condition = "itemtype = 20";
            }
        }

        // The order does not affect the count; it is built the same way as in the paged query.
        if (filterBy == 5)
            orderBy = "short_title asc";
        else if (filterBy == 6)
            orderBy = "short_title desc";
        else if (filterBy == 8)
            orderBy = "name desc";
        else if (filterBy == 7)
            orderBy = "name asc";
        else if (filterBy == 40)
            orderBy = "published_date IS NULL, published_date asc, name asc";
        else if (filterBy == 41)
            orderBy = "published_date IS NULL, published_date desc, name desc";
        else if (filterBy == 77) {
            orderBy = "added_date desc";
        }

        final Cursor catelogCountCursor = resolver.query(Catalogs.CONTENT_URI, null, condition, null,
                orderBy);
        int count = 0;
        // getCount never goes below 0, so this guard only copies the value. The cursor itself must
        // be non-null.
        if (catelogCountCursor.getCount() > 0)
            count = catelogCountCursor.getCount();

        catelogCountCursor.close();
        return count;
    }

    @Override
    public int getShelfCategoryCount(final int filterBy, final String search, String categoryId) {
        String condition = null;
        String orderBy = null;
        final String searchText = escapeSqlLiteral(search);

        if (filterBy == 3)
            condition = "name like '%" + searchText + "%' OR extras like '%" + searchText
                    + "%' OR description like '%" + searchText + "%'";
        else if (filterBy == 1)
            condition = "download_status = 7";
        else if (filterBy == 2)
            condition = "download_status = 2";
        else if (filterBy == 20 || filterBy == 21)
            condition = null;
        else if (filterBy == 0)
            condition = null;
        else if (filterBy == 11) {
            condition = "itemtype = 1";
        } else if (filterBy == 12) {
            condition = "format = 19";
        } else if (filterBy == 13) {
            condition = "format = 3";
        } else if (filterBy == 14) {
            condition = "itemtype = 20";
        } else
            condition = null;

        if (categoryId != null) {
            if (condition == null) {
                condition = "categories like '%\"" + categoryId + "\"%'";

                if (categoryId.equalsIgnoreCase("one")) {
                    condition = "download_status = 7";
                }

                if (categoryId.equalsIgnoreCase("two")) {
                    condition = "download_status = 2";
                }

                if (categoryId.equalsIgnoreCase("three")) {
                    // LIKE with an escaped underscore picks ids that contain a literal _
                    // character; NOT LIKE picks those without one.
                    condition = "_id NOT LIKE '%\\_%' escape '\\'";
                }

                if (categoryId.equalsIgnoreCase("four")) {
                    condition = "_id LIKE '%\\_%' escape '\\'";
                }

                if (categoryId.equalsIgnoreCase("five"))
                    condition = "itemtype = 1";

                if (categoryId.equalsIgnoreCase("six"))
                    condition = "format = 19";

                if (categoryId.equalsIgnoreCase("seven"))
                    condition = "format = 3";

                if (categoryId.equalsIgnoreCase("eight"))
                    condition = "itemtype = 20";
            }
        }

        if (filterBy == 77) {
            orderBy = "added_date desc";
        } else if (filterBy == 6)
            orderBy = "short_title desc";
        else if (filterBy == 8)
            orderBy = "name desc";
        else if (filterBy == 7)
            orderBy = "name asc";
        else if (filterBy == 40)
            orderBy = "published_date IS NULL, published_date asc, name asc";
        else if (filterBy == 41)
            orderBy = "published_date IS NULL, published_date desc, name desc";
        else if (filterBy == 5)
            orderBy = "short_title asc";

        final Cursor catelogCountCursor = resolver.query(Bookshelfs.CONTENT_URI, null, condition,
                null, orderBy);
        int count = 0;
        if (catelogCountCursor.getCount() > 0)
            count = catelogCountCursor.getCount();

        catelogCountCursor.close();
        return count;
    }

    /**
     * Same query and result as getBookselfItemsCount below.
     */
    public int getBookshelfsItemsCount() {

        final String[] projection = new String[] { "_id" };
        final Cursor books = resolver.query(Bookshelfs.CONTENT_URI, projection, null, null, null);
        final int count = books.getCount();
        books.close();
        return count;
    }

    @Override
    public int getBookselfItemsCount() {

        final String[] projection = new String[] { "_id" };
        final Cursor books = resolver.query(Bookshelfs.CONTENT_URI, projection, null, null, null);
        final int count = books.getCount();
        books.close();
        return count;
    }

    @Override
    public int getcpbooksItemsCount() {

        final String[] projection = new String[] { "_id" };
        // Counts bookshelf rows whose _id contains an underscore. getCPBooksCount returns the same
        // number but fetches every column.
        final Cursor books = resolver.query(Bookshelfs.CONTENT_URI, projection,
                "_id LIKE '%\\_%' escape '\\'", null, null);
        final int count = books.getCount();
        books.close();
        return count;
    }

    @Override
    public int getCPBooksCount() {

        final Cursor books = resolver.query(Bookshelfs.CONTENT_URI, null,
                "_id LIKE '%\\_%' escape '\\'", null, null);
        final int count = books.getCount();
        books.close();
        return count;
    }

    @Override
    public List<CatalogItem> getCatalogBooks(final int skip, final int limit, final int filterBy,
            final String search, String categoryId) {

        String condition = null;
        String orderBy = null;
        int start;
        // A negative skip is clamped to 0; limit is used as given.
        if (skip < 0)
            start = 0;
        else
            start = skip;

        // For example, skip 20 with limit 10 gives "limit 20, 10", which in SQLite's LIMIT offset,
        // count form means skip 20 rows and take 10.
        final String last = "limit " + start + ", " + limit;

        // Named forms of the two download_status tests used by the keywords one and two below.
        final String where_filterBy_Usingcategory = "download_status = 2";
        final String where_filterBy_NOTusingcategory = "download_status = 7";
        final String searchText = escapeSqlLiteral(search);

        if (filterBy == 3)
            condition = "name like '%" + searchText + "%' OR extras like '%" + searchText
                    + "%' OR description like '%" + searchText + "%'";
        else if (filterBy == 1)
            condition = "download_status = 7";
        else if (filterBy == 2)
            condition = "download_status = 2";
        else if (filterBy == 0)
            condition = null;
        else if (filterBy == 13) {
            condition = "format = 3";
        } else if (filterBy == 11) {
            condition = "itemtype = 1";
        } else if (filterBy == 12) {
            condition = "format = 19";
        } else if (filterBy == 14) {
            condition = "itemtype = 20";
        } else
            condition = null;

        if (categoryId != null) {
            if (condition == null) {
                condition = "categories like '%\"" + categoryId + "\"%'";

                if (categoryId.equalsIgnoreCase("one"))
                    condition = where_filterBy_NOTusingcategory;

                if (categoryId.equalsIgnoreCase("two"))
                    condition = where_filterBy_Usingcategory;
                if (categoryId.equalsIgnoreCase("five"))
                    condition = "itemtype = 1";

                if (categoryId.equalsIgnoreCase("six"))
                    condition = "format = 19";
                if (categoryId.equalsIgnoreCase("seven"))
                    condition = "format = 3";
                if (categoryId.equalsIgnoreCase("eight"))
                    condition = "itemtype = 20";
            }
        }
        // In the 40 and 41 orders, published_date IS NULL evaluates to 0 for dated rows and 1 for
        // undated ones. Sorting it ascending first puts rows without a date last in both
        // directions.
        if (filterBy == 5)
            orderBy = "short_title asc";
        else if (filterBy == 6)
            orderBy = "short_title desc";
        else if (filterBy == 8)
            orderBy = "name desc";
        else if (filterBy == 7)
            orderBy = "name asc";
        else if (filterBy == 40)
            orderBy = "published_date IS NULL, published_date asc,name asc";
        else if (filterBy == 41)
            orderBy = "published_date IS NULL, published_date desc, name desc";
        else if (filterBy == 77) {
            orderBy = "added_date desc";
        }

        final Cursor cursor = resolver.query(Catalogs.getLimitUri(last), null, condition, null,
                orderBy);
        if (cursor != null) {
            final List<CatalogItem> books = new ArrayList<CatalogItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Each row goes through getEBook, which adds one extras query per book on the
                    // page.
                    books.add(getEBook(cursor));
                }
            }
            cursor.close();

            return books;
        }
        return null;
    }

    @Override
    public ArrayList<String> getAllCategoriesFromBookshelf() {
        String selection = "categories IS NOT NULL";
        Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, selection, null, null);
        ArrayList<String> categoryList = null;
        if (cursor.getCount() > 0) {
            categoryList = new ArrayList<String>();
            while (cursor.moveToNext()) {
                categoryList.add(cursor.getString(cursor.getColumnIndex("categories")));
            }
        }
        cursor.close();
        return categoryList;
    }

    @Override
    public List<ShelfItem> getBookselfItems(final int skip, final int extraSkip, final int limit,
            final int filterBy, final String search, String categoryId) {
        final ServiceClient client = BookstoreClient.getInstance(mContext);
        // extraSkip is added only past the first page. Skip 0 stays 0, while skip 20 with
        // extraSkip 3 starts at 23.
        int start = skip;
        if (start > 0)
            start += extraSkip;

        final String searchText = escapeSqlLiteral(search);

        if (!client.isSignedUp()) {
            String where = null;
            String sortOder = null;

            final String last = "limit " + start + ", " + limit;

            // For filterBy 3, 1 and 2 the filter is combined with the underscore-id test. The
            // values 11 to 14 are not combined with it, so they can return ids without an
            // underscore.
            if (filterBy == 3)
                where = "_id LIKE '%\\_%' escape '\\' AND (name like '%" + searchText
                        + "%' OR extras like '%" + searchText + "%' OR description like '%"
                        + searchText + "%') ";
            else if (filterBy == 1)
                where = "_id LIKE '%\\_%' escape '\\' AND download_status = 7";
            else if (filterBy == 2)
                where = "_id LIKE '%\\_%' escape '\\' AND download_status = 2";
            else if (filterBy == 20 || filterBy == 21 || filterBy == 0)
                where = null;
            else if (filterBy == 11) {
                where = "itemtype = 1";
            } else if (filterBy == 12) {
                where = "format = 19";
            } else if (filterBy == 13) {
                where = "format = 3";
            } else if (filterBy == 14)
                where = "itemtype = 20";
            else
                where = null;

            Log.e("sortType", "sortType where is " + where);

            // Same keyword scheme as the count methods, with the underscore-id test added to the
            // default, one and two cases.
            if (categoryId != null) {
                if (where == null) {

                    where = "_id LIKE '%\\_%' escape '\\' and categories like '%\"" + categoryId + "\"%'";
                    if (categoryId.equalsIgnoreCase("one"))
                        where = "_id LIKE '%\\_%' escape '\\' and download_status = 7";
                    if (categoryId.equalsIgnoreCase("two"))
                        where = "_id LIKE '%\\_%' escape '\\' and download_status = 2";

                    if (categoryId.equalsIgnoreCase("three"))
                        where = "_id  LIKE '%\\_%' escape '\\'";

                    if (categoryId.equalsIgnoreCase("four"))
                        where = "_id NOT LIKE '%\\_%' escape '\\'";

                    if (categoryId.equalsIgnoreCase("five"))
                        where = "itemtype = 1";
                    if (categoryId.equalsIgnoreCase("six"))
                        where = "format = 19";

                    if (categoryId.equalsIgnoreCase("seven"))
                        where = "format = 3";
                    if (categoryId.equalsIgnoreCase("eight"))
                        where = "itemtype = 20";
                }
            }

            // ABS(SUBSTR(name,7,9)) takes up to nine characters of name starting at position 7 and
            // sorts by their numeric value. For a name abcdef42 that text is 42, so the key is 42.
            if (filterBy == 5)
                sortOder = "ABS(SUBSTR(name,7,9)) ASC";

            else if (filterBy == 6)
                sortOder = "ABS(SUBSTR(name,7,9)) DESC";

            else if (filterBy == 8)
                sortOder = "ABS(SUBSTR(name,7,9)) ASC";

            else if (filterBy == 7)
                sortOder = "ABS(SUBSTR(name,7,9)) DESC";

            else if (filterBy == 77) {
                sortOder = "ABS(SUBSTR(name,7,9)) DESC";
            }

            // Prefixing download_status makes it the first sort key. When no branch above set
            // sortOder, the string becomes download_status,null, which sorts by download_status
            // and then by a constant.
            sortOder = "download_status," + sortOder;
            Log.e("sortOder", "sortOder is " + sortOder);

            Log.e("sortOder", "sortOder where is " + where);

            // When nothing else set a condition, the signed-out view still returns only ids with
            // an underscore.
            if (where == null)
                where = "_id LIKE '%\\_%' escape '\\'";

            Log.e("sqlite", "Where  " + where);
            // The page window again travels inside the Uri built by Bookshelfs.getLimitUri, and
            // the order is passed as the sort argument.
            final Cursor cursor = resolver.query(Bookshelfs.getLimitUri(last), null, where, null,
                    sortOder);
            if (cursor != null) {
                final List<ShelfItem> books = new ArrayList<ShelfItem>();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        books.add(getBookshelf(cursor));
                    }
                }
                cursor.close();

                return books;
            }
        } else {
            String where = null;
            String sortOder = null;

            final String last = "limit " + start + ", " + limit;

            if (filterBy == 3)
                where = "name like '%" + searchText + "%' OR extras like '%" + searchText
                        + "%' OR description like '%" + searchText + "%'";
            else if (filterBy == 1)
                where = "download_status = 7";
            else if (filterBy == 2)
                where = "download_status = 2";
            else if (filterBy == 20 || filterBy == 21 || filterBy == 0)
                where = null;
            else if (filterBy == 11) {
                where = "itemtype = 1";
            } else if (filterBy == 12) {
                where = "format = 19";
            } else if (filterBy == 13) {
                where = "format = 3";
            } else if (filterBy == 14)
                where = "itemtype = 20";
            else
                where = null;

            Log.e("sortType", "sortType where is " + where);

            // Same keyword mapping as the signed-out branch, but without the underscore-id
            // restriction on the default, one and two cases.
            if (categoryId != null) {
                if (where == null) {
                    where = "categories like '%\"" + categoryId + "\"%'";

                    if (categoryId.equalsIgnoreCase("one"))
                        where = "download_status = 7";
                    if (categoryId.equalsIgnoreCase("two"))
                        where = "download_status = 2";

                    if (categoryId.equalsIgnoreCase("three"))
                        where = "_id  LIKE '%\\_%' escape '\\'";

                    if (categoryId.equalsIgnoreCase("four"))
                        where = "_id NOT LIKE '%\\_%' escape '\\'";

                    if (categoryId.equalsIgnoreCase("five"))
                        where = "itemtype = 1";
                    if (categoryId.equalsIgnoreCase("six"))
                        where = "format = 19";

                    if (categoryId.equalsIgnoreCase("seven"))
                        where = "format = 3";
                    if (categoryId.equalsIgnoreCase("eight"))
                        where = "itemtype = 20";

                    Log.e("categoryFilter", "categoryFilter where is " + where);
                }
            }

            // Names are ordered by their numeric tail first and by the full text second, so equal
            // numbers fall back to alphabetical order.
            if (filterBy == 5)
                sortOder = "ABS(SUBSTR(name,7,9)) ASC, name ASC";

            else if (filterBy == 6)
                sortOder = "ABS(SUBSTR(name,7,9)) DESC, name DESC";

            else if (filterBy == 7)
                sortOder = "ABS(SUBSTR(name,7,9)) DESC, name DESC";

            else if (filterBy == 8)
                sortOder = "ABS(SUBSTR(name,7,9)) ASC, name ASC";

            else if (filterBy == 77) {
                // For 77 the key is the numeric reading of nine characters of the getTimeStamp
                // text starting at position 7, followed by name.
                sortOder = "ABS(SUBSTR(added_date,7,9)) DESC, name DESC";

            }

            sortOder = "download_status," + sortOder;
            Log.e("sortOder", "sortOder is " + sortOder);

            Log.e("sortOder", "sortOder where is " + where);

            final Cursor cursor = resolver.query(Bookshelfs.getLimitUri(last), null, where, null,
                    sortOder);
            if (cursor != null) {
                final List<ShelfItem> books = new ArrayList<ShelfItem>();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ShelfItem x = getBookshelf(cursor);
                        // Rows without a product type, or whose type lacks ISSUE, are returned.
                        // The rest are only registered with client.setIssue, so the page can hold
                        // fewer rows than limit.
                        if (x.getProductType() == null) {

                            books.add(x);
                        } else if (!x.getProductType().contains("ISSUE")) {

                            books.add(x);
                        } else if (x.getProductType().contains("ISSUE")) {
                            client.setIssue(x.getId());

                            Log.d("ISSUE", "ISSUE COUNT : " + client.getIssueCount());

                        }

                    }
                }
                cursor.close();

                return books;
            }
        }
        return null;
    }

    @Override
    public List<ShelfItem> getBookselfItemsNew(final int skip, final int extraSkip, final int limit,
            final int filterBy, HashMap Filter, final String search, String categoryId) {

        final ServiceClient client = BookstoreClient.getInstance(mContext);

        // For example, skip 20 with extraSkip 3 and limit 10 gives "limit 23, 10", while skip 0
        // gives "limit 0, 10".
        final String last = "limit " + (skip > 0 ? skip + extraSkip : skip) + ", " + limit;
        String where = "1";
        String sortOder = null;
        // The raw casts expect List values under these keys. A missing key gives null, and that
        // part is skipped below.
        List itemType = (List) Filter.get("itemtype");
        List bookFormat = (List) Filter.get("format");
        List downloadStatus = (List) Filter.get("download_status");
        List categories = (List) Filter.get("categories");

        // An empty map leaves where as 1, which matches every row before the search text is
        // applied.
        if (Filter.size() > 0) {
            // format and itemtype
            if (bookFormat != null && bookFormat.size() > 0) {
                // The IN clause is appended once for each element not equal to Integer 0, each
                // time with the whole list: [3] gives " AND format IN ( 3 )". A list holding only
                // 0 adds nothing.
                for (int i = 0; i < bookFormat.size(); i++) {
                    if (!bookFormat.get(i).equals(0)) {
                        where = where + " AND format IN ( "

                        + bookFormat.toString().replace("[", "").replace("]", "") + " )  ";
                    }
                }

                // With formats present, item types are joined with OR. Because AND binds tighter
                // than OR in SQL, the result reads as (1 AND format IN …) OR (itemtype IN …
                // together with every AND term appended later, including the search).
                if (itemType != null && itemType.size() > 0) {
                    for (int i = 0; i < itemType.size(); i++) {
                        if (!itemType.get(i).equals(0)) {
                            String item = itemType.toString().replace("[", "").replace("]", "");

                            where = where + " OR itemtype IN ( " + item
                                    + " )  ";
                        }
                    }
                }
            } else {
                // Without a format list, item types are joined with AND, so they narrow the whole
                // selection.
                if (itemType != null && itemType.size() > 0) {
                    for (int i = 0; i < itemType.size(); i++) {
                        if (!itemType.get(i).equals(0)) {
                            String item = itemType.toString().replace("[", "").replace("]", "");

                            where = where + " AND itemtype IN ( " + item
                                    + " )  ";
                        }
                    }
                }
            }

            // download_status
            if (downloadStatus != null && downloadStatus.size() > 0)
                where =

                where + " AND download_status IN ( "

                + downloadStatus.toString().replace("[", "").replace("]", "") + " ) ";

            // categories
            if (categories != null && categories.size() > 0) {

                // Each category becomes categories LIKE '%"id"%', and they are OR-ed inside one
                // parenthesised group. The ids [4, 9] give AND ( categories LIKE '%"4"%' OR
                // categories LIKE '%"9"%') .
                String categoryQuery = " AND (" + " ";
                for (int i = 0; i < categories.size(); i++) {
                    categoryQuery = categoryQuery + "categories LIKE '%\""
                            + categories.get(i) + "\"%'";

                    if (i + 1 < categories.size())
                        categoryQuery = categoryQuery + " OR ";
                }

                categoryQuery = categoryQuery + ") ";

                where = where + categoryQuery;
            }
        }

        // Only 5 and 6 set an order here, name ascending or descending. Any other filterBy leaves
        // the provider's default order.
        if (filterBy == 5)
            sortOder = "name ASC";

        else if (filterBy == 6)
            sortOder = "name DESC";

        if (search != null && !search.isEmpty()) {
            final String searchText = escapeSqlLiteral(search);
            // When no filter part was added, the search replaces the bare 1. Otherwise it is
            // appended in parentheses so its own ORs stay grouped.
            if (where.equals("1")) {
                where = "name like '%" + searchText + "%' OR extras like '%" + searchText
                        + "%' OR description like '%" + searchText + "%'";
            } else {
                where = where + " AND (name like '%" + searchText + "%' OR extras like '%" + searchText
                        + "%' OR description like '%" + searchText + "%')";
            }
        }

        final Cursor cursor = resolver.query(Bookshelfs.getLimitUri(last), null, where, null, sortOder);

        Log.v("@@@@@@@@", "query is:" + cursor.getCount());
        Log.v("@@@@@@@@", "query is:" + where);
        if (cursor != null) {
            final List<ShelfItem> books = new ArrayList<ShelfItem>();
            if (cursor.getCount() > 0) {
                System.out.println("Number of Books available::" + cursor.getCount());
                while (cursor.moveToNext()) {
                    ShelfItem x = getBookshelf(cursor);
                    // Same ISSUE split as the signed-up path of getBookselfItems: issue rows go to
                    // client.setIssue and are not returned.
                    if (x.getProductType() == null) {

                        books.add(x);
                    } else if (!x.getProductType().contains("ISSUE")) {

                        books.add(x);
                    } else if (x.getProductType().contains("ISSUE")) {
                        client.setIssue(x.getId());

                        Log.d("ISSUE", "ISSUE COUNT : " + client.getIssueCount());

                    }
                }
            }
            cursor.close();
            return books;

        }
        return null;
    }

    @Override
    public CatalogItem getCatalogBook(final String bookId) {
        Log.d("IMAGESHELF", "getCatalogBook id = " + bookId);
        CatalogItem item = null;

        // An id without an underscore is read from the catalog. An id with one is read from the
        // bookshelf using the part before the first underscore, so 123_4 reads bookshelf id 123.
        // The ShelfItem result is returned as a CatalogItem.
        if (!bookId.contains("_")) {
            final Cursor cursor = resolver.query(Catalogs.getUri(bookId), null, null, null, null);
            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        item = getEBook(cursor);
                    }
                }
                cursor.close();
                return item;
            }
        } else {

            String[] id = bookId.split("_");
            String tempId = id[0];
            Log.d("IMAGESHELF", "getCatalogBook id = " + tempId);
            final Cursor cursor = resolver.query(Bookshelfs.getUri(tempId), null, null, null, null);

            if (cursor != null) {

                Log.d("CATALOG", "Cursor count  --- " + cursor.getCount());
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        item = getBookshelf(cursor);
                    }
                }
                cursor.close();

                return item;
            }
        }
        // Reached only when the provider returned no cursor; an empty cursor returns null earlier
        // through item.
        Log.d("CATALOG", "Returning NULL");
        return null;
    }

    @Override
    public ShelfItem getBookshelfItem(final String itemId) {

        // This is the only method that repairs a missing resolver, so it also works on an instance
        // built with the one-argument constructor.
        if (this.resolver == null)
            this.resolver = mContext.getContentResolver();

        final Cursor cursor = resolver.query(Bookshelfs.getUri(itemId), null, null, null, null);
        ShelfItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getBookshelf(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public CatalogItem getCatalogitem(final String itemId) {

        final Cursor cursor = resolver.query(Catalogs.getUri(itemId), null, null, null, null);
        CatalogItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getCatalogBook(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Catalog row mapper used only by getCatalogitem. Like getEBook, it ends with an extras query
     * for the item's id.
     */
    private CatalogItem getCatalogBook(final Cursor cursor) {
        final CatalogItem item = new CatalogItem();
        item.setId(cursor.getString(cursor.getColumnIndex("_id")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setShortTitle(cursor.getString(cursor.getColumnIndex("short_title")));
        item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        item.setAndroidMarketId(cursor
                .getString(cursor.getColumnIndex("android_market_id")));
        item.setCategories(cursor.getString(cursor.getColumnIndex("categories")));
        item.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
        item.setPublishedDate(cursor.getString(cursor.getColumnIndex("published_date")));
        item.setThumbImageDownloadURL(cursor.getString(cursor
                .getColumnIndex("thumb_image_url")));
        item.setThumbImageURI(cursor.getString(cursor.getColumnIndex("thumb_image_uri")));
        item.setMediumImageDownloadURL(cursor.getString(cursor
                .getColumnIndex("medium_image_url")));
        item.setMediumImageURI(cursor.getString(cursor
                .getColumnIndex("medium_image_uri")));
        item.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
        item.setDownloadPercentage(cursor.getInt(cursor
                .getColumnIndex("download_percentage")));
        item.setDownloadedFileLocation(cursor.getString(cursor
                .getColumnIndex("downloaded_file_location")));
        item.setFormat(cursor.getInt(cursor.getColumnIndex("format")));

        item.setItemType(cursor.getInt(cursor.getColumnIndex("itemtype")));
        item.setProductType(cursor.getString(cursor.getColumnIndex("producttype")));
        item.setSubscribed(cursor.getString(cursor.getColumnIndex("subscribed")));
        getExtras(item);
        return item;
    }

    @Override
    public boolean isHavingThumbImage(String bookId) {

        final String[] projection = new String[] { "thumb_image_uri" };
        String where = "_id = '" + bookId + "' and thumb_image_uri IS NOT NULL ";
        Cursor c = resolver.query(Catalogs.CONTENT_URI, projection, where, null, null);

        boolean found = true;
        if (c.getCount() >= 1) {
            // Moves to the first matching row; the projection has one column, so index 0 is
            // thumb_image_uri.
            c.moveToNext();
            String path = c.getString(0);
            ContentValues values = new ContentValues();
            values.put("thumb_image_uri", path);
            String whereClause = "_id= '" + bookId + "'";
            resolver.update(Bookshelfs.CONTENT_URI, values, whereClause, null);
        } else {
            found = false;
        }
        c.close();
        return found;

    }

    @Override
    public boolean isHavingMediumImage(String bookId) {
        return false;

    }

    @Override
    public void updateThumbImage(String bookId, String uri) {
        ContentValues values = new ContentValues();
        values.put("thumb_image_uri", uri);
        String whereClause = "_id= '" + bookId + "'";
        resolver.update(Catalogs.CONTENT_URI, values, whereClause, null);

        values = new ContentValues();
        values.put("thumb_image_uri", uri);
        whereClause = "_id= '" + bookId + "'";
        resolver.update(Bookshelfs.CONTENT_URI, values, whereClause, null);

    }

    @Override
    public void updateMediumImage(String bookId, String uri) {
        ContentValues values = new ContentValues();
        values.put("medium_image_uri", uri);
        String whereClause = "_id= '" + bookId + "'";
        resolver.update(Catalogs.CONTENT_URI, values, whereClause, null);
        values = new ContentValues();
        values.put("medium_image_uri", uri);
        whereClause = "_id= '" + bookId + "'";
        resolver.update(Bookshelfs.CONTENT_URI, values, whereClause, null);

    }

    @Override
    public List<ShelfItem> getBackup() {
        final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, "download_status IN (3,5)",
                null, "download_status asc");
        if (cursor != null) {
            List<ShelfItem> resultList = null;
            resultList = new ArrayList<ShelfItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    resultList.add(getBookshelf(cursor));
                }
            }
            cursor.close();
            if (resultList.isEmpty()) {
                resultList = null;
            }
            return resultList;
        }
        return null;
    }

    @Override
    public long getLastUpdatedDate(final String bookId) {
        Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate bookId = " + bookId);
        final Cursor cursor = resolver.query(ImageShelf.getBookUri(bookId), null, null, null, null);
        Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate cursor = " + cursor);
        long lastUpdatedTimeStamp = 0;
        if (cursor != null) {
            Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate count = " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdatedTimeStamp = cursor.getLong(cursor.getColumnIndex("last_updated"));
                Log.i("Config File Download", "from lastUpdatedTimeStamp" + lastUpdatedTimeStamp);
                Log.i("Config File Download", "from lastUpdatedTimeStamp bookId" + bookId);
                Log.i("Config File Download", "from lastUpdatedTimeStamp count" + cursor.getCount());
                Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate lastUpdatedTimeStamp = "
                        + lastUpdatedTimeStamp);
            }
            cursor.close();

            return lastUpdatedTimeStamp;
        } else {
            lastUpdatedTimeStamp = 0;
            Log.i("Config File Download", "from getLastUpdatedDate getColumnNames" + lastUpdatedTimeStamp);
            Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate lastUpdatedTimeStamp = "
                    + lastUpdatedTimeStamp);
            return -1;
        }
    }

    @Override
    public Cursor getAllImagesOfChapter(final String bookId, final String chapterId) {
        Log.i("Config File Download", "from getAllImagesOfChapter bookId" + bookId);
        Log.i("Config File Download", "from getAllImagesOfChapter count" + chapterId);
        final Cursor cursor = resolver.query(ImageShelf.getImageUri(bookId, chapterId), null, null, null, null);
        if (cursor != null) {
            Log.i("Config File Download", "from getAllImagesOfChapter cursor size" + cursor.getCount());
            return cursor;
        } else {
            Log.i("Config File Download", "from getAllImagesOfChapter cursor is null");
            return null;
        }
    }

    @Override
    public int deleteImageShelf(final String bookId) {

        // Deletes every image row for the book and returns the count.
        final String where = "book_id = '" + bookId + "'";
        return resolver.delete(ImageShelf.CONTENT_URI, where, null);

    }

    @Override
    public int addImageShelf(final ArrayList<ContentProviderOperation> batchOperation) {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "addImageShelf() - ");
        }
        ContentProviderResult[] result = null;
        if (!batchOperation.isEmpty()) {
            try {
                result = resolver.applyBatch("com.grupoasis.documentavet.android.bsa", batchOperation);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        final int size = (result != null && result.length > 0) ? result.length : 0;
        return size;
    }

    @Override
    public List<String> getChapterListForImageShelf(final String bookId) {
        final List<String> chapterList = new ArrayList<String>();
        final Cursor cursor = resolver.query(ImageShelf.getBookUri(bookId), null, null, null, null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                chapterList.add(cursor.getString(cursor.getColumnIndex("chap_id")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        Log.d("IMAGESHELF", "BookStoreClient getChapterListForImageShelf chapterList = " + chapterList);
        return chapterList;
    }

    @Override
    public List<String> getImageListOfChapterForImageShelf(final String bookId, final String chapterId) {
        final List<String> imageList = new ArrayList<String>();
        final Cursor cursor = resolver.query(ImageShelf.getImageUri(bookId, chapterId), null, null, null, null);
        if (cursor != null) {
            Log.i("Config File Download", "from getImageListOfChapterForImageShelf cursor size"
                    + cursor.getCount());

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Log.i("Config File Download", "from getImageListOfChapterForImageShelf cursor count is >0");
                for (int i = 0; i < cursor.getCount(); i++) {
                    imageList.add(cursor.getString(cursor.getColumnIndex("image_uri")));
                    Log.i("Config File Download", "from getImageListOfChapterForImageShelf inside for loop"
                            + cursor.getString(cursor.getColumnIndex("image_uri")));
                    cursor.moveToNext();
                }
            }
        }
        Log.i("Config File Download", "from getImageListOfChapterForImageShelf list size" + imageList.size());
        cursor.close();
        return imageList;

    }

    @Override
    public List<ImageShelfVO> getImageListOfChapter(final String bookId, final String chapterId) {
        final List<ImageShelfVO> imageList = new ArrayList<ImageShelfVO>();
        final Cursor cursor = resolver.query(ImageShelf.getImageUri(bookId, chapterId), null, null, null, null);
        if (cursor != null) {
            Log.i("Config File Download", "from getImageListOfChapter cursor size" + cursor.getCount());

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Log.i("Config File Download", "from getImageListOfChapter cursor count is >0");
                for (int i = 0; i < cursor.getCount(); i++) {
                    imageList.add(getImageshelf(cursor));
                    Log.i("Config File Download", "from getImageListOfChapter inside for loop"
                            + cursor.getString(cursor.getColumnIndex("image_uri")));
                    cursor.moveToNext();
                }
            }
        }
        Log.i("Config File Download", "from getImageListOfChapter list size" + imageList.size());
        cursor.close();
        return imageList;

    }

    @Override
    public String getImageDescription(final String bookId, final String imageId) {
        final Cursor cursor = resolver.query(ImageShelf.getImageDescriptionUri(bookId, imageId), null, null,
                null, null);
        String desc = null;
        if (cursor != null) {
            Log.i("Config File Download", "from getImageDescription cursor size" + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                desc = cursor.getString(cursor.getColumnIndex("desecription"));
            }
        }
        cursor.close();
        return desc;

    }

    @Override
    public int updateEpubSelection(final EpubSelectionItem highlight) {
        final ContentValues values = getContentValuesFromEpubSelectionItems(highlight);
        final String whereClause = "selectionId = '" + highlight.getSelectionId() + "'";
        return (resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null));

    }

    /**
     * Writes every selection column except pdfSelectionId, so updates through it leave that column
     * alone, unlike getPdfContentValues.
     */
    private ContentValues getContentValuesFromEpubSelectionItems(final EpubSelectionItem item) {
        final ContentValues values = new ContentValues();
        values.put("selectionId", item.getSelectionId());

        values.put("book_Id", item.getBookId());
        values.put("selectionRange", item.getSelectionRange());
        values.put("selectionDisplayText", item.getSelectionDisplayText());
        values.put("selectionColor", item.getSelectionColor());
        values.put("selectionNotes", item.getSelectionNotes());
        values.put("selectionMediaPath", item.getSelectionMediaPath());
        values.put("selectionDisplayTitle", item.getSelectionDisplayTitle());
        values.put("selectionCreationDate", item.getSelectionCreationDate());
        values.put("selectionType", item.getSelectionType());
        values.put("selectionTagId", item.getSelectionTagId());
        values.put("opfId", item.getOpfId());
        values.put("serverId", item.getServerId());
        values.put("status", item.getStatus());
        values.put("pageDisplayNo", item.getPageDisplayNo());
        values.put("pageTag", item.getPageTag());
        values.put("spineIndex", item.getSpineIndex());
        values.put("updated", item.getUpdated());
        values.put("page", item.getPage());

        return values;
    }

    @Override
    public int deleteEpubSelection(final Integer epubSlectionId) {
        getEpubSelectionItemfromTable(epubSlectionId);
        // Deletes by selectionId and returns the provider's count.
        final String where = "selectionId= '" + epubSlectionId + "'";

        return resolver.delete(EpubSelections.CONTENT_URI, where, null);
    }

    @Override
    public EpubSelectionItem getEpubSelectionItemfromTable(final Integer selectionId) {
        final String wherecondition = "selectionId='" + selectionId + "'";
        final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, wherecondition,
                null, null);

        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getEpubSelectionItemFromCursor(cursor);
                }
            }
            cursor.close();
        }

        return item;

    }

    /**
     * The core columns up to opfId must be present. The seven later ones are read only when
     * getColumnIndex finds them; otherwise defaults of 0, 0.0, null or false are used. That keeps
     * this converter working on cursors without those columns.
     */
    private EpubSelectionItem getEpubSelectionItemFromCursor(final Cursor cursor) {
        final EpubSelectionItem item = new EpubSelectionItem();
        item.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
        item.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
        item.setSelectionRange(cursor.getString(cursor.getColumnIndex("selectionRange")));
        item.setSelectionDisplayText(cursor.getString(cursor
                .getColumnIndex("selectionDisplayText")));
        item.setSelectionColor(cursor.getString(cursor.getColumnIndex("selectionColor")));
        item.setSelectionNotes(cursor.getString(cursor.getColumnIndex("selectionNotes")));
        item.setSelectionMediaPath(cursor.getString(cursor
                .getColumnIndex("selectionMediaPath")));
        item.setSelectionDisplayTitle(cursor.getString(cursor
                .getColumnIndex("selectionDisplayTitle")));
        item.setSelectionCreationDate(cursor.getString(cursor
                .getColumnIndex("selectionCreationDate")));
        item.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
        item.setSelectionTagId(cursor.getInt(cursor.getColumnIndex("selectionTagId")));
        item.setOpfId(cursor.getString(cursor.getColumnIndex("opfId")));

        final int spineIndexAvailable = cursor.getColumnIndex("spineIndex");
        final int pageAvailable = cursor.getColumnIndex("page");
        final int pageDisplayNoAvailable = cursor.getColumnIndex("pageDisplayNo");
        final int pageTagAvailable = cursor.getColumnIndex("pageTag");
        final int serverIdAvailable = cursor.getColumnIndex("serverId");
        final int statusAvailable = cursor.getColumnIndex("status");
        final int updatedAvailable = cursor.getColumnIndex("updated");

        item.setSpineIndex(spineIndexAvailable != -1 ? cursor.getInt(cursor
                .getColumnIndex("spineIndex")) : 0);
        item.setPage(pageAvailable != -1 ? cursor.getFloat(cursor
                .getColumnIndex("page")) : 0.0F);
        item.setPageDisplayNo(pageDisplayNoAvailable != -1 ? cursor
                .getString(cursor.getColumnIndex("pageDisplayNo"))
                : null);
        item.setPageTag(pageTagAvailable != -1 ? cursor.getString(cursor
                .getColumnIndex("pageTag")) : null);
        item.setServerId(serverIdAvailable != -1 ? cursor.getInt(cursor
                .getColumnIndex("serverId")) : 0);
        item.setStatus(statusAvailable != -1 ? cursor.getInt(cursor
                .getColumnIndex("status")) : 0);
        // updated is stored as an integer; any non-zero value reads as true.
        item.setUpdated(updatedAvailable != -1 ? cursor.getInt(cursor
                .getColumnIndex("updated")) != 0 : false);

        return item;
    }

    @Override
    public List<EpubSelectionItem> getAllEpubSelectionsForBook(final String bookId,
            final int selectionType) {
        final Cursor cursor = resolver.query(
                EpubSelections.getEpubBookIdSelectionTypeUri(bookId, selectionType), null, null, null,
                null);

        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);
                    if (item.getStatus() > 0) {
                        epubSelections.add(item);
                    }

                }
            }
            cursor.close();

            return epubSelections;
        }

        return null;

    }

    @Override
    public List<EpubSelectionItem> getAllEpubBookmarks(final String bookId) {
        final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
                null);

        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);
                    if (item.getSelectionType().compareTo(3) == 0) {
                        epubSelections.add(item);
                    }

                }
            }
            cursor.close();

            return epubSelections;
        }

        return null;

    }

    @Override
    public ContentProviderResult[] addEpubSelectionsViaSync(final List<EpubSelectionItem> highlights) {
        EpubSelectionItem item;
        int epubSelectionType;
        final ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        for (int i = 0; (highlights != null) && (i < highlights.size()); i++) {
            item = highlights.get(i);
            epubSelectionType = item.getSelectionType();
            // && binds tighter than ||, so the test reads: (type is not 4 and no row has the same
            // serverId and type) or (type is 4 and the book has no type-4 row). A type-4 item for
            // a book that already has one is skipped, as is any item whose serverId is already
            // stored with its type.
            if (epubSelectionType != 4
                    && getEpubItemfromTableForSync(item, item.getSelectionType()) == null ||
                    epubSelectionType == 4 && getLastReadSyncPage(item.getBookId()) == null) {
                final ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(EpubSelections.CONTENT_URI);
                builder.withValues(getContentValuesFromEpubSelectionItems(highlights.get(i)));

                batchOperation.add(builder.build());
            }

        }
        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);
                return result;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    @Override
    public ContentProviderResult[] addPdfSelectionsViaSync(final List<EpubSelectionItem> highlights,
            final String tagId) {
        EpubSelectionItem item;
        final ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        for (int i = 0; (highlights != null) && (i < highlights.size()); i++) {
            item = highlights.get(i);
            EpubSelectionItem pdfItem;

            if (item.getSelectionType() != 4) {
                pdfItem = getEpubItemfromTableForSyncKalpana(item, item.getSelectionType(), tagId);
            } else {
                pdfItem = getLastReadSyncPage(item.getBookId());
            }

            if (pdfItem == null) {
                final ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(EpubSelections.CONTENT_URI);
                builder.withValues(getContentValuesFromEpubSelectionItems(highlights.get(i)));
                batchOperation.add(builder.build());

            } else {
                // The outer test accepts values at or below 0, but each field is filled only when
                // it is exactly 0. Integer.parseInt requires tagId to be numeric text.
                if ((pdfItem.getSelectionType() != 4)
                        && ((pdfItem.getSelectionTagId()) <= 0 || (pdfItem.getServerId()) <= 0)) {
                    if (pdfItem.getSelectionTagId() == 0)
                        pdfItem.setSelectionTagId(Integer.parseInt(tagId));

                    if (pdfItem.getServerId() == 0)
                        pdfItem.setServerId(highlights.get(i).getServerId());

                    final ContentValues contentValuesToUpdate = getContentValuesFromEpubSelectionItems(pdfItem);
                    // The write-back selects every row with this selectionTagId, whatever its
                    // type.
                    final String whereClause = "selectionTagId = '" + tagId + "'";
                    resolver.update(EpubSelections.CONTENT_URI, contentValuesToUpdate, whereClause, null);
                }
            }

        }
        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);
                return result;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    @Override
    public EpubSelectionItem getEpubItemfromTableForSyncKalpana(final EpubSelectionItem highLight,
            final int epubType, final String tagId) {

        final String whereClause = "selectionTagId='" + tagId + "' AND selectionType='" + epubType + "'";
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getEpubSelectionItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public EpubSelectionItem getEpubItemfromTableForSync(final EpubSelectionItem highLight,
            final int epubType) {

        final String whereClause = "serverId='" + highLight.getServerId()
                + "' AND selectionType='" + epubType + "'";
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getEpubSelectionItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public int deleteEpubSelectionViaSync(final List<EpubSelectionItem> highlights) {
        EpubSelectionItem high, item;
        int epubSelectionType;

        // One builder is reused. Each build() is taken right after withSelection sets the current
        // serverId.
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newDelete(EpubSelections.CONTENT_URI);
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        for (int i = 0; (highlights != null) && (i < highlights.size()); i++) {

            item = highlights.get(i);
            epubSelectionType = item.getSelectionType();

            if (epubSelectionType == 0) {
                high = getEpubItemfromTableForSync(highlights.get(i), 1);

                if (high == null) {
                    high = getEpubItemfromTableForSync(highlights.get(i), 2);
                }
            } else {
                high = getEpubItemfromTableForSync(highlights.get(i), item.getSelectionType());
            }

            if (high != null) {
                builder.withSelection("serverId='" + high.getServerId() + "'", null);
                batchOperation.add(builder.build());
            }
        }
        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);
                // Returns the number of delete operations applied, or 0 when nothing matched or
                // the batch failed.
                return result.length;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int updateEpubSelectionViaSync(final List<EpubSelectionItem> highlights) {
        EpubSelectionItem item, highLight;

        int epubSelectionType;
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(EpubSelections.CONTENT_URI);
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        for (int i = 0; (highlights != null) && (i < highlights.size()); i++) {

            item = highlights.get(i);
            epubSelectionType = item.getSelectionType();

            Log.d("SqliteStorageImpl", "New epub item is " + item.getServerId() + "  "
                    + item.getSelectionType());

            if (epubSelectionType == 0) {
                highLight = getEpubItemfromTableForSync(highlights.get(i), 1);
                if (highLight == null) {
                    highLight = getEpubItemfromTableForSync(highlights.get(i), 2);
                }

            } else if (item.getSelectionType() == 2) {
                highLight = getEpubItemfromTableForSync(highlights.get(i), 2);

                Log.d("SqliteStorageImpl", "old epub item is note "
                        + ((highLight != null) ? String.valueOf(highLight.getServerId()) : "null"));
                if (highLight == null) {
                    highLight = getEpubItemfromTableForSync(highlights.get(i), 1);
                    Log.d("SqliteStorageImpl", "old epub item is highlight"
                            + ((highLight != null) ? String.valueOf(highLight.getServerId()) : "null"));
                }
            }

            else if (item.getSelectionType() == 1) {
                highLight = getEpubItemfromTableForSync(highlights.get(i), 1);

                Log.d("SqliteStorageImpl", "old epub item is highlight"
                        + ((highLight != null) ? String.valueOf(highLight.getServerId()) : "null"));
                if (highLight == null) {
                    highLight = getEpubItemfromTableForSync(highlights.get(i), 2);
                    Log.d("SqliteStorageImpl", "old epub item is highlight"
                            + ((highLight != null) ? String.valueOf(highLight.getServerId()) : "null"));
                }
            } else {
                highLight = getEpubItemfromTableForSync(highlights.get(i), item.getSelectionType());
            }

            if (highLight != null) {

                final EpubSelectionItem values = updateContentValuesForEpubSelection(highLight,
                        highlights.get(i));
                final String whereclause = "serverId='" + values.getServerId()
                        + "' AND selectionId='" + values.getSelectionId() + "'";
                // Written immediately through the resolver rather than queued in batchOperation.
                updateEpubSlectionItemViaSync(values, whereclause);
            }

        }
        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);
                return result.length;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private EpubSelectionItem updateContentValuesForEpubSelection(final EpubSelectionItem highLight,
            final EpubSelectionItem highCopy) {
        Log.d("SqliteStorageImpl", "EpubSelectionItem is " + highCopy.getServerId());
        highLight.setServerId(highCopy.getServerId());
        final String displayText = highCopy.getSelectionDisplayText();
        highLight.setUpdated(highCopy.getUpdated());
        highLight.setServerId(highCopy.getServerId());
        final String notes = highCopy.getSelectionNotes();
        final String color = highCopy.getSelectionColor();
        int epubSelectionType;
        if (highCopy.getSelectionType() != 0) {
            Log.d("SqliteStorageImpl",
                    "Server id for new epub selection item is" + highCopy.getSelectionType());
            epubSelectionType = highCopy.getSelectionType();
        } else {
            Log.d("SqliteStorageImpl",
                    "Server id for new epub selection item else part is " + highCopy.getSelectionType());
            epubSelectionType = highLight.getSelectionType();
        }
        if (color != null && !color.equals("")) {
            highLight.setSelectionColor(color);
        }
        if (notes != null && !notes.equals("")) {
            highLight.setSelectionNotes(notes);
        }

        if ((displayText != null) && !displayText.equals("")) {
            highLight.setSelectionDisplayText(displayText);
        }

        highLight.setSelectionType(epubSelectionType);

        return highLight;
    }

    @Override
    public int updateEpubSelections(final List<EpubSelectionItem> highlights) {
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        EpubSelectionItem highLight;
        EpubSelectionItem epubitem;
        for (int i = 0; (highlights != null) && (i < highlights.size()); i++) {
            epubitem = highlights.get(i);
            highLight = getEpubSelectionItemfromTable(epubitem);
            if (highLight != null) {
                EpubSelectionItem values = updateContentValuesForEpubSelection(highLight, epubitem);
                updateEpubSelection(values);
            }

        }
        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);
                return result.length;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the last row with the item's selectionId, or null.
     */
    public EpubSelectionItem getEpubSelectionItemfromTable(final EpubSelectionItem highLight) {

        final String wherecondition = "selectionId='" + highLight.getSelectionId() + "'";
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, wherecondition, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getEpubSelectionItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public List<EpubSelectionItem> getAllEpubNotesAndHighlights(final String bookId) {
        final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
                null);

        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

                    if (item.getSelectionType().compareTo(3) != 0) {
                        epubSelections.add(item);
                    }

                }
            }
            cursor.close();

            return epubSelections;
        }

        return null;

    }

    @Override
    public EpubSelectionItem isBookmarkExist(final String bookId, final String spineId, final String page,
            final int type) {

        final String whereClause = "book_Id='" + bookId + "' AND opfId='" + spineId
                + "' AND selectionDisplayTitle='" + page + "'";
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getEpubSelectionItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public int addEpubSelection(final EpubSelectionItem highlight) {
        final ContentValues contentValues = getContentValuesFromEpubSelectionItems(highlight);

        final Uri insertUri = resolver.insert(EpubSelections.CONTENT_URI, contentValues);

        return (int) ContentUris.parseId(insertUri);
    }

    @Override
    public int deleteBookFromBooksTable(final String bookId) {
        final String where = "_id ='" + bookId + "'";
        return resolver.delete(Bookshelfs.CONTENT_URI, where, null);
    }

    @Override
    public List<EpubSelectionItem> getAllEpubSelectionsForBook(final String bookId) {
        final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
                null);

        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

                    epubSelections.add(item);

                }
            }
            cursor.close();
            return epubSelections;
        }
        return null;
    }

    @Override
    public List<EpubSelectionItem> getAllEpubNotesAndHighlights(final String bookId, final String spineId) {
        final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdOpfIdUri(bookId, spineId),
                null, null, null, null);

        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

                    if (item.getSelectionType().compareTo(3) != 0) {
                        epubSelections.add(item);
                    }

                }
            }
            cursor.close();

            return epubSelections;
        }
        return null;

    }

    @Override
    public List<EpubSelectionItem> getAllBookMarksForEpub(final String bookId, final String spineId) {
        final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdOpfIdUri(bookId, spineId),
                null, null, null, null);

        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

                    if (item.getSelectionType().compareTo(3) == 0) {
                        epubSelections.add(item);
                    }
                }
            }
            cursor.close();

            return epubSelections;
        }
        return null;
    }

    @Override
    public EpubSelectionItem getLastReadSyncPage(final String bookId) {
        final String whereClause = "book_Id='" + bookId + "' AND selectionType='4'";

        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getEpubSelectionItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;

    }

    /**
     * The caller supplies the selection. The whole column set except pdfSelectionId is written.
     */
    public int updateEpubSlectionItemViaSync(final EpubSelectionItem highLight, final String whereClause) {
        final ContentValues values = getContentValuesFromEpubSelectionItems(highLight);
        return (resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null));
    }

    @Override
    public int updateBooksTable(final ShelfItem book) {
        final ContentValues values = getContentValuesFromBookItem(book);
        final String where = "_id ='" + book.getId() + "'";
        final int i = resolver.update(Bookshelfs.CONTENT_URI, values, where, null);
        if (i == 0) {
            resolver.insert(Bookshelfs.CONTENT_URI, values);
        }
        return i;
    }

    /**
     * Unlike getBookshelf(ShelfItem), this leaves out _id, published_date, download_date,
     * added_date, is_new and extras, so an update keeps those stored columns.
     */
    private ContentValues getContentValuesFromBookItem(final ShelfItem book) {
        final ContentValues values = new ContentValues();
        values.put("name", book.getName());
        values.put("short_title", book.getShortTitle());
        values.put("description", book.getDescription());
        values.put("android_market_id", book.getAndroidMarketId());
        values.put("categories", book.getCategories());
        values.put("rating", book.getRating());
        values.put("thumb_image_url", book.getThumbImageDownloadURL());
        values.put("thumb_image_uri", book.getThumbImageURI());
        values.put("medium_image_url", book.getMediumImageDownloadURL());
        values.put("medium_image_uri", book.getMediumImageURI());
        values.put("download_status", book.getDownloadStatus());
        values.put("download_percentage", book.getDownloadPercentage());
        values.put("downloaded_file_location", book.getDownloadedFileLocation());
        values.put("format", book.getFormat());
        values.put("user_id", book.getUserId());
        values.put("subscription_start_date", book.getSubscriptionStartDate());
        values.put("subscription_end_date", book.getSubscriptionEndDate());
        values.put("read_count", book.getReadCount());
        values.put("read_status", book.getReadStatus());
        values.put("last_read_date", book.getLastReadDate());
        values.put("last_read_page", book.getLastReadPage());
        values.put("user_rating", book.getUserRating());
        values.put("account_Id", book.getAccountId());
        values.put("fileSize", book.getFileSize());
        values.put("author", book.getAuthor());
        values.put("lastReadPercent", book.getLastReadPercent());
        values.put("siteId", book.getSiteId());
        values.put("institutionID", book.getInstitutionID());
        values.put("uniqueKey", book.getUniqueKey());
        values.put("entitlementUrl", book.getEntitlementUrl());
        values.put("serverUrl", book.getServerUrl());
        values.put("encKey", book.getEncKey());
        values.put("bookType", book.getBookType());

        values.put("itemtype", book.getItemType());
        values.put("producttype", book.getProductType());
        values.put("subscribed", book.getSubscribed());
        return values;
    }

    @Override
    public int addMappingToShelfToBookTable(final ShelfToBookMapping mapper) {
        // Inserts one shelf/book pair and returns the new row id.
        final ContentValues contentValues = getContentValuesFromMapping(mapper);
        final Uri insertUri = resolver.insert(ShelfToBook.CONTENT_URI, contentValues);
        return (int) ContentUris.parseId(insertUri);
    }

    private ContentValues getContentValuesFromMapping(final ShelfToBookMapping mapper) {
        final ContentValues values = new ContentValues();
        values.put("shelf_Id", mapper.getShelfId());
        values.put("book_Id", mapper.getBookId());
        return values;
    }

    @Override
    public List<ShelfItem> getBookItemsByAccount(final Account account) {
        final List<ShelfItem> bookList = getAllFromBooksTable();
        final List<ShelfItem> bookitemList = new ArrayList<ShelfItem>();
        final String accountId = account.getAccountId();
        if ((bookList != null) && (bookList.size() > 0)) {
            for (final ShelfItem item : bookList) {
                if (item.getAccountId().equalsIgnoreCase(accountId)) {
                    bookitemList.add(item);

                }

            }
            if (bookitemList.size() > 0) {
                return bookitemList;
            }
        }
        return null;
    }

    @Override
    public List<ShelfItem> getAllFromBooksTable() {
        final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            List<ShelfItem> resultList = null;
            resultList = new ArrayList<ShelfItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    resultList.add(getBookshelf(cursor));
                }
            }
            cursor.close();
            if (resultList.isEmpty()) {
                resultList = null;
            }
            return resultList;
        }
        return null;
    }

    @Override
    public int updateBookamrksBasedonTocOpfId(final String bookId, final String newOpfId,
            final String oldOpfId) {
        final ContentValues values = updateContentValuesForEpubSelectionItems(newOpfId);
        final String whereClause = "book_Id = '" + bookId + "' AND opfId = '" + oldOpfId + "'";
        return (resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null));
    }

    private ContentValues updateContentValuesForEpubSelectionItems(final String opfId) {
        final ContentValues values = new ContentValues();
        values.put("opfId", opfId);
        return values;
    }

    @Override
    public EpubSelectionItem getPDFSelectionItemfromTable(final long selectionId) {

        final String wherecondition = "selectionTagId='" + selectionId + "'";
        final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, wherecondition, null,
                null);

        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getEpubSelectionItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public int updatePDFNotesAndHighlights(final EpubSelectionItem highlight, final long selectionId) {
        final ContentValues values = getContentValuesFromEpubSelectionItems(highlight);
        final String whereClause = "selectionTagId = '" + selectionId + "'";
        return (resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null));

    }

    @Override
    public int addSoldebexBookmark(final EpubSelectionItem highlight) {
        // Inserts with the reduced bookmark column set and returns the new row id.
        final ContentValues contentValues = getContentValuesFromSoldebexBookmarkItems(highlight);
        return (int) ContentUris.parseId(resolver.insert(EpubSelections.CONTENT_URI, contentValues));
    }

    /**
     * Bookmark subset: ids, page data, type, date, pdfSelectionId, status and updated. Range,
     * colour, notes and media columns are not written.
     */
    private ContentValues getContentValuesFromSoldebexBookmarkItems(final EpubSelectionItem item) {
        final ContentValues values = new ContentValues();

        values.put("selectionId", item.getSelectionId());

        values.put("book_Id", item.getBookId());
        values.put("serverId", item.getServerId());
        values.put("page", item.getPage());
        values.put("pageDisplayNo", item.getPageDisplayNo());
        values.put("pageTag", item.getPageTag());
        values.put("selectionType", item.getSelectionType());
        values.put("selectionCreationDate", item.getSelectionCreationDate());
        values.put("pdfSelectionId", item.getPdfSelectionId());
        values.put("status", item.getStatus());
        values.put("updated", item.getUpdated());
        return values;
    }

    @Override
    public int deleteSoldebexBookmark(final Integer selectionId) {
        // Deletes by selectionId and returns the count.
        final String where = "selectionId= '" + selectionId + "'";
        return resolver.delete(EpubSelections.CONTENT_URI, where, null);
    }

    @Override
    public int updateSoldebexBookmark(final EpubSelectionItem highlight) {
        final ContentValues values = getContentValuesFromSoldebexBookmarkItems(highlight);
        final String whereClause = "selectionId ='" + highlight.getSelectionId() + "'";
        return (resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null));

    }

    @Override
    public List<EpubSelectionItem> getAllPdfNotesUpdate(final String bookId) {
        final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
                null);

        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getPdfItemFromCursor(cursor);

                    if (item.getSelectionType().compareTo(2) == 0) {
                        epubSelections.add(item);
                    }

                }
            }
            cursor.close();

            return epubSelections;
        }

        return null;

    }

    @Override
    public EpubSelectionItem getSoldebexBookMark(final String bookId, final int pageno) {
        final String whereClause = "book_Id='" + bookId + "' AND page='" + pageno + "' AND selectionType=3";
        final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getSoldebexBookmarkItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;

    }

    /**
     * page is read as an int and widened to float, so a stored 12.5 comes back as 12.0. Any
     * positive updated value reads as true.
     */
    private EpubSelectionItem getSoldebexBookmarkItemFromCursor(final Cursor cursor) {
        final EpubSelectionItem item = new EpubSelectionItem();
        item.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
        item.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
        item.setServerId(cursor.getInt(cursor.getColumnIndex("serverId")));
        item.setPage((float) cursor.getInt(cursor.getColumnIndex("page")));
        item.setPageDisplayNo(cursor.getString(cursor.getColumnIndex("pageDisplayNo")));

        item.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
        item.setPageTag(cursor.getString(cursor.getColumnIndex("pageTag")));
        item.setSelectionCreationDate(cursor.getString(cursor
                .getColumnIndex("selectionCreationDate")));
        item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        item.setUpdated(cursor.getInt(cursor.getColumnIndex("updated")) > 0);

        return item;
    }

    @Override
    public int deleteSoldebexAnnot(final Integer selectionTagId) {
        // Deletes every row with this selectionTagId and returns the count.
        final String where = "selectionTagId='" + selectionTagId + "'";
        return resolver.delete(EpubSelections.CONTENT_URI, where, null);
    }

    @Override
    public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(final String bookId) {
        final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
                null);

        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getSoldebexBookmarkItemFromCursor(cursor);

                    if (item.getSelectionType().compareTo(3) == 0) {
                        epubSelections.add(item);
                    }
                }
            }
            cursor.close();

            return epubSelections;
        }
        return null;
    }

    @Override
    public List<EpubSelectionItem> getAllPdfNotesForBook(final String bookId) {

        final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
                null);
        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getPdfItemFromCursor(cursor);
                    if ((item.getSelectionType().compareTo(3) != 0) && (item.getSelectionType().compareTo(1) != 0)) {
                        epubSelections.add(item);
                    }
                }
            }
            cursor.close();

            return epubSelections;
        }
        return null;
    }

    @Override
    public int updateBooksTableEnc(final ShelfItem book) {
        Log.d("ELSAPAC", "sqlimpl updateBooksTable");
        final ContentValues values = getContentValuesFromBookItemEnc(book);
        final String where = "_id ='" + book.getId() + "'";
        final int i = resolver.update(Bookshelfs.CONTENT_URI, values, where, null);
        Log.d("thieme", "sqlimpl updateBooksTable update i = ");
        return i;

    }

    @Override
    public boolean isJournalBookSaved(final String bookId) {
        if (db == null)
            db = SQLLiteHelper.getInstance(mContext).getDB();

        final String query = "SELECT _id FROM bookshelf where _id = ?";
        final Cursor cursor = db.rawQuery(query, new String[] { bookId });

        final boolean saved = cursor.getCount() > 0;
        cursor.close();
        return saved;
    }

    @Override
    public boolean isJournalBookSavedToBookshelfToJournal(final String parentId) {
        if (db == null)
            db = SQLLiteHelper.getInstance(mContext).getDB();
        final String query = "SELECT _id FROM BookshelfToJournal where productParentId = ?";
        final Cursor cursor = db.rawQuery(query, new String[] { parentId });
        final boolean saved = cursor.getCount() > 0;
        cursor.close();
        return saved;
    }

    private ContentValues getContentValuesFromBookItemEnc(final ShelfItem book) {
        final ContentValues values = new ContentValues();
        values.put("encKey", book.getEncKey());
        return values;
    }

    @Override
    public ContentProviderResult[] addPdfBookMarkViaSync(final List<EpubSelectionItem> highlights) {

        EpubSelectionItem item;
        final ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        for (int i = 0; (highlights != null) && (i < highlights.size()); i++) {
            item = highlights.get(i);
            EpubSelectionItem pdfItem;
            if (item.getSelectionType() != 4)
                pdfItem = getPdfItemfromTableForSync(item, item.getSelectionType());
            else
                pdfItem = getLastReadSyncPage(item.getBookId());
            if (pdfItem == null) {
                // Without a pdfSelectionId the item cannot be matched locally, so it goes straight
                // to an insert.
                if (item.getPdfSelectionId() != null) {
                    final EpubSelectionItem epubSelnItem = getPdfItemfromTable(item);
                    if (epubSelnItem != null) {
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("serverId", item.getServerId());
                        contentValues.put("updated", "1");
                        // Adopting a local row stamps it with the server id and marks updated as
                        // 1.
                        final String whereClause = "pdfSelectionId = '"
                                + epubSelnItem.getPdfSelectionId() + "'";
                        resolver.update(EpubSelections.CONTENT_URI, contentValues, whereClause, null);
                    } else {
                        final EpubSelectionItem bookMark = getBookmarkViaPage(item);
                        if (bookMark != null) {
                            final ContentValues contentValues = new ContentValues();
                            contentValues.put("serverId", item.getServerId());
                            contentValues.put("updated", "1");
                            contentValues.put("pdfSelectionId", bookMark.getPdfSelectionId());
                            // The first alternative prefixes "Page " to the stored display text,
                            // and the second uses the text as it is.
                            final String whereClause = "pageDisplayNo='Page " + bookMark.getPageDisplayNo()
                                    + "' OR pageDisplayNo='" + bookMark.getPageDisplayNo() + "'";
                            resolver.update(EpubSelections.CONTENT_URI, contentValues, whereClause, null);
                        } else {

                            final ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newInsert(EpubSelections.CONTENT_URI);
                            builder.withValues(getPdfContentValues(highlights.get(i)));

                            batchOperation.add(builder.build());
                        }
                    }
                } else {
                    final ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newInsert(EpubSelections.CONTENT_URI);
                    builder.withValues(getPdfContentValues(highlights.get(i)));

                    batchOperation.add(builder.build());
                }
            } else
                Log.d("SqliteStorageImpl", " server id  exist in database");
        }
        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);
                return result;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void queryCatalogBookTable(final int reqType, final int updatedformat, final boolean status,
            final String bookId, final CatalogItem bsaBook) {

        Log.i("SqliteStorageImpl", "setFormat------queryCatalogBookTable ");
        if (reqType != 68 && reqType != 73 && reqType == 85) {
            final String updateQuery = "UPDATE ebooks SET format =  (SELECT bookshelf.format FROM bookshelf WHERE bookshelf._id = '"
                    + bookId + "') WHERE ebooks._id = '" + bookId + "'";

            final ContentValues catalogvalues = new ContentValues();
            catalogvalues.put("_id", bsaBook.getId());
            catalogvalues.put("name", bsaBook.getName());
            catalogvalues.put("format", bsaBook.getFormat());
            catalogvalues.put("short_title", bsaBook.getShortTitle());
            catalogvalues.put("medium_image_url", bsaBook.getMediumImageDownloadURL());
            catalogvalues.put("thumb_image_url", bsaBook.getThumbImageDownloadURL());

            final String where = "_id = '" + bookId + "'";
            Log.i("SqliteStorageImpl", "queryCatalogBookTable----- UPDATE TABLE : "
                    + Catalogs.CONTENT_URI + " [WHERECLAUSE] " + where + " UPDATEDFORMAT "
                    + bsaBook.getFormat() + " REQTYPE " + reqType);
            final int dbId = resolver.update(Catalogs.CONTENT_URI, catalogvalues, where, null);
            if (dbId == 0)
                resolver.insert(Catalogs.CONTENT_URI, catalogvalues);

        }

    }

    @Override
    public int deletePdfSelection(final Integer selectionId, final String pdfSelectionId) {

        try {
            if (pdfSelectionId != null) {
                Log.d("SqliteStorageImpl", "deletePdfNotesSelection pdf selection is exist");
                final EpubSelectionItem item = getItemPdfSelectionIdfromTable(pdfSelectionId);
                final String where = "pdfSelectionId='" + item.getPdfSelectionId() + "'";
                return resolver.delete(EpubSelections.CONTENT_URI, where, null);
            } else {
                Log.d("SqliteStorageImpl", "deletePdfNotesSelection pdf selection is not exist");
                final EpubSelectionItem item = getEpubSelectionItemfromTable(selectionId);
                final String where = "selectionId='" + item.getSelectionId() + "'";
                return resolver.delete(EpubSelections.CONTENT_URI, where, null);
            }

        } catch (final SQLException e) {

            return 0;
        }

    }

    @Override
    public EpubSelectionItem getItemPdfSelectionIdfromTable(final String pdfSelectionId) {
        final String wherecondition = "pdfSelectionId='" + pdfSelectionId + "'";
        final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, wherecondition, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getPdfItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Current epoch milliseconds as decimal text, used as the fallback pdfSelectionId.
     */
    private String todaysDateString() {
        final long epochtime = System.currentTimeMillis();
        return "" + epochtime;
    }

    /**
     * Same mapping as getEpubSelectionItemFromCursor, plus pdfSelectionId. The returned item never
     * has a null pdfSelectionId.
     */
    private EpubSelectionItem getPdfItemFromCursor(final Cursor cursor) {
        final EpubSelectionItem item = new EpubSelectionItem();
        item.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
        item.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
        item.setSelectionRange(cursor.getString(cursor.getColumnIndex("selectionRange")));
        item.setSelectionDisplayText(cursor.getString(cursor
                .getColumnIndex("selectionDisplayText")));
        item.setSelectionColor(cursor.getString(cursor.getColumnIndex("selectionColor")));
        item.setSelectionNotes(cursor.getString(cursor.getColumnIndex("selectionNotes")));
        item.setSelectionMediaPath(cursor.getString(cursor
                .getColumnIndex("selectionMediaPath")));
        item.setSelectionDisplayTitle(cursor.getString(cursor
                .getColumnIndex("selectionDisplayTitle")));
        item.setSelectionCreationDate(cursor.getString(cursor
                .getColumnIndex("selectionCreationDate")));
        item.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
        item.setSelectionTagId(cursor.getInt(cursor.getColumnIndex("selectionTagId")));
        item.setOpfId(cursor.getString(cursor.getColumnIndex("opfId")));
        String pdfId = null;
        // Any exception while reading pdfSelectionId, such as the column being absent, leaves
        // pdfId null, which then becomes the current time text. Two reads of such a row therefore
        // give different ids.
        try {
            pdfId = cursor.getString(cursor.getColumnIndex("pdfSelectionId"));
        } catch (final Exception e) {

        }
        item.setPdfSelectionId(pdfId == null ? todaysDateString() : pdfId);

        final int spineIndexAvailable = cursor.getColumnIndex("spineIndex");
        final int pageAvailable = cursor.getColumnIndex("page");
        final int pageDisplayNoAvailable = cursor.getColumnIndex("pageDisplayNo");
        final int pageTagAvailable = cursor.getColumnIndex("pageTag");
        final int serverIdAvailable = cursor.getColumnIndex("serverId");
        final int statusAvailable = cursor.getColumnIndex("status");
        final int updatedAvailable = cursor.getColumnIndex("updated");

        item.setSpineIndex(spineIndexAvailable != -1 ? cursor.getInt(cursor
                .getColumnIndex("spineIndex")) : 0);
        item.setPage(pageAvailable != -1 ? cursor.getFloat(cursor
                .getColumnIndex("page")) : 0.0F);
        item.setPageDisplayNo(pageDisplayNoAvailable != -1 ? cursor
                .getString(cursor.getColumnIndex("pageDisplayNo"))
                : null);
        item.setPageTag(pageTagAvailable != -1 ? cursor.getString(cursor
                .getColumnIndex("pageTag")) : null);
        item.setServerId(serverIdAvailable != -1 ? cursor.getInt(cursor
                .getColumnIndex("serverId")) : 0);
        item.setStatus(statusAvailable != -1 ? cursor.getInt(cursor
                .getColumnIndex("status")) : 0);
        item.setUpdated(updatedAvailable != -1 ? cursor.getInt(cursor
                .getColumnIndex("updated")) != 0 : false);
        return item;
    }

    @Override
    public int updatePdfSelection(final EpubSelectionItem highlight) {
        try {
            if (highlight.getPdfSelectionId() != null) {
                // update entire data based on pdfSelectionId
                final ContentValues values = getPdfContentValues(highlight);
                final String whereClause = "pdfSelectionId = '" + highlight.getPdfSelectionId() + "'";
                return (resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null));
            } else {

                final ContentValues values = getContentValuesFromEpubSelectionItems(highlight);
                final String whereClause = "selectionId = '" + highlight.getSelectionId() + "'";
                return (resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null));
            }

        } catch (final SQLException e) {

            return 0;
        }

    }

    /**
     * Full column set including pdfSelectionId, used for PDF inserts and for updates keyed by that
     * id.
     */
    private ContentValues getPdfContentValues(final EpubSelectionItem item) {
        final ContentValues values = new ContentValues();

        values.put("selectionId", item.getSelectionId());
        values.put("book_Id", item.getBookId());
        values.put("selectionRange", item.getSelectionRange());
        values.put("selectionDisplayText", item.getSelectionDisplayText());
        values.put("selectionColor", item.getSelectionColor());
        values.put("selectionNotes", item.getSelectionNotes());
        values.put("selectionMediaPath", item.getSelectionMediaPath());
        values.put("selectionDisplayTitle", item.getSelectionDisplayTitle());
        values.put("selectionCreationDate", item.getSelectionCreationDate());
        values.put("selectionType", item.getSelectionType());
        values.put("selectionTagId", item.getSelectionTagId());
        values.put("opfId", item.getOpfId());
        values.put("serverId", item.getServerId());
        values.put("status", item.getStatus());
        values.put("pageDisplayNo", item.getPageDisplayNo());
        values.put("pageTag", item.getPageTag());
        values.put("spineIndex", item.getSpineIndex());
        values.put("updated", item.getUpdated());
        values.put("page", item.getPage());
        values.put("pdfSelectionId", item.getPdfSelectionId());

        return values;
    }

    @Override
    public int addPdfNotesAnnotation(final EpubSelectionItem highlight) {
        final ContentValues contentValues = getPdfContentValues(highlight);
        return (int) ContentUris.parseId(resolver.insert(EpubSelections.CONTENT_URI, contentValues));
    }

    @Override
    public List<EpubSelectionItem> getAllPdfBookmarks(final String bookId) {

        final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
                null);

        if (cursor != null) {
            List<EpubSelectionItem> epubSelections = null;
            epubSelections = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final EpubSelectionItem item = getPdfItemFromCursor(cursor);

                    if (item.getSelectionType().compareTo(3) == 0) {
                        epubSelections.add(item);
                    }

                }
            }
            cursor.close();

            return epubSelections;
        }

        return null;
    }

    @Override
    public int updatePdfSelections(final List<EpubSelectionItem> highlights) {
        final ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        EpubSelectionItem highLight;
        EpubSelectionItem epubitem;
        for (int i = 0; (highlights != null) && (i < highlights.size()); i++) {
            epubitem = highlights.get(i);
            highLight = getPdfItemfromTable(epubitem);
            if (highLight != null) {
                final EpubSelectionItem values = updateContentValuesForEpubSelection(highLight, epubitem);
                updatePdfSelection(values);
            }

        }
        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);
                return result.length;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the last row whose pdfSelectionId and selectionType match the item, or null.
     */
    private EpubSelectionItem getPdfItemfromTable(final EpubSelectionItem highLight) {
        final String wherecondition = "pdfSelectionId='" + highLight.getPdfSelectionId()
                + "' AND selectionType='" + highLight.getSelectionType() + "'";
        final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, wherecondition, null, null);
        EpubSelectionItem item = null;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getPdfItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public String getServerCpUrlSettings(final String key) {
        Log.d("SqliteStorageImpl", "getServerCpUrlSettings key=" + key);

        final String where = "key='" + key + "'";
        String value = null;
        final Cursor cursor = resolver.query(Settings.CONTENT_URI, null, where, null, null);
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
            }
            cursor.close();
         }
        return value;

    }

    @Override
    public ContentProviderResult[] addPdfNotesViaSync(final List<EpubSelectionItem> highlights) {

        Log.d("xxxxxxxxxxxx", " NOTES " + highlights.toString());
        Log.d("xxxxxxxxxxxx", "ADDING NOTES ");
        EpubSelectionItem item;

        final ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        for (int i = 0; (highlights != null) && (i < highlights.size()); i++) {
            item = highlights.get(i);

            EpubSelectionItem pdfItem;

            if (item.getSelectionType() != 4) {
                Log.d("xxxxxxxxxxxx", "getPdfItemfromTableForSync 1");
                pdfItem = getPdfItemfromTableForSync(item, item.getSelectionType());
            } else {
                Log.d("xxxxxxxxxxxx", "getLastReadSyncPage 2");
                // A found last-read row lends its selectionId to the incoming item, which modifies
                // the caller's object. The item is then written over that row in full.
                pdfItem = getLastReadSyncPage(item.getBookId());
                if (pdfItem != null) {
                    item.setSelectionId(pdfItem.getSelectionId());
                    updateEpubSelection(item);
                }

            }
            if (pdfItem == null) {

                Log.d("SqliteStorageImpl", "server id is zero");
                Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 3 ");
                // No row has this serverId yet, so the next step tries to adopt a local row that
                // shares the item's pdfSelectionId and type.
                final EpubSelectionItem epubSelnItem = getPdfItemfromTable(item);
                if (epubSelnItem != null) {
                    Log.d("SqliteStorageImpl", "server id is zero 1");
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("serverId", item.getServerId());
                    contentValues.put("updated", "1");
                    final String whereClause = "pdfSelectionId = '" + epubSelnItem.getPdfSelectionId() + "'";
                    resolver.update(EpubSelections.CONTENT_URI, contentValues, whereClause, null);

                } else {
                    Log.d("SqliteStorageImpl", "server id is zero 2");
                    // The fallback compares the selectionTagId column with the item's
                    // pdfSelectionId text.
                    final EpubSelectionItem pdfFilter = getPdfItemSelectionTagId(item);
                    if (pdfFilter != null) {
                        Log.d("SqliteStorageImpl", "server id is zero 2 1");
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("serverId", item.getServerId());
                        contentValues.put("updated", "1");

                        final String whereClause = "selectionTagId = '" + pdfFilter.getSelectionTagId() + "'";
                        resolver.update(EpubSelections.CONTENT_URI, contentValues, whereClause, null);

                    }

                    else {
                        Log.d("SqliteStorageImpl", "server id is zero 2 2");
                        final ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newInsert(EpubSelections.CONTENT_URI);
                        builder.withValues(getPdfContentValues(highlights.get(i)));

                        batchOperation.add(builder.build());
                    }
                }
            } else {
                Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 4");
                Log.d("SqliteStorageImpl", "server id is not");

                // The type-4 case ends here after the overwrite above; other matched types need no
                // further write.
                if (pdfItem.getSelectionType().compareTo(4) == 0)
                    Log.i("SqliteStorageImpl", "It is not notes/highlight");

            }
        }
        if (!batchOperation.isEmpty()) {
            try {
                final ContentProviderResult[] result = resolver.applyBatch(
                        "com.grupoasis.documentavet.android.bsa", batchOperation);
                return result;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same lookup as getEpubItemfromTableForSync, but mapped through the PDF converter.
     */
    public EpubSelectionItem getPdfItemfromTableForSync(final EpubSelectionItem highLight, final int epubType) {

        final String whereClause = "serverId='" + highLight.getServerId()
                + "' AND selectionType='" + epubType + "'";
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getPdfItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Compares the selectionTagId column with the item's pdfSelectionId text, together with the
     * type.
     */
    private EpubSelectionItem getPdfItemSelectionTagId(final EpubSelectionItem highLight) {

        final String whereClause = "selectionTagId='" + highLight.getPdfSelectionId()
                + "' AND selectionType='" + highLight.getSelectionType() + "'";

        final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getPdfItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Matches book and type, and a pageDisplayNo equal to either "Page N" or the bare text. For a
     * display text 12 it accepts "Page 12" or "12". Returns the last match.
     */
    private EpubSelectionItem getBookmarkViaPage(final EpubSelectionItem item) {
        final String whereClause = "book_Id='" + item.getBookId() + "' "
                + "AND selectionType='" + item.getSelectionType()

                + "' " + "AND(pageDisplayNo='" + "Page "
                + item.getPageDisplayNo() + "' OR pageDisplayNo='" + item.getPageDisplayNo() + "')";

        final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, null, null);
        EpubSelectionItem item1 = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item1 = getPdfItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item1;
    }

    @Override
    public String getServerUrlFromBookshelf(final String bookId) {

        String serverUrl = null;
        final String wherecondition = "_id='" + bookId + "'";
        final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, wherecondition, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    serverUrl = cursor.getString(cursor.getColumnIndex("serverUrl"));
                }
            }
            cursor.close();
        }
        return serverUrl;

    }

    @Override
    public EpubSelectionItem getPDFNotesSelectionIdFromTable(final int selectionId) {

        final String whereClause = "selectionId='" + selectionId + "'";
        final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, null, null);
        EpubSelectionItem item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getPdfItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public int updatePDFNotesAnnotations(final EpubSelectionItem highlight, final long selectionid) {
        if (highlight.getPdfSelectionId() != null) {
            final ContentValues values = getPdfContentValues(highlight);
            final String whereClause = "pdfSelectionId = '" + highlight.getPdfSelectionId() + "'";
            return (resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null));
        } else {
            final ContentValues values = getPdfContentValues(highlight);
            final String whereClause = "selectionId = '" + selectionid + "'";
            return (resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null));
        }
    }

    @Override
    public List<String> getChapterListForImageShelf(final String bookId, final boolean imageDownload) {
        final List<String> chapterList = new ArrayList<String>();
        final Cursor cursor = resolver.query(ImageShelf.getBookUri(bookId), null, null, null, null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                if (imageDownload)
                    chapterList.add(cursor.getString(cursor.getColumnIndex("chap_id")));
                else
                    chapterList.add(cursor.getString(cursor.getColumnIndex("chap_id")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        Log.d("IMAGESHELF", "BookStoreClient getChapterListForImageShelf chapterList = " + chapterList);
        return chapterList;
    }

    @Override
    public int addIpeftoBook(final String bookId, final String preentitlementfileURL, final String siteCode) {
        final boolean result = isipeftobookidexists(bookId);
        final ContentValues contentValues = new ContentValues();
        contentValues.put("book_id", bookId);
        contentValues.put("preentitlementfileURL", preentitlementfileURL);
        contentValues.put("siteCode", siteCode);
        if (result) {
            final String where = "book_id='" + bookId + "'";
            return resolver.update(IpefToBook.CONTENT_URI, contentValues, where, null);
        }
        return (int) ContentUris.parseId(resolver.insert(IpefToBook.CONTENT_URI, contentValues));

    }

    /**
     * True when at least one row has this book_id. Query exceptions are printed and leave the
     * result false.
     */
    private boolean isipeftobookidexists(final String bookId) {
        boolean result = false;
        final String where = "book_id='" + bookId + "'";

        Cursor cursor = null;
        try {
            cursor = resolver.query(IpefToBook.CONTENT_URI, null, where, null, null);

            if (cursor != null && cursor.getCount() > 0)
                result = true;
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public HashMap<String, String> getIpeftoBook(final String bookId) {
        final String where = "book_id='" + bookId + "'";
        final HashMap<String, String> map = new HashMap<String, String>();
        final Cursor cursor = resolver.query(IpefToBook.CONTENT_URI, null, where, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        final String url = cursor.getString(cursor
                                .getColumnIndex("preentitlementfileURL"));
                        final String sitecode = cursor.getString(cursor
                                .getColumnIndex("siteCode"));
                        map.put("url", url);
                        map.put("siteCode", sitecode);
                    }
                } else {
                    Log.d("SQLITE", "Cursor is empty");
                }
                cursor.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }
        return map;
    }

    @Override
    public ShelfItem getJournalFromIssueId(final String bookId) {
        final String where = "select productParentId from BookshelfToJournal where _id in "
                + "(select productParentId from BookshelfToJournal where _id = '" + bookId + "') "
                + "AND productType = 'VOLUME';";
        return null;
    }

    @Override
    public ShelfItem getVolumeFromIssueId(final String bookId) {
        final String where = "select _id from BookshelfToJournal where _id in "
                + "(select productParentId from BookshelfToJournal where _id = '" + bookId + "') "
                + "AND productType = 'VOLUME';";
        return null;
    }

    @Override
    public List<ShelfItem> getArticlesBasedOnIssueId(final String journalid, final Context context) {
        final String where = "select _id from BookshelfToJournal where productParentId = '" + journalid
                + "'";

        if (db == null)
            db = SQLLiteHelper.getInstance(context).getDB();
        try {
            final Cursor cursor = db.rawQuery(where, null);
            if (cursor != null) {
                final ArrayList<String> bookIds = new ArrayList<String>();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        bookIds.add(cursor.getString(0));
                    }
                }
                cursor.close();

                final ArrayList<ShelfItem> resultList = new ArrayList<ShelfItem>();
                for (int i = 0; i < bookIds.size(); i++) {
                    final ShelfItem item = getBookshelfItem(bookIds.get(i));
                    if (item == null)
                        continue; // an article deleted from the shelf keeps its journal link
                    final boolean result = isArticleFavouriteForIssue(bookIds.get(i));
                    if (result) {
                        item.setFavouriteStatus("1");
                    } else {
                        item.setFavouriteStatus("0");
                    }

                    resultList.add(item);
                }
                return resultList;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // On any failure it runs the statement from SQLLiteHelper.createBookshelfToJournal()
            // and then returns null.
            db.execSQL(SQLLiteHelper.createBookshelfToJournal());
        }
        return null;
    }

    @Override
    public List<ShelfItem> getIssuesBasedOnJournalId(final String journalid, final Context context) {
        final String where = "select _id from BookshelfToJournal where productParentId = '" + journalid
                + "'";
        if (db == null)
            db = SQLLiteHelper.getInstance(context).getDB();
        try {
            final Cursor cursor = db.rawQuery(where, null);
            if (cursor != null) {
                final ArrayList<String> bookIds = new ArrayList<String>();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        bookIds.add(cursor.getString(0));
                    }
                }
                cursor.close();

                final ArrayList<ShelfItem> resultList = new ArrayList<ShelfItem>();
                for (int i = 0; i < bookIds.size(); i++) {
                    final ShelfItem item = getBookshelfItem(bookIds.get(i));
                    resultList.add(item);
                }
                return resultList;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            db.execSQL(SQLLiteHelper.createBookshelfToJournal());
        }
        return null;
    }

    /**
     * True when an articlefavourite row with this id has status 1. It uses db as already set by
     * the caller.
     */
    private boolean isArticleFavouriteForIssue(final String articleId) {
        boolean result = false;
        final String where = "select * from articlefavourite where _id='" + articleId
                + "' and status = 1";
        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    cursor.getString(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                result = true;

            }
        }
        return result;
    }

    public void insert_update_favouirtes(final String arId, final String _parent_id,
            final String status, final String lastUpdated) {
        System.out.println("faviourite_getapi_3--> insert_update_favouirtes ");
        if (isArticleFavourite(arId)) {
            System.out.println("faviourite_getapi_3--> isArticleexist inside  ");
            final ContentValues values = new ContentValues();
            values.put("lastUpdated", lastUpdated);
            values.put("status", status);
            values.put("serverStatus", "0");
            final long n = db.update("articlefavourite", values, "_id='" + arId + "'", null);
            Log.e("insertfavouirtes", "updated the article " + arId + " status " + n);

        } else {
            System.out.println("faviourite_getapi_3--> isArticleexist inside else ");
            final ContentValues values = new ContentValues();
            values.put("_id", arId);
            values.put("_parent_id", _parent_id);
            values.put("createdDate", lastUpdated);
            values.put("lastUpdated", "0");
            values.put("status", status);
            values.put("serverStatus", "0");
            final long n = db.insert("articlefavourite", null, values);
            Log.e("insertfavouirtes", "insert the article " + arId + " status " + n);
        }
    }

    /**
     * Removes the article's favourite row; failures are only printed.
     */
    public void removeFavroites(final String arId) {
        System.out.println("faviourite_getapi_3--> insert_update_favouirtes ");
        try {
            db.delete("articlefavourite", "_id='" + arId + "'", null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any articlefavourite row has this id, whatever its status.
     */
    private boolean isArticleFavourite(final String articleId) {
        boolean result = false;
        final String where = "select * from articlefavourite where _id='" + articleId + "'";
        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    cursor.getString(cursor.getColumnIndex("_id"));
                }
                cursor.close();

                result = true;

            }
        }
        return result;
    }

    /**
     * Reads the bookshelf row through db and maps it with getArticle, which also loads its extras
     * and article info. Returns null when no row is found.
     */
    public ShelfItem getArticleItem(final String bookId) {
        ShelfItem item = null;
        final String where = "select * from bookshelf where _id='" + bookId + "'";
        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            System.out.println("CURSOR Count " + cursor.getCount());
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getArticle(cursor);
                }
            }
            cursor.close();

        }

        return item;
    }

    /**
     * Returns the _id of the matching row, which equals journalID when a row exists, and an empty
     * string when none does.
     */
    public String getAheadofprintArticleId(final String journalID) {
        String aopArticleId = "";
        final String where = "select * from aheadofprint where _id='" + journalID + "'";
        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    aopArticleId = cursor.getString(cursor.getColumnIndex("_id"));
                    Log.e("Sqlite", "getAheadofPrintArticleSummary journal id=" + aopArticleId);
                }
            }
            cursor.close();

        }

        return aopArticleId;
    }

    /**
     * Bookshelf row mapper without is_new. It chains to the catalogs_extras and articleinfo
     * lookups, so one article costs three queries.
     */
    private ShelfItem getArticle(final Cursor cursor) {
        final ShelfItem v = new ShelfItem();
        v.setId(cursor.getString(cursor.getColumnIndex("_id")));
        v.setName(cursor.getString(cursor.getColumnIndex("name")));
        v.setShortTitle(cursor.getString(cursor.getColumnIndex("short_title")));
        v.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        v.setAndroidMarketId(cursor.getString(cursor.getColumnIndex("android_market_id")));
        v.setCategories(cursor.getString(cursor.getColumnIndex("categories")));
        v.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
        v.setPublishedDate(cursor.getString(cursor.getColumnIndex("published_date")));
        v.setThumbImageDownloadURL(cursor.getString(cursor.getColumnIndex("thumb_image_url")));
        v.setThumbImageURI(cursor.getString(cursor.getColumnIndex("thumb_image_uri")));
        v.setMediumImageDownloadURL(cursor.getString(cursor
                .getColumnIndex("medium_image_url")));
        v.setMediumImageURI(cursor.getString(cursor.getColumnIndex("medium_image_uri")));
        v.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
        v.setDownloadPercentage(cursor.getInt(cursor.getColumnIndex("download_percentage")));
        v.setDownloadedFileLocation(cursor.getString(cursor
                .getColumnIndex("downloaded_file_location")));
        v.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
        v.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        v.setDownloadDate(cursor.getString(cursor.getColumnIndex("download_date")));
        v.setSubscriptionStartDate(cursor.getString(cursor
                .getColumnIndex("subscription_start_date")));
        v.setSubscriptionEndDate(cursor.getString(cursor
                .getColumnIndex("subscription_end_date")));
        v.setReadCount(cursor.getInt(cursor.getColumnIndex("read_count")));
        v.setReadStatus(cursor.getInt(cursor.getColumnIndex("read_status")));
        v.setLastReadpage(cursor.getInt(cursor.getColumnIndex("last_read_page")));
        v.setLastReadDate(cursor.getString(cursor.getColumnIndex("last_read_date")));
        v.setUserRating(cursor.getInt(cursor.getColumnIndex("user_rating")));
        v.setAccountId(cursor.getString(cursor.getColumnIndex("account_Id")));
        v.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
        v.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        v.setLastReadPercent(cursor.getFloat(cursor.getColumnIndex("lastReadPercent")));
        v.setSiteId(cursor.getString(cursor.getColumnIndex("siteId")));
        v.setInstitutionID(cursor.getString(cursor.getColumnIndex("institutionID")));
        v.setUniqueKey(cursor.getString(cursor.getColumnIndex("uniqueKey")));
        v.setEntitlementUrl(cursor.getString(cursor.getColumnIndex("entitlementUrl")));
        v.setServerUrl(cursor.getString(cursor.getColumnIndex("serverUrl")));
        v.setEncKey(cursor.getString(cursor.getColumnIndex("encKey")));
        v.setBookType(cursor.getInt(cursor.getColumnIndex("bookType")));
        v.setItemType(cursor.getInt(cursor.getColumnIndex("itemtype")));
        v.setProductType(cursor.getString(cursor.getColumnIndex("producttype")));
        v.setSubscribed(cursor.getString(cursor.getColumnIndex("subscribed")));

        return getArticlefExtras(v);
    }

    /**
     * Adds each catalogs_extras key/value for the item, then passes the item on to the
     * article-info lookup.
     */
    private ShelfItem getArticlefExtras(final ShelfItem item) {
        final String where = "select * from catalogs_extras where book_id='" + item.getId() + "'";
        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item.addAdditionalInfo(
                            cursor.getString(cursor.getColumnIndex("key")),
                            cursor.getString(cursor.getColumnIndex("value")));
                }
            }
            cursor.close();
        }
        return getArticlefExtraMetaInfo(item);
    }

    /**
     * Adds every articleinfo key/value for the item's id through addExtraMetaInfo.
     */
    public ShelfItem getArticlefExtraMetaInfo(final ShelfItem item) {
        final String where = "select * from articleinfo where _id='" + item.getId() + "'";
        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item.addExtraMetaInfo(
                            cursor.getString(cursor.getColumnIndex("key")),
                            cursor.getString(cursor.getColumnIndex("value")));
                }
            }
            cursor.close();
        }
        return item;
    }

    // returns the journal, the volume and the volume name for an issue id
    public ArrayList<ShelfItem> getJournalVolumeIssuename(final String ISSUEId) {
        final ArrayList<ShelfItem> issues = new ArrayList<ShelfItem>();
        String volumeName = "";
        String parentId = "";
        String issueid = "";
        // Walks two levels up from ISSUEId and keeps the row found there only if its type is
        // VOLUME. For a chain X→P1→P2(VOLUME)→P3, parentId becomes P3 and issueid becomes P2. The
        // result is [shelf item P3, shelf item P2, a ShelfItem named after P1].
        final String where = "select * from BookshelfToJournal where _id in (select productParentId from BookshelfToJournal where _id in (select productParentId from BookshelfToJournal where _id ='"
                + ISSUEId + "' ) ) AND productType = 'VOLUME'";
        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    parentId = cursor.getString(cursor.getColumnIndex("productParentId"));
                    issueid = cursor.getString(cursor.getColumnIndex("_id"));
                }
            }
        }

        cursor.close();
        // When no row matched, both ids stay empty, and the lookups can return null entries.
        ShelfItem item = getBookshelfItem(parentId);
        issues.add(item);

        item = getBookshelfItem(issueid);
        issues.add(item);

        // Reads the bookshelf name of ISSUEId's direct parent; it stays empty when there is none.
        final String select_query_msg = "select name from bookshelf where _id= (select productParentId from BookshelfToJournal where _id='"
                + ISSUEId + "')";
        final Cursor c = db.rawQuery(select_query_msg, null);
        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    volumeName = c.getString(0);
                }
            }
        }
        c.close();
        item = new ShelfItem();
        item.setName(volumeName);
        issues.add(item);
        return issues;
    }

    /**
     * Upserts one key of an article's info. The existence check also opens db, so the update or
     * insert that follows has a handle. Always returns 0.
     */
    public int insertArticleDetails(final String id, final int order, final String key, final String value) {
        if (isArticleInfoExists(id, key)) {
            final ContentValues values = updateArticleDetails(order, value);
            final long id22 = db.update("articleinfo", values, "_id='" + id + "' and key='" + key + "'", null);
            Log.e("update", "ArticleInfo Update--- id=" + id + " update in db " + id22);
        } else {
            final ContentValues values = Insertarticledetails(id, order, key, value);
            db.insert("articleinfo", null, values);
        }
        return 0;

    }

    /**
     * Lazily opens db, then reports whether a row exists for this id and key.
     */
    private boolean isArticleInfoExists(final String id, final String kay) {
        if (db == null)
            db = SQLLiteHelper.getInstance(mContext).getDB();

        final String selectquery = "select * from articleinfo where _id='" + id + "' and key='" + kay + "'";
        final Cursor cursor = db.rawQuery(selectquery, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        }

        return false;
    }

    /**
     * Values for a new articleinfo row: id, order, key and value.
     */
    private ContentValues Insertarticledetails(final String id, final int order, final String key,
            final String value) {
        final ContentValues valuetoinsert = new ContentValues();
        valuetoinsert.put("_id", id);
        valuetoinsert.put("order_list", order);
        valuetoinsert.put("value", value);
        valuetoinsert.put("key", key);

        return valuetoinsert;
    }

    /**
     * Update values: only order_list and value change, because the row is matched by id and key.
     */
    private ContentValues updateArticleDetails(final int order, final String value) {
        final ContentValues valuetoinsert = new ContentValues();
        valuetoinsert.put("order_list", order);
        valuetoinsert.put("value", value);
        return valuetoinsert;
    }

    /**
     * The existence check keys on both id and productType, while the update filters by id alone.
     * It writes the given parent and the item's product type. Always returns 0.
     */
    public int insertBookShelfToJournal(final ShelfItem item, final String parentIdforArticle) {
        System.out.println("Testing_book_sync--> inside insertBookShelfToJournal");
        System.out.println("Testing_book_sync--> shelfitem  id" + item.getId());
        System.out.println("Testing_book_sync--> shelfitem type " + item.getProductType());
        System.out.println("Testing_book_sync--> shelfitem parent id " + item.getProductParentId());
        if (isbookexistinJournalBookshelf(item.getId(), item.getProductType()).equals("-1")) {
            final ContentValues values = getInsertJournalToBookshelf(item, parentIdforArticle);
            db.insert("BookshelfToJournal", null, values);
        } else {
            final ContentValues values = getUpdateJournalToBookshelf(item, parentIdforArticle);
            db.update("BookshelfToJournal", values, "_id='" + item.getId() + "'", null);
        }

        return 0;
    }

    /**
     * Returns the id when a row with this id and type exists, and the text -1 otherwise; callers
     * compare against -1.
     */
    private String isbookexistinJournalBookshelf(final String id, final String productType) {
        String msg_id = "-1";
        if (db == null)
            db = SQLLiteHelper.getInstance(mContext).getDB();

        final String select_query_msg = "select _id from BookshelfToJournal where _id ='" + id
                + "' and productType='" + productType + "'";
        final Cursor cursor = db.rawQuery(select_query_msg, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    msg_id = cursor.getString(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                return msg_id;

            } else {
                cursor.close();
                return "-1";
            }
        }

        return "-1";
    }

    /**
     * Insert values: id, parent link and product type.
     */
    private ContentValues getInsertJournalToBookshelf(final ShelfItem item, final String parentIdforArticle) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("_id", item.getId());
        contentValues.put("productParentId", parentIdforArticle);
        contentValues.put("productType", item.getProductType());
        return contentValues;
    }

    /**
     * Update values: the parent link and product type; the id is left as the key.
     */
    private ContentValues getUpdateJournalToBookshelf(final ShelfItem item, final String parentIdforArticle) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("productParentId", parentIdforArticle);
        contentValues.put("productType", item.getProductType());
        return contentValues;
    }

    /**
     * Writes a JOURNAL row with productParentId "0" for the item. Both branches write the same
     * values, by insert or by update on the id. Always returns 0.
     */
    public int insertBookShelfToJournalForIssue(final ShelfItem item) {
        System.out.println("Testing_book_sync--> inside insertBookShelfToJournal");
        System.out.println("Testing_book_sync--> shelfitem  id" + item.getId());
        System.out.println("Testing_book_sync--> shelfitem type " + item.getProductType());
        System.out.println("Testing_book_sync--> shelfitem parent id " + item.getProductParentId());
        final String isbookexist = isbookexistinJournalBookshelf(item.getId(), "JOURNAL");
        final ContentValues values = new ContentValues();
        if (isbookexist.equals("-1")) {
            values.put("_id", item.getId());
            values.put("productParentId", "0");
            values.put("productType", "JOURNAL");
            db.insert("BookshelfToJournal", null, values);
        } else {
            values.put("_id", item.getId());
            values.put("productParentId", "0");
            values.put("productType", "JOURNAL");
            db.update("BookshelfToJournal", values, "_id='" + item.getId() + "'", null);
        }

        return 0;
    }

    /**
     * Selects BACK ISSUE bookshelf rows linked under productId whose published_date text contains
     * year, newest first by text. issuetype BACK ISSUE keeps rows whose product type is BACK
     * ISSUE; currentissue keeps issue types other than BACK ISSUE and AOP; AOP keeps AOP. Any
     * other issuetype gives an empty list.
     */
    public ArrayList<ShelfItem> getBackIssuesListWithYear(final String productId, final String issuetype,
            final String year) {

        final String select_query_msg = "select _id from BookshelfToJournal  where productParentId ='" + productId
                + "'";
        final String where = "select _id from bookshelf where producttype='BACK ISSUE' and published_date like '%"
                + year + "%' and _id in ( " + select_query_msg
                + ") order by published_date desc";

        Log.e("BackIssuesWithYear", "getBackIssuesListWithYear query " + where);
        if (db == null)
            db = SQLLiteHelper.getInstance(mContext).getDB();

        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            final ArrayList<String> articleIds = new ArrayList<String>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    articleIds.add(cursor.getString(0));
                }
            }
            cursor.close();

            final ArrayList<ShelfItem> resultList = new ArrayList<ShelfItem>();
            for (int i = 0; i < articleIds.size(); i++) {
                final ShelfItem item = getBookshelfItem(articleIds.get(i));

                if (issuetype.equalsIgnoreCase("BACK ISSUE") && item.getProductType().equalsIgnoreCase("BACK ISSUE"))
                    resultList.add(item);
                else if (issuetype.equalsIgnoreCase("currentissue")) {
                    if (!item.getIssueType().equalsIgnoreCase("BACK ISSUE")
                            && !item.getIssueType().equalsIgnoreCase("AOP")) {
                        resultList.add(item);
                    }
                } else if (issuetype.equalsIgnoreCase("AOP")) {
                    if (item.getIssueType().equalsIgnoreCase("AOP")) {
                        resultList.add(item);
                    }
                }

            }
            return resultList;
        }
        return null;
    }

    /**
     * Returns the distinct published_date texts of BACK ISSUE rows linked under productId, in
     * descending text order. These are the full stored values, not years extracted from them.
     */
    public ArrayList<String> getBackIssueYear(final String productId) {
        final ArrayList<String> yearList = new ArrayList<String>();

        final String select_query_msg = "select _id from BookshelfToJournal  where productParentId ='"
                + productId + "'";
        final String where = "select DISTINCT(published_date) from bookshelf where producttype='BACK ISSUE' and _id in ( "
                + select_query_msg + ") order by published_date desc";

        if (db == null)
            db = SQLLiteHelper.getInstance(mContext).getDB();

        final Cursor cursor = db.rawQuery(where, null);
        Log.e("getBackIssueYear", "getBackIssueYear query " + where);

        if (cursor != null) {

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final String published_date = cursor.getString(cursor.getColumnIndex("published_date"));
                    yearList.add(published_date);
                    Log.e("getBackIssueYear", "getBackIssueYear published date=" + published_date);
                }
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return yearList;
    }

    @Override
    public List<ShelfItem> getFavoriteArticle(final String parentId) {
        final String where = "select _id from articlefavourite where _parent_id = '" + parentId
                + "' and status = '1'";
        if (db == null)
            db = SQLLiteHelper.getInstance(mContext).getDB();
        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            final ArrayList<String> bookIds = new ArrayList<String>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    bookIds.add(cursor.getString(0));
                }
            }

            cursor.close();

            final ArrayList<ShelfItem> rlist = new ArrayList<ShelfItem>();
            for (int i = 0; i < bookIds.size(); i++) {
                final ShelfItem item = getBookshelfItem(bookIds.get(i));
                if (item != null) {
                    item.setFavouriteStatus("1");
                    rlist.add(item);
                }
            }
            return rlist;
        }
        return null;
    }

    @Override
    public int updateCpBookshelfBook(final ShelfItem book, final Context context) {
        final ContentValues contentValues = getBookshelf(book);

        final String where = "_id ='" + book.getId() + "'";
        if (db == null)
            db = SQLLiteHelper.getInstance(context).getDB();

        return db.update("bookshelf", contentValues, where, null);
    }

    @Override
    public int updateCategory(final String id, final String name) {
        return 0;
    }

    @Override
    public int setUpdatedDate(final String time, final String bookId) {
        return 0;
    }

    @Override
    public String getJournalIdFromArticleId(final String id, final Context context) {
        String articleparent = null, journalParent = null;
        final String where = "select * from BookshelfToJournal where _id='" + id + "'";
        db = SQLLiteHelper.getInstance(context).getDB();
        final Cursor cursor = db.rawQuery(where, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    articleparent = cursor.getString(cursor.getColumnIndex("productParentId"));
                }
            }
        }
        final String where2 = "select * from BookshelfToJournal where _id='" + articleparent + "'";
        final Cursor cursor2 = db.rawQuery(where2, null);
        if (cursor2 != null) {
            if (cursor2.getCount() > 0) {
                while (cursor2.moveToNext()) {
                    journalParent = cursor2.getString(cursor2.getColumnIndex("productParentId"));
                }
            }
        }
        return journalParent;
    }

    @Override
    public List<ShelfItem> getTypeOfIssuesBasedOnJournalId(final String journalid, final String typeofIssue) {
        return null;
    }
}
