// Stand-in for the PDF viewer SDK (not served): a view holding a document and its current page; renders nothing.
package com.soldebex.pdfnet.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import soldebex.Common.PDFNetException;
import soldebex.PDF.PDFDoc;

/** PDF viewer view: shows one page of its document at a time. */
public class CompleteReaderPDFViewCtrl extends FrameLayout {

    private PDFDoc doc;
    private int currentPage = 1;

    public CompleteReaderPDFViewCtrl(Context context) {
        super(context);
    }

    public CompleteReaderPDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoc(PDFDoc doc) {
        this.doc = doc;
        currentPage = 1;
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Moves to a page (1-based); false when there is no document or no such page. */
    public boolean setCurrentPage(int pageNum) {
        try {
            if (doc == null || pageNum < 1 || pageNum > doc.getPageCount()) {
                return false;
            }
        } catch (PDFNetException e) {
            return false;
        }
        currentPage = pageNum;
        return true;
    }
}
