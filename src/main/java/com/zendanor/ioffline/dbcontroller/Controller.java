package com.zendanor.ioffline.dbcontroller;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.PdfBookmarkItem;

import java.util.List;

public interface Controller extends Storage {

	@Override
	int deleteSoldebexAnnot(Integer annotId);

	/**
	 * doesEpubSelectionExist
	 * 
	 * @param bookId
	 * @param chapterId
	 * @param startCFI
	 * @return
	 */
	boolean doesEpubSelectionExist(String bookId, String chapterId,
			String startCFI, int type);

	/**
	 * Selections of the given type within the paragraph CFI.
	 */
	List<EpubSelectionItem> getSelectionList(String bookId,
			String selectionParaCfi, int type);

	/**
	 * doesPdfBookmarkExist
	 * 
	 * @param bookId
	 * @param pageNo
	 * @return boolean
	 */
	boolean doesPdfBookmarkExist(String bookId, int pageNo);

	/**
	 * getPdfBookmarkItem
	 * 
	 * @param bookId
	 * @param pageNo
	 * 
	 * @return PdfBookmarkItem
	 */
	PdfBookmarkItem getPdfBookmarkItem(String bookId, int pageNo);

	@Override
	List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookId);

	@Override
	List<EpubSelectionItem> getAllEpubBookmarks(String bookId);

	@Override
	List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);

	@Override
	List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,
			String chapterId);

	@Override
	List<EpubSelectionItem> getAllPdfHighlights(String bookId);

	@Override
	List<EpubSelectionItem> getAllPdfNotes(String bookId);

	/**
	 * This method is used to list out all the Notes and Highlights from the DB
	 * based on chapter id
	 * 
	 * @param String
	 *            chapterId
	 * 
	 * @return List<EpubSelectionItem>
	 */
	@Override
	List<EpubSelectionItem> getCurrentHighlight(String bookId,
			String paragraphCfi, String chapterId);

	@Override
	EpubSelectionItem getSoldebexBookMark(String bookId, int pageNo);

	@Override
	int updatePDFNotesAndHighlights(EpubSelectionItem item, long id);

	@Override
	int updatePDFSelection(EpubSelectionItem item);

}
