/*
 * Hosts the three notebook tabs (highlights, notes, bookmarks) for one PDF book, keeping a view
 * pager and action-bar tabs in step and sending search text to whichever tab is current. onCreate
 * reads the book id and chapter index from the launch intent into static fields, starts analytics
 * through the static awsEvents, and adds one tab per pager page. Swiping selects the matching tab
 * and selecting a tab moves the pager; both update currentPosition and rebuild the options menu.
 * The search action passes queries to the highlights or notes fragment through their static
 * methods and is hidden on the bookmarks tab. Static helpers record analytics events and format
 * timestamps; the analytics ones need awsEvents, which onCreate sets.
 */
package com.zendanor.ioffline.main.pdf.activty;

import android.app.SearchManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.google.gson.Gson;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionListener;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import soldebex.Common.PDFNetException;

public class PDFNotebookActivity extends AppCompatActivity implements
        ActionBar.TabListener {

    public static final String TAG = PDFNotebookActivity.class.getSimpleName();
    /**
     * Page indexes shared by the pager adapter, the tab order, search routing and menu visibility;
     * setsearchdata uses the literal 2 for the same index as BOOKMARKS.
     */
    private static final int HIGHLIGHTS_INT = 0;
    private static final int NOTES_INT = 1;
    private static final int BOOKMARKS = 2;

    public Gson gson;

    /**
     * Kept so setEpubSelectionListener can hand one listener to all three fragment classes.
     */
    private static EpubSelectionListener mEpubSelectionListener;

    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    public List<TOCItem> items;
    private ViewPager mViewPager;
    /**
     * Static, and read by the pager adapter when it builds fragments, so each fragment's "bookid"
     * argument carries the id from the most recent onCreate.
     */
    private static String bookId;
    private CompleteReaderPDFViewCtrl mPdfViewCtrl;
    private static int chapter_index;

    /**
     * Static query shared across tabs; onQueryTextChange stores the typed text here before
     * searching.
     */
    public static String searchtxt;

    SearchView searchView;

    /**
     * Index of the visible page; onPrepareOptionsMenu and the search callbacks switch on it to
     * choose menu visibility and which fragment gets the query.
     */
    private int currentPosition;

    //Amazon analytics events
    public static AWSEvents awsEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set and views are built after super.onCreate.
        setContentView(R.layout.notebook_layout);

        //AWS Events
        awsEvents = AWSEvents.getInstance(this);

        // Takes the reader activity's view control; in this class it is used only for the
        // page-count log below.
        mPdfViewCtrl = SoldeBexReaderActivity.getInstance();

        // The probe catches every exception, so a null view control or a failing document only
        // prints a message and onCreate goes on.
        try {
            System.out.println(" mPdfViewCtrl = " + mPdfViewCtrl);
            System.out.println(" mPdfViewCtrl getPageCount = " + mPdfViewCtrl.getDoc().getPageCount());
        } catch (PDFNetException e) {
            System.out.println(" mPdfViewCtrl e = " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println(" mPdfViewCtrl exc e = " + e.getMessage());
            e.printStackTrace();
        }

        bookId = getIntent().getStringExtra("bookid");
        // Defaults to 0 when the intent carries no chapter_index extra.
        chapter_index = getIntent().getIntExtra("chapter_index", 0);
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
                getSupportFragmentManager());

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // Switches the action bar to tab navigation so the tabs added in the loop below are shown.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mViewPager = (ViewPager) findViewById(R.id.notebook_pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the tab bar in step with swipes; currentPosition is stored before
                        // the menu is invalidated so the rebuilt menu reflects the new page.
                        currentPosition = position;
                        invalidateOptionsMenu();
                        actionBar.setSelectedNavigationItem(position);


                    }
                });

        // Adds tabs in pager order, so tab position i maps to pager page i and to the index
        // constants.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setText(mAppSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

    }

    public void onDelete(EpubSelectionItem selectionItem, int type, int index) {

    }

    //Amazon analytics session
    @Override
    protected void onPause()
    {
        // Pauses the analytics session whenever the screen leaves the foreground; onResume resumes
        // it.
        awsEvents.pauseMobileAnalyticsSession();
        super.onPause();
    }

    //Amazon analytics session
    @Override
    protected void onResume()
    {
        awsEvents.resumeMobileAnalyticsSession();
        super.onResume();
    }

    /**
     * Creates a new fragment for each page index, giving each a bundle whose "bookid" is the
     * current static book id.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putString("bookid", bookId);
            switch (i) {
                case HIGHLIGHTS_INT:
                    PDFHighlightsFragment highlights = new PDFHighlightsFragment();
                    highlights.setArguments(fragmentBundle);
                    return highlights;

                case NOTES_INT:
                    PDFNotesFragment notes = new PDFNotesFragment();
                    notes.setArguments(fragmentBundle);
                    return notes;

                case BOOKMARKS:
                    PDFBookmarksFragment bookmarks = new PDFBookmarksFragment();
                    bookmarks.setArguments(fragmentBundle);
                    return bookmarks;

                default:
                    break;
            }
            // Reached only for indexes outside 0..2, which the pager does not request because
            // getCount returns 3.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case HIGHLIGHTS_INT:
                    return getResources().getString(R.string.txt_highlight);
                case NOTES_INT:
                    return getResources().getString(R.string.txt_notes);
                case BOOKMARKS:
                    return getResources().getString(R.string.txt_bookmarks);
                default:
                    break;

            }
            return null;
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Mirrors the swipe listener in the other direction: stores the tab's index, rebuilds the
        // menu and moves the pager to the same page.
        currentPosition = tab.getPosition();
        invalidateOptionsMenu();
        mViewPager.setCurrentItem(tab.getPosition());

        //Analytics event
        String analyticsEvent;
        // Compares the shown tab text case-insensitively with English words; titles come from
        // string resources, so any other text gives an empty event name.
        if(tab.getText().toString().equalsIgnoreCase("Highlights")){
            analyticsEvent = "highlightListClick";
        }
        else if (tab.getText().toString().equalsIgnoreCase("Notes")){
            analyticsEvent = "noteListClick";
        }
        else if (tab.getText().toString().equalsIgnoreCase("Bookmarks")){
            analyticsEvent = "bookmarkListClick";
        }
        else {
            analyticsEvent = "";
        }

        // Records the tab switch with no extra attribute, so only screenName and the common
        // attributes are attached.
        NoteBookActivityEvents(analyticsEvent, null, null);

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notebook_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.notebook_search);

        searchItem
                .setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Re-applies the last stored query when the search field opens, so the
                        // current list is filtered again by it.
                        setsearchdata(searchtxt);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Stores and searches an empty query, then reloads the current tab's list;
                        // the bookmarks tab gets only the reload because setsearchdata does
                        // nothing for it.
                        setsearchdata("");

                        switch (currentPosition) {
                            case HIGHLIGHTS_INT:
                                PDFHighlightsFragment.refreshHighlightList();
                                break;
                            case NOTES_INT:
                                PDFNotesFragment.refreshNoteList();
                                break;
                            case BOOKMARKS:
                                PDFBookmarksFragment.refreshPDFBookmarksList();
                                break;

                            default:
                                break;
                        }

                        return true;
                    }
                });

        // Looks up the search service by its string name and binds this activity's searchable
        // configuration to the view.
        SearchManager searchManager = (SearchManager) getSystemService("search");
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit goes through setsearchdata, the same path used when the search action
                // expands.
                setsearchdata(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchtxt = newText;
                // Only the highlights and notes tabs react to typing; on the bookmarks tab the
                // text is stored but nothing is searched.
                switch (currentPosition) {
                    case HIGHLIGHTS_INT:
                        // The stored query holds the typed text, set at the start of this
                        // method.
                        if (getSearchtxt() != null) {
                            PDFHighlightsFragment
                                    .searchHighlights(getSearchtxt());
                        } else {
                            // Runs only when getSearchtxt() is null, which after the assignment
                            // above means newText itself is null.
                            PDFHighlightsFragment.searchHighlights(newText);
                        }
                        break;
                    case NOTES_INT:
                        if (getSearchtxt() != null) {
                            PDFNotesFragment.searchNotes(getSearchtxt());
                        } else {
                            PDFNotesFragment.searchNotes(newText);
                        }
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
     * Stores the query in the shared static field and sends it to the current tab's fragment;
     * index 2 and any other value store it without searching.
     */
    public void setsearchdata(String query) {
        searchtxt = query;
        switch (currentPosition) {
            case HIGHLIGHTS_INT:
                PDFHighlightsFragment.searchHighlights(searchtxt);
                break;
            case NOTES_INT:
                PDFNotesFragment.searchNotes(searchtxt);
                break;
            case 2:
                break;
            default:
                break;
        }
    }

    public String getSearchtxt() {
        return searchtxt;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu; shows search on the highlights and notes tabs and
        // hides it on bookmarks.
        MenuItem item = menu.findItem(R.id.notebook_search);
        switch (currentPosition) {
            case HIGHLIGHTS_INT:
                item.setVisible(true);
                break;
            case NOTES_INT:
                item.setVisible(true);
                break;
            case BOOKMARKS:
                item.setVisible(false);
                break;
            default:
                break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public static void setEpubSelectionListener(
            EpubSelectionListener epubSelectionListener) {
        // Stores the listener in this class and in each fragment class's static field, so it
        // reaches every instance of those fragments.
        mEpubSelectionListener = epubSelectionListener;
        PDFNotesFragment.setEpubSelectionListener(mEpubSelectionListener);
        PDFHighlightsFragment.setEpubSelectionListener(mEpubSelectionListener);
        PDFBookmarksFragment.setEpubSelectionListener(mEpubSelectionListener);
    }

    //Amazon analytics event
    public static void NoteBookActivityEvents(String EventsType, String attributeName, String attributevalue){
        // Builds an event named EventsType tagged screenName=Reader and adds attributeName with
        // attributevalue only when a name is given. It then attaches the common attributes and
        // records the event. When the analytics manager is null nothing is recorded; awsEvents
        // must already have been set by onCreate.
        AnalyticsEvent event ;
        Log.d("CHECK", "NoteBookActivityEvents = " + EventsType + "attrib = " + attributeName +  "values = " + attributevalue);

        if (awsEvents.getMobileAnalyticsManager() != null) {
            event = awsEvents.getMobileAnalyticsManager().getEventClient()
                    .createEvent(EventsType)
                    .withAttribute("screenName", "Reader");

            if(attributeName != null) {
                event.addAttribute(attributeName, attributevalue);
            }
            boolean attrib = awsEvents.addCommonAttribute(event, true);
            awsEvents.awsRecordEvents(event, attrib);
            Log.d("CHECK", EventsType +  "," + attributeName +  "," + attributevalue);
        }
    }

    /**
     * Treats the string as milliseconds since the epoch and formats it as MM-dd-yyyy in the
     * default time zone; a null or non-numeric string, such as "abc", makes parseLong throw and
     * the current date is returned instead.
     */
    public static String changeTimeStampToDate(String timeStamp){

        SimpleDateFormat dateformatter = new SimpleDateFormat("MM-dd-yyyy");

        Long tmt = 0L;
        try{
            tmt = Long.parseLong(timeStamp) ;
        }
        catch(Exception ex){
            ex.printStackTrace();
            // null marks the failed parse so the check below falls through to today's date.
            tmt=null;
        }

        if(tmt!=null){

            String strDate = dateformatter.format(new Date(tmt));
            return strDate;
        }

        return dateformatter.format(new Date());

    }

    /**
     * Records an event whose name is the given string, with countValue stored as the deleteCount
     * metric; nothing is recorded when the analytics manager is null.
     */
    public static void createAnnotationDeleteStatEvent(String attributeNameAndEventName,double countValue){

        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent Eventcount = awsEvents.getMobileAnalyticsManager().getEventClient()
                    .createEvent(attributeNameAndEventName)
                    .withAttribute("screenName", "Reader");

            Eventcount.addMetric("deleteCount", countValue);

            boolean attrib = awsEvents.addCommonAttribute(Eventcount, true);
            awsEvents.awsRecordEvents(Eventcount, attrib);
            Log.d("CHECK", attributeNameAndEventName + "  count:" + countValue);
        }
    }

    /**
     * Overload that attaches one string attribute instead of a metric; it also records nothing
     * when the analytics manager is null.
     */
    public static void createAnnotationDeleteStatEvent(String attributeNameAndEventName, String attributeName,String attributeValue){

        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent dateEvent = awsEvents.getMobileAnalyticsManager().getEventClient()
                    .createEvent(attributeNameAndEventName)
                    .withAttribute("screenName", "Reader")
                    .withAttribute(attributeName, attributeValue);
            boolean attrib = awsEvents.addCommonAttribute(dateEvent, true);
            awsEvents.awsRecordEvents(dateEvent, attrib);
            Log.d("CHECK", attributeNameAndEventName + " stat value:" + attributeValue);

        }
    }
}
