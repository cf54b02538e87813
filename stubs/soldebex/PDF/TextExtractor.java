// Stand-in for the PDF viewer SDK (not served): a page's text, read by Apache PDFBox.
package soldebex.PDF;

import java.io.IOException;

import org.apache.pdfbox.text.PDFTextStripper;

import soldebex.Common.PDFNetException;

/** Reads the text of the page last begun. */
public class TextExtractor {

    private String text = "";

    public void begin(Page page) throws PDFNetException {
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(page.getIndex());
            stripper.setEndPage(page.getIndex());
            text = stripper.getText(page.doc.pdf());
        } catch (IOException e) {
            throw new PDFNetException("Cannot read page " + page.getIndex() + ": " + e.getMessage());
        }
    }

    public String getAsText() {
        return text;
    }
}
