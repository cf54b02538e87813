/*
 * Names the JSON fields for reader selections (highlights, notes and bookmarks in EPUB and PDF
 * books) as string constants, and holds four mutable static timestamp strings with static getters.
 * The timestamp fields are shared by every caller in the process, start as null and are returned
 * unchanged by their getters. Every field is static, so an instance carries no state of its own.
 */
package com.zendanor.client.android.bookstore;

import com.google.gson.annotations.SerializedName;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.List;

public class EpubSelectionMapping {
	
	/**
	 * SELECTION_ID and SERVER_ID name two distinct identifier fields, offlineId and serverId.
	 */
	public static final String SELECTION_ID = "offlineId";
	public static final String PATH = "path";
	public static final String SELECTION_TYPE = "type";
	public static final String HIGHLIGHT_VALUE = "highlightValue";
	/**
	 * The book identifier goes under the field name damsId, the same name ServiceClient gives book
	 * parameters such as getLastReadSyncPage(String damsId).
	 */
	public static final String BOOK_ID = "damsId";
	public static final String CREATED_DATE = "createdDate";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String ORIGIN = "origin";
	public static final String ERROR_CODE = "errorCode";
	public static final String MESSAGE = "message";
	public static final String STATUS = "status";
	public static final String SELECTION_TITLE = "selectionTitle";
	public static final String SELECTION_NOTE = "noteText";
	public static final String SERVER_ID = "serverId";
	public static final String HIGHLIGHT_TEXT = "highlightText";
	public static final String BOOKMARK_PAGENUMBER = "bookmarkPageNumber";
	public static final String ACT_BOOKMARK = "actBookmark";
	public static final String OPF_ID = "opfId";
	/**
	 * Unlike its neighbours, COLOR_CODE is not final, so an assignment anywhere changes the key
	 * for every later reader in the process.
	 */
	public static String COLOR_CODE = "colorCode";
	public static final String TIMESTAMP = "timeStamp";
	/**
	 * These four timestamps have no initialiser and stay null until assigned; nothing in this
	 * class assigns them.
	 */
	public static String ONLINE_BOOKMARK_TIMESTAMP;
	public static String OFFLINE_BOOKMARK_TIMESTAMP;
	
	public static String ONLINE_HIGHLIGHT_TIMESTAMP;
	public static String OFFLINE_HIGHLIGHT_TIMESTAMP;
	
	@SerializedName("notePageNumber")
	public static final String NOTEPAGENUMBER = "notePageNumber";
	@SerializedName("noteXcoordinate")
	public static final String NOTEXCOORDINATE = "noteXcoordinate";
	@SerializedName("noteYcoordinate")
	public static final String NOTEYCOORDINATE = "noteYcoordinate";
	@SerializedName("offlinebookmarkid")
	public static final String OFFLINEBOOKMARKID = "offlinebookmarkid";
	@SerializedName("bookmarktitle")
	public static final String BOOKMARKTITLE = "bookmarktitle";
	@SerializedName("bookmarkdescription")
	public static final String BOOKMARKDESCRIPTION = "bookmarkdescription";
	@SerializedName("notetitle")
	public static final String NOTETITLE = "notetitle";
	@SerializedName("notePageWidth")
	public static final String NOTEPAGEWIDTH = "notePageWidth";
	@SerializedName("noteDescription")
	public static final String NOTEDESCRIPTION = "noteDescription";
	@SerializedName("notewindowcolor")
	public static final String NOTEWINDOWCOLOR = "notewindowcolor";
	/**
	 * The PDF date key createddate is all lower-case while the EPUB CREATED_DATE is createdDate;
	 * JSON field names are case-sensitive, so they are different fields.
	 */
	@SerializedName("createddate")
	public static final String PDF_CREATED_DATE = "createddate";
	@SerializedName("modifiedddate")
	public static final String PDF_MODIFIED_DATE = "modifiedddate";



	/**
	 * Returns the field's current value, or null if it was never assigned.
	 */
	public static String getOnlineBookmarksTimestamp() {
		return ONLINE_BOOKMARK_TIMESTAMP;
	}


	public static String getOfflineBookmarkTimeStamp() {
		return OFFLINE_BOOKMARK_TIMESTAMP;
	}


	public static String getOnlineHighlightTimestamp() {
		return ONLINE_HIGHLIGHT_TIMESTAMP;
	}


	public static String getOfflineHighlightTimeStamp() {
		return OFFLINE_HIGHLIGHT_TIMESTAMP;
	}

	public List<EpubSelections> getInsertEpubList()
	{
		return null;
		
	}
	
	public static void setInsertEpubSelectionList(List<EpubSelectionItem> insertEpubSelectionItemList) 
	{
		
	}
	
	
	public  List<EpubSelections> getDeleteEpubSelectionList()
	{
		return null;
		
	}
	
	public  static void setDeleteEpubSelectionList(List<EpubSelectionItem> deleteepubselectionItemList)
	{
		
	}
	
	public List<EpubSelections> getUpdateEPubList()
	{
		return null;
		
	}

	public static void setUpdateEpubSelectionList(List<EpubSelectionItem> updateEpubSelectionItemList)
	{
		
	}
}
