/*
 * Holds the name, columns and creation SQL for a bookmarks table with an autoincrement _id and a
 * non-null text pageno, with static create and upgrade hooks that work on an already open
 * SQLiteDatabase.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BookmarkTable {

    public static final String  TABLE_BOOKMARK = "bookmarks";
    public static final String  COLUMN_ID      = "_id";
    public static final String  COLUMN_PAGE    = "pageno";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table if not exists " + TABLE_BOOKMARK + "(" + COLUMN_ID+ " integer primary key autoincrement, " + COLUMN_PAGE
            + " text not null" + ");";

    public static void onCreate(SQLiteDatabase database)
    {
        // Because of create table if not exists, running this when the table already exists does
        // nothing.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.w(BookmarkTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // Dropping first removes every stored row; the versions passed in are only logged, so each
        // upgrade path ends with an empty table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
        onCreate(database);
    }
} // end bookmark table
