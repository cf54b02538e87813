/*
 * Turns sync responses for reading selections (EPUB bookmarks and highlights, PDF notes and
 * bookmarks) from JSON text into EpubSelectionItem objects and hands them to the Controller for
 * storage. Each public response method checks the envelope's status and error code. It then passes
 * the "data" object to a records method and, on success, stores the response timestamp in a static
 * EpubSelectionMapping field. The records methods rebuild three shared lists for insert, update
 * and delete, fill them with one item parser per record kind, and then call a DB method that picks
 * the offline or online Controller calls. The lists and the two temp id fields are instance state
 * reused by every call, so one instance must not parse two responses at once.
 */
package com.zendanor.ioffline.sdk;

import android.util.Log;

import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class is responsible for parsing the selections like notes, bookmarks and
 * highlights, and process the parsed selection records
 *
 */

public class EPUBSelectionParser {

    /**
     * Log tag for the messages that are not sent under the shared "PDFSync" tag.
     */
    private static final String TAG = EPUBSelectionParser.class
            .getSimpleName();

    /**
     * Holds items from the response's insertRecord array. Every records method replaces it with a
     * new list, so after a parse it holds only that response's items until the next parse.
     */
    List<EpubSelectionItem> epubSelectionInsertList = null;
    /**
     * Holds items from deleteRecord; it is passed to deleteEpubSelectionViaSync in both offline
     * and online modes.
     */
    List<EpubSelectionItem> epubSelectionDeleteList = null;
    /**
     * Holds items from updateRecord; it is passed to updateEpubSelectionViaSync in both offline
     * and online modes.
     */
    List<EpubSelectionItem> epubSelectionupdateList = null;
    /**
     * Holds the offlineId of the last PDF note parsed. PdfparseNotesRecordsFromJsonArray resets it
     * to the last insert record's value before passing it to addPdfNotesHighlightViaSync.
     */
    private String tempSelTagId = null;
    /**
     * Holds the offlineId of the last PDF bookmark parsed. It is restored to the last insert
     * record's value before it is passed to addPdfBookMarkViaSync.
     */
    private String tempBmSeleId = null;

    /**
     * Parses the serverResponse.
     *
     * @param serverResponse
     *            ,the bookmark response from the server.
     * @throws JSONException
     */
    public boolean parseEpubBookmarkJsonResponse(String serverResponse,
                                                 boolean isOffline, Controller controller, boolean isStep1Mapping)
            throws JSONException {
        // Create a new JSONObject instance with serverResponse.
        JSONObject jsonBookmarkResponseObject = new JSONObject(serverResponse);
        String timeStampText;
        // Receive the response with status and errorcode.
        int status = jsonBookmarkResponseObject.optInt("status");
        // optString gives "" when errorCode is absent and "null" when it is JSON null, so only a
        // JSON-null or literal "null" error code can pass the success check below.
        String errorCode = jsonBookmarkResponseObject.optString("errorCode");
        boolean isSuccessResult = false;
        // The sentinel default marks an absent timeStamp; a numeric or string value comes back in
        // its text form.
        timeStampText = jsonBookmarkResponseObject.optString("timeStamp",
                "Null value in Server Response");
        Log.d(TAG, "parseEpubBookmarkJsonResponse timeStamp=" + timeStampText);
        // This branch runs only when the key is absent, so optLong also falls back and the stored
        // timestamp becomes "-1".
        if (timeStampText.equals("Null value in Server Response")) {
            try {

                timeStampText = Long.toString(jsonBookmarkResponseObject
                        .optLong("timeStamp", -1));
            } catch (Exception ex) {
            }
        }

        Log.d("PDFSync", "Epubselectionparser boomarks : response = "
                + jsonBookmarkResponseObject + " status = " + status
                + " errorCode = " + errorCode + " timeStamp = " + timeStampText);
        // Success needs status 1 and a "null" error code; any other combination returns false and
        // writes nothing to the database.
        if (status == 1 && errorCode.equals("null")) {
            // A data value that is missing, JSON null or an array fails this check, so the
            // response counts as failed even with status 1.
            if (jsonBookmarkResponseObject.opt("data") instanceof JSONObject) {
                JSONObject dataRecord = jsonBookmarkResponseObject
                        .optJSONObject("data");
                Log.d("PDFSync", "Epubselectionparser bookmarks : null errorcode");
                parseBookmarkRecordsFromJsonArray(dataRecord, isOffline,
                        controller, isStep1Mapping);
                // This is set only after the records have been written. A JSONException thrown
                // while parsing records therefore leaves the previous bookmark timestamp in place
                // for the next sync.
                EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP = timeStampText;

                isSuccessResult = true;
            }
        }
        Log.d("PDFSync", "Epubselectionparser bookmarks : not null errorcode : result = "
                + isSuccessResult);
        // A JSONException from malformed text or records propagates to the caller instead of
        // producing false.
        return isSuccessResult;

    }

    /**
     * Parses the serverResponse.
     *
     * @param serverResponse
     *            ,the highlight response from the server.
     * @throws JSONException
     */
    public boolean parseHighlightsJsonResponse(String serverResponse,
                                               boolean isOffline, Controller controller, boolean isStep1Mapping)
            throws JSONException {
        // Create a new JSONObject instance with serverResponse.
        JSONObject jsonHighlightResponseObject = new JSONObject(serverResponse);

        // Receive the response with status and errorcode.
        int status = jsonHighlightResponseObject.optInt("status");
        String errorCode = jsonHighlightResponseObject.optString("errorCode");
        boolean isSuccessResult = false;
        String timeStampText = jsonHighlightResponseObject.optString(
                "timeStamp", "Null value in Server Response");
        Log.d(TAG, "parseHighlightsJsonResponse timeStamp=" + timeStampText);
        if (timeStampText.equals("Null value in Server Response")) {
            try {
                timeStampText = Long.toString(jsonHighlightResponseObject
                        .optLong("timeStamp", -1));
            } catch (Exception ex) {
            }
        }
        Log.d("PDFSync",
                "epubselectionlistner : parseHighlightsJsonResponse: response = "
                        + jsonHighlightResponseObject + "status =  " + status
                        + " errorCode = " + errorCode + " timeStamp = "
                        + timeStampText);

        // The envelope rules match the bookmark response: status 1, a "null" errorCode and an
        // object under data.
        if (status == 1 && errorCode.equals("null")) {
            if (jsonHighlightResponseObject.opt("data") instanceof JSONObject) {
                JSONObject dataRecord = jsonHighlightResponseObject
                        .optJSONObject("data");
                parseHighlightsRecordsFromJsonArray(dataRecord, isOffline,
                        controller, isStep1Mapping);
                // This is written after the records reach the database, so a parse failure keeps
                // the old highlight timestamp.
                EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP = timeStampText;
                isSuccessResult = true;
            }
        }
        Log.d("PDFSync",
                "epubselectionlistner : parseHighlightsJsonResponse: result = "
                        + isSuccessResult);
        return isSuccessResult;

    }

    /**
     * Parses the insert, update and delete arrays of a bookmark data object into the three shared
     * lists, then writes them through updateDBForBookmarks. A missing or JSON-null array just
     * leaves its list empty, and the Controller still receives that empty list.
     */
    private void parseBookmarkRecordsFromJsonArray(JSONObject dataRecord,
                                                   boolean isOffline, Controller controller, boolean isStep1Mapping)
            throws JSONException {
        // Fresh lists on each call keep items from an earlier response from being written again.
        epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
        epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
        epubSelectionupdateList = new ArrayList<EpubSelectionItem>();

        EpubSelectionItem epubSelectionItem = null;
        JSONArray jsonInsertArray = null;
        JSONArray jsonUpdateArray = null;
        JSONArray jsonDeleteArray = null;

        boolean isInsertExist = dataRecord.has("insertRecord");
        boolean isUpdateRecordExist = dataRecord.has("updateRecord");
        boolean isDeleteRecordExist = dataRecord.has("deleteRecord");

        Log.d("PDFSync",
                "Epubselectionparser : bookmarks:  what is it  = "
                        + isInsertExist + isUpdateRecordExist
                        + isDeleteRecordExist);
        // optString renders a JSON null as "null", which skips the array; a present value that is
        // not an array makes getJSONArray throw.
        if (isInsertExist && (!dataRecord.optString("insertRecord").equals("null"))) {

            jsonInsertArray = dataRecord.getJSONArray("insertRecord");
            int length = jsonInsertArray.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws on a non-object element. The database calls come last, so
                // such a failure writes nothing for this response.
                JSONObject jsonObject = jsonInsertArray.getJSONObject(i);
                epubSelectionItem = parseEpubBookmarkItem(jsonObject,
                        isOffline, isStep1Mapping);
                epubSelectionInsertList.add(epubSelectionItem);

            }
        }
        if (isUpdateRecordExist && (!dataRecord.optString("updateRecord").equals("null"))) {

            jsonUpdateArray = dataRecord.getJSONArray("updateRecord");
            int length = jsonUpdateArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonUpdateArray.getJSONObject(i);
                epubSelectionItem = parseEpubBookmarkItem(jsonObject,
                        isOffline, isStep1Mapping);
                epubSelectionupdateList.add(epubSelectionItem);

            }

        }

        if (isDeleteRecordExist && (!dataRecord.optString("deleteRecord").equals("null"))) {
            jsonDeleteArray = dataRecord.getJSONArray("deleteRecord");
            int length = jsonDeleteArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonDeleteArray.getJSONObject(i);
                epubSelectionItem = parseEpubBookmarkItem(jsonObject,
                        isOffline, isStep1Mapping);
                epubSelectionDeleteList.add(epubSelectionItem);

            }

        }


        // This runs only after all three arrays parsed without error.
        updateDBForBookmarks(controller, isOffline);
    }

    /**
     * Offline mode stores inserts through updateEpubSelections, while online mode inserts through
     * addEpubSelectionsViaSync; both then apply updates and then deletes.
     */
    private void updateDBForBookmarks(Controller controller, boolean isOffline) {

        if (isOffline) {
            updateOfflineBookmarksSelection(controller);
        } else {

            controller.addEpubSelectionsViaSync(epubSelectionInsertList);
            controller.updateEpubSelectionViaSync(epubSelectionupdateList);
            controller.deleteEpubSelectionViaSync(epubSelectionDeleteList);
        }
    }

    /**
     * Online highlights also get their page tag rewritten after the insert; offline ones do not.
     */
    private void updateDBForHighlights(Controller controller, boolean isOffline) {
        System.out.println("updateDBForHighlights ");
        if (isOffline) {

            updateOfflineHighlightsSelection(controller);
        } else {


            controller.addEpubSelectionsViaSync(epubSelectionInsertList);
            // This is placed after the insert call so that rows added by it can be looked up and
            // tagged.
            updatePageTagId(controller,epubSelectionInsertList);
            controller.updateEpubSelectionViaSync(epubSelectionupdateList);
            controller.deleteEpubSelectionViaSync(epubSelectionDeleteList);
        }
    }

    /**
     * Offline write path shared by EPUB and PDF bookmarks.
     */
    private void updateOfflineBookmarksSelection(Controller controller) {

        controller.updateEpubSelections(epubSelectionInsertList);
        controller.updateEpubSelectionViaSync(epubSelectionupdateList);
        controller.deleteEpubSelectionViaSync(epubSelectionDeleteList);
    }

    /**
     * Offline write path shared by EPUB highlights and PDF notes.
     */
    private void updateOfflineHighlightsSelection(Controller controller) {

        controller.updateEpubSelections(epubSelectionInsertList);
        controller.updateEpubSelectionViaSync(epubSelectionupdateList);
        controller.deleteEpubSelectionViaSync(epubSelectionDeleteList);


    }

    /**
     * Maps one bookmark record to an EpubSelectionItem with selection type 3. Every field is read
     * with the sentinel string as its default, so a missing key can be told apart from a present
     * empty value.
     */
    private EpubSelectionItem parseEpubBookmarkItem(JSONObject jsonObject,
                                                    boolean isOffline, boolean isStep1Mapping) {

        EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
        String serverIdText = "Null value in Server Response";
        serverIdText = jsonObject
                .optString("serverId", "Null value in Server Response");
        // A numeric serverId string is parsed directly; otherwise optInt is tried, and its -1
        // fallback is stored as 0. Example: a record with no serverId yields the sentinel, fails
        // the first test, gets -1 from optInt and ends with serverId 0.
        if (!serverIdText.equals("Null value in Server Response") && isInteger(serverIdText)) {

            epubSelectionItem.setServerId(Integer.parseInt(serverIdText));
        } else {
            int serverId = -1;
            serverId = jsonObject.optInt("serverId", -1);

            epubSelectionItem.setServerId(serverId == -1 ? 0 : serverId);
        }

        String offlineId = jsonObject.optString("offlineId",
                "Null value in Server Response");
        String createdDate_string = jsonObject.optString("createdDate",
                "Null value in Server Response");// Creation Date
        String highlightValue = jsonObject.optString("highlightValue",
                "Null value in Server Response");

        String highlightText = jsonObject.optString("highlightText",
                "Null value in Server Response");
        String status = jsonObject.optString("status",
                "Null value in Server Response");
        String opfId = jsonObject.optString("opfId",
                "Null value in Server Response");
        String bookId = jsonObject.optString("damsId",
                "Null value in Server Response");// dams id
        String selectionTitle = jsonObject.optString("selectionTitle",
                "Null value in Server Response");
        String actBookmarkValue = jsonObject.optString("actBookmark",
                "Null value in Server Response");
        String pageDisplayText = jsonObject.optString("page",
                "Null value in Server Response");
        epubSelectionItem.setSelectionRange(actBookmarkValue);
        // Every parsed item is marked status 1 and updated, whichever list it lands in.
        epubSelectionItem.setStatus(1);
        epubSelectionItem.setUpdated(true);

        if (!selectionTitle.equals("Null value in Server Response")) {
            epubSelectionItem.setSelectionDisplayTitle(selectionTitle);
        } else {
            epubSelectionItem.setSelectionDisplayTitle(null);
        }

        // In offline mode the title also becomes the page display number; online items leave that
        // number unset.
        if (!selectionTitle.equals("Null value in Server Response")) {
            if (isOffline) {
                // setting page as selectiontitle for bookmark.
                if (!selectionTitle.equals("Null value in Server Response")) {

                    epubSelectionItem.setPageDisplayNo(selectionTitle);
                } else {
                    epubSelectionItem.setPageDisplayNo(null);
                }
            }
        }
        epubSelectionItem.setOpfId(opfId);
        // Step-one mapping appends "_7" to the damsId before it is stored as the book id; the PDF
        // parsers append "_8" instead.
        if (isStep1Mapping) {
            bookId = bookId + "_7";
        }
        epubSelectionItem.setBookId(bookId);
        epubSelectionItem.setSelectionType(3);
        // Offline items keep the raw createdDate text, while online ones have it converted to
        // epoch milliseconds by updateEpubSelectionCreationDate.
        if (isOffline) {
            epubSelectionItem.setSelectionCreationDate(createdDate_string);
        } else {
            String date = updateEpubSelectionCreationDate(createdDate_string);
            epubSelectionItem.setSelectionCreationDate(date);
        }

        if (!highlightText.equals("Null value in Server Response")) {

            epubSelectionItem.setSelectionDisplayText(highlightText);
        } else {
            epubSelectionItem.setSelectionDisplayText(null);
        }

        // offlineId becomes the selection id only in offline mode. Integer.parseInt throws
        // NumberFormatException on a non-numeric value, and nothing in this class catches it.
        if (!offlineId.equals("Null value in Server Response")) {
            if (isOffline) {
                epubSelectionItem.setSelectionId(Integer.parseInt(offlineId));
            }
        }

        // A page value that is not a float becomes 0, while a missing page key leaves the item's
        // page as constructed.
        if (!pageDisplayText.equals("Null value in Server Response")) {
            try {

                epubSelectionItem.setPage(Float.parseFloat(pageDisplayText));
            } catch (NumberFormatException e) {
                epubSelectionItem.setPage(Float.parseFloat(String.valueOf(0.0f)));
            }
        }
        return epubSelectionItem;

    }

    /**
     * Performs the same three-array walk as the bookmark version but uses parseEpubHighliteItem
     * and logs each list's size. It always ends by writing through updateDBForHighlights.
     */
    public void parseHighlightsRecordsFromJsonArray(JSONObject dataRecord,
                                                    boolean isOffline, Controller controller, boolean isStep1Mapping)
            throws JSONException {
        epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
        epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
        epubSelectionupdateList = new ArrayList<EpubSelectionItem>();
        EpubSelectionItem epubSelectionItem = null;

        JSONArray jsonInsertArray = null;
        JSONArray jsonUpdateArray = null;
        JSONArray jsonDeleteArray = null;

        boolean isInsertExist = dataRecord.has("insertRecord");
        boolean isUpdateRecordExist = dataRecord.has("updateRecord");
        boolean isDeleteRecordExist = dataRecord.has("deleteRecord");
        if (isInsertExist && (!dataRecord.optString("insertRecord").equals("null"))) {

            jsonInsertArray = dataRecord.getJSONArray("insertRecord");
            int length = jsonInsertArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonInsertArray.getJSONObject(i);
                epubSelectionItem = parseEpubHighliteItem(jsonObject, isOffline,
                        isStep1Mapping);
                Log.d("PDFSync",
                        "epubselectionlistner : jsonInsertArray: epubSelectionItem = "
                                + epubSelectionItem);
                epubSelectionInsertList.add(epubSelectionItem);

            }

            Log.d(TAG, "Insert Record:: Parse highlight record size is "
                    + epubSelectionInsertList.size());
        }
        if (isUpdateRecordExist && (!dataRecord.optString("updateRecord").equals("null"))) {

            jsonUpdateArray = dataRecord.getJSONArray("updateRecord");
            int length = jsonUpdateArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonUpdateArray.getJSONObject(i);
                epubSelectionItem = parseEpubHighliteItem(jsonObject, isOffline,
                        isStep1Mapping);
                Log.d("PDFSync",
                        "epubselectionlistner : jsonUpdateArray: epubSelectionItem = "
                                + epubSelectionItem);
                epubSelectionupdateList.add(epubSelectionItem);

            }
            Log.d(TAG, "Update Record:: Parse highlight record size is "
                    + epubSelectionupdateList.size());
        }

        if (isDeleteRecordExist && (!dataRecord.optString("deleteRecord").equals("null"))) {

            jsonDeleteArray = dataRecord.getJSONArray("deleteRecord");
            int length = jsonDeleteArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonDeleteArray.getJSONObject(i);
                epubSelectionItem = parseEpubHighliteItem(jsonObject, isOffline,
                        isStep1Mapping);
                Log.d("PDFSync",
                        "epubselectionlistner : jsonDeleteArray: epubSelectionItem = "
                                + epubSelectionItem);
                epubSelectionDeleteList.add(epubSelectionItem);

            }
            Log.d(TAG, "Delete Record:: Parse highlight record size is "
                    + epubSelectionDeleteList.size());
        }

        // The database write happens only after every record has parsed.
        updateDBForHighlights(controller, isOffline);

    }

    /**
     * Maps one highlight-style record. Unlike the bookmark parser it reads the color, type and
     * note text, and it never sets the page or page display number.
     */
    public EpubSelectionItem parseEpubHighliteItem(JSONObject jsonObject,
                                                   boolean isOffline, boolean isStep1Mapping) {
        EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
        String serverIdText = "Null value in Server Response";
        serverIdText = jsonObject
                .optString("serverId", "Null value in Server Response");
        if (!serverIdText.equals("Null value in Server Response") && isInteger(serverIdText)) {

            epubSelectionItem.setServerId(Integer.parseInt(serverIdText));
        } else {
            int serverId = -1;
            serverId = jsonObject.optInt("serverId", -1);

            epubSelectionItem.setServerId(serverId == -1 ? 0 : serverId);
        }

        String offlineId = jsonObject.optString("offlineId",
                "Null value in Server Response");

        String createdDate_string = jsonObject.optString("createdDate",
                "Null value in Server Response");// Creation Date

        String highlightValue = jsonObject.optString("highlightValue",
                "Null value in Server Response");

        String highlightText = jsonObject.optString("highlightText",
                "Null value in Server Response");
        String status = jsonObject.optString("status",
                "Null value in Server Response");
        String opfId = jsonObject.optString("opfId",
                "Null value in Server Response");
        String bookId = jsonObject.optString("damsId",
                "Null value in Server Response");// dams id
        String selectionTitle = jsonObject.optString("selectionTitle",
                "Null value in Server Response");
        String actualBookmarkValue = jsonObject.optString("actBookmark",
                "Null value in Server Response");
        // The key name comes from EpubSelectionMapping.COLOR_CODE rather than a literal.
        String colorCode = jsonObject.optString(EpubSelectionMapping.COLOR_CODE,
                "Null value in Server Response");
        String type = jsonObject.optString("type",
                "Null value in Server Response");
        String notesText = jsonObject.optString("noteText",
                "Null value in Server Response");
        epubSelectionItem.setSelectionRange(actualBookmarkValue);
        epubSelectionItem.setStatus(1);
        epubSelectionItem.setUpdated(true);
        if (!selectionTitle.equals("Null value in Server Response")) {
            epubSelectionItem.setSelectionDisplayTitle(selectionTitle);
        } else {
            epubSelectionItem.setSelectionDisplayTitle(null);
        }

        epubSelectionItem.setOpfId(opfId);
        if (isStep1Mapping) {
            bookId = bookId + "_7";
        }
        epubSelectionItem.setBookId(bookId);
        if (!colorCode.equals("Null value in Server Response")) {
            epubSelectionItem.setSelectionColor(colorCode);
        } else {
            epubSelectionItem.setSelectionColor(null);
        }
        // This replaces the range set from actBookmark above, so a highlight's range is
        // highlightValue, or null when that key is absent.
        if (!highlightValue.equals("Null value in Server Response")) {
            epubSelectionItem.setSelectionRange(highlightValue);
        } else {
            epubSelectionItem.setSelectionRange(null);
        }

        // After trimming, type "H" maps to 1, "N" to 2 and "SB" to 4, while a missing or empty
        // type gives 0. Any other value calls no setter, so the item keeps the type it was
        // constructed with.
        if ((!type.equals("Null value in Server Response")) && (!type.equals(""))) {
            if (type.trim().equals("H")) {
                epubSelectionItem.setSelectionType(1);
            } else if (type.trim().equals("N")) {
                epubSelectionItem.setSelectionType(2);
            } else if (type.trim().equals("SB")) {
                epubSelectionItem.setSelectionType(4);
            }
        } else {
            epubSelectionItem.setSelectionType(0);
        }
        // Creation date handling matches the bookmark parser: raw text offline, epoch milliseconds
        // online.
        if (isOffline) {
            epubSelectionItem.setSelectionCreationDate(createdDate_string);

        } else {
            String date = updateEpubSelectionCreationDate(createdDate_string);
            epubSelectionItem.setSelectionCreationDate(date);
        }

        if (!highlightText.equals("Null value in Server Response")) {

            epubSelectionItem.setSelectionDisplayText(highlightText);
        } else {
            epubSelectionItem.setSelectionDisplayText(null);
        }

        // As in the bookmark parser, offlineId is parsed as an int only in offline mode, and a
        // non-numeric value throws.
        if (!offlineId.equals("Null value in Server Response")) {
            if (isOffline) {
                epubSelectionItem.setSelectionId(Integer.parseInt(offlineId));
            }
        }

        // noteText is copied when present; an absent key sets the notes to null.
        if (!notesText.equals("Null value in Server Response")) {

            epubSelectionItem.setSelectionNotes(notesText);
        } else {
            epubSelectionItem.setSelectionNotes(null);
        }


        return epubSelectionItem;
    }

    /**
     * Parses with SimpleDateFormat in the device's default time zone and returns getTime() as a
     * decimal string. Example: a missing createdDate arrives as the sentinel, which is not empty,
     * so parse throws ParseException and the current millisecond count is returned.
     */
    private String updateEpubSelectionCreationDate(
            String createdDate_string2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Falls back to the current time when the date is missing or unparseable
        Date createdDate = new Date();
        try {
            // The empty check avoids a ParseException for an empty value. The callers pass
            // optString results with non-null defaults, so the argument is never null.
            if (!createdDate_string2.isEmpty()) {
                createdDate = formatter.parse(createdDate_string2);
            }

        } catch (ParseException e) {
            createdDate = new Date();
        }
        return createdDate.getTime() + "";
    }

    /**
     * For each inserted item, finds the stored row matching it and its selection type through
     * getEpubItemfromTableForSync, sets that row's page tag to "dt" followed by its selection id,
     * and saves it. Example: a stored row with selection id 42 gets page tag "dt42". Items with no
     * stored match are skipped.
     */
    private void updatePageTagId(Controller controller, List<EpubSelectionItem> epubSelectionItems) {
        // The null check sits in the loop condition, so a null list ends the loop before any get.
        for(int index=0;epubSelectionItems!=null&&index<epubSelectionItems.size();index++){

            EpubSelectionItem epubSelectionItemFromJson = epubSelectionItems.get(index);
            EpubSelectionItem epubSelectionItemFromTable = controller.getEpubItemfromTableForSync(epubSelectionItemFromJson,epubSelectionItemFromJson.getSelectionType());
            if(epubSelectionItemFromTable!=null) {
                epubSelectionItemFromTable.setPageTag("dt" + epubSelectionItemFromTable.getSelectionId());
                controller.updateEpubSelection(epubSelectionItemFromTable);
            }
        }
    }

    /**
     * Handles a PDF notes response whose envelope uses the short keys "s" and "e" instead of
     * status and errorCode. Otherwise it follows the same success rules and exception behaviour as
     * the EPUB responses.
     */
    public boolean PdfparseNotesJsonResponse(String serverResponse, boolean isOffline, Controller controller, boolean isStep1Mapping) throws JSONException {

        // Create a new JSONObject instance with serverResponse.
        JSONObject jsonNotesResponseObject = new JSONObject(serverResponse);

        // Receive the response with status and errorcode.
        int status = jsonNotesResponseObject.optInt("s");
        String errorCode = jsonNotesResponseObject.optString("e");
        boolean isSuccessResult = false;
        String timeStampText = jsonNotesResponseObject.optString("timeStamp","Null value in Server Response");

        if(timeStampText.equals("Null value in Server Response")){
            try{

                timeStampText= Long.toString(jsonNotesResponseObject.optLong("timeStamp",-1));
            }catch (Exception ex){}
        }
        Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: response = " + jsonNotesResponseObject + "status =  " + status + " errorCode = " + errorCode+" timeStamp = "+timeStampText);

        // Success still requires status 1 and an "e" that is JSON null or the text "null"; an
        // absent "e" gives "" and fails.
        if (status == 1 && errorCode.equals("null")) {
            if (jsonNotesResponseObject.opt("data") instanceof JSONObject) {
                JSONObject dataRecord = jsonNotesResponseObject.optJSONObject("data");
                PdfparseNotesRecordsFromJsonArray(dataRecord, isOffline, controller, isStep1Mapping);
                // This stores into the same highlight timestamp field as EPUB highlights, so
                // whichever response succeeds last sets it.
                EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP = timeStampText;
                isSuccessResult = true;
            }
        }
        Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: result = " + isSuccessResult);
        return isSuccessResult;
    }

    /**
     * Builds the three lists from PDF note records with PdfparseNotesItem. Each parsed note
     * overwrites tempSelTagId with its offlineId, so the value after the insert loop is saved and
     * restored after the update and delete loops. This keeps the last insert record's id for
     * addPdfNotesHighlightViaSync.
     */
    public void PdfparseNotesRecordsFromJsonArray(JSONObject dataRecord, boolean isOffline, Controller controller, boolean isStep1Mapping) throws JSONException {
        epubSelectionInsertList = new ArrayList<>();
        epubSelectionDeleteList = new ArrayList<>();
        epubSelectionupdateList = new ArrayList<>();
        EpubSelectionItem epubSelectionItem;
        JSONArray jsonInsertArray;
        JSONArray jsonUpdateArray;
        JSONArray jsonDeleteArray;

        boolean isInsertExist = dataRecord.has("insertRecord");
        boolean isUpdateRecordExist = dataRecord.has("updateRecord");
        boolean isDeleteRecordExist = dataRecord.has("deleteRecord");
        if (isInsertExist && (!dataRecord.optString("insertRecord").equals("null"))) {
            System.out.println("notes insert record");

            jsonInsertArray = dataRecord.getJSONArray("insertRecord");
            int length = jsonInsertArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonInsertArray.getJSONObject(i);
                epubSelectionItem = PdfparseNotesItem(jsonObject, isOffline, isStep1Mapping);
                if(epubSelectionItem!=null) {
                    Log.d("PDFSync", "epubselectionlistner : jsonInsertArray: epubSelectionItem = " + epubSelectionItem);
                    epubSelectionInsertList.add(epubSelectionItem);
                }
            }

            Log.d(TAG, "Insert Record:: Parse highlight record size is " + epubSelectionInsertList.size());
        }
        // Example: inserts with offlineId "5" and "9" followed by an update with "12" leave "9"
        // saved here, and "9" is what the insert call receives. With no inserts, the value left by
        // an earlier call is kept.
        String insertSelTagId = tempSelTagId;
        if (isUpdateRecordExist && (!dataRecord.optString("updateRecord").equals("null"))) {
            System.out.println("notes update record");

            jsonUpdateArray = dataRecord.getJSONArray("updateRecord");
            int length = jsonUpdateArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonUpdateArray.getJSONObject(i);
                epubSelectionItem = PdfparseNotesItem(jsonObject, isOffline, isStep1Mapping);
                epubSelectionupdateList.add(epubSelectionItem);
            }
            Log.d(TAG, "Update Record:: Parse highlight record size is " + epubSelectionupdateList.size());
        }

        if (isDeleteRecordExist && (!dataRecord.optString("deleteRecord").equals("null"))) {
            System.out.println("notes delete record");

            jsonDeleteArray = dataRecord.getJSONArray("deleteRecord");
            int length = jsonDeleteArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonDeleteArray.getJSONObject(i);
                epubSelectionItem = PdfparseNotesItem(jsonObject, isOffline, isStep1Mapping);
                epubSelectionDeleteList.add(epubSelectionItem);
            }
            Log.d(TAG, "Delete Record:: Parse highlight record size is " + epubSelectionDeleteList.size());
        }

        // Restores the id captured after the insert loop, undoing the overwrites made while
        // parsing update and delete records.
        tempSelTagId = insertSelTagId;
        updateDBForNotes(controller, isOffline);
    }

    /**
     * Offline notes go through the offline highlights path. Online notes are added with the
     * captured tempSelTagId, then page-tagged, updated and deleted in that order.
     */
    private void updateDBForNotes(Controller controller, boolean isOffline) {

        if (isOffline) {
            updateOfflineHighlightsSelection(controller);
        } else {
            controller.addPdfNotesHighlightViaSync(epubSelectionInsertList, tempSelTagId);
            updatePageTagId(controller, epubSelectionInsertList);
            controller.updateEpubSelectionViaSync(epubSelectionupdateList);
            controller.deleteEpubSelectionViaSync(epubSelectionDeleteList);
        }
    }

    /**
     * Maps one PDF note record to a type 2 item. It stores offlineId as the PDF selection id in
     * string form, so no int parse can fail here. As a side effect it assigns that id to
     * tempSelTagId, which the records method depends on.
     */
    public EpubSelectionItem PdfparseNotesItem(JSONObject jsonObject, boolean isOffline, boolean isStep1Mapping) {

        EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
        String serverIdText = "Null value in Server Response";
        serverIdText = jsonObject.optString("serverId", "Null value in Server Response");
        if (!serverIdText.equals("Null value in Server Response") && isInteger(serverIdText)) {

            epubSelectionItem.setServerId(Integer.parseInt(serverIdText));
        } else {
            int serverId = -1;
            serverId = jsonObject.optInt("serverId", -1);

            epubSelectionItem.setServerId(serverId == -1 ? 0 : serverId);
        }

        // The id is stored before any offline check, so online notes carry the offlineId as well.
        String selectionId = jsonObject.optString("offlineId", "Null value in Server Response");
        System.out.println("check selectionId="+selectionId);


        tempSelTagId = selectionId;
        epubSelectionItem.setPdfSelectionId(selectionId);

        // The creation date key here is lowercase "createddate", unlike the "createdDate" key read
        // by the other parsers.
        String creationDate = jsonObject.optString("createddate", "Null value in Server Response");// Creation Date

        String damsId = jsonObject.optString("damsId", "Null value in Server Response");// dams id

        String SelectionTitle = jsonObject.optString("selectionTitle", "Null value in Server Response");

        String actualNotesXCoordinate = jsonObject.optString("noteXcoordinate", "Null value in Server Response");

        String actualNotesYCoordinate = jsonObject.optString("noteYcoordinate", "Null value in Server Response");

        // notePageWidth may hold a width alone or a width and height separated by a comma.
        String noteText = jsonObject.optString("notePageWidth","Null value in Server Response");

        String NotesDescription = jsonObject.optString("noteDescription","Null value in Server Response");

        epubSelectionItem.setSelectionType(2);

        String noteSplitWidthCodinate[] = noteText.split(",");

        // The range format is x,y,width,height. Example: noteXcoordinate "10", noteYcoordinate
        // "20" and notePageWidth "300" give "10,20,300,200", while notePageWidth "300, 400" gives
        // "10,20,300,400" after trimming. Three or more parts set no range.
        if(noteSplitWidthCodinate.length == 1){
            String selectionNewRange = actualNotesXCoordinate+","+actualNotesYCoordinate+","+noteSplitWidthCodinate[0].trim()+",200";
            epubSelectionItem.setSelectionRange(selectionNewRange);
        }else if(noteSplitWidthCodinate.length == 2){
            String selectionNewRange = actualNotesXCoordinate+","+actualNotesYCoordinate+","+noteSplitWidthCodinate[0].trim()+","+noteSplitWidthCodinate[1].trim();
            epubSelectionItem.setSelectionRange(selectionNewRange);
        }

        String pageParagraph = jsonObject.optString("notePageNumber", "Null value in Server Response");



        epubSelectionItem.setStatus(1);
        epubSelectionItem.setUpdated(true);

        if (!SelectionTitle.equals("Null value in Server Response")) {

            epubSelectionItem.setSelectionDisplayTitle(SelectionTitle);
        } else {
            epubSelectionItem.setSelectionDisplayTitle(null);
        }

        // Step-one mapping appends "_8" to the damsId, matching the PDF bookmark parser.
        if (isStep1Mapping) {
            damsId = damsId + "_8";
        }
        epubSelectionItem.setBookId(damsId);

        // The display text comes from noteDescription.
        if (!NotesDescription.equals("Null value in Server Response")) {

            epubSelectionItem.setSelectionDisplayText(NotesDescription);
        } else {
            epubSelectionItem.setSelectionDisplayText(null);
        }

        if (!selectionId.equals("Null value in Server Response")) {
            if (isOffline) {
                epubSelectionItem.setPdfSelectionId(selectionId);

            }
        }
        // Creation date handling matches the other parsers: raw text offline, epoch milliseconds
        // online.
        if (isOffline) {
            epubSelectionItem.setSelectionCreationDate(creationDate);

        } else {

            String date = updateEpubSelectionCreationDate(creationDate);
            epubSelectionItem.setSelectionCreationDate(date);
        }

        // notePageNumber sets the page, page tag and page display number together, but only when
        // it parses as a float; otherwise only the page is set, to 0.
        if (!pageParagraph.equals("Null value in Server Response")) {

            try {

                epubSelectionItem.setPage(Float.parseFloat(pageParagraph));
                epubSelectionItem.setPageTag(pageParagraph);
                epubSelectionItem.setPageDisplayNo(pageParagraph);
            } catch (NumberFormatException e) {

                epubSelectionItem.setPage(Float.parseFloat(String.valueOf(0.0f)));
            }
        }

        return epubSelectionItem;
    }

    /**
     * Reports whether Integer.parseInt accepts the string. Example: "12" gives true, while "12.0",
     * a value beyond int range such as "3000000000", and null all give false.
     */
    private static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        }
        catch(NumberFormatException er)
        {
            return false;
        }
        catch(NullPointerException er)
        {
            return false;
        }
    }

    /**
     * Parses the serverResponse.
     *
     * @param serverResponse,
     *            the PDF bookmark response from the server.
     * @throws JSONException
     */
    public boolean PdfparseBookmarkJsonResponse(String serverResponse,
                                                boolean isOffline, Controller controller, boolean isStep1Mapping)
            throws JSONException {
        // Create a new JSONObject instance with serverResponse.
        JSONObject jsonBookmarkResponseObject = new JSONObject(serverResponse);
        String timeStampText;
        // Receive the response with status and errorcode.
        int status = jsonBookmarkResponseObject.optInt("s");
        // PDF responses use the short envelope keys "s" and "e", and the success rules match the
        // other responses.
        String errorCode = jsonBookmarkResponseObject.optString("e");
        boolean isSuccessResult = false;
        timeStampText = jsonBookmarkResponseObject.optString("timeStamp",
                "Null value in Server Response");
        Log.d(TAG, "PdfparseBookmarkJsonResponse timeStamp=" + timeStampText);
        if (timeStampText.equals("Null value in Server Response")) {
            try {

                timeStampText = Long.toString(jsonBookmarkResponseObject
                        .optLong("timeStamp", -1));
            } catch (Exception ex) {
            }
        }

        Log.d("PDFSync", "Epubselectionparser boomarks : response = "
                + jsonBookmarkResponseObject + " status = " + status
                + " errorCode = " + errorCode + " timeStamp = " + timeStampText);
        Log.d("PDFBOSync",
                "PdfparseBookmarkJsonResponse : status = " + status
                        + " errorCode = " + errorCode);
        if (status == 1 && errorCode.equals("null")) {
            Log.d("PDFBOSync",
                    "PdfparseBookmarkJsonResponse : status = "+1);
            if (jsonBookmarkResponseObject.opt("data") instanceof JSONObject) {
                JSONObject dataRecord = jsonBookmarkResponseObject
                        .optJSONObject("data");
                Log.d("PDFSync", "Epubselectionparser bookmarks : null errorcode");
                PDFparseBookmarkRecordsFromJsonArray(dataRecord, isOffline,
                        controller, isStep1Mapping);
                // This stores into the same bookmark timestamp field as the EPUB bookmark
                // response. It is written only after the records are stored.
                EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP = timeStampText;
                Log.d(TAG, "PdfparseBookmarkJsonResponse inside succefullresponse  timeStamp=" + EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP);

                isSuccessResult = true;
            }
        }
        Log.d("PDFSync", "Epubselectionparser bookmarks : not null errorcode : result = "
                + isSuccessResult);
        return isSuccessResult;

    }


    /**
     * Performs the same three-array walk as the EPUB bookmark version, using
     * PdfparseEpubBookmarkItem. tempBmSeleId is saved after the insert loop and restored before
     * the write, so addPdfBookMarkViaSync gets the last insert record's offlineId.
     */
    private void PDFparseBookmarkRecordsFromJsonArray(JSONObject dataRecord,
                                                      boolean isOffline, Controller controller, boolean isStep1Mapping)
            throws JSONException {
        epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
        epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
        epubSelectionupdateList = new ArrayList<EpubSelectionItem>();

        EpubSelectionItem epubSelectionItem = null;
        JSONArray jsonInsertArray = null;
        JSONArray jsonUpdateArray = null;
        JSONArray jsonDeleteArray = null;

        boolean isInsertExist = dataRecord.has("insertRecord");
        boolean isUpdateRecordExist = dataRecord.has("updateRecord");
        boolean isDeleteRecordExist = dataRecord.has("deleteRecord");

        Log.d("PDFSync",
                "Epubselectionparser : bookmarks:  what is it  = "
                        + isInsertExist + isUpdateRecordExist
                        + isDeleteRecordExist);
        if (isInsertExist && (!dataRecord.optString("insertRecord").equals("null"))) {

            jsonInsertArray = dataRecord.getJSONArray("insertRecord");
            int length = jsonInsertArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonInsertArray.getJSONObject(i);
                epubSelectionItem = PdfparseEpubBookmarkItem(jsonObject,
                        isOffline, isStep1Mapping);
                epubSelectionInsertList.add(epubSelectionItem);

            }
        }
        // Example: inserts with offlineId "3" and "7" followed by a delete with "11" leave "7"
        // captured here; with no inserts, the previous call's value is kept.
        String insertBmSeleId = tempBmSeleId;
        if (isUpdateRecordExist && (!dataRecord.optString("updateRecord").equals("null"))) {

            jsonUpdateArray = dataRecord.getJSONArray("updateRecord");
            int length = jsonUpdateArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonUpdateArray.getJSONObject(i);
                epubSelectionItem = PdfparseEpubBookmarkItem(jsonObject,
                        isOffline, isStep1Mapping);
                epubSelectionupdateList.add(epubSelectionItem);

            }

        }

        if (isDeleteRecordExist && (!dataRecord.optString("deleteRecord").equals("null"))) {
            jsonDeleteArray = dataRecord.getJSONArray("deleteRecord");
            int length = jsonDeleteArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonDeleteArray.getJSONObject(i);
                epubSelectionItem = PdfparseEpubBookmarkItem(jsonObject,
                        isOffline, isStep1Mapping);
                epubSelectionDeleteList.add(epubSelectionItem);

            }

        }

        // Undoes the overwrites made by update and delete records before the database write.
        tempBmSeleId = insertBmSeleId;
        updatePdfDBForBookmarks(controller, isOffline);
    }


    /**
     * Maps one PDF bookmark record to a type 3 item, storing offlineId both as the PDF selection
     * id and in tempBmSeleId. Unlike the EPUB bookmark parser it sets no range, appends "_8" for
     * step-one mapping, and takes the page from bookmarkPageNumber.
     */
    private EpubSelectionItem PdfparseEpubBookmarkItem(JSONObject jsonObject,
                                                       boolean isOffline, boolean isStep1Mapping) {

        EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
        String serverIdText = "Null value in Server Response";
        serverIdText = jsonObject
                .optString("serverId", "Null value in Server Response");
        if (!serverIdText.equals("Null value in Server Response") && isInteger(serverIdText)) {

            epubSelectionItem.setServerId(Integer.parseInt(serverIdText));
        } else {
            int serverId = -1;
            serverId = jsonObject.optInt("serverId", -1);

            epubSelectionItem.setServerId(serverId == -1 ? 0 : serverId);
        }

        String selectionID = jsonObject.optString("offlineId",
                "Null value in Server Response");
        Log.d(TAG, "PdfparseEpubBookmarkItem selectionId" + selectionID);

        tempBmSeleId = selectionID;
        epubSelectionItem.setPdfSelectionId(selectionID);

        String createdDate_string = jsonObject.optString("createdDate",
                "Null value in Server Response");// Creation Date

        String bookId = jsonObject.optString("damsId",
                "Null value in Server Response");// dams id


        String selectionTitle = jsonObject.optString("selectionTitle",
                "Null value in Server Response");


        String bookmarkPageNumber = jsonObject.optString("bookmarkPageNumber",
                "Null value in Server Response");
        epubSelectionItem.setStatus(1);
        epubSelectionItem.setUpdated(true);

        if (!selectionTitle.equals("Null value in Server Response")) {
            epubSelectionItem.setSelectionDisplayTitle(selectionTitle);
        } else {
            epubSelectionItem.setSelectionDisplayTitle(null);
        }

        // In offline mode the title becomes the page display number, although a parseable
        // bookmarkPageNumber below replaces it.
        if (!selectionTitle.equals("Null value in Server Response")) {
            if (isOffline) {
                // setting page as selectiontitle for bookmark.
                if (!selectionTitle.equals("Null value in Server Response")) {

                    epubSelectionItem.setPageDisplayNo(selectionTitle);
                } else {
                    epubSelectionItem.setPageDisplayNo(null);
                }
            }
        }

        if (isStep1Mapping) {
            bookId = bookId + "_8";
        }
        epubSelectionItem.setBookId(bookId);
        epubSelectionItem.setSelectionType(3);
        // The raw createdDate is kept offline, while online it is converted to epoch milliseconds.
        if (isOffline) {
            epubSelectionItem.setSelectionCreationDate(createdDate_string);
        } else {
            String date = updateEpubSelectionCreationDate(createdDate_string);
            epubSelectionItem.setSelectionCreationDate(date);
        }


        if (!selectionID.equals("Null value in Server Response")) {
            if (isOffline) {
                epubSelectionItem.setPdfSelectionId(selectionID);
            }
        }

        // A float-parseable bookmarkPageNumber sets the page, page tag and page display number;
        // otherwise only the page is set, to 0.
        if (!bookmarkPageNumber.equals("Null value in Server Response")) {
            try {

                epubSelectionItem.setPage(Float.parseFloat(bookmarkPageNumber));
                epubSelectionItem.setPageTag(bookmarkPageNumber);
                epubSelectionItem.setPageDisplayNo(bookmarkPageNumber);
            } catch (NumberFormatException e) {

                epubSelectionItem.setPage(Float.parseFloat(String.valueOf(0.0f)));
            }
        }


        return epubSelectionItem;

    }

    /**
     * Offline PDF bookmarks reuse the EPUB offline bookmark path. Online inserts go through
     * addPdfBookMarkViaSync with the captured tempBmSeleId and, unlike online highlights and
     * notes, get no page-tag pass.
     */
    private void updatePdfDBForBookmarks(Controller controller, boolean isOffline) {

        if (isOffline) {
            updateOfflineBookmarksSelection(controller);
        } else {

            controller.addPdfBookMarkViaSync(epubSelectionInsertList, tempBmSeleId);
            controller.updateEpubSelectionViaSync(epubSelectionupdateList);
            controller.deleteEpubSelectionViaSync(epubSelectionDeleteList);
        }
    }


}
