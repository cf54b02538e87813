/*
 * SAX handler that turns each audio-track element of a book's XML into one inserted row of the
 * audio metadata table for the given book id. Each row starts with zero progress, zero current
 * duration, bookmark flag 0 and bookmark date 0. The order attribute fills both orderNumber and
 * audioId.
 */
package com.zendanor.audioebookreader;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AudioBookHandler extends DefaultHandler {

    private int bookId;
    private boolean currentElement = false;
    private String currentValue = "";
    private String TAG = this.getClass().getSimpleName();
    private SQLiteDatabase db;

    public AudioBookHandler(SQLiteDatabase db, int bookId) {
        this.db = db;
        this.bookId = bookId;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // mark that we are inside an element so characters() collects its text
        currentElement = true;

        if (qName.equals("audio-track")) {
            // Text attributes are quoted and escaped by sqlEscapeString before being joined into
            // the statement. order is parsed as an int, so a missing or non-numeric value throws
            // NumberFormatException out of the parse.
            String title = DatabaseUtils.sqlEscapeString(attributes.getValue("title"));
            String filePath = DatabaseUtils.sqlEscapeString(attributes.getValue("file-path"));
            String duration = DatabaseUtils.sqlEscapeString(attributes.getValue("duration"));
            int orderNumber = Integer.parseInt(attributes.getValue("order"));
            // audioId repeats order; AudioAdapter.updateBookmark relies on this when it matches
            // audioId against an order number.
            int audioId = Integer.parseInt(attributes.getValue("order"));
            String insertQuery = "INSERT INTO " + AudioReaderConstants.AUDIO_METADATA_TABLE_NAME + " (bookId, orderNumber, title, filePath, duration,progress,audioId,currentDuration,isbookmark,bookmarkUpdateDate) VALUES(" + bookId + "," + orderNumber + "," + title + "," + filePath + "," + duration + "," + 0.0f + "," + audioId + ",0,0,0)";
            db.execSQL(insertQuery);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // reset element state
        currentElement = false;

        // Reset on each end tag so text from one element does not run into the next.
        currentValue = "";
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);

        if (currentElement) {
            currentValue = currentValue + new String(ch, start, length);
        }
    }
}
