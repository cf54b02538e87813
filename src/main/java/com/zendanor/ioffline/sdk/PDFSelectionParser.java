/*
 * Turns a PDF bookmark sync response into local database changes. parsePDFBookmarkJsonResponse
 * checks the status fields and picks the record container: the data object when online,
 * data.result when offline. It hands that container to parsePDFBookmarkRecordsFromJsonArray, which
 * builds one PdfBookmarkItem per insert, update and delete record with parsePDFBookmarkItem and
 * then calls updateDBForBookmarks. The three lists are instance fields shared between those steps
 * and rebuilt on each parse, so one parser should not run two responses at once. A successful
 * parse also stores the response timestamp in PDFSelectionMapping.
 */
package com.zendanor.ioffline.sdk;

import android.util.Log;

import com.zendanor.ioffline.db.model.PdfBookmarkItem;
import com.zendanor.ioffline.dbcontroller.Controller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFSelectionParser {

    /**
     * Filled by parsePDFBookmarkRecordsFromJsonArray and consumed by updateDBForBookmarks. They
     * are null until the first parse and are replaced with new lists on every one.
     */
    List<PdfBookmarkItem> pdfSelectionInsertList = null;
    List<PdfBookmarkItem> pdfSelectionDeleteList = null;
    List<PdfBookmarkItem> pdfSelectionupdateList = null;
    private static final String TAG = "PDFSelectionParser";

    public boolean parsePDFBookmarkJsonResponse(String jsonString,
                                                boolean isOffline, Controller dbController, boolean addBookIdSuffix) throws JSONException {
        boolean isParsedStored = false;
        // Null or empty input returns false before any JSON work, so the timestamp and the
        // database stay untouched.
        if (jsonString == null || jsonString.equals("")) {
            return isParsedStored;
        }
        JSONObject pdfBookmarkObj = new JSONObject(jsonString);
        // optInt gives 0 when "s" is absent, and optString gives "" when "e" is absent. A JSON
        // null "e" reads as the string "null", so only {"s":1,"e":null} (or "e":"null") passes the
        // check below.
        int status = pdfBookmarkObj.optInt("s");
        String errorResponse = pdfBookmarkObj
                .optString("e");

        String timeStamp = pdfBookmarkObj.optString(
                PDFSelectionMapping.TIMESTAMP, "Null value in Server Response");
        Log.d(TAG, "parsePDFBookmarkJsonResponse timeStamp=" + timeStamp);
        // The fallback string means the key was missing. optLong then returns -1, so a response
        // without timeStamp stores "-1".
        if (timeStamp.equals("Null value in Server Response")) {
            try {
                timeStamp = Long.toString(pdfBookmarkObj.optLong(
                        PDFSelectionMapping.TIMESTAMP, -1));
            } catch (Exception nfe) {

            }
        }

        if (status == 1 && errorResponse.equals("null")) {
            Log.d(TAG, "status 1 :: parsing start ");
            Object arrayRecordResp = pdfBookmarkObj.opt("data");
            if (arrayRecordResp instanceof JSONObject) {
                JSONObject dataObj = pdfBookmarkObj.optJSONObject("data");
                // Online responses keep the insert, update and delete arrays directly in data.
                // Offline ones nest them in data.result, and a missing or non-object result skips
                // all database writes.
                if (!isOffline) {
                    parsePDFBookmarkRecordsFromJsonArray(dataObj, isOffline,
                            dbController, addBookIdSuffix);
                } else {
                    if (dataObj.has("result") && dataObj.opt("result") instanceof JSONObject) {
                        parsePDFBookmarkRecordsFromJsonArray(dataObj.getJSONObject("result"), isOffline,
                                dbController, addBookIdSuffix);
                    }
                }
                // Reached whenever data is an object, in both modes, even when an offline result
                // was skipped. In those cases too the method returns true and the stored timestamp
                // advances.
                PDFSelectionMapping.ONLINE_PDF_BOOKMARK_TIMESTAMP = timeStamp;
                isParsedStored = true;
            }

        }
        return isParsedStored;
    }


    /**
     * Fills the insert, update and delete lists, then writes them to the database.
     */
    private void parsePDFBookmarkRecordsFromJsonArray(
            JSONObject dataRecObject, boolean isOffline,
            Controller dbController, boolean addBookIdsuffix)
            throws JSONException {
        // New lists on each call, so items from an earlier response never reach this call's
        // database writes.
        pdfSelectionInsertList = new ArrayList<>();
        pdfSelectionDeleteList = new ArrayList<>();
        pdfSelectionupdateList = new ArrayList<>();
        boolean insertRecStatus = dataRecObject.has("insertRecord");
        boolean updateRecStatus = dataRecObject.has("updateRecord");
        boolean deleteRecStatus = dataRecObject.has("deleteRecord");

        JSONArray jsonInsertRecordArr;
        JSONArray jsonUpdateRecordArr;
        JSONArray jsonDeleteRecordArr;
        PdfBookmarkItem pdfBookmarkItem;

        if (insertRecStatus && !dataRecObject.optString("insertRecord").equals("null")) {
            // getJSONArray throws if "insertRecord" is not an array. Like update and delete, a
            // JSON null value is skipped.
            jsonInsertRecordArr = dataRecObject.getJSONArray("insertRecord");
            int insertLength = jsonInsertRecordArr.length();
            Log.d(TAG, "status 1 :: parsing insertRecord "
                    + " is present record lenth is " + insertLength);
            // getJSONObject throws JSONException if an element is not an object, which stops the
            // parse before any database write.
            for (int i = 0; i < insertLength; i++) {
                pdfBookmarkItem = parsePDFBookmarkItem(jsonInsertRecordArr.getJSONObject(i), isOffline, addBookIdsuffix);
                pdfSelectionInsertList.add(pdfBookmarkItem);
                Log.d(TAG, "Insert Record:: Parse highlight record size is " + pdfSelectionInsertList.size());
            }
        }

        if (updateRecStatus && !dataRecObject.optString("updateRecord").equals("null")) {
            jsonUpdateRecordArr = dataRecObject.getJSONArray("updateRecord");
            int updateLength = jsonUpdateRecordArr.length();
            for (int i = 0; i < updateLength; i++) {
                pdfBookmarkItem = parsePDFBookmarkItem(jsonUpdateRecordArr.getJSONObject(i), isOffline, addBookIdsuffix);
                pdfSelectionupdateList.add(pdfBookmarkItem);
            }
        }

        if (deleteRecStatus && !dataRecObject.optString("deleteRecord").equals("null")) {
            jsonDeleteRecordArr = dataRecObject.getJSONArray("deleteRecord");
            int deleteLength = jsonDeleteRecordArr.length();
            for (int i = 0; i < deleteLength; i++) {
                pdfBookmarkItem = parsePDFBookmarkItem(jsonDeleteRecordArr.getJSONObject(i), isOffline, addBookIdsuffix);
                pdfSelectionDeleteList.add(pdfBookmarkItem);
                Log.d(TAG, "Insert Record:: Parse highlight record size is " + pdfSelectionDeleteList.size());
            }
        }
        // Runs once, after all three arrays are parsed. An exception in any record therefore
        // leaves the database unchanged by this response.
        updateDBForBookmarks(dbController, isOffline);
    }

    private PdfBookmarkItem parsePDFBookmarkItem(JSONObject jsonObject,
                                                 boolean isOffline,
                                                 boolean addBookIdsuffix) {
        PdfBookmarkItem pdfBookmarkItem = new PdfBookmarkItem();
        String serverId = jsonObject.optString(
                PDFSelectionMapping.SERVER_ID, "Null value in Server Response");
        if (!serverId.equals("Null value in Server Response") && !serverId.equals("null")) {
            // parseInt throws NumberFormatException when serverId is present but not an integer
            // string. When the key is absent or null, the item gets 0.
            pdfBookmarkItem.setServerId(Integer.parseInt(serverId));
        } else {
            int serverId1 = jsonObject.optInt(PDFSelectionMapping.SERVER_ID,
                    -1);
            pdfBookmarkItem.setServerId(serverId1 == -1 ? 0 : serverId1);
        }
        String localId = jsonObject.optString(PDFSelectionMapping.SELECTION_ID, "Null value in Server Response");
        String createdDate = jsonObject.optString(PDFSelectionMapping.CREATED_DATE, "Null value in Server Response");

        String status = jsonObject.optString(
                PDFSelectionMapping.STATUS, "Null value in Server Response");
        String bookId = jsonObject.optString(PDFSelectionMapping.BOOK_ID, "Null value in Server Response");
        String bookmarkDescription = jsonObject.optString(PDFSelectionMapping.BOOKMARK_DESCRIPTION,
                "Null value in Server Response");
        String bookmarkPageNumber = jsonObject.optString(PDFSelectionMapping.BOOKMARK_PAGENUMBER,
                "Null value in Server Response");
        // A page number like "12" becomes 12. A missing key, a JSON null, or a decimal string such
        // as "3.0" fails parseInt and falls back to page 0.
        try {
            pdfBookmarkItem.setPageIndex(Integer.parseInt(bookmarkPageNumber));
        } catch (NumberFormatException e) {
            pdfBookmarkItem.setPageIndex(Integer.parseInt("0"));
        }

        // Every parsed item, including those on the delete list, gets status and updated set to
        // true.
        pdfBookmarkItem.setStatus(true);
        pdfBookmarkItem.setUpdated(true);
        // Final bookId.
        if (addBookIdsuffix) {
            // With the flag set, a bookId of "1234" is stored as "1234_8". A missing bookId
            // becomes the fallback text plus the suffix.
            pdfBookmarkItem.setBookId(bookId + "_" + 8);
        } else {
            pdfBookmarkItem.setBookId(bookId);
        }

        // Offline items keep createdDate as received. Online ones pass it through
        // updatePDFSelectionCreationDate.
        if (isOffline) {
            pdfBookmarkItem.setCreationDate(createdDate);
        } else {
            String onlineBookmarkCreationDate = updatePDFSelectionCreationDate(createdDate);
            pdfBookmarkItem.setCreationDate(onlineBookmarkCreationDate);
        }
        // The local bookmark id is taken only for offline records that carry offlineId. parseInt
        // throws NumberFormatException when the value is not an integer string, including a JSON
        // null, which reads as "null".
        if (!localId.equals("Null value in Server Response")) {
            if (isOffline) {
                pdfBookmarkItem.setBookmarkId(Integer.parseInt(localId));
            }
        }

        Log.d(TAG, " :: returning record ");
        return pdfBookmarkItem;
    }

    /**
     * Returns createdDate unchanged. A value that is not a whole-number string only prints a stack
     * trace here.
     */
    private String updatePDFSelectionCreationDate(String createdDate) {

        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            new Date(Long.parseLong(createdDate));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return createdDate;
    }

    /**
     * Offline responses update the local insert and update records, while online ones add the
     * inserts as new and replace the stored rows of the updates by server id. Both paths delete
     * the delete list.
     */
    private void updateDBForBookmarks(Controller dbController,
                                      boolean isOffline) {
        if (isOffline) {
            dbController.updatePDFBookmark(pdfSelectionInsertList);
            dbController.updatePDFBookmark(pdfSelectionupdateList);
            dbController.deletePDFBookmarks(pdfSelectionDeleteList);
        } else {
            dbController.addPDFBookmarks(pdfSelectionInsertList);
            // The delete runs before the add, so the stored copy of each updated bookmark is
            // removed before the new one is added.
            dbController.deletePDFBookmarks(pdfSelectionupdateList);
            dbController.addPDFBookmarks(pdfSelectionupdateList);
            dbController.deletePDFBookmarks(pdfSelectionDeleteList);
        }
    }
}
