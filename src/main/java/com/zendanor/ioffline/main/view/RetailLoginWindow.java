/*
 * Full-screen dialog that inflates the retail login layout and passes all form behaviour to a
 * RetailLoginUIHelper built in its constructor. Callers set the account first and then call
 * updateviews to fill the form.
 */
package com.zendanor.ioffline.main.view;

import android.app.Dialog;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.main.activity.IoffLineShelf;

public class RetailLoginWindow extends Dialog {

    private com.zendanor.ioffline.main.view.RetailLoginUIHelper mLoginUIHelper;
    private IoffLineShelf context;

    public RetailLoginWindow(final IoffLineShelf ctx) {
        super(ctx, R.style.store_full_screen_dialog);
        setContentView(R.layout.ipc_retail_dialog);
        context = ctx;
        mLoginUIHelper = new com.zendanor.ioffline.main.view.RetailLoginUIHelper(this, context);

    }

    public void setPublisherAccount(final Account account) {
        mLoginUIHelper.setPublisherAccount(account);
    }

    public void updateviews() {

        mLoginUIHelper.updateviews(context);
    }

}
