/*
 * Builds a three-page PDF with PDFBox, side-loads it through a VIEW intent, opens it from the
 * shelf into the reader, and drives the reader's contents and search dialogs. Each step builds the
 * activity the previous step started: SplashScreen, IoffLineShelf, SoldeBexMainActivity, then
 * SoldeBexReaderActivity. Page positions are read from the CompleteReaderPDFViewCtrl that the
 * reader exposes through its static getInstance(). rows() flattens a dialog's list into one string
 * so each check is a single comparison.
 */
package com.zendanor.ioffline.main.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;
import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.main.pdf.activty.SoldeBexMainActivity;
import com.zendanor.ioffline.main.pdf.activty.SoldeBexReaderActivity;

import java.io.File;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PDF reading: the reader's table of contents and search, read from the side-loaded file, open their pages. */
@RunWith(RobolectricTestRunner.class)
public class PdfContentsSearchTest {

    @Test
    public void contentsAndSearchOpenTheirPages() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        // The file sits in the app's external Downloads folder, and its file URI is what the VIEW
        // intent hands to SplashScreen.
        File pdf = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Fruit.pdf");
        // Page 1 reads "Preface", page 2 "An apple a day" and page 3 "Apples and pears"; the
        // search assertions below depend on this text.
        writePdf(pdf, "Preface", "An apple a day", "Apples and pears");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        Robolectric.buildActivity(SplashScreen.class, view.setClass(app, SplashScreen.class)).setup();
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The shelf row is found by a title containing "Fruit", matching the file's name.
        PdfReaderTest.row(shelf, "Fruit").performClick();
        Robolectric.buildActivity(SoldeBexMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SoldeBexReaderActivity reader = Robolectric.buildActivity(SoldeBexReaderActivity.class, AppHost.nextStarted())
                .setup().get();
        CompleteReaderPDFViewCtrl pages = SoldeBexReaderActivity.getInstance();

        // Menu item 3 opens the contents dialog, and item 4 below opens the search dialog.
        shadowOf(reader).clickMenuItem(3);
        ListView toc = ShadowDialog.getLatestDialog().findViewById(R.id.toc_list);
        // The outline written by writePdf gives exactly two rows, in outline order.
        assertEquals("Part One|Part Two|", rows(toc, R.id.toc_item_chapter_name));
        // Row 1 is "Part Two", whose destination is doc.getPage(2), the third page, so the viewer
        // must land on page 3.
        shadowOf(toc).performItemClick(1);
        assertEquals(3, pages.getCurrentPage());

        shadowOf(reader).clickMenuItem(4);
        Dialog search = ShadowDialog.getLatestDialog();
        ListView results = search.findViewById(R.id.search_list);
        // With no term entered, the search must show the valid_search_term toast and leave the
        // results list without an adapter.
        search.findViewById(R.id.search_button).performClick();
        assertEquals(app.getString(R.string.valid_search_term), ShadowToast.getTextOfLatestToast());
        assertNull(results.getAdapter());
        ((EditText) search.findViewById(R.id.search_edit)).setText("cherry");
        search.findViewById(R.id.search_button).performClick();
        // "cherry" occurs on no page, so the list has no rows and the no_result text is shown.
        assertEquals("", rows(results, R.id.search_result_page));
        TextView none = search.findViewById(R.id.search_result);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(app.getString(R.string.no_result), none.getText().toString());
        ((EditText) search.findViewById(R.id.search_edit)).setText("apple");
        search.findViewById(R.id.search_button).performClick();
        // "apple" matches page 2 and, ignoring case, "Apples" on page 3, once each; the no-result
        // text is hidden again.
        assertEquals("Page 2 (1)|Page 3 (1)|", rows(results, R.id.search_result_page));
        assertEquals(View.GONE, none.getVisibility());
        // Tapping the first result, page 2, must move the viewer to that page.
        shadowOf(results).performItemClick(0);
        assertEquals(2, pages.getCurrentPage());
    }

    /** One line of text a page; the outline leads to pages 2 and 3. */
    private static void writePdf(File file, String... texts) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (String text : texts) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    // PDF user space is measured in points, so the text starts one inch from the
                    // left and 700 points up from the bottom.
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            // Outline item i targets page index i + 1, so "Part One" leads to the second page and
            // "Part Two" to the third.
            String[] titles = {"Part One", "Part Two"};
            for (int i = 0; i < titles.length; i++) {
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle(titles[i]);
                item.setDestination(doc.getPage(i + 1));
                outline.addLast(item);
            }
            // uncompressed: the SDK stand-in counts the file's page objects
            doc.save(file, CompressParameters.NO_COMPRESSION);
        }
    }

    /**
     * Joins each row's textId text, each followed by '|'. A list with no adapter, or with no rows,
     * gives the empty string.
     */
    private static String rows(ListView list, int textId) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText()).append('|');
        }
        return out.toString();
    }
}
