// Stand-in for the PDF viewer SDK (not served): callback of its file picker.
package com.soldebex.pdfnet.viewer;

import java.io.File;

/** Told which file to open and with which password. */
public interface FilePickerCallbacks {

    void onFileSelected(File file, String password);
}
