/*
 * Names the epubSelections table and its columns, and builds content URIs that filter selections
 * by selection id, by book, or by book plus selection type or opf id. The column names match the
 * fields of EpubSelectionItem, except that the field bookId is stored as book_Id.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class EpubSelections {

	public static final String TABLE_NAME = "epubSelections";

	public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME);

	public static final String SELECTION_ID = "selectionId"; 
	public static final String BOOK_ID = "book_Id"; 
	public static final String SELECTION_RANGE = "selectionRange"; 
	public static final String SELECTION_DISPLAY_TEXT = "selectionDisplayText"; 
	public static final String SELECTION_COLOR = "selectionColor"; 
	public static final String SELECTION_NOTES = "selectionNotes"; 
	public static final String SELECTION_MEDIA_PATH = "selectionMediaPath";
	public static final String SELECTION_DISPLAY_TITLE = "selectionDisplayTitle";
	public static final String SELECTION_CREATION_DATE = "selectionCreationDate";
	public static final String SELECTION_TYPE = "selectionType"; 
	public static final String SELECTION_TAG_ID = "selectionTagId";
	public static final String SPINE_INDEX = "spineIndex";
	public static final String PAGE = "page";
	public static final String PAGE_TAG = "pageTag";
	public static final String PAGE_DISPLAY_NO = "pageDisplayNo";
	public static final String SERVER_ID = "serverId"; 
	public static final String STATUS = "status"; 
	public static final String UPDATED = "updated";
	public static final String OPF_ID = "opfId";
	public static final String PDF_SELECTION_ID = "pdfSelectionId";

	/**
	 * selId goes into the path without Uri.encode, and so do the ids in the other builders here.
	 */
	public static Uri getEpubSelectionsIdUri(String selId){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + SELECTION_ID + "/" 
				+ selId);
	}

	// URI path segment is "bookId", not the BOOK_ID column name
	public static Uri getEpubBookIdUri(String bookId){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/bookId/" 
				+ bookId);
	}

	public static Uri getEpubBookIdSelectionTypeUri(String bookId, int selectionType) {
		System.out.println("PDFNotesFragment : PDFNotesAdapter : getEpubBookIdSelectionTypeUri = " + bookId
				+ " type = " + selectionType);
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/bookId/"
				+ bookId + "/" + SELECTION_TYPE + "/" + selectionType);
	}

	/**
	 * Adds an OPF_ID pair after the same bookId prefix that the other book filters use.
	 */
	public static Uri getEpubBookIdOpfIdUri(String bookId, String opfId) {
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/bookId/"
				+ bookId + "/" + OPF_ID + "/" + opfId);
	}

}
