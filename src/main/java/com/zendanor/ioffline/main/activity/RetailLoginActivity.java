/*
 * Shows a publisher login screen for one stored account and hands the result back to the screen
 * that started it. The account id arrives in the ACCOUNTID extra and is looked up through database
 * controller 2, then given to RetailLoginUIHelper, which builds the views. doLogin and
 * onLoginStart pass their work to IoffLineShelf. onLoginFinish sends the same account id back as
 * the RESULT_OK result.
 */
package com.zendanor.ioffline.main.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.view.RetailLoginUIHelper;

/**
 * Full-screen publisher login for the account named by the "ACCOUNTID" extra; finishes with
 * RESULT_OK once the login succeeds.
 */
public class RetailLoginActivity extends AppCompatActivity {

	private RetailLoginUIHelper mLoginUIHelper;
	private Account mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retail_login_activity);
		// The account must be loaded before the helper is created, because setPublisherAccount
		// comes before updateviews draws the screen.
		mAccount = DBControllerFactory.getDBController(2, this).getAccountByAccountId(
				getIntent().getStringExtra("ACCOUNTID"));
		mLoginUIHelper = new RetailLoginUIHelper(this);
		mLoginUIHelper.setPublisherAccount(mAccount);
		mLoginUIHelper.updateviews(this);
	}

	public String doLogin(String userName, String password, Account account) {
		return IoffLineShelf.login(this, userName, password, account);
	}

	public void onLoginStart() {
		IoffLineShelf.onLoginStart();
	}

	public void onLoginFinish() {
		Intent result = new Intent();
		// The id is returned so the caller can tell which account finished logging in.
		result.putExtra("ACCOUNTID", mAccount.getAccountId());
		setResult(RESULT_OK, result);
		finish();
	}
}
