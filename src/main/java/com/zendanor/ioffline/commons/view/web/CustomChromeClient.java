/*
 * Handles JavaScript alerts from the reader's WebView: an alert starting with CLASS carries a
 * highlight or note id, which getHighlightNoteId turns into a number for a database lookup whose
 * selection type picks the EPUBReader helper to run. Every alert is confirmed and returns true, so
 * no dialog appears; the other JavaScript callbacks keep the default behavior.
 */
package com.zendanor.ioffline.commons.view.web;

import android.content.Context;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;

/**
 * This helper Class handles the JavaScript alerts raised by the
 * EPUB Document and parses the callback
 */
public class CustomChromeClient extends WebChromeClient {

    private Context context;

    private Controller mController;

    private static final String TAG = CustomChromeClient.class.getSimpleName();

    private CustomWebView customWebView;

    public CustomChromeClient(Context context) {
        super();
        this.context = context;
        // The controller is fetched once per client with selector 0 and reused for every alert
        // lookup.
        mController=DBControllerFactory.getDBController(0,context);
    }

    
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
        // The context must be an EPUBReader; while its TTS mode is on, alerts are confirmed and
        // ignored so selection popups do not open.
        if (((EPUBReader)context).ttsHandler.ttsModeEnabled()) {
            result.confirm();
            return true;
        }
        // The view passed in must be a CustomWebView or this cast throws.
        this.customWebView=(CustomWebView)view;
        EpubSelectionItem epubSelectionItemfromTable;
        Log.v("JavaScript Return::",message);
        if (message != null && message != null) {
            if (message.startsWith("CLASS")) {
                result.confirm();
                // The id sits in the third space-separated token, e.g. "CLASS x dt12" gives
                // "dt12", so the message needs at least three tokens.
                String[] str = message.split(" ");
                epubSelectionItemfromTable=mController
                        .getEpubSelectionItemfromTable(getHighlightNoteId(str[2]));
                
                // Type 1 opens the color popup for that id, type 2 shows the note and turns on
                // notes edit mode; a missing row or any other type does nothing beyond the
                // confirm.
                if (epubSelectionItemfromTable != null && epubSelectionItemfromTable.getSelectionType()==1) {
                    ((EPUBReader)context).mHighlightAndNotesHelper.colorPopupMenu(str[2]);
                } else if (epubSelectionItemfromTable != null &&epubSelectionItemfromTable.getSelectionType()==2) {
                    ((EPUBReader)context).mHighlightAndNotesHelper.noteDisplay(str[2]);
                    EPUBReader.notesEditMode=true;
                }
                return true;

            } else {
                result.confirm();
                return true;
            }
        } else {
            result.confirm();
            return true;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,
            JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * Removes every "dt" and parses the rest: "dt12" gives 12, while "dtA" fails parsing and
     * returns null.
     */
    public static Integer getHighlightNoteId(String highLightId) {
        Integer highlightNoteId = null;
        try{
        highlightNoteId = Integer.parseInt(highLightId.replace("dt", ""));
        }catch(NumberFormatException ne){return null;}
        return highlightNoteId;
    }
}
