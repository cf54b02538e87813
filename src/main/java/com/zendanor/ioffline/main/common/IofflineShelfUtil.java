package com.zendanor.ioffline.main.common;

import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.activity.IoffLineShelf;

import java.util.List;

/**
 * Holds the shelf activity together with its list of books.
 */
public class IofflineShelfUtil {
	private IoffLineShelf context;
	private List<BookItem> mListBookItem;
	

	/**
	 * Both references are stored as given and are not copied.
	 */
	public IofflineShelfUtil(IoffLineShelf ctxt, List<BookItem> listBookItem) {
		context = ctxt;
		mListBookItem = listBookItem;
	}

	
}
