/*
 * Hosts a four-page notebook for one book, with the contents, highlights, notes and bookmarks
 * pages each shown both as a swipeable page and as an action-bar tab, and keeps the two in step.
 * The current page index decides whether the search box is shown and which fragment's static
 * search or refresh method gets the typed text. onCreate stores the context and the analytics
 * helper in static fields, and the static event methods read them, so an instance must have been
 * created before any event is logged. A listener set through setEpubSelectionListener is passed on
 * to all four fragments, and delete requests are forwarded to it.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * NotebookActivity is activity that has navigation tabs for showing user added resources.
 */
public class NotebookActivity extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * Page and tab indexes; their order must match getItem, getPageTitle and the tab loop, which
     * walks indexes 0 to getCount() - 1.
     */
    private static final int CONTENT_INT = 0, HIGHLIGHTS_INT = 1, NOTES_INT = 2,
            BOOKMARKS_INT = 3;
    /**
     * The
     * pager
     * adapter
     * that
     * will
     * provide
     * fragments
     * for
     * each
     * of
     * the
     * sections.
     * We
     * use
     * a
     * {@link
     * FragmentPagerAdapter}
     * derivative,
     * which
     * will
     * keep
     * every
     * loaded
     * fragment in
     * memory.
     */
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    /**
     * The
     * {@link ViewPager} that
     * will
     * host
     * the
     * section
     * contents.
     */
    private ViewPager mViewPager;

    /**
     * Static, so the adapter's getItem can pass the values read from the launching intent to
     * fragments it creates later.
     */
    private static int chapter_index;
    /**
     * Shared with the four fragments by setEpubSelectionListener; onDelete uses it with no null
     * check, so it must be set before a delete arrives.
     */
    private static EpubSelectionListener mEpubSelectionListener;
    private static String bookId;
    /**
     * Last search text, kept across menu expand and collapse; static, so it outlives this activity
     * instance.
     */
    public static String searchtxt = null;
    SearchView searchView = null;
    public List<TOCItem> items;
    /**
     * Index of the page now shown, updated from both page swipes and tab taps;
     * onPrepareOptionsMenu and the search callbacks read it.
     */
    private int currentPosition;
    /**
     * Static context used by the static event helpers to reach the window manager and resources.
     */
    public static Context mContext;
    public static AWSEvents awsEvents;
    private static TouchScreen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.notebook_layout);

        // Set before anything logs an analytics event, because onTabSelected logs one as soon as
        // the first tab is added.
        mContext = NotebookActivity.this;
        awsEvents = AWSEvents.getInstance(mContext);

        // The book id and starting chapter come from intent extras; a missing chapter extra gives
        // 0.
        bookId = getIntent().getStringExtra("bookid");
        chapter_index = getIntent().getIntExtra("chapter_index", 0);

        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // Specify that we will be displaying tabs in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Set up the ViewPager, attaching the adapter and setting up a listener for when the
        // user swipes between sections.
        mViewPager = (ViewPager) findViewById(R.id.notebook_pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // A swipe selects the matching tab, and a tab tap (onTabSelected) moves the pager, so
        // either way of changing pages keeps both views on the same index.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Rebuilds the menu so onPrepareOptionsMenu can show or hide search for the new
                // page.
                invalidateOptionsMenu();
                actionBar.setSelectedNavigationItem(position);
            }

        });
        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by the adapter.
            // Also specify this Activity object, which implements the TabListener interface, as the
            // callback (listener) for when this tab is selected.
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mAppSectionsPagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Stored before the menu is rebuilt, because onPrepareOptionsMenu reads it to set the
        // search item's visibility.
        currentPosition = tab.getPosition();
        invalidateOptionsMenu();
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());

        // Stays "tocListClick" if the tab text matches none of the four compared strings.
        String screen_name = "tocListClick";

        Log.d("CHECK", "=" + tab.getText().toString());
        // The analytics name is chosen by comparing the tab's text, ignoring case, with string
        // resources, not by the tab's position.
        if (tab.getText().toString().equalsIgnoreCase(getResources().getString(R.string.text_toc))) {
            Log.d("CHECK", "=" + tab.getText().toString() + " -- " + getResources()
                    .getString(R.string.pdf_title_bookmaers));
            screen_name = "tocListClick";
        } else if (tab.getText().toString()
                .equalsIgnoreCase(getResources().getString(R.string.pdf_title_highlights))) {
            Log.d("CHECK", "=" + tab.getText().toString() + " -- " + getResources()
                    .getString(R.string.pdf_title_bookmaers));
            screen_name = "highlightListClick";
        } else if (tab.getText().toString()
                .equalsIgnoreCase(getResources().getString(R.string.pdf_title_notes))) {
            Log.d("CHECK", "=" + tab.getText().toString() + " -- " + getResources()
                    .getString(R.string.pdf_title_bookmaers));
            screen_name = "noteListClick";
        } else if (tab.getText().toString()
                .equalsIgnoreCase(getResources().getString(R.string.pdf_title_bookmaers))) {
            Log.d("CHECK", "=" + tab.getText().toString() + " -- " + getResources()
                    .getString(R.string.pdf_title_bookmaers));
            screen_name = "bookmarkListClick";
        }

        // Logs the choice with no extra attribute; NoteBookActivityEvents adds a key and value
        // only when the key is non-null.
        NoteBookActivityEvents(screen_name, null, null);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notebook_menu, menu);
        // The search item's expand and collapse are tied to the stored search text: expanding
        // reapplies it, and collapsing clears it.
        final MenuItem searchMenuitem = menu.findItem(R.id.notebook_search);
        searchMenuitem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Reapplies the last stored query to the current page when search opens. searchtxt
                // is null before any typing, and the fragments' search methods ignore a null key.
                setsearchdata(searchtxt);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing first means an empty key is stored and passed to the filter; the
                // refresh below then reloads the full highlights or notes list.
                setsearchdata("");
                switch (currentPosition) {
                    case HIGHLIGHTS_INT:
                        HighlightsFragment.refreshHighlightList();
                        break;
                    case NOTES_INT:
                        NotesFragment.refreshNoteList();
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        SearchManager searchManager =
                (SearchManager) getSystemService(SEARCH_SERVICE);

        // The search widget is the action view declared for this item in the menu resource; the
        // searchable settings come from this activity's component entry.
        searchView = (SearchView) searchMenuitem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Shown expanded, with no magnifier-only collapsed state, whenever the item is open.
        searchView.setIconifiedByDefault(false);
        searchView.setContentDescription(getResources().getString(R.string.search_hint_hn));
        // The hint is given as HTML so the hint text is shown in the colour set in the font tag.
        searchView.setQueryHint(Html.fromHtml("<font color = #c9c9c9>" + getResources()
                .getString(R.string.search_hint_hn) + "</font>"));
        // Looks up the widget's internal text field by the support library's id so the typed text
        // can be recoloured.
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);
        searchTextView.setTextColor(getResources().getColor(R.color.grainsboro_dark));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setsearchdata(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The stored query takes the typed text, so the list filters by what is typed.
                searchtxt = newText;
                String str = newText;
                switch (currentPosition) {
                    case HIGHLIGHTS_INT:
                        if(getSearchtxt()!=null){
                            HighlightsFragment.searchHighlights(getSearchtxt());
                        }else
                        HighlightsFragment.searchHighlights(str);
                        break;
                    case NOTES_INT:
                        if(getSearchtxt()!=null){
                            NotesFragment.searchNotes(getSearchtxt());
                        }else
                        NotesFragment.searchNotes(str);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        return true;
    }

    /**
     * Stores the query and sends it to the fragment of the current page. Only the highlights and
     * notes pages support search; other pages only update the stored text.
     */
    public void setsearchdata(String str) {
        searchtxt = str;
        switch (currentPosition) {
            case HIGHLIGHTS_INT:
                HighlightsFragment.searchHighlights(searchtxt);
                break;
            case NOTES_INT:
                NotesFragment.searchNotes(searchtxt);
                break;
            default:
                break;
        }
    }

    public String getSearchtxt() {
        return searchtxt;
    }

    /**
     * Called after each invalidateOptionsMenu. Search is shown only on the highlights and notes
     * pages, the same two pages the search callbacks send queries to.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.notebook_search);
        switch (currentPosition) {
            case CONTENT_INT:
                searchItem.setVisible(false);
                break;
            case HIGHLIGHTS_INT:
                searchItem.setVisible(true);
                break;
            case NOTES_INT:
                searchItem.setVisible(true);
                break;
            case BOOKMARKS_INT:
                searchItem.setVisible(false);
                break;
            default:
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections
     * of the app.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a new fragment for each index. An index outside 0 to 3 returns null, but
            // getCount keeps the pager within that range.
            Fragment fragment = null;

            Bundle bundle = new Bundle();
            // Every page gets the book id; only the contents page also gets the starting chapter
            // index.
            bundle.putString("bookid", bookId);

            switch (i) {
                case CONTENT_INT:
                    fragment = new TOCFragment();
                    bundle.putInt("chapter_index", chapter_index);
                    fragment.setArguments(bundle);
                    break;
                case HIGHLIGHTS_INT:
                    fragment = new HighlightsFragment();
                    fragment.setArguments(bundle);
                    break;
                case NOTES_INT:
                    fragment = new NotesFragment();
                    fragment.setArguments(bundle);
                    break;
                case BOOKMARKS_INT:
                    fragment = new BookmarksFragment();
                    fragment.setArguments(bundle);
                    break;
                default:
                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at four pages, one for each index constant; the tab loop in onCreate also uses
            // this count.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An index outside 0 to 3 gives a null title.
            String pageTitle = null;
            switch (position) {
                case CONTENT_INT:
                    pageTitle = getResources().getString(R.string.txt_contents);
                    break;
                case HIGHLIGHTS_INT:
                    pageTitle = getResources().getString(R.string.txt_highlight);
                    break;
                case NOTES_INT:
                    pageTitle = getResources().getString(R.string.txt_notes);
                    break;
                case BOOKMARKS_INT:
                    pageTitle = getResources().getString(R.string.txt_bookmarks);
                    break;
                default:
                    break;
            }
            return pageTitle;
        }
    }

    /**
     * Static, so it can be set before the activity exists. The same listener is stored here and in
     * each fragment, so navigation and delete events from every page go to one receiver.
     */
    public static void setEpubSelectionListener(
            EpubSelectionListener epubSelectionListener) {
        mEpubSelectionListener = epubSelectionListener;
        TOCFragment.setEpubSelectionListener(epubSelectionListener);
        NotesFragment.setEpubSelectionListener(epubSelectionListener);
        HighlightsFragment.setEpubSelectionListener(epubSelectionListener);
        BookmarksFragment.setEpubSelectionListener(epubSelectionListener);
    }

    /**
     * Forwards a delete from a page to the shared listener without changing it.
     */
    public void onDelete(EpubSelectionItem epubSelectionItem,
                         int selectionType, String selectionText) {
        mEpubSelectionListener.onDelete(epubSelectionItem, selectionType, selectionText);
    }

    /**
     * Records one analytics event with a fixed "Reader" screen name and one caller-given
     * attribute. Nothing is sent when the analytics manager is null.
     */
    public static void createAnnotationDeleteStatEvent(String parentEventName,String attributeName,String attributeValue){

        final String eventName =  parentEventName;

        Log.d("CHECK", eventName + "  count:" + eventName);

        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent eventPageNo = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", "Reader")
                    .withAttribute(attributeName, attributeValue);
            // Record the event
            boolean result = awsEvents.addCommonAttribute(eventPageNo, true);
            awsEvents.awsRecordEvents(eventPageNo, result);
        }

    }

    /**
     * Records a delete event with the delete count as a numeric metric, plus screen details:
     * display size, gesture type and orientation.
     */
    public static void createAnnotationDeleteStatEventBookmark(String eventName, int deleteCount, View rootView) {

        Log.d("CHECK", eventName + "  count:" + eventName);

        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent eventPageNo = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", "Reader");

            // The count is stored as a double metric; for example, deleting 3 bookmarks records
            // 3.0.
            eventPageNo.addMetric("deleteCount", (double) deleteCount);
            // Record the event
            boolean result = awsEvents.addCommonAttribute(eventPageNo, true);

            //Create instance
            screen = new TouchScreen();
            screen.setScreenName("Shelf");

            // The width and height come from the default display's size in pixels.
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            screen.setScreenWidth("" + width);
            screen.setScreenHeight("" + height);
            screen.setGestureType("Touch");
            if (rootView != null) {
                // Later touches on the given view store their coordinates in the static screen
                // object. Returning false leaves the touch unconsumed, so the view's normal
                // handling still runs.
                rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        screen.setTouchX("" + event.getX());
                        screen.setTouchY("" + event.getY());
                        return false;
                    }
                });
            }
            // Any orientation that is not landscape, including an undefined one, is reported as
            // portrait.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screen.setDisplayOrientation("landscape");
            } else {
                screen.setDisplayOrientation("portrait");
            }

            awsEvents.addTouchScreenEvents(eventPageNo, screen);

            awsEvents.awsRecordEvents(eventPageNo, result);
        }
    }


    /**
     * Generic event logger used for tab choices and list clicks. A null key means only the screen
     * name and common attributes are attached.
     */
    public static void NoteBookActivityEvents(String eventName,String keyAttribute, String valueAttribute) {

        Log.d("CHECK", eventName + "  count:" + eventName);

        if (awsEvents.getMobileAnalyticsManager() != null) {
            Log.d("CHECK","---" + awsEvents.getMobileAnalyticsManager());

            AnalyticsEvent eventPageNo = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", "Reader");

            if( keyAttribute != null){
                eventPageNo.addAttribute(keyAttribute, valueAttribute);
            }
            // Record the event
            boolean result = awsEvents.addCommonAttribute(eventPageNo, true);
            awsEvents.awsRecordEvents(eventPageNo,result);
        }

    }

    /**
     * Treats the string as milliseconds since the epoch and formats it as month-day-year in the
     * default time zone. If parsing fails, for example on "abc" or null, the exception is printed
     * and today's date is returned.
     */
    public static String changeTimeStampToDate(String timeStamp){
        SimpleDateFormat sdf=new SimpleDateFormat("MM-dd-yyyy");
        Long timestamp=null;
        try {
            timestamp = Long.parseLong(timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(timestamp!=null){
            return sdf.format(new Date(timestamp));
        }
        return sdf.format(new Date());
    }

    /**
     * Splits the entry's full href at "#" so the page and the anchor are reported separately. For
     * example, "ch1.xhtml#sec2" gives tocUrl "ch1.xhtml" and tocUrlFragment "#sec2", and an href
     * with no "#" is reported whole as tocUrl.
     */
    public static void createTocItemClickEvent(String tocName,TOCItem tocItem,TouchScreen touchScreen){

        String originalContentUrl = tocItem.getCompleteHref();
        Log.d("tocUrl", "OriginalcontentUrl:" + originalContentUrl);
        String tocUrl = originalContentUrl;
        String tocUrlFragment = null;
        // With more than one "#", only the text between the first and second marks becomes the
        // fragment.
        if (originalContentUrl.contains("#")) {
            String tocUrlFragmentTemp = originalContentUrl.split("#")[1];
            tocUrlFragment = "#"+tocUrlFragmentTemp;
            tocUrl = originalContentUrl.split("#")[0];
        }

        final String eventName = "tocItemClick";

        if(awsEvents.getMobileAnalyticsManager()!=null) {
            // create a new event parent eventName
            final AnalyticsEvent canvasEvent = awsEvents.getMobileAnalyticsManager().getEventClient()
                    .createEvent(eventName);

            if (tocUrlFragment != null) {
                canvasEvent.addAttribute("tocUrl",tocUrl);
                canvasEvent.addAttribute("tocUrlFragment",tocUrlFragment);
                Log.d("tocUrl", "tocUrl:"+tocUrl+" tocUrlFragment:"+tocUrlFragment);
            }else{
                canvasEvent.addAttribute("tocUrl",tocUrl);
                Log.d("tocUrl", "tocUrl:" + tocUrl);
            }
            canvasEvent.addAttribute("tocName",tocName);
            canvasEvent.addAttribute("screenName","Reader");

            // Common attributes are added before the touch data, and the boolean this returns is
            // handed to the recording call.
            boolean result = awsEvents.addCommonAttribute(canvasEvent, true);

            awsEvents.addTouchScreenEvents(canvasEvent,touchScreen);

            awsEvents.awsRecordEvents(canvasEvent,result);
        }

    }
}
