// Stand-in for the PDF viewer SDK (not served): nothing to set up.
package soldebex.PDF;

import android.content.Context;

import soldebex.Common.PDFNetException;

/** SDK start-up; the stand-in needs no resources or licence key. */
public final class PDFNet {

    private PDFNet() {
    }

    public static void initialize(Context context, int resourceId, String licenseKey) throws PDFNetException {
    }
}
