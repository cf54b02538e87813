/*
 * Drives one institution reader through the whole app against the local test server. A bookmark is
 * first posted as if from another device. The book is then opened from an IPEF link and read, and
 * a bookmark, a highlight and a note are made in the reader. The notebook's export runs the sync,
 * which the test follows by polling the local database and the server's export pages. A final bare
 * sync request checks that the server holds both devices' bookmarks. post stamps every request
 * with the same account, so the server's records line up with the app's user.
 */
package com.zendanor.ioffline.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.view.web.CustomWebView;
import com.zendanor.ioffline.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.NotesSearchTest;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.NotebookActivity;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * A reader's bookmark goes to the server and one made on another device comes back, through the
 * notebook's export (SyncOfflineBookmarkAndHighlightsThread) for an institution user's book (IPEF, CP-USER);
 * The export pages it opens list the user's bookmarks, notes and highlights.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.JobQueue.class, AppHost.ManagedDialogs.class })
public class AnnotationSyncTest {

    @Test
    public void bookmarksTravelBetweenDevices() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // Must run before the SplashScreen launch below, because the server serves the IPEF and
        // the book from the files seed writes.
        seed();
        // another device of the same user already sent a bookmark
        JSONObject theirs = new JSONObject().put("damsId", "as-b1").put("serverId", 0).put("actBookmark", "0.500000")
                .put("opfId", "c1").put("offlineId", "5").put("createdDate", "1700000000000").put("selectionTitle", "The Road");
        // The other device's bookmark goes onto the server first, so the sync has something to
        // bring down. Its opfId c1 is not a chapter of the seeded book, which lets the final check
        // tell the two bookmarks apart.
        post(server + "/api/v2.0/epub/syncOfflineBookmarks", new JSONObject().put("bookmarks",
                new JSONObject().put("insertRecord", new JSONArray().put(theirs))));

        // the book opened from the link, downloaded, read: its chapter decrypted with the entitlement's keys
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(server + "/ipef/as-e1.ipef"))
                .setClass(app, SplashScreen.class)).setup();
        // The splash hands over to the shelf through the next started intent. The queued jobs then
        // fetch the book, and idling the main looper lets the shelf build its views.
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        AppHost.runJobs();
        shadowOf(Looper.getMainLooper()).idle();
        // Taps the first shelf item, the only book here, which must start ReaderActivity.
        shelf.mIofflineAdapter.getView(0, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_gridview))
                .findViewById(R.id.bookshelf_item_booktemplate).performClick();
        Intent read = AppHost.nextStarted();
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        Robolectric.buildActivity(ReaderActivity.class, read).setup();
        // ReaderActivity in turn starts EPUBReader, whose WebView fragment receives the decrypted
        // chapter through loadDataWithBaseURL.
        EPUBReader reader = Robolectric.buildActivity(EPUBReader.class, AppHost.nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains("Once upon a time."));
        CustomWebView web = reader.mWebViewFragment.mWebview;
        // The shadow WebView runs no page load, so the client's start and finish callbacks are
        // called by hand. Two seconds of looper time then let delayed work after page finish run
        // before the bookmark menu item is used.
        web.webViewClient.onPageStarted(web, page.baseUrl, null);
        web.webViewClient.onPageFinished(web, page.baseUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Bookmarks the open page, which gives this device's bookmark, in chapter c0 of the seeded
        // book.
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_bookmark);
        // a highlight and a note on selections, as NotesSearchTest makes them
        JavaScriptInterface script = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("TextSelection");
        // Picks the highlight colour in the selection menu, then hands the script the selection as
        // the page would: a Base64-encoded range and its text.
        NotesSearchTest.selectionMenu(reader, R.id.color_icon);
        script.addHighLightToDatabase(Base64.encodeToString("0,4".getBytes(), Base64.NO_WRAP), "Once");
        // The second action opens the note popup, and the note text is saved before the script
        // reports the note's range and text.
        NotesSearchTest.selectionMenu(reader, R.id.action2);
        View note = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) note.findViewById(R.id.note_txt)).setText("Check the date");
        note.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        script.addNoteToDatabase(Base64.encodeToString("10,14".getBytes(), Base64.NO_WRAP), "time", NotesSearchTest.made(reader, "makeNote"));

        // the notebook's export syncs the book's bookmarks both ways
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_notebook);
        // The reader's notebook item starts NotebookActivity. Its pager is moved to index 3, the
        // page holding the bookmark list, whose parent layout also carries the export button.
        NotebookActivity notebook = Robolectric.buildActivity(NotebookActivity.class, AppHost.nextStarted()).setup().get();
        ((ViewPager) notebook.findViewById(R.id.notebook_pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView bookmarks = notebook.findViewById(R.id.btitle);
        ((View) bookmarks.getParent()).findViewById(R.id.export_notes_highlights).performClick();
        Controller db = DBControllerFactory.getDBController(2, app);
        List<EpubSelectionItem> mine = null;
        // The export sync runs off the main thread, so the test polls the app database. It tries
        // up to 300 times, 100 ms apart (about 30 seconds), until both bookmarks are stored and
        // none still has serverId 0, the value the loop treats as not yet synced.
        for (int i = 0; i < 300 && (mine == null || mine.size() < 2 || mine.stream().anyMatch(b -> b.getServerId() == 0)); i++) {
            Thread.sleep(100);
            // Bookmarks are read by the book's stored id, the server's book id with _7 appended.
            mine = db.getAllEpubBookmarks("as-b1_7");
        }
        assertEquals(2, mine.size());
        // The downloaded bookmark keeps the title and chapter id it had on the other device.
        assertTrue(mine.stream().anyMatch(b -> "The Road".equals(b.getSelectionDisplayTitle()) && "c1".equals(b.getOpfId())));

        // the export pages the notebook opens in the browser list them
        String export = shadowOf(app).getNextStartedActivity().getDataString();
        // The export ends by opening the server's bookmarks page in a browser, and the test
        // fetches that page directly.
        assertEquals(server + "/mysettings/epubbookmarks", export);
        String bookmarksPage = get(export), notesPage = "", highlightsPage;
        // The notes page is polled the same way, for up to about 30 seconds, until the note shows
        // up.
        for (int i = 0; i < 300 && !notesPage.contains("Check the date"); i++) { // highlights sync after bookmarks
            Thread.sleep(100);
            notesPage = get(server + "/mysettings/epubnotes");
        }
        highlightsPage = get(server + "/mysettings/epubhighlights");
        // Each entry is a line of pipe-separated fields starting with the book id. The negative
        // checks show that notes and highlights land on separate pages.
        assertTrue(bookmarksPage, bookmarksPage.startsWith("Bookmarks\n") && bookmarksPage.contains("as-b1 | The Road | 0.500000"));
        assertTrue(notesPage, notesPage.contains("as-b1 | time | Check the date") && !notesPage.contains("Once"));
        assertTrue(highlightsPage, highlightsPage.contains(" | Once") && !highlightsPage.contains("Check the date"));

        // a fresh device's sync gets both
        JSONArray all = post(server + "/api/v2.0/epub/syncOnlineBookmarks", new JSONObject())
                .getJSONObject("data").getJSONArray("insertRecord");
        // An empty request carries only the account fields that post adds, and the server answers
        // with every bookmark. One is in c0 from this device and one in c1 from the other, in
        // either order, hence the concatenated check.
        assertEquals(2, all.length());
        String opfIds = all.getJSONObject(0).getString("opfId") + all.getJSONObject(1).getString("opfId");
        assertTrue(opfIds, opfIds.contains("c0") && opfIds.contains("c1"));
    }

    private static String get(String url) throws Exception {
        // A plain GET whose body is decoded as UTF-8. An HTTP error status surfaces as the
        // IOException thrown by openStream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject post(String url, JSONObject request) throws Exception {
        // Adds the API key and the fixed account to the caller's own object, so every request
        // speaks for the same institution user the entitlement in seed names.
        request.put("apiKey", IWebService.ipc_Constants.get("apiKey")).put("IPCAccountId", "inst1_reader1").put("userId", "reader1");
        // Setting doOutput and writing a body makes HttpURLConnection send a POST. The reply is
        // read whole and parsed as one JSON object.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A one-chapter EPUB and a CP-USER entitlement to it for reader1 of inst1. */
    private static void seed() throws Exception {
        // Writes into the server's data directory the book's EPUB zip, a properties file giving
        // its title, format and file, and an entitlement. The entitlement runs from yesterday to
        // 30 days ahead, so it is live whenever the test runs.
        File data = AppHost.SERVER_DATA;
        new File(data, "entitlements").mkdirs();
        new File(data, "books").mkdirs();
        String[][] entries = {
                {"META-INF/container.xml", "<container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'><rootfiles>"
                        + "<rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/></rootfiles></container>"},
                {"OEBPS/content.opf", "<package xmlns='http://www.idpf.org/2007/opf' version='2.0'><metadata xmlns:dc='http://purl.org/dc/elements/1.1/'>"
                        + "<dc:title>A Tale</dc:title></metadata><manifest><item id='c0' href='one.xhtml' media-type='application/xhtml+xml'/>"
                        + "</manifest><spine><itemref idref='c0'/></spine></package>"},
                {"OEBPS/one.xhtml", "<html xmlns='http://www.w3.org/1999/xhtml'><body><p>Once upon a time.</p></body></html>"}};
        ByteArrayOutputStream epub = new ByteArrayOutputStream();
        // Each entry's text becomes one zip entry. Closing the stream finishes the archive before
        // its bytes are taken.
        try (ZipOutputStream zip = new ZipOutputStream(epub)) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        Files.write(new File(data, "books/as-b1.epub").toPath(), epub.toByteArray());
        Files.write(new File(data, "books/as-b1.properties").toPath(), "title=A Tale\nformat=epub\nfile=as-b1.epub\n".getBytes());
        Files.write(new File(data, "entitlements/as-e1.properties").toPath(), ("book=as-b1\nuser=reader1\nstart=" + LocalDate.now().minusDays(1)
                + "\nend=" + LocalDate.now().plusDays(30) + "\ninstitution=inst1\ntype=CP-USER\n").getBytes());
    }
}
