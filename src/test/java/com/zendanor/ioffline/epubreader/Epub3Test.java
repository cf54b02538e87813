/*
 * Drives EPUB3 books through the app under Robolectric, building each book in memory and checking
 * what the reader's WebView was last given to load. A fixed-layout book goes through the shelf
 * tap, ReaderActivity and EPUB3Reader. Its pages are turned by calling the Java object the page
 * script would call, and its TOC dialog is used to jump. A reflowable EPUB3 chapter is opened in
 * EPUBReader through ReaderTest's helpers; a footnote tap is simulated there and the popup
 * activity is built by hand. The controller field links open and close, so a test must close the
 * reader before it opens one again.
 */
package com.zendanor.ioffline.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.view.web.CustomEpub3WebView;
import com.zendanor.ioffline.commons.view.web.Epub3JavaScriptInterface;
import com.zendanor.ioffline.epubreader.activity.EPUB3Reader;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.PopupNotesEpub3Activity;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.main.activity.IoffLineShelf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** EPUB3 books: a fixed-layout one in its own reader, pages turned by the page script's swipes or picked in its TOC; a chapter's note popped up. */
@RunWith(RobolectricTestRunner.class)
public class Epub3Test {

    ActivityController<EPUB3Reader> controller;

    @Test
    public void fixedLayoutBookOpensAndTurnsPages() throws Exception {
        // A shelf holding book() under id "f1". Its spine puts page0, with the text "Page one.",
        // first.
        IoffLineShelf shelf = ReaderTest.shelfWith("f1", book());
        CustomEpub3WebView web = open(shelf);
        assertPage(web, "Page one.");
        // assertPage has just reported the first page finished, and the last script the reader ran
        // after that hooks up swipe detection.
        assertEquals("registerSwipeListener()", shadowOf(web).getLastEvaluatedJavascript()); // epub3.js turns swipes into calls
        // The Java object the page script calls under the name "Epub3Reader". Calling it here
        // stands in for the swipes.
        Epub3JavaScriptInterface page = (Epub3JavaScriptInterface) shadowOf(web).getJavascriptInterface("Epub3Reader");
        page.nextPage(); // swipe left
        assertPage(web, "Page two.");
        // Page two is the last of two spine items. If this call had moved past it, the
        // previousPage below would land on page two instead of page one.
        page.nextPage(); // past the last page nothing turns
        page.previousPage(); // swipe right
        assertPage(web, "Page one.");
        page.nextPage();
        assertPage(web, "Page two.");

        shadowOf(controller.get()).clickMenuItem(R.id.epub3_toc); // the book's TOC, the page shown marked
        ListView toc = ShadowDialog.getLatestDialog().findViewById(R.id.toc_list);
        // One row per navPoint written by book(): "one" and "two".
        assertEquals(2, toc.getAdapter().getCount());
        // The row is built from the adapter, so it does not depend on the dialog's list having
        // been laid out.
        View row = toc.getAdapter().getView(0, null, toc);
        assertEquals("one", ((TextView) row.findViewById(R.id.toc_left_text)).getText().toString());
        toc.performItemClick(row, 0, 0);
        assertPage(web, "Page one.");

        // Closed first, since open replaces the controller field without tearing the old reader
        // down.
        close();
        // The same shelf is used, so the book is neither rebuilt nor added again.
        assertPage(open(shelf), "Page one."); // reopened at the page left
    }

    @Test
    public void noteReferenceShowsItsNote() throws Exception {
        // One chapter with a noteref link "r1" that points at the footnote aside "n1".
        String chapter = "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:epub='http://www.idpf.org/2007/ops'><body><p>A claim"
                + "<a epub:type='noteref' id='r1' href='#n1'>1</a>.</p><aside epub:type='footnote' id='n1'>The source.</aside></body></html>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A minimal EPUB3 with no TOC and neither of the fixed-layout markers used in book(). The
        // reader started for it is EPUBReader, as ReaderTest.read expects.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ReaderTest.put(zip, "META-INF/container.xml", CONTAINER.getBytes());
            ReaderTest.put(zip, "OEBPS/content.opf", ("<package xmlns='http://www.idpf.org/2007/opf' version='3.0'><metadata/><manifest>"
                    + "<item id='c0' href='text/one.xhtml' media-type='application/xhtml+xml'/></manifest><spine><itemref idref='c0'/></spine></package>").getBytes());
            // Only the chapter is encrypted; the container and package files are stored plain.
            ReaderTest.put(zip, "OEBPS/text/one.xhtml", ReaderTest.encrypt(chapter));
        }
        // ReaderTest's instance open and close keep their own controller, so it is closed in the
        // finally block. This class's close only covers an EPUB3Reader.
        ReaderTest reading = new ReaderTest();
        try {
            EPUBReader reader = reading.open(ReaderTest.shelfWith("b6", out.toByteArray()));
            ReaderTest.assertPage(reader, "A claim");
            // The arguments are the note's fragment "#n1", the reference's id "r1" and its visible
            // label "1".
            ReaderTest.script(reader).showPopup_epub3("#n1", "r1", "1"); // what popupNotes() does on the tap
            Intent note = AppHost.nextStarted();
            assertEquals(PopupNotesEpub3Activity.class.getName(), note.getComponent().getClassName());
            // The started intent does not run by itself, so the popup activity is built from it
            // here.
            PopupNotesEpub3Activity popup = Robolectric.buildActivity(PopupNotesEpub3Activity.class, note).setup().get();
            WebView view = (WebView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
            assertTrue(page.data, page.data.contains("The source."));
            // Finishing the load makes the popup load a script URL that looks up "n1".
            shadowOf(view).getWebViewClient().onPageFinished(view, page.baseUrl);
            assertTrue(shadowOf(view).getLastLoadedUrl().contains("getElementById('n1')")); // scrolled to the note
        } finally {
            reading.close();
        }
    }

    /**
     * Pause, stop and destroy leave the reader the way backing out does. The idle then runs what
     * that teardown posted, so it runs now rather than during the next test.
     */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            controller = null;
        }
    }

    /**
     * Taps the first shelf cell and runs ReaderActivity on the intent the tap started. It then
     * builds the reader that ReaderActivity started, which must be EPUB3Reader for a fixed-layout
     * book, and returns the reader's page WebView.
     */
    CustomEpub3WebView open(IoffLineShelf shelf) throws Exception {
        shelf.mIofflineAdapter.getView(0, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_gridview))
                .findViewById(R.id.bookshelf_item_booktemplate).performClick();
        // Its controller is not kept; its setup is what starts the reader intent taken next.
        Robolectric.buildActivity(ReaderActivity.class, AppHost.nextStarted()).setup();
        Intent read = AppHost.nextStarted();
        assertEquals(EPUB3Reader.class.getName(), read.getComponent().getClassName());
        controller = Robolectric.buildActivity(EPUB3Reader.class, read).setup();
        return controller.get().findViewById(R.id.epub3_webview);
    }

    /** The page turned to (its animation run) holds the decrypted page; the WebView then reports it loaded. */
    static void assertPage(CustomEpub3WebView web, String text) {
        // Gives a second of looper time so the page-turn animation ends and the next page is
        // loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The page's data is the failure message, showing what was loaded instead.
        assertTrue(page.data, page.data.contains(text));
        shadowOf(web).getWebViewClient().onPageFinished(web, page.baseUrl);
        // This second wait runs what the reader posts once told the page finished, such as the
        // swipe script checked in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Two pre-paginated pages; the display options beside container.xml say fixed layout. */
    static final String CONTAINER = "<container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
            + "<rootfiles><rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/></rootfiles></container>";

    /**
     * Builds the OPF and NCX text inside the page loop and writes them last, once they are
     * complete. For i = 0 the loop adds manifest item p0 for page0.xhtml, navPoint n0 with
     * playOrder 1 and label "one", and page0 holding "Page one."; i = 1 gives p1, n1 and "two".
     */
    static byte[] book() throws Exception {
        String opf = "<package xmlns='http://www.idpf.org/2007/opf' version='3.0'><metadata xmlns:dc='http://purl.org/dc/elements/1.1/'>"
                + "<dc:title>Pictures</dc:title><meta property='rendition:layout'>pre-paginated</meta></metadata><manifest>"
                + "<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>";
        String ncx = "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><navMap>";
        String[] names = {"one", "two"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < 2; i++) {
                opf += "<item id='p" + i + "' href='page" + i + ".xhtml' media-type='application/xhtml+xml'/>";
                ncx += "<navPoint id='n" + i + "' playOrder='" + (i + 1) + "'><navLabel><text>" + names[i]
                        + "</text></navLabel><content src='page" + i + ".xhtml'/></navPoint>";
                // Each page fixes its viewport at 600 by 800, as pre-paginated pages declare their
                // size.
                ReaderTest.put(zip, "OEBPS/page" + i + ".xhtml", ReaderTest.encrypt("<html xmlns='http://www.w3.org/1999/xhtml'><head>"
                        + "<meta name='viewport' content='width=600,height=800'/></head><body><p>Page " + names[i] + ".</p></body></html>"));
            }
            ReaderTest.put(zip, "META-INF/container.xml", CONTAINER.getBytes());
            // Marks the book fixed-layout for every platform, alongside the rendition:layout meta
            // in the OPF.
            ReaderTest.put(zip, "META-INF/com.apple.ibooks.display-options.xml",
                    "<display_options><platform name='*'><option name='fixed-layout'>true</option></platform></display_options>".getBytes());
            // spine toc='ncx' points at the NCX item, and the spine order p0, p1 is the page
            // order.
            ReaderTest.put(zip, "OEBPS/content.opf", (opf + "</manifest><spine toc='ncx'><itemref idref='p0'/><itemref idref='p1'/></spine></package>").getBytes());
            ReaderTest.put(zip, "OEBPS/toc.ncx", (ncx + "</navMap></ncx>").getBytes());
        }
        return out.toByteArray();
    }
}
