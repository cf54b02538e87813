/*
 * Creates and evolves the app's local SQLite database "ipcreader.db" through Android's
 * SQLiteOpenHelper lifecycle. getInstance hands out one shared helper, and the framework then
 * calls onCreate for a new file or onUpgrade when the requested version is higher than the stored
 * one. onCreate runs CREATE TABLE strings built by private getters and seeds shelves and two
 * accounts. It then applies the same ALTER TABLE column additions that upgrades use, and last
 * installs triggers that stand in for foreign keys. onUpgrade probes for marker columns with
 * verification and runs a batch of column additions only when its marker is absent. Both callbacks
 * run inside the framework's transaction, so an exception not caught by a step rolls back the
 * whole create or upgrade.
 */
package com.zendanor.ioffline.db.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zendanor.ioffline.db.migration.MigrationManager;

import java.text.SimpleDateFormat;

/**
 * The version passed to the SQLiteOpenHelper constructor is what lets the framework choose between
 * onCreate and onUpgrade on first open.
 */
public class SQLLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = SQLLiteHelper.class.getSimpleName();
	/**
	 * Application context stored at construction; getInstance compares it by reference to decide
	 * whether the cached helper can be reused.
	 */
	private Context mContext;

	/**
	 * Process-wide cached helper, written only by getInstance while holding the class lock.
	 */
	public static SQLLiteHelper mSqliteOpenHelper;

	/**
	 * Private so that instances come only from getInstance; the version is fixed for the life of
	 * each helper.
	 */
	private SQLLiteHelper(Context context, int version) {
		// No CursorFactory is given, so the default cursors are used, and the database file name
		// is fixed.
		super(context, "ipcreader.db", null, version);
		this.mContext = context;
	}

	/**
	 * Synchronized so that concurrent callers do not interleave here; it returns mSqliteOpenHelper
	 * made for this application, otherwise creates and keeps a single helper for "ipcreader.db".
	 */
	public static synchronized SQLLiteHelper getInstance(Context context,
			int version) {

		// Normalizing to the application context keeps a passed Activity out of the static field,
		// and lets callers from different components compare equal.
		Context appContext = context.getApplicationContext();
		// The version argument counts only when a new helper is built: a later call with a higher
		// version on the same application context gets the existing helper back, with its old
		// version.
		if (mSqliteOpenHelper == null || mSqliteOpenHelper.mContext != appContext) {
			mSqliteOpenHelper = new SQLLiteHelper(appContext, version);
		}
		return mSqliteOpenHelper;
	}
	
	/**
	 * Set in onUpgrade from the database being upgraded and used there for the data migrations; it
	 * stays null after a fresh install.
	 */
	private MigrationManager migrationManager;
	/**
	 * Placeholders read only by the two seed INSERT strings below, which they precede, so they are
	 * already assigned when those initializers run; Java concatenation turns each null into the
	 * text null, not SQL NULL.
	 */
	private final String desc = null, portUrl = null, logUrl = null, uName = null, uId = null;
	private final int logdIn = 0;
	
	/**
	 * Seed row for account '0', which is also the default account_Id of books, so a book inserted
	 * without an account passes the fkinsert_books_accounts_accountId trigger; isLoggedIn is
	 * stored as '0'.
	 */
	private final String insertInstitutionalAccount = "INSERT INTO accounts " +
			"(accountId, accountName, description, portalUrl, logoUrl, userName, userId, isLoggedIn) VALUES " +
			"('0', 'Institutional User', '" + desc + "', '" + portUrl + "', '" +
			logUrl + "', '" + uName +"', '" + uId + "', '" + logdIn + "')";
	
	/**
	 * Second seed account, with id '-37', filled from the same placeholders as the row above.
	 */
	private final String insertDropBoxAccount = "INSERT INTO accounts " +
			"(accountId, accountName, description, portalUrl, logoUrl, userName, userId, isLoggedIn) VALUES " +
			"('-37', 'DropBox', '" + desc + "', '" + portUrl + "', '" +
			logUrl + "', '" + uName +"', '" + uId + "', '" + logdIn + "')";
	
	/**
	 * Runs once, for a database with no version yet. Each table that has an upgrade path is
	 * created from its original statement and then passed through the same ALTER helpers onUpgrade
	 * uses, so a fresh install ends with the columns an upgraded install gains.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		final SQLiteDatabase sqLiteDatabase = db;
		// Creating database ddls
		sqLiteDatabase.execSQL(getSettingsQuery());
		// updateAccountsTable must follow the CREATE: it adds enable, encKey, lastUpdated,
		// passCode and both insights columns, and it has no try/catch, so any failure there aborts
		// onCreate.
		sqLiteDatabase.execSQL(getAccountsTableCreateStatement());
		updateAccountsTable(db);
		// updateBooksTable adds encKey and catches and logs its own failure.
		sqLiteDatabase.execSQL(getBooksTableCreateStatement());
		updateBooksTable(db);
		sqLiteDatabase.execSQL(getCategoriesTableCreateStatement());
		sqLiteDatabase.execSQL(getAdditionalInfosTableCreateStatement());
		sqLiteDatabase.execSQL(getShelvesTableCreateStatement());
		// Seeds three shelves, which on this new table get shelfId 1, 2 and 3 in insert order.
		initializeShelfTable(db);
		sqLiteDatabase.execSQL(getShelfToBookTableCreateStatement());
		sqLiteDatabase.execSQL(getPdfBookmarksTableCreateStatement());
		sqLiteDatabase.execSQL(getPdfNotesTableCreateStatement());
		sqLiteDatabase.execSQL(getEpubSelectionsTableCreateStatement());
		sqLiteDatabase.execSQL(getCategoryToBookTableCreateStatement());
		// Accounts are seeded after updateAccountsTable, so the added columns take their defaults:
		// enable 0 and the rest NULL.
		sqLiteDatabase.execSQL(insertInstitutionalAccount);
		sqLiteDatabase.execSQL(insertDropBoxAccount);
		// These four statements use IF NOT EXISTS, which lets onUpgrade run them again on every
		// upgrade.
		sqLiteDatabase.execSQL(getPresentationsInfo());
		sqLiteDatabase.execSQL(getImagePresentationInfo());
		sqLiteDatabase.execSQL(getPresentationAccountInfo());
		sqLiteDatabase.execSQL(getOfflineAccountInfo());
		// epubSelections gains spineIndex, page, pageTag, status, updated, pageDisplayNo and
		// serverId, then pdfSelectionId.
		updateEpubSelectionTable(db);
		updateEpubSelectionTableForPdf(db);
		// syncStatus is added after the account rows exist; the column default gives both seeded
		// rows 0.
		updateSyncStatusForAccount(db);
		// Adds the two insights columns, bookType and the three library columns to books.
		updateBooksTableForBookTypeColumn(db);
		// Triggers come last; a failing CREATE TRIGGER rolls back every table and seed row created
		// above, since all of onCreate shares one transaction.
		createTriggers(sqLiteDatabase);
	}

	/**
	 * Builds imagepresentation, one row per image of a presentation, with serverId and status
	 * defaulting to 0; IF NOT EXISTS makes it repeatable from onUpgrade.
	 */
	private String getImagePresentationInfo() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt
				.append("CREATE TABLE IF NOT EXISTS imagepresentation (")
				.append("'_id'")
				.append("INTEGER")
				.append(" PRIMARY KEY AUTOINCREMENT")
				.append(", ")
				.append("'presentationId' VARCHAR, ")
				.append("'presentationName' VARCHAR, ")
				.append("'bookId' VARCHAR, ")
				.append("'imageId' VARCHAR, ")
				.append("'imageName' VARCHAR, ")
				.append("'localImageURL' VARCHAR, ")
				.append("'remoteImageURL' VARCHAR, ")
				.append("'imageIndex' INTEGER, ")
				.append("'serverId' INTEGER DEFAULT 0, ")
				.append("'opfPath' VARCHAR, ")
				.append("'chapterName' VARCHAR, ")
				.append("'authorName' VARCHAR, ")
				.append("'bookName' VARCHAR, ")
				.append("'imageDescription' VARCHAR, ")
				.append("'status' INTEGER DEFAULT 0 ").append(")");

		return createTableStmt.toString();
	}

	/**
	 * Builds presentations with deleted and state defaulting to 0; lastUpdated and dateCreated are
	 * declared DATETIME, which SQLite maps to numeric affinity rather than a dedicated date type.
	 */
	private String getPresentationsInfo() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt.append("CREATE TABLE IF NOT EXISTS presentations (")
				.append("'_id'").append("INTEGER").append(" PRIMARY KEY")
				.append(" AUTOINCREMENT").append(", ")
				.append("'presentationId' VARCHAR, ")
				.append("'presentationName' VARCHAR, ")
				.append("'serverId' INTEGER DEFAULT 0, ")
				.append("'deleted' INTEGER DEFAULT 0, ")
				.append("'noOfImages' INTEGER, ")
				.append("'lastUpdated' DATETIME, ")
				.append("'dateCreated' DATETIME, ")
				.append("'state' INTEGER DEFAULT 0 ").append(")");

		return createTableStmt.toString();
	}

	/**
	 * Links a presentation to a user and an account; none of the three columns is unique, so the
	 * same link can be stored more than once.
	 */
	private String getPresentationAccountInfo() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt
				.append("CREATE TABLE IF NOT EXISTS presentationAccount (")
				.append("'_id'").append("INTEGER").append(" PRIMARY KEY")
				.append(" AUTOINCREMENT").append(", ")
				.append("'presentationId' VARCHAR, ")
				.append("'userId' VARCHAR, ").append("'accountId' VARCHAR ")
				.append(")");

		return createTableStmt.toString();
	}
	
	/**
	 * The composite primary key allows one row per (accountId, bookId) pair; pptEnabled and
	 * imageDownloadEnabled are plain INTEGER columns with no default.
	 */
	private String getOfflineAccountInfo() {
		
		 StringBuilder createTableStmt = new StringBuilder();
		 
		 createTableStmt
			.append("CREATE TABLE IF NOT EXISTS offlineConfiguration (")
			.append("'accountId' VARCHAR NOT NULL, ")
			.append("'bookId' VARCHAR NOT NULL, ")
			.append("'pptEnabled' INTEGER, ")
			.append("'imageDownloadEnabled' INTEGER, ")
			.append(" PRIMARY KEY (accountId, bookId)")
			.append(")");
		 
		 return createTableStmt.toString();
	}
	
	/**
	 * Does nothing unless newVersion is greater than oldVersion. Instead of branching on version
	 * numbers, each block checks for a marker column and runs only when it is missing, so a
	 * database several versions behind picks up every batch it lacks. Example: a database that has
	 * accounts.enable but lacks epubSelections.serverId skips the first block and runs the second.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion)
		{
			// The manager is built from this same db object, which is the one open inside the
			// upgrade transaction.
			migrationManager = MigrationManager.getInstance(db);
			
			// enable is the marker for both the accounts column batch and books.encKey;
			// updateAccountsTable has no try/catch, so if any of its columns already exists the
			// exception ends the upgrade.
			if(!(verification(db, "enable", "accounts")))
			{
				updateAccountsTable(db);
				updateBooksTable(db);
			}
			
			// serverId is the last column of the epubSelections batch; that batch shares one try,
			// so if an earlier column already exists, the later ALTERs in it are skipped and only
			// logged.
			if(!(verification(db, "serverId", "epubSelections")))
			{
				updateEpubSelectionTable(db);
				//Drop all the constraints
				dropForeignKeyConstraints(db);
			}
			
			if(!(verification(db, "pdfSelectionId", "epubSelections")))
			{
				// pdfSelectionId is added on its own, so its presence alone decides this block.
				updateEpubSelectionTableForPdf(db);
			}
			
			// The library book-type migration is called only in the same upgrade that adds
			// bookType, after the column additions have been attempted.
			if(!(verification(db, "bookType", "books")))
			{
				updateBooksTableForBookTypeColumn(db);
				migrateBookTypeChangesForLibraryModule(migrationManager, db);
			}
			
			// updateSyncStatusForAccount has no try/catch; the books timestamp update runs only in
			// the upgrade that adds syncStatus.
			if(!(verification(db, "syncStatus", "accounts")))
			{
				updateSyncStatusForAccount(db);
				migrationManager.updateBooksTableTimestampForValue();
			}
			
			// These four run on every upgrade; IF NOT EXISTS makes them no-ops once the tables
			// exist.
			db.execSQL(getPresentationsInfo());
			db.execSQL(getImagePresentationInfo());
			db.execSQL(getPresentationAccountInfo());
			db.execSQL(getOfflineAccountInfo());
			// Last, the insights columns are added to accounts and books only where they are still
			// missing, which covers databases whose earlier blocks were skipped.
			updateStatsColumn(db);
			
		}
		
	}

	private void updateBookTableColumnStructure(SQLiteDatabase db)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("ALTER TABLE books ADD COLUMN mediumCoverArtUrl VARCHAR");
		db.execSQL(sb.toString());
		sb.delete(0, sb.length());
		sb.append("ALTER TABLE books ADD COLUMN mediumThumbnailUri VARCHAR");
		db.execSQL(sb.toString());
	}
	
    /**
     * Reports whether tableName has a column named verificationColumn. It reads the column names
     * of a one-row SELECT *, and those names come from the statement rather than the rows, so it
     * also works on an empty table. Any SQLiteException, for example a missing table, is logged
     * and reported as false, which makes onUpgrade attempt the matching ALTERs. Every caller in
     * this class passes literal names.
     */
    public boolean verification(SQLiteDatabase sqLiteDatabase, String verificationColumn, String tableName)
	{
		boolean isColumnExists;
		try {
			final String query = "SELECT * FROM " + tableName + " LIMIT 1;";
			final Cursor c = sqLiteDatabase.rawQuery(query, null);
			// getColumnIndex returns -1 when the name is not among the result's columns.
			isColumnExists = !(c.getColumnIndex(verificationColumn) == -1);
			c.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :SQLiteException " + e.getMessage());
			isColumnExists = false;
		}
		return isColumnExists;
	}
	
    /**
     * Adds seven columns to epubSelections in a fixed order, with serverId last, and onUpgrade
     * uses serverId as the sign that this batch ran. All seven share one try, so the first failing
     * ALTER skips the rest and the error is only logged.
     */
    private void updateEpubSelectionTable(SQLiteDatabase sqLiteDatabase)
    {
    	try 
    	{
    	    
    		sqLiteDatabase
			.execSQL ("ALTER TABLE epubSelections ADD COLUMN spineIndex INTEGER DEFAULT 0;");
	
    		sqLiteDatabase
		.execSQL("ALTER TABLE epubSelections ADD COLUMN page FLOAT DEFAULT 0");
	
    		sqLiteDatabase
		.execSQL("ALTER TABLE epubSelections ADD COLUMN pageTag VARCHAR DEFAULT NULL");
	
    		sqLiteDatabase
		.execSQL("ALTER TABLE epubSelections ADD COLUMN status INTEGER DEFAULT 0");
	
    	   
    		sqLiteDatabase
		.execSQL("ALTER TABLE epubSelections ADD COLUMN updated INTEGER DEFAULT 0");
	
    		sqLiteDatabase
		.execSQL("ALTER TABLE epubSelections ADD COLUMN pageDisplayNo VARCHAR DEFAULT NULL");
	
    		sqLiteDatabase
    		.execSQL("ALTER TABLE epubSelections ADD COLUMN serverId INTEGER DEFAULT 0");
    	} 
    	catch (Exception e) {
    	    e.printStackTrace();
    	    Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
    	}
    }
    
    /**
     * Adds six columns to accounts, enable first, with no exception handling, so a duplicate
     * column or a missing table propagates to the caller. insightsTenantId and insightsSiteId are
     * also added by updateStatsColumn, which checks for them first.
     */
    public void updateAccountsTable(SQLiteDatabase sqLiteDatabase)
    {
    	sqLiteDatabase.execSQL("ALTER TABLE accounts ADD COLUMN enable INTEGER DEFAULT 0;");
    		
		sqLiteDatabase
		.execSQL("ALTER TABLE accounts ADD COLUMN encKey VARCHAR DEFAULT NULL");
    	
		sqLiteDatabase
		.execSQL("ALTER TABLE accounts ADD COLUMN lastUpdated VARCHAR DEFAULT NULL");
			
		sqLiteDatabase
		.execSQL("ALTER TABLE accounts ADD COLUMN passCode VARCHAR DEFAULT NULL");
		
		sqLiteDatabase
		.execSQL("ALTER TABLE accounts ADD COLUMN insightsTenantId VARCHAR DEFAULT NULL");
		
		sqLiteDatabase
		.execSQL("ALTER TABLE accounts ADD COLUMN insightsSiteId VARCHAR DEFAULT NULL");
	}
    
    /**
     * Checks accounts and books separately and uses insightsTenantId as the marker for both
     * insights columns of that table: a table that already has insightsTenantId is left alone even
     * if insightsSiteId is missing.
     */
    public void updateStatsColumn(SQLiteDatabase sqLiteDatabase)
    {
    	// Only add the insights columns where they are still missing
    	if(!(verification(sqLiteDatabase, "insightsTenantId", "accounts")))
    	{
		sqLiteDatabase
		.execSQL("ALTER TABLE accounts ADD COLUMN insightsTenantId VARCHAR DEFAULT NULL");
		
		sqLiteDatabase
		.execSQL("ALTER TABLE accounts ADD COLUMN insightsSiteId VARCHAR DEFAULT NULL");
    	}
		
    	if(!(verification(sqLiteDatabase, "insightsTenantId", "books")))
    	{
		sqLiteDatabase
		.execSQL("ALTER TABLE books ADD COLUMN insightsTenantId VARCHAR DEFAULT NULL");
		
		sqLiteDatabase
		.execSQL("ALTER TABLE books ADD COLUMN insightsSiteId VARCHAR DEFAULT NULL");
    	}
	}
    
    /**
     * Adds pdfSelectionId alone, the same column onUpgrade checks for; a failure is logged, not
     * thrown.
     */
    private void updateEpubSelectionTableForPdf(
			SQLiteDatabase sqLiteDatabase) {
    	try
    	{
    		sqLiteDatabase.execSQL("ALTER TABLE epubSelections ADD COLUMN pdfSelectionId VARCHAR DEFAULT NULL");
    	}
    	catch (Exception e) {
			e.printStackTrace();
			 Log.e(TAG,"updateColumnEpubSelectionTable: " + e.getMessage());
		}
		
	}
    
    /**
     * Removes the insert and update triggers that tie epubSelections and pdfBookmarks to books; IF
     * EXISTS keeps each statement from failing when that trigger is absent. The delete triggers on
     * books that clear those tables are left in place.
     */
    private void dropForeignKeyConstraints(SQLiteDatabase sqLiteDatabase){
    	sqLiteDatabase.execSQL("DROP TRIGGER IF EXISTS fkinsert_epubSelections_books_bookId;");
	    sqLiteDatabase.execSQL("DROP TRIGGER IF EXISTS fkupdate_epubSelections_books_bookId;");
	    sqLiteDatabase.execSQL("DROP TRIGGER IF EXISTS fkinsert_pdfBookmarks_books_bookId;");
	    sqLiteDatabase.execSQL("DROP TRIGGER IF EXISTS fkupdate_pdfBookmarks_books_bookId;");
    }
    
    /**
     * No try/catch: the ALTER throws if syncStatus exists, so onUpgrade calls this only after
     * verification finds it missing. The default fills existing rows with 0.
     */
    private void updateSyncStatusForAccount(SQLiteDatabase sqLiteDatabase){
    	
        sqLiteDatabase.execSQL("ALTER TABLE accounts ADD COLUMN syncStatus INTEGER DEFAULT 0;");
    }
    
    /**
     * Adds encKey to books; a failure, such as the column already existing, is logged and
     * swallowed, so callers may run it more than once.
     */
    private void updateBooksTable(SQLiteDatabase sqLiteDatabase)
    {
	    try
	    {
	    	sqLiteDatabase.execSQL("ALTER TABLE books ADD COLUMN encKey VARCHAR DEFAULT NULL");
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
	    }
    }
    
    private void updateSubscriptionEndDateColumn()
    {
    	  final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy|HH:mm|z");
    }
    
    /**
     * Adds six columns to books: the two insights columns, then bookType defaulting to 0, then
     * three library columns. They share one try, so if the insights columns already exist the
     * first ALTER throws, and bookType and the rest are not added by that call.
     */
    public void updateBooksTableForBookTypeColumn(SQLiteDatabase sqLiteDatabase)
    {
    	
	    try
	    {
	    	sqLiteDatabase.execSQL("ALTER TABLE books ADD COLUMN insightsTenantId VARCHAR DEFAULT NULL");
	    	
	    	sqLiteDatabase.execSQL("ALTER TABLE books ADD COLUMN insightsSiteId VARCHAR DEFAULT NULL");
	    	
		    sqLiteDatabase
		    .execSQL("ALTER TABLE books ADD COLUMN bookType INTEGER DEFAULT 0");
			
			// These BOOLEAN columns have no default, so existing rows read NULL.
			sqLiteDatabase
			.execSQL("ALTER TABLE books ADD COLUMN libBookDelete  BOOLEAN;");
			
			
			
		sqLiteDatabase
		.execSQL("ALTER TABLE books ADD COLUMN libDeleteUserSelection  BOOLEAN;");
			
			
			sqLiteDatabase
			.execSQL("ALTER TABLE books ADD COLUMN libUserDisplayName VARCHAR DEFAULT NULL");
			
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
	    }
    }
    
    /**
     * Runs the library book-type migration through the manager that onUpgrade built from the
     * database being upgraded.
     */
    private void migrateBookTypeChangesForLibraryModule(MigrationManager migrationManager, SQLiteDatabase db) {
    migrationManager.migrateAllBookTypeForLibrayModule();
    }
    
	/**
	 * bookId is the primary key with ON CONFLICT IGNORE, so a plain INSERT of an id that already
	 * exists is dropped silently and the old row stays as it was. account_Id defaults to '0', the
	 * seeded account, so the insert trigger is satisfied when no account is given.
	 */
	private String getBooksTableCreateStatement() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt
				.append("CREATE TABLE books(")
				.append("'bookId' VARCHAR PRIMARY KEY  ON CONFLICT IGNORE ,")
				.append("'account_Id' VARCHAR DEFAULT '0', ")
				.append("'bookTitle' VARCHAR NOT NULL,")
				.append("'description' VARCHAR ,")
				.append("'bookFormat' INTEGER NOT NULL DEFAULT 0,")
				.append("'downloadStatus' INTEGER DEFAULT 0  ,")
				.append("'coverArtUrl' VARCHAR ,")
				.append("'mediumCoverArtUrl' VARCHAR,  ")
				.append("'fileSize' VARCHAR ,").append("'author' VARCHAR ,")
				.append("'subStartDate' VARCHAR ,")
				.append("'subEndDate' VARCHAR ,")
				.append("'readCount' INTEGER ,")
				.append("'lastReadPage' INTEGER ,")
				.append("'lastReadPercent' FLOAT DEFAULT 0 , ")
				.append("'lastViewedDate' VARCHAR , ")
				.append("'userRating' FLOAT , ")
				.append("'bookRating' FLOAT , ").append("'userId' VARCHAR , ")
				.append("'siteId' VARCHAR , ")
				.append("'institutionID' VARCHAR , ")
				.append("'uniqueKey' VARCHAR , ")
				.append("'entitlementUrl' VARCHAR , ")
				.append("'serverUrl' VARCHAR ,  ")
				.append("'thumbnailUri' VARCHAR,  ")
				.append("'mediumThumbnailUri' VARCHAR,  ")
				.append("'bookStorageUri' VARCHAR  ")
				.append(")");

		return createTableStmt.toString();
	}

	/**
	 * shelfId autoincrements; booksCount is a stored number that this class only sets, to 0, in
	 * the seed rows.
	 */
	private String getShelvesTableCreateStatement() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt.append("CREATE TABLE shelves(")
				.append("'shelfId' INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("'shelfName'VARCHAR, ")
				.append("'description' VARCHAR,").append("'booksCount' INTEGER ")
				.append(")");

		return createTableStmt.toString();

	}

	/**
	 * Seeds three shelves with booksCount 0; on a new table they receive shelfId 1, 2 and 3 in
	 * this order.
	 */
	private void initializeShelfTable(SQLiteDatabase db) {

		db.execSQL("INSERT INTO 'shelves' (shelfName,description,booksCount) "
				+ "VALUES ('ALL BOOKS','This is all books shelf',0)");
		db.execSQL("INSERT INTO 'shelves' (shelfName,description,booksCount) "
				+ "VALUES ('NOW READING','This is  now reading shelf',0)");
		db.execSQL("INSERT INTO 'shelves' (shelfName,description,booksCount)"
				+ "VALUES ('+ ADD SHELF','This is add shelf books shelf',0)");
	}

	/**
	 * The composite key lets a book sit on many shelves but only once on each; that both ends
	 * exist is checked by triggers, not by REFERENCES clauses.
	 */
	private String getShelfToBookTableCreateStatement() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt.append("CREATE TABLE shelfToBook(")
				.append("'shelf_Id' INTEGER NOT NULL,")
				.append("'book_Id' VARCHAR NOT NULL, ")
				.append("PRIMARY KEY ('shelf_Id', 'book_Id' )").append(")");

		return createTableStmt.toString();
	}

	/**
	 * status and updated are NOT NULL BOOLEAN columns defaulting to FALSE; rows are removed with
	 * their book by a delete trigger on books.
	 */
	private String getPdfBookmarksTableCreateStatement() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt
				.append("CREATE TABLE pdfBookmarks(")
				.append("'bookmarkId' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,")
				.append("'book_Id' VARCHAR NOT NULL, ")
				.append("'serverId' INTEGER, ")
				.append("'pageIndex' INTEGER, ")
				.append("'creationDate' VARCHAR, ")
				.append("'modificationDate' VARCHAR, ")
				.append("'status' BOOLEAN NOT NULL DEFAULT FALSE, ")
				.append("'updated' BOOLEAN NOT NULL DEFAULT FALSE ")
				.append(")");

		return createTableStmt.toString();
	}

	/**
	 * Notes are keyed by notesId; book_Id is checked on insert and update, and rows are removed
	 * with their book, by triggers.
	 */
	private String getPdfNotesTableCreateStatement() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt
				.append("CREATE TABLE pdfNotes(")
				.append("'notesId' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,")
				.append("'book_Id' VARCHAR NOT NULL, ")
				.append("'serverId' INTEGER, ")
				.append("'notesDescription' VARCHAR, ")
				.append("'pageNo' INTEGER, ").append("'originX' FLOAT, ")
				.append("'originY' FLOAT, ")
				.append("'creationDate' VARCHAR, ")
				.append("'modificationDate' VARCHAR, ")
				.append("'noteName' VARCHAR, ")
				.append("'status' BOOLEAN NOT NULL DEFAULT FALSE, ")
				.append("'updated' BOOLEAN NOT NULL DEFAULT FALSE ")
				.append(")");

		return createTableStmt.toString();
	}

	/**
	 * Original column set only; onCreate and onUpgrade add the later columns through
	 * updateEpubSelectionTable and updateEpubSelectionTableForPdf.
	 */
	private String getEpubSelectionsTableCreateStatement() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt
				.append("CREATE TABLE epubSelections(")
				.append("'selectionId' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,")
				.append("'book_Id' VARCHAR NOT NULL, ")
				.append("'selectionRange' VARCHAR, ")
				.append("'selectionDisplayText' VARCHAR, ")
				.append("'selectionColor' VARCHAR, ")
				.append("'selectionNotes' VARCHAR, ")
				.append("'selectionMediaPath' VARCHAR, ")
				.append("'selectionDisplayTitle' VARCHAR, ")
				.append("'selectionCreationDate' VARCHAR, ")
				.append("'selectionType' INTEGER, ")
				.append("'selectionTagId' INTEGER, ")
				.append("'opfId' VARCHAR ").append(")");

		return createTableStmt.toString();
	}

	/**
	 * accountId is VARCHAR, so the seeded ids '0' and '-37' are stored as text and are matched by
	 * the account_Id columns of books and categories in the triggers.
	 */
	private String getAccountsTableCreateStatement() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt.append("CREATE TABLE accounts(")
				.append("'accountId' VARCHAR PRIMARY KEY NOT NULL,")
				.append("'accountName' VARCHAR, ")
				.append("'description' VARCHAR, ")
				.append("'portalUrl' VARCHAR, ")
				.append("'logoUrl' VARCHAR, ").append("'userId' VARCHAR, ")
				.append("'userName' VARCHAR, ")
				.append("'isLoggedIn' BOOLEAN ").append(")");

		return createTableStmt.toString();

	}

	/**
	 * The primary key spans book_Id, key and value, so one book may hold several values under the
	 * same key, but each exact triple only once.
	 */
	private String getAdditionalInfosTableCreateStatement() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt
				.append("CREATE TABLE additionalInfos(")
				.append("'book_Id' VARCHAR NOT NULL,")
				.append("'key' VARCHAR NOT NULL, ")
				.append("'value' VARCHAR NOT NULL,")
				.append("PRIMARY KEY ('book_Id', 'key', 'value' )").append(")");

		return createTableStmt.toString();
	}

	/**
	 * Category ids are unique per account, not globally, since the key is (categoryId,
	 * account_Id); parentCategoryId points at another category of the same account, with 0 meaning
	 * none, as the self-reference triggers check.
	 */
	private String getCategoriesTableCreateStatement() {

		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt
				.append("CREATE TABLE categories(")
				.append("'categoryId' INTEGER NOT NULL,")
				.append("'account_Id' VARCHAR NOT NULL, ")
				.append("'parentCategoryId' INTEGER,")
				.append("'categoryName' VARCHAR, ")
				.append("PRIMARY KEY ('categoryId', 'account_Id' )")
				.append(")");
		return createTableStmt.toString();
	}

	/**
	 * The three-part key ties a book to a category of a given account; relation is an extra
	 * BOOLEAN stored per link.
	 */
	private String getCategoryToBookTableCreateStatement() {
		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt
				.append("CREATE TABLE categoryToBook(")
				.append("'category_id' INTEGER NOT NULL,")
				.append("'account_id' VARCHAR NOT NULL, ")
				.append("'book_Id' VARCHAR NOT NULL,")
				.append("'relation' BOOLEAN, ")
				.append("PRIMARY KEY ('category_id', 'account_id', 'book_Id' )")
				.append(")");
		return createTableStmt.toString();
	}

	/**
	 * Emulates foreign keys with triggers. For each child table, a BEFORE INSERT and a BEFORE
	 * UPDATE trigger abort with RAISE(ROLLBACK) when the parent row is missing, which also rolls
	 * back the enclosing transaction. A BEFORE DELETE trigger on the parent removes the child
	 * rows. There is no IF NOT EXISTS, so running this twice on one database fails at the first
	 * trigger.
	 */
	public void createTriggers(SQLiteDatabase sqLiteDatabase) {

		StringBuilder strBuilder = new StringBuilder();

		strBuilder
				.append("CREATE TRIGGER fkinsert_books_accounts_accountId BEFORE INSERT ON books");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'insert on table books violates foreign key constraint fk_books_accounts_accountId')");
		strBuilder
				.append(" WHERE (SELECT accountId FROM accounts WHERE accountId = NEW.account_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkupdate_books_accounts_accountId BEFORE UPDATE ON books");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'update on table books violates foreign key constraint fk_books_accounts_accountId')");
		strBuilder
				.append(" WHERE (SELECT accountId FROM accounts WHERE accountId = NEW.account_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// Deleting an account removes its books, and those deletes fire the delete triggers on
		// books below, clearing shelf links, bookmarks, notes, selections and additional infos for
		// those books.
		strBuilder
				.append("CREATE TRIGGER fkdelete_books_accounts_accountId BEFORE DELETE ON accounts");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM books WHERE account_Id = OLD.accountId; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// Shelf links may only name an existing book, on insert and on update.
		strBuilder
				.append("CREATE TRIGGER fkinsert_shelfToBook_books_bookId BEFORE INSERT ON shelfToBook");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'insert on table shelfToBook violates foreign key constraint fk_shelfToBook_books_bookId')");
		strBuilder
				.append(" WHERE (SELECT bookId FROM books WHERE bookId = NEW.book_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkupdate_shelfToBook_books_bookId BEFORE UPDATE ON shelfToBook");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'update on table shelfToBook violates foreign key constraint fk_shelfToBook_books_bookId')");
		strBuilder
				.append(" WHERE (SELECT bookId FROM books WHERE bookId = NEW.book_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkdelete_shelfToBook_books_bookId BEFORE DELETE ON books");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM shelfToBook WHERE book_Id = OLD.bookId; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// Shelf links must also name an existing shelf.
		strBuilder
				.append("CREATE TRIGGER fkinsert_shelfToBook_shelves_shelfId BEFORE INSERT ON shelfToBook");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'insert on table shelfToBook violates foreign key constraint fk_shelfToBook_shelves_shelfId')");
		strBuilder
				.append(" WHERE (SELECT shelfId FROM shelves WHERE shelfId = NEW.shelf_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkupdate_shelfToBook_shelves_shelfId BEFORE UPDATE ON shelfToBook");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'update on table shelfToBook violates foreign key constraint fk_shelfToBook_shelves_shelfId')");
		strBuilder
				.append(" WHERE (SELECT shelfId FROM shelves WHERE shelfId = NEW.shelf_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkdelete_shelfToBook_shelves_shelfId BEFORE DELETE ON shelves");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM shelfToBook WHERE shelf_Id = OLD.shelfId; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// pdfBookmarks gets only this delete trigger here, with no insert or update check.
		strBuilder
				.append("CREATE TRIGGER fkdelete_pdfBookmarks_books_bookId BEFORE DELETE ON books");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM pdfBookmarks WHERE book_Id = OLD.bookId; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// Notes may only name an existing book.
		strBuilder
				.append("CREATE TRIGGER fkinsert_pdfNotes_books_bookId BEFORE INSERT ON pdfNotes");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'insert on table pdfNotes violates foreign key constraint fk_pdfNotes_books_bookId')");
		strBuilder
				.append(" WHERE (SELECT bookId FROM books WHERE bookId = NEW.book_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkupdate_pdfNotes_books_bookId BEFORE UPDATE ON pdfNotes");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'update on table pdfNotes violates foreign key constraint fk_pdfNotes_books_bookId')");
		strBuilder
				.append(" WHERE (SELECT bookId FROM books WHERE bookId = NEW.book_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkdelete_pdfNotes_books_bookId BEFORE DELETE ON books");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM pdfNotes WHERE book_Id = OLD.bookId; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// epubSelections, like pdfBookmarks, is only cleared on book delete here.
		strBuilder
				.append("CREATE TRIGGER fkdelete_epubSelections_books_bookId BEFORE DELETE ON books");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM epubSelections WHERE book_Id = OLD.bookId; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// Additional infos may only name an existing book.
		strBuilder
				.append("CREATE TRIGGER fkinsert_additionalInfos_books_bookId BEFORE INSERT ON additionalInfos");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'insert on table additionalInfos violates foreign key constraint fk_additionalInfos_books_bookId')");
		strBuilder
				.append(" WHERE (SELECT bookId FROM books WHERE bookId = NEW.book_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkupdate_additionalInfos_books_bookId BEFORE UPDATE ON additionalInfos");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'update on table additionalInfos violates foreign key constraint fk_additionalInfos_books_bookId')");
		strBuilder
				.append(" WHERE (SELECT bookId FROM books WHERE bookId = NEW.book_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkdelete_additionalInfos_books_bookId BEFORE DELETE ON books");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM additionalInfos WHERE book_Id = OLD.bookId; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// A category's account must exist; deleting the account removes its categories.
		strBuilder
				.append("CREATE TRIGGER fkinsert_categories_accounts_accountId BEFORE INSERT ON categories");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'insert on table categories violates foreign key constraint fk_categories_accounts_accountId')");
		strBuilder
				.append(" WHERE (SELECT accountId FROM accounts WHERE accountId = NEW.account_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkupdate_categories_accounts_accountId BEFORE UPDATE ON categories");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'update on table categories violates foreign key constraint fk_categories_accounts_accountId')");
		strBuilder
				.append(" WHERE (SELECT accountId FROM accounts WHERE accountId = NEW.account_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkdelete_categories_accounts_accountId BEFORE DELETE ON accounts");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM categories WHERE account_Id = OLD.accountId; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// A row with parentCategoryId 0 is top level and skips the lookup; otherwise the parent
		// must exist under the same account. Example: inserting categoryId 7 for account 'A' with
		// parent 3 needs row (3, 'A'). A NULL parentCategoryId makes the comparison NULL, so the
		// check does not fire.
		strBuilder
				.append("CREATE TRIGGER fkinsert_parentCategoryId_account_Id_selfReference_categoryId_account_Id BEFORE INSERT ON categories");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'insert on table categories violates selfReferencing foreign key constraint fkSelf_(parentCategoryId,account_Id)_(categoryId,account_Id)')");
		strBuilder
				.append(" WHERE NEW.parentCategoryId != 0 AND (SELECT categoryId FROM categories WHERE categoryId = NEW.parentCategoryId AND account_Id = NEW.account_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkupdate_parentCategoryId_account_Id_selfReference_categoryId_account_Id BEFORE UPDATE ON categories");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'update on table categories violates selfReferencing foreign key constraint fkSelf_(parentCategoryId,account_Id)_(categoryId,account_Id)')");
		strBuilder
				.append(" WHERE NEW.parentCategoryId != 0 AND (SELECT categoryId FROM categories WHERE categoryId = NEW.parentCategoryId AND account_Id = NEW.account_Id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// Deleting a category removes the categories whose parent it is within the same account.
		strBuilder
				.append("CREATE TRIGGER fkdelete_parentCategoryId_account_Id_selfReference_categoryId_account_Id BEFORE DELETE ON categories");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM categories WHERE parentCategoryId = OLD.categoryId AND account_Id = OLD.account_Id; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// A category link must name a category that exists for that same account.
		strBuilder
				.append("CREATE TRIGGER fkinsert_categoryToBook_categories_categoryId_account_Id BEFORE INSERT ON categoryToBook");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'insert on table categoryToBook violates foreign key constraint fk_categoryToBook_categories_categoryId_account_Id')");
		strBuilder
				.append(" WHERE (SELECT categoryId FROM categories WHERE categoryId = NEW.category_id AND account_Id = NEW.account_id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		strBuilder
				.append("CREATE TRIGGER fkupdate_categoryToBook_categories_categoryId_account_Id BEFORE UPDATE ON categoryToBook");
		strBuilder
				.append(" FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'update on table categoryToBook violates foreign key constraint fk_categoryToBook_categories_categoryId_account_Id')");
		strBuilder
				.append(" WHERE (SELECT categoryId FROM categories WHERE categoryId = NEW.category_id AND account_Id = NEW.account_id) IS NULL; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
		// Deleting a category also removes its book links for that account.
		strBuilder
				.append("CREATE TRIGGER fkdelete_categoryToBook_categories_categoryId_account_Id BEFORE DELETE ON categories");
		strBuilder
				.append(" FOR EACH ROW BEGIN DELETE FROM categoryToBook WHERE category_id = OLD.categoryId AND account_id = OLD.account_Id; END;");
		sqLiteDatabase.execSQL(strBuilder.toString());

		strBuilder.delete(0, strBuilder.length() - 1);
	}
	
	/**
	 * Generic key/value table with an autoincrement _id; key is not unique, so the same key can
	 * appear in several rows.
	 */
	private String getSettingsQuery() {
		final StringBuilder createTableStmt = new StringBuilder();

		createTableStmt.append("CREATE TABLE settings(")
				.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,")
				.append("'key' VARCHAR,").append("'value' VARCHAR ")
				.append(")");

		return createTableStmt.toString();
	}

}
