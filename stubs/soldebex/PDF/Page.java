// Stand-in for the PDF viewer SDK (not served): a page of a document, by its number.
package soldebex.PDF;

/** One page of a PDFDoc; its index is 1-based (0: no page). */
public class Page {

    final PDFDoc doc;
    private final int index;

    Page(PDFDoc doc, int index) {
        this.doc = doc;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
