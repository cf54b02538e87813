/*
 * Holds two process-wide values in static fields: the database version, starting at 1, and whether
 * the bookmark migration succeeded, starting true. They live only in memory and start again at
 * these defaults in a new process.
 */
package com.zendanor.android.commons;

public class MigrationPreference {
	private static int db_version = 1;
	private static boolean bookmark_migration_successful = true;

	public static int getDb_version() {
		return db_version;
	}

	public static void setDb_version(int db_version) {
		MigrationPreference.db_version = db_version;
	}

	public static boolean isBookmarkMigration_successful() {
		return bookmark_migration_successful;
	}

	public static void setBookmarkMigration_successful(boolean bookmark_migration_successful) {
		MigrationPreference.bookmark_migration_successful = bookmark_migration_successful;
	}

}
