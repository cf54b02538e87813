/*
 * Checks that a book opened from another app lands on the shelf only once. An EPUB built here as a
 * zip and a small PDF go into the app's external Downloads folder, and each is delivered to
 * SplashScreen by a VIEW intent. The EPUB arrives as a file: URI. The PDF arrives as a content:
 * URI, which Robolectric's content resolver answers with a display-name cursor and a stream of the
 * file. open starts the splash screen, waits for the serial executor, then starts the shelf and
 * returns its screen text, and a second round with the same two URIs must leave the count at two.
 */
package com.zendanor.ioffline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

/** Open-with: a PDF or EPUB handed to the launcher by a VIEW intent lands on the shelf, once. */
@RunWith(RobolectricTestRunner.class)
public class OpenWithTest {

    @Test
    public void sideLoadedEpubAndPdfShowOnShelfOnce() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File epub = new File(dir, "Tale One.epub");
        // Each pair is a zip entry name and its text. mimetype comes first as EPUB requires, the
        // container points at OEBPS/content.opf, and the package lists one chapter in its spine.
        String[][] entries = {{"mimetype", "application/epub+zip"},
            {"META-INF/container.xml", "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>"},
            {"OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata"
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Tale One</dc:title></metadata><manifest>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>"},
            {"OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Once.</p></body></html>"}};
        // try-with-resources closes the stream, which writes the zip's central directory; without
        // the close the file would not read as a zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        File pdf = new File(dir, "Report Two.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));

        // a file manager hands over a file: URI, a mail app a content: URI of its own provider (answered here)
        Uri epubUri = Uri.fromFile(epub);
        Uri pdfUri = Uri.parse("content://com.example.mail.attachments/7");
        // The cursor answers the provider query with one DISPLAY_NAME row, "Report Two.pdf", the
        // only name this content: URI offers.
        RoboCursor name = new RoboCursor();
        name.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        name.setResults(new Object[][] {{pdf.getName()}});
        shadowOf(app.getContentResolver()).setCursor(pdfUri, name);
        // Each open of the URI gets a fresh stream of the file. The IOException is wrapped because
        // the supplier cannot throw a checked exception.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(pdfUri, () -> {
            try {
                return new FileInputStream(pdf);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        String shelf = open(app, epubUri, "application/epub+zip");
        assertTrue(shelf, shelf.contains("Tale_One\n") && shelf.contains("ALL BOOKS(1)"));
        assertTrue(new File(app.getExternalFilesDir(null), "ebooks/bookstorage/sd@Tale_One.epub").isFile());
        shelf = open(app, pdfUri, "application/pdf");
        // The PDF from the content: URI keeps its space as "Report Two", and the count rises to
        // two.
        assertTrue(shelf, shelf.contains("Tale_One\n") && shelf.contains("Report Two\n") && shelf.contains("ALL BOOKS(2)"));

        // The same EPUB a second time is turned away with a toast instead of being added again.
        open(app, epubUri, "application/epub+zip");
        assertEquals("BookEntry is available in shelf", ShadowToast.getTextOfLatestToast());
        shelf = open(app, pdfUri, "application/pdf");
        assertTrue(shelf, shelf.contains("ALL BOOKS(2)"));
        // An equal first and last index means the title occurs at most once in the screen text.
        assertEquals(shelf.indexOf("Tale_One\n"), shelf.lastIndexOf("Tale_One\n"));
        assertEquals(shelf.indexOf("Report Two\n"), shelf.lastIndexOf("Report Two\n"));
    }

    /** Opens the URI as Android delivers it to the app's VIEW filter; returns what the shelf then shows. */
    private static String open(Application app, Uri uri, String type) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        // Resolving through the package manager checks that the manifest's VIEW filter for this
        // type leads to SplashScreen.
        assertEquals(SplashScreen.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The intent is given its class so Robolectric can build the splash screen with it, while
        // its data and type stay as delivered.
        Robolectric.buildActivity(SplashScreen.class, view.setClass(app, SplashScreen.class)).setup();
        Intent next = AppHost.nextStarted();
        // The splash screen forwards to the shelf, whose intent is taken here and started after
        // the wait.
        assertEquals(IoffLineShelf.class.getName(), next.getComponent().getClassName());
        // a content: copy runs on the serial executor (DownloadAttachment): wait for it
        CountDownLatch copied = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this countdown runs only after
        // any copy queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(copied::countDown);
        copied.await();
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, next).setup().get();
        // Idling lets the shelf's posted work finish before its screen text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = AppHost.screen(shelf);
        // Printed so that a failing check can be read against what the shelf actually showed.
        System.out.println("== IoffLineShelf shows:\n" + shown);
        return shown;
    }
}
