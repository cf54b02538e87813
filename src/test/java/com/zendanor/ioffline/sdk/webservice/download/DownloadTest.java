/*
 * Robolectric tests that drive book downloads end to end: each test writes book and entitlement
 * property files into the server's data directory, opens the IPEF URL through SplashScreen to
 * reach the shelf, runs queued jobs through AppHost, then checks the database status, the
 * extracted files and the shelf's row views. entitle and epub supply the server's data. piped
 * swaps book files for named pipes, so a download blocks until feed writes to them. While blocked,
 * one download stays in flight and the other waits, which gives the tests a window to pause or
 * resume from the shelf. The tap, row and id helpers address only the adapter's first two
 * positions.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.parser.ExtractEpub;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Downloading a book through the app's own BookDownloadJobIntentService, from an IPEF entitlement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.JobQueue.class, AppHost.ManagedDialogs.class })
public class DownloadTest {

    @Test
    public void entitledBookIsDownloadedExtractedAndOpens() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // The epub is written up front, so the server can serve the file as soon as the job asks
        // for it.
        entitle("dl-e1", "dl-b1", true);
        IoffLineShelf shelf = open(app, server + "/ipef/dl-e1.ipef");
        AppHost.runJobs();

        Controller db = DBControllerFactory.getDBController(2, app);
        BookItem book = db.getBookItemFromBooksTable("dl-b1_7");
        assertEquals(BookItem.STATUS_DOWNLOADED, (int) book.getDownloadStatus());
        assertTrue(new File(book.getBookStorageUri()).isFile());
        // extracted where the reader looks, kept encrypted, and read back with the book's stored key as EPUBManager.init does
        String extracted = Utility.getExtractedBookPath(book, app);
        byte[] opf = Files.readAllBytes(new File(extracted, "OEBPS/content.opf").toPath());
        // ISO-8859-1 maps every byte to one character, so any bytes decode. The plain opf text
        // from epub() would contain "<package", and its absence shows the stored copy differs from
        // the plaintext.
        assertFalse(new String(opf, StandardCharsets.ISO_8859_1).contains("<package"));
        Security security = SecurityProvider.getSecurityModule(app, 0);
        // "A Tale" is the dc:title in the content.opf built by epub(), so a match proves the
        // decrypted package was parsed.
        assertEquals("A Tale", new ExtractEpub(extracted, book, security, app).read(book.getBookStorageUri()).getFirstTitle());

        // a tap on the book now opens the reader with it
        tap(shelf);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("dl-b1_7", ((BookItem) reader.getSerializableExtra(ReaderActivity.EXTRA_CATALOG)).getBookId());
    }

    /** A download the server fails is reported and left for the user; a tap on the book tries it again. */
    @Test
    public void failedDownloadIsReportedAndRetriedFromTheShelf() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // No epub is written, so the server has no file to send and the first download fails.
        entitle("dl-e2", "dl-b2", false);
        IoffLineShelf shelf = open(app, server + "/ipef/dl-e2.ipef");
        AppHost.runJobs();
        Controller db = DBControllerFactory.getDBController(2, app);
        // After the failure the book keeps its subscribed status rather than being marked
        // downloaded, so the shelf still offers it for another try.
        assertEquals(BookItem.STATUS_SUBSCRIBED, (int) db.getBookItemFromBooksTable("dl-b2_7").getDownloadStatus());
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.library_message)).getText().toString();
        assertTrue(shown, shown.startsWith("Download Failed for book \"A Tale\""));

        // The file only exists from here on, so only the retry started by the next tap can
        // succeed.
        Files.write(new File(AppHost.SERVER_DATA, "books/dl-b2.epub").toPath(), epub());
        tap(shelf);
        AppHost.runJobs();
        assertEquals(BookItem.STATUS_DOWNLOADED, (int) db.getBookItemFromBooksTable("dl-b2_7").getDownloadStatus());
    }

    /** A queued download paused from the shelf shows its start icon; a second tap resumes it and the book opens. */
    @Test
    public void queuedDownloadPausedAndResumedFromTheShelf() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // Both books are pipes, so neither download can finish until feed runs, holding one book
        // in flight while the other queues.
        List<Path> pipes = piped("dl-b3", "dl-b4");
        open(app, server + "/ipef/dl-e3.ipef");
        IoffLineShelf shelf = open(app, server + "/ipef/dl-e4.ipef");
        Controller db = DBControllerFactory.getDBController(2, app);
        // Single-slot arrays let the lambda hand results out, since locals it captures must be
        // effectively final.
        String[] queued = new String[1];
        View[] paused = new View[1];
        // The queued[0] null check makes the body act at most once, however often runJobs calls
        // back.
        AppHost.runJobs(() -> {
            String[] ids = {id(shelf, 0), id(shelf, 1)};
            int first = db.getBookItemFromBooksTable(ids[0]).getDownloadStatus();
            int second = db.getBookItemFromBooksTable(ids[1]).getDownloadStatus();
            // The min and max tests can hold together only when one book is downloading and the
            // other waiting.
            if (queued[0] == null && Math.min(first, second) == BookItem.STATUS_DOWNLOADING && Math.max(first, second) == BookItem.STATUS_WAITING) {
                // If the first row's book is the waiting one, index 0 is picked; otherwise index
                // 1.
                queued[0] = ids[first == BookItem.STATUS_WAITING ? 0 : 1];
                // the shelf's query for the books being downloaded finds the other one
                List<BookItem> downloading = db.getBooksInShelf(db.getShelfByShelfName("ALL BOOKS").getShelfId(), null, null,
                        Storage.SEARCH_BY_DOWNLOADING, Storage.SORT_BY_TITLE_ASC, null);
                // The downloading search must return the book that is not queued, the one still
                // blocked on its pipe.
                assertEquals(ids[first == BookItem.STATUS_WAITING ? 1 : 0], downloading.get(0).getBookId());
                // This tap on the waiting book pauses it.
                tap(shelf, queued[0]);
                // The row is built right after the pause and before any download can finish, so it
                // captures the paused icons.
                paused[0] = row(shelf, queued[0]);
                // Only now are the pipes fed, letting the blocked download complete and the job
                // run drain.
                pipes.forEach(DownloadTest::feed);
            }
            return null;
        });
        assertEquals(View.VISIBLE, paused[0].findViewById(R.id.img_download_start).getVisibility());
        assertEquals(View.GONE, paused[0].findViewById(R.id.img_download_pause).getVisibility());

        // The first tap resumes the paused book and runJobs fetches it; the second tap then finds
        // it downloaded and opens the reader.
        tap(shelf, queued[0]);
        AppHost.runJobs();
        tap(shelf, queued[0]);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(queued[0], ((BookItem) reader.getSerializableExtra(ReaderActivity.EXTRA_CATALOG)).getBookId());
    }

    /** A queued download paused and resumed while another runs is fetched by the same service once that one ends. */
    @Test
    public void downloadResumedWhileAnotherRunsIsFetchedAfterIt() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        List<Path> pipes = piped("dl-b5", "dl-b6");
        open(app, server + "/ipef/dl-e5.ipef");
        IoffLineShelf shelf = open(app, server + "/ipef/dl-e6.ipef");
        Controller db = DBControllerFactory.getDBController(2, app);
        boolean[] resumed = new boolean[1];
        AppHost.runJobs(() -> {
            String[] ids = {id(shelf, 0), id(shelf, 1)};
            int first = db.getBookItemFromBooksTable(ids[0]).getDownloadStatus();
            int second = db.getBookItemFromBooksTable(ids[1]).getDownloadStatus();
            if (!resumed[0] && Math.min(first, second) == BookItem.STATUS_DOWNLOADING && Math.max(first, second) == BookItem.STATUS_WAITING) {
                resumed[0] = true;
                String queued = ids[first == BookItem.STATUS_WAITING ? 0 : 1];
                // A pause followed at once by a resume, both while the other book is still blocked
                // on its pipe.
                tap(shelf, queued);
                tap(shelf, queued);
                pipes.forEach(DownloadTest::feed);
            }
            return null;
        });
        // Both books ending downloaded shows the resumed one was fetched after the running one.
        assertEquals(BookItem.STATUS_DOWNLOADED, (int) db.getBookItemFromBooksTable("dl-b5_7").getDownloadStatus());
        assertEquals(BookItem.STATUS_DOWNLOADED, (int) db.getBookItemFromBooksTable("dl-b6_7").getDownloadStatus());
    }

    /**
     * Entitles the books (each entitlement named as its book with "e" for "b"), their files pipes: the service fetches
     * one book at a time, and it waits at the server until fed.
     */
    private static List<Path> piped(String... books) throws Exception {
        List<Path> pipes = new ArrayList<>();
        for (String id : books) {
            // Turns "dl-b5" into "dl-e5". replace swaps every "b", which these ids contain just
            // once.
            entitle(id.replace("b", "e"), id, false);
            pipes.add(new File(AppHost.SERVER_DATA, "books/" + id + ".epub").toPath());
            // mkfifo makes a named pipe whose reader blocks until a writer opens it. waitFor
            // ensures the pipe exists before the download can open it.
            new ProcessBuilder("mkfifo", pipes.get(pipes.size() - 1).toString()).start().waitFor();
        }
        return pipes;
    }

    /** Hands the book to every download that opens the pipe. */
    private static void feed(Path pipe) {
        // Each Files.write opens the pipe, blocks until a reader opens it, writes the whole epub
        // and closes, so the reader sees end of file. The loop then serves the next reader, such
        // as a retry or resume.
        Thread writer = new Thread(() -> {
            try {
                while (true) {
                    Files.write(pipe, epub());
                }
            } catch (Exception e) {
                // ends with the JVM
            }
        });
        // As a daemon, the endless writer does not keep the JVM alive after the tests.
        writer.setDaemon(true);
        writer.start();
    }

    private static IoffLineShelf open(Application app, String ipef) throws Exception {
        // setClass routes the VIEW intent explicitly to SplashScreen, which receives the IPEF URL.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(ipef)).setClass(app, SplashScreen.class);
        Robolectric.buildActivity(SplashScreen.class, view).setup();
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        // Runs the tasks posted to the main looper, so the shelf has settled before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return shelf;
    }

    private static void tap(IoffLineShelf shelf) {
        // Taps the book at the first adapter position.
        tap(shelf, id(shelf, 0));
    }

    private static void tap(IoffLineShelf shelf, String id) {
        row(shelf, id).findViewById(R.id.bookshelf_item_booktemplate).performClick();
        // Idling the main looper runs the work the click posts before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String id(IoffLineShelf shelf, int position) {
        return ((BookItem) shelf.mIofflineAdapter.getItem(position)).getBookId();
    }

    private static View row(IoffLineShelf shelf, String id) {
        // Any id not at position 0 is taken to be at position 1, so this holds only while the
        // shelf shows at most two books.
        int position = id(shelf, 0).equals(id) ? 0 : 1;
        // A null convertView makes the adapter build a fresh row, so the icons reflect the book's
        // current state.
        return shelf.mIofflineAdapter.getView(position, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_gridview));
    }

    private static void entitle(String id, String book, boolean withFile) throws Exception {
        File data = AppHost.SERVER_DATA;
        // mkdirs does nothing when the directory already exists, so repeated calls across tests
        // are harmless.
        new File(data, "books").mkdirs();
        new File(data, "entitlements").mkdirs();
        if (withFile) {
            Files.write(new File(data, "books/" + book + ".epub").toPath(), epub());
        }
        Files.write(new File(data, "books/" + book + ".properties").toPath(),
                ("title=A Tale\nformat=epub\nfile=" + book + ".epub\n").getBytes());
        // The entitlement runs from yesterday to thirty days ahead, so it is active on the day the
        // test runs.
        Files.write(new File(data, "entitlements/" + id + ".properties").toPath(), ("book=" + book + "\nuser=reader1\nstart="
                + LocalDate.now().minusDays(1) + "\nend=" + LocalDate.now().plusDays(30) + "\ninstitution=inst1\ntype=CP\n").getBytes());
    }

    public static byte[] epub() throws Exception {
        // mimetype is the first entry, with the container pointing at OEBPS/content.opf, whose
        // spine lists the one xhtml page.
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
                        + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>A Tale</dc:title><dc:identifier id=\"uid\">urn:x:1</dc:identifier></metadata>"
                        + "<manifest><item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine><itemref idref=\"c1\"/></spine></package>"},
                {"OEBPS/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Once upon a time.</p></body></html>"}};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip in the try block writes its central directory, which must happen before
        // toByteArray reads the bytes.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }
}
