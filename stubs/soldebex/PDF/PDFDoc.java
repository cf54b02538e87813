// Stand-in for the PDF viewer SDK (not served): reads a PDF file's header, pages and encryption flag; decrypts nothing.
// Its outline and text are read by Apache PDFBox.
package soldebex.PDF;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;

import soldebex.Common.PDFNetException;

/** A PDF document opened from a file. */
public class PDFDoc {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final ReentrantLock lock = new ReentrantLock();
    private final String filepath;
    private String content;
    private PDDocument pdf;

    public PDFDoc(String filepath) throws PDFNetException {
        this.filepath = filepath;
        try {
            content = new String(Files.readAllBytes(Paths.get(filepath)), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new PDFNetException("Cannot open " + filepath + ": " + e.getMessage());
        }
        int header = content.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new PDFNetException("Not a PDF file: " + filepath);
        }
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public void close() {
        content = null;
        if (pdf != null) {
            try {
                pdf.close();
            } catch (IOException e) {
                // nothing left to read from it
            }
            pdf = null;
        }
    }

    /** The document as PDFBox reads it, loaded on first use. */
    PDDocument pdf() throws PDFNetException {
        if (content == null) {
            throw new PDFNetException("Document is closed");
        }
        if (pdf == null) {
            try {
                pdf = Loader.loadPDF(new File(filepath));
            } catch (IOException e) {
                throw new PDFNetException("Cannot read " + filepath + ": " + e.getMessage());
            }
        }
        return pdf;
    }

    /** The outline's first entry (not valid when the document has no outline). */
    public Bookmark getFirstBookmark() throws PDFNetException {
        PDDocumentOutline outline = pdf().getDocumentCatalog().getDocumentOutline();
        return new Bookmark(this, outline == null ? null : outline.getFirstChild());
    }

    public Page getPage(int pageNum) {
        return new Page(this, pageNum);
    }

    /** True when the document is not encrypted. */
    public boolean initSecurityHandler() {
        return !content.contains("/Encrypt");
    }

    /** The stand-in cannot decrypt, so an encrypted document is refused whatever the password. */
    public boolean initStdSecurityHandler(String password) {
        return initSecurityHandler();
    }

    public int getPageCount() throws PDFNetException {
        if (content == null) {
            throw new PDFNetException("Document is closed");
        }
        int count = 0;
        for (Matcher m = PAGE.matcher(content); m.find(); ) {
            count++;
        }
        return count;
    }
}
