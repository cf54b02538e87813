/*
 * Opens a three-chapter EPUB from the shelf in EPUBReader and checks chapter turns, the TOC,
 * settings, pagination, the go-to bar and bookmarks, including what survives closing and
 * reopening. It also serves the other reader test classes. shelfWith stores a downloaded book and
 * starts the shelf. read follows the shelf tap through ReaderActivity to EPUBReader. assertPage,
 * script, paginate and countPages play the page callbacks that a shadow WebView never makes
 * itself. Chapters are encrypted with KEY and IV, the same pair addBook stores for the reader to
 * decrypt with.
 */
package com.zendanor.ioffline.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.view.web.CustomWebView;
import com.zendanor.ioffline.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.HorizontalGoToDialog;
import com.zendanor.ioffline.epubreader.activity.JavaScript;
import com.zendanor.ioffline.epubreader.activity.NotebookActivity;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.epubreader.activity.ReaderConstants;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Reading an EPUB from the shelf: its pages, table of contents, settings and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Each is 16 characters: a 128-bit AES key and a 16-byte CBC IV. encrypt and addBook both use
     * them, so they must change together.
     */
    static final String KEY = "0123456789abcdef", IV = "fedcba9876543210";
    /**
     * The reader opened last. open sets it, and close tears it down and clears it.
     */
    ActivityController<EPUBReader> controller;

    /** The first chapter decrypted into the page, the next one at the page's end, a TOC entry; reopened there. */
    @Test
    public void bookOpensPagesAndReopensWhereLeft() throws Exception {
        IoffLineShelf shelf = shelfWith("b1");
        EPUBReader reader = open(shelf);
        // The spine starts with "two", so the first page holds "Text of Two.".
        assertPage(reader, "Text of Two.");
        // The next-chapter bar stays hidden until the reader has been pushed past the chapter's
        // end.
        assertEquals(View.GONE, reader.mWebViewFragment.before_swipe_up_bottom.getVisibility());
        // An upward drag on the page, from y 400 to y 50.
        swipe(reader, 100, 400, 100, 50); // past the chapter's end the next-chapter bar is offered
        click(reader.mWebViewFragment.before_swipe_up_bottom);
        // The next spine item is "one", at zero-based chapter index 1.
        assertPage(reader, "Text of One.");
        assertEquals(1, reader.getChapterIndex());

        ListView toc = notebook(reader).findViewById(R.id.toc_list);
        // Row 2 is "The End", chapter three. The notebook's list is laid out by its setup, so
        // child 2 exists.
        toc.performItemClick(toc.getChildAt(2), 2, 2);
        assertPage(reader, "Text of Three.");
        close();
        // Closing records the last chapter read by its manifest id: c2, the third spine item.
        assertEquals("c2", BookstoreClient.getInstance(shelf).getEPUBManager().getLastSyncPage("b1").getOpfId());
        assertPage(open(shelf), "Text of Three.");
    }

    /** Pages and a larger font chosen in the settings, the book's pages counted, the go-to bar, a bookmark; kept on reopening. */
    @Test
    public void settingsAndBookmarkAreKept() throws Exception {
        IoffLineShelf shelf = shelfWith("b2");
        EPUBReader reader = open(shelf);
        assertPage(reader, "Text of Two.");
        // The baseline font size, compared again after reopening.
        int size = reader.mWebViewFragment.webSettings.getDefaultFontSize();
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_settings);
        // The settings open as a popup window, found through the application's shadow.
        View settings = shadowOf(shelf.getApplication()).getLatestPopupWindow().getContentView();
        // One plus step; the reopened reader's size is the baseline plus 2.
        click(settings.findViewById(R.id.font_button_plus));
        click(settings.findViewById(R.id.horizontal));
        assertEquals(ReaderConstants.READER_MODE_HORIZONTAL, reader.manager.getReaderMode());
        assertPage(reader, "Text of Two."); // laid out again, in pages
        paginate(reader);
        // Each of the three chapters reports 3 pages, so the book counts 9.
        countPages(reader);
        // A leftward drag from x 300 to x 50 turns to page 1.
        swipe(reader, 300, 200, 50, 200);
        assertEquals(1, reader.manager.getCurrentpage());
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_bookmark);
        assertTrue(reader.mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked("Page 1"));

        reader.onSingleTapConfirmed(null); // a tap on the page brings up the go-to bar, in the book's pages
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalGoToDialog bar = (HorizontalGoToDialog) ShadowDialog.getLatestDialog();
        // Page 1 of the 9 pages counted, so the seek bar's maximum is 8.
        assertEquals("1 of 9", ((TextView) bar.findViewById(R.id.pageNumber)).getText().toString());
        assertEquals(8, bar.seekBar.getMax()); // pages 0..8
        // With 3 pages per chapter, progress 3 is chapter 3 / 3 = 1 ("one") and page 3 % 3 = 0.
        // The scrollTo below shows that page with the 320 px width.
        bar.seekBar.setProgress(3); // dragged past the first chapter's last page: the second chapter's first
        shadowOf(bar.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(bar.seekBar);
        assertPage(reader, "Text of One.");
        assertEquals("scrollTo(0,320)", shadowOf(reader.mWebViewFragment.mWebview).getLastEvaluatedJavascript());
        // Progress 8 is chapter 8 / 3 = 2 ("three") and page 8 % 3 = 2.
        bar.seekBar.setProgress(8); // to the end: the third chapter's last page
        shadowOf(bar.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(bar.seekBar);
        assertPage(reader, "Text of Three.");
        assertEquals("scrollTo(2,320)", shadowOf(reader.mWebViewFragment.mWebview).getLastEvaluatedJavascript());

        // Closed before reopening, so the saved mode, font and chapter are read back.
        close();
        reader = open(shelf);
        assertEquals(ReaderConstants.READER_MODE_HORIZONTAL, reader.manager.getReaderMode());
        assertEquals(size + 2, reader.mWebViewFragment.webSettings.getDefaultFontSize());
        assertPage(reader, "Text of Three.");
        NotebookActivity notebook = notebook(reader);
        ((ViewPager) notebook.findViewById(R.id.notebook_pager)).setCurrentItem(3);
        // Pager page 3 holds the bookmarks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView bookmarks = notebook.findViewById(R.id.btitle);
        assertEquals(1, bookmarks.getAdapter().getCount());
        // The bookmark was made in chapter two, whose TOC title is "Prologue".
        assertEquals("Prologue", ((TextView) bookmarks.getChildAt(0).findViewById(R.id.B_title)).getText().toString());
        bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);
        assertPage(reader, "Text of Two.");
        assertEquals("getBookmarkPoint('0\\u002e333333')", shadowOf(reader.mWebViewFragment.mWebview).getLastEvaluatedJavascript());
        paginate(reader); // what getBookmarkPoint does: pages counted, the bookmarked page shown
        // The page the bookmark script would report, here page 1.
        script(reader).setCurrentpage("1");
        assertTrue(reader.mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked("Page 1"));
    }

    /**
     * Pause, stop and destroy leave the reader the way backing out does. The idle runs what that
     * posts before the next test begins.
     */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy(); // back from the reader
            shadowOf(Looper.getMainLooper()).idle();
            controller = null;
        }
    }

    /** The app started from its launcher, a downloaded book in the database, the shelf it starts. */
    static IoffLineShelf shelfWith(String id) throws Exception {
        // The default book has encrypted chapters.
        return shelfWith(id, epub());
    }

    static IoffLineShelf shelfWith(String id, byte[] epub) throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        // The splash screen is started as if from the launcher; its next intent starts the shelf.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class)).setup();
        // The book is stored before the shelf is built, so the shelf lists it.
        addBook(app, id, epub);
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        // Lets the shelf finish loading its list.
        shadowOf(Looper.getMainLooper()).idle();
        return shelf;
    }

    EPUBReader open(IoffLineShelf shelf) throws Exception {
        controller = read(shelf);
        return controller.get();
    }

    /** A tap on the book, then the intents the app sends: ReaderActivity parses the book and starts the reader. */
    static ActivityController<EPUBReader> read(IoffLineShelf shelf) throws Exception {
        // Taps the template view inside shelf cell 0, which is built from the adapter.
        shelf.mIofflineAdapter.getView(0, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_gridview))
                .findViewById(R.id.bookshelf_item_booktemplate).performClick();
        Intent read = AppHost.nextStarted();
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        // Run only for its effect: it reads the book and starts the reader intent taken next.
        Robolectric.buildActivity(ReaderActivity.class, read).setup();
        ActivityController<EPUBReader> reader = Robolectric.buildActivity(EPUBReader.class, AppHost.nextStarted()).setup();
        // Lets the reader load its first chapter before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    static NotebookActivity notebook(EPUBReader reader) throws Exception {
        // The notebook is its own activity, built here from the intent the menu item started.
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_notebook);
        return Robolectric.buildActivity(NotebookActivity.class, AppHost.nextStarted()).setup().get();
    }

    /** The page loaded last holds the chapter's decrypted text; the WebView then reports it loaded. */
    static void assertPage(EPUBReader reader, String text) {
        CustomWebView web = reader.mWebViewFragment.mWebview;
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The page must come from the extracted book. The base URL must be a file URL containing
        // /book/b and a single digit, so only ids b0 to b9 match, then OEBPS followed by one or
        // more slashes and text/.
        assertTrue(page.baseUrl, page.baseUrl.matches("file:.*/book/b\\d/OEBPS/+text/.*"));
        assertTrue(page.data, page.data.contains(text));
        // Started, then finished, in the order a real WebView reports them.
        web.webViewClient.onPageStarted(web, page.baseUrl, null);
        web.webViewClient.onPageFinished(web, page.baseUrl);
        // Two seconds of looper time for what the reader does once the page has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static JavaScriptInterface script(EPUBReader reader) {
        // The interface the reader registers under "TextSelection"; its methods are the ones the
        // page scripts call.
        return (JavaScriptInterface) shadowOf(reader.mWebViewFragment.mWebview).getJavascriptInterface("TextSelection");
    }

    /** What the page's getScrollwidth script reports once laid out in 3 pages of 320 px. */
    static void paginate(EPUBReader reader) {
        // A page count of 3 and a page width of 320, which matches a 960 px scroll width.
        script(reader).setPageCount("3", "320", "480", "960");
        // Bookmark positions for the same 960 px width and 320 px pages.
        script(reader).getBookmarkMarkCollection("960", "320");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The hidden page-count WebView: each chapter loaded in turn, its getScrollwidth script reporting 3 pages. */
    static void countPages(EPUBReader reader) {
        // The reader counts each chapter's pages in this hidden WebView, loading the chapters one
        // after another.
        WebView hidden = reader.findViewById(R.id.page_count_webview);
        for (int i = 0; i < 3; i++) {
            // Finishes the chapter the WebView loaded last, then gives the reader 100 ms before
            // the count is reported.
            shadowOf(hidden).getWebViewClient().onPageFinished(hidden, shadowOf(hidden).getLastLoadDataWithBaseURL().baseUrl);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ((JavaScript) shadowOf(hidden).getJavascriptInterface("AndroidFunction")).setPageCount("3");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A drag from (x1, y1) to (x2, y2) over 20 ms: down, one move at the midpoint, then up. All
     * three events share down time t, as events of one gesture must.
     */
    static void swipe(EPUBReader reader, float x1, float y1, float x2, float y2) {
        View web = reader.mWebViewFragment.mWebview;
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        // Two seconds for the page turn or chapter change the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void click(View view) {
        // Fails on a hidden view, since performClick would still run on one.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A CP book downloaded and extracted as BookDownloadJobIntentService does (book key, ExtractEpub); its pages
     * come encrypted with the entitlement's bk/biv, which the IPEF step keeps in pending_download_url.
     */
    static void addBook(Application app, String id, byte[] epub) throws Exception {
        // A downloaded EPUB of type CP; text fields are set to empty strings rather than left
        // unset.
        BookItem book = new BookItem();
        book.setBookId(id);
        book.setAccountId("0");
        book.setBookTitle("A Tale");
        book.setDescription("");
        book.setCoverArtUrl("");
        book.setFileSize("1");
        book.setAuthor("");
        book.setBookFormat(BookItem.TYPE_EPUB);
        book.setBookType(BookItem.BOOK_TYPE_CP);
        book.setDownloadStatus(BookItem.STATUS_DOWNLOADED);
        // Times are in seconds: the subscription began 1000 s ago and ends 100000 s from now, so
        // it is current.
        long now = System.currentTimeMillis() / 1000;
        book.setSubStartDate(Long.toString(now - 1000));
        book.setSubEndDate(Long.toString(now + 100000));
        // The zip is kept in the app's external files folder under the name <id>.zip.
        File file = new File(app.getExternalFilesDir(null), id + ".zip");
        Files.write(file.toPath(), epub);
        book.setBookStorageUri(file.getPath());
        Security security = SecurityProvider.getSecurityModule(app, 0);
        GoogleVersionPreferences.getGoogleAppVersion(app).setDRM_migration(id, "true");
        // The book's content key comes from a random UUID, encrypted by security module 0, after
        // the DRM migration flag for the id has been set.
        book.setEncKey(security.encryptRandomKey(security.generateRandomUUIDForBookContent(book)));
        // Unpacks the zip to the book's extracted path, where the reader looks for it.
        new ExtractEpub(Utility.getExtractedBookPath(book, app), book, security, app).read(file.getPath());
        // The stored value is the book's URL with "@", KEY, "@" and IV appended; commit writes it
        // at once.
        app.getSharedPreferences("pending_download_url", 0).edit().putString(id, "http://x/" + id + "@" + KEY + "@" + IV).commit();
        AppHost.addToAllBooks(app, book);
    }

    static byte[] epub() throws Exception {
        return epub(true);
    }

    /** Spine: two, one, three; TOC: Prologue, The Road, The End; the pages encrypted as for a CP book or plain. */
    static byte[] epub(boolean encrypted) throws Exception {
        // An EPUB 2.0 package whose manifest starts with the NCX.
        String opf = "<package xmlns='http://www.idpf.org/2007/opf' version='2.0'><metadata xmlns:dc='http://purl.org/dc/elements/1.1/'>"
                + "<dc:title>A Tale</dc:title></metadata><manifest><item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>";
        String ncx = "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><navMap>";
        // The spine order comes from names, "two", "one", "three", with the TOC titles Prologue,
        // The Road and The End.
        String[] names = {"two", "one", "three"}, titles = {"Prologue", "The Road", "The End"};
        for (int i = 0; i < 3; i++) {
            opf += "<item id='c" + i + "' href='text/" + names[i] + ".xhtml' media-type='application/xhtml+xml'/>";
        }
        // The spine lists c0, c1, c2, so chapter index 0 is "two".
        opf += "</manifest><spine toc='ncx'><itemref idref='c0'/><itemref idref='c1'/><itemref idref='c2'/></spine></package>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < 3; i++) {
                ncx += "<navPoint id='p" + i + "' playOrder='" + (i + 1) + "'><navLabel><text>" + titles[i]
                        + "</text></navLabel><content src='text/" + names[i] + ".xhtml'/></navPoint>";
                // "two" becomes "Two", so the page is an h1 "Two" followed by the paragraph "Text
                // of Two.".
                String title = Character.toUpperCase(names[i].charAt(0)) + names[i].substring(1);
                String page = "<html xmlns='http://www.w3.org/1999/xhtml'><body><h1>" + title + "</h1><p>Text of " + title + ".</p></body></html>";
                // Only the chapters are encrypted; the container, OPF and NCX stay plain.
                put(zip, "OEBPS/text/" + names[i] + ".xhtml", encrypted ? encrypt(page) : page.getBytes());
            }
            put(zip, "META-INF/container.xml", ("<container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'><rootfiles>"
                    + "<rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/></rootfiles></container>").getBytes());
            put(zip, "OEBPS/content.opf", opf.getBytes());
            put(zip, "OEBPS/toc.ncx", (ncx + "</navMap></ncx>").getBytes());
        }
        return out.toByteArray();
    }

    /** A page's XHTML encrypted with the entitlement's bk/biv, as the server delivers CP books. */
    static byte[] encrypt(String xhtml) throws Exception {
        // PKCS5 padding rounds the output up to a multiple of 16 bytes; a 50-byte page becomes 64
        // bytes.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(IV.getBytes()));
        return cipher.doFinal(xhtml.getBytes());
    }

    static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        // There is no closeEntry: the next putNextEntry, or closing the stream, ends the previous
        // entry.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
    }
}
