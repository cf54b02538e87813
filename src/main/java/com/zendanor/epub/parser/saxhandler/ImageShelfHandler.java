/*
 * Turns an image-shelf XML feed for one book into a batch of content-provider insert and update
 * operations for the ImageShelf table. startElement starts a fresh text buffer and records which
 * known child tag is open; characters fills the buffer; endElement copies the trimmed text onto
 * one reused ImageShelfVO and, at each closing image tag, queues an update or an insert. Book id
 * and last-update time go onto the bean once at startDocument, and since the bean is never
 * replaced, a field missing from one image keeps the previous image's value. Callers run the
 * parse, then read the batch through getImageShelfOperations.
 */
package com.zendanor.epub.parser.saxhandler;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.Html;

import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImageShelfHandler extends DefaultHandler {
	private static final String IMAGE = "image";
	private static final String DUMMY = "dummy";
	/**
	 * Child tag whose text the next endElement stores; DUMMY means none, and it is reset after
	 * every end tag.
	 */
	private String childTag = DUMMY;
	private ImageShelfVO imageShelfBean = null;
	private StringBuilder sb;
	private String value;
	/**
	 * One operation per image element, in document order; nothing is applied to the provider here.
	 */
	private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	private long lasrUpdateTime;
	private String bookId;
	Context context;
	SQLLiteHelper sqlHelper;
	private GoogleVersionPreferences mGooglePreferences;
	/**
	 * Static, so it holds the last media type parsed by any instance.
	 */
	public static int video_check;

	private static final String CHAPTER_ID = "chapterId";
	private static final String IMAGE_TITLE = "imagetitle";
	private static final String IMAGE_DESCRIPTION = "imagedescription";
	private static final String IMAGE_PATH = "imagepath";
	private static final String THUMP_IMAGE_PATH = "thumbimagepath";
	private static final String MEDIA_TYPE = "mediatype";

	@Deprecated
	public ImageShelfHandler() {
		// Only the bean is created here; bookId, sqlHelper and mGooglePreferences stay null.
		imageShelfBean = new ImageShelfVO();
	}

	/**
	 * The context is used only to build the helper and read the preferences; the context field
	 * itself is not set.
	 */
	public ImageShelfHandler(Context context, String bookId, long lastUpdateTime) {
		this.bookId = bookId;
		this.lasrUpdateTime = lastUpdateTime;
		imageShelfBean = new ImageShelfVO();
		sqlHelper = new SQLLiteHelper(context);
		mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// sb is null until the first startElement, so text before the root element is dropped.
		if (sb != null) {
			for (int i = start; i < start + length; i++) {
				sb.append(ch[i]);
			}
		}
		super.characters(ch, start, length);

	}

	@Override
	public void endDocument() throws SAXException {

		super.endDocument();

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Set before any element is read, so every queued operation carries this book id and
		// timestamp.
		parseBookId(null, bookId);
		parseLastUpdatedTime(null, Long.toString(lasrUpdateTime));

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (value != null) {
			value = null;
		}
		// Holds only text written since the latest start tag, trimmed; for a parent's end tag that
		// is the text after its last child opened.
		value = sb.toString().trim();
		

		// childTag, not qName, picks the field, so the value goes to the tag that last opened.
		if (this.childTag.equals(CHAPTER_ID)) {
			this.parseChapterId(qName, value);

		}
		if (this.childTag.equals(IMAGE_TITLE)) {
			this.parseImageTitle(qName, value);
		}
		if (this.childTag.equals(IMAGE_DESCRIPTION)) {
			this.parseImageDescription(qName, value);
		}
		if (this.childTag.equals(IMAGE_PATH)) {
			this.parseImageUri(qName, value);
		}
		if(this.childTag.equals(MEDIA_TYPE)){
			// Integer.valueOf throws NumberFormatException for empty or non-numeric text, which
			// ends the parse; "1" gives 1.
			this.parseMediaType(qName, Integer.valueOf(value));
			video_check=Integer.valueOf(value);
		}
		if (this.childTag.equals(THUMP_IMAGE_PATH)) {
			this.parseImagePath(qName, value);
		}

		// With the new-DB flag on, the helper looks up a stored row by image URI and book id; a
		// non-empty URI in the result means that row is updated with the new title and
		// description, otherwise the image is inserted with download status 0. With the flag off,
		// the book's rows are deleted through the helper at once, while the insert is only queued.
		if (qName.equals(IMAGE)) {
			if (mGooglePreferences.getNewDBUpdate()) {
				ImageShelfVO tempBean = sqlHelper.getallList(imageShelfBean.getImageUri(), bookId);
				// The update keeps the stored row's other fields and replaces only title and
				// description.
				if (tempBean.getImageUri() != null && !tempBean.getImageUri().isEmpty()) {
					tempBean.setTitle(imageShelfBean.getTitle());
					tempBean.setDescription(imageShelfBean.getDescription());
					updateImageShelfRowData(tempBean);
				} else {
					parseDownloadStatus(0);
					generateImageShelfRowData(imageShelfBean);
				}
			} else {
				sqlHelper.deletedImageShelfTableRow(bookId);
				parseDownloadStatus(0);
				generateImageShelfRowData(imageShelfBean);
			}
		}
		// Reset so text of a following unrelated tag does not land in the last field.
		childTag = DUMMY;
	}

	/*--------------------DB- Update Method---------------------*/
    private void updateImageShelfRowData(ImageShelfVO bean) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
        .newUpdate(ImageShelf.CONTENT_URI);
        String imageUri=bean.getImageUri();
        // The row is matched on image URI, book id and chapter id together; sqlEscapeString wraps
        // each value in single quotes, and String.valueOf turns null into the text null, giving
        // image_uri='null'.
        String where = "image_uri=" + DatabaseUtils.sqlEscapeString(String.valueOf(imageUri)) + " AND "
        		+ "book_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(bean.getBookId()))
        		+" AND "
        		+ "chap_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(bean.getChapterId()));
        builder.withSelection(where, null);
        builder.withValues(getImages(bean));
        operations.add(builder.build());
    }

    /*--------------------DB- Update Method---------------------*/
    private void updateImageShelfDBRowData(ImageShelfVO bean) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
        .newUpdate(ImageShelf.CONTENT_URI);
        String where = "'" + "book_id = '"+bean.getBookId()+"'" ;
        builder.withSelection(where, null);
        builder.withValues(getImages(bean));
        operations.add(builder.build());
    }

    /*--------------------Insert Method---------------------*/
    private void generateImageShelfRowData(ImageShelfVO bean) {

        ContentProviderOperation.Builder builder = ContentProviderOperation
        .newInsert(ImageShelf.CONTENT_URI);
        builder.withValues(getImages(bean));
        operations.add(builder.build());

    }

    /**
     * Maps one bean to column values. chap_id goes through Html.fromHtml, so an entity such as
     * &amp;amp; becomes &. The thumbnail column takes the thumbimagepath value for media type 1
     * and the image URI for type 0; for any other type it is left out.
     */
    private ContentValues getImages(ImageShelfVO bean){
    	ContentValues values= new ContentValues();
    	values.put("book_id", bean.getBookId());
        values.put("chap_id", Html.fromHtml(bean.getChapterId()).toString());
        values.put("image_id", bean.getImageId());
        values.put("title", bean.getTitle());
        values.put("image_uri", bean.getImageUri());
        values.put("desecription", bean.getDescription());
		if(bean.getMediaType()==1){
			values.put("thump_image_upath", bean.getPath());
		}else if(bean.getMediaType()==0){
			values.put("thump_image_upath", bean.getImageUri());
		}
        values.put("last_updated", bean.getDownloadedDate());
        values.put("media_type", Integer.valueOf(bean.getMediaType()));
        values.put("download_status", Integer.valueOf(bean.getDownloadStatus()));
    	return values;
    }
	/**
	 * The tagName parameters of these setters are not used; each copies its value onto the shared
	 * bean.
	 */
	private void parseLastUpdatedTime(String tagName, String downloadedDate) {
		this.imageShelfBean.setDownloadedDate(downloadedDate);

	}

	private void parseBookId(String tagName, String bookId2) {
		this.imageShelfBean.setBookId(bookId2);

	}

	private void parseImagePath(String tagName, String imagePath) {
		this.imageShelfBean.setPath(imagePath);

	}

	private void parseImageDescription(String tagName, String imageDescription) {
		this.imageShelfBean.setDescription(imageDescription);
	}

	private void parseImageTitle(String tagName, String imageTitle) {
		this.imageShelfBean.setTitle(imageTitle);
	}

	private void parseImageUri(String tagName, String imageUri) {
		this.imageShelfBean.setImageUri(imageUri);

	}

	private void parseDownloadStatus(int downloadStatus) {
		this.imageShelfBean.setDownloadStatus(downloadStatus);

	}

	private void parseChapterId(String tagName, String chapterId) {
		this.imageShelfBean.setChapterId(chapterId);

	}

	private void parseMediaType(String tagName, int mediaType) {
		this.imageShelfBean.setMediaType(mediaType);

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);
		// A fresh buffer per element, so text from an earlier tag never reaches this one's
		// endElement.
		sb = new StringBuilder();
		if (qName.equals(IMAGE)) {
			// The image id is read when the image tag opens, before its children fill the other
			// fields.
			imageShelfBean.setImageId(attributes.getValue("id"));
		}
		if (qName.equals(CHAPTER_ID)) {
			childTag = CHAPTER_ID;
		}
		if (qName.equals(IMAGE_TITLE)) {
			childTag = IMAGE_TITLE;
		}
		if (qName.equals(IMAGE_DESCRIPTION)) {
			childTag = IMAGE_DESCRIPTION;
		}
		if (qName.equals(IMAGE_PATH)) {
			childTag = IMAGE_PATH;
		}
		if(qName.equals(MEDIA_TYPE)){
			childTag=MEDIA_TYPE;
		}

		if (qName.equals(THUMP_IMAGE_PATH)) {
			childTag = THUMP_IMAGE_PATH;
		}

	}

	/**
	 * Returns the live list, so operations queued after this call also appear in it.
	 */
	public ArrayList<android.content.ContentProviderOperation> getImageShelfOperations() {
		return operations;
	}

}
