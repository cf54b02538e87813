/*
 * Runs the settings popup for an open EPUB book: font size, typeface, text alignment, colour
 * theme, screen brightness and the vertical, horizontal or double-page layout. The constructor
 * looks up the controls, reads each current value from preferences and shows it, so the seek bar
 * listener and brightness map must exist before setView and the initial brightness step run. User
 * actions save the new value, then apply it to the reader's web view through JavaScript or its
 * settings, or save the reading position and call EPUBReader.init, sometimes after a delay on
 * ReloadPageHandler. onTouch stores touch coordinates that the other handlers attach to statistics
 * events.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.FontHelper;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to build the epub book settings
 */
public class EpubSettingsWindow extends PopupWindow implements OnClickListener, OnTouchListener {

    private static final String TAG = EpubSettingsWindow.class.getSimpleName();
    /**
     * Brightness step, out of 0 to 20, used when automatic brightness is on; through
     * mProgressHashMap it gives a window brightness of 0.55.
     */
    private static final int BRIGHTNESS_MID_VALUE = 10;
    /**
     * Maps seek bar steps 0 to 20 to window brightness from 0.0 to 1.0, for example step 4 to
     * 0.25. It is created and filled in the SeekBarChangeListener constructor, so every brightness
     * lookup needs that listener built first.
     */
    public HashMap<Integer, Float> mProgressHashMap;
    private Button mFontSizeAdd;
    /**
     * Format pattern for the CSS declaration passed to setCSSRule; %s receives the chosen font
     * name from mFontList.
     */
    private static String FONT = "font-family: %s!important";
    /**
     * Format pattern for the alignment declaration; %s receives the chosen entry from
     * mTextAlignList, such as Justify.
     */
    private static String TEXTALIGN = "text-align: %s!important";
    private Spinner mFontSpinner, mTextAlignSpinner;
    private SeekBarChangeListener mBrightnessListener;
    private SeekBar mBrightnessSeekBar;
    private TextView mTextDoublePageNote;
    /**
     * Theme images; each carries its theme number as a tag set in setThemeView.
     */
    private ImageView mThemeWhite, mThemeSepia, mThemeBlackImage;
    /**
     * Label showing the current size as a percentage looked up in mFontSizeHashMap.
     */
    private TextView mFontSizePercentage;
    /**
     * The font size.
     */
    public int mFontSize = -1;
    /**
     * The font size hash map.
     */
    private HashMap<Integer, String> mFontSizeHashMap;
    private CheckBox mAutoBrightnessCheckBox;
    /**
     * Spinner font names in position order. The selection listener and setFontSizeType map spinner
     * positions to names through it, so getFontsArrayList must fill it before either runs.
     */
    List<String> mFontList;
    private EPUBReader reader;
    /**
     * Settings store. Navigation, layout, font, alignment and font size are keyed by book id,
     * while brightness, the auto brightness flag and touch coordinates are stored without one.
     */
    private GoogleVersionPreferences mSharedPrefernces;
    private BookItem mBookItem;
    private View action;
    /**
     * Message code for ReloadPageHandler: save the reading position and call reader.init.
     */
    private static final int RELOAD_CHAPTER = 0;
    /**
     * Created in the constructor, so it delivers messages on the thread that built the window.
     */
    private ReloadPageHandler mReloadHandler;
    private ArrayList<String> mListFonts;
    /**
     * The text alignment options.
     */
    List<String> mTextAlignList;
    /**
     * Number of selection callbacks seen by each spinner. Each listener ignores its first
     * callback, which comes from the spinner's initial selection during setup, and acts only from
     * the second one on.
     */
    int fontCount = 0, alignCount = 0;
    private ImageView mVerticalPage, mHorizontalPage, mSinglePage, mDoublePage;
    /**
     * Current navigation choice, read from preferences in setLayout and changed by the layout
     * icons; VERTICAL (1) or HORIZONTAL (2).
     */
    private int navigation;
    /**
     * VERTICAL and HORIZONTAL serve both as stored navigation values and as reader mode numbers
     * passed to the manager; reader mode 3 goes with the double-page layout.
     */
    private static final int VERTICAL = 1;
    private static final int HORIZONTAL = 2;
    /**
     * SINGLE and DOUBLEPAGE are the layout values stored with setEpubLayoutSetting.
     */
    private static final int SINGLE = 3;
    private static final int DOUBLEPAGE = 4;
    private static final String ONLY_HORIZONTAL_NAVIGATION = "Only For horizontal navigation";

    /**
     * Current layout choice. 0 means none has been chosen in this window yet, and
     * setNavigationPage turns that into SINGLE when in landscape.
     */
    private int layout = 0;
    private static final String ONLY_LANDSCAPE_MODE = "Only For landscape mode";

    /**
     * Alpha for the selected option icon; DISPLAY_HALF dims the unselected one.
     */
    private static final float DISPLAY_FULL = 1.0f;
    private static final float DISPLAY_HALF = 0.6f;
    private LinearLayout lin;
    /**
     * Scratch fields rebuilt for each statistics event: a new TouchScreen, the default display's
     * size and the orientation at the moment of the event.
     */
    private TouchScreen screen;
    private Display display;
    private Point size;
    private int width, height;
    private int orientation;

    /**
     * Instantiates a new epub settings window.
     * @param reader
     *            the reader
     * @param view
     *            the view
     */
    public EpubSettingsWindow(final EPUBReader reader, final View view) {
        // super(view) makes the already inflated view the popup's content; no layout is inflated
        // here.
        super(view);
        this.reader = reader;
        mBookItem = reader.manager.getShelfItem();
        // Passes the settings layout and a bundled font asset path to FontHelper before any
        // control is wired.
        FontHelper.applyFont(reader, view, "fonts/OpenSans-Regular.ttf");

        // A fully transparent background, so the popup draws nothing behind the layout's own
        // views.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setHeight(LayoutParams.WRAP_CONTENT);
        setWidth(LayoutParams.WRAP_CONTENT);

        // Applies the new size and background to the popup if it is already showing.
        update();
        mReloadHandler = new ReloadPageHandler();
        setAnimationStyle(R.style.window_animation);
        this.reader = reader;
        // Preferences must be loaded before setView, because its helpers read the stored alignment
        // and font size through this object.
        mSharedPrefernces = GoogleVersionPreferences.getGoogleAppVersion(reader);
        // Building the listener also creates and fills mProgressHashMap, which
        // setintitialBrigtnessView needs further down.
        mBrightnessListener = new SeekBarChangeListener(reader);
        // Starting size from resources; setView's call to setFontSizeView replaces it with the
        // stored per-book size.
        mFontSize = reader.getResources().getInteger(R.integer.FONT_SIZE_1);
        prepareFontSizeHashMap();
        // setView must run before the next three calls, which select spinner items and set icon
        // alpha on the controls it looks up.
        setView(view);
        setFontSizeType();
        setLayout();
        setintitialBrigtnessView();
        // Shows or hides the reader's page layout controls for the orientation at construction
        // time.
        onOrientationChanged(reader.getResources().getConfiguration().orientation);
    }

    /**
     * Shows reader.pageLayout only in landscape; in portrait or any other orientation it is set to
     * GONE, so it also takes up no space.
     */
    private void onOrientationChanged(final int orientationValue) {
        if (orientationValue == Configuration.ORIENTATION_LANDSCAPE) {
            reader.pageLayout.setVisibility(View.VISIBLE);
        } else {
            reader.pageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Prepare font size hash map.
     */
    public void prepareFontSizeHashMap() {
        // Keys are the even sizes 10 to 40 that the plus and minus buttons step through. Each
        // label is five percent per unit of size, for example 20 gives 100% and 26 gives 130%.
        // Sizes outside this set have no label.
        mFontSizeHashMap = new HashMap<Integer, String>();
        mFontSizeHashMap.put(10, "50%");
        mFontSizeHashMap.put(12, "60%");
        mFontSizeHashMap.put(14, "70%");
        mFontSizeHashMap.put(16, "80%");
        mFontSizeHashMap.put(18, "90%");
        mFontSizeHashMap.put(20, "100%");
        mFontSizeHashMap.put(22, "110%");
        mFontSizeHashMap.put(24, "120%");
        mFontSizeHashMap.put(26, "130%");
        mFontSizeHashMap.put(28, "140%");
        mFontSizeHashMap.put(30, "150%");
        mFontSizeHashMap.put(32, "160%");
        mFontSizeHashMap.put(34, "170%");
        mFontSizeHashMap.put(36, "180%");
        mFontSizeHashMap.put(38, "190%");
        mFontSizeHashMap.put(40, "200%");
    }

    private void setLayout() {
        // Navigation comes from per-book preferences; a value other than VERTICAL or HORIZONTAL
        // leaves both icons unchanged.
        navigation = mSharedPrefernces.getEpubNavigationSetting(mBookItem.getBookId());
        switch (navigation) {
            case VERTICAL:
                mVerticalPage.setAlpha(DISPLAY_FULL);
                mHorizontalPage.setAlpha(DISPLAY_HALF);
                break;
            case HORIZONTAL:
                mHorizontalPage.setAlpha(DISPLAY_FULL);
                mVerticalPage.setAlpha(DISPLAY_HALF);
        }
        // layout is a field, not a stored value, so at construction it is 0 and neither icon is
        // changed; only later clicks in this window set it.
        switch (layout) {
            case SINGLE:
                mSinglePage.setAlpha(DISPLAY_FULL);
                mDoublePage.setAlpha(DISPLAY_HALF);
                break;
            case DOUBLEPAGE:
                mDoublePage.setAlpha(DISPLAY_FULL);
                mSinglePage.setAlpha(DISPLAY_HALF);
                break;
        }
    }

    private void setintitialTextAlignment() {
        // Stored values come from mTextAlignList through TextAlignSelectedListener, and Default is
        // stored as null, so null selects position 0, the Default entry.
        final String currentAlign = mSharedPrefernces.getTextAlignSetting(mBookItem.getBookId());
        if (currentAlign != null) {
            mTextAlignSpinner.setSelection(mTextAlignList.indexOf(currentAlign));
        } else {
            mTextAlignSpinner.setSelection(0);
        }
    }

    private void setView(final View view) {
        mTextDoublePageNote = (TextView) view.findViewById(R.id.double_page_note);
        mBrightnessSeekBar = (SeekBar) view.findViewById(R.id.epub_brightness_seekbar);
        // The listener was built in the constructor, so it and the brightness map exist before any
        // progress change can arrive.
        mBrightnessSeekBar.setOnSeekBarChangeListener(mBrightnessListener);
        // Keeps the screen on while the seek bar is visible in a window.
        mBrightnessSeekBar.setKeepScreenOn(true);
        // One key press moves one of the 21 brightness steps in mProgressHashMap.
        mBrightnessSeekBar.setKeyProgressIncrement(1);
        mFontSpinner = (Spinner) view.findViewById(R.id.fonts_type_spinner);

        // Fills mFontList as a side effect; setFontSizeType later depends on it.
        addFontItemToSpinner();

        mTextAlignSpinner = (Spinner) view.findViewById(R.id.Text_align_spinner);
        // Fills mTextAlignList, which setintitialTextAlignment needs a few lines below.
        addAlignValuesToSpinner();
        // The check box must be looked up here, before setintitialBrigtnessView calls setChecked
        // on it.
        setAutoCheckBrightness(view);

        // Runs after addAlignValuesToSpinner, because it looks up positions in mTextAlignList.
        setintitialTextAlignment();
        mVerticalPage = (ImageView) view.findViewById(R.id.vertcal);
        mVerticalPage.setOnClickListener(this);
        mHorizontalPage = (ImageView) view.findViewById(R.id.horizontal);
        mHorizontalPage.setOnClickListener(this);
        mSinglePage = (ImageView) view.findViewById(R.id.single);
        mSinglePage.setOnClickListener(this);
        mDoublePage = (ImageView) view.findViewById(R.id.doublepage);
        mDoublePage.setOnClickListener(this);
        /* Font size action */
        mFontSizeAdd = (Button) view.findViewById(R.id.font_button_plus);
        mFontSizeMinus = (Button) view.findViewById(R.id.font_button_minus);
        mFontSizeAdd.setOnClickListener(this);
        mFontSizeMinus.setOnClickListener(this);
        mFontSizePercentage = (TextView) view.findViewById(R.id.font_size_text);
        // Reads the stored per-book size into mFontSize and shows its percentage label.
        setFontSizeView();
        // The theme images must be looked up before the touch listeners below are attached to
        // them.
        setThemeView(view);

        // The touch listeners only record coordinates; the click, selection and seek listeners set
        // above still handle the actions.
        mFontSizeAdd.setOnTouchListener(this);
        mFontSizeMinus.setOnTouchListener(this);
        mFontSpinner.setOnTouchListener(this);
        mTextAlignSpinner.setOnTouchListener(this);

        mThemeWhite.setOnTouchListener(this);
        mThemeSepia.setOnTouchListener(this);
        mThemeBlackImage.setOnTouchListener(this);
        mBrightnessSeekBar.setOnTouchListener(this);

    }

    /**
     * Stores the touch position on a settings control as strings under a key for its group; both
     * font buttons share one key and all three theme images share another. Every touch event
     * overwrites the pair. This listener runs before the view handles the same event, so the final
     * event's values are in place when the click or selection handler reads them. Returning false
     * lets the control handle the touch normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        Log.i(TAG,"Events------ setOnTouchListener :265 "+event.getX()+" "+event.getY());

        switch (v.getId()) {
            case R.id.epub_brightness_seekbar:
                mSharedPrefernces.setTouchX("brightnessChange_X",""+event.getX());
                mSharedPrefernces.setTouchY("brightnessChange_Y", "" + event.getY());
                break;
            case R.id.font_button_minus:
                mSharedPrefernces.setTouchX("fontSizeChange_X",""+event.getX());
                mSharedPrefernces.setTouchY("fontSizeChange_Y", "" + event.getY());
                break;
            case R.id.font_button_plus:
                mSharedPrefernces.setTouchX("fontSizeChange_X",""+event.getX());
                mSharedPrefernces.setTouchY("fontSizeChange_Y", "" + event.getY());
                break;
            case R.id.fonts_type_spinner:
                mSharedPrefernces.setTouchX("fontTypeChange_X",""+event.getX());
                mSharedPrefernces.setTouchY("fontTypeChange_Y",""+event.getY());
                break;
            case R.id.theme_black:
                mSharedPrefernces.setTouchX("themeChange_X",""+event.getX());
                mSharedPrefernces.setTouchY("themeChange_Y",""+event.getY());
                break;
            case R.id.theme_sepia:
                mSharedPrefernces.setTouchX("themeChange_X",""+event.getX());
                mSharedPrefernces.setTouchY("themeChange_Y",""+event.getY());
                break;
            case R.id.theme_white:
                mSharedPrefernces.setTouchX("themeChange_X",""+event.getX());
                mSharedPrefernces.setTouchY("themeChange_Y", "" + event.getY());
                break;
            case R.id.Text_align_spinner:
                mSharedPrefernces.setTouchX("textAlignChange_X", "" + event.getX());
                mSharedPrefernces.setTouchY("textAlignChange_Y", "" + event.getY());
                break;
            default:
                break;
        }
            return false;
    }

    /**
     * Sets up the theme views.
     * @param view
     *            the view
     */
    private void setThemeView(final View view) {
        mThemeBlackImage = (ImageView) view.findViewById(R.id.theme_black);
        mThemeWhite = (ImageView) view.findViewById(R.id.theme_white);
        mThemeSepia = (ImageView) view.findViewById(R.id.theme_sepia);
        mThemeBlackImage.setOnClickListener(this);
        mThemeWhite.setOnClickListener(this);
        mThemeSepia.setOnClickListener(this);
        // The tag is the theme number: 0 white, 1 sepia, 2 black. The click handler reads it to
        // apply the theme, and updateThemeView uses the same numbers.
        mThemeBlackImage.setTag(R.id.themes_text, 2);
        mThemeWhite.setTag(R.id.themes_text, 0);
        mThemeSepia.setTag(R.id.themes_text, 1);
        // The current theme comes from the shared EpubBookSettings file under one key for all
        // books, not from the per-book store, and defaults to 0, white.
        final SharedPreferences book_settings = reader.getSharedPreferences("EpubBookSettings", 0);
        int theme = book_settings.getInt("reader_theme", 0);
        updateThemeView(theme);
    }

    /**
     * Dims all three theme images to half alpha, then restores full alpha on the one matching the
     * theme number; an unknown number leaves all three dimmed.
     */
    private void updateThemeView(final int theme) {
        mThemeSepia.setAlpha(.5f);
        mThemeBlackImage.setAlpha(.5f);
        mThemeWhite.setAlpha(.5f);
        switch (theme) {
            case 0:
                mThemeWhite.setAlpha(1.0f);
                break;
            case 1:
                mThemeSepia.setAlpha(1.0f);
                break;
            case 2:
                mThemeBlackImage.setAlpha(1.0f);
                break;
            default:
                break;
        }
    }

    /**
     * Adds the font item to spinner.
     */
    public void addFontItemToSpinner() {
        // The adapter shows mFontList in position order, so a spinner position is also an index
        // into that list.
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mFontSpinner.getContext(),
                android.R.layout.simple_spinner_item, getFontsArrayList());
        // Drop-down rows use the app's own item layout, while the closed spinner uses the platform
        // layout.
        dataAdapter.setDropDownViewResource(R.layout.spinner_font_item);
        mFontSpinner.setAdapter(dataAdapter);
        OnItemSelectedListener clickedItem = new CustomFontSelectedListener();
        mFontSpinner.setOnItemSelectedListener(clickedItem);
    }

    /**
     * Adds the text align values to spinner.
     */
    public void addAlignValuesToSpinner() {

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mTextAlignSpinner.getContext(),
                android.R.layout.simple_spinner_item, getAlignArrayList());
        dataAdapter.setDropDownViewResource(R.layout.spinner_font_item);

        mTextAlignSpinner.setAdapter(dataAdapter);
        OnItemSelectedListener clickedItem1 = new TextAlignSelectedListener();
        mTextAlignSpinner.setOnItemSelectedListener(clickedItem1);
    }

    /**
     * Handles the font size buttons, the four layout icons and the three theme images. Layout
     * changes save the reading position and call reader.init; font and theme changes are applied
     * in place. Most branches then send a statistics event built from the stored touch position.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {

            case R.id.font_button_minus:
                /** Displays font decrease size. */

                action = reader.findViewById(R.id.font_button_minus);
                // Steps down by 2 to a floor of 10, for example 12 to 10. At 10 nothing changes,
                // though the statistics event below is still sent with 10.
                if (mFontSize > 10) {
                    mFontSize = mFontSize - 2;
                    Logger.debug(this.getClass(), "Font size is -- " + mFontSize);
                    setFontSizeSetting();
                    // Dropping any pending page count before posting a new one means a quick run
                    // of taps triggers one recount, 500 ms after the last tap.
                    mReloadHandler.removeMessages(PAGE_COUNT_CALLBACK);
                    mReloadHandler.sendEmptyMessageDelayed(PAGE_COUNT_CALLBACK, 500);
                }
                // Builds the statistics event from the default display's size, the gesture type,
                // the coordinates onTouch stored for the font buttons, and the current
                // orientation.
                screen = new TouchScreen();
                screen.setScreenName("Reader");
                display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
                screen.setScreenWidth(""+ width);
                screen.setScreenHeight("" + height);
                screen.setGestureType("Touch");
                screen.setTouchX(mSharedPrefernces.getTouchX("fontSizeChange_X"));
                screen.setTouchY(mSharedPrefernces.getTouchY("fontSizeChange_Y"));
                Log.i(TAG,"Events------ setOnTouchListener :719 "+mSharedPrefernces.getTouchX("fontSizeChange_X")+" "+mSharedPrefernces.getTouchY("fontSizeChange_Y"));
                orientation = reader.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screen.setDisplayOrientation("landscape");
                }
                else {
                    screen.setDisplayOrientation("portrait");
                }
                // The reported value is mFontSize after the change, which setFontSizeSetting
                // re-reads from preferences in the modes it handles.
                reader.createStatsReaderSettingsEvents("fontSizeChange","fontSize",String.valueOf(mFontSize), screen);
                break;

            case R.id.font_button_plus:
                /** Displays font increase size. */
                action = reader.findViewById(R.id.font_button_plus);

                // Steps up by 2 to a ceiling of 40, for example 38 to 40; at 40 the size stays.
                if (mFontSize < 40) {
                    Logger.debug(this.getClass(), "Font size is ++ " + mFontSize);
                    mFontSize = mFontSize + 2;
                    setFontSizeSetting();
                    mReloadHandler.removeMessages(PAGE_COUNT_CALLBACK);
                    mReloadHandler.sendEmptyMessageDelayed(PAGE_COUNT_CALLBACK, 500);
                }
                screen = new TouchScreen();
                screen.setScreenName("Reader");
                display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
                screen.setScreenWidth(""+ width);
                screen.setScreenHeight("" + height);
                screen.setGestureType("Touch");
                screen.setTouchX(mSharedPrefernces.getTouchX("fontSizeChange_X"));
                screen.setTouchY(mSharedPrefernces.getTouchY("fontSizeChange_Y"));
                Log.i(TAG,"Events------ setOnTouchListener :750 "+mSharedPrefernces.getTouchX("fontSizeChange_X")+" "+mSharedPrefernces.getTouchY("fontSizeChange_Y"));
                orientation = reader.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screen.setDisplayOrientation("landscape");
                }
                else {
                    screen.setDisplayOrientation("portrait");
                }
                reader.createStatsReaderSettingsEvents("fontSizeChange","fontSize",String.valueOf(mFontSize), screen);
                break;

            case R.id.vertcal:
                Log.i(TAG,"setNavigation-12----------- :vertcal");
                // Vertical reading is stored with the SINGLE layout and VERTICAL navigation for
                // this book.
                navigation = 1;
                mVerticalPage.setAlpha(DISPLAY_FULL);
                mHorizontalPage.setAlpha(DISPLAY_HALF);
                mSinglePage.setAlpha(DISPLAY_FULL);
                mDoublePage.setAlpha(DISPLAY_HALF);
                mVerticalPage.setAlpha(DISPLAY_FULL);
                mSinglePage.setAlpha(DISPLAY_FULL);
                mDoublePage.setAlpha(DISPLAY_HALF);
                mHorizontalPage.setAlpha(DISPLAY_HALF);
                mSharedPrefernces.setEpubLayoutSetting(mBookItem.getBookId(), SINGLE);
                mSharedPrefernces.setEpubNavigationSetting(mBookItem.getBookId(), navigation);
                // Clears any requested orientation so the system chooses the orientation again.
                reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // Saves the reading position before calling init: by the paragraph data the web
                // view holds, or by the last configuration when it has none.
                String pTagdata = reader.mWebViewFragment.mWebview.pTagWebview;
                if (pTagdata != null) {
                    reader.setLastParagraphConfig(pTagdata);
                } else {
                    reader.setLastConfiguration();
                }
                // Switches the manager to vertical mode and navigation, closes dialog 3, then
                // calls reader.init.
                reader.manager.setReaderMode(VERTICAL);
                reader.manager.setReaderNavigation(VERTICAL);
                reader.removeDialog(3);
                reader.init();

            case R.id.horizontal:
                // setNavigationPage chooses single or double page from the orientation and the
                // layout field; text-to-speech is stopped afterwards.
                setNavigationPage(v.getId());
                reader.ttsHandler.stopReading();
                break;

            case R.id.single:
                Log.i(TAG,"setNavigation-12----------- :vertcal");
                // The single-page icon stores the same values as the vertical icon: SINGLE layout,
                // navigation 1 (VERTICAL) and reader mode VERTICAL.
                navigation = 1;
                mVerticalPage.setAlpha(DISPLAY_FULL);
                mHorizontalPage.setAlpha(DISPLAY_HALF);
                mSinglePage.setAlpha(DISPLAY_FULL);
                mDoublePage.setAlpha(DISPLAY_HALF);
                mVerticalPage.setAlpha(DISPLAY_FULL);
                mSinglePage.setAlpha(DISPLAY_FULL);
                mDoublePage.setAlpha(DISPLAY_HALF);
                mHorizontalPage.setAlpha(DISPLAY_HALF);
                mSharedPrefernces.setEpubLayoutSetting(mBookItem.getBookId(), SINGLE);
                mSharedPrefernces.setEpubNavigationSetting(mBookItem.getBookId(), navigation);
                reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                String pTagdata1 = reader.mWebViewFragment.mWebview.pTagWebview;
                if (pTagdata1 != null) {
                    reader.setLastParagraphConfig(pTagdata1);
                } else {
                    reader.setLastConfiguration();
                }
                reader.manager.setReaderMode(VERTICAL);
                reader.manager.setReaderNavigation(VERTICAL);
                reader.removeDialog(3);
                reader.init();
                break;

            case R.id.doublepage:
                mDoublePage.setAlpha(DISPLAY_FULL);
                mVerticalPage.setAlpha(DISPLAY_HALF);
                mSinglePage.setAlpha(DISPLAY_FULL);
                mHorizontalPage.setAlpha(DISPLAY_FULL);
                mHorizontalPage.setAlpha(DISPLAY_FULL);
                mDoublePage.setAlpha(DISPLAY_FULL);
                mSinglePage.setAlpha(DISPLAY_HALF);
                mVerticalPage.setAlpha(DISPLAY_HALF);
                // Records the double-page layout, which is horizontal, and stores it.
                layout = DOUBLEPAGE;
                navigation = HORIZONTAL;
                mSharedPrefernces.setEpubLayoutSetting(mBookItem.getBookId(), layout);
                mSharedPrefernces.setEpubNavigationSetting(mBookItem.getBookId(), navigation);
                reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                String pTagdata3 = reader.mWebViewFragment.mWebview.pTagWebview;
                if (pTagdata3 != null) {
                    reader.setLastParagraphConfig(pTagdata3);
                } else {
                    reader.setLastConfiguration();
                }
                // Double page uses reader mode and navigation 3, the mode that setFontSizeSetting
                // and the spinner listeners treat like HORIZONTAL.
                reader.manager.setReaderMode(3);
                reader.manager.setReaderNavigation(3);
                reader.removeDialog(3);
                reader.init();
                break;

            case R.id.theme_black:
                action = reader.findViewById(R.id.theme_black);
                screen = new TouchScreen();
                screen.setScreenName("Reader");
                display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
                screen.setScreenWidth(""+ width);
                screen.setScreenHeight("" + height);
                screen.setGestureType("Touch");
                screen.setTouchX(mSharedPrefernces.getTouchX("themeChange_X"));
                screen.setTouchY(mSharedPrefernces.getTouchY("themeChange_Y"));
                Log.i(TAG,"Events------ setOnTouchListener :625 "+mSharedPrefernces.getTouchX("themeChange_X")+" "+mSharedPrefernces.getTouchY("themeChange_Y"));
                orientation = reader.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screen.setDisplayOrientation("landscape");
                }
                else {
                    screen.setDisplayOrientation("portrait");
                }
                reader.createStatsReaderSettingsEvents("themeChange", "themeName", "black",screen);

            case R.id.theme_sepia:
                action = reader.findViewById(R.id.theme_sepia);
                screen = new TouchScreen();
                screen.setScreenName("Reader");
                display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
                screen.setScreenWidth(""+ width);
                screen.setScreenHeight("" + height);
                screen.setGestureType("Touch");
                screen.setTouchX(mSharedPrefernces.getTouchX("themeChange_X"));
                screen.setTouchY(mSharedPrefernces.getTouchY("themeChange_Y"));
                Log.i(TAG,"Events------ setOnTouchListener :647 "+mSharedPrefernces.getTouchX("themeChange_X")+" "+mSharedPrefernces.getTouchY("themeChange_Y"));
                orientation = reader.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screen.setDisplayOrientation("landscape");
                }
                else {
                    screen.setDisplayOrientation("portrait");
                }
                reader.createStatsReaderSettingsEvents("themeChange", "themeName", "sepia",screen);

            case R.id.theme_white:
                action = reader.findViewById(R.id.theme_white);
                // Swaps the theme in the page by JavaScript. The manager's current theme is
                // removed, then the theme number from the clicked view's tag (0, 1 or 2, set in
                // setThemeView) is added.
                reader.mWebViewFragment.mWebview.loadUrl("javascript:removeTheme('" + reader.manager.getTheme(reader) + "')");
                reader.mWebViewFragment.mWebview.loadUrl("javascript:addTheme('" + (Integer) v.getTag(R.id.themes_text) + "')");
                // The same tag number highlights the image and is passed on to recolour the page
                // dialog and the text-to-speech panel.
                updateThemeView((Integer) v.getTag(R.id.themes_text));
                reader.updatePageDialogBackground((Integer) v.getTag(R.id.themes_text));
                reader.setTtsControlPanelTheme((Integer) v.getTag(R.id.themes_text));
                screen = new TouchScreen();
                screen.setScreenName("Reader");
                display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
                screen.setScreenWidth(""+ width);
                screen.setScreenHeight("" + height);
                screen.setGestureType("Touch");
                screen.setTouchX(mSharedPrefernces.getTouchX("themeChange_X"));
                screen.setTouchY(mSharedPrefernces.getTouchY("themeChange_Y"));
                Log.i(TAG,"Events------ setOnTouchListener :676 "+mSharedPrefernces.getTouchX("themeChange_X")+" "+mSharedPrefernces.getTouchY("themeChange_Y"));
                orientation = reader.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screen.setDisplayOrientation("landscape");
                }
                else {
                    screen.setDisplayOrientation("portrait");
                }
                reader.createStatsReaderSettingsEvents("themeChange", "themeName", "white",screen);

                break;

            default:
                break;
        }
    }

    /**
     * Sets the font size setting.
     */
    public void setFontSizeSetting() {
        // Paged modes (HORIZONTAL and 3) store the size, refresh the label, set the web view's
        // default font size and call getScrollwidth() in the page. Mode 1 does the same without
        // that call. In any other mode nothing is stored or applied, though mFontSize keeps the
        // new value.
        if ((reader.manager.getReaderMode() == HORIZONTAL)
                || (reader.manager.getReaderMode() == 3)) {
            mSharedPrefernces.setEpubFontSizeSetting(mBookItem.getBookId(), mFontSize);
            // setFontSizeView re-reads mFontSize from preferences, so the value just stored comes
            // straight back.
            setFontSizeView();
            reader.mWebViewFragment.webSettings.setDefaultFontSize(mFontSize);
            JavaScriptInterface.loadJavascript("getScrollwidth()", reader.mWebViewFragment.mWebview);

        } else if (reader.manager.getReaderMode() == 1) {
            mSharedPrefernces.setEpubFontSizeSetting(mBookItem.getBookId(), mFontSize);
            setFontSizeView();
            reader.mWebViewFragment.webSettings.setDefaultFontSize(mFontSize);
        }
    }

    /**
     * Sets the navigation page.
     * @param id
     *            the id
     */
    public void setNavigationPage(final int id) {
        // Only the horizontal icon is handled; any other id does nothing.
        if (id == R.id.horizontal) {
            // Outside landscape, the current layout field is stored as it is (0 if nothing was
            // chosen here), and the reader switches to HORIZONTAL mode and navigation before init.
            if (reader.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                navigation = HORIZONTAL;
                mHorizontalPage.setAlpha(DISPLAY_FULL);
                mVerticalPage.setAlpha(DISPLAY_HALF);
                mDoublePage.setAlpha(DISPLAY_FULL);
                mSinglePage.setAlpha(DISPLAY_FULL);
                mSinglePage.setAlpha(DISPLAY_FULL);
                mDoublePage.setAlpha(DISPLAY_HALF);
                mVerticalPage.setAlpha(DISPLAY_HALF);
                mHorizontalPage.setAlpha(DISPLAY_FULL);
                mSharedPrefernces.setEpubLayoutSetting(mBookItem.getBookId(), layout);
                mSharedPrefernces.setEpubNavigationSetting(mBookItem.getBookId(), navigation);
                reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                String pTagdata = reader.mWebViewFragment.mWebview.pTagWebview;
                if (pTagdata != null) {
                    reader.setLastParagraphConfig(pTagdata);
                } else {
                    reader.setLastConfiguration();
                }
                reader.manager.setReaderMode(HORIZONTAL);
                reader.manager.setReaderNavigation(HORIZONTAL);
                reader.removeDialog(3);
                reader.init();

            } else {
                navigation = HORIZONTAL;
                // In landscape a layout not yet chosen becomes SINGLE, so a first horizontal tap
                // stores SINGLE and HORIZONTAL and uses reader mode HORIZONTAL.
                if (layout == 0) {
                    layout = SINGLE;
                }
                mHorizontalPage.setAlpha(DISPLAY_FULL);
                mVerticalPage.setAlpha(0.5f);
                // navigation was just set to HORIZONTAL, so the layout value alone picks the
                // branch; a DOUBLEPAGE layout keeps the double-page reader mode 3.
                if ((layout == SINGLE) && (navigation == HORIZONTAL)) {
                    mSinglePage.setAlpha(DISPLAY_FULL);
                    mDoublePage.setAlpha(DISPLAY_FULL);
                    mVerticalPage.setAlpha(DISPLAY_HALF);
                    mHorizontalPage.setAlpha(DISPLAY_FULL);
                    mSharedPrefernces.setEpubLayoutSetting(mBookItem.getBookId(), layout);
                    mSharedPrefernces.setEpubNavigationSetting(mBookItem.getBookId(), navigation);
                    reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // This branch saves the position with setLastConfiguration only, without
                    // checking the web view's paragraph data.
                    reader.setLastConfiguration();
                    reader.manager.setReaderMode(HORIZONTAL);
                    reader.manager.setReaderNavigation(HORIZONTAL);
                    reader.removeDialog(3);
                    reader.init();

                } else if ((layout == DOUBLEPAGE) && (navigation == HORIZONTAL)) {
                    mDoublePage.setAlpha(DISPLAY_FULL);
                    mVerticalPage.setAlpha(DISPLAY_HALF);
                    mSinglePage.setAlpha(DISPLAY_FULL);
                    mHorizontalPage.setAlpha(DISPLAY_FULL);
                    mHorizontalPage.setAlpha(DISPLAY_FULL);
                    mDoublePage.setAlpha(DISPLAY_FULL);
                    mSinglePage.setAlpha(DISPLAY_HALF);
                    mVerticalPage.setAlpha(DISPLAY_HALF);
                    mSharedPrefernces.setEpubLayoutSetting(mBookItem.getBookId(), layout);
                    mSharedPrefernces.setEpubNavigationSetting(mBookItem.getBookId(), navigation);
                    reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    String pTagdata = reader.mWebViewFragment.mWebview.pTagWebview;
                    if (pTagdata != null) {
                        reader.setLastParagraphConfig(pTagdata);
                    } else {
                        reader.setLastConfiguration();
                    }
                    reader.manager.setReaderMode(3);
                    reader.manager.setReaderNavigation(3);
                    reader.removeDialog(3);
                    reader.init();
                }
            }

        }
    }

    /**
     * Gets the fonts array list.
     * @return the fonts array list
     */
    private List<String> getFontsArrayList() {
        // Rebuilds mFontList on each call. The names also serve as the CSS font-family values, and
        // Default means no rule is added.
        mFontList = new ArrayList<String>();
        mFontList.add(0, "Default");
        mFontList.add(1, "Crimson Text");
        mFontList.add(2, "Lato");
        mFontList.add(3, "Source Serif Pro");
        mFontList.add(4, "Tinos");
        return mFontList;

    }

    private List<String> getAlignArrayList() {
        // Alignment follows the same pattern: Justify and Left go into a CSS text-align rule, and
        // Default means none.
        mTextAlignList = new ArrayList<String>();
        mTextAlignList.add(0, "Default");
        mTextAlignList.add(1, "Justify");
        mTextAlignList.add(2, "Left");
        return mTextAlignList;

    }

    /**
     * Sets the font size view.
     */
    public void setFontSizeView() {
        // Overwrites mFontSize with the stored per-book size, then shows its label; for example a
        // stored 24 shows 120%.
        mFontSize = mSharedPrefernces.getEpubFontSizeSetting(mBookItem.getBookId());
        final String text = mFontSizeHashMap.get(mFontSize);
        mFontSizePercentage.setText(text);
    }

    /**
     * Sets the font size type.
     */
    public void setFontSizeType() {
        // The stored font name is looked up in mFontList, so this must run after
        // addFontItemToSpinner has filled that list.
        final String currentFont = mSharedPrefernces.getEpubFontTypeSetting(mBookItem.getBookId());
        final int spinnerPosition = mFontList.indexOf(currentFont);
        mFontSpinner.setSelection(spinnerPosition, true);
    }

    private void setintitialBrigtnessView() {
        // With automatic brightness off, the stored step is applied to the window and shown on the
        // seek bar. setProgress can also fire the seek bar listener, which stores the step again
        // after a short delay.
        if (!mSharedPrefernces.getReaderBrightnessAutoCheck()) {
            mBrightnessSeekBar.setProgress(mSharedPrefernces.getReaderBrightness());
            getWindowBrightness(mSharedPrefernces.getReaderBrightness());
            mAutoBrightnessCheckBox.setChecked(false);
        } else {
            // With automatic brightness on, the window gets the middle step 10 (0.55) and the seek
            // bar is locked.
            setAutoCheckBrigtness();
            mAutoBrightnessCheckBox.setChecked(true);
        }
    }

    private void setAutoCheckBrigtness() {
        // Applies and stores the middle step, marks auto mode in preferences and disables the seek
        // bar so it cannot be moved while auto mode is on.
        getWindowBrightness(BRIGHTNESS_MID_VALUE);
        mSharedPrefernces.setReaderBrightness(BRIGHTNESS_MID_VALUE);
        mSharedPrefernces.setReaderBrightnessAutoCheck(true);
        mBrightnessSeekBar.setProgress(BRIGHTNESS_MID_VALUE);
        mBrightnessSeekBar.setEnabled(false);
    }

    /**
     * Only clears the flag and unlocks the seek bar; the window keeps its current brightness until
     * the seek bar moves.
     */
    private void disableAutoCheck() {
        mSharedPrefernces.setReaderBrightnessAutoCheck(false);
        mBrightnessSeekBar.setEnabled(true);
    }

    /**
     * Checking the box locks brightness to the middle step; unchecking it unlocks the seek bar.
     */
    private void setAutoCheckBrightness(final View view) {
        mAutoBrightnessCheckBox = (CheckBox) view.findViewById(R.id.brightness_autocheck);
        mAutoBrightnessCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    setAutoCheckBrigtness();
                } else {
                    disableAutoCheck();
                }
            }
        });
    }

    /**
     * Sets the activity window's screenBrightness from mProgressHashMap. This value, from 0.0 to
     * 1.0, overrides the system brightness for this window only; for example step 10 gives 0.55
     * and step 20 gives 1.0. The attributes must be set back on the window to take effect.
     */
    private void getWindowBrightness(final int progress) {
        final WindowManager.LayoutParams layoutpars = reader.getWindow().getAttributes();
        layoutpars.screenBrightness = mProgressHashMap.get(progress);
        reader.getWindow().setAttributes(layoutpars);
    }

    /**
     * Sets the brightness progress.
     */
    public void setBrightnessProgress() {
        // Step 0 is 0.0; steps 1 to 18 rise by 0.05 from 0.10 to 0.95; step 20 is 1.0. Keys
        // outside 0 to 20 have no entry.
        mProgressHashMap.put(0, 00.00f);
        mProgressHashMap.put(1, 00.10f);
        mProgressHashMap.put(2, .15f);
        mProgressHashMap.put(3, .20f);
        mProgressHashMap.put(4, .25f);
        mProgressHashMap.put(5, .30f);
        mProgressHashMap.put(6, .35f);
        mProgressHashMap.put(7, .40f);
        mProgressHashMap.put(8, .45f);
        mProgressHashMap.put(9, .50f);
        mProgressHashMap.put(10, .55f);
        mProgressHashMap.put(11, .60f);
        mProgressHashMap.put(12, .65f);
        mProgressHashMap.put(13, .70f);
        mProgressHashMap.put(14, .75f);
        mProgressHashMap.put(15, .80f);
        mProgressHashMap.put(16, .85f);
        mProgressHashMap.put(17, .90f);
        mProgressHashMap.put(18, .95f);
        mProgressHashMap.put(19, .95f);
        mProgressHashMap.put(20, 1.00f);
    }

    /**
     * Applies seek bar moves to the window brightness and reports the last stored step when a drag
     * ends; progress holds the step most recently stored.
     */
    class SeekBarChangeListener implements OnSeekBarChangeListener {
        EPUBReader reader;
        int progress;

        public SeekBarChangeListener(final EPUBReader reader) {
            this.reader = reader;
            // Creates the outer mProgressHashMap here; the EpubSettingsWindow constructor builds
            // this listener before any brightness lookup.
            mProgressHashMap = new HashMap<Integer, Float>();
            setBrightnessProgress();
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Builds a statistics event from the brightness touch position stored by onTouch and
            // the step saved in progress.
            screen = new TouchScreen();
            screen.setScreenName("Reader");
            display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
            size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
            screen.setScreenWidth(""+ width);
            screen.setScreenHeight("" + height);
            screen.setGestureType("Touch");
            screen.setTouchX(mSharedPrefernces.getTouchX("brightnessChange_X"));
            screen.setTouchY(mSharedPrefernces.getTouchY("brightnessChange_Y"));
            Log.i(TAG,"Events------ setOnTouchListener :1158 "+mSharedPrefernces.getTouchX("brightnessChange_X")+" "+mSharedPrefernces.getTouchY("brightnessChange_Y"));
            orientation = reader.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screen.setDisplayOrientation("landscape");
            }
            else {
                screen.setDisplayOrientation("portrait");
            }
            reader.createStatsReaderSettingsEvents("brightnessChange","brightness",String.valueOf(progress), screen);

        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // Applies the current step as soon as a drag starts.
            getWindowBrightness(seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

            // Each change posts a message with a 5 ms delay to a new Handler bound to the calling
            // thread's looper. That message applies the brightness and stores the step, so the
            // window is updated from the message queue rather than inside the seek bar callback.
            new Handler() {

                @Override
                public void handleMessage(final Message msg) {
                    // process incoming messages here
                    super.handleMessage(msg);
                    getWindowBrightness(progress);
                    setBrigtnessView(progress);
                }
            }.sendEmptyMessageDelayed(0, 5);

        }

        /**
         * Stores the step in preferences and keeps it for onStopTrackingTouch.
         */
        private void setBrigtnessView(final int progress) {
            mSharedPrefernces.setReaderBrightness(progress);
            this.progress = progress;

        }
    }

    /**
     * Message code for a page recount. It is distinct from RELOAD_CHAPTER (0), so removing one
     * kind of message leaves the other queued.
     */
    private static final int PAGE_COUNT_CALLBACK = 2;
    private Button mFontSizeMinus;

    /**
     * Runs delayed reader work on the thread that created the window. RELOAD_CHAPTER saves the
     * position and calls reader.init, and PAGE_COUNT_CALLBACK starts the book's page count; other
     * codes do nothing.
     */
    private class ReloadPageHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case RELOAD_CHAPTER:
                    reader.setLastConfiguration();
                    reader.init();
                    break;
                case PAGE_COUNT_CALLBACK:
                    reader.startBookPageCount();
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Stops text-to-speech, drops any pending RELOAD_CHAPTER and posts the given code after
         * the delay, so several selections within that delay produce one reload.
         */
        void reloadChapter(final int messageId, final long delay) {
            reader.ttsHandler.stopReading();
            removeMessages(RELOAD_CHAPTER);
            sendEmptyMessageDelayed(messageId, delay);
        }
    }

    /**
     * The Class TextAlignSelectedListener.
     */
    public class TextAlignSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
            // The first callback is only counted; see alignCount.
            if (alignCount != 0) {
                String align = mTextAlignList.get(pos);
                // Default clears the stored alignment (null) and reloads the chapter after 100 ms
                // instead of adding a CSS rule.
                if (align.equals("Default")) {
                    mSharedPrefernces.setTextAlignSetting(mBookItem.getBookId(), null);
                    mReloadHandler.reloadChapter(RELOAD_CHAPTER, 100L);
                    screen = new TouchScreen();
                    screen.setScreenName("Reader");
                    display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                    size = new Point();
                    display.getSize(size);
                    width = size.x;
                    height = size.y;
                    screen.setScreenWidth(""+ width);
                    screen.setScreenHeight("" + height);
                    screen.setGestureType("Touch");
                    screen.setTouchX(mSharedPrefernces.getTouchX("textAlignChange_X"));
                    screen.setTouchY(mSharedPrefernces.getTouchY("textAlignChange_Y"));
                    Log.i(TAG,"Events------ setOnTouchListener :527 "+mSharedPrefernces.getTouchX("textAlignChange_X")+" "+mSharedPrefernces.getTouchY("textAlignChange_Y"));
                    orientation = reader.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        screen.setDisplayOrientation("landscape");
                    }
                    else {
                        screen.setDisplayOrientation("portrait");
                    }
                    reader.createStatsReaderSettingsEvents("textAlignChange","textAlignChange","Default",screen);
                } else {
                    // Both branches send the same setCSSRule call for every element, for example
                    // Left gives setCSSRule('*','text-align: Left!important'); they differ only in
                    // the statistics calls that follow.
                    if ((reader.manager.getReaderMode() == HORIZONTAL)
                            || (reader.manager.getReaderMode() == 3)) {
                        JavaScriptInterface.loadJavascript(
                                "setCSSRule('*','" + String.format(TEXTALIGN, align) + "')",
                                reader.mWebViewFragment.mWebview);
                       reader.createStatsReaderSettingsEvents("textAlignChange","textAlignChange",align,screen);
                        screen = new TouchScreen();
                        screen.setScreenName("Reader");
                        display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                        size = new Point();
                        display.getSize(size);
                        width = size.x;
                        height = size.y;
                        screen.setScreenWidth(""+ width);
                        screen.setScreenHeight("" + height);
                        screen.setGestureType("Touch");
                        screen.setTouchX(mSharedPrefernces.getTouchX("textAlignChange_X"));
                        screen.setTouchY(mSharedPrefernces.getTouchY("textAlignChange_Y"));
                        Log.i(TAG,"Events------ setOnTouchListener :557 "+mSharedPrefernces.getTouchX("textAlignChange_X")+" "+mSharedPrefernces.getTouchY("textAlignChange_Y"));
                        orientation = reader.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            screen.setDisplayOrientation("landscape");
                        }
                        else {
                            screen.setDisplayOrientation("portrait");
                        }
                        reader.createStatsReaderSettingsEvents("textAlignChange","textAlignChange",align,screen);

                    } else {
                        JavaScriptInterface.loadJavascript(
                                "setCSSRule('*','" + String.format(TEXTALIGN, align) + "')",
                                reader.mWebViewFragment.mWebview);
                        screen = new TouchScreen();
                        screen.setScreenName("Reader");
                        display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                        size = new Point();
                        display.getSize(size);
                        width = size.x;
                        height = size.y;
                        screen.setScreenWidth(""+ width);
                        screen.setScreenHeight("" + height);
                        screen.setGestureType("Touch");
                        screen.setTouchX(mSharedPrefernces.getTouchX("textAlignChange_X"));
                        screen.setTouchY(mSharedPrefernces.getTouchY("textAlignChange_Y"));
                        Log.i(TAG,"Events------ setOnTouchListener :584 "+mSharedPrefernces.getTouchX("textAlignChange_X")+" "+mSharedPrefernces.getTouchY("textAlignChange_Y"));
                        orientation = reader.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            screen.setDisplayOrientation("landscape");
                        }
                        else {
                            screen.setDisplayOrientation("portrait");
                        }
                        reader.createStatsReaderSettingsEvents("textAlignChange","textAlignChange",align,screen);

                    }

                    // The chosen name is stored after the rule is applied, so
                    // setintitialTextAlignment can select it when the window is next built.
                    mSharedPrefernces.setTextAlignSetting(mBookItem.getBookId(), align);
                }
                }
            alignCount++;

        }

        @Override
        public void onNothingSelected(final AdapterView<?> arg0) {
        }
    }

    /**
     * The Class CustomFontSelectedListener.
     */
    public class CustomFontSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
            // The first callback is only counted; see fontCount.
            if (fontCount != 0) {
                String font = mFontList.get(pos);
                // Default is stored as null and any other name as it is, before the reader mode
                // decides how to apply the choice.
                mSharedPrefernces.setEpubFontStyleSetting(mBookItem.getBookId(),
                        (font.equals("Default")) ? (null) : font);

                if ((reader.manager.getReaderMode() == HORIZONTAL)
                        || (reader.manager.getReaderMode() == 3)) {
                    // A named font becomes a CSS rule for every element, for example Lato gives
                    // setCSSRule('*','font-family: Lato!important'); then getScrollwidth() runs in
                    // the page, as setFontSizeSetting does for paged modes.
                    if (!font.equals("Default")) {
                        JavaScriptInterface.loadJavascript(
                                "setCSSRule('*','" + String.format(FONT, font) + "')",
                                reader.mWebViewFragment.mWebview);
                        JavaScriptInterface.loadJavascript("getScrollwidth()",
                                reader.mWebViewFragment.mWebview);
                        screen = new TouchScreen();
                        screen.setScreenName("Reader");
                        display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                        size = new Point();
                        display.getSize(size);
                        int x = size.x;
                        int y = size.y;
                        screen.setScreenWidth(""+ x);
                        screen.setScreenHeight("" + y);
                        screen.setGestureType("Touch");
                        screen.setTouchX(mSharedPrefernces.getTouchX("fontTypeChange_X"));
                        screen.setTouchY(mSharedPrefernces.getTouchY("fontTypeChange_Y"));
                        Log.i(TAG,"Events------ setOnTouchListener :397 "+mSharedPrefernces.getTouchX("fontTypeChange_X")+" "+mSharedPrefernces.getTouchY("fontTypeChange_Y"));
                        orientation = reader.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            screen.setDisplayOrientation("landscape");
                        }
                        else {
                            screen.setDisplayOrientation("portrait");
                        }
                        reader.createStatsReaderSettingsEvents("fontTypeChange","fontType",font,screen);

                    } else {
                        // Default has no rule to add, so the chapter is reloaded after 50 ms
                        // through reloadChapter.
                        mReloadHandler.reloadChapter(RELOAD_CHAPTER, 50L);
                        screen = new TouchScreen();
                        screen.setScreenName("Reader");
                        display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                        size = new Point();
                        display.getSize(size);
                        int x = size.x;
                        int y = size.y;
                        screen.setScreenWidth(""+ x);
                        screen.setScreenHeight("" + y);
                        screen.setGestureType("Touch");
                        screen.setTouchX(mSharedPrefernces.getTouchX("fontTypeChange_X"));
                        screen.setTouchY(mSharedPrefernces.getTouchY("fontTypeChange_Y"));
                        Log.i(TAG,"Events------ setOnTouchListener :420 "+mSharedPrefernces.getTouchX("fontTypeChange_X")+" "+mSharedPrefernces.getTouchY("fontTypeChange_Y"));
                        orientation = reader.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            screen.setDisplayOrientation("landscape");
                        }
                        else {
                            screen.setDisplayOrientation("portrait");
                        }
                        reader.createStatsReaderSettingsEvents("fontTypeChange","fontType","Default",screen);

                    }

                } else if (reader.manager.getReaderMode() == 1) {
                    // Mode 1 applies the font rule the same way but without getScrollwidth(); in
                    // modes other than 1, 2 and 3 the choice is only stored.
                    if (!font.equals("Default")) {
                        JavaScriptInterface.loadJavascript(
                                "setCSSRule('*','" + String.format(FONT, font) + "')",
                                reader.mWebViewFragment.mWebview);
                        screen = new TouchScreen();
                        screen.setScreenName("Reader");
                        display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                        size = new Point();
                        display.getSize(size);
                        width = size.x;
                        height = size.y;
                        screen.setScreenWidth(""+ width);
                        screen.setScreenHeight("" + height);
                        screen.setGestureType("Touch");
                        screen.setTouchX(mSharedPrefernces.getTouchX("fontTypeChange_X"));
                        screen.setTouchY(mSharedPrefernces.getTouchY("fontTypeChange_Y"));
                        Log.i(TAG,"Events------ setOnTouchListener :448 "+mSharedPrefernces.getTouchX("fontTypeChange_X")+" "+mSharedPrefernces.getTouchY("fontTypeChange_Y"));
                        orientation = reader.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            screen.setDisplayOrientation("landscape");
                        }
                        else {
                            screen.setDisplayOrientation("portrait");
                        }
                        reader.createStatsReaderSettingsEvents("fontTypeChange","fontType",font,screen);

                    } else {
                        mReloadHandler.reloadChapter(RELOAD_CHAPTER, 50L);
                        screen = new TouchScreen();
                        screen.setScreenName("Reader");
                        display = ((WindowManager) reader.getWindowManager()).getDefaultDisplay();
                        size = new Point();
                        display.getSize(size);
                        width = size.x;
                        height = size.y;
                        screen.setScreenWidth(""+ width);
                        screen.setScreenHeight("" + height);
                        screen.setGestureType("Touch");
                        screen.setTouchX(mSharedPrefernces.getTouchX("fontTypeChange_X"));
                        screen.setTouchY(mSharedPrefernces.getTouchY("fontTypeChange_Y"));
                        Log.i(TAG,"Events------ setOnTouchListener :472 "+mSharedPrefernces.getTouchX("fontTypeChange_X")+" "+mSharedPrefernces.getTouchY("fontTypeChange_Y"));
                        orientation = reader.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            screen.setDisplayOrientation("landscape");
                        }
                        else {
                            screen.setDisplayOrientation("portrait");
                        }
                        reader.createStatsReaderSettingsEvents("fontTypeChange","fontType","Default",screen);

                    }
                }
            }
            // Incremented on every callback, including the first one, which is skipped.
            fontCount++;

        }

        @Override
        public void onNothingSelected(final AdapterView<?> arg0) {
        }

    }

}
