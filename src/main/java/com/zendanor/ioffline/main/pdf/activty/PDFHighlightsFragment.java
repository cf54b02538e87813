/*
 * Shows the highlight list for one PDF book as a tab of the notebook screen, and moves the reader
 * to a highlight's page when an item is tapped. onCreateView reads the "bookid" argument and loads
 * the book record through the database controller. It also builds the list adapter and stores both
 * the adapter and the header/footer view in static fields, so the static search and refresh
 * methods act on the adapter of the most recently created instance. A tap parses the item's
 * display page number, sets that page on the shared PDF view control, records an analytics event
 * through the notebook activity and finishes the hosting activity. The fade helpers flash a view
 * and then remove it from that view control, and the export click opens a web page built from the
 * book's type and server.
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
import com.zendanor.ioffline.main.pdf.adapter.PDFHighlightsAdapter;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;

public class PDFHighlightsFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so getHeaderFooterView and onResume reach the header/footer built by the last
     * onCreateView of any instance, not necessarily this one.
     */
    private static TabHeaderFooterView mHeaderFooterView;

    /**
     * Static adapter shared by searchHighlights and refreshHighlightList; it stays null until
     * onCreateView first runs, so those static methods must not be called before then.
     */
    private static PDFHighlightsAdapter tronHighlightAdapter;

    private static EpubSelectionListener mEpubSelectionListener;
    private CompleteReaderPDFViewCtrl mPdfViewCtrl;

    /**
     * Path appended to the portal or server address in onClick to form the page that the export
     * button opens.
     */
    private static final String APPEND_EXPORT_HIGHLIGHT_STRING = "/mysettings/epubhighlights";

    Gson gson;

    private BookItem mBookItem;
    private Controller mController;

    private Button mExportButton;

    private Account account;

    public PDFHighlightsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_hilitelist, container,
                false);
        mHeaderFooterView = new TabHeaderFooterView(rootView);
        ListView listView = (ListView) rootView.findViewById(R.id.hlist);
        String bookId = getArguments().getString("bookid");

        // Takes the view control held by the reader activity; it may be null, which the item click
        // checks before changing the page.
        mPdfViewCtrl = SoldeBexReaderActivity.getInstance();

        mController = (PDFController) DBControllerFactory.getDBController(1, getActivity());
        mBookItem = mController.getBookItemFromBooksTable(bookId);

        mExportButton = (Button) rootView.findViewById(R.id.export_notes_highlights);
        mExportButton.setOnClickListener(this);

        mExportButton.setVisibility(View.GONE);

        tronHighlightAdapter = new PDFHighlightsAdapter(getActivity(), bookId);
        tronHighlightAdapter.initializeHeaderFooterView();
        listView.setAdapter(tronHighlightAdapter);
        // Loads the list right after the adapter is attached; this static call goes through
        // tronHighlightAdapter, which was assigned just above.
        refreshHighlightList();
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                EpubSelectionItem item = (EpubSelectionItem) parent.getAdapter().getItem(position);
                if (mPdfViewCtrl != null && item != null) {
                    // The display page number must be a plain integer string, such as "12", or
                    // parseInt throws; the parsed value is passed unchanged as the page to show.
                    int highlightResultPageNum = Integer.parseInt(item.getPageDisplayNo());
                    item.getSelectionRange();
                    mPdfViewCtrl.setCurrentPage(highlightResultPageNum);

                    // Logs the tap with the highlight's display text under the "highlights"
                    // attribute before the screen closes, so the reader is left showing the chosen
                    // page.
                    PDFNotebookActivity.NoteBookActivityEvents("highlightListItemClick", "highlights", item.getSelectionDisplayText());
                    //Reader Activity finish once clicked highlight item of PDF Highlight List
                    getActivity().finish();
                } else {
                    System.out.println("tronHighlightAdapter is null");
                }
            }

        });
        return rootView;
    }

    /**
     * Stores the listener in a static field shared by all instances; the notebook activity's own
     * setter calls this.
     */
    public static void setEpubSelectionListener(
            EpubSelectionListener epubSelectionListener) {
        mEpubSelectionListener = epubSelectionListener;
    }

    public static TabHeaderFooterView getHeaderFooterView() {
        return mHeaderFooterView;
    }

    public static void searchHighlights(String searchStr) {
        tronHighlightAdapter.searchHighlights(searchStr);
    }

    public static void refreshHighlightList() {
        tronHighlightAdapter.refreshHighlightList();
    }

    /**
     * Builds a bare view filled with the annotation flashing colour; no size or layout parameters
     * are set here.
     */
    public static View createFlashingView(Context ctx)
    {
        View flashingView = new View(ctx);
        flashingView.setBackgroundColor(ctx.getResources().getColor(R.color.annotation_flashing_box));
        return flashingView;
    }

    // Fading animation
    public static Animator createAlphaAnimator(View flashingBox, Animator.AnimatorListener listener)
    {
        // Returns null for a null view, so callers must check the result before starting it.
        if (flashingBox == null)
            return null;
        // The five alpha keyframes are spread evenly over the duration, so with 1500 ms each step
        // takes 375 ms: fade in to 1.0, dip to 0.4, back to 1.0, then out to 0.
        ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(flashingBox, "alpha", /*start*/0.0f, /*max*/1.0f, 0.4f, 1.0f, /*end*/0.0f);
        fadeAnimator.setDuration(1500); //ms
        fadeAnimator.setEvaluator(new FloatEvaluator());
        if (listener != null)
            fadeAnimator.addListener(listener);
        return fadeAnimator;
    }


    private void animateView(final View view)
    {
        // Below API level 11 the view-animation path chains a 1500 ms fade-in into a 1500 ms
        // fade-out, 3000 ms in all; newer versions use the keyframe animator, which does the whole
        // flash in 1500 ms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
            final AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
            fadeInAnim.setDuration(1500);
            fadeOutAnim.setDuration(1500);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation arg0)
                {
                    view.startAnimation(fadeOutAnim);
                }

                public void onAnimationRepeat(Animation arg0)
                {
                }

                public void onAnimationStart(Animation arg0)
                {
                }
            });
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation arg0)
                {
                    if (mPdfViewCtrl != null)
                        mPdfViewCtrl.removeView(view);

                }

                public void onAnimationRepeat(Animation arg0)
                {
                }

                public void onAnimationStart(Animation arg0)
                {
                }
            });
            view.startAnimation(fadeInAnim);
        }
        else
        {
            final Animator alphaAnimator = createAlphaAnimator(view, new Animator.AnimatorListener()
            {
                public void onAnimationCancel(Animator animation)
                {

                }

                public void onAnimationEnd(Animator animation)
                {
                    // Removes the flashing view from the view control once the fade ends, so it
                    // does not stay drawn over the page.
                    mPdfViewCtrl.removeView(view);
                }

                public void onAnimationRepeat(Animator animation)
                {

                }

                public void onAnimationStart(Animator animation)
                {

                }
            });

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaAnimator);
            animatorSet.start();
        }
    }

    @Override
    public void onResume() {

        mHeaderFooterView.BookmarkCheck(true);
        super.onResume();

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.export_notes_highlights) {
            // Only book types 12, 11 and 16 trigger the sync call with code 22; for any other type
            // url also stays null below.
            if (mBookItem.getBookType().intValue() == 12 || mBookItem.getBookType().intValue() == 11 || mBookItem.getBookType().intValue() == 16) {
                BookstoreClient.getInstance(getActivity()).syncOfflineServices(mBookItem, 22);
            }
            String url = null;
            if (mBookItem.getBookType().intValue() == 12) {
                url = account.getPortalUrl() + APPEND_EXPORT_HIGHLIGHT_STRING;
            } else if (mBookItem.getBookType().intValue() == 11 || mBookItem.getBookType().intValue() == 16) {
                url = "http://" + mBookItem.getServerUrl() + APPEND_EXPORT_HIGHLIGHT_STRING;
            }

            // The URL is opened with an ACTION_VIEW intent only when it matches the platform
            // web-URL pattern; otherwise a long toast is shown instead.
            if (Patterns.WEB_URL.matcher(url).matches()) {
                Uri uri = Uri.parse(url);
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                Toast.makeText(getContext(), "Invalid URL", Toast.LENGTH_LONG).show();
            }
        }
    }
}
