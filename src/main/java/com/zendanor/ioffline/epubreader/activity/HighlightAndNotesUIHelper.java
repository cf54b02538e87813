/*
 * Shows and drives two popup windows over the EPUB reader's web view: a highlight palette inflated
 * from highlight_colors and a note editor inflated from note_popup. Tapping a swatch stores the
 * chosen color index and color string on the reader's web view (selected_highlight_color,
 * highlight_color), and palette taps also send Hilite JavaScript to restyle the current highlight
 * at once. The note editor's Save button chooses what to do from two things: whether a selection
 * id was passed, and whether the editor was opened from the palette. It then creates a note or
 * highlight, or updates, persists and redraws the stored EpubSelectionItem. The constructor must
 * build both windows before colorPopupMenu or noteDisplay runs, and each of those binds its swatch
 * views before the matching color setter touches them.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.FontHelper;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.webservice.download.SDKBuildUtil;

/**
 * One onClick serves every swatch in both windows, because colorPopupMenu and openNoteWindow
 * register this helper as the listener on each swatch view.
 */
public class HighlightAndNotesUIHelper implements View.OnClickListener {

    public ServiceClient client;
    /**
     * Taken from AWSEvents.getInstance in the constructor; createAnalyticsHighlightNoteEvents
     * records an event only when its analytics manager is non-null.
     */
    public AWSEvents awsEvents;
    EPUBReader reader;

    public boolean isEnable = false;
    /**
     * Set true when the note editor is opened from the palette's add-note swatch. Save reads it to
     * decide between turning a highlight into a note and editing an existing note, and the three
     * branches that test it reset it to false.
     */
    public boolean isOpenedByHighlight = false;

    private ImageView hilight_underline;
    private ImageView hilight_nocolor;
    private ImageView hilight_addnote;

    private ImageView color1;
    private ImageView color2;
    private ImageView color3;
    private ImageView color4;
    private ImageView color5;

    private ImageView note_color1;
    private ImageView note_color2;
    private ImageView note_color3;
    private ImageView note_color4;
    private ImageView note_color5;
    private ImageView note_underline;
    private ImageView note_delete;

    private int device_height;
    private int device_width;

    /**
     * Static, so these windows are shared by every instance of the helper; each constructor call
     * replaces both with new windows.
     */
    private static NotePopupWindow popupWindow;
    private static NotePopupWindow settingsWindow;

    private View popupView;
    private View Settings;
    private EditText note_txt;
    /**
     * Trimmed text of the note field, captured when Save is tapped.
     */
    private String mNotes;
    private String highlightId;
    /**
     * Stored selection being shown; colorPopupMenu and noteDisplay both overwrite it, and the Save
     * listener changes and persists whatever it holds at tap time.
     */
    private EpubSelectionItem item;
    private Spinner spinner;
    private InputMethodManager inputMethodManager;

    /**
     * createPopUpView runs first because every later popup method dereferences popupWindow,
     * settingsWindow, Settings or popupView.
     */
    public HighlightAndNotesUIHelper(EPUBReader reader) {
        this.reader = reader;
        createPopUpView();
        awsEvents = AWSEvents.getInstance(this.reader);

    }

    @Override
    public void onClick(View v) {
        // Palette swatch ids and note swatch ids share this one switch; ids not listed fall
        // through with no effect.
        switch (v.getId()) {
            // For each palette color, the swatch is marked first. Then updateHighlight is sent to
            // the page with that color code, and the web view's updateHighlight gets
            // highlight_color, which setSelectedHighlightColor has just set to the same code, so
            // the page and the web view agree.
            case R.id.hilight_color1:
                setSelectedHighlightColor(1);
                String javascriptString = "javascript:" + "Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class + "','" +  reader.mWebViewFragment.mWebview.color_code1+ "');";
                reader.mWebViewFragment.mWebview.loadUrl(javascriptString);
                reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class,reader.mWebViewFragment.mWebview.highlight_color);
                break;
            case R.id.hilight_color2:
                setSelectedHighlightColor(2);
                String javascriptString1 = "javascript:" + "Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class + "','" + reader.mWebViewFragment.mWebview.color_code2+ "');";
                reader.mWebViewFragment.mWebview.loadUrl(javascriptString1);
                reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class,reader.mWebViewFragment.mWebview.highlight_color);
                break;
            case R.id.hilight_color3:
                setSelectedHighlightColor(3);
                String javascriptString3 = "javascript:" + "Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class + "','" + reader.mWebViewFragment.mWebview.color_code3+ "');";
                reader.mWebViewFragment.mWebview.loadUrl(javascriptString3);
                reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class,reader.mWebViewFragment.mWebview.highlight_color);
                break;
            case R.id.hilight_color4:
                setSelectedHighlightColor(4);
                String javascriptString4 = "javascript:" + "Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class + "','" + reader.mWebViewFragment.mWebview.color_code4+"');";
                reader.mWebViewFragment.mWebview.loadUrl(javascriptString4);
                reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class,reader.mWebViewFragment.mWebview.highlight_color);
                break;
            case R.id.hilight_color5:
                setSelectedHighlightColor(5);
                String javascriptString5 = "javascript:" + "Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class + "','" + reader.mWebViewFragment.mWebview.color_code5+ "');";
                reader.mWebViewFragment.mWebview.loadUrl(javascriptString5);
                reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class,reader.mWebViewFragment.mWebview.highlight_color);
                break;
            // Underline sends the literal "underline" to both the script and the web view, rather
            // than color_underline.
            case R.id.hilight_underline:
                setSelectedHighlightColor(6);
                String javascriptString6 = "javascript:" + "Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class + "','underline');";
                reader.mWebViewFragment.mWebview.loadUrl(javascriptString6);
                reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class,"underline");
                break;
            // The Hilite.removeHighlight script is sent whatever highlight_class holds; the web
            // view's own removeHighlight runs only when it is non-null. The palette then closes.
            case R.id.hilight_nocolor:
                String javascriptString7 = "javascript:" + "Hilite.removeHighlight('" + reader.mWebViewFragment.mWebview.highlight_class +"');";
                reader.mWebViewFragment.mWebview.loadUrl(javascriptString7);
                if(reader.mWebViewFragment.mWebview.highlight_class != null) {
                    reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
                }
                settingsWindow.dismiss();
                break;
            // The palette is dismissed before the editor opens on the same highlight class. The
            // flag is set after noteDisplay returns but before any Save tap can happen, so Save
            // sees it as true.
            case R.id.hilight_addnote:
                settingsWindow.dismiss();
                noteDisplay(reader.mWebViewFragment.mWebview.highlight_class);
                isOpenedByHighlight = true;
                break;
            // Note swatches only change the stored color and the swatch marks; nothing is sent to
            // the page until Save.
            case R.id.note_color1:
                setSelectedNoteColor(1);
                break;
            case R.id.note_color2:
                setSelectedNoteColor(2);
                break;
            case R.id.note_color3:
                setSelectedNoteColor(3);
                break;
            case R.id.note_color4:
                setSelectedNoteColor(4);
                break;
            case R.id.note_color5:
                setSelectedNoteColor(5);
                break;
            case R.id.note_underline:
                setSelectedNoteColor(6);
                break;
            // Deleting from the note editor removes the note mark in the page and in the web view,
            // closes the editor without saving, and clears EPUBReader.notesEditMode.
            case R.id.note_nocolor:
                Logger.debug(getClass(), "Note delete id is" + reader.mWebViewFragment.mWebview.highlight_class );
                String javascriptString9 = "javascript:" + "Hilite.removeNote('" + reader.mWebViewFragment.mWebview.highlight_class +"');";
                reader.mWebViewFragment.mWebview.loadUrl(javascriptString9);
                reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
                popupWindow.dismiss();
                EPUBReader.notesEditMode = false;
                break;

        }
    }

    /**
     * Binds the palette swatches and then shows the palette near the top of the screen. With a
     * null id the palette is for a fresh selection and preselects the web view's current color
     * index. Otherwise the id becomes highlight_class and the stored item's color is preselected.
     */
    public void colorPopupMenu(String highlightId) {

        color1 = (ImageView) Settings.findViewById(R.id.hilight_color1);
        color1.setOnClickListener(this);
        color2 = (ImageView) Settings.findViewById(R.id.hilight_color2);
        color2.setOnClickListener(this);
        color3 = (ImageView) Settings.findViewById(R.id.hilight_color3);
        color3.setOnClickListener(this);
        color4 = (ImageView) Settings.findViewById(R.id.hilight_color4);
        color4.setOnClickListener(this);
        color5 = (ImageView) Settings.findViewById(R.id.hilight_color5);
        color5.setOnClickListener(this);
        hilight_underline = (ImageView) Settings.findViewById(R.id.hilight_underline);
        hilight_underline.setOnClickListener(this);
        hilight_nocolor = (ImageView) Settings.findViewById(R.id.hilight_nocolor);
        hilight_nocolor.setOnClickListener(this);
        hilight_addnote = (ImageView) Settings.findViewById(R.id.hilight_addnote);
        hilight_addnote.setOnClickListener(this);

        // Focus and a background drawable are set together; PopupWindow needs a background
        // drawable to close on outside touches and the Back key on older Android releases.
        settingsWindow.setFocusable(true);
        settingsWindow.setBackgroundDrawable(new BitmapDrawable());
        if (highlightId == null) {
            // The x offset is a quarter of device_width, so 1080 gives (1080 / 2) / 2 = 270; y is
            // 100 pixels from the top because of Gravity.TOP.
            int xOff = (device_width / 2) / 2;
            setSelectedHighlightColor(reader.mWebViewFragment.mWebview.selected_highlight_color);
            settingsWindow.showAtLocation(Settings, Gravity.TOP, xOff, 100);
        } else {
            this.highlightId = highlightId;
            reader.mWebViewFragment.mWebview.highlight_class = this.highlightId;
            // getHighlightNoteId strips "dt" from the id, so "dt42" looks up item 42; a
            // non-numeric id passes null to getEpubSelectionItem.
            item = reader.manager.getEpubSelectionItem(getHighlightNoteId(this.highlightId));
            // A stored color that matches none of the known codes selects swatch 1, as
            // getColorCodeIndex falls back to 1.
            setSelectedHighlightColor(getColorCodeIndex(item.getSelectionColor()));
            int xOff = (device_width / 2) / 2;
            settingsWindow.showAtLocation(Settings, Gravity.TOP, xOff, 100);
        }
    }


     /**
      * Opens the editor, which binds its views and clears the text, and then fills it in. A null
      * selectionid means a new note and preselects the web view's current color index. Otherwise
      * the stored item's text and color are loaded. A new Save listener is attached on every call;
      * it replaces the previous one and captures this call's selectionid.
      */
     public void noteDisplay(final String selectionid) {

        popupWindow.openNoteWindow(selectionid);

        /**
         * if selectionid =null that means new note we are creating.
         */
        if (selectionid == null) {
            setSelectedNoteColor(reader.mWebViewFragment.mWebview.selected_highlight_color);
        } else {
            // Same "dt"-stripping parse as getHighlightNoteId; a non-numeric id leaves id null and
            // the NumberFormatException is ignored.
            Integer id = null;
            String replcedNoteId = selectionid.replace("dt", "");
            // Pointing highlight_class at this selection lets the delete swatch and the Save
            // scripts target it.
            reader.mWebViewFragment.mWebview.highlight_class = selectionid;
            try {
                id = Integer.parseInt(replcedNoteId);
            } catch (NumberFormatException e) {
            }
            item = reader.manager.getEpubSelectionItem(id);
            // No stored item, or an item with no color, falls back to swatch 1; getColorCodeIndex
            // is only called with a non-null code.
            if(item != null) {
                note_txt.setText(item.getSelectionNotes());
                String colorCode = item.getSelectionColor();
                if (colorCode != null){
                    setSelectedNoteColor(getColorCodeIndex(colorCode));
                }else {
                    setSelectedNoteColor(1);
                }
            } else {
                setSelectedNoteColor(1);
            }
        }

        Button save = (Button) popupView.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The text is trimmed, so a note of only spaces counts as empty and a new
                // selection becomes a plain highlight.
                mNotes = note_txt.getText().toString().trim();
                //here selection id ==null i.e first time note cration
                if (selectionid == null) {
                    // New selection: non-empty text asks the web view to make a note, empty text
                    // makes a highlight instead.
                    if (mNotes.length() > 0
                            && !mNotes.toString().equals("")) {
                        Logger.debug(getClass(), "Inside note creation for first time ");
                        reader.mWebViewFragment.mWebview.makeNote(mNotes);
                    } else {
                        Logger.debug(getClass(), "creating highlight for first time ");
                        reader.mWebViewFragment.mWebview.makeHilight();
                    }
                } else {
                    // Existing item: the text and the current highlight_color are copied into it
                    // before persisting. Items with a positive server id also get
                    // setUpdated(false).
                    if (item != null) {
                        item.setSelectionNotes(mNotes);
                        setSelectedNoteColor(getColorCodeIndex(reader.mWebViewFragment.mWebview.highlight_color));
                        item.setSelectionColor(reader.mWebViewFragment.mWebview.highlight_color);
                        if (item.getServerId() > 0) {
                            item.setUpdated(false);
                        }

                        // Four cases decide the stored type and redraw. From the palette with
                        // text: type 2, drawn as a note. From the palette, empty: type 1,
                        // recolored highlight. From the note editor, empty: type 1, note mark
                        // swapped for a highlight. Otherwise: type 2, note recolored.
                        if (isOpenedByHighlight && mNotes.length() > 0) {
                            item.setSelectionType(2);
                            reader.manager.updateEpubSelection(item);

                            // The old highlight mark is removed before the note is drawn from the
                            // item's stored range, so the same text does not carry both marks.
                            String javascriptString5 = "Hilite.removeHighlight('" + reader.mWebViewFragment.mWebview.highlight_class + "');";
                            JavaScriptInterface.loadJavascript(javascriptString5, reader.mWebViewFragment.mWebview);

                            String hilightScript = "Hilite.applyNoteFromXpath('" + item.getSelectionRange() + "','" +
                                    reader.mWebViewFragment.mWebview.highlight_class + "','" + item.getSelectionColor() + "');";
                            JavaScriptInterface.loadJavascript(hilightScript, reader.mWebViewFragment.mWebview);

                            isOpenedByHighlight = false;
                        } else if (isOpenedByHighlight && mNotes.length() == 0) {
                            item.setSelectionType(1);
                            reader.manager.updateEpubSelection(item);

                            String javascriptString5 = "Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class + "','" + item.getSelectionColor() + "');";
                            JavaScriptInterface.loadJavascript(javascriptString5, reader.mWebViewFragment.mWebview);
                            isOpenedByHighlight = false;
                        } else if (!isOpenedByHighlight && mNotes.length() == 0) {
                            item.setSelectionType(1);
                            reader.manager.updateEpubSelection(item);

                            // The note mark is removed and the same range is redrawn as a
                            // highlight, keeping the stored color.
                            String javascriptString5 = "Hilite.removeNote('" + reader.mWebViewFragment.mWebview.highlight_class + "');";
                            JavaScriptInterface.loadJavascript(javascriptString5, reader.mWebViewFragment.mWebview);

                            String hilightScript = "Hilite.applyHighlightFromXpath('" + item.getSelectionRange() + "','" +
                                    reader.mWebViewFragment.mWebview.highlight_class + "','" + item.getSelectionColor() + "');";
                            JavaScriptInterface.loadJavascript(hilightScript, reader.mWebViewFragment.mWebview);
                            isOpenedByHighlight = false;
                        } else {
                            item.setSelectionType(2);
                            reader.manager.updateEpubSelection(item);
                            // This branch targets the note by the item's page tag, not by
                            // highlight_class.
                            String javascriptString5 = "Hilite.updateNote('" + item.getPageTag() + "','" + reader.mWebViewFragment.mWebview.highlight_color + "');";
                            JavaScriptInterface.loadJavascript(javascriptString5, reader.mWebViewFragment.mWebview);
                        }
                    }
                }
                // The editor closes on every Save path, even when no item was found. Clearing
                // notesEditMode after logging limits each edit to a single noteEdit event.
                popupWindow.dismiss();
                if (EPUBReader.notesEditMode) {
                    createAnalyticsHighlightNoteEvents("noteEdit", "notes", mNotes);
                    EPUBReader.notesEditMode = false;
                }
            }
        });
    }

    /**
     * Maps index 1 to 5 to color_code1 to color_code5 and index 6 to color_underline on the web
     * view, and gives exactly one note swatch its _selected drawable. Any other index changes
     * nothing. openNoteWindow must have bound the note swatch views first.
     */
    private void setSelectedNoteColor(int colorIndex) {

        switch (colorIndex) {
            case 1:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 1;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code1;
                note_color1.setBackgroundResource(R.drawable.highlights_color1_selected);
                note_color2.setBackgroundResource(R.drawable.highlights_color2);
                note_color3.setBackgroundResource(R.drawable.highlights_color3);
                note_color4.setBackgroundResource(R.drawable.highlights_color4);
                note_color5.setBackgroundResource(R.drawable.highlights_color5);
                note_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 2:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 2;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code2;
                note_color1.setBackgroundResource(R.drawable.highlights_color1);
                note_color2.setBackgroundResource(R.drawable.highlights_color2_selected);
                note_color3.setBackgroundResource(R.drawable.highlights_color3);
                note_color4.setBackgroundResource(R.drawable.highlights_color4);
                note_color5.setBackgroundResource(R.drawable.highlights_color5);
                note_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 3:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 3;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code3;
                note_color1.setBackgroundResource(R.drawable.highlights_color1);
                note_color2.setBackgroundResource(R.drawable.highlights_color2);
                note_color3.setBackgroundResource(R.drawable.highlights_color3_selected);
                note_color4.setBackgroundResource(R.drawable.highlights_color4);
                note_color5.setBackgroundResource(R.drawable.highlights_color5);
                note_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 4:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 4;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code4;
                note_color1.setBackgroundResource(R.drawable.highlights_color1);
                note_color2.setBackgroundResource(R.drawable.highlights_color2);
                note_color3.setBackgroundResource(R.drawable.highlights_color3);
                note_color4.setBackgroundResource(R.drawable.highlights_color4_selected);
                note_color5.setBackgroundResource(R.drawable.highlights_color5);
                note_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 5:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 5;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code5;
                note_color1.setBackgroundResource(R.drawable.highlights_color1);
                note_color2.setBackgroundResource(R.drawable.highlights_color2);
                note_color3.setBackgroundResource(R.drawable.highlights_color3);
                note_color4.setBackgroundResource(R.drawable.highlights_color4);
                note_color5.setBackgroundResource(R.drawable.highlights_color5_selected);
                note_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 6:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 6;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_underline;
                note_color1.setBackgroundResource(R.drawable.highlights_color1);
                note_color2.setBackgroundResource(R.drawable.highlights_color2);
                note_color3.setBackgroundResource(R.drawable.highlights_color3);
                note_color4.setBackgroundResource(R.drawable.highlights_color4);
                note_color5.setBackgroundResource(R.drawable.highlights_color5);
                note_underline.setBackgroundResource(R.drawable.underline_selected);
                break;
        }
    }

    /**
     * Checks color_code1 to color_code5 and then color_underline in order, and the first match
     * wins. A code equal to color_code3 gives 3, and an unknown code gives 1. colorCode must be
     * non-null, since equals is called on it.
     */
    private int getColorCodeIndex(String colorCode) {
        if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code1))
            return 1;
        else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code2))
            return 2;
        else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code3))
            return 3;
        else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code4))
            return 4;
        else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code5))
            return 5;
        else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_underline))
            return 6;
        else
            return 1;
    }

    /**
     * Each window is null-checked before use because the outside-touch handler sets popupWindow to
     * null.
     */
    public void closeHighlightPopWindow() {
        if (settingsWindow != null) {
            if (settingsWindow.isShowing()) {
                settingsWindow.dismiss();
            }
        }
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * replace removes every "dt", then the rest is parsed: "dt17" gives 17, "abc" gives null. Only
     * NumberFormatException is caught, so the argument must be non-null.
     */
    public static Integer getHighlightNoteId(String highlightnoteid) {
        Integer id = null;
        try {
            String replcedNoteId = highlightnoteid.replace("dt", "");
            id = Integer.parseInt(replcedNoteId);

            return id;
        } catch (NumberFormatException e) {
            return id;
        }

    }

    /**
     * The palette is closed first so only the note editor stays on screen; a null selectionId
     * opens the editor for a new note.
     */
    public void closeSettingWindowandOpenNoteWindow(String selectionId) {
        if (settingsWindow != null) {
            if (settingsWindow.isShowing()) {
                settingsWindow.dismiss();
            }
        }
        noteDisplay(selectionId);
    }

    /**
     * Builds both windows once. The note window gets a transparent background and is made
     * focusable and outside-touchable, so ACTION_OUTSIDE events reach its touch interceptor; the
     * soft keyboard starts forced visible.
     */
    private void createPopUpView() {
        LayoutInflater li = LayoutInflater.from(reader);

        popupView = li.inflate(R.layout.note_popup, null, false);
        popupWindow = new NotePopupWindow(popupView, reader);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.update();
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // An outside touch closes the editor, sets the static field to null and clears
        // notesEditMode, and returns true to consume the event; every other event returns false
        // and goes on to the window.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    EPUBReader.notesEditMode = false;

                    return true;
                }

                return false;
            }
        });

        // The palette window keeps default settings here; its focus and background are set each
        // time colorPopupMenu shows it.
        Settings = li.inflate(R.layout.highlight_colors, null);
        settingsWindow = new NotePopupWindow(Settings, reader);
    }

    //Keep the soft keyboard visible while the note text has focus and hide it otherwise.
    private void setFocusChangeListener(EditText note_txt) {
        // Switching the window's soft input mode on focus changes shows or hides the keyboard as
        // the note field gains or loses focus.
        note_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                } else {
                    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
    }

    /**
     * Same mapping as setSelectedNoteColor, but it marks the palette swatches, so colorPopupMenu
     * must have bound them first. An index outside 1 to 6 changes nothing.
     */
    private void setSelectedHighlightColor(int colorIndex) {

        switch (colorIndex) {
            case 1:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 1;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code1;
                color1.setBackgroundResource(R.drawable.highlights_color1_selected);
                color2.setBackgroundResource(R.drawable.highlights_color2);
                color3.setBackgroundResource(R.drawable.highlights_color3);
                color4.setBackgroundResource(R.drawable.highlights_color4);
                color5.setBackgroundResource(R.drawable.highlights_color5);
                hilight_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 2:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 2;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code2;
                color1.setBackgroundResource(R.drawable.highlights_color1);
                color2.setBackgroundResource(R.drawable.highlights_color2_selected);
                color3.setBackgroundResource(R.drawable.highlights_color3);
                color4.setBackgroundResource(R.drawable.highlights_color4);
                color5.setBackgroundResource(R.drawable.highlights_color5);
                hilight_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 3:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 3;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code3;
                color1.setBackgroundResource(R.drawable.highlights_color1);
                color2.setBackgroundResource(R.drawable.highlights_color2);
                color3.setBackgroundResource(R.drawable.highlights_color3_selected);
                color4.setBackgroundResource(R.drawable.highlights_color4);
                color5.setBackgroundResource(R.drawable.highlights_color5);
                hilight_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 4:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 4;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code4;
                color1.setBackgroundResource(R.drawable.highlights_color1);
                color2.setBackgroundResource(R.drawable.highlights_color2);
                color3.setBackgroundResource(R.drawable.highlights_color3);
                color4.setBackgroundResource(R.drawable.highlights_color4_selected);
                color5.setBackgroundResource(R.drawable.highlights_color5);
                hilight_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 5:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 5;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code5;
                color1.setBackgroundResource(R.drawable.highlights_color1);
                color2.setBackgroundResource(R.drawable.highlights_color2);
                color3.setBackgroundResource(R.drawable.highlights_color3);
                color4.setBackgroundResource(R.drawable.highlights_color4);
                color5.setBackgroundResource(R.drawable.highlights_color5_selected);
                hilight_underline.setBackgroundResource(R.drawable.underline);
                break;
            case 6:
                reader.mWebViewFragment.mWebview.selected_highlight_color = 6;
                reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_underline;
                color1.setBackgroundResource(R.drawable.highlights_color1);
                color2.setBackgroundResource(R.drawable.highlights_color2);
                color3.setBackgroundResource(R.drawable.highlights_color3);
                color4.setBackgroundResource(R.drawable.highlights_color4);
                color5.setBackgroundResource(R.drawable.highlights_color5);
                hilight_underline.setBackgroundResource(R.drawable.underline_selected);
                break;
        }
    }

    /**
     * Inner class, so openNoteWindow can reach the helper's views and fields. Both windows use it:
     * it sizes to content, applies the OpenSans font to the content view and sets the note popup
     * animation.
     */
    class NotePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener{
        private EPUBReader reader;
        public String selectionID;
        public NotePopupWindow(View contentView, EPUBReader reader) {
            super(contentView);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            update();
            FontHelper.applyFont(reader, contentView, "fonts/OpenSans-Regular.ttf");

            setAnimationStyle(R.style.note_popup_animation);
            this.reader=reader;
        }

        @Override
        public void onDismiss() {

        }

        /**
         * Binds the seven note swatches and the note field, clears the text and gives the field
         * focus before showing. It shows the static popupWindow 30 pixels from the top, with the
         * same quarter-width x offset as the palette.
         */
        private void openNoteWindow(final String selectionid){
            note_color1 = (ImageView) popupView.findViewById(R.id.note_color1);
            note_color1.setOnClickListener(HighlightAndNotesUIHelper.this);

            note_color2 = (ImageView) popupView.findViewById(R.id.note_color2);
            note_color2.setOnClickListener(HighlightAndNotesUIHelper.this);

            note_color3 = (ImageView) popupView.findViewById(R.id.note_color3);
            note_color3.setOnClickListener(HighlightAndNotesUIHelper.this);

            note_color4 = (ImageView) popupView.findViewById(R.id.note_color4);
            note_color4.setOnClickListener(HighlightAndNotesUIHelper.this);

            note_color5 = (ImageView) popupView.findViewById(R.id.note_color5);
            note_color5.setOnClickListener(HighlightAndNotesUIHelper.this);


            note_underline = (ImageView) popupView.findViewById(R.id.note_underline);
            note_underline.setOnClickListener(HighlightAndNotesUIHelper.this);

            note_delete = (ImageView) popupView.findViewById(R.id.note_nocolor);
            note_delete.setOnClickListener(HighlightAndNotesUIHelper.this);

            note_txt = (EditText) popupView.findViewById(R.id.note_txt);
            setFocusChangeListener(note_txt);
            note_txt.setText("");
            note_txt.setFocusable(true);
            note_txt.requestFocus();

            int xOff = (device_width / 2) / 2;
            popupWindow.showAtLocation(popupView, Gravity.TOP, xOff, 30);
            // Set after showing; this replaces the always-visible keyboard mode from
            // createPopUpView with resize, so the window can shrink when the keyboard appears.
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Below KitKat the action bar is hidden for every note. On KitKat and later, only a
            // new note (null selectionid) closes a showing page dialog via dismissDialog(3) and
            // hides the system UI.
            if(!SDKBuildUtil.hasKitkat()){
                reader.hideActionBarWithActionMode();
            }else{
                if(selectionid == null){
                    if(reader.mPageDialog != null && reader.mPageDialog.isShowing())
                        reader.dismissDialog(3);
                    reader.hideSystemUI();
                }

            }
        }
    }

    /**
     * Builds an analytics event with screenName "Reader" and the given attribute, adds the current
     * table-of-contents location when one is known, appends gesture, display and common
     * attributes, and records it with the login state from addCommonAttribute. Nothing happens
     * when the analytics manager is null.
     */
    public void createAnalyticsHighlightNoteEvents(String eventName, String evenTypeName, String eventtypeValue) {
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", "Reader")
                    .withAttribute(evenTypeName, eventtypeValue);

            if (reader.manager.getTocItem() != null && reader.manager.getTocItem().getCompleteHref() != null) {
                String completeUrl = reader.manager.getTocItem().getCompleteHref();
                String contentUrlFragment = null;
                // A "#" splits the href into page and fragment: "ch1.xhtml#p4" gives contentUrl
                // "ch1.xhtml" and contentUrlFragment "#p4". With more than one "#", only the text
                // between the first two is kept, so "a#b#c" gives "#b".
                if (completeUrl.contains("#")) {
                    contentUrlFragment = "#" + completeUrl.split("#")[1];
                    completeUrl = completeUrl.split("#")[0];
                }
                if (contentUrlFragment != null) {
                    event.addAttribute("contentUrl", completeUrl);
                    event.addAttribute("contentUrlFragment", contentUrlFragment);
                } else {
                    event.addAttribute("contentUrl", completeUrl);
                }
                // The section title is added only when the table-of-contents item and its full
                // href are non-null.
                event.addAttribute("contentSectionName", reader.manager.getTocItem().getTitle());
            }
            reader.awsEvents.addGestureAttributes(event, "null");
            reader.awsEvents.addDisplayAttributes(event, this.reader);
            // addCommonAttribute's return value gives the login state that awsRecordEvents is
            // called with.
            boolean userLogInState = reader.awsEvents.addCommonAttribute(event, true);
            awsEvents.awsRecordEvents(event, userLogInState);
        }
    }

}
