/*
 * Reads a presentation sync response and prepares presentation and image records for the database.
 * parsePresentationsJsonResponse checks status and errorCode, then passes the data object to
 * parsePresentationsRecordsFromJsonArray, which resets six shared lists and logs each insert,
 * update and delete record. parseImagePresentationItem builds a PresentationItem from one record
 * and adds its image entries to the image list chosen by a code. updateDBForPresenations sends the
 * six lists to the Controller, as updates when offline and as sync additions when online. The
 * lists are instance fields, so they carry state between these methods.
 */
package com.zendanor.ioffline.sdk;

import android.util.Log;

import com.zendanor.ioffline.db.model.ImagePresentationItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.dbcontroller.Controller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentationsSelectionParser {
    private static final String TAG = PresentationsSelectionParser.class.getSimpleName();

    /**
     * These presentation lists, and the image lists below, are rebuilt empty by
     * parsePresentationsRecordsFromJsonArray and read by updateDBForPresenations. Before the first
     * parse they are null.
     */
    List<PresentationItem> presentationsInsertList = null;
    List<PresentationItem> presentationsDeleteList = null;
    List<PresentationItem> presentationsupdateList = null;

    List<ImagePresentationItem> imagePresentationsInsertList = null;
    List<ImagePresentationItem> imagePresentationsDeleteList = null;
    List<ImagePresentationItem> imagePresentationsupdateList = null;

    public boolean parsePresentationsJsonResponse(String jsonString,
                                                  boolean isOffline, Controller dbController, boolean isUpdate) throws JSONException {
        boolean isParsedStored = false;
        JSONObject jsonObject = new JSONObject(jsonString);
        // Unlike the PDF parser, this reads "status" and "errorCode" rather than "s" and "e". A
        // missing status gives 0 and fails the check.
        int status = jsonObject.optInt("status");
        String errorResponse = jsonObject
                .optString("errorCode");

        String timeStamp = jsonObject.optString("timeStamp",
                "Null value in Server Response");
        // A missing timeStamp makes optLong return -1, so "-1" is what gets stored.
        if (timeStamp.equals("Null value in Server Response")) {
            try {
                timeStamp = Long.toString(jsonObject.optLong(
                        "timeStamp", -1));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ : 82 " + e.getMessage());
            }
        }
        // errorCode must be JSON null or the string "null". An absent errorCode reads as "" and
        // fails, as does any status other than 1.
        if (status == 1 && errorResponse.equals("null")) {
            Object arrayRecordResp = jsonObject.opt(PresentationsMapping.PRESENTATION_DATA);
            if (arrayRecordResp instanceof JSONObject) {
                JSONObject dataObj = jsonObject
                        .optJSONObject(PresentationsMapping.PRESENTATION_DATA);
                parsePresentationsRecordsFromJsonArray(dataObj, isOffline,
                        dbController);
                // Set only when data is a JSON object, which is also the only case in which the
                // method returns true.
                PresentationsMapping.ONLINE_PRESENTATIONS_TIMESTAMP = timeStamp;
                isParsedStored = true;
            }
        }
        return isParsedStored;
    }

    private void parsePresentationsRecordsFromJsonArray(JSONObject dataRecObject,
                                                        boolean isOffline, Controller dbController) throws JSONException {
        presentationsInsertList = new ArrayList<>();
        presentationsDeleteList = new ArrayList<>();
        presentationsupdateList = new ArrayList<>();
        imagePresentationsInsertList = new ArrayList<>();
        imagePresentationsDeleteList = new ArrayList<>();
        imagePresentationsupdateList = new ArrayList<>();
        Log.i(TAG, "parsePresentationsRecordsFromJsonArray------121 completejson " + dataRecObject.toString());

        boolean insertRecStatus = dataRecObject.has("insertRecord");
        boolean updateRecStatus = dataRecObject.has("updateRecord");
        boolean deleteRecStatus = dataRecObject.has("deleteRecord");

        // Parses a copy of the data object from its text. optJSONArray returns null for a missing
        // key, a JSON null or a non-array, and each loop condition tests for that null before
        // reading length.
        JSONObject jsonObj = new JSONObject(dataRecObject.toString());
        JSONArray jsonArray = jsonObj.optJSONArray("insertRecord");
        JSONArray updateArray = jsonObj.optJSONArray("updateRecord");
        JSONArray deleteArray = jsonObj.optJSONArray("deleteRecord");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, ending the
            // parse before the timestamp is stored.
            JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);

            Log.i(TAG, "parsePresentationsRecordsFromJsonArray------135  RECORDINSERT " + jsonArray.length() + " -- " + jsonObject.toString());
        }
        for (int i = 0; updateArray != null && i < updateArray.length(); i++) {
            JSONObject updateJsonObject = (JSONObject) updateArray.getJSONObject(i);
            Log.i(TAG, "parsePresentationsRecordsFromJsonArray------140  RECORDUPDATE " + updateArray.length() + " -- " + updateJsonObject.toString());
        }
        for (int i = 0; deleteArray != null && i < deleteArray.length(); i++) {
            JSONObject deleteJsonObj = (JSONObject) deleteArray.getJSONObject(i);
            Log.i(TAG, "parsePresentationsRecordsFromJsonArray------145  RECORDDELETE " + deleteArray.length() + " -- " + deleteJsonObj.toString());
        }
    }

    private void updateDBForPresenations(Controller dbController, boolean isOffline) {
        Log.i(TAG, "updateDBForPresenations------ " + isOffline);
        // Offline, the insert lists go through the same update calls as the update lists, and
        // image updates use updateImagePresentationViaSync.
        if (isOffline) {
            dbController.updatePresentations(presentationsInsertList);
            dbController.updateImagePresentations(imagePresentationsInsertList);

            dbController.updatePresentations(presentationsupdateList);
            dbController.updateImagePresentationViaSync(imagePresentationsupdateList);
            dbController.deletePresentationViaSync(presentationsDeleteList);
        } else {
            // Online, inserts are added. Updated presentations use updatePresentationViaSync,
            // while their images are added again with addImagePresentationsViaSync. Deletes use
            // deletePresentationViaSync in both modes.
            dbController.addPresentationsViaSync(presentationsInsertList);
            dbController.addImagePresentationsViaSync(imagePresentationsInsertList);

            dbController.updatePresentationViaSync(presentationsupdateList);
            dbController.addImagePresentationsViaSync(imagePresentationsupdateList);
            dbController.deletePresentationViaSync(presentationsDeleteList);
        }
    }

    /**
     * Fills a PresentationItem from one record and one ImagePresentationItem per element of its
     * images array. value picks the list each image joins: 1 insert, 2 update, 3 delete, and any
     * other value none. Only the image items go to the lists; the presentation item is returned to
     * the caller.
     */
    private PresentationItem parseImagePresentationItem(
            JSONObject jsonObject, boolean isOffline, int value)
            throws JSONException {
        Log.i(TAG, "parseImagePresentationItem jsonObject = " + jsonObject);
        Log.i(TAG, "parseImagePresentationItem jsonObject.toString() = " + jsonObject.toString());
        Log.i(TAG, "parseImagePresentationItem isOffline = " + isOffline);
        Log.i(TAG, "parseImagePresentationItem value = " + value);
        PresentationItem presentationItem = new PresentationItem();
        ImagePresentationItem imagePresentationItem;
        // A numeric serverId such as 17 reads as "17" and parses to 17. A missing key or a JSON
        // null falls through to optInt, whose -1 fallback is stored as 0.
        String serverId = jsonObject.optString(PresentationsMapping.SERVER_ID, "Null value in Server Response");
        if (!serverId.equals("Null value in Server Response") && !serverId.equals("null")) {
            presentationItem.setServerId(Integer.parseInt(serverId));
        } else {
            int serverId_1 = jsonObject.optInt(PresentationsMapping.SERVER_ID, -1);
            presentationItem.setServerId(serverId_1 == -1 ? 0 : serverId_1);
        }

        // Missing presentation fields are stored as the fallback text itself rather than as null.
        String presentationId = jsonObject.optString(PresentationsMapping.PRESENTATION_ID, "Null value in Server Response");
        String presentationName = jsonObject.optString(PresentationsMapping.PRESENTATION_NAME, "Null value in Server Response");
        String createdDate = jsonObject.optString(PresentationsMapping.CREATED_DATE, "Null value in Server Response");
        String lastUpdated = jsonObject.optString(PresentationsMapping.MODIFIED_DATE, "Null value in Server Response");
        presentationItem.setPresentationId(presentationId);
        presentationItem.setPresentationName(presentationName);
        presentationItem.setCreatedDate(createdDate);
        presentationItem.setLastUpdated(lastUpdated);
        // getJSONArray throws JSONException when images is missing or not an array, so every
        // record must carry one.
        JSONArray imagesList = jsonObject.getJSONArray(PresentationsMapping.IMAGE_LIST);
        int length = imagesList.length();
        for (int i = 0; i < length; i++) {
            imagePresentationItem = new ImagePresentationItem();
            JSONObject imageJobject = imagesList.getJSONObject(i);
            String imageId = imageJobject.optString(PresentationsMapping.IMAGE_ID, "Null value in Server Response");
            if (!imageId.equals("Null value in Server Response")) {
                imagePresentationItem.setServerId(Integer.parseInt(serverId));
            } else {
                int serverId_2 = jsonObject.optInt(PresentationsMapping.IMAGE_ID, -1);
                imagePresentationItem.setServerId(serverId_2 == -1 ? 0 : serverId_2);
            }

            // Each image also takes the parent presentation's id and name.
            String presentationImageId = imageJobject.optString(PresentationsMapping.PRESENTATION_IMAGE_ID, "Null value in Server Response");
            String bookId = imageJobject.optString(PresentationsMapping.BOOK_ID, "Null value in Server Response");
            String imageURL = imageJobject.optString(PresentationsMapping.IMAGE_URL, "Null value in Server Response");
            String path = imageJobject.optString(PresentationsMapping.OPF_PATH, "Null value in Server Response");
            String description = imageJobject.optString(PresentationsMapping.DESCRIPTION, "Null value in Server Response");
            String bookTitle = imageJobject.optString(PresentationsMapping.BOOK_TITLE, "Null value in Server Response");
            String authors = imageJobject.optString(PresentationsMapping.AUTHORS, "Null value in Server Response");
            String chapterTitle = imageJobject.optString(PresentationsMapping.CHAPTER_TITLE, "Null value in Server Response");
            String sortOrder = imageJobject.optString(PresentationsMapping.SORT_ORDER, "Null value in Server Response");
            imagePresentationItem.setPresentationId(presentationId);
            imagePresentationItem.setPresentationName(presentationName);
            imagePresentationItem.setImageId(presentationImageId);
            imagePresentationItem.setBookId(bookId);
            imagePresentationItem.setRemoteImageURL(imageURL);
            imagePresentationItem.setOpfPath(path);
            imagePresentationItem.setDescription(description);
            imagePresentationItem.setBookName(bookTitle);
            imagePresentationItem.setAuthorName(authors);
            imagePresentationItem.setChapterName(chapterTitle);
            // sortOrder must be an integer string. "2" gives index 2, while a missing key leaves
            // the fallback text and parseInt throws NumberFormatException.
            imagePresentationItem.setImageIndex(Integer.parseInt(sortOrder));
            // Every image is stored with status 1, whichever list it joins.
            imagePresentationItem.setStatus(1);

            if (value == 1) {
                imagePresentationsInsertList.add(imagePresentationItem);
            } else if (value == 2) {
                imagePresentationsupdateList.add(imagePresentationItem);
            } else if (value == 3) {
                imagePresentationsDeleteList.add(imagePresentationItem);
            }
        }
        return presentationItem;
    }
}
