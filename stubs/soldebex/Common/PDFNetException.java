// Stand-in for the PDF viewer SDK (not served): its checked error.
package soldebex.Common;

/** Error raised by the PDF SDK. */
public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }
}
