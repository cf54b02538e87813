/*
 * Checks highlights, notes, in-book search and read-aloud in EPUBReader, using the three-chapter
 * book from ReaderTest (spine: Two, One, Three). Each test opens the reader through
 * ReaderTest.read and confirms page loads with ReaderTest.assertPage. The page script's side is
 * played by calling the reader's "TextSelection" interface, or the search WebView's
 * "AndroidFunction" object, directly. The reader's answers are then read back as the scripts it
 * evaluated. The search steps and idleUntil poll the main looper with real sleeps, since idling
 * alone does not bring them to the state they wait for.
 */
package com.zendanor.ioffline.epubreader;

import static com.zendanor.ioffline.epubreader.ReaderTest.assertPage;
import static com.zendanor.ioffline.epubreader.ReaderTest.notebook;
import static com.zendanor.ioffline.epubreader.ReaderTest.script;
import static com.zendanor.ioffline.epubreader.ReaderTest.shelfWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.JavaScript;
import com.zendanor.ioffline.epubreader.activity.NotebookActivity;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Highlights and notes, search in the book and reading aloud in the open EPUB. */
@RunWith(RobolectricTestRunner.class)
public class NotesSearchTest {

    /**
     * Set by open. close tears it down without a null check, so every test here must open a
     * reader.
     */
    ActivityController<EPUBReader> controller;

    /** A highlight and a note made on a selection are stored, listed in the notebook and put back on the page when the chapter loads again. */
    @Test
    public void highlightAndNoteAreKeptListedAndReapplied() throws Exception {
        EPUBReader reader = open(shelfWith("b3"));
        assertPage(reader, "Text of Two.");
        // These are the hilite.js ranges for the highlight (0 to 3) and the note (4 to 8); for
        // example, "0,3" encodes as "MCwz". NO_WRAP leaves off the trailing newline that
        // Base64.DEFAULT adds, which would break the exact script strings matched at the end.
        String hl = Base64.encodeToString("0,3".getBytes(), Base64.NO_WRAP), nt = Base64.encodeToString("4,8".getBytes(), Base64.NO_WRAP); // hilite.js: base64 of "start,end"
        // Picking the colour icon makes the reader run Hilite.makeHighlight with a fresh dt class,
        // which made reads back.
        selectionMenu(reader, R.id.color_icon);
        String highlight = made(reader, "makeHighlight");
        // Plays hilite.js storing the highlighted range together with its text "Two".
        script(reader).addHighLightToDatabase(hl, "Two");
        // action2 opens the note popup window, found through the application's shadow.
        selectionMenu(reader, R.id.action2);
        View note = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) note.findViewById(R.id.note_txt)).setText("Remember this");
        // Saving makes the reader run Hilite.makeNote. The idle lets that posted work run before
        // the script is read.
        note.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String noteTag = made(reader, "makeNote");
        // Stores the note's range with its text and the class the reader chose.
        script(reader).addNoteToDatabase(nt, "Text", noteTag);

        NotebookActivity book = notebook(reader);
        ViewPager pager = book.findViewById(R.id.notebook_pager);
        // Pager page 1 lists highlights and page 2 lists notes. The idles let the pager settle and
        // the lists fill.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Two", row(book.findViewById(R.id.hlist)));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView notes = book.findViewById(R.id.notes_list);
        assertEquals("Remember this", row(notes));
        notes.performItemClick(notes.getChildAt(0), 0, 0); // back to the note's chapter, which loads again
        assertPage(reader, "Text of Two.");
        // Triggers the reader to put the stored highlight and note back on the reloaded page.
        script(reader).retainHNJSCallback(); // what hilite.js does once loaded
        // getLastEvaluatedJavascript keeps only the newest script, so the queued tasks are run one
        // at a time to see each mark reapplied.
        List<String> applied = scriptsRun(reader);
        assertTrue(applied.toString(), applied.contains("Hilite.applyNoteFromXpathNavigate('" + nt + "','" + noteTag + "','\\u0023dfbdf9');"));
        assertTrue(applied.toString(), applied.contains("Hilite.applyHighlightFromXpath('" + hl + "','" + highlight + "','\\u0023dfbdf9');"));
    }

    /** The search page runs through the chapters; the one holding the word is listed and opens at the word. */
    @Test
    public void searchListsChaptersWithTheWordAndOpensOne() throws Exception {
        EPUBReader reader = open(shelfWith("b4"));
        assertPage(reader, "Text of Two.");
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_search);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_edit)).setText("three");
        search.findViewById(R.id.search_button).performClick();
        // The dialog loads each chapter into its own hidden WebView, kept in a field that is read
        // by reflection.
        WebView page = ReflectionHelpers.getField(search, "temp_webview");
        JavaScript js = (JavaScript) shadowOf(page).getJavascriptInterface("AndroidFunction");
        // A one-element array, so the lambda below can read a value the loop keeps replacing.
        ShadowWebView.LoadDataWithBaseURL[] chapter = {null};
        for (int i = 0; i < 3; i++) { // each chapter loaded in turn, its doHighlight reporting the hits
            // Load records are compared by identity, so any newer load ends the wait, even one
            // with the same data.
            idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != chapter[0]);
            chapter[0] = shadowOf(page).getLastLoadDataWithBaseURL();
            shadowOf(page).getWebViewClient().onPageFinished(page, chapter[0].baseUrl);
            // Counts the word as doHighlight would: tags stripped, lowercased, then split with
            // limit -1 so a match at the very end still leaves its trailing empty piece. For
            // chapter Three the data becomes "threetext of three.", which splits into "", "text of
            // " and "." and reports 2. The other two chapters report 0.
            js.searchCount(Integer.toString(chapter[0].data.replaceAll("<[^>]*>", "").toLowerCase().split("three", -1).length - 1));
        }
        ListView results = search.findViewById(R.id.search_list);
        idleUntil(() -> results.getAdapter() != null);
        // Before each count the reader asks the hidden page to search; the last such request is
        // checked here.
        assertEquals("search('three')", shadowOf(page).getLastEvaluatedJavascript());
        // Only the third chapter holds the word, so there is one row.
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        // The row shows the chapter's TOC title and its count.
        assertEquals("The End (2)", ((TextView) row.findViewById(R.id.search_result_page)).getText().toString());
        results.performItemClick(row, 0, 0);
        assertPage(reader, "Text of Three.");
        // The opened chapter runs search1 in the reading WebView to mark the word.
        assertEquals("search1('three')", shadowOf(reader.mWebViewFragment.mWebview).getLastEvaluatedJavascript());
    }

    /**
     * In a side-loaded book (its pages kept encrypted with the book's own key) the page reports each chapter's
     * count once asked; the chapter holding the word is listed, a word not in the book shows the no-result text.
     */
    @Test
    public void sideLoadedBookSearchFindsWordOrSaysNone() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        // The file sits in the app's own external Downloads folder and holds the plain pages from
        // epub(false).
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Tale.epub");
        Files.write(file.toPath(), ReaderTest.epub(false));
        // Started the way another app opens a file: ACTION_VIEW on its file URI with the EPUB MIME
        // type.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/epub+zip").setClass(app, SplashScreen.class)).setup();
        // The splash screen's next intent starts the shelf; the idle lets the imported book reach
        // it.
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EPUBReader reader = open(shelf);
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_search);
        Dialog search = ShadowDialog.getLatestDialog();
        ListView results = search.findViewById(R.id.search_list);
        search(search, "three");
        // The list must hold rows, not merely have an adapter, before it is checked.
        idleUntil(() -> results.getAdapter() != null && !results.getAdapter().isEmpty());
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("The End (2)", ((TextView) row.findViewById(R.id.search_result_page)).getText().toString());
        TextView none = search.findViewById(R.id.search_result);
        // "dragon" appears in no chapter, so every count reported is 0.
        search(search, "dragon");
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        // With no hits, the list is hidden and the no-result text is shown in its place.
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(app.getString(R.string.no_result), none.getText().toString());
    }

    /** A search asked; the page reports each chapter's count after the search was asked, as a WebView does. */
    static void search(Dialog search, String word) throws InterruptedException {
        ((EditText) search.findViewById(R.id.search_edit)).setText(word);
        search.findViewById(R.id.search_button).performClick();
        WebView page = ReflectionHelpers.getField(search, "temp_webview");
        JavaScript js = (JavaScript) shadowOf(page).getJavascriptInterface("AndroidFunction");
        // One round for each of the book's three chapters.
        for (int i = 0; i < 3; i++) {
            // Taken before the load, so the wait below ends on the first script run after the page
            // finished.
            String asked = shadowOf(page).getLastEvaluatedJavascript();
            // Starts from the current last load rather than null. A second search reuses the
            // WebView, whose last load is still the previous search's final chapter.
            ShadowWebView.LoadDataWithBaseURL[] chapter = {shadowOf(page).getLastLoadDataWithBaseURL()};
            idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != chapter[0]);
            chapter[0] = shadowOf(page).getLastLoadDataWithBaseURL();
            shadowOf(page).getWebViewClient().onPageFinished(page, chapter[0].baseUrl);
            idleUntil(() -> shadowOf(page).getLastEvaluatedJavascript() != asked);
            Thread.sleep(300); // the page counts a while after it was asked
            // The same count as in the search test; split takes the word as a regex, which plain
            // letters match literally.
            js.searchCount(Integer.toString(chapter[0].data.replaceAll("<[^>]*>", "").toLowerCase().split(word, -1).length - 1));
        }
    }

    /** Read aloud speaks each passage the page hands over, asks for the next, and stops at the page's end. */
    @Test
    public void readAloudSpeaksPassagesAndStopsAtPageEnd() throws Exception {
        EPUBReader reader = open(shelfWith("b5"));
        assertPage(reader, "Text of Two.");
        WebView web = reader.mWebViewFragment.mWebview;
        // The play/pause menu item starts read-aloud from the page.
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_play_pause);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:playFromRange(1)", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tts_control_panel).getVisibility());
        // The chapter's two blocks, in order: the heading "Two", then its paragraph.
        for (String passage : new String[] {"Two", "Text of Two."}) {
            script(reader).speechText(passage); // tts.js hands over one block
            shadowOf(Looper.getMainLooper()).idle();
            // Each block handed over is spoken as it is, and the reader then asks the page for the
            // next one.
            assertEquals(passage, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
            assertEquals("javascript:readNext();", shadowOf(web).getLastEvaluatedJavascript());
        }
        script(reader).stopTtsOnpageEnd(); // no block left on the page
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching the page's end hides the read-aloud panel and shows a toast.
        assertEquals(View.GONE, reader.findViewById(R.id.tts_control_panel).getVisibility());
        assertEquals("End of chapter", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the controller from ReaderTest.read so that close can tear it down.
     */
    EPUBReader open(IoffLineShelf shelf) throws Exception {
        controller = ReaderTest.read(shelf);
        return controller.get();
    }

    /** A text selection in the page: the WebView starts its action mode, the reader gives it the highlight/note menu; an item is tapped. */
    public static void selectionMenu(EPUBReader reader, int item) {
        WebView web = reader.mWebViewFragment.mWebview;
        reflector(Focus.class, web).requestFocus(View.FOCUS_DOWN, null); // a touched WebView takes focus; Robolectric's has no engine to take it
        // This callback does nothing itself; the menu searched below is the one the reader fills
        // for the WebView's action mode.
        ActionMode mode = web.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onActionItemClicked(ActionMode m, MenuItem i) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        });
        // The reader's own action callback gets the item directly. findItem returns null if the
        // reader did not add that item.
        reader.mWebViewFragment.myactioncallback.onActionItemClicked(mode, mode.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs up to 1500 rounds of idling plus a 20 ms sleep, about 30 seconds. On timeout it returns
     * quietly, and the assertions after it fail.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 1500 && !done.getAsBoolean(); t++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @ForType(View.class)
    interface Focus {
        @Direct
        boolean requestFocus(int direction, Rect rect);
    }

    /** The selection's class in the script the reader ran last, which must be Hilite.CALL('dtN','#dfbdf9'). */
    public static String made(EPUBReader reader, String call) {
        String js = shadowOf(reader.mWebViewFragment.mWebview).getLastEvaluatedJavascript();
        // The reader must have run exactly Hilite.<call>('dtN','#dfbdf9'); where N is one or more
        // digits.
        assertTrue(js, js.matches("Hilite\\." + call + "\\('dt\\d+','#dfbdf9'\\);"));
        // Cuts from the first "dt" to the quote before the colour; for example,
        // "Hilite.makeNote('dt12','#dfbdf9');" gives "dt12". This relies on the call name
        // containing no "dt".
        return js.substring(js.indexOf("dt"), js.indexOf("','"));
    }

    /**
     * Asserts there is exactly one row, builds row 0 from the adapter and returns its title text.
     */
    static String row(ListView list) {
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.B_title)).getText().toString();
    }

    /** Each script the reader posts to its page, in order. */
    static List<String> scriptsRun(EPUBReader reader) {
        List<String> run = new ArrayList<>();
        WebView web = reader.mWebViewFragment.mWebview;
        // Runs at most 200 tasks and stops early once the looper is idle. A script is recorded
        // when the last-evaluated value changes identity after a task, so a task that runs two
        // scripts yields only its last one.
        for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            String before = shadowOf(web).getLastEvaluatedJavascript();
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (shadowOf(web).getLastEvaluatedJavascript() != before) {
                run.add(shadowOf(web).getLastEvaluatedJavascript());
            }
        }
        return run;
    }
}
