/*
 * Runs one notebook database job off the UI thread and reports its progress through an
 * EpubSelectionHandler. The request type is fixed in the constructor, and run switches on it. Each
 * case posts ONSTART_REQUEST, may delete the items passed in, and reloads the book's highlights
 * (type 1), notes (2) or bookmarks (3) in reverse EpubDateComparator order. It may then filter by
 * color or text, and finally posts the same request code so the handler refreshes its adapter.
 * Results stay in fields read through the getters, and the color code is a static shared by all
 * instances. Each instance can be started only once, either by start or by one of the interface
 * methods that store an argument and call start.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EpubSelectionThread extends Thread implements
		EpubSelectionCall, Handler.Callback {
	/**
	 * Static, so a color set through one instance is seen by every other. filterEpubListToColor
	 * reads it and needs it to be non-null before a filter request runs.
	 */
	private static String currentColorCode;
	private static final String TAG = EpubSelectionThread.class.getSimpleName();
	/**
	 * Holds the items passed to removeEpubSelection; only entries marked selected and of the
	 * request's selection type are deleted.
	 */
	private List<EpubSelectionItem>  mEpubSelectionDeleteList;
	private List<EpubSelectionItem>  mEpubSlectionList;
	private List<EpubSelectionItem> mEpubSlectionColorList;
	private List<EpubSelectionItem> mEpubSlectionSearchList;
	private EpubSelectionHandler mHandler;
	private boolean isDeleteRequested;
	private int requestType;
	private Context mContext;
	/**
	 * Starts empty, so a search request run without searchEpubSlectionItem returns the whole
	 * loaded list.
	 */
	private String searchString="";
	private Controller mController;
	private BookItem mBookItem;
	/**
	 * The controller and the book row are looked up here, on the constructing thread, before
	 * start; run only reads mBookItem.
	 */
	public EpubSelectionThread(Context pContext,EpubSelectionHandler pParam,int pRequestType, String pBookId) {
		mHandler = pParam;
		mContext = pContext;
		requestType=pRequestType;
		mController = DBControllerFactory.getDBController(0, mContext);
		mBookItem=mController.getBookItemFromBooksTable(pBookId);
	}

	// Selection types: 1 = highlight, 2 = note, 3 = bookmark
	public void run() {
		// Every case keeps the same order: ONSTART_REQUEST, then any delete, then the reload, then
		// any filter or search, and last the request's own code. Deleting before reloading keeps
		// removed rows out of the refreshed list, and filtering after reloading works on fresh
		// data.
		switch (requestType) {
		case EpubSelectionHandler.REQUEST_INIT_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getBookId(), 1);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_HIGHLIGHT);
			break;
			//this is for bookmark
		case EpubSelectionHandler.REQUEST_INIT_BOOKMARK:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getBookId(), 3);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_BOOKMARK);
			break;
			//this is for note
		case EpubSelectionHandler.REQUEST_INIT_NOTE:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getBookId(), 2);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_NOTE);
			break;
		// Reloads every highlight, then narrows the list to the static color code; the handler
		// then asks the adapter for its color list.
		case EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT: 
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getBookId(), 1);
			filterEpubListToColor(1);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteEpubNotebookList(1);
			init(mBookItem.getBookId(), 1);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_SEARCH_HIGHLIGHT: 
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			//init for search
			init(mBookItem.getBookId(), 1);
			searchEpubListForString(1);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_SEARCH_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_SEARCH_NOTE: 
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			//init for search
			init(mBookItem.getBookId(), 2);
			searchEpubListForString(2);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_SEARCH_NOTE);
			break;
			
			//this is for searching bookmarks
		case EpubSelectionHandler.REQUEST_TYPE_SEARCH_BOOKMARK: 
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			//init for search
			init(mBookItem.getBookId(), 3);
			searchEpubListForString(3);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_SEARCH_BOOKMARK);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_NOTE:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteEpubNotebookList(2);
			init(mBookItem.getBookId(), 2);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_NOTE);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_BOOKMARK:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteEpubNotebookList(3);
			init(mBookItem.getBookId(), 3);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_BOOKMARK);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES: 
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getBookId(), 2);
			filterEpubListToColor(2);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES);
			break;

		// PDF requests use the same selection-type numbers and the same loading as EPUB requests;
		// they differ in their delete routines and in the codes they post back.
		case EpubSelectionHandler.REQUEST_INIT_PDF_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getBookId(), 1);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_INIT_PDF_NOTE:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			System.out.println("PDFNotesFragment : PDFNotesAdapter : EpubSelectionHandler.REQUEST_INIT_PDF_NOTE : ");
			init(mBookItem.getBookId(), 2);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_NOTE);
			break;

		case EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getBookId(), 1);
			searchEpubListForString(1);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_NOTE:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getBookId(), 2);
			searchEpubListForString(2);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_NOTE);	
			break;

		case EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteNotebookListPDF(1);
			init(mBookItem.getBookId(), 1);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_NOTE:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteNoteListPdf(2);
			init(mBookItem.getBookId(), 2);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_NOTE);
			break;

		// PDF bookmarks are loaded by initForBookmarks, a separate controller query, instead of
		// init with type 3.
		case EpubSelectionHandler.REQUEST_INIT_PDF_BOOKMARKS:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			System.out.println("pdfbookmarks : pdfbookmarks : ");

			initForBookmarks(mBookItem.getBookId());
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_BOOKMARKS);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_BOOKMARKS:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deletebookmarkListPDF(3);
			initForBookmarks(mBookItem.getBookId());
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_BOOKMARKS);
			break;


		}
		super.run();
	}
	@Override
	public List<EpubSelectionItem> syncEpubSelecttionItem(int pSelectionType) {
		return null;
	}
	/**
	 * Stores the color and starts the thread. The work done is whatever requestType the
	 * constructor received, so this filters only on an instance built with a filter request.
	 */
	@Override
	public void filterEpubSlectionItems(String pSelectionColor) {
		setCurrentColorCode(pSelectionColor);
		start();
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, starts the thread and returns
	 * false at once, before any deletion has happened. Callers learn that the work is done only
	 * through the handler message.
	 */
	@Override
	public boolean removeEpubSelection(List<EpubSelectionItem>  pEpubSelectionItem,int pSelectionType) {
			this.mEpubSelectionDeleteList=pEpubSelectionItem;
			start();
			return false;
	}
	/**
	 * Rows with a server id above zero are kept: the updated flag is cleared, status is set to 0
	 * and the row is updated. Local-only rows are deleted by selection id. Example: serverId 42
	 * leads to an update, serverId 0 to a delete. In both branches NotebookActivity is notified
	 * before the database write.
	 */
	private void deleteEpubNotebookList(int selectionType){
		if(mEpubSelectionDeleteList!=null){
			for(int i=0;i<mEpubSelectionDeleteList.size();i++){
				EpubSelectionItem anEpubSelectionItem=mEpubSelectionDeleteList.get(i);
				if(anEpubSelectionItem.getSelected()&&selectionType==anEpubSelectionItem.getSelectionType()){
					// Items already on the server are only marked as deleted
					if(anEpubSelectionItem.getServerId()>0){
						anEpubSelectionItem.setUpdated(false);
						anEpubSelectionItem.setStatus(0);
						callBackForDelete(anEpubSelectionItem);
						mController.updateEpubSelection(anEpubSelectionItem);
					}else{
						callBackForDelete(anEpubSelectionItem);
						mController.deleteEpubSelection(anEpubSelectionItem.getSelectionId());
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same keep-or-delete split as deleteEpubNotebookList, but does not call back into
	 * NotebookActivity.
	 */
	private void deleteNotebookListPDF(int selectionType){
		if(mEpubSelectionDeleteList!=null){
			for(int i=0;i<mEpubSelectionDeleteList.size();i++){
				EpubSelectionItem anEpubSelectionItem=mEpubSelectionDeleteList.get(i);
				if(anEpubSelectionItem.getSelected()&&selectionType==anEpubSelectionItem.getSelectionType()){
					if(anEpubSelectionItem.getServerId()>0){
						anEpubSelectionItem.setUpdated(false);
						anEpubSelectionItem.setStatus(0);
						mController.updateEpubSelection(anEpubSelectionItem);
					}else{
						mController.deleteEpubSelection(anEpubSelectionItem.getSelectionId());
					}
				}
			}

		}

	}
	
	/**
	 * PDF notes go through PDF-specific controller calls, and the delete passes both the selection
	 * id and the PDF selection id.
	 */
	private void deleteNoteListPdf(int selectionType){
		if(mEpubSelectionDeleteList!=null){
			for(int i=0;i<mEpubSelectionDeleteList.size();i++){
				EpubSelectionItem anEpubSelectionItem=mEpubSelectionDeleteList.get(i);
				if(anEpubSelectionItem.getSelected()&&selectionType==anEpubSelectionItem.getSelectionType()){
					// Notes already on the server are only marked as deleted
					if(anEpubSelectionItem.getServerId()>0){
						anEpubSelectionItem.setUpdated(false);
						anEpubSelectionItem.setStatus(0);
						mController.updatePdfNoteSelection(anEpubSelectionItem);
					}else{
						mController.deletePdfNotesSelection(anEpubSelectionItem.getSelectionId(), anEpubSelectionItem.getPdfSelectionId());

					}
				}
			}

		}

	}
	
	
	/**
	 * mContext must be a NotebookActivity or the cast throws. onDelete runs on this worker thread,
	 * not on the UI thread.
	 */
	private void callBackForDelete(EpubSelectionItem pEpubSelectionItem) {
		Logger.debug(getClass(),
				"delete epub bookmark is" + pEpubSelectionItem.getSelectionId());


		((NotebookActivity) mContext).onDelete(pEpubSelectionItem,pEpubSelectionItem.getSelectionType(),pEpubSelectionItem.getOpfId());
	}
	

	
	/**
	 * Returning false from a Handler.Callback lets the handler go on to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message message) {
		return false;
	}

	/**
	 * As with the other two methods that call start, calling this a second time on the same
	 * instance throws IllegalThreadStateException, because a Thread can be started only once.
	 */
	@Override
	public void searchEpubSlectionItem(int pSelectionType,String pSearchString) {
		searchString=pSearchString;
		start();
	}

	/**
	 * Replaces the loaded list with the book's rows of one selection type and sorts it in place,
	 * so the list the controller returns must be mutable.
	 */
	@Override
	public void init(String pResourceId, int pSelectionType) {
		mEpubSlectionList = mController.getAllEpubSelectionsForBook(pResourceId,
						pSelectionType);
		//Sort the list by date in reverse order
		Collections.sort(mEpubSlectionList,Collections.reverseOrder(new EpubDateComparator()));
	}

	/**
	 * obtainMessage takes a pooled Message aimed at mHandler, and sending it from this thread
	 * queues the handling onto the handler's Looper.
	 */
	private void sendMessage(int pStatus) {
		Message lMessage = mHandler.obtainMessage();
		lMessage.what = pStatus;
		mHandler.sendMessage(lMessage);

	}

	private void sendMessageDelayed(int pStatus, long index) {
		Message lMessage = mHandler.obtainMessage();
		lMessage.what = pStatus;
		mHandler.sendMessageDelayed(lMessage, index);

	}

	public List<EpubSelectionItem> getEpubSlectionList() {
		return mEpubSlectionList;
	}
	public List<EpubSelectionItem> getEpubSlectionColorList() {
		return mEpubSlectionColorList;
	}
	public List<EpubSelectionItem> getEpubSlectionSearchList() {
		return mEpubSlectionSearchList;
	}

	/**
	 * Parses the value as epoch milliseconds and formats it as day-month-two-digit-year. Anything
	 * Long.parseLong rejects, such as "today" or null, is returned unchanged.
	 */
	private String changeTimeStampToDate(String pTimeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
		Long timestamp = null;
		try {
			timestamp = Long.parseLong(pTimeStamp);
		} catch (Exception e) {
			// Not a timestamp; the value is returned unchanged
		}
		if (timestamp != null) {
			return sdf.format(new Date(timestamp));
		} else {
			return pTimeStamp;
		}
	}
	/**
	 * Example: with the code set to color_code_red and a list holding a red highlight, a blue
	 * highlight and a red note, type 1 keeps only the red highlight. For color_all the loaded list
	 * itself is returned, not a copy.
	 */
	private List<EpubSelectionItem> filterEpubListToColor(int selectionType) {
		mEpubSlectionColorList = new ArrayList<EpubSelectionItem>();
		// equals is called directly on the static code, so the code must be non-null before this
		// line runs.
		if (getCurrentColorCode().equals(EpubSelectionListener.color_all)) {
			mEpubSlectionColorList = mEpubSlectionList;
			return mEpubSlectionColorList;
		} else {
			if (mEpubSlectionList != null) {
				for (int i = 0; i < mEpubSlectionList.size(); i++) {
					EpubSelectionItem lEpubSelectionItem = mEpubSlectionList
							.get(i);
					String lHighlightColor = lEpubSelectionItem
							.getSelectionColor();
					// A null item color is compared as an empty string, so equals never receives
					// null.
					if (getCurrentColorCode() != null
							&& getCurrentColorCode().equals(
									((lHighlightColor == null) ? ""
											: lHighlightColor))&&selectionType==lEpubSelectionItem.getSelectionType()) {
						mEpubSlectionColorList.add(lEpubSelectionItem);
					}
				}
			}
		}
		return mEpubSlectionColorList;
	}
	
	/**
	 * An empty search string returns the full list itself. The item text and the search string
	 * are both lowercased, so matching ignores case.
	 */
	public List<EpubSelectionItem> searchEpubListForString(int pSelectionType) {
		// The type test applies only when the search string is not empty, and entries with null
		// display text never match. Example: searching "Ocean" keeps a highlight whose text is
		// "The ocean floor".
		mEpubSlectionSearchList = new ArrayList<EpubSelectionItem>();
		if (searchString.equals("")) {
			mEpubSlectionSearchList = mEpubSlectionList;
			return mEpubSlectionSearchList;
		} else {
			if (mEpubSlectionList != null) {
				for (int i = 0; i < mEpubSlectionList.size(); i++) {
					EpubSelectionItem lEpubSelectionItem = mEpubSlectionList
							.get(i);
					String lHighlightText = lEpubSelectionItem
							.getSelectionDisplayText();
					if (lHighlightText != null && lHighlightText.toLowerCase().contains(
									searchString.toLowerCase())&&pSelectionType==lEpubSelectionItem.getSelectionType()) {
						mEpubSlectionSearchList.add(lEpubSelectionItem);
					}
				}
			}
		}
		return mEpubSlectionSearchList;
	}
	
	public static String getCurrentColorCode() {
		return currentColorCode;
	}
	
	/**
	 * filterEpubSlectionItems calls this just before start, so the value is in place by the time
	 * run reaches the filter.
	 */
	public static void setCurrentColorCode(String currentColorCode) {
		EpubSelectionThread.currentColorCode = currentColorCode;
	}
	/**
	 * Loads the rows through a bookmark-only query, then sorts them in the same reverse
	 * EpubDateComparator order as init.
	 */
	@Override
public void initForBookmarks(String pResourceId) {
		 mEpubSlectionList = mController.getAllActiveSoldebexBookmarksForBook(pResourceId);
		 Collections.sort(mEpubSlectionList,Collections.reverseOrder(new EpubDateComparator()));
	}
   /**
    * Unlike the other delete routines, this one always removes the row by selection id, whatever
    * its server id.
    */
   private void deletebookmarkListPDF(int selectionType){
	   if(mEpubSelectionDeleteList!=null){
			for(int i=0;i<mEpubSelectionDeleteList.size();i++){
				EpubSelectionItem anEpubSelectionItem=mEpubSelectionDeleteList.get(i);
				if(anEpubSelectionItem.getSelected()&&selectionType==anEpubSelectionItem.getSelectionType()){
						mController.deleteEpubSelection(anEpubSelectionItem.getSelectionId());
				}
			}

		}
   }
}
