/*
 * Shows a PDF's bookmarks in a tab; tapping one moves the shared viewer from
 * SoldeBexReaderActivity.getInstance() to that page, logs the event and finishes the host
 * activity. The adapter, header/footer view and selection listener are static so static calls such
 * as refreshPDFBookmarksList and getHeaderFooterView reach the instance made by the latest
 * onCreateView, which must run before them. An export button, shown only for book types 12 and 16,
 * starts a sync and opens the export page in a browser. Static helpers build a coloured flashing
 * view and an alpha animator that animateView uses to fade a view and remove it from the viewer.
 */
package com.zendanor.ioffline.main.pdf.activty;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.dbcontroller.PDFController;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionListener;
import com.zendanor.ioffline.epubreader.activity.TabHeaderFooterView;
import com.zendanor.ioffline.main.pdf.adapter.PDFBookmarksfragAdapter;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;

public class PDFBookmarksFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static and replaced on every onCreateView, so getHeaderFooterView returns the header of the
	 * most recently created fragment.
	 */
	private static TabHeaderFooterView mHeaderFooterView;
	private CompleteReaderPDFViewCtrl mPdfViewCtrl;
	/**
	 * Static so refreshPDFBookmarksList can reach it; it stays null until the first onCreateView.
	 */
	private static PDFBookmarksfragAdapter tronbookmarksAdapter;
	private static EpubSelectionListener mEpubSelectionListener;
	Gson gson;
	private BookItem mBookItem;
	private Controller mController;
	private Button mExportButton;
	private Account account;
	private static final String EXPORT_BOOKMARK = "/mysettings/mybookmarks";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_hilitelist, container, false);
		mHeaderFooterView = new TabHeaderFooterView(rootView);
		ListView bookmarkList = (ListView) rootView.findViewById(R.id.hlist);
		// The fragment's arguments must contain "bookid".
		String bookId = getArguments().getString("bookid");
		mPdfViewCtrl = SoldeBexReaderActivity.getInstance();
		// The factory with argument 1 must return a PDFController here, or the cast throws
		// ClassCastException.
		mController = (PDFController) DBControllerFactory.getDBController(1, getActivity());
		mBookItem = mController.getBookItemFromBooksTable(bookId);
		mExportButton = (Button) rootView.findViewById(R.id.export_notes_highlights);
		mExportButton.setOnClickListener(this);
		// The account is loaded only for types 12 and 16; the click handler reads it only for type
		// 12.
		if(mBookItem.getBookType().intValue() == 12 || mBookItem.getBookType().intValue() == 16) {
			mExportButton.setVisibility(View.VISIBLE);
			account = mController.getAccountByAccountId(mBookItem.getAccountId());
		} else {
			mExportButton.setVisibility(View.GONE);
		}
		tronbookmarksAdapter = new PDFBookmarksfragAdapter(getActivity(),bookId);
        tronbookmarksAdapter.initializeHeaderFooterView();
		bookmarkList.setAdapter(tronbookmarksAdapter);
		// Fills the list right away from the freshly created adapter.
		refreshPDFBookmarksList();
		bookmarkList.setClickable(true);
		bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter,
					View view, int position, long selectedId) {
				// The item comes from the list's adapter; its display page number must parse as an
				// integer.
				EpubSelectionItem item = (EpubSelectionItem) adapter.getAdapter().getItem(position);
				if(mPdfViewCtrl != null && item != null) {
					String pageno = item.getPageDisplayNo();
					mPdfViewCtrl.setCurrentPage(Integer.parseInt(pageno));
					// Logs the tap with the item's creation date converted from its timestamp.
					PDFNotebookActivity.NoteBookActivityEvents("bookmarkListItemClick", "createdDate", PDFNotebookActivity.changeTimeStampToDate(item.getSelectionCreationDate()));
					// Finishing the host activity brings the reader, already moved to the page,
					// back into view.
					getActivity().finish();
				} else {
					System.out.println("tronHighlightAdapter is null");
				}
			}
		});
		return rootView;
	}

    public static void setEpubSelectionListener(EpubSelectionListener epubSelectionListener) {
        mEpubSelectionListener = epubSelectionListener;
    }

    public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	public static void refreshPDFBookmarksList() {
        tronbookmarksAdapter.refreshBookmarksFragList();
	}

	/**
	 * Returns a plain view filled with the annotation flashing colour; the caller sizes and adds
	 * it.
	 */
	public static View createFlashingView(Context context) {
        View v = new View(context);
        v.setBackgroundColor(context.getResources().getColor(R.color.annotation_flashing_box));
        return v;
    }

    /**
     * Returns null for a null view; keyframes 0, 1, 0.4, 1, 0 over 1500 ms make the view flash
     * twice and end invisible.
     */
    public static Animator createAlphaAnimator(View v, Animator.AnimatorListener listener) {
        if (v == null) {
            return null;
        }
        ValueAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f, 0.4f, 1.0f, 0.0f);
        animator.setDuration(1500);
        animator.setEvaluator(new FloatEvaluator());
        if (null != listener) {
            animator.addListener(listener);
        }
        return animator;
    }

    private void animateView(final View v) {
        // Before Honeycomb two chained AlphaAnimations run 1500 ms each, 3000 ms in total; later
        // versions use the 1500 ms property animator; both remove the view from the viewer at the
        // end.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final AlphaAnimation fadeInAnimation1 =
                    new AlphaAnimation(0, 1);
            final AlphaAnimation fadeOutAnimation1 =
                    new AlphaAnimation(1, 0);
            fadeInAnimation1.setDuration(1500);
            fadeOutAnimation1.setDuration(1500);
            fadeInAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Fade-out is started from the fade-in's end so the two run one after the
                    // other.
                    v.startAnimation(fadeOutAnimation1);
                }
            });
            fadeOutAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the view when the fade ends stops the flash box from staying on the
                    // page.
                    if (null != mPdfViewCtrl) {
                        mPdfViewCtrl.removeView(v);
                    }
                }
            });
            v.startAnimation(fadeInAnimation1);
        } else {
            Animator alphaAnimator = createAlphaAnimator(v, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mPdfViewCtrl.removeView(v);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

            });

            // Wraps the single animator in a set and starts it immediately.
            final AnimatorSet animator = new AnimatorSet();
            animator.playTogether(alphaAnimator);
            animator.start();
        }
    }
    @Override
    public void onResume() {
        // Calls BookmarkCheck(true) on the shared header view each time this tab resumes.
        mHeaderFooterView.BookmarkCheck(true);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.export_notes_highlights:
                // Types 12, 11 and 16 start an offline services sync (21, the PDF's notes and
                // bookmarks) before the browser opens.
                if(mBookItem.getBookType().intValue() == 12 || mBookItem.getBookType().intValue() == 11 || mBookItem.getBookType().intValue() == 16) {
                    BookstoreClient.getInstance(getActivity()).syncOfflineServices(mBookItem, 21);
                }
                // Stays null for types other than 12, 11 and 16.
                String myHighlightUrl = null;
                if (mBookItem.getBookType().intValue() == 12) {
                    myHighlightUrl = account.getPortalUrl() + EXPORT_BOOKMARK;
                } else if (mBookItem.getBookType().intValue() == 11 || mBookItem.getBookType().intValue() == 16) {
                    myHighlightUrl = "http://" + mBookItem.getServerUrl() + EXPORT_BOOKMARK;
                }
                String urlText = myHighlightUrl;
                // Only a string matching Patterns.WEB_URL opens the browser; anything else shows a
                // toast.
                if(Patterns.WEB_URL.matcher(urlText).matches()) {
                    Uri uri = Uri.parse(urlText);
                    Intent openActivityIntent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(openActivityIntent);
                } else {
                    Toast.makeText(getContext(), "Invalid URL", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
