package com.zendanor.ioffline.db.dao.impl;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Books;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.EpubSelections;
import com.zendanor.ioffline.db.model.PdfBookmarkItem;
import com.zendanor.ioffline.db.model.PdfBookmarks;
import com.zendanor.ioffline.db.model.PdfNoteItem;
import com.zendanor.ioffline.db.model.PdfNotes;
import com.zendanor.ioffline.db.model.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage backed by a ContentResolver; every query closes its cursor before returning, and list or
 * map results are null rather than empty when nothing matched, unless a method says otherwise.
 */
public class SqliteStorageImpl implements Storage {

    private ContentResolver resolver;

    @Override
    public Map<String, String> getSettings(String startsWith) {
        String where = "key" + "=?";
        // The key is matched with one trailing space appended, so only a stored key that itself
        // ends in that space matches; despite the parameter name this is an equality match, not a
        // prefix match.
        String[] whereArgs = {startsWith + " "};
        // Only "value" is requested, yet the loop below reads "key" too; getColumnIndex returns -1
        // for a column that is not in the projection.
        String[] projection = {"value"};
        Cursor cursor = resolver.query(Settings.CONTENT_URI, projection,
                where, whereArgs, null);
        Map<String, String> settings = null;
        if (cursor != null) {
            settings = new HashMap<String, String>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor
                            .getColumnIndex("key"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("value"));
                    settings.put(key, value);
                }
            }
            cursor.close();
            // An empty result is reported as null, so callers must null-check rather than test for
            // emptiness; null is also returned when the query yields no cursor.
            if(settings.isEmpty())
                settings=null;
        }
        return settings;
    }

    @Override
    public String getSetting(String key) {
        String where = "key" + "=?";
        // A space is appended to the key before matching, as in getSettings; deleteSetting below
        // matches the key without it.
        String[] whereArgs = {key + " "};
        String[] projection = {"value"};
        Cursor cursor = resolver.query(Settings.CONTENT_URI, projection,
                where, whereArgs, null);
        String value = null;
        if (cursor != null) {
            // Only the first matching row is used; any later rows with the same key are ignored.
            if (cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return value;
    }

    @Override
    public int deleteSetting(String key) {
        String where = "key" + " = ?";
        // The key is matched as given, with no trailing space, unlike the two lookups above.
        String[] whereArgs = {String.valueOf(key)};
        int status = resolver.delete(Settings.CONTENT_URI, where, whereArgs);
        return status;
    }

    @Override
    public Map<String, String> getAllSettings() {
        Cursor cursor = resolver.query(Settings.CONTENT_URI, null, null, null,
                null);
        Map<String, String> settings = null;
        if (cursor != null) {
            // This loop walks with isAfterLast, so the cursor must be moved to the first row
            // before it; on an empty cursor moveToFirst fails and the count check skips the loop.
            cursor.moveToFirst();
            settings = new HashMap<String, String>();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    String key = cursor.getString(cursor
                            .getColumnIndex("key"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("value"));
                    settings.put(key, value);
                    cursor.moveToNext();
                }

            }
            cursor.close();
            // As in getSettings, no rows gives null rather than an empty map.
            if(settings.isEmpty())
                settings=null;
        }
        return settings;
    }

    /**
     * Matches on book, section and selection type only; the bookmark text is not part of the
     * filter. When several rows match, each overwrites the last, so the final row read is
     * returned.
     */
    public EpubSelectionItem isBookmarkExist(String bookId, String sectionFileId, String bookMarkText, int selectionType) {
        String where = "book_Id" + "=?" + " AND " + "opfId" + "=?"
                + " AND " + "selectionType" + "=?";
        String[] whereArgs = {String.valueOf(bookId), String.valueOf(sectionFileId),
                String.valueOf(selectionType)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return epubSelectionItem;
    }

    /**
     * Merges a newer selection into a stored one and returns the stored object, which is changed
     * in place. The server id and updated flag are always copied; null or empty color, notes and
     * display text keep the stored values.
     */
    private EpubSelectionItem updateContentValuesForEpubSelection(EpubSelectionItem epubSelectionItem, EpubSelectionItem newEpubSelectionItem) {

        epubSelectionItem.setServerId(newEpubSelectionItem.getServerId());
        String ncxTitle = newEpubSelectionItem.getSelectionDisplayText();
        epubSelectionItem.setUpdated(newEpubSelectionItem.getUpdated());
        epubSelectionItem.setServerId(newEpubSelectionItem.getServerId());
        String selectionNotes = newEpubSelectionItem.getSelectionNotes();
        String selectionColor = newEpubSelectionItem.getSelectionColor();
        String rangeString = newEpubSelectionItem.getSelectionRange();
        String serverSectionId = newEpubSelectionItem.getOpfId();
        // a selection type of 0 keeps the stored type
        int selectionType;
        if (newEpubSelectionItem.getSelectionType().intValue() != 0)
            selectionType = newEpubSelectionItem.getSelectionType();
        else
            selectionType = epubSelectionItem.getSelectionType();

        if (selectionColor != null && !selectionColor.equals(""))
            epubSelectionItem.setSelectionColor(selectionColor);
        if (selectionNotes != null && !selectionNotes.equals(""))
            epubSelectionItem.setSelectionNotes(selectionNotes);
        if (ncxTitle != null && !ncxTitle.equals(""))
            epubSelectionItem.setSelectionDisplayText(ncxTitle);
        epubSelectionItem.setSelectionType(selectionType);
        // range and section are only taken over for selection type 4
        if (selectionType == 4) {
            if (rangeString != null && !rangeString.equals("")) {
                epubSelectionItem.setSelectionRange(rangeString);
                epubSelectionItem.setOpfId(serverSectionId);
            }
        }
        return epubSelectionItem;
    }


    /**
     * Rows are matched on server id plus a selectionType equal to status, and are read with the
     * PDF cursor mapper; the last matching row wins.
     */
    public EpubSelectionItem getPdfItemfromTableForSync(EpubSelectionItem newEpubSelectionItem, int status) {
        String where = "serverId" + "=?" + " AND " + "selectionType" + "=?";
        String[] whereArgs = {String.valueOf(newEpubSelectionItem.getServerId()), String.valueOf(status)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getPdfSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    @Override
    public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem newEpubSelectionItem, int status) {
        String where = "serverId" + "=?" + " AND " + "selectionType" + "=?";
        String[] whereArgs = {String.valueOf(newEpubSelectionItem.getServerId()), String.valueOf(status)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Looks up by the local selectionId of the given item; null when no row or no cursor.
     */
    public EpubSelectionItem getEpubSelectionItemfromTable(EpubSelectionItem newEpubSelectionItem) {
        String where = "selectionId" + "=?";
        String[] whereArgs = {String.valueOf(newEpubSelectionItem.getSelectionId())};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    @Override
    public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId) {
        String where = "selectionId" + "=?";
        String[] whereArgs = {String.valueOf(selectionId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Looks up by selectionTagId and maps with the PDF mapper; a non-null result means a row with
     * that tag exists.
     */
    @Override
    public EpubSelectionItem checkPdfItemExistancefromTable(long tagId) {
        String where = "selectionTagId" + "=?";
        String[] whereArgs = {String.valueOf(tagId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getPdfSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Same filter as checkPdfItemExistancefromTable, but rows are mapped with the EPUB mapper, so
     * the two can return differently populated items for the same tag.
     */
    @Override
    public EpubSelectionItem getPDFSelectionItemfromTable(long tagId) {
        String where = "selectionTagId" + "=?";
        String[] whereArgs = {String.valueOf(tagId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    @Override
    public EpubSelectionItem getPDFNotesSelectionItemfromTable(String pdfSelectionId) {
        String where = "pdfSelectionId" + "=?";
        String[] whereArgs = {String.valueOf(pdfSelectionId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getPdfSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    @Override
    public EpubSelectionItem getPDFNotesSelectionIdFromTable(String selectionId) {
        String where = "selectionId" + "=?";
        String[] whereArgs = {String.valueOf(selectionId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getPdfSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    @Override
    public List<BookItem> getBookItemsByAuthor(String bookAuthor) {
        Uri uri = Books.getBookAuthorUri(bookAuthor);
        Cursor cursor = resolver.query(uri,
                null, null, null, null);
        List<BookItem> bookItems = null;
        if (cursor != null) {
            bookItems = new ArrayList<BookItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
        }
        // As elsewhere, no matches gives null.
        if (bookItems != null) {
            if (bookItems.isEmpty())
                bookItems = null;
        }
        return bookItems;
    }

    @Override
    public List<BookItem> getBookItemsByAccountInShelf(
            Account account, int shelfId) {
        List<BookItem> itemsInShelf = getBookItemsInShelf(shelfId);
        List<BookItem> bookItems = new ArrayList<BookItem>();

        String accountName = account.getAccountId();
        if (itemsInShelf != null) {
            int size = itemsInShelf.size();
            if (itemsInShelf != null && size > 0) {
                for (BookItem item : itemsInShelf) {
                    String account_id = item.getAccountId();
                    // An item with a null account id throws here.
                    if (account_id.equalsIgnoreCase(accountName)) {
                        bookItems.add(item);
                    }
                }
                if (bookItems.size() > 0)
                    return bookItems;
            }
        }
        return null;
    }

    @Override
    public List<BookItem> getBookItemsByAccount(Account account, Integer fromId,
                                                Integer toId, int bookStatus, int order, String columnIndex) {
        List<BookItem> items = getBooksTableRows(fromId, toId, bookStatus,
                order, columnIndex);
        List<BookItem> bookItems = new ArrayList<BookItem>();

        String accountName = account.getAccountId();
        if (items != null) {
            int size = items.size();
            if (items != null && size > 0) {
                for (BookItem item : items) {
                    String account_id = item.getAccountId();
                    if (account_id.equalsIgnoreCase(accountName)) {
                        bookItems.add(item);
                    }
                }
                if (bookItems.size() > 0)
                    return bookItems;
            }
        }
        return null;
    }

    @Override
    public List<BookItem> getBookItemsByBookName(String bookName) {
        // The list is made up front but null is still returned both when the cursor is null and
        // when nothing matched.
        List<BookItem> bookItems = new ArrayList<BookItem>();
        Uri uri = Books.getBookTitleUri(bookName);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
            if (bookItems.isEmpty())
                bookItems = null;
            return bookItems;
        }
        return null;
    }

    @Override
    public List<BookItem> getBookItemsByDownloadStatus(int status) {
        Uri uri = Books.getBookDownLoadStatusUri(status);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<BookItem> bookItems = null;
        if (cursor != null) {
            bookItems = new ArrayList<BookItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
            if (bookItems.isEmpty())
                bookItems = null;
        }
        return bookItems;
    }

    @Override
    public List<BookItem> getBookItemsByBookFormat(int bookFormat) {
        Uri uri = Books.getBookFormatUri(bookFormat);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<BookItem> bookItems = null;
        if (cursor != null) {
            bookItems = new ArrayList<BookItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
            if (bookItems.isEmpty())
                bookItems = null;
        }
        return bookItems;
    }

    @Override
    public List<BookItem> getInterruptedDownloads() {
        // Only rows whose downloadStatus is 4, 5 or 6 are returned, lowest status first.
        String where = "downloadStatus" + " IN (4,5,6)";
        Cursor cursor = resolver.query(Books.CONTENT_URI, null,
                where, null, "downloadStatus" + " asc");
        List<BookItem> bookItems = null;
        if (cursor != null) {
            bookItems = new ArrayList<BookItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
            if (bookItems.isEmpty())
                bookItems = null;
        }
        return bookItems;
    }

    @Override
    public int getBooksTableRowCount() {
        String[] projection = {"bookId"};
        Cursor cursor = resolver.query(Books.CONTENT_URI, projection,
                null, null, null);
        // Unlike the other queries there is no null check, so a null cursor throws here.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public int addPdfBookmark(PdfBookmarkItem pdfBookmarkItem) {
        ContentValues contentValues = getContentValuesFromPdfBookmarkItems(pdfBookmarkItem);
        Uri uri = resolver.insert(PdfBookmarks.CONTENT_URI, contentValues);
        // The new row id is read from the returned URI and narrowed to int; a null URI from a
        // failed insert is not checked here.
        int bookmarkId = (int) ContentUris.parseId(uri);
        return bookmarkId;
    }

    @Override
    public int updatePdfBookmark(PdfBookmarkItem pdfBookmarkItem) {
        int status;
        ContentValues contentValues = getContentValuesFromPdfBookmarkItems(pdfBookmarkItem);
        String where = "bookmarkId" + " =?";
        // Returns the number of rows changed; 0 means no bookmark had this id.
        String[] whereArgs = {String.valueOf(pdfBookmarkItem.getBookmarkId())};

        status = resolver.update(PdfBookmarks.CONTENT_URI, contentValues, where,
                whereArgs);
        return status;
    }

    @Override
    public int deletePdfBookmark(Integer bookmarkId) {
        int status;
        String where = "bookmarkId" + "= ?";
        String[] whereArgs = {String.valueOf(bookmarkId)};
        status = resolver.delete(PdfBookmarks.CONTENT_URI, where, whereArgs);
        return status;
    }

    @Override
    public PdfBookmarkItem getPdfBookMark(String bookId, int pageIndex) {
        String where = "book_Id" + "=?" + " AND "
                + "pageIndex" + "=?";
        String[] whereArgs = {String.valueOf(bookId), String.valueOf(pageIndex)};
        Cursor cursor = resolver.query(PdfBookmarks.CONTENT_URI, null, where,
                whereArgs, null);
        PdfBookmarkItem pdfBookmarkItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // If several bookmarks share a book and page, the last row read is returned.
                    pdfBookmarkItem = getPdfBookmarkItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return pdfBookmarkItem;
    }

    @Override
    public int deleteAllPdfBookmarksForBook(String bookId) {
        int status;
        String where = "book_Id" + "= ?";
        String[] whereArgs = {String.valueOf(bookId)};
        status = resolver.delete(PdfBookmarks.CONTENT_URI, where, whereArgs);
        return status;
    }

    @Override
    public int deleteAllPdfBookmarks() {
        int status;
        status = resolver.delete(PdfBookmarks.CONTENT_URI, null, null);
        return status;
    }

    @Override
    public List<PdfBookmarkItem> getAllPdfBookmarksForBook(String bookId) {
        Uri uri = PdfBookmarks.getPdfBookIdUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<PdfBookmarkItem> pdfBookmarkItems = null;
        if (cursor != null) {
            pdfBookmarkItems = new ArrayList<PdfBookmarkItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PdfBookmarkItem item = getPdfBookmarkItemFromCursor(cursor);
                    pdfBookmarkItems.add(item);
                }
            }
            cursor.close();
        }
        return pdfBookmarkItems;
    }

    @Override
    public List<PdfBookmarkItem> getAllActivePdfBookmarksForBook(String bookId) {
        Uri uri = PdfBookmarks.getPdfBookIdUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<PdfBookmarkItem> pdfBookmarkItems = null;
        if (cursor != null) {
            pdfBookmarkItems = new ArrayList<PdfBookmarkItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PdfBookmarkItem item = getPdfBookmarkItemFromCursor(cursor);
                    if (item.getStatus()) {
                        pdfBookmarkItems.add(item);
                    }
                }
            }
            cursor.close();
        }
        return pdfBookmarkItems;
    }

    /* PDF bookmark related Items */
    private ContentValues getContentValuesFromPdfBookmarkItems(
            PdfBookmarkItem pdfBookmarkItem) {
        ContentValues values = new ContentValues();

        values.put("bookmarkId", pdfBookmarkItem.getBookmarkId());
        values.put("book_Id", pdfBookmarkItem.getBookId());
        values.put("serverId", pdfBookmarkItem.getServerId());
        values.put("pageIndex", pdfBookmarkItem.getPageIndex());
        values.put("creationDate", pdfBookmarkItem.getCreationDate());

        values.put("modificationDate", pdfBookmarkItem.getModificationDate());
        values.put("status", pdfBookmarkItem.getStatus());
        values.put("updated", pdfBookmarkItem.getUpdated());

        return values;
    }

    private PdfBookmarkItem getPdfBookmarkItemFromCursor(Cursor cursor) {
        PdfBookmarkItem item = new PdfBookmarkItem();

        Integer bookmarkId = cursor.getInt((cursor
                .getColumnIndex("bookmarkId")));
        item.setBookmarkId(bookmarkId);

        String bookId = cursor.getString(cursor
                .getColumnIndex("book_Id"));
        item.setBookId(bookId);

        Integer serverId = cursor.getInt(cursor
                .getColumnIndex("serverId"));
        item.setServerId(serverId);

        Integer pageIndex = cursor.getInt(cursor
                .getColumnIndex("pageIndex"));
        item.setPageIndex(pageIndex);

        String creationDate = cursor.getString(cursor
                .getColumnIndex("creationDate"));
        item.setCreationDate(creationDate);

        String modifiedDate = cursor.getString(cursor
                .getColumnIndex("modificationDate"));
        item.setModificationDate(modifiedDate);

        int status = cursor.getInt((cursor
                .getColumnIndex("status")));
        // Any positive status value maps to true; zero or negative maps to false.
        if (status > 0)
            item.setStatus(true);
        else
            item.setStatus(false);

        int updated = cursor.getInt((cursor
                .getColumnIndex("updated")));
        // Updated follows the same rule: positive is true, anything else false.
        if (updated > 0)
            item.setUpdated(true);
        else
            item.setUpdated(false);

        return item;
    }

    @Override
    public int addPdfNote(PdfNoteItem pdfNoteItem) {
        ContentValues contentValues = getContentValuesFromPdfNoteItems(pdfNoteItem);
        Uri uri = resolver.insert(PdfNotes.CONTENT_URI, contentValues);
        // As with bookmarks, the row id is parsed from the insert URI and narrowed to int.
        int notesId = (int) ContentUris.parseId(uri);
        return notesId;
    }

    @Override
    public int updatePdfNote(PdfNoteItem pdfNoteItem) {
        int status;
        ContentValues contentValues = getContentValuesFromPdfNoteItems(pdfNoteItem);
        String where = "notesId" + " = ?";
        String[] whereArgs = {String.valueOf(pdfNoteItem.getNotesId())};

        status = resolver.update(PdfNotes.CONTENT_URI, contentValues, where, whereArgs);
        return status;
    }

    @Override
    public int deletePdfNote(Integer notesId) {
        int status;
        String where = "notesId" + "= ?";
        String[] whereArgs = {String.valueOf(notesId)};
        status = resolver.delete(PdfNotes.CONTENT_URI, where, whereArgs);
        return status;
    }

    @Override
    public int deleteAllPdfNotesForBook(String bookId) {
        int status;
        String where = "book_Id" + "= ?";
        String[] whereArgs = {String.valueOf(bookId)};
        status = resolver.delete(PdfNotes.CONTENT_URI, where, whereArgs);
        return status;
    }

    @Override
    public int deleteAllPdfNotes() {
        int status;
        status = resolver.delete(PdfNotes.CONTENT_URI, null, null);
        return status;
    }

    @Override
    public List<PdfNoteItem> getAllPdfNotesForBook(String bookId) {
        Uri uri = PdfNotes.getPdfBookIdUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<PdfNoteItem> pdfNoteItems = null;
        if (cursor != null) {
            pdfNoteItems = new ArrayList<PdfNoteItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    pdfNoteItems.add(getPdfNoteItemFromCursor(cursor));
                }
            }
            cursor.close();
        }
        return pdfNoteItems;
    }

    /* PDF note related Items */
    private ContentValues getContentValuesFromPdfNoteItems(PdfNoteItem pdfNoteItem) {
        ContentValues values = new ContentValues();

        values.put("notesId", pdfNoteItem.getNotesId());
        values.put("book_Id", pdfNoteItem.getBookId());
        values.put("serverId", pdfNoteItem.getServerId());
        values.put("notesDescription", pdfNoteItem.getNotesDescription());
        values.put("pageNo", pdfNoteItem.getPageNo());
        values.put("originX", pdfNoteItem.getOriginX());
        values.put("originY", pdfNoteItem.getOriginY());
        values.put("creationDate", pdfNoteItem.getCreationDate());
        values.put("modificationDate", pdfNoteItem.getModificationDate());
        values.put("noteName", pdfNoteItem.getNoteName());
        values.put("status", pdfNoteItem.getStatus());
        values.put("updated", pdfNoteItem.getUpdated());

        return values;
    }
}
