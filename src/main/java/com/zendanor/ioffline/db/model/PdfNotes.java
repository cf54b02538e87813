/*
 * Defines the name of the PDF notes table, its column keys, and content URIs that address the
 * whole table, a single note by id, or every note of one book.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class PdfNotes {
	public static final String TABLE_NAME = "pdfNotes";

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zendanor.ioffline.db/pdfNotes");

	public static final String BOOK_ID = "book_Id";
	public static final String NOTES_ID = "notesId";
	public static final String PAGE_NO = "pageNo";
	public static final String ORIGIN_X = "originX";
	public static final String ORIGIN_Y = "originY";
	public static final String NOTE_NAME = "noteName";
	public static final String NOTES_DESCRIPTION = "notesDescription";
	public static final String CREATION_DATE = "creationDate";
	public static final String MODIFICATION_DATE = "modificationDate";
	public static final String STATUS = "status";
	public static final String UPDATED = "updated";
	public static final String SERVER_ID = "serverId";

	/**
	 * Builds a path of pdfNotesId, then the table name, then the id. For example, "7" gives
	 * pdfNotesId/pdfNotes/7. The id is concatenated as is, so a "/" inside it adds an extra path
	 * segment.
	 */
	public static Uri getPdfNotesIdUri(String notesId) {

		return Uri.parse("content://com.zendanor.ioffline.db/pdfNotesId/"
				+ TABLE_NAME + "/" + notesId);
	}

	/**
	 * The middle segment is the literal "bookId", not the BOOK_ID column key "book_Id". For
	 * example, "42" gives pdfNotes/bookId/42.
	 */
	public static Uri getPdfBookIdUri(String bookIs) {

		return Uri.parse("content://com.zendanor.ioffline.db/pdfNotes" + "/"
				+ "bookId" + "/" + bookIs);
	}

}
