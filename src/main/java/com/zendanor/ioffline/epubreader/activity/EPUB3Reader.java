/*
 * Shows one spine item per page. onCreate loads the key and iv into the shared EPUBManager, picks
 * the start page, links the web view and both scroll views back to this activity, starts
 * text-to-speech and loads the first page. loadPage keeps the manager's chapter state in step with
 * pageIndex and loads the decrypted page with its own URL as the base. The views and page script
 * call back through the public methods for page turns, zoom, size reports, links and spoken words,
 * and pageIndex is the single current-page state they all change.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.view.web.CustomEpub3WebView;
import com.zendanor.ioffline.commons.view.web.Epub3JavaScriptInterface;
import com.zendanor.ioffline.commons.view.web.Epub3TOCAdapter;
import com.zendanor.ioffline.commons.view.web.Epub3TOCItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reader for fixed-layout EPUB3 books: one page per screen in a web view that can be zoomed and
 * panned, turned by swipes reported from the page script.
 */
public class EPUB3Reader extends FragmentActivity implements TextToSpeech.OnInitListener {

	/**
	 * Shared through BookstoreClient; loadPage sets its chapter index, opf id and TOC item to the
	 * current page.
	 */
	private EPUBManager manager;
	private List<Itemref> spineList;
	/**
	 * Index into spineList; every change is followed by loadPage.
	 */
	private int pageIndex;
	private CustomEpub3WebView mWebView;
	private CustomHScrollView mHScrollView;
	private CustomScrollView mVScrollView;
	/**
	 * Cleared on every page load; the views set it through the setter once they have measured the
	 * page.
	 */
	private boolean dimensionsCalculated;
	private boolean zoomed;
	private TextToSpeech tts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub3_reader);
		manager = BookstoreClient.getInstance(this).getEPUBManager();
		// The key and iv must be set before any page is decrypted; readPage reads them back for
		// account "0" books.
		manager.setKeyString(getIntent().getStringExtra("key_string"));
		manager.setIvString(getIntent().getStringExtra("iv_string"));
		spineList = manager.getSpineList();
		// Caps the start page at the last spine item: index 40 with 30 items gives 29.
		pageIndex = Math.min(getIntent().getIntExtra(ReaderConstants.BUNDLE_CHAPTER_INDEX, 0), spineList.size() - 1);

		mWebView = (CustomEpub3WebView) findViewById(R.id.epub3_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setEpub3Reader(this);
		mHScrollView = (CustomHScrollView) findViewById(R.id.epub3_hscroll);
		mHScrollView.setEpub3Reader(this);
		mVScrollView = (CustomScrollView) findViewById(R.id.epub3_vscroll);
		mVScrollView.setEpub3Reader(this);
		// The engine starts asynchronously, and onInit ignores the status it reports.
		tts = new TextToSpeech(this, this);
		loadPage();
	}

	/**
	 * The page read last is stored as the book's chapter, as the reflowable reader stores it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saved under the book id as "page@0@0@0", so page 7 is stored as "7@0@0@0"; apply writes
		// in the background.
		getSharedPreferences(ReaderConstants.EPUB_BOOK_SETTING, Context.MODE_PRIVATE).edit()
				.putString(manager.getShelfItem().getBookId(), pageIndex + "@0@0@0").apply();
	}

	@Override
	protected void onDestroy() {
		// Shutting the engine down before super releases it while the activity is still intact.
		tts.shutdown();
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.epub3_reader, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.epub3_toc) {
			showToc();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The book's table of contents, an entry a page with its thumbnail (the loading picture until
	 * one is cached) and the page shown marked; a pick opens that page.
	 */
	private void showToc() {
		// A null list of items gives an empty TOC instead of a crash.
		final List<TOCItem> toc = manager.getItems() != null ? manager.getItems() : new ArrayList<TOCItem>();
		ArrayList<Epub3TOCItem> rows = new ArrayList<Epub3TOCItem>();
		int current = 0;
		for (int i = 0; i < toc.size(); i++) {
			Epub3TOCItem row = new Epub3TOCItem();
			row.setId(i);
			row.setLeftTitle(toc.get(i).getTitle());
			row.setLeftImagePath(manager.getFileSystemURL(toc.get(i)));
			rows.add(row);
			// Matches by reference, so only a spine item that is the same object as the current
			// one marks its row; with no match, row 0 is marked.
			if (manager.getSpineItemFromToc(toc.get(i)) == spineList.get(pageIndex)) {
				current = i;
			}
		}
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.toc);
		ListView list = (ListView) dialog.findViewById(R.id.toc_list);
		Epub3TOCAdapter adapter = new Epub3TOCAdapter(this, R.layout.epub3_toc_item, rows, true);
		adapter.setCurrentPageIndex(current);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// indexOf matches with equals; an entry whose spine item is not in the list gives
				// -1, and the pick is ignored.
				int index = spineList.indexOf(manager.getSpineItemFromToc(toc.get(position)));
				if (index >= 0) {
					pageIndex = index;
					loadPage();
				}
			}
		});
		dialog.show();
	}

	private void loadPage() {
		Itemref item = spineList.get(pageIndex);
		manager.setChapterindex(pageIndex);
		manager.setOpfId(item.getIdref());
		manager.setTocItem(item);
		// Cleared so the new page's size is measured again.
		dimensionsCalculated = false;
		String url = manager.getCompleteChapterUrl(item);
		// The page URL as base lets relative images and styles in the decrypted markup resolve.
		mWebView.loadDataWithBaseURL(url, readPage(this, manager, url), "application/xhtml+xml", "utf-8", null);
	}

	/**
	 * Decrypts a page of the open book with the key of its kind: the shelf key and IV for account
	 * "0", the stored random key for retail books, the book's generated key for the others. Content
	 * provider books are not encrypted this way and give null.
	 */
	public static String readPage(Context context, EPUBManager manager, String url) {
		BookItem book = manager.getShelfItem();
		Security security = SecurityProvider.getSecurityModule(context, 0);
		// Account "0" books use the key and iv passed to this activity.
		if (book.getAccountId().equals(Integer.toString(0))) {
			return DecryptionTool.decryptEpubBookPage(url, manager.getKeyString(), manager.getIvString(), context);
		} else if (Utility.isRetailUserBook(book)) {
			return DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, context,
					security.decryptRandomKey(book.getEncKey()));
		} else if (!Utility.isCPBook(book)) {
			return DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, context,
					security.generateRandomUUIDForBookContent(book));
		}
		return null;
	}

	/**
	 * In landscape each page gets half the screen width, as one half of a spread.
	 */
	public boolean isSpread() {
		// Reads the current configuration, so the answer changes after a rotation.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isDimesnionsCalculated() {
		return dimensionsCalculated;
	}

	public void setDimesnionsCalculated(boolean dimensionsCalculated) {
		this.dimensionsCalculated = dimensionsCalculated;
	}

	public void loadJavascript(WebView view, String javascript) {
		Epub3JavaScriptInterface.loadJavascript(javascript, view);
	}

	public boolean getZoomedState() {
		return zoomed;
	}

	/**
	 * Zooming in scales the page by the given factor and lets the scroll views pan it; zooming out
	 * lays the page out again at its normal size.
	 */
	public void zoomReader(boolean zoom, String fileExt, int width, int height, String scale) {
		// The flag is set before the reload, so getZoomedState already reports the new state while
		// it runs.
		zoomed = zoom;
		mWebView.setZoomEnabled(zoom);
		mHScrollView.setZoomEnabled(zoom);
		mVScrollView.setZoomEnabled(zoom);
		if (zoom) {
			// Each argument goes in as a quoted JavaScript string: "xhtml", 800, 600 and "1.5"
			// give getWebViewDimension('xhtml', '800', '600', '1.5').
			loadJavascript(mWebView, "getWebViewDimension('" + fileExt + "', '" + width + "', '" + height + "', '" + scale + "')");
		} else {
			// A full reload restores the normal layout and also clears dimensionsCalculated.
			loadPage();
		}
	}

	/**
	 * Sizes the web view to the page content, so the scroll views can pan a zoomed page. The
	 * density comes multiplied by 100.
	 */
	public void setWebviewWidthAndHeight(final int contentWidth, final int webviewHeight, final int density) {
		// Callers may be off the UI thread, and layout changes must run on it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params = mWebView.getLayoutParams();
				// Multiplying before dividing keeps precision: width 800 at density 150 gives
				// 800*150/100 = 1200 px.
				params.width = contentWidth * density / 100;
				params.height = webviewHeight * density / 100;
				mWebView.setLayoutParams(params);
			}
		});
	}

	public void startAudioForSelectedWord(String selectedWord, String deviceLanguage) {
		// The locale is built from the given language code, such as "en".
		tts.setLanguage(new Locale(deviceLanguage));
		// QUEUE_FLUSH cuts off any speech still playing.
		tts.speak(selectedWord, TextToSpeech.QUEUE_FLUSH, null);
	}

	public void animateNextPageTurn() {
		// On the last page nothing happens.
		if (pageIndex + 1 < spineList.size()) {
			// -1 slides the current page out to the left, and the next page comes in from the
			// right.
			turnPage(pageIndex + 1, -1);
		}
	}

	public void animatePreviousPageTurn() {
		if (pageIndex > 0) {
			// 1 slides the page out to the right, and the previous page comes in from the left.
			turnPage(pageIndex - 1, 1);
		}
	}

	/**
	 * Slides the page out towards direction (-1 left, 1 right), loads the new page and slides it
	 * in from the other side. Page script callbacks arrive off the UI thread.
	 */
	private void turnPage(final int newIndex, final int direction) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The width is read once and used for both slides.
				final float width = mWebView.getWidth();
				ObjectAnimator moveOut = ObjectAnimator.ofFloat(mWebView, "translationX", 0, direction * width);
				moveOut.setDuration(200);
				moveOut.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The index changes only after the slide-out ends, so until then pageIndex
						// still refers to the old page.
						pageIndex = newIndex;
						loadPage();
						// The new page starts at the opposite edge: with direction -1 it moves
						// from +width to 0.
						ObjectAnimator.ofFloat(mWebView, "translationX", -direction * width, 0).setDuration(200).start();
					}
				});
				moveOut.start();
			}
		});
	}

	/**
	 * A link inside the book opens the page it points to.
	 */
	public void loadLinkedPage(String url) {
		// ".../OEBPS/page5.xhtml#fig2" gives "page5.xhtml"; the fragment is dropped, so the page
		// opens at its top.
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		if (fileName.contains("#")) {
			fileName = fileName.substring(0, fileName.indexOf('#'));
		}
		Itemref item = manager.getSpineforAnchorLink(fileName);
		// Links to files that are not in the spine are ignored.
		if (item != null && spineList.indexOf(item) >= 0) {
			pageIndex = spineList.indexOf(item);
			loadPage();
		}
	}

	public void loadUrlOnBrowser(String url) {
		// ACTION_VIEW hands the URL to whichever app handles it; startActivity throws if no app
		// can.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
