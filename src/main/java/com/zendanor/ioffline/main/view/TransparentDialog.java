/*
 * Progress dialog themed with ProgressDialogTheme that ignores the back button, so it closes only
 * through code.
 */
package com.zendanor.ioffline.main.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.zendanor.ioffline.R;

public class TransparentDialog extends ProgressDialog {

    public TransparentDialog(Context context) {
        super(context, R.style.ProgressDialogTheme);
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }
}
