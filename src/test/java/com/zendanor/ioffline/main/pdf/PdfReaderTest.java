/*
 * Covers PDF books from the shelf through to the reader and its notebook. The first test
 * side-loads a file and stores a bookmark and a note directly through Controller. The other two
 * tests go through a server entitlement: openEntitled() writes the book and its entitlement into
 * AppHost.SERVER_DATA, opens an IPEF link, and runs the download job by hand before the second
 * shelf tap. Notebook lists are filled on worker threads, so await(), export() and the store check
 * poll with sleeps and main-looper idles, each bounded to about 30 seconds. row() is shared with
 * PdfContentsSearchTest.
 */
package com.zendanor.ioffline.main.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.activity.TabHeaderFooterView;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.main.pdf.activty.PDFBookmarksFragment;
import com.zendanor.ioffline.main.pdf.activty.PDFNotebookActivity;
import com.zendanor.ioffline.main.pdf.activty.PDFNotesFragment;
import com.zendanor.ioffline.main.pdf.activty.SoldeBexMainActivity;
import com.zendanor.ioffline.main.pdf.activty.SoldeBexReaderActivity;
import com.zendanor.ioffline.sdk.webservice.download.BookDownloadJobIntentService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** PDF reading: a PDF opens from the shelf on its own file; its notes and bookmarks list in the notebook. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

    /**
     * A minimal PDF: a Pages object with Count 3 and three Page objects, with no content streams
     * and no cross-reference table. The reader must report three pages from it, and the entitled
     * tests compare the decrypted file byte for byte against it.
     */
    static final String PDF = "%PDF-1.4\n1 0 obj<</Type /Pages /Count 3>>endobj\n2 0 obj<</Type /Page>>endobj\n"
            + "3 0 obj<</Type /Page>>endobj\n4 0 obj<</Type /Page>>endobj\ntrailer<<>>\n%%EOF\n";

    @Test
    public void pdfFromShelfOpensItsFileAndListsItsBookmarksAndNotes() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        // The space in the file name shows as an underscore in the shelf title, which is why the
        // row is looked up as "Three_Pages".
        File pdf = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Three Pages.pdf");
        Files.write(pdf.toPath(), PDF.getBytes(StandardCharsets.US_ASCII));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        Robolectric.buildActivity(SplashScreen.class, view.setClass(app, SplashScreen.class)).setup();
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        row(shelf, "Three_Pages").performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(SoldeBexMainActivity.class.getName(), main.getComponent().getClassName());
        // The stored path and the book id are read from the extras before SoldeBexMainActivity
        // runs, so the URI check and the store calls below refer to the same book.
        String stored = main.getStringExtra("filepathbsa");
        String bookId = main.getStringExtra("ReaderConstants.BOOK_ID");

        Robolectric.buildActivity(SoldeBexMainActivity.class, main).setup();
        Intent open = AppHost.nextStarted();
        assertEquals(SoldeBexReaderActivity.class.getName(), open.getComponent().getClassName());
        // A side-loaded book reaches the reader as a file URI of the stored path itself, where an
        // entitled book gets a content URI instead.
        assertEquals(Uri.fromFile(new File(stored)), open.getData());
        SoldeBexReaderActivity reader = Robolectric.buildActivity(SoldeBexReaderActivity.class, open).setup().get();
        assertEquals(3, SoldeBexReaderActivity.getInstance().getDoc().getPageCount());

        // a bookmark and a note on page 2, stored as the viewer stores them
        Controller db = DBControllerFactory.getDBController(1, app);
        // selection() is given type 3 for the bookmark and type 2 for the note; both sit on page
        // 2.
        db.addSoldebexBookmark(selection(bookId, 3, null));
        db.addPdfNotesAnnotation(selection(bookId, 2, "Check this"));

        // Menu item 1 of the reader starts PDFNotebookActivity.
        shadowOf(reader).clickMenuItem(1);
        Intent notebookIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PDFNotebookActivity.class.getName(), notebookIntent.getComponent().getClassName());
        PDFNotebookActivity notebook = Robolectric.buildActivity(PDFNotebookActivity.class, notebookIntent).setup().get();
        notebook.getSupportActionBar().setSelectedNavigationItem(2);
        String notes = await(notebook, PDFNotesFragment.class, R.id.notes_list, true);
        // The note row begins with the note text, then "the text" (the display text selection()
        // sets for notes), then its page.
        assertTrue(notes, notes.startsWith("Check this|the text\nPage 2  |  Added on: "));
        String bookmarks = await(notebook, PDFBookmarksFragment.class, R.id.hlist, true);
        // The bookmark row shows only its page and date, because selection() leaves its note and
        // display text null.
        assertTrue(bookmarks, bookmarks.startsWith("Page 2|Added on: "));

        // edit, tick the bookmark, delete: it leaves the list and the store
        TabHeaderFooterView footer = PDFBookmarksFragment.getHeaderFooterView();
        // Edit mode puts B_delete checkboxes on the rows; the first row's box is ticked through a
        // row view built from the adapter, and then delete is pressed.
        footer.mEditbutton.performClick();
        ListView list = listOf(notebook, PDFBookmarksFragment.class, R.id.hlist);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.B_delete)).setChecked(true);
        footer.mDeleteButton.performClick();
        assertEquals("", await(notebook, PDFBookmarksFragment.class, R.id.hlist, false));
        // Polls the store up to 600 times, 50 ms apart, because the list can empty before the
        // worker's delete reaches the database.
        for (int n = 0; n < 600 && !db.getAllActiveSoldebexBookmarksForBook(bookId).isEmpty(); n++) {
            Thread.sleep(50); // the delete runs on the fragment's worker thread
        }
        assertEquals(0, db.getAllActiveSoldebexBookmarksForBook(bookId).size());
    }

    /** A CP PDF from an IPEF entitlement: downloaded, decrypted, checked, then handed over through the FileProvider. */
    @Test
    public void entitledPdfOpensThroughTheFileProvider() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // "cp1" is entitled to "reader1" as type CP; the second shelf tap inside openEntitled() is
        // what starts SoldeBexMainActivity.
        openEntitled(app, server, "cp1", "Cp One", "reader1", "CP");
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(SoldeBexMainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(SoldeBexMainActivity.class, main).setup();
        Intent open = AppHost.nextStarted();
        assertEquals(SoldeBexReaderActivity.class.getName(), open.getComponent().getClassName());
        // An entitled book is handed to the reader as a content URI, not as its file path.
        assertEquals("content", open.getData().getScheme());
        // the decrypted file, read as the viewer reads it (left open: closing its descriptor needs
        // java.io opened to Robolectric, which this JVM does not)
        InputStream in = app.getContentResolver().openInputStream(open.getData());
        // The bytes served through the content URI must equal PDF exactly, so decryption must
        // return the file the server held.
        assertArrayEquals(PDF.getBytes(StandardCharsets.US_ASCII), IOUtils.toByteArray(in));
    }

    /**
     * An institution user's PDF (CP-USER): a new bookmark and a new note, each exported from the notebook, are
     * listed on the export pages from the PDF's own stores (a note with its page).
     */
    @Test
    public void exportedPdfBookmarkAndNoteShowOnTheExportPages() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        openEntitled(app, server, "cu1", "Cu One", "reader2", "CP-USER");
        Intent main = shadowOf(app).getNextStartedActivity();
        String bookId = main.getStringExtra("ReaderConstants.BOOK_ID");
        // syncAnnotations is a private AsyncTask field of SoldeBexMainActivity; it is read by
        // reflection so the test can wait for it to finish.
        AsyncTask<?, ?, ?> opening = ReflectionHelpers.getField(Robolectric.buildActivity(SoldeBexMainActivity.class, main).setup().get(), "syncAnnotations");
        SoldeBexReaderActivity reader = Robolectric.buildActivity(SoldeBexReaderActivity.class, AppHost.nextStarted()).setup().get();
        // Up to 600 rounds of 50 ms, idling the main looper each round so the task's main-thread
        // callbacks can run; the bookmark is added only after this loop ends.
        for (int i = 0; i < 600 && opening.getStatus() != AsyncTask.Status.FINISHED; i++) { // the sync on opening, done
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // a bookmark, then a note on page 2, as the viewer stores them, each exported from its notebook tab
        Controller db = DBControllerFactory.getDBController(1, app);
        EpubSelectionItem bookmark = selection(bookId, 3, null);
        // The page tag "2" is set on top of selection()'s page and becomes the page field in the
        // expected export line.
        bookmark.setPageTag("2");
        db.addSoldebexBookmark(bookmark);
        shadowOf(reader).clickMenuItem(1);
        PDFNotebookActivity notebook = Robolectric.buildActivity(PDFNotebookActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        notebook.getSupportActionBar().setSelectedNavigationItem(2);
        await(notebook, PDFBookmarksFragment.class, R.id.hlist, true);
        // The expected bookmark line starts with the book id and its page tag, separated by " | ".
        assertTrue(export(notebook, PDFBookmarksFragment.class, R.id.hlist, server + "/mysettings/mybookmarks", "cu1 | 2 | "));
        EpubSelectionItem note = selection(bookId, 2, "Check this");
        // The note gets a four-number selection range and page tag 2 before it is stored; its
        // expected line also carries its display text "the text".
        note.setSelectionRange("(10, 20, 30, 40)");
        note.setPageTag("2");
        db.addPdfNotesAnnotation(note);
        assertTrue(export(notebook, PDFNotesFragment.class, R.id.notes_list, server + "/mysettings/epubnotes", "cu1 | 2 | the text"));
    }

    /** A PDF entitled to the user through an IPEF link, downloaded by the app's job service, then tapped on the shelf. */
    private static void openEntitled(Application app, String server, String book, String title, String user, String type) throws Exception {
        // Puts three things in the server data: the PDF under books/, a properties file with its
        // title, format and file name, and an entitlement tying the book to the user, to
        // institution inst1 and to the given type.
        File data = AppHost.SERVER_DATA;
        new File(data, "books").mkdirs();
        new File(data, "entitlements").mkdirs();
        Files.write(new File(data, "books/" + book + ".pdf").toPath(), PDF.getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(data, "books/" + book + ".properties").toPath(), ("title=" + title + "\nformat=pdf\nfile=" + book + ".pdf\n").getBytes());
        Files.write(new File(data, "entitlements/" + book + "-e.properties").toPath(), ("book=" + book + "\nuser=" + user
                + "\nstart=2025-01-01\nend=2099-12-31\ninstitution=inst1\ntype=" + type + "\n").getBytes());
        // A BROWSABLE VIEW intent on the server's /ipef/ path is how the entitlement reaches
        // SplashScreen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server + "/ipef/" + book + "-e.ipef")).addCategory(Intent.CATEGORY_BROWSABLE);
        Robolectric.buildActivity(SplashScreen.class, link.setClass(app, SplashScreen.class)).setup();
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap queues the download; the book opens only on the second tap, after the job
        // has run.
        row(shelf, title).performClick();
        // a device runs the queued download job; Robolectric's JobScheduler keeps it
        ServiceController<BookDownloadJobIntentService> job = Robolectric.buildService(BookDownloadJobIntentService.class).create();
        // onHandleWork is not public, so it is invoked by reflection on the created service with
        // an empty intent, which runs the download on this thread.
        java.lang.reflect.Method work = BookDownloadJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(job.get(), new Intent());
        // Idles the main looper so that work the job posted there runs before the service is
        // destroyed and the shelf is tapped again.
        shadowOf(Looper.getMainLooper()).idle();
        job.destroy();
        row(shelf, title).performClick();
    }

    /** The tab's export tapped: the page it opens, once the sync it started is through, lists the line. */
    private static boolean export(PDFNotebookActivity notebook, Class<?> tab, int listId, String url, String line) throws Exception {
        ((View) listOf(notebook, tab, listId).getParent()).findViewById(R.id.export_notes_highlights).performClick();
        // The tap must start an intent whose data string is exactly url.
        assertEquals(url, shadowOf(notebook.getApplication()).getNextStartedActivity().getDataString());
        // Fetches the page up to 300 times, 100 ms apart, and returns true once the line appears,
        // or false after about 30 seconds.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            try (InputStream in = new URL(url).openStream()) {
                if (new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(line)) {
                    return true;
                }
            }
        }
        return false;
    }

    static View row(IoffLineShelf shelf, String title) {
        // Returns the template view of the first shelf item whose title contains the given text,
        // built through the adapter with the grid as parent; the AssertionError names the title
        // when nothing matches.
        for (int i = 0; i < shelf.mIofflineAdapter.getCount(); i++) {
            if (((BookItem) shelf.mIofflineAdapter.getItem(i)).getBookTitle().contains(title)) {
                return shelf.mIofflineAdapter.getView(i, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_gridview))
                        .findViewById(R.id.bookshelf_item_booktemplate);
            }
        }
        throw new AssertionError(title + " not on the shelf");
    }

    private static ListView listOf(PDFNotebookActivity notebook, Class<?> tab, int listId) {
        // Returns the listId view from the first attached fragment of the given class; the
        // AssertionError names the class when no such fragment is attached.
        for (Fragment fragment : notebook.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(listId);
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    /** The rows of a tab's list (title|detail) once its worker thread has (or has not) filled it. */
    private static String await(PDFNotebookActivity notebook, Class<?> tab, int listId, boolean filled) throws Exception {
        StringBuilder out = new StringBuilder();
        // With filled true, this idles the looper and rebuilds the text up to 600 times, 50 ms
        // apart, until at least one row is present. Each row is written as its title, '|', its
        // creation-date text and a newline, and the last text built is returned, empty on timeout.
        for (int n = 0; n < 600 && (out.length() > 0) != filled; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            out.setLength(0);
            ListView list = listOf(notebook, tab, listId);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                out.append(((TextView) row.findViewById(R.id.B_title)).getText()).append('|')
                        .append(((TextView) row.findViewById(R.id.B_creationdate)).getText()).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Builds a selection with status 1 on page 2, displayed as "2" and created at the current
     * time. A null note leaves the display text null; otherwise the display text is "the text".
     */
    private static EpubSelectionItem selection(String bookId, int type, String note) {
        EpubSelectionItem item = new EpubSelectionItem();
        item.setBookId(bookId);
        item.setSelectionType(type);
        item.setPage(2f);
        item.setPageDisplayNo("2");
        item.setSelectionNotes(note);
        item.setSelectionDisplayText(note == null ? null : "the text");
        item.setSelectionCreationDate(Long.toString(System.currentTimeMillis()));
        item.setStatus(1);
        return item;
    }
}
