package com.zendanor.ioffline.db.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Categories;
import com.zendanor.ioffline.db.model.Category;
import com.zendanor.ioffline.db.model.CategoryToBook;
import com.zendanor.ioffline.db.model.CategoryToBookMapping;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.EpubSelections;
import com.zendanor.ioffline.db.model.PdfBookmarkItem;
import com.zendanor.ioffline.db.model.PdfBookmarks;
import com.zendanor.ioffline.db.provider.SQLLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class SqliteStorageImpl implements Storage {

    private static final String TAG = SqliteStorageImpl.class.getSimpleName();

    private ContentResolver resolver;

    @Override
    public int deleteAllFromCategoriesTable() {
        return resolver.delete(Categories.CONTENT_URI, null, null);
    }

    @Override
    public Category getCategoryById(int categoryId, String accountId) {
        Uri uri = Categories.getCategoriesIdUri(categoryId, accountId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        Category category = null;
        if (cursor != null) {
            // If several rows match, the last one read is returned; null when the cursor is null
            // or empty.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    category = getCategoryFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return category;
    }

    @Override
    public List<Category> getCategoriesByParentCategoryId(int parentCategoryId, String accountId) {
        Uri uri = Categories.getParentCategoriesUri(parentCategoryId, accountId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // An empty result gives an empty list; null is returned only when the provider gives
            // no cursor.
            List<Category> categories = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    categories.add(getCategoryFromCursor(cursor));
                }
            }
            cursor.close();
            return categories;
        }
        return null;
    }

    @Override
    public List<Category> getCategoriesByAccountId(String accountId) {
        Uri uri = Categories.getCategoriesAccountIdUri(accountId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<Category> categories = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    categories.add(getCategoryFromCursor(cursor));
                }
            }
            cursor.close();
            return categories;
        }
        return null;
    }

    /**
     * Column names here must match those read back in getCategoryFromCursor; note the mixed case
     * of account_Id.
     */
    private ContentValues getContentValuesFromCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("categoryId", category.getCategoryId());
        values.put("account_Id", category.getAccountId());
        values.put("parentCategoryId", category.getParentCategoryId());
        values.put("categoryName", category.getCategoryName());
        return values;
    }

    private Category getCategoryFromCursor(Cursor cursor) {
        Category category = new Category();
        // getColumnIndex returns -1 for a missing column, which makes the getter throw, so the
        // query must return all four columns.
        category.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
        category.setAccountId(cursor.getString(cursor.getColumnIndex("account_Id")));
        category.setParentCategoryId(cursor.getInt(cursor.getColumnIndex("parentCategoryId")));
        category.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
        return category;
    }

    /**
     * CATEGORYTOBOOK TABLE RELATED
     */
    @Override
    public int addMappingsToCategoryToBookTable(List<CategoryToBookMapping> mappings) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (CategoryToBookMapping mapping : mappings) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CategoryToBook.CONTENT_URI);
            final ContentValues contentValues = getContentValuesFromCategoryToBookMapping(mapping);
            builder.withValues(contentValues);
            ContentProviderOperation mOperation = builder.build();
            operationList.add(mOperation);
        }
        ContentProviderResult[] results = {};
        // applyBatch is skipped for an empty list, so the method returns 0 without calling the
        // provider.
        if (!operationList.isEmpty()) {
            try {
                // Every insert goes through one batch; if the provider throws, the error is logged
                // and the method returns 0, with no results reported even if some rows were
                // written.
                results = resolver.applyBatch(
                        "com.zendanor.ioffline.db", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
            }
        }
        // Counts the operation results, not the rows they affected.
        return results.length;
    }

    @Override
    public int addMappingToCategoryToBookTable(CategoryToBookMapping mapping) {
        ContentValues values = getContentValuesFromCategoryToBookMapping(mapping);
        Uri uri = resolver.insert(CategoryToBook.CONTENT_URI, values);
        // Returns the id of the new row taken from the returned URI, not a count of inserted rows.
        int count = (int)ContentUris.parseId(uri);
        return count;
    }

    @Override
    public int updateCategoryToBookTable(CategoryToBookMapping mapping) {
        ContentValues values = getContentValuesFromCategoryToBookMapping(mapping);
        // A row is identified by category, account and book together; the same three columns serve
        // update and delete.
        String where = "category_id" + " =? AND " + "account_id" + " =? AND " + "book_Id" + " =?";
        String[] whereArgs = {String.valueOf(mapping.getCategoryId()), String.valueOf(mapping.getAccountId()), String.valueOf(mapping.getBookId())};
        return resolver.update(CategoryToBook.CONTENT_URI, values, where, whereArgs);
    }

    @Override
    public int deleteMappingFromCategoryToBook(int categoryId, String accountId, String bookId) {
    	 String where = "category_id" + " =? AND " + "account_id" + " =? AND " + "book_Id" + " =?" ;
    	 String[] whereArgs = {String.valueOf(categoryId), String.valueOf(accountId), String.valueOf(bookId)};
    	return resolver.delete(CategoryToBook.CONTENT_URI, where, whereArgs);
    	
    }

    @Override
    public int deleteMappingsForCategoryFromCategoryToBook(int categoryId, String accountId) {
    	
    	 String where = "category_id" + " =? AND " + "account_id" + " =?";
    	 String[] whereArgs = {String.valueOf(categoryId), String.valueOf(accountId)};
    	return resolver.delete(CategoryToBook.CONTENT_URI, where, whereArgs);   	
    }

    @Override
    public int deleteMappingsForAccountFromCategoryToBook(String accountId) {
    	
    	String where = "account_id" + " =?";
    	String[] whereArgs = {String.valueOf(accountId)};
    	return resolver.delete(CategoryToBook.CONTENT_URI, where, whereArgs);   	
    }

    @Override
    public int deleteAllFromCategoryToBook() {
    	return resolver.delete(CategoryToBook.CONTENT_URI, null,null);
    }

    @Override
    public List<CategoryToBookMapping> getMappingsByCategoryFromCategoryToBook(int categoryId, String accountId) {
    	Uri uri  = CategoryToBook.getCategoryToBookIdUri(categoryId,accountId);
    	Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<CategoryToBookMapping> categoryToBookMappingList = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                	categoryToBookMappingList.add(getCategoryToBookMappingFromCursor(cursor));
                }
            }
            cursor.close();
            return categoryToBookMappingList;
        }
    	    return null;
    }

    private ContentValues getContentValuesFromCategoryToBookMapping(CategoryToBookMapping mapping) {
        ContentValues values = new ContentValues();
        values.put("category_id", mapping.getCategoryId());
        values.put("account_id", mapping.getAccountId());
        values.put("book_Id", mapping.getBookId());
        // The relation column receives the account id value from the mapping.
        values.put("relation", mapping.getAccountId());
        return values;
    }
    private CategoryToBookMapping getCategoryToBookMappingFromCursor(Cursor cursor) {
    	CategoryToBookMapping categoryToBook = new CategoryToBookMapping();
    	categoryToBook.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));
    	categoryToBook.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
        categoryToBook.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
        // Any positive relation value reads back as true; zero, negative or null reads as false.
        int mappingTag = cursor.getInt(cursor.getColumnIndex("relation"));
        if (mappingTag > 0)
            categoryToBook.setRelation(true);
        else
            categoryToBook.setRelation(false);

        return categoryToBook;
    }

    /**
     * BOOKS TABLE RELATED
     */

    @Override
    public List<BookItem> getBookItemsByCategory(Integer categoryId, String accountId) {
        // Builds the list one query per book id; returns null when the category has no books
        // rather than an empty list.
        List<String> bookIds = getBookIdsByCategory(categoryId, accountId);
        if (bookIds != null && !bookIds.isEmpty()) {
            List<BookItem> bookItems = new ArrayList<BookItem>();
            for (String bookId : bookIds) {
                BookItem bookItem = getBookItemFromBooksTable(bookId);
                // A book with no stored row may add null to the result.
                bookItems.add(bookItem);
            }
            return bookItems;
        }
        return null;
    }
    @Override
    public int addPDFBookmarks(List<PdfBookmarkItem> pdfBookmarkItems) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        // A null list is treated like an empty one and yields zero.
        for (int i=0;pdfBookmarkItems != null && i<pdfBookmarkItems.size();i++) {
            PdfBookmarkItem pdfBookmarkItem = pdfBookmarkItems.get(i);
            // Inserts only bookmarks whose server id is not stored yet, so a repeated sync does
            // not create duplicates.
            if(getPDFBookmarkItemForsync(pdfBookmarkItem,0)==null) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(PdfBookmarks.CONTENT_URI);
                final ContentValues contentValues = getContentValuesFromPdfBookmarkItems(pdfBookmarkItem);
                builder.withValues(contentValues);
                ContentProviderOperation mOperation = builder.build();
                operationList.add(mOperation);
            }
        }
        ContentProviderResult[] results = {};
        if (!operationList.isEmpty()) {
            try {
                results = resolver.applyBatch(
                        "com.zendanor.ioffline.db", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
            }
        }
        return results.length;
    }

    @Override
    public int updatePDFBookmark(List<PdfBookmarkItem> pdfBookmarkItems) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        if(pdfBookmarkItems!=null) {
            int size = pdfBookmarkItems.size();
            for (int i = 0; i < size; i++) {
                PdfBookmarkItem pdfBookmarkItem = pdfBookmarkItems.get(i);
                // Updates only bookmarks whose local id already exists; unknown ids are skipped
                // without error.
                if(getPDFBookmarkItemForsync(pdfBookmarkItem,1)!=null) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(PdfBookmarks.CONTENT_URI);
                    final ContentValues contentValues = getContentValuesFromPdfBookmarkItems(pdfBookmarkItem);
                    builder.withValues(contentValues);
                    String selection = ("bookmarkId" + "=?");
                    builder.withSelection(selection, new String[]{String.valueOf(pdfBookmarkItem.getBookmarkId())});
                    ContentProviderOperation mOperation = builder.build();
                    operationList.add(mOperation);
                }
            }
        }
        ContentProviderResult[] results = {};
        if (!operationList.isEmpty()) {
            try {
                results = resolver.applyBatch(
                        "com.zendanor.ioffline.db", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
            }
        }
        return results.length;
    }

    @Override
    public int deletePDFBookmarks(List<PdfBookmarkItem> pdfBookmarkItems) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (int i=0;pdfBookmarkItems != null && i<pdfBookmarkItems.size();i++) {
            PdfBookmarkItem pdfBookmarkItem = pdfBookmarkItems.get(i);
            // The stored row replaces the given item, and the delete then matches on its server
            // id.
            pdfBookmarkItem = getPDFBookmarkItemForsync(pdfBookmarkItem,2);
            if(pdfBookmarkItem != null) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(PdfBookmarks.CONTENT_URI);
                String selection = ("serverId" + "=?");
                builder.withSelection(selection, new String[]{String.valueOf(pdfBookmarkItem.getServerId())});
                ContentProviderOperation mOperation = builder.build();
                operationList.add(mOperation);
            }
        }
        ContentProviderResult[] results = {};
        if (!operationList.isEmpty()) {
            try {
                results = resolver.applyBatch(
                        "com.zendanor.ioffline.db", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
            }
        }

        return results.length;
    }

    /**
     * Looks up one stored bookmark by server id (types 0 and 2) or by local bookmark id (type 1);
     * any other type queries with no selection, so the whole table is read.
     */
    public PdfBookmarkItem getPDFBookmarkItemForsync(PdfBookmarkItem pdfBookmarkItem,int operationsType){
        PdfBookmarkItem pdfBookmarkItemNew = null;
        String selection = null;
        String[] selectionArgs = null;
        switch (operationsType){
            case 0:
                selection =  "serverId" + "=?";
                selectionArgs = new String[]{String.valueOf(pdfBookmarkItem.getServerId())};
                break;
            case 1:
                selection = "bookmarkId" + "=?";
                selectionArgs = new String[]{String.valueOf(pdfBookmarkItem.getBookmarkId())};
                break;
            case 2:
                selection = "serverId" + "=?";
                selectionArgs = new String[]{String.valueOf(pdfBookmarkItem.getServerId())};
                break;
            default:
                break;
        }
        Uri uri  = PdfBookmarks.CONTENT_URI;
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // When several rows match, the last one read wins.
                while (cursor.moveToNext()) {
                    pdfBookmarkItemNew = getPdfBookmarkItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return pdfBookmarkItemNew;
    }

    /**
     * Appends the keyword and its text only when the text is non-empty, so an empty clause leaves
     * the statement without that keyword at all.
     */
    private static void appendClause(StringBuilder s, String name,
                                     String clause) {
        if (!TextUtils.isEmpty(clause)) {
            s.append(name);
            s.append(clause);
        }

    }

    @Override
    public List<Account> sqliteQueryForAccountExpiry(Context context, String currentSystemDate) {
        // Added to the caller's date before comparing, so the date string must hold a plain whole
        // number that Long.parseLong accepts; anything else throws before the query is built.
        final long fiveDaysMillSecs = 432000L;
        String currentSystemDateAffterAddingDays =  (Long.parseLong(currentSystemDate) + fiveDaysMillSecs) + "";
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT accounts.* FROM ");
        sb.append("accounts  INNER JOIN books");
        appendClause(sb, " ON ",  " accounts.accountId = books.account_Id ");
        appendClause(sb, " WHERE ", " books.downloadStatus=1  AND  accounts.isLoggedIn = 1 ");
        appendClause(sb, " GROUP BY ", " accounts.accountId ");
        // Formats the shifted date as a float with a leading space flag, for example 1000000
        // becomes " 1000000.000000", and compares it against each grouped row's subEndDate.
        appendClause(sb, " HAVING ", String.format("books.subEndDate < % f ; ",Float.valueOf(Float.valueOf(currentSystemDateAffterAddingDays))));

        Cursor cursor = null;
        List<Account> accounts = null;
        // Reads the database directly instead of through the resolver, because the join and HAVING
        // clause cannot be expressed as a single provider URI query.
        SQLiteDatabase sqLiteDatabase = SQLLiteHelper.getInstance(context, 11).getReadableDatabase();
        try{
            if (sqLiteDatabase != null) {
                cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    accounts = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Account acc = getAccountFromCursor(cursor);
                        accounts.add(acc);
                    }
                }
                cursor.close();
            }
            // Returns null rather than an empty list when no account matches, so callers must
            // check for null.
            return accounts;
        }catch (Exception e){
            e.printStackTrace();
            // On any failure of the expiry query, falls back to every logged-in account that has a
            // downloaded book, ignoring the date filter entirely.
            return getAllLoggedInAccounts(sqLiteDatabase);
        }
    }

    /**
     * Runs the same join as the expiry query without the HAVING clause; returns null when nothing
     * matches or when the query throws.
     */
    private List<Account> getAllLoggedInAccounts(SQLiteDatabase sqLiteDatabase)
    {
        List<Account> results = null;
        StringBuilder sb = new StringBuilder();
        Cursor cursor = null;
        try {
            sb.append(" SELECT accounts.* FROM ");
            sb.append("accounts  INNER JOIN books");
            appendClause(sb, " ON ", " accounts.accountId = books.account_Id ");
            appendClause(sb, " WHERE ", " books.downloadStatus=1  AND  accounts.isLoggedIn = 1 ");
            appendClause(sb, " GROUP BY ", " accounts.accountId ");
            if (sqLiteDatabase != null) {
                cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    results = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Account acc = getAccountFromCursor(cursor);
                        results.add(acc);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
        }
        return results;
    }

    /**
     * EpubSelectionItem TABLE RELATED
     */
    @Override
    public int addSoldebexBookmark(EpubSelectionItem soldebexBookmarkItem) {
        ContentValues values = getContentValuesFromSoldebexBookmarkItems(soldebexBookmarkItem);
        // Returns the new row id parsed from the inserted URI.
        Uri uri = resolver.insert(EpubSelections.CONTENT_URI, values);
        return (int)ContentUris.parseId(uri);
    }

    @Override
    public int updateSoldebexBookmark(EpubSelectionItem pdfBookmarkItem) {
        ContentValues values = getContentValuesFromSoldebexBookmarkItems(pdfBookmarkItem);
        String where = "selectionId" + " =?";
        String[] whereArgs = {String.valueOf(pdfBookmarkItem.getSelectionId())};
        return resolver.update(EpubSelections.CONTENT_URI, values, where, whereArgs);
    }

    @Override
    public int deleteSoldebexBookmark(Integer selectionId) {
        String where = "selectionId" + "= ?";
        String[] whereArgs = {String.valueOf(selectionId)};
        return resolver.delete(EpubSelections.CONTENT_URI, where, whereArgs);
    }

    @Override
    public List<EpubSelectionItem> getAllSoldebexBookmarksForBook(String bookId) {
        Uri uri = EpubSelections.getEpubBookIdUri(bookId);
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<EpubSelectionItem> epubSelectionItems = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EpubSelectionItem epubSelectionItem = getSoldebexBookmarkItemFromCursor(cursor);
                    // Only rows with selection type 3 are kept; other selection types for the same
                    // book are dropped.
                    if (epubSelectionItem.getSelectionType().compareTo(Integer.valueOf(3)) == 0)
                        epubSelectionItems.add(epubSelectionItem);
                }
            }
            cursor.close();
            return epubSelectionItems;
        }
        return null;
    }

    private ContentValues getContentValuesFromSoldebexBookmarkItems(EpubSelectionItem pdfBookmarkItem) {
        ContentValues values = new ContentValues();
        values.put("selectionId", pdfBookmarkItem.getSelectionId());
        values.put("book_Id", pdfBookmarkItem.getBookId());
        values.put("serverId", pdfBookmarkItem.getServerId());
        values.put("page", pdfBookmarkItem.getPage());
        values.put("pageDisplayNo", pdfBookmarkItem.getPageDisplayNo());
        values.put("pageTag", pdfBookmarkItem.getPageTag());
        values.put("selectionType", pdfBookmarkItem.getSelectionType());
        values.put("selectionCreationDate", pdfBookmarkItem.getSelectionCreationDate());
        values.put("pdfSelectionId", pdfBookmarkItem.getPdfSelectionId());
        values.put("status", pdfBookmarkItem.getStatus());
        values.put("updated", pdfBookmarkItem.getUpdated());
        return values;
    }

    @Override
    public EpubSelectionItem getSoldebexBookMark(String bookId, int cPage) {
        EpubSelectionItem epubSelectionItem = null;
        Uri uri = EpubSelections.CONTENT_URI;
        StringBuilder selection = new StringBuilder();
        selection.append("book_Id");
        selection.append("=?");
        selection.append(" AND ");
        selection.append("page");
        selection.append("=?");
        selection.append(" AND ");
        selection.append("selectionType");
        selection.append("=");
        // The type is written into the SQL as a literal, while book id and page are bound as
        // arguments.
        selection.append(3);
        String[] selectionArgs = {String.valueOf(bookId), String.valueOf(cPage)};
        Cursor cursor = resolver.query(uri, null, String.valueOf(selection), selectionArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // If more than one bookmark matches the page, the last row read is returned.
                    epubSelectionItem = getSoldebexBookmarkItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return epubSelectionItem;
    }

    @Override
    public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookId) {
        Uri uri = EpubSelections.getEpubBookIdUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<EpubSelectionItem> pdfBookmarkItems = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EpubSelectionItem bookItem = getSoldebexBookmarkItemFromCursor(cursor);
                    //Bookmarks
                    if (bookItem.getSelectionType().compareTo(Integer.valueOf(3)) == 0)
                        pdfBookmarkItems.add(bookItem);
                }
            }
            cursor.close();
            return pdfBookmarkItems;
        }
        return null;
    }

    private EpubSelectionItem getSoldebexBookmarkItemFromCursor(Cursor cursor) {
        EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
        epubSelectionItem.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
        epubSelectionItem.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
        epubSelectionItem.setServerId(cursor.getInt(cursor.getColumnIndex("serverId")));
        // The page is read as an integer and widened to float, so any fractional part stored is
        // lost.
        epubSelectionItem.setPage((float) cursor.getInt(cursor.getColumnIndex("page")));
        epubSelectionItem.setPageDisplayNo(cursor.getString(cursor.getColumnIndex("pageDisplayNo")));
        epubSelectionItem.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
        epubSelectionItem.setPageTag(cursor.getString(cursor.getColumnIndex("pageTag")));
        epubSelectionItem.setSelectionCreationDate(cursor.getString(cursor.getColumnIndex("selectionCreationDate")));

        epubSelectionItem.setPdfSelectionId(cursor.getString(cursor.getColumnIndex("pdfSelectionId")));
        int selectionStatus = cursor.getInt(cursor.getColumnIndex("status"));
        // Both branches set status 0, so the stored status value never reaches the item.
        Integer status = 0;
        if (selectionStatus > 0)
            epubSelectionItem.setStatus(status);
        else
            epubSelectionItem.setStatus(status);
        int syncStatus = cursor.getInt(cursor.getColumnIndex("updated"));
        // Both branches set updated to false, whatever the stored value.
        if (syncStatus > 0)
            epubSelectionItem.setUpdated(false);
        else
            epubSelectionItem.setUpdated(false);

        return epubSelectionItem;
    }

    @Override
    public int updatePDFSelection(EpubSelectionItem epubSelectionItem) {
        ContentValues values = getContentValuesFromEpubSelectionItems(epubSelectionItem);
        // Updates by selectionTagId rather than selectionId, so every row sharing that tag is
        // changed.
        String where = "selectionTagId" + " = ?";
        String[] whereArgs = {String.valueOf(epubSelectionItem.getSelectionTagId())};
        return resolver.update(EpubSelections.CONTENT_URI, values, where, whereArgs);
    }
}
