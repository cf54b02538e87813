// Stand-in for the PDF viewer SDK (not served): its alert helper.
package com.soldebex.pdfnet.util;

import android.app.AlertDialog;
import android.content.Context;

/** Small UI helpers. */
public final class MiscUtils {

    private MiscUtils() {
    }

    public static void showAlertDialog(Context context, int messageId, int titleId) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
