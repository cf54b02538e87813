/*
 * Turns the server's JSON replies to library check-out and check-in into results. The check-out
 * reply is reported straight to a LibraryListener, while the check-in reply is packed into a
 * LibraryResponse for the caller. Both read the integer status under key "s", where 0 means
 * failure.
 */
package com.zendanor.ioffline.library.libparser;

import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.library.listener.LibraryListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryParser {

	/**
	 * Throws JSONException if the text is not JSON or "s" is missing or not an int. It always
	 * returns null, so the caller learns the outcome only from the listener callback.
	 */
	public String parseCheckoutLibraryResponse(String strResponse, BookItem item,LibraryListener listener) throws JSONException {
		JSONObject jsonObj = new JSONObject(strResponse);
		int status = jsonObj.getInt("s");
		if (status == 0) {
			// book check-out failed on server
			listener.onCheckinCheckoutFailed(item,
					LibraryListener.LIBRARY_CHECKOUT_ERROR);
		} else {
			// book checkout finish on server
			listener.oncheckoutFinish(item);
		}
		return null;
	}
	public LibraryResponse parseCheckinLibraryResponse(String strResponse, BookItem item) throws JSONException {
		JSONObject jsonObj = new JSONObject(strResponse);
		LibraryResponse mLibraryResponse= new LibraryResponse();
		int status = jsonObj.getInt("s");
		mLibraryResponse.setStatus(status);
		// The nested "data" is read only when it is a JSON object, so a missing or differently
		// typed "data" leaves the invalid id at its default 0.
		if(jsonObj.has("data") && jsonObj.opt("data") instanceof JSONObject){
			JSONObject dataObj = jsonObj.getJSONObject("data");
			if(dataObj.has("invalid_checkin") ){
				JSONArray jsonArray=dataObj.optJSONArray("invalid_checkin");
				// Only a failed check-in (status 0) with a non-null first array element records
				// the id. An empty array counts as null at index 0 and is skipped. The cast below
				// expects that element to be an Integer.
				if((jsonArray != null)&&(status==0) && (!jsonArray.isNull(0))){
					int invalid_checkin_id=(Integer) jsonArray.get(0);
					mLibraryResponse.setInvalidCheckinId(invalid_checkin_id);
				}
			}
		}
		return mLibraryResponse;
	}
}
