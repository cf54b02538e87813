// Stand-in for the PDF viewer SDK (not served): an entry of a document's outline, read by Apache PDFBox.
package soldebex.PDF;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import soldebex.Common.PDFNetException;

/** An outline entry; past the last entry of a level it is no longer valid. */
public class Bookmark {

    private final PDFDoc doc;
    private final PDOutlineItem item;

    Bookmark(PDFDoc doc, PDOutlineItem item) {
        this.doc = doc;
        this.item = item;
    }

    public boolean isValid() {
        return item != null;
    }

    public String getTitle() {
        return item.getTitle();
    }

    public Bookmark getNext() {
        return new Bookmark(doc, item.getNextSibling());
    }

    public Bookmark getFirstChild() {
        return new Bookmark(doc, item.getFirstChild());
    }

    /** The page the entry leads to (index 0 when it leads to none). */
    public Page getPage() throws PDFNetException {
        try {
            return new Page(doc, doc.pdf().getPages().indexOf(item.findDestinationPage(doc.pdf())) + 1);
        } catch (IOException e) {
            throw new PDFNetException("Cannot read the outline: " + e.getMessage());
        }
    }
}
