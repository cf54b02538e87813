/*
 * A WebView for the EPUB reader that hosts page JavaScript and the bridge between the page and the
 * local store of highlights and notes. Creating a highlight or note is a two-step exchange.
 * makeHilight or makeNote first inserts a placeholder row to get an id, then asks the page's
 * Hilite script to mark the selection with the class "dt" plus that id.
 * updateHighlightFromJavascript or updateNoteFromJavaScript then fills in that same row through
 * the remembered id, so they must follow the matching make call. Analytics events are recorded for
 * adds and deletes.
 */
package com.zendanor.ioffline.commons.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.sdk.webservice.download.SDKBuildUtil;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.ArrayList;
import java.util.Date;

import org.spongycastle.util.encoders.Base64;

/**
 * Long clicks are routed to this view itself, so its handler decides whether a long press is
 * consumed.
 */
public class CustomWebView extends WebView implements View.OnLongClickListener {
  protected Context ctx;

  private static final String TAG = CustomWebView.class.getSimpleName();
  private WebSettings webview_setting;

  public String highlight_class;
  public String highlight_color;
  public String highlighttag;
  public String anchortag;

  public CustomWebViewClient webViewClient;
  /**
   * Shared analytics helper, fetched when the instance is built; analytics calls do nothing when
   * it has no manager.
   */
  public AWSEvents awsEvents =AWSEvents.getInstance(this.getContext());
  public String percentage = "";

  /**
   * The five colour codes map to selected_highlight_color values 1 to 5, and color_underline to 6.
   */
  public String color_code1 = "#dfbdf9";
  public String color_code2 = "#78b4f3";
  public String color_code3 = "#91ec88";
  public String color_code4 = "#ffff55";
  public String color_code5 = "#ff5b3b";
  public String color_underline = "underline";
  public String color_remove = "removehighlight";

  /* Select Color Values for Highlight */

  public int selected_highlight_color = 1;
  /**
   * Page navigation state kept public so reader code can read and set it between page loads.
   */
  public int pagetonavigate = 0;

  Security mSecurity;
  public boolean isloaded = false;
  public boolean isSearch = false;
  public boolean ontouch = false;
  public boolean isprevious = false;
  public boolean isbookmark = false;
  public boolean isanchorLink = false;
  public boolean isHighlightLink = false;
  public boolean isSecondHighlightLink = false;
  public boolean pagenavigation = false;
  public boolean rangyload = false;
  public boolean islongtouch = false;
  public String search_word;
  public String pTagWebview = "";


  private JavaScriptInterface javaScriptInterface;

  /**
   * These flags start false and are never set in this class, so the isOverScroll getters always
   * report false unless a subclass changes them.
   */
  private boolean overScrollTop = false;
  private boolean overScrollBottom = false;
  private boolean overScrollLeft = false;
  private boolean overScrollRight = false;

  protected int contentWidth = 0;

  public float y1, y2;
  public CustomWebView(Context context) {
    super(context);
    init();
  }

  public CustomWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }


  /**
   * Shared by all constructors; it must run before any highlight or note call, because it sets
   * client, mSecurity and the JavaScript bridge.
   */
  private void init() {
    ctx = getContext();
    client = BookstoreClient.getInstance(ctx);

    mSecurity = SecurityProvider.getSecurityModule(ctx, 0);
    webview_setting = getSettings();
    webview_setting.setJavaScriptEnabled(true);
      /*For Popup making*/
    webview_setting.setJavaScriptCanOpenWindowsAutomatically(true);
    webview_setting.setAllowFileAccess(true);
    webview_setting.setDefaultFixedFontSize(24);
    // Text autosizing layout is applied only on KitKat and later.
    if (SDKBuildUtil.hasKitkat()) {
      webview_setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }
    webview_setting.setSupportZoom(false);
    webview_setting.setAllowFileAccess(true);

    // File access stays on for loading local content, but scripts in file URLs may not read other
    // files or other origins.
    webview_setting.setAllowFileAccessFromFileURLs(false);
    webview_setting.setAllowUniversalAccessFromFileURLs(false);

    setWebChromeClient(new CustomChromeClient(ctx));
    webViewClient = new CustomWebViewClient(ctx, mSecurity);
     setWebViewClient(webViewClient);
    javaScriptInterface = new JavaScriptInterface(this, ctx);
    // The bridge is exposed to page scripts under the name the interface object reports.
    addJavascriptInterface(javaScriptInterface, javaScriptInterface.getInterfaceName());

    setOnLongClickListener(this);
  }

  /**
   * Injects JavaScript in line into WebView
   *
   * @param js
   *            JavaScript content to be injected into WebView
   */
  public void injectJavaScript(String js) {
    // The script runs inside an anonymous function through a javascript: URL, so js must be
    // complete statements, and any value it returns is discarded.
    loadUrl("javascript:(function() { " + js + "})()");
  }


  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

  }



  @Override
  public void flingScroll(int vx, int vy) {
    super.flingScroll(vx, vy);
    // Passing the same position as old and new reports a scroll event after a fling starts, even
    // though the position has not yet changed.
    onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
  }


    @Override
  public boolean onTouchEvent(MotionEvent event) {
      // Any exception thrown by WebView touch handling is swallowed and the event is reported as
      // handled, so a failing gesture never reaches the caller.
      try {
        return super.onTouchEvent(event);
      } catch (Exception e) {
        return true;
      }
    }

  public boolean isOverScrollBottom() {
    return overScrollBottom;
  }

  public boolean isOverScrollTop() {
    return overScrollTop;
  }

  public boolean isOverScrollRight() {
    return overScrollRight;
  }

  public boolean isOverScrollLeft() {
    return overScrollLeft;
  }


  @Override
  public void createContextMenu(ContextMenu menu) {
    super.createContextMenu(menu);
  }

  public JavaScriptInterface getJavaScriptInterface() {
    return javaScriptInterface;
  }


  @Override
  public boolean onLongClick(View v) {
    // The view reports a scroll at its current position, with old and new values the same.
    onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());

    // The context must be an EPUBReader or the cast throws. While text-to-speech is on the long
    // press is consumed, so WebView starts no text selection; otherwise returning false lets the
    // default behaviour run.
    if(((EPUBReader)ctx).ttsHandler.ttsModeEnabled()) {
      return true;
    }
    return false;
  }


  /**
   * Static lists, so every instance of this view shares the same section data.
   */
  public static ArrayList<String> sectionIds = new ArrayList<String>();
  public static ArrayList<String> sectionTitles = new ArrayList<String>();

  public void makeHilight() {
    // The placeholder row is inserted before the switch picks the colour, so it stores the
    // previous highlight_color; updateHighlightFromJavascript writes the current colour later.
    int insertId = insertHighlight(null, null);
    newHighlightSelectionId = insertId;

    // Example: insert id 42 with colour choice 3 gives class "dt42" and the command
    // Hilite.makeHighlight('dt42','#91ec88');.
    highlight_class = "dt" + insertId;

    String cmd = "";

    // A value outside 1 to 6 leaves cmd empty and highlight_color unchanged, so an empty script is
    // sent.
    switch (selected_highlight_color) {
      case 1:
        /**
         * Highlighting with color code1.
         */
        highlight_color = color_code1;
        cmd = "Hilite.makeHighlight('" + highlight_class + "','" + color_code1 + "');";

        break;
      case 2:
        /**
         * Highlighting with color code2.
         */
        highlight_color = color_code2;
        cmd = "Hilite.makeHighlight('" + highlight_class + "','" + color_code2 + "');";

        break;
      case 3:
        /**
         * Highlighting with color code3.
         */
        highlight_color = color_code3;
        cmd = "Hilite.makeHighlight('" + highlight_class + "','" + color_code3 + "');";

        break;
      case 4:
        /**
         * Highlighting with color code4.
         */
        highlight_color = color_code4;
        cmd = "Hilite.makeHighlight('" + highlight_class + "','" + color_code4 + "');";

        break;
      case 5:
        /**
         * Highlighting with color code5.
         */
        highlight_color = color_code5;
        cmd = "Hilite.makeHighlight('" + highlight_class + "','" + color_code5 + "');";

        break;
      case 6:
        /**
         * Underlining instead of a color.
         */
        highlight_color = color_underline;
        cmd = "Hilite.makeHighlight('" + highlight_class + "','" + color_underline + "');";
        break;
    }
    JavaScriptInterface.loadJavascript(cmd, this);
  }

  /**
   * Note text for the pending note; insertNote and updateNoteFromJavaScript both store it.
   */
  public String noteData = "";

  /**
   * Ids of the latest placeholder rows, used by the JavaScript callbacks; -1 means no make call
   * has run yet.
   */
  private int newHighlightSelectionId = -1;
  private int newNoteSelectionId = -1;

  public void makeNote(String notedata) {
    // The row is inserted before notedata is saved to noteData, so the final note text comes from
    // updateNoteFromJavaScript, which reads the field set below.
    int insertId = insertNote(null, null, null);

    newNoteSelectionId = insertId;
    highlight_class = "dt" + insertId;
    this.noteData = notedata;
    String cmd = "";
    switch (selected_highlight_color) {
      case 1:
        /**
         * Highlighting with color code1.
         */
        highlight_color = color_code1;
        cmd = "Hilite.makeNote('" + highlight_class + "','" + color_code1 + "');";

        break;
      case 2:
        /**
         * Highlighting with color code2.
         */
        highlight_color = color_code2;
        cmd = "Hilite.makeNote('" + highlight_class + "','" + color_code2 + "');";

        break;
      case 3:
        /**
         * Highlighting with color code3.
         */
        highlight_color = color_code3;
        cmd = "Hilite.makeNote('" + highlight_class + "','" + color_code3 + "');";

        break;
      case 4:
        /**
         * Highlighting with color code4.
         */
        highlight_color = color_code4;
        cmd = "Hilite.makeNote('" + highlight_class + "','" + color_code4 + "');";

        break;
      case 5:
        /**
         * Highlighting with color code5.
         */
        highlight_color = color_code5;
        cmd = "Hilite.makeNote('" + highlight_class + "','" + color_code5 + "');";

        break;
      case 6:
        /**
         * Underlining instead of a color.
         */
        highlight_color = color_underline;
        cmd = "Hilite.makeNote('" + highlight_class + "','" + color_underline + "');";

        break;

    }
    JavaScriptInterface.loadJavascript(cmd, this);

      /*Analytics event for notes*/
    createAnalyticsHighlightNoteEvents("noteAdd","notes",notedata);
  }

  /**
   * Despite the name, this returns the current time as decimal milliseconds since the epoch, not a
   * formatted date.
   */
  private String todaysDateString() {
    Date today = new Date();
    String date = "" + today.getTime();
    return date;
  }

  /**
   * Insert the highlight into local database.
   */
  public int insertHighlight(String selectionRange, String displayText) {

    EPUBManager epubManager = client.getEPUBManager();
    EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
    // Selection type 1 marks a highlight and 2 a note. Server id 0 marks a row not yet synced, and
    // status 1 marks a live row.
    epubSelectionItem.setSelectionType(1);

    epubSelectionItem.setBookId(epubManager.getShelfItem().getBookId());
    epubSelectionItem.setOpfId(epubManager.getOpfId());
    epubSelectionItem.setSelectionRange(selectionRange);
    epubSelectionItem.setSelectionDisplayText(displayText);
    epubSelectionItem.setSelectionColor(highlight_color);
    epubSelectionItem.setSelectionCreationDate(todaysDateString());
    epubSelectionItem.setPageTag(highlight_class);
    epubSelectionItem.setServerId(0);
    epubSelectionItem.setStatus(1);

    // The row id returned by the store becomes the numeric part of the page class.
    int id = epubManager.addEpubSelection(epubSelectionItem);
    return id;
  }

  /**
   * Updating the highlight for JavaScript.
   */
  public void updateHighlight(String selectionRange, String displayText) {

    // Strips every "dt" from the class name, so "dt42" becomes 42.
    selectionRange = selectionRange.replace("dt", "");
    Integer hiliteRange = null;
    try {
      hiliteRange = Integer.parseInt(selectionRange);
    } catch (NumberFormatException nfe) {

    }
    EPUBManager ePUBManager = client.getEPUBManager();
    EpubSelectionItem epitem = ePUBManager.getEpubSelectionItem(hiliteRange);
    try {
      epitem.setSelectionColor(highlight_color);

      // Rows already known to the server are flagged as not updated, so the colour change goes out
      // on the next sync.
      if(epitem.getServerId() > 0){
        epitem.setUpdated(false);
      }
      ePUBManager.updateEpubSelection(epitem);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Updating highlight for Javascript
   */
  public void updateHighlightFromJavascript(String rangy, String displayText) {

    byte[] valueDecoded = Base64.decode(rangy);
    String valueDecodedString = new String(valueDecoded);

    if (valueDecodedString.contains("div[")) {
      int spanNumber = Integer
          .valueOf(valueDecodedString.substring(valueDecodedString.indexOf("div[") + 4,
              valueDecodedString.indexOf("]")));
      String dataToEncode = valueDecodedString
          .replace("div[" + spanNumber + "]", "div[" + spanNumber + "]");
      valueDecoded = dataToEncode.getBytes();
      byte[] encodedBytes = Base64.encode(valueDecoded);
      rangy = new String(encodedBytes);
    }

    EPUBManager ePUBManager = client.getEPUBManager();
    // Fills the row created by the latest makeHilight, so this must follow that call.
    EpubSelectionItem epitem = ePUBManager.getEpubSelectionItem(newHighlightSelectionId);
    try {
      epitem.setSelectionColor(highlight_color);
      epitem.setPageTag(highlight_class);
      epitem.setSelectionRange(rangy);
      epitem.setSelectionType(1);

      epitem.setSelectionDisplayText(displayText);
      epitem.setOpfId(ePUBManager.getOpfId());
      TOCItem selectedTocItem = ePUBManager.getTocItem();
      // The display title falls back to the OPF id when no table-of-contents entry is selected.
      epitem.setSelectionDisplayTitle((selectedTocItem != null) ? selectedTocItem.getTitle() : ePUBManager.getOpfId());
      if(epitem.getServerId() > 0){
        epitem.setUpdated(false);
      }
      // A null or empty display text means nothing was selected, so the placeholder row is deleted
      // instead of saved, and no analytics event is sent.
      if(displayText != null && !displayText.equals(""))
      {
        ePUBManager.updateEpubSelection(epitem);


        /*Analytics event for highlights*/
        createAnalyticsHighlightNoteEvents("highlightAdd","highlights",displayText);
      }else{
        ePUBManager.deleteEpubSlectionItem(newHighlightSelectionId);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Insert note into local database.
   */
  public int insertNote(String selectionRange, String displayText, String displayTitle) {
    Logger.debug(getClass(), "insertNote::" + displayText + "::" + selectionRange);

    EPUBManager epubManager = client.getEPUBManager();
    EpubSelectionItem epubSelectionItem = new EpubSelectionItem();

    // Notes are inserted as type 2 with updated set to false; the page tag is the displayTitle
    // argument, which makeNote passes as null.
    epubSelectionItem.setBookId(epubManager.getShelfItem().getBookId());

    epubSelectionItem.setOpfId(epubManager.getOpfId());
    epubSelectionItem.setSelectionRange(selectionRange);
    epubSelectionItem.setSelectionType(2);
    epubSelectionItem.setSelectionDisplayText(displayText);

    epubSelectionItem.setSelectionCreationDate(todaysDateString());
    epubSelectionItem.setSelectionNotes(noteData);
    epubSelectionItem.setPageTag(displayTitle);
    epubSelectionItem.setSelectionColor(highlight_color);
    epubSelectionItem.setServerId(0);
    epubSelectionItem.setStatus(1);
    epubSelectionItem.setUpdated(false);

    int id = epubManager.addEpubSelection(epubSelectionItem);

    return id;
  }

  /**
   * Writes note for JavaScript.
   */

  public void updateNoteFromJavaScript(String rangy, String displayText, String displayTitle) {

    byte[] valueDecoded = Base64.decode(rangy);
    String valueDecodedString = new String(valueDecoded);

    if (valueDecodedString.contains("div[")) {
      int spanNumber = Integer
          .valueOf(valueDecodedString.substring(valueDecodedString.indexOf("div[") + 4,
              valueDecodedString.indexOf("]")));
      String dataToEncode = valueDecodedString
          .replace("div[" + spanNumber + "]", "div[" + spanNumber + "]");
      valueDecoded = dataToEncode.getBytes();
      byte[] encodedBytes = Base64.encode(valueDecoded);
      rangy = new String(encodedBytes);
    }

    EPUBManager ePUBManager = client.getEPUBManager();
    // Fills the row created by the latest makeNote; server id and status are reset to 0 and 1
    // whatever the row held.
    EpubSelectionItem epitem = ePUBManager.getEpubSelectionItem(newNoteSelectionId);
    epitem.setSelectionType(2);
    epitem.setBookId(ePUBManager.getShelfItem().getBookId());
    epitem.setOpfId(ePUBManager.getOpfId());
    epitem.setSelectionRange(rangy);
    epitem.setSelectionType(2);
    epitem.setSelectionDisplayText(displayText);
    TOCItem selectedTocItem = ePUBManager.getTocItem();
    String navigationTitle = (selectedTocItem != null) ? selectedTocItem.getTitle() : ePUBManager.getOpfId();
    epitem.setOpfId(ePUBManager.getOpfId());
    epitem.setSelectionDisplayTitle(navigationTitle);
    epitem.setSelectionNotes(noteData);
    epitem.setPageTag(displayTitle);
    epitem.setSelectionColor(highlight_color);
    epitem.setServerId(0);
    epitem.setStatus(1);

    // With no selected text the row is deleted and the page is told to remove the note mark with
    // class "dt" plus the same id.
    if(displayText != null && !displayText.equals(""))
      ePUBManager.updateEpubSelection(epitem);
    else {
      ePUBManager.deleteEpubSlectionItem(newNoteSelectionId);
      String cmd = "Hilite.removeNote('dt" + newNoteSelectionId + "');";
      JavaScriptInterface.loadJavascript(cmd, this);
    }
  }



  /**
   * Remove the highlight from JavaScript.
   */
  public void removeHighlight(String highlightclass) {

    EPUBManager ePUBManager = client.getEPUBManager();
    // Example: "dt17" gives id 17; a null class leaves the id null, and the null check below then
    // matters.
    if(highlightclass != null)
      highlightclass = highlightclass.replace("dt", "");

    Integer selectionId = null;
    try {
      selectionId = Integer.parseInt(highlightclass);
    } catch (NumberFormatException nfe) {

    }

    EpubSelectionItem epitem = ePUBManager.getEpubSelectionItem(selectionId);

    if(epitem != null) {

      // A row the server has seen is kept with status 0 and marked not updated, so sync can remove
      // it remotely; a row never synced is deleted locally at once.
      if (epitem.getServerId() > 0) {
        // Already synced: mark as deleted so the server copy gets removed too
        epitem.setUpdated(false);
        epitem.setStatus(0);


        // The event carries the highlighted text for type 1 and the note text for type 2.
        if (epitem.getSelectionType() == 1) {
          /*Analytics event for highlights*/
          createAnalyticsHighlightNoteEvents("highlightDelete", "highlights", epitem.getSelectionDisplayText());

        } else if (epitem.getSelectionType() == 2) {
          /*Analytics event for notes*/
          createAnalyticsHighlightNoteEvents("noteDelete", "notes", epitem.getSelectionNotes());

        }

        ePUBManager.updateEpubSelection(epitem);
      } else {
        if (epitem.getSelectionType() == 1) {
          /*Analytics event for highlights*/
          createAnalyticsHighlightNoteEvents("highlightDelete", "highlights", epitem.getSelectionDisplayText());

        } else if (epitem.getSelectionType() == 2) {

          /*Analytics event for notes*/
          createAnalyticsHighlightNoteEvents("noteDelete", "notes", epitem.getSelectionNotes());
        }

        ePUBManager.deleteEpubSlectionItem(selectionId);
      }
    }

  }

  @Override
  protected int computeHorizontalScrollRange() {

    return super.computeHorizontalScrollExtent();
  }

  @Override
  protected int computeVerticalScrollRange() {

    return super.computeVerticalScrollRange();
  }

  public ServiceClient client;

  /**
   * Analytics event for highlights and notes
   */
  public void createAnalyticsHighlightNoteEvents(String eventName, String key, String value) {
    // The whole event is skipped when the analytics manager is missing.
    if (awsEvents.getMobileAnalyticsManager() != null) {
      EPUBManager ePUBManager = client.getEPUBManager();
      AnalyticsEvent eventHighlight = awsEvents.getMobileAnalyticsManager().getEventClient()
            .createEvent(eventName)
            .withAttribute("screenName", "Reader")
            .withAttribute(key, value);
      if (ePUBManager.getTocItem() != null && ePUBManager.getTocItem().getCompleteHref() != null) {
        ePUBManager.getTocItem();
        String completeHrefValue = client.getEPUBManager().getTocItem().getCompleteHref();
        String hrefFragment = null;
        // Example: "ch1.xhtml#s2" gives contentUrl "ch1.xhtml" and contentUrlFragment "#s2"; only
        // the text between the first and any second '#' is kept.
        if (completeHrefValue.contains("#")) {
          hrefFragment = "#" + completeHrefValue.split("#")[1];
          completeHrefValue = completeHrefValue.split("#")[0];
        }

        if (hrefFragment != null) {
          eventHighlight.addAttribute("contentUrl", completeHrefValue);
          eventHighlight.addAttribute("contentUrlFragment", hrefFragment);

        } else {
          eventHighlight.addAttribute("contentUrl", completeHrefValue);

        }

        eventHighlight.addAttribute("contentSectionName", client.getEPUBManager().getTocItem().getTitle());

      }
        ((EPUBReader)ctx).awsEvents.addGestureAttributes(eventHighlight, "null");
        ((EPUBReader)ctx).awsEvents.addDisplayAttributes(eventHighlight, ctx);
        // The common-attribute helper returns a flag that is passed on to the recording call.
        boolean network =  ((EPUBReader)ctx).awsEvents.addCommonAttribute(eventHighlight, true);

        awsEvents.awsRecordEvents(eventHighlight,network);
      }
    }
}
