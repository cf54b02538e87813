/*
 * Constant XML tag names the parser compares element names against when reading book metadata;
 * each value is the literal tag name.
 */
package com.zendanor.epub.parser;

/**
 * XML tag names used by the parser.
 */
public class XMLParserTags {

	/** Title of the Book. **/
	public static final String _TITLE = "title";

	/** Description of the Book. **/
	public static final String _DESCRIPTION = "description";

	/** Path of the Book. **/
	public static final String _PATH = "path";

	/** Id of the book image. **/
	public static final String _IMAGE_ID = "id";

	/** Id of the Book. **/
	public static final String _BOOK_ID = "book_id";

	/** Chapter id of the book. **/
	public static final String _CHAPTER_ID = "chapter_id";

	/**
	 * Tag holding the download date of a book.
	 */
	public static final String _DOWNLOAD_DATE = "download_date";

}
