/*
 * WebViewClient that decides where navigations go and runs a blocking progress dialog while a page
 * loads. Links that are not http, https or www stay in the WebView; the others open in an external
 * activity. Each page start launches a PageLoadTask that polls the view's progress until it
 * reaches 100. Each page finish injects the JavaScriptInterface functions, and after an in-view
 * navigation it also calls gotoLast.
 */
package com.zendanor.client.android.commons.view.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CustomWebViewClient extends WebViewClient {

	private Context context;
	private CustomWebView customWebView;
	/**
	 * Set when a link is loaded inside the view, and cleared by the next onPageFinished once
	 * gotoLast has run.
	 */
	private boolean isnewpage;
	public CustomWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://") &&   !url.startsWith("www")) {
        	view.loadUrl(url);
    		isnewpage=true;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            context.startActivity(intent);
        }
        Log.i("URL", "Load Url Name::" + url);
        // Always returning true tells the WebView not to load the URL itself. Every navigation is
        // therefore handled only by the branches above.
        return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The view must be stored before the task is created, because PageLoadTask copies
		// customWebView into its final field when it is constructed.
		customWebView = (CustomWebView) view;
		super.onPageStarted(view, url, favicon);
		new PageLoadTask().execute();
		
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		customWebView = (CustomWebView) view;

	// Injection comes first so that gotoLast is defined in the new page before the
	// javascript:gotoLast() call below uses it.
	customWebView.getJavaScriptInterface().injectJavascript();
	if(isnewpage == true) {
		customWebView
		.loadUrl("javascript:gotoLast()");
	isnewpage=false;
	}
		
	

		super.onPageFinished(view, url);
	}

	private class PageLoadTask extends AsyncTask<Void, Void, Void> {
		private int mProgressStatus = 0;
		/**
		 * Built when the task is constructed, on the thread running onPageStarted, and shown in
		 * onPreExecute. Because it cannot be cancelled, the user cannot dismiss it; only
		 * onPostExecute or onCancelled close it.
		 */
		private final ProgressDialog dialog = new ProgressDialog(context);
		private final CustomWebView webView = customWebView;
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// WebView.getProgress runs from 0 to 100, so the loop ends once the page reports
				// complete. Any exception ends it early without a message, and onPostExecute still
				// dismisses the dialog.
				while (mProgressStatus < 100) {
					FutureTask<Integer> progressTask = new FutureTask<Integer>(new Callable<Integer>() {
						@Override
						public Integer call() {
							return webView.getProgress();
						}
					});
					// WebView methods have to run on the main thread. The progress read is posted
					// there as a FutureTask, and get() blocks this background thread until the
					// main looper has run it.
					mainHandler.post(progressTask);
					mProgressStatus = progressTask.get();
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			 if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

}
