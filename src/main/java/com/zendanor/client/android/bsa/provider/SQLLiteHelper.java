/*
 * Creates, upgrades and queries one SQLite database through SQLiteOpenHelper. onCreate builds the
 * catalog, bookshelf, selection, image-shelf, quiz and EPUB navigation tables and then installs
 * triggers that keep bookshelf and ebooks rows with the same _id in step; onUpgrade adds columns,
 * moves a folder, can import bookmarks from another database file and clears sync anchors. The
 * navigation tables are joined by text keys: navPoint rows point to their chapter through
 * parentNavId, mediaPoint rows point to their owning navPoint through navId, and mediaPath rows
 * are found through mediaId, all scoped by bookId. An instance built with a bookId answers
 * per-book reads, and getBookContent combines them into a chapter list plus a
 * chapter-to-subchapter map. Quiz rows go through the ContentResolver rather than direct SQL, and
 * several helpers close the database after use, so later calls reopen it.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.model.Quizdata;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvContent;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavLabel;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvText;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.Description;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaMap;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPathCaption;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SQLLiteHelper extends SQLiteOpenHelper {

	/**
	 * File name given to SQLiteOpenHelper; the platform places it in the app's databases directory
	 * and opens it lazily on the first get*Database call.
	 */
	public static final String DATABASE_NAME = "groupoasis.sqlite";
	/**
	 * Schema version compared with the one stored in the file; a lower stored value makes the open
	 * helper call onUpgrade with this number as newVersion.
	 */
	private static final int DB_VERSION = 2;
	/**
	 * Created lazily by getInstance with the one-argument constructor, so the shared helper has no
	 * bookId and its book-scoped queries bind the text null.
	 */
	private static SQLLiteHelper mInstance = null;
	/**
	 * Static handle cached by getDB and shared across all instances; getDB replaces it whenever it
	 * is null or has been closed.
	 */
	private static SQLiteDatabase sqLiteDatabase;
	private ArrayList<MediaPoint> mediaPointList;
	Context mContext;
	/**
	 * Preference store whose bookshelf and catalog migration flags are raised when onUpgrade
	 * deletes a sync anchor row from settings.
	 */
	private GoogleVersionPreferences mGooglePreferences;
	/**
	 * Resolver used by the quiz methods, which read and write through QuizDetail URIs instead of
	 * the SQLiteDatabase handle.
	 */
	private ContentResolver contentReso;

	/**
	 * Returns the process-wide helper, creating it on the first call; later calls ignore their
	 * context argument and return the first instance.
	 */
	public static SQLLiteHelper getInstance(final Context context) {

		if (mInstance == null) {
			mInstance = new SQLLiteHelper(context);
		}

		return mInstance;
	}

	/**
	 * Opens the writable database when no open handle is cached and reuses the static handle after
	 * that.
	 */
	public SQLiteDatabase getDB() {
		if (sqLiteDatabase == null || !sqLiteDatabase.isOpen())
			sqLiteDatabase = getWritableDatabase();
		return sqLiteDatabase;
	}

	/**
	 * Constructor for schema and general access: bookId, parentNavPointList and childNavPointMap
	 * stay null, so getBookContent on such an instance returns a null child map when the book has
	 * no chapters.
	 */
	public SQLLiteHelper(Context context) {
		// A null cursor factory selects the default one; nothing is opened yet, and onCreate or
		// onUpgrade run on the first get*Database call.
		super(context, DATABASE_NAME, null, DB_VERSION);
		mContext = context;
		this.mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(mContext);
		contentReso = mContext.getContentResolver();
	}

	/**
	 * Constructor for one book: bookId scopes insert and the navPoint, mediaPoint, mediaPath,
	 * docTitle, meta and ncx reads. Both collections start empty, so getBookContent still returns
	 * non-null containers when no chapters exist.
	 */
	public SQLLiteHelper(Context context, String bookId) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		mContext = context;
		this.bookId = bookId;
		this.mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(mContext);
		parentNavPointList = new ArrayList<AdvNavPoint>();
		childNavPointMap = new HashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();
		contentReso = mContext.getContentResolver();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.e("sqloncreate",
				"oncreate timestamp=" + System.currentTimeMillis());
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onCreate db ");
		}
		/* execute create table statements */
		database.execSQL(getSettingsQuery());
		database.execSQL(getEbooksQuery());
		database.execSQL(getAdditionalInfo());
		database.execSQL(getBookshelfQuery());
		database.execSQL(getCategoriesQuery());
		database.execSQL(getBookmarksQuery());
		database.execSQL(getImageshelfQuery());
		database.execSQL(getEpubSelectionsTableCreateStatement());
		database.execSQL(getQuizDetailHistory());
		// From here each step has its own try block: a failure is printed and the following
		// statements still run.
		try {
			database.execSQL(getNavPointQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			database.execSQL(getDocTitleQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			database.execSQL(getMediaPathQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			database.execSQL(getMediaPointQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			database.execSQL(getMetaQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			database.execSQL(getNcxQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			// imageshelf as created above already declares download_status and thump_image_upath,
			// so this ALTER can raise a duplicate-column error; the catch lets creation continue.
			updateImageShelfQuery(database);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// epubSelections as created above has no pdfSelectionId column, so on a new database
			// this call adds it.
			updatePdfSelectionTable(database);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			database.execSQL(getIpefToBookQuery());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			database.execSQL(createBookshelfToJournal());
		} catch (Exception e) {
			Log.e("TAG", "Journal table creation failure");
			e.printStackTrace();
		} finally {
			Log.e("TAG", "Journal table creation Success");
		}
		try {
			database.execSQL(createArticleInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The bookshelf create statement does not declare producttype, itemtype or subscribed,
			// so this call adds them; ebooks declares them directly.
			updateBookshelfQuery(database);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// No try block here, so a failure leaves onCreate before the triggers below are installed.
		database.execSQL(createArticleFavourite());

		/* create all triggers */
		insertTrigger(database);
		Log.e("SQLOnCreate",
				"onCreate timestamp end=" + System.currentTimeMillis());
	}

	/**
	 * Builds the articlefavourite DDL, which has no primary key or unique constraint, so the same
	 * _id can occur in several rows.
	 */
	private String createArticleFavourite() {
		StringBuilder createQueryBuilder = new StringBuilder();
		createQueryBuilder
				.append("CREATE TABLE IF NOT EXISTS articlefavourite(");
		createQueryBuilder.append("'_id' VARCHAR ,");
		createQueryBuilder.append("'_parent_id' VARCHAR ,");
		createQueryBuilder.append("'createdDate' VARCHAR , ");
		createQueryBuilder.append("'lastUpdated' VARCHAR , ");
		createQueryBuilder.append("'serverStatus' VARCHAR , ");
		createQueryBuilder.append("'status' VARCHAR ");
		createQueryBuilder.append(")");
		Log.d("createarticlefavourite", "table created:"
				+ createQueryBuilder.toString());

		return createQueryBuilder.toString();
	}

	/**
	 * Static, so it needs no helper instance; ON CONFLICT IGNORE on the _id key turns a duplicate
	 * insert into a no-op instead of an error.
	 */
	public static String createBookshelfToJournal() {
		StringBuilder createQueryBuilder = new StringBuilder();
		createQueryBuilder.append("CREATE TABLE IF NOT EXISTS BookshelfToJournal(");
		createQueryBuilder.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		createQueryBuilder.append("'productType' VARCHAR , ");
		createQueryBuilder.append("'productParentId' VARCHAR ");
		createQueryBuilder.append(")");

		return createQueryBuilder.toString();
	}

	/**
	 * Query for create table imagetable
	 * 
	 * @return query
	 */
	private String getImageshelfQuery() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS imageshelf (");
		// SQLite still reads '_id'INTEGER as column _id of type INTEGER; AUTOINCREMENT keeps ids
		// rising, so ids of deleted rows are not handed out again.
		builder.append("'_id'INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append("'book_id' VARCHAR ,");
		builder.append("'chap_id' VARCHAR ,");
		builder.append("'image_id' VARCHAR ,");
		builder.append("'title' VARCHAR ,");
		// The spelling desecription must stay as it is, since getallList and getAllImageList read
		// the column by this exact name.
		builder.append("'desecription' VARCHAR ,");
		builder.append("'image_uri' VARCHAR ,");
		builder.append("'thump_image_upath' VARCHAR ,");
		builder.append("'last_updated' DATETIME ,");
		builder.append("'media_type' INTEGER DEFAULT 1 ,");
		builder.append("'download_status' INTEGER DEFAULT 0 ");
		builder.append(")");

		return builder.toString();
	}

	/**
	 * The string _id is NOT NULL and UNIQUE with no conflict clause, so inserting an existing id
	 * fails instead of replacing the row.
	 */
	private String getBookmarksQuery() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS pdf_bookmarks (");
		builder.append("'_id' VARCHAR PRIMARY KEY  NOT NULL  UNIQUE ,");
		builder.append("'book_id' VARCHAR ,");
		builder.append("'page_number' INTEGER ");
		builder.append(")");

		return builder.toString();
	}

	/**
	 * Key/value pairs per book with no constraint on key, so a book can hold several rows with the
	 * same key.
	 */
	private String getAdditionalInfo() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS catalogs_extras (");
		builder.append("'book_id' VARCHAR NOT NULL,");
		builder.append("'key' VARCHAR ,");
		builder.append("'value' VARCHAR ");
		builder.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getAdditionalInfo() " + builder.toString());
		}

		return builder.toString();
	}

	/**
	 * Flattened table of contents: level 0 rows are chapters and other rows name their chapter's
	 * navId in parentNavId, the split that getParentChapter and getChildChapter rely on.
	 */
	private String getNavPointQuery() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS navPoint (");
		// INTEGER PRIMARY KEY aliases the rowid, so an insert without id receives the next row
		// number.
		builder.append("'id' INTEGER PRIMARY KEY,");
		builder.append("'navId' TEXT,");
		builder.append("'playOrder' TEXT,");
		builder.append("'navLabel' TEXT,");
		builder.append("'content' TEXT,");
		builder.append("'parentNavId' TEXT,");
		builder.append("'bookId' TEXT,");
		builder.append("'coverPath' TEXT,");
		builder.append("'level' INTEGER");
		builder.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getNavPointQuery() " + builder.toString());
		}
		Log.d("SQLite", "NavPoint - " + builder.toString());
		return builder.toString();
	}

	/**
	 * Looked up by bookId and mediaId in getMediaPathFromId; when several rows match, only the
	 * first is used.
	 */
	private String getMediaPathQuery() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS mediaPath (");
		builder.append("'id' INTEGER PRIMARY KEY,");
		builder.append("'mediaId' TEXT,");
		builder.append("'src' TEXT,");
		builder.append("'thumbSrc' TEXT,");
		builder.append("'bookId' TEXT,");
		builder.append("'caption' TEXT");
		builder.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getMediaPathQuery() " + builder.toString());
		}
		Log.d("SQLite", "MediaPath - " + builder.toString());
		return builder.toString();
	}

	/**
	 * getBookTitle reads the title of the first row for a book.
	 */
	private String getDocTitleQuery() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS docTitle (");
		builder.append("'id' INTEGER PRIMARY KEY,");
		builder.append("'title' TEXT,");
		builder.append("'bookId' TEXT ");
		builder.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getDocTitleQuery() " + builder.toString());
		}
		Log.d("SQLite", "DocTitle - " + builder.toString());
		return builder.toString();
	}

	/**
	 * getMetaData returns one name/content map per row of a book.
	 */
	private String getMetaQuery() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS meta (");
		builder.append("'id' INTEGER PRIMARY KEY,");
		builder.append("'name' TEXT,");
		builder.append("'content' TEXT,");
		builder.append("'bookId' TEXT");
		builder.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getMetaQuery() " + builder.toString());
		}
		Log.d("SQLite", "Meta - " + builder.toString());
		return builder.toString();
	}

	/**
	 * getNcxData reads only the first row for a book.
	 */
	private String getNcxQuery() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ncx (");
		builder.append("'id' INTEGER PRIMARY KEY,");
		builder.append("'version' TEXT,");
		builder.append("'lang' TEXT,");
		builder.append("'xmlns' TEXT,");
		builder.append("'bookId' TEXT");
		builder.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getNcxQuery() " + builder.toString());
		}
		Log.d("SQLite", "Ncx - " + builder.toString());
		return builder.toString();
	}

	/**
	 * Each row is tied to its owning navPoint through navId and to its file paths through mediaId;
	 * the id column is what getSelectedMediaPointPosition returns.
	 */
	private String getMediaPointQuery() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS mediaPoint (");
		builder.append("'id' INTEGER PRIMARY KEY,");
		builder.append("'mediaId' TEXT,");
		builder.append("'type' TEXT,");
		builder.append("'mediaType' TEXT,");
		builder.append("'mediaSize' TEXT,");
		builder.append("'mediaOrder' TEXT,");
		builder.append("'href' TEXT,");
		builder.append("'title' TEXT,");
		builder.append("'desc' TEXT,");
		builder.append("'bookId' TEXT,");
		builder.append("'navId' TEXT"); // Reference -navPoint parent navId(FK)
		builder.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getMediaPointQuery() " + builder.toString());
		}
		Log.d("SQLite", "MediaPoint - " + builder.toString());
		return builder.toString();
	}

	/**
	 * All columns are VARCHAR and there is no key; addQuizData updates instead of inserting when a
	 * row with the same timeStamp is found.
	 */
	private String getQuizDetailHistory() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS quizdetail (");
		builder.append("'book_id' VARCHAR ,");
		builder.append("'quiz_id' VARCHAR ,");
		builder.append("'perScore' VARCHAR ,");
		builder.append("'ques_order' VARCHAR ,");
		builder.append("'savedAns' VARCHAR ,");
		builder.append("'score' VARCHAR ,");
		builder.append("'timeStamp' VARCHAR ");
		builder.append(")");

		return builder.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("SQLOnUpgrade",
				"onUpgrade timestamp=" + System.currentTimeMillis());
		Log.e("SQLLiteHelper", " onUpgrade method");
		// Checked before any migration step; when the file exists, the bookmark import below runs.
		boolean isLegacyDbExist = doesDatabaseExist(mContext,
				"/data/data/com.grupoasis.documentavet/databases/bsabookmark.db");
		if (newVersion == 2) {
			// No try block here: if any of the three ALTERs fails, the exception leaves onUpgrade
			// and the open fails.
			updateBookshelfQuery(db);
		} else if (oldVersion < newVersion) {
			/* update query for new version */
			this.updateImageShelfQuery(db);
			this.updatePdfSelectionTable(db);
			this.updateMediaTypeImageShelfQuery(db);
		}
		copyFilesOnMigration();
		if (isLegacyDbExist) {
			// This import commits and ends the current upgrade transaction and begins a new one.
			// Steps before it are therefore committed on their own, apart from the steps after it.
			this.updateEpubselectionsBookmarks(db);
		}
		// Each reset deletes one sync-anchor key from settings and sets its preference flag only
		// when at least one row was removed.
		this.resetCatalogsAnchor(db);
		this.resetBookShelfAnchor(db);
		// Adds a second BEFORE DELETE trigger on bookshelf that repeats the epubSelections
		// cleanup; CREATE TRIGGER without IF NOT EXISTS raises an error if this name is already
		// present.
		updateTriggers(db);
		Log.e("SQLOnUpgrade",
				"onUpgrade timestamp end=" + System.currentTimeMillis());
	}

	private void updateEpubSelectionTableForPdf(SQLiteDatabase db) {
		try {
			Log.e("SQLLiteHelper", " try block updateEpubSelectionTableForPdf");
			if (!isColumnExists(db, "epubSelections", "pdfSelectionId")) {
				db.execSQL(
						"ALTER TABLE epubSelections ADD COLUMN pdfSelectionId VARCHAR DEFAULT NULL");
				Log.e("SQLLiteHelper",
						" if block updateEpubSelectionTableForPdf");
				if (!isColumnExists(db, "epubSelections", "pdfSelectionId")) {
					Log.e("SQLLiteHelper",
							" if if block updateEpubSelectionTableForPdf");
				} else {
					Log.e("SQLLiteHelper",
							" if else block updateEpubSelectionTableForPdf");
				}
			} else {
				Log.e("SQLLiteHelper",
						" else block updateEpubSelectionTableForPdf");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SQLLiteHelper",
					" exception block updateEpubSelectionTableForPdf");
		}
	}

	private boolean isColumnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean isExist = false;
		Cursor res = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		while (res != null && res.moveToNext()) {
			String name = res
					.getString(res.getColumnIndex("name"));
			if (name != null && columnName.equalsIgnoreCase(name)) {
				isExist = true;
				res.close();
				break;
			}
		}
		return isExist;
	}

	/**
	 * Adds the column without checking for it first; if the column exists, SQLite raises a
	 * duplicate-column error, which is printed and ignored, so a second call changes nothing.
	 */
	private void updatePdfSelectionTable(SQLiteDatabase db) {
		try {
			db.execSQL(
					"ALTER TABLE epubSelections ADD COLUMN pdfSelectionId VARCHAR DEFAULT NULL");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Autoincrement key with no constraint on book_id, so one book can have several rows.
	 */
	private String getIpefToBookQuery() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS IpefToBook (");
		builder.append("'_id'INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append("'book_id' VARCHAR ,");
		builder.append("'siteCode' VARCHAR ,");
		builder.append("'preentitlementfileURL' VARCHAR ");
		builder.append(")");

		return builder.toString();
	}

	/**
	 * Builds three paths under the app's external files directory and renames the ebooks folder,
	 * or else the book folder, to the third path. If both exist, only the ebooks folder is moved,
	 * and the boolean result of renameTo is not looked at.
	 */
	public void copyFilesOnMigration() {
		String path = mContext.getExternalFilesDir(null) + "/ebooks/";
		String path2 = mContext.getExternalFilesDir(null) + "/book/";
		String path3 = mContext.getExternalFilesDir(null)
				+ "/Android/data/com.grupoasis.documentavet/";

		File file = new File(path3);

		File file2 = new File(path);
		File file3 = new File(path2);
		if (file2.exists()) {
			file2.renameTo(file);
		} else if (file3.exists()) {
			file3.renameTo(file);
		}
	}

	/**
	 * Copies each row of a bookmarks table into epubSelections: book_id becomes book_Id, page_no
	 * fills page, pageDisplayNo and pageTag, selectionType is 3, status and updated are 1, and
	 * pdfSelectionId gets the timestamp. ATTACH is refused inside a transaction, which is why the
	 * upgrade transaction is closed first.
	 */
	private void updateEpubselectionsBookmarks(SQLiteDatabase db) {
		System.out.println("inside updateEpubselectionsBookmarks ");
		db.setTransactionSuccessful();
		db.endTransaction();
		// Two files are attached as dbdes and dbsource; the insert names bookmarks without a
		// schema prefix, so SQLite searches main first and then the attached databases in attach
		// order.
		db.execSQL("attach database ? as dbdes",
				new String[]{"/data/data/com.grupoasis.documentavet/databases/thieme.db"});
		db.execSQL("attach database ? as dbsource", new String[]{
				"/data/data/com.grupoasis.documentavet/databases/bsabookmark.db"});

		// Milliseconds since the epoch, written as a plain number into the SQL text, so every row
		// imported in one run gets the same pdfSelectionId.
		String timestamp = "" + new Date().getTime();
		db.execSQL(
				"insert into epubSelections (book_Id ,page,pageDisplayNo,pageTag,selectionType,status,updated,pdfSelectionId)"
						+ " select book_id,page_no,page_no,page_no,"
						+ "3,1,1," + timestamp
						+ " from bookmarks");
		// Opens a new transaction so that the open helper's setTransactionSuccessful and
		// endTransaction calls after onUpgrade have one to close.
		db.beginTransaction();
	}

	/**
	 * Resolves the name through Context.getDatabasePath and checks only that a file exists there,
	 * not that it holds a valid database.
	 */
	private static boolean doesDatabaseExist(Context context, String dbName) {
		File dbFile = context.getDatabasePath(dbName);
		return dbFile.exists();
	}

	/* to check whether table exists in DB or not */
	public boolean isTableExists(String tableName) {
		boolean isExists = false;

		if (tableName == null) {
			return false;
		}
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
				new String[]{"table", tableName});
		if (!cursor.moveToFirst()) {
			return false;
		}
		int count = cursor.getInt(0);
		cursor.close();
		isExists = count > 0 ? true : false;

		return isExists;
	}

	/**
	 * Creates the six EPUB navigation tables on demand; IF NOT EXISTS leaves existing tables and
	 * their rows alone. getReadableDatabase normally returns the same writable handle, which is
	 * what lets the DDL run here.
	 */
	public void createAdvanceEPubTable() {
		SQLiteDatabase database = getReadableDatabase();
		database.execSQL(getNavPointQuery());
		database.execSQL(getDocTitleQuery());
		database.execSQL(getMediaPathQuery());
		database.execSQL(getMediaPointQuery());
		database.execSQL(getMetaQuery());
		database.execSQL(getNcxQuery());
	}

	/**
	 * Update query for CP support
	 */
	private void updateCPSupportQuery(SQLiteDatabase db) {
		String table = null;
		System.out.println(
				"Inside updateCPSupportQuery = " + table);
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN account_Id VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN fileSize VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN author VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN lastReadPercent FLOAT DEFAULT 0 ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN siteId VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN institutionID VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN uniqueKey VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN entitlementUrl VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN serverUrl VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN encKey VARCHAR DEFAULT NULL ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN bookType INTEGER DEFAULT 0 ");

	}

	/**
	 * Deletes the bookshelf sync anchor from settings; the migration flag is set only if the
	 * delete removed at least one row, and any exception, such as a missing settings table, is
	 * swallowed.
	 */
	private void resetBookShelfAnchor(SQLiteDatabase db) {
		try {
			if (db.delete("settings",
					"key = 'app.bookshelf.syncanchor'", null) > 0) {
				mGooglePreferences.setBookshelfsMigration(true);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Same pattern for the catalogs anchor; only rows whose key is exactly app.catlogs.syncanchor
	 * are deleted.
	 */
	private void resetCatalogsAnchor(SQLiteDatabase db) {
		try {
			if (db.delete("settings",
					"key = 'app.catlogs.syncanchor'", null) > 0) {
				mGooglePreferences.setCatalogsMigration(true);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Catalog table; duplicate _id inserts are ignored, and the triggers from insertTrigger copy
	 * download_status and download_percentage into it from the bookshelf row with the same _id.
	 */
	private String getEbooksQuery() {
		StringBuilder createQueryBuilder = new StringBuilder();
		createQueryBuilder.append("CREATE TABLE IF NOT EXISTS ebooks(");
		createQueryBuilder.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		createQueryBuilder.append("'name' VARCHAR ,");
		createQueryBuilder.append("'is_new' INTEGER , ");
		createQueryBuilder.append("'description' VARCHAR ,");
		createQueryBuilder.append("'short_title' VARCHAR ,");
		createQueryBuilder.append("'format' INTEGER DEFAULT 0,");
		createQueryBuilder.append("'rating' INTEGER DEFAULT 0  ,");
		createQueryBuilder.append("'published_date' DATE , ");
		createQueryBuilder.append("'added_date' VARCHAR , ");
		createQueryBuilder.append("'categories' VARCHAR ,");
		createQueryBuilder.append("'thumb_image_url' VARCHAR ,");
		createQueryBuilder.append("'medium_image_url' VARCHAR ,");
		createQueryBuilder.append("'product_url' VARCHAR ,");
		createQueryBuilder.append("'thumb_image_uri' VARCHAR ,");
		createQueryBuilder.append("'medium_image_uri' VARCHAR ,");
		createQueryBuilder.append("'android_market_id' VARCHAR , ");
		createQueryBuilder.append("'download_status' INTEGER DEFAULT 0 , ");
		createQueryBuilder
				.append("'download_percentage' INTEGER DEFAULT 0 , ");
		createQueryBuilder.append("'downloaded_file_location' VARCHAR ,");
		// These three columns are declared here at creation, while bookshelf receives the same
		// columns through updateBookshelfQuery.
		createQueryBuilder.append("'itemtype' VARCHAR , 'producttype' VARCHAR , 'subscribed' VARCHAR ,");
		createQueryBuilder.append("'extras' BLOB ");
		createQueryBuilder.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getEbooksQuery() "
					+ createQueryBuilder.toString());
		}
		return createQueryBuilder.toString();
	}

	/**
	 * Adds product_url; a table built by getEbooksQuery already has it, and there this ALTER
	 * raises a duplicate-column error.
	 */
	private void updateEbooksQuery(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE ebooks ADD COLUMN product_url VARCHAR DEFAULT NULL");
	}

	/**
	 * Adds published_date to ebooks and then to bookshelf; the second ALTER runs only if the first
	 * succeeds.
	 */
	private void updatePublishedDateQuery(SQLiteDatabase db) {
		System.out.println("Inside Updatepublishdate");
		db.execSQL("ALTER TABLE ebooks ADD COLUMN published_date DATE ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN published_date DATE ");
	}

	private void updateCategoryQuery(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE categories ADD COLUMN parent_id VARCHAR DEFAULT NULL");
	}

	/**
	 * Per-user copy of catalog entries keyed by the same _id as ebooks; triggers push its download
	 * fields to ebooks and receive thumb_image_uri from ebooks.
	 */
	private String getBookshelfQuery() {
		StringBuilder createQueryBuilder = new StringBuilder();
		createQueryBuilder.append("CREATE TABLE IF NOT EXISTS bookshelf(");
		createQueryBuilder.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		createQueryBuilder.append("'is_new' INTEGER, ");
		// account_Id defaults to the text '0', not NULL, so rows inserted without it still carry a
		// value.
		createQueryBuilder.append("'account_Id' VARCHAR DEFAULT '0', ");
		createQueryBuilder.append("'fileSize' VARCHAR ,");
		createQueryBuilder.append("'author' VARCHAR ,");
		createQueryBuilder.append("'lastReadPercent' FLOAT DEFAULT 0 , ");
		createQueryBuilder.append("'siteId' VARCHAR , ");
		createQueryBuilder.append("'institutionID' VARCHAR , ");
		createQueryBuilder.append("'uniqueKey' VARCHAR , ");
		createQueryBuilder.append("'entitlementUrl' VARCHAR , ");
		createQueryBuilder.append("'serverUrl' VARCHAR ,  ");
		createQueryBuilder.append("'encKey' VARCHAR DEFAULT NULL  ,");
		createQueryBuilder.append("'bookType' INTEGER DEFAULT 0  ,");
		createQueryBuilder.append("'name' VARCHAR ,");
		createQueryBuilder.append("'description' VARCHAR ,");
		createQueryBuilder.append("'short_title' VARCHAR ,");
		createQueryBuilder.append("'format' INTEGER DEFAULT 0,");
		createQueryBuilder.append("'rating' INTEGER DEFAULT 0  ,");
		createQueryBuilder.append("'published_date' DATE , ");
		createQueryBuilder.append("'added_date' VARCHAR , ");
		createQueryBuilder.append("'categories' VARCHAR ,");
		createQueryBuilder.append("'thumb_image_url' VARCHAR ,");
		createQueryBuilder.append("'medium_image_url' VARCHAR ,");
		createQueryBuilder.append("'thumb_image_uri' VARCHAR ,");
		createQueryBuilder.append("'medium_image_uri' VARCHAR ,");
		createQueryBuilder.append("'android_market_id' VARCHAR ,");
		createQueryBuilder.append("'downloaded_file_location' VARCHAR ,");
		createQueryBuilder.append("'download_status' INTEGER DEFAULT 0 , ");
		createQueryBuilder
				.append("'download_percentage' INTEGER DEFAULT 0 , ");
		createQueryBuilder.append("'extras' BLOB , ");
		createQueryBuilder.append("'user_id' VARCHAR , ");
		createQueryBuilder.append("'download_date' DATETIME , ");
		createQueryBuilder.append("'subscription_start_date' DATETIME , ");
		createQueryBuilder.append("'subscription_end_date' DATETIME , ");
		createQueryBuilder.append("'read_count' INTEGER , ");
		createQueryBuilder.append("'read_status' INTEGER , ");
		createQueryBuilder.append("'last_read_page' INTEGER , ");
		createQueryBuilder.append("'last_read_date' DATETIME , ");
		createQueryBuilder.append("'user_rating' INTEGER DEFAULT 0 ,  ");
		createQueryBuilder.append("'version' INTEGER DEFAULT 0  ");
		createQueryBuilder.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getBookshelfQuery() "
					+ createQueryBuilder.toString());
		}
		return createQueryBuilder.toString();
	}

	/**
	 * No key on _id, so a category id can repeat; catogery_level defaults to 0.
	 */
	private String getCategoriesQuery() {
		StringBuilder createQueryBuilder = new StringBuilder();
		createQueryBuilder.append("CREATE TABLE IF NOT EXISTS categories(");
		createQueryBuilder.append("'_id' VARCHAR,");
		createQueryBuilder.append("'catogery_name' VARCHAR, ");
		createQueryBuilder.append("'catogery_level' INTEGER DEFAULT 0, ");
		createQueryBuilder.append("'parent_id' VARCHAR ");
		createQueryBuilder.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getCategoriesQuery() "
					+ createQueryBuilder.toString());
		}
		return createQueryBuilder.toString();
	}

	/**
	 * Key/value store with no uniqueness on key, so the anchor resets delete every row carrying
	 * the matching key.
	 */
	private String getSettingsQuery() {
		StringBuilder createQueryBuilder = new StringBuilder();
		createQueryBuilder.append("CREATE TABLE IF NOT EXISTS settings(");
		createQueryBuilder
				.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
		createQueryBuilder.append("'key' VARCHAR,");
		createQueryBuilder.append("'value' VARCHAR ");
		createQueryBuilder.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getSettingsQuery() "
					+ createQueryBuilder.toString());
		}
		return createQueryBuilder.toString();
	}

	/**
	 * Query for create table epubSelections
	 * 
	 * @return query
	 */
	private String getEpubSelectionsTableCreateStatement() {
		StringBuilder createQueryBuilder = new StringBuilder();
		createQueryBuilder.append("CREATE TABLE IF NOT EXISTS epubSelections(");
		createQueryBuilder
				.append("'selectionId' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
		createQueryBuilder.append("'book_Id' VARCHAR NOT NULL, ");
		createQueryBuilder.append("'selectionRange' VARCHAR, ");
		createQueryBuilder.append("'selectionDisplayText' VARCHAR, ");
		createQueryBuilder.append("'selectionColor' VARCHAR, ");
		createQueryBuilder.append("'selectionNotes' VARCHAR, ");
		createQueryBuilder.append("'selectionMediaPath' VARCHAR, ");
		createQueryBuilder.append("'selectionDisplayTitle' VARCHAR, ");
		createQueryBuilder.append("'selectionCreationDate' VARCHAR, ");
		createQueryBuilder.append("'selectionType' INTEGER, ");
		createQueryBuilder.append("'selectionTagId' INTEGER, ");
		createQueryBuilder.append("'opfId' VARCHAR, ");
		createQueryBuilder.append("'spineIndex' INTEGER DEFAULT 0, ");
		createQueryBuilder.append("'page' FLOAT DEFAULT 0, ");
		createQueryBuilder.append("'pageTag' VARCHAR DEFAULT NULL, ");
		createQueryBuilder.append("'status' INTEGER DEFAULT 0, ");
		createQueryBuilder.append("'updated' INTEGER DEFAULT 0, ");
		createQueryBuilder.append("'pageDisplayNo' VARCHAR DEFAULT NULL, ");
		createQueryBuilder.append("'serverId' INTEGER DEFAULT 0 ");
		createQueryBuilder.append(")");

		return createQueryBuilder.toString();
	}

	/**
	 * Installs six copy triggers and one cascade: bookshelf inserts and updates push
	 * download_status and download_percentage to ebooks, and ebooks inserts and updates push
	 * thumb_image_uri to bookshelf. Deleting a bookshelf row first deletes its selections. None
	 * uses IF NOT EXISTS, so a second call on the same database throws at the first trigger.
	 */
	public void insertTrigger(SQLiteDatabase db) {

		StringBuilder dowloadStatusInsertTrigger = new StringBuilder();
		dowloadStatusInsertTrigger
				.append("CREATE TRIGGER DOWNLOADSTATUS_INSERT_TRIGGER AFTER INSERT ON bookshelf");
		// Example: inserting bookshelf row b1 with download_status 2 sets download_status to 2 on
		// ebooks row b1; if no ebooks row has that _id, nothing changes.
		dowloadStatusInsertTrigger.append(" BEGIN UPDATE ebooks");
		dowloadStatusInsertTrigger.append(" SET download_status=NEW.download_status");
		dowloadStatusInsertTrigger.append(" WHERE _id= NEW._id");
		dowloadStatusInsertTrigger.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download status insert"
					+ dowloadStatusInsertTrigger.toString());
		}
		db.execSQL(dowloadStatusInsertTrigger.toString());

		StringBuilder dowloadStatusUpdateTrigger = new StringBuilder();
		dowloadStatusUpdateTrigger
				.append("CREATE TRIGGER DOWNLOADSTATUS_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
		dowloadStatusUpdateTrigger.append(" BEGIN UPDATE ebooks");
		dowloadStatusUpdateTrigger.append(" SET download_status=NEW.download_status");
		dowloadStatusUpdateTrigger.append(" WHERE _id= NEW._id");
		dowloadStatusUpdateTrigger.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download status update"
					+ dowloadStatusUpdateTrigger.toString());
		}
		db.execSQL(dowloadStatusUpdateTrigger.toString());

		StringBuilder downloadPercentageInsertTrigger = new StringBuilder();
		downloadPercentageInsertTrigger
				.append("CREATE TRIGGER DOWNLOADPERCENTAGE_INSERT_TRIGGER AFTER INSERT ON bookshelf");
		downloadPercentageInsertTrigger.append(" BEGIN UPDATE ebooks");
		downloadPercentageInsertTrigger.append(" SET download_percentage=NEW.download_percentage");
		downloadPercentageInsertTrigger.append(" WHERE _id= NEW._id");
		downloadPercentageInsertTrigger.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download percentage insert"
					+ downloadPercentageInsertTrigger.toString());
		}
		db.execSQL(downloadPercentageInsertTrigger.toString());

		StringBuilder downloadPercentageUpdateTrigger = new StringBuilder();
		downloadPercentageUpdateTrigger
				.append("CREATE TRIGGER DOWNLOADPERCENTAGE_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
		downloadPercentageUpdateTrigger.append(" BEGIN UPDATE ebooks");
		downloadPercentageUpdateTrigger.append(" SET download_percentage=NEW.download_percentage");
		downloadPercentageUpdateTrigger.append(" WHERE _id= NEW._id");
		downloadPercentageUpdateTrigger.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download percentage update"
					+ downloadPercentageUpdateTrigger.toString());
		}
		db.execSQL(downloadPercentageUpdateTrigger.toString());

		StringBuilder dowThumbimageInsertTrigger = new StringBuilder();
		dowThumbimageInsertTrigger
				.append("CREATE TRIGGER THUMB_IMAGE_INSERT_TRIGGER AFTER INSERT ON ebooks");
		dowThumbimageInsertTrigger.append(" BEGIN UPDATE bookshelf");
		dowThumbimageInsertTrigger.append(" SET thumb_image_uri=NEW.thumb_image_uri");
		dowThumbimageInsertTrigger.append(" WHERE _id= NEW._id");
		dowThumbimageInsertTrigger.append(" ; END ;");
		db.execSQL(dowThumbimageInsertTrigger.toString());
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download Image insert "
					+ dowThumbimageInsertTrigger.toString());
		}

		StringBuilder dowThumbimageUpdateTrigger = new StringBuilder();
		dowThumbimageUpdateTrigger
				.append("CREATE TRIGGER THUMB_IMAGE_UPDATE_TRIGGER AFTER UPDATE ON ebooks");
		dowThumbimageUpdateTrigger.append(" BEGIN UPDATE bookshelf");
		dowThumbimageUpdateTrigger.append(" SET thumb_image_uri=NEW.thumb_image_uri");
		dowThumbimageUpdateTrigger.append(" WHERE _id= NEW._id");
		dowThumbimageUpdateTrigger.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download Image update "
					+ dowThumbimageUpdateTrigger.toString());
		}
		db.execSQL(dowThumbimageUpdateTrigger.toString());

		StringBuilder fkConstraintTrigger = new StringBuilder();
		fkConstraintTrigger
				.append("CREATE TRIGGER fkdelete_epubSelections_books_bookId BEFORE DELETE ON bookshelf");
		fkConstraintTrigger.append(" FOR EACH ROW BEGIN DELETE FROM epubSelections WHERE book_Id = OLD._id; END;");
		db.execSQL(fkConstraintTrigger.toString());

	}

	/**
	 * Same cascade under another name; when both triggers exist both fire, and the second finds no
	 * rows left to delete.
	 */
	private void updateTriggers(SQLiteDatabase db) {
		StringBuilder fkConstraintTrigger = new StringBuilder();
		fkConstraintTrigger
				.append("CREATE TRIGGER DELETE_EPUBSELECTIONS_FOR_BOOKS_TRIGGER BEFORE DELETE ON bookshelf");
		fkConstraintTrigger.append(" FOR EACH ROW BEGIN DELETE FROM epubSelections WHERE book_Id = OLD._id; END;");
		db.execSQL(fkConstraintTrigger.toString());
	}

	/**
	 * Sets the instance's bookId on the values before inserting, replacing any bookId the caller
	 * set; returns the new rowid, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(Context context, String tableName, ContentValues values) {
		// The caller's ContentValues object is changed in place and carries bookId afterwards.
		values.put("bookId", bookId);

		SQLiteDatabase database = getWritableDatabase();

		long returnVal = database.insert(tableName, null, values);

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "*****NAVPOINT INSERTED  ROW ID******"
					+ returnVal);
		}

		Log.d("SQLite", "Insert - " + values.toString() + " RowId - "
				+ returnVal);

		return returnVal;
	}

	/* BookContent related methods */
	private ArrayList<AdvNavPoint> parentNavPointList;
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childNavPointMap;
	/**
	 * Book scope for every query that binds String.valueOf(bookId); when it is null, that call
	 * yields the text null, so those queries match only rows whose bookId is that literal text.
	 */
	private String bookId;

	/**
	 * Loads the chapters, then the children only when there is at least one chapter; otherwise
	 * childNavPointMap keeps its earlier value, which is the constructor's empty map or a previous
	 * result.
	 */
	public AdvNavMap getBookContent() {
		parentNavPointList = getParentChapter();
		if (parentNavPointList != null && parentNavPointList.size() > 0) {
			childNavPointMap = getChildChapter(parentNavPointList);
		}

		AdvNavMap advNavMap = new AdvNavMap();
		advNavMap.setParentList(parentNavPointList);
		advNavMap.setChildMap(childNavPointMap);

		return advNavMap;
	}

	/**
	 * To get parent AdvNavPoint list
	 * 
	 * @return parent chapters nav point list
	 */

	public ArrayList<AdvNavPoint> getParentChapter() {
		ArrayList<AdvNavPoint> listNavPoint = new ArrayList<AdvNavPoint>();

		String selectQuery = "select * from navPoint where level=0 and bookId=?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery,
				new String[]{String.valueOf(bookId)});
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String navId = cursor.getString(cursor
								.getColumnIndex("navId"));

						Log.d("NavMap", "NavId - " + navId);

						AdvNavPoint navPoint = new AdvNavPoint();

						navPoint.setAdv_nav_point_id(navId);

						navPoint.setPlayOrder(cursor.getString(cursor
								.getColumnIndex("playOrder")));

						navPoint.setPathCoverArt(cursor.getString(cursor
								.getColumnIndex("coverPath")));

						AdvText advText = new AdvText();
						advText.setTilte(cursor.getString(cursor
								.getColumnIndex("navLabel")));

						AdvNavLabel navLabel = new AdvNavLabel();

						navLabel.setText(advText);

						navPoint.setNavLabel(navLabel);

						navPoint.setTitleChapter(true);

						AdvContent content = new AdvContent();

						content.setSrc(cursor.getString(cursor
								.getColumnIndex("content")));

						navPoint.setNavContent(content);

						MediaMap mediaMap = new MediaMap();

						// Chapters collect the media of their sub-chapters through
						// getParentMediaPoint, not the media attached to their own navId.
						mediaMap.mMediaPointList = getParentMediaPoint(navId);

						// Set media map to the nav point object
						navPoint.setMediaMap(mediaMap);

						navPoint.setLevel(cursor.getInt(cursor
								.getColumnIndex("level")));

						navPoint.setMediaPoint(null);

						Log.d("Main Chapter", "NavId - " + navId);

						Log.d("Main Chapter",
								"MediaMap - "
										+ mediaMap.mMediaPointList.size());

						listNavPoint.add(navPoint);

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		Log.d("SQLite", "GetMainChapter - Size - " + listNavPoint.size());

		return listNavPoint;
	}

	/**
	 * To get child AdvNavPoint list
	 * 
	 * @param parentNavPointList
	 *            all parent chapters nav point list
	 * @return all sub chapters with parent as key
	 */
	public LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> getChildChapter(
			ArrayList<AdvNavPoint> parentNavPointList) {
		LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> listChildPoint = new LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();

		for (int i = 0; i < parentNavPointList.size(); i++) {
			ArrayList<AdvNavPoint> childNavPointList = new ArrayList<AdvNavPoint>();
			AdvNavPoint parentPoint = parentNavPointList.get(i);

			String selectQuery = "select * from navPoint where parentNavId=?"
					+ " and level != 0 and bookId=?";
			SQLiteDatabase database = getReadableDatabase();

			Cursor cursor = database.rawQuery(selectQuery, new String[]{
					String.valueOf(parentPoint.getAdv_nav_point_id()),
					String.valueOf(bookId)});
			try {

				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							String navId = cursor.getString(cursor
									.getColumnIndex("navId"));
							AdvNavPoint navPoint = new AdvNavPoint();

							navPoint.setAdv_nav_point_id(navId);

							navPoint.setPlayOrder(cursor.getString(cursor
									.getColumnIndex("playOrder")));

							navPoint.setPathCoverArt(cursor.getString(cursor
									.getColumnIndex("coverPath")));

							AdvText advText = new AdvText();
							advText.setTilte(cursor.getString(cursor
									.getColumnIndex("navLabel")));

							AdvNavLabel navLabel = new AdvNavLabel();

							navLabel.setText(advText);

							navPoint.setNavLabel(navLabel);

							navPoint.setTitleChapter(true);

							AdvContent content = new AdvContent();

							content.setSrc(cursor.getString(cursor
									.getColumnIndex("content")));

							navPoint.setNavContent(content);

							navPoint.setLevel(cursor.getInt(cursor
									.getColumnIndex("level")));

							MediaMap mediaMap = new MediaMap();

							mediaMap.mMediaPointList = getChildMediaPoint(navId);
							navPoint.setMediaMap(mediaMap);

							navPoint.setMediaPoint(null);

							childNavPointList.add(navPoint);

						} while (cursor.moveToNext());
						listChildPoint.put(parentPoint, childNavPointList);
					}

				} else {
					listChildPoint.put(parentPoint, childNavPointList);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		Log.d("SQLite", "GetChildChapter - Size - " + listChildPoint.size());

		return listChildPoint;
	}

	/* MediaPoint related methods */

	public ArrayList<MediaPoint> getParentMediaPoint(String navId) {
		ArrayList<MediaPoint> listMediaPoint = new ArrayList<MediaPoint>();

		String selectQuery = "select * from mediaPoint where navId IN (select navId from navPoint where parentNavId=?"
				+ " and bookId=?) and bookId=?";

		Log.d("AdvQuery", " - " + selectQuery);

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, new String[]{
				String.valueOf(navId), String.valueOf(bookId),
				String.valueOf(bookId)});

		Log.d("AdvQuery", "Cursor Size - " + cursor.getCount());
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						MediaPoint mediaPoint = new MediaPoint();

						String mid = cursor.getString(cursor
								.getColumnIndex("mediaId"));
						mediaPoint.setId(mid);

						mediaPoint.setType(cursor.getString(cursor
								.getColumnIndex("type")));

						mediaPoint.setMediaType(cursor.getString(cursor
								.getColumnIndex("mediaType")));

						mediaPoint.setMediaSize(cursor.getString(cursor
								.getColumnIndex("mediaSize")));

						mediaPoint.setOrder(cursor.getString(cursor
								.getColumnIndex("mediaOrder")));

						mediaPoint.setHref(cursor.getString(cursor
								.getColumnIndex("href")));

						mediaPoint.setParentNavId(cursor.getString(cursor
								.getColumnIndex("navId")));// Parent NavId

						Description desc = new Description();
						desc.setDesc(cursor.getString(cursor
								.getColumnIndex("desc")));

						mediaPoint.setDescription(desc);

						mediaPoint.setMediaPath(getMediaPathFromId(mid));

						mediaPoint.setTitle(cursor.getString(cursor
								.getColumnIndex("title")));

						listMediaPoint.add(mediaPoint);

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		Log.d("SQLite", "GetParentMediaPoint - Size - " + listMediaPoint.size());

		return listMediaPoint;
	}

	/**
	 * To check if book already exits
	 */
	public boolean isBookExits() {
		String selectQuery = "select * from navPoint where bookId=?";

		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery(selectQuery,
				new String[]{String.valueOf(bookId)});
		if (cursor != null && cursor.getCount() > 0) {
			Log.d("SQLite", "IsBookExits - true");
			return true;
		}
		Log.d("SQLite", "IsBookExits - false");
		return false;
	}

	/**
	 * To get ncx data
	 */
	public HashMap<String, String> getNcxData() {
		HashMap<String, String> mapNcx = new HashMap<String, String>();
		String selectQuery = "select * from ncx where bookId=?";
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery(selectQuery,
				new String[]{String.valueOf(bookId)});

		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			String version = cursor.getString(cursor.getColumnIndex("version"));
			String lang = cursor.getString(cursor.getColumnIndex("lang"));
			String xmlns = cursor.getString(cursor.getColumnIndex("xmlns"));

			mapNcx.put("version", version);
			mapNcx.put("lang", lang);
			mapNcx.put("xmlns", xmlns);
		}
		return mapNcx;
	}

	/**
	 * To get meta data
	 */
	public ArrayList<HashMap<String, String>> getMetaData() {
		ArrayList<HashMap<String, String>> listMetaData = new ArrayList<HashMap<String, String>>();
		String selectQuery = "select * from meta where bookId=?";
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery(selectQuery,
				new String[]{String.valueOf(bookId)});

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String content = cursor.getString(cursor
							.getColumnIndex("content"));

					map.put("name", name);
					map.put("content", content);

					listMetaData.add(map);
				} while (cursor.moveToNext());
			}
		}
		return listMetaData;
	}

	/**
	 * To close DB
	 */
	public void closeDB() {
		SQLiteDatabase database = getReadableDatabase();
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
		}

	}

	/**
	 * Media attached directly to this navId in the book, each with its mediaPath looked up by
	 * mediaId; empty list when none match.
	 */
	public ArrayList<MediaPoint> getChildMediaPoint(String navId) {
		ArrayList<MediaPoint> listMediaPoint = new ArrayList<MediaPoint>();

		String selectQuery = "select * from mediaPoint where navId=?"
				+ " and bookId=?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, new String[]{
				String.valueOf(navId), String.valueOf(bookId)});
		try {

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						MediaPoint mediaPoint = new MediaPoint();

						String mid = cursor.getString(cursor
								.getColumnIndex("mediaId"));

						mediaPoint.setId(mid);

						mediaPoint.setType(cursor.getString(cursor
								.getColumnIndex("type")));

						mediaPoint.setMediaType(cursor.getString(cursor
								.getColumnIndex("mediaType")));

						mediaPoint.setMediaSize(cursor.getString(cursor
								.getColumnIndex("mediaSize")));

						mediaPoint.setOrder(cursor.getString(cursor
								.getColumnIndex("mediaOrder")));

						mediaPoint.setHref(cursor.getString(cursor
								.getColumnIndex("href")));

						mediaPoint.setParentNavId(cursor.getString(cursor
								.getColumnIndex("navId")));// Parent NavId

						Description desc = new Description();

						desc.setDesc(cursor.getString(cursor
								.getColumnIndex("desc")));

						mediaPoint.setDescription(desc);

						mediaPoint.setMediaPath(getMediaPathFromId(mid));
						mediaPoint.setTitle(cursor.getString(cursor
								.getColumnIndex("title")));

						listMediaPoint.add(mediaPoint);

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		Log.d("SQLite", "GetChildMediaPoint - " + listMediaPoint.size());

		return listMediaPoint;
	}

	/**
	 * All media rows of the book in cursor order; each row costs one extra getMediaPathFromId
	 * query.
	 */
	public ArrayList<MediaPoint> getAllMediaPoint() {
		ArrayList<MediaPoint> listMediaPoint = new ArrayList<MediaPoint>();

		String selectQuery = "select * from mediaPoint" + " where bookId=?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery,
				new String[]{String.valueOf(bookId)});
		try {

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						MediaPoint mediaPoint = new MediaPoint();

						String mid = cursor.getString(cursor
								.getColumnIndex("mediaId"));

						mediaPoint.setId(mid);

						Log.d("Media", "MediaId - " + mid);

						mediaPoint.setType(cursor.getString(cursor
								.getColumnIndex("type")));

						mediaPoint.setMediaType(cursor.getString(cursor
								.getColumnIndex("mediaType")));

						mediaPoint.setMediaSize(cursor.getString(cursor
								.getColumnIndex("mediaSize")));

						mediaPoint.setOrder(cursor.getString(cursor
								.getColumnIndex("mediaOrder")));

						mediaPoint.setHref(cursor.getString(cursor
								.getColumnIndex("href")));

						mediaPoint.setParentNavId(cursor.getString(cursor
								.getColumnIndex("navId")));// Parent NavId

						Description desc = new Description();

						desc.setDesc(cursor.getString(cursor
								.getColumnIndex("desc")));

						mediaPoint.setDescription(desc);

						mediaPoint.setMediaPath(getMediaPathFromId(mid));

						mediaPoint.setTitle(cursor.getString(cursor
								.getColumnIndex("title")));

						listMediaPoint.add(mediaPoint);

					} while (cursor.moveToNext());
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		Log.d("SQLite", "GetAllMediaPoint - Size - " + listMediaPoint.size());

		return listMediaPoint;
	}

	/**
	 * Always returns a MediaPath object: with no match its fields stay as the constructor left
	 * them, and with several matches only the first row is used. Found paths get an empty title.
	 */
	public MediaPath getMediaPathFromId(String mediaId) {
		MediaPath path = new MediaPath();

		String selectQuery = "select * from mediaPath where bookId=?"
				+ " and mediaId=?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, new String[]{
				String.valueOf(bookId), String.valueOf(mediaId)});
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					MediaPathCaption capt = new MediaPathCaption();

					capt.setmCaption(cursor.getString(cursor
							.getColumnIndex("caption")));

					path.setCaption(capt);

					path.setMediaSrc(cursor.getString(cursor
							.getColumnIndex("src")));

					path.setMediaThumbSrc(cursor.getString(cursor
							.getColumnIndex("thumbSrc")));

					path.setTitle("");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		return path;
	}

	/**
	 * Every navPoint row of the book, chapters and sub-chapters together, each with its own media
	 * from getChildMediaPoint. titleChapter is true only for level 0 rows here, whereas the
	 * chapter readers above mark every row true; coverPath is not read.
	 */
	public ArrayList<AdvNavPoint> getAllNavPoint() {
		ArrayList<AdvNavPoint> listNavPoint = new ArrayList<AdvNavPoint>();

		String selectQuery = "select * from navPoint where bookId=?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery,
				new String[]{String.valueOf(bookId)});
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String navId = cursor.getString(cursor
								.getColumnIndex("navId"));

						AdvNavPoint navPoint = new AdvNavPoint();

						navPoint.setAdv_nav_point_id(navId);

						navPoint.setPlayOrder(cursor.getString(cursor
								.getColumnIndex("playOrder")));

						AdvText advText = new AdvText();
						advText.setTilte(cursor.getString(cursor
								.getColumnIndex("navLabel")));

						AdvNavLabel navLabel = new AdvNavLabel();

						navLabel.setText(advText);

						navPoint.setNavLabel(navLabel);

						int neLevel = cursor.getInt(cursor
								.getColumnIndex("level"));
						navPoint.setLevel(neLevel);

						if (neLevel == 0) {
							navPoint.setTitleChapter(true);
						} else {
							navPoint.setTitleChapter(false);
						}

						AdvContent content = new AdvContent();

						content.setSrc(cursor.getString(cursor
								.getColumnIndex("content")));

						navPoint.setNavContent(content);

						navPoint.setLevel(cursor.getInt(cursor
								.getColumnIndex("level")));

						MediaMap mediaMap = new MediaMap();

						mediaMap.mMediaPointList = getChildMediaPoint(navId);

						navPoint.setMediaMap(mediaMap);

						navPoint.setMediaPoint(null);

						listNavPoint.add(navPoint);

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}

		return listNavPoint;
	}

	/**
	 * Returns the id key of the first mediaPoint row with this mediaId in the book. That is a
	 * table-wide row number, not a position within the book, and the result is 0 when nothing
	 * matches.
	 */
	public int getSelectedMediaPointPosition(String mediaId) {
		int position = 0;

		String selectQuery = "select id from mediaPoint where mediaId=?"
				+ " and bookId=?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, new String[]{
				String.valueOf(mediaId), String.valueOf(bookId)});
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					position = cursor.getInt(cursor.getColumnIndex("id"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		return position;
	}

	/**
	 * null when the book has no docTitle row.
	 */
	public String getBookTitle() {
		String title = null;

		String selectQuery = "select * from docTitle where bookId=?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery,
				new String[]{String.valueOf(bookId)});
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					title = cursor.getString(cursor.getColumnIndex("title"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		return title;
	}

	/**
	 * Not scoped by bookId, so a matching mediaId in any book returns true.
	 */
	public boolean checkIfMediaPointExist(String mediaId) {
		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.query("mediaPoint",
				new String[]{"mediaId"}, "mediaId=?",
				new String[]{mediaId}, null, null, null, null);

		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}

	/**
	 * Returns an empty string when nothing matches, whereas getContentFromNavID returns null and
	 * takes bookId as an argument instead of using the field.
	 */
	public String getContentFromNavpoint(String navId) {
		String content = "";

		String selectQuery = "select content from navPoint where navId=?"
				+ " and bookId=?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, new String[]{
				String.valueOf(navId), String.valueOf(bookId)});
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					content = cursor.getString(cursor
							.getColumnIndex("content"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		return content;
	}

	/**
	 * The subquery maps mediaId to the owning navId, and the outer query loads the first matching
	 * navPoint, rebuilt with its own media list. Returns null when nothing matches; titleChapter
	 * is set true whatever the level.
	 */
	public AdvNavPoint getNavPointFromMediaPoint(String mediaId) {
		AdvNavPoint navPoint = null;

		String selectQuery = "select * from navPoint where navId IN (select navId from mediaPoint where mediaId=?"
				+ " and bookId=?) and bookId=?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, new String[]{
				String.valueOf(mediaId), String.valueOf(bookId),
				String.valueOf(bookId)});
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {

					navPoint = new AdvNavPoint();

					String navId = cursor.getString(cursor
							.getColumnIndex("navId"));

					navPoint.setAdv_nav_point_id(navId);

					navPoint.setPlayOrder(cursor.getString(cursor
							.getColumnIndex("playOrder")));

					AdvText advText = new AdvText();
					advText.setTilte(cursor.getString(cursor
							.getColumnIndex("navLabel")));

					AdvNavLabel navLabel = new AdvNavLabel();

					navLabel.setText(advText);

					navPoint.setNavLabel(navLabel);

					navPoint.setTitleChapter(true);

					AdvContent content = new AdvContent();

					content.setSrc(cursor.getString(cursor
							.getColumnIndex("content")));

					navPoint.setNavContent(content);

					navPoint.setLevel(cursor.getInt(cursor
							.getColumnIndex("level")));

					MediaMap mediaMap = new MediaMap();

					mediaMap.mMediaPointList = getChildMediaPoint(navId);

					navPoint.setMediaMap(mediaMap);

					navPoint.setMediaPoint(null);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		return navPoint;
	}

	/**
	 * Queries the quiz rows for book_id through the resolver and maps each row with the cursor
	 * overload of getQuizContent. The result is an empty list when there are no rows, and null
	 * only when the resolver returns no cursor.
	 */
	public List<Quizdata> getQuizData(String bookId) {
		String selection = "book_id" + "=?";
		Cursor cursor = contentReso.query(QuizDetail.CONTENT_URI, null,
				selection, new String[]{bookId}, null);

		if (cursor != null) {
			List<Quizdata>  mQuizdataList = new ArrayList<Quizdata>();

			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					mQuizdataList.add(getQuizContent(bookId, cursor));
				}

			}
			cursor.close();
			return mQuizdataList;
		}
		return null;
	}

	/**
	 * Builds insert or update values from a Quizdata and turns the four characters N\/A into N/A
	 * in savedAns and score; for example, N\/A,5 becomes N/A,5. contains is called on savedAns and
	 * score, so both must be non-null.
	 */
	private ContentValues getQuizContent(String bookId, Quizdata quizdata) {
		ContentValues values = new ContentValues();

		values.put("book_id", bookId);
		values.put("quiz_id", quizdata.getQuizId());
		values.put("perScore", quizdata.getPerScore());

		if (quizdata.getSavedAns().contains("N\\/A")) {
			values.put("savedAns", (quizdata.getSavedAns()).replace(
					"N\\/A", "N/A"));
		} else {
			values.put("savedAns", quizdata.getSavedAns());
		}

		if (quizdata.getScore().contains("N\\/A")) {
			values.put("score",
					(quizdata.getScore()).replace("N\\/A", "N/A"));
		} else {
			values.put("score", quizdata.getScore());
		}

		values.put("ques_order", quizdata.getqOrd());
		values.put("timeStamp", quizdata.getTimeStamp());

		return values;
	}

	/**
	 * Maps the current cursor row to a Quizdata by column name; book_id is read from the row
	 * itself.
	 */
	private Quizdata getQuizContent(String bookId, Cursor c) {
		Quizdata quizdata = new Quizdata();

		quizdata.setBookId((c.getString(c
				.getColumnIndex("book_id"))));
		quizdata.setQuizId(c.getString(c
				.getColumnIndex("quiz_id")));
		quizdata.setPerScore(c.getString(c
				.getColumnIndex("perScore")));
		quizdata.setSavedAns(c.getString(c
				.getColumnIndex("savedAns")));
		quizdata.setScore(c.getString(c.getColumnIndex("score")));
		quizdata.setqOrd((c.getString(c.getColumnIndex("ques_order"))));
		quizdata.setTimeStamp((c.getString(c
				.getColumnIndex("timeStamp"))));

		return quizdata;
	}

	/**
	 * Adds media_type with default 0 while the create statement uses 1, so existing image rows on
	 * an upgraded database get 0 and fall outside getAllImageList's media_type = 1 filter.
	 */
	private void updateMediaTypeImageShelfQuery(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE imageshelf ADD COLUMN media_type INTEGER DEFAULT 0 ");

	}

	/**
	 * Two ALTERs with no checks: if download_status already exists, the first throws and the
	 * second is not attempted.
	 */
	private void updateImageShelfQuery(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE imageshelf ADD COLUMN download_status INTEGER DEFAULT 0 ");
		db.execSQL("ALTER TABLE imageshelf ADD COLUMN thump_image_upath VARCHAR DEFAULT NULL");

	}

	/**
	 * Adds the three product columns the bookshelf create statement lacks; each fails if its
	 * column already exists, and a failure skips the ones after it.
	 */
	private void updateBookshelfQuery(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN producttype VARCHAR DEFAULT NULL");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN itemtype VARCHAR DEFAULT NULL");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN subscribed VARCHAR DEFAULT NULL");

	}

	/**
	 * Same mapping as getAllMediaPoint but scoped by the bookId argument, while getMediaPathFromId
	 * still filters on the instance field, so paths are found only when the two values agree.
	 */
	public ArrayList<MediaPoint> getAllMediaPointForImageShelf(String bookId) {
		ArrayList<MediaPoint> listMediaPoint = new ArrayList<MediaPoint>();
		String selectQuery = "select * from mediaPoint where bookId=?";

		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery(selectQuery,
				new String[]{String.valueOf(bookId)});
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						MediaPoint mediaPoint = new MediaPoint();

						String mid = cursor.getString(cursor
								.getColumnIndex("mediaId"));

						mediaPoint.setId(mid);

						Log.d("Media", "MediaId - " + mid);

						mediaPoint.setType(cursor.getString(cursor
								.getColumnIndex("type")));

						mediaPoint.setMediaType(cursor.getString(cursor
								.getColumnIndex("mediaType")));

						mediaPoint.setMediaSize(cursor.getString(cursor
								.getColumnIndex("mediaSize")));

						mediaPoint.setOrder(cursor.getString(cursor
								.getColumnIndex("mediaOrder")));

						mediaPoint.setHref(cursor.getString(cursor
								.getColumnIndex("href")));

						mediaPoint.setParentNavId(cursor.getString(cursor
								.getColumnIndex("navId")));// Parent NavId

						Description desc = new Description();

						desc.setDesc(cursor.getString(cursor
								.getColumnIndex("desc")));

						mediaPoint.setDescription(desc);

						mediaPoint.setMediaPath(getMediaPathFromId(mid));

						mediaPoint.setTitle(cursor.getString(cursor
								.getColumnIndex("title")));

						listMediaPoint.add(mediaPoint);

					} while (cursor.moveToNext());
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		Log.d("SQLite", "GetAllMediaPoint - Size - " + listMediaPoint.size());

		return listMediaPoint;
	}

	/**
	 * Method usedto update download status in imageshelf table
	 * 
	 * @param bookid
	 * @param chapterId
	 * @param imageId
	 * @param downloadstatus
	 */
	public void updateImageShelfDownloadStatus(String bookid,
			String chapterId, String imageId, int downloadstatus) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("download_status", downloadstatus);

		database.update("imageshelf", values,
				"book_id=? AND chap_id=? AND image_id=?",
				new String[]{bookid, chapterId, imageId});
		database.close();

	}

	/**
	 * Method used to update file path of downloaded thumpnail images
	 * 
	 * @param bookId
	 * @param chapterId
	 * @param imagId
	 * @param path
	 */
	public void updateImageShelfDownloadThumpnailImage(String bookId,
			String chapterId, String imagId, String path) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("thump_image_upath", path);

		database.update("imageshelf", values,
				"book_id=? AND chap_id=? AND image_id=?",
				new String[]{bookId, chapterId, imagId});
		database.close();

	}

	/**
	 * Looks up imageshelf rows by image_uri and book_id and returns one ImageShelfVO. Each row
	 * writes into that same object, so it ends holding the last row's values, and with no match it
	 * is the freshly constructed object. The database is closed before returning.
	 */
	public ImageShelfVO getallList(String url, String bookId) {


		List<ImageShelfVO> imageShelfList = new ArrayList<ImageShelfVO>();
		ImageShelfVO imageShelfVO=new ImageShelfVO();
		SQLiteDatabase db = getReadableDatabase();
		String selectQuery = "SELECT * FROM imageshelf WHERE image_uri = ?"
				+ " AND book_id = ?";
		System.out.println(
				"DatabaseOperations.getAllbookinformation() " + selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, new String[]{
				String.valueOf(url), String.valueOf(bookId)});

		// do loop to fetch the data of all desciption and insert to list
		if (cursor.moveToFirst()) {
			do {

				imageShelfVO.setBookId(cursor
						.getString(cursor
								.getColumnIndex("book_id")));

				imageShelfVO.setChapterId(cursor
						.getString(cursor
								.getColumnIndex("chap_id")));

				imageShelfVO.setDescription(cursor
						.getString(cursor
								.getColumnIndex("desecription")));

				imageShelfVO.setDownloadedDate(cursor
						.getString(cursor
								.getColumnIndex("last_updated")));
				imageShelfVO.setDownloadStatus(cursor
						.getInt(cursor
								.getColumnIndex("download_status")));

				imageShelfVO.setImageId(cursor
						.getString(cursor
								.getColumnIndex("image_id")));
				imageShelfVO.setImageUri(cursor
						.getString(cursor
								.getColumnIndex("image_uri")));
				imageShelfVO.setMediaType(cursor
						.getInt(cursor
								.getColumnIndex("media_type")));
				imageShelfVO.setPath(cursor.getString(cursor
						.getColumnIndex("thump_image_upath")));
				imageShelfVO.setTitle(cursor
						.getString(cursor
								.getColumnIndex("title")));
				imageShelfList.add(imageShelfVO);

			} while (cursor.moveToNext());
			System.out.println(
					"DatabaseOperations.getallPrduct_idList==> "
							+ imageShelfList.size());
		}

		// close the cursor and db
		cursor.close();
		db.close();

		return imageShelfVO;
	}

	/**
	 * Walks every match and keeps the content of the last row; null when none match.
	 */
	public String getContentFromNavID(String bookId, String navID) {

		String contentStr = null;

		String selectQuery = "select content from navPoint where navId = ?"
				+ " AND bookId = ?";

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{
				String.valueOf(navID), String.valueOf(bookId)});

		try {
			if (cursor != null && cursor.getCount() > 0) {
				Log.i("SQLLiteHelper####", "cursor.getCount() = " + cursor.getCount());
				if (cursor.moveToFirst()) {
					do {
						Log.i("SQLLiteHelper####", "cursor.getPosition() : " + cursor.getPosition());
						contentStr = cursor.getString(cursor
								.getColumnIndex("content"));

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		Log.i("SQLLiteHelper####", "Content value = " + contentStr);

		return contentStr;

	}

	/**
	 * Binds content plus % as a LIKE pattern, a prefix match: for chapter1.xhtml, a row with
	 * chapter1.xhtml#sec2 also matches. LIKE ignores ASCII case and treats % or _ inside content
	 * as wildcards, and only the first match's label is returned.
	 */
	public String getNavLabelFromContent(String bookId, String content) {

		String mNavLabel = null;

		String selectQuery = "select navLabel from navPoint where content LIKE ?"
				+ " AND bookId = ?";

		System.out.println("SQLLiteHelper#### query -- > " + selectQuery);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{
				content + "%", String.valueOf(bookId)});

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {

					mNavLabel = cursor.getString(cursor
							.getColumnIndex("navLabel"));

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		Log.i("SQLLiteHelper####", "navLabel value = " + mNavLabel);
		return mNavLabel;

	}

	/**
	 * Removes all image rows of the book and leaves the database open, unlike the delete methods
	 * below.
	 */
	public void deletedImageShelfTableRow(String bookId) {
		/* query for delete the selected row */
		String deleteQuery = "DELETE FROM imageshelf WHERE book_id = ?;";

		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery, new Object[]{String.valueOf(bookId)});
	}

	/**
	 * Returns the parentNavId of the last matching row, or null when the navId is not stored for
	 * this book.
	 */
	public String getParentNavIdFromNavPoint(String bookId, String navId) {
		String parentNavId = null;
		String selectQuery = "select parentNavId from navPoint where navId = ?"
				+ " AND bookId = ?";

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, new String[]{
				String.valueOf(navId), String.valueOf(bookId)});
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						parentNavId = cursor.getString(cursor
								.getColumnIndex("parentNavId"));

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}

		return parentNavId;
	}

	/**
	 * Creates a new ImageShelfVO for each imageshelf row of the chapter whose media_type is 1,
	 * then closes the database; empty list when nothing matches.
	 */
	public List<ImageShelfVO> getAllImageList(String bookId, String chapterId) {

		ImageShelfVO imageShelfVO;

		List<ImageShelfVO> imageShelfList = new ArrayList<ImageShelfVO>();
		SQLiteDatabase db = getReadableDatabase();
		String selectQuery = "SELECT * FROM imageshelf WHERE book_id = ? AND chap_id = ?"
				+ " AND media_type = 1";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{
				String.valueOf(bookId), String.valueOf(chapterId)});

		// do loop to fetch the data of all desciption and insert to list
		if (cursor.moveToFirst()) {
			do {

				imageShelfVO = new ImageShelfVO();

				imageShelfVO.setBookId(cursor
						.getString(cursor
								.getColumnIndex("book_id")));

				imageShelfVO.setChapterId(cursor
						.getString(cursor
								.getColumnIndex("chap_id")));

				imageShelfVO.setDescription(cursor
						.getString(cursor
								.getColumnIndex("desecription")));

				imageShelfVO.setDownloadedDate(cursor
						.getString(cursor
								.getColumnIndex("last_updated")));
				imageShelfVO.setDownloadStatus(cursor
						.getInt(cursor
								.getColumnIndex("download_status")));

				imageShelfVO.setImageId(cursor
						.getString(cursor
								.getColumnIndex("image_id")));
				imageShelfVO.setImageUri(cursor
						.getString(cursor
								.getColumnIndex("image_uri")));
				imageShelfVO.setMediaType(cursor
						.getInt(cursor
								.getColumnIndex("media_type")));
				imageShelfVO.setPath(cursor.getString(cursor
						.getColumnIndex("thump_image_upath")));
				imageShelfVO.setTitle(cursor
						.getString(cursor
								.getColumnIndex("title")));
				imageShelfList.add(imageShelfVO);

			} while (cursor.moveToNext());
		}

		// close the cursor and db
		cursor.close();
		db.close();

		return imageShelfList;

	}

	/**
	 * Each of these four deletes removes one book's rows from a single table and then closes the
	 * database.
	 */
	public void deleteMediaPointItembyBookID(String bookId) {
		String deleteQuery = "DELETE FROM mediaPoint WHERE bookId = ?;";
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery, new Object[]{String.valueOf(bookId)});
		database.close();
	}

	public void deleteMediaPathItembyBookID(String bookId) {
		String deleteQuery = "DELETE FROM mediaPath WHERE bookId = ?;";
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery, new Object[]{String.valueOf(bookId)});
		database.close();
	}

	public void deleteNavPointItembyBookID(String bookId) {
		String deleteQuery = "DELETE FROM navPoint WHERE bookId = ?;";
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery, new Object[]{String.valueOf(bookId)});
		database.close();
	}

	public void deleteQuizContentItembyBookID(String bookId) {

		String deleteQuery = "DELETE FROM quizdetail WHERE book_id = ?;";
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery, new Object[]{String.valueOf(bookId)});
		database.close();
	}


	/**
	 * These five methods clear every row of their table for all books and close the database
	 * afterwards.
	 */
	public void alldeleteImageShelf() {
		String deleteQuery = "DELETE FROM imageshelf;";

		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery);
		database.close();
	}

	public void alldeleteMediaPointItembyBookID() {
		String deleteQuery = "DELETE FROM mediaPoint;";
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery);
		database.close();
	}

	public void alldeleteMediaPathItembyBookID() {
		String deleteQuery = "DELETE FROM mediaPath;";
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery);
		database.close();
	}

	public void alldeleteNavPointItembyBookID() {
		String deleteQuery = "DELETE FROM navPoint;";
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery);
		database.close();
	}

	public void alldeleteQuizContentItembyBookID() {
		String deleteQuery = "DELETE FROM quizdetail;";
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL(deleteQuery);
		database.close();
	}

	/**
	 * For each entry, looks for a stored row with its timeStamp: no match queues an insert, a
	 * match queues an update selected by timeStamp and bookId. All operations go in one applyBatch
	 * call, and failures are only printed. Two new entries sharing a timeStamp both become
	 * inserts, since the lookup sees only stored rows.
	 */
	public void addQuizData(String bookId, List<Quizdata> quizdatas) {

		ContentProviderOperation.Builder builder = null;
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		for (Quizdata quizdata : quizdatas) {

			Quizdata itemFromDb = getQuizItemItemFromQuizContentTable(quizdata
							.getTimeStamp(), bookId);

			if (itemFromDb == null) {
				System.out
						.println("SQLLiteHelper.addQuizData() insert");
				builder = ContentProviderOperation
						.newInsert(QuizDetail.CONTENT_URI);
				builder.withValues(getQuizContent(bookId, quizdata));
			} else {
				System.out
						.println("SQLLiteHelper.addQuizData() update");
				builder = ContentProviderOperation
						.newUpdate(QuizDetail.CONTENT_URI);
				builder.withSelection("timeStamp=? AND book_id=?",
						new String[]{itemFromDb.getTimeStamp(), bookId});
				builder.withValues(getQuizContent(bookId, quizdata));
			}
			operationList.add(builder.build());

		}
		if (!operationList.isEmpty()) {
			try {
				contentReso.applyBatch(
						"com.grupoasis.documentavet.android.bsa",
						operationList);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queries the URI built from timeStamp with no selection and returns the last row mapped, or
	 * null when the cursor is null or empty.
	 */
	public Quizdata getQuizItemItemFromQuizContentTable(String timeStamp,
														String bookId) {
		Quizdata quizdata = null;
		Cursor cursor = contentReso.query(QuizDetail.getUri(timeStamp), null,
				null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					quizdata = getQuizContent(bookId, cursor);
				}
			}
			cursor.close();
		}

		return quizdata;

	}

	/**
	 * Key/value rows per _id; UNIQUE(_id, key) rejects a second row with the same pair, so each
	 * _id holds at most one value per key.
	 */
	private String createArticleInfo() {
		StringBuilder createQueryBuilder = new StringBuilder();
		createQueryBuilder
				.append("CREATE TABLE IF NOT EXISTS articleinfo(");
		createQueryBuilder.append("'_id' VARCHAR ,");
		createQueryBuilder.append("'order_list' INTEGER , ");
		createQueryBuilder.append("'key' VARCHAR , ");
		createQueryBuilder.append("'value' VARCHAR ,");
		createQueryBuilder.append(" CONSTRAINT bookId_Unique "
				+ "UNIQUE(_id, key)");
		createQueryBuilder.append(")");
		System.out.println("Print-query-->  string" + createQueryBuilder.toString());
		return createQueryBuilder.toString();
	}
}
