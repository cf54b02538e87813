/*
 * Displays the target of a footnote link in a WebView. onCreate splits the link into file and
 * anchor, resolves the file next to the chapter and loads its content as read by
 * EPUB3Reader.readPage. Once loaded, a small script scrolls to the anchor, and the caller's note
 * number becomes the title.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.ioffline.sdk.BookstoreClient;

import java.io.File;

/**
 * Shows the EPUB3 footnote a note reference points to, scrolled to the note, over the reader.
 */
public class PopupNotesEpub3Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// notePath is the reference's href, relative to the chapter file in internalPath; a bare
		// "#id" points into the chapter itself.
		String href = getIntent().getStringExtra("notePath");
		String chapterPath = getIntent().getStringExtra("internalPath");
		setTitle(getIntent().getStringExtra("noteNumber"));

		String anchor = null;
		// For "notes.xhtml#n3" the file part becomes "notes.xhtml" and the anchor "n3"; "#n3"
		// leaves an empty file part, and a link without '#' loads with no scrolling.
		int hashIndex = href.indexOf('#');
		if (hashIndex >= 0) {
			anchor = href.substring(hashIndex + 1);
			href = href.substring(0, hashIndex);
		}
		File chapterFile = new File(chapterPath);
		// An empty file part means the chapter itself; otherwise the file is resolved against the
		// chapter's directory.
		File noteFile = href.length() == 0 ? chapterFile : new File(chapterFile.getParentFile(), href);
		String url = Uri.fromFile(noteFile).toString();

		WebView webView = new WebView(this);
		// JavaScript must be on for the scroll script injected after loading.
		webView.getSettings().setJavaScriptEnabled(true);
		final String noteAnchor = anchor;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				// The script runs only after loading, once the element can exist; single quotes
				// are escaped so the id stays inside the string literal.
				if (noteAnchor != null) {
					view.loadUrl("javascript:var n=document.getElementById('" + noteAnchor.replace("'", "\\'")
							+ "');if(n){n.scrollIntoView();}");
				}
			}
		});
		setContentView(webView);
		// The note's own URL is the base, so relative links in the note resolve next to the note
		// file; the content is passed as XHTML.
		webView.loadDataWithBaseURL(url,
				EPUB3Reader.readPage(this, BookstoreClient.getInstance(this).getEPUBManager(), url),
				"application/xhtml+xml", "utf-8", null);
	}
}
