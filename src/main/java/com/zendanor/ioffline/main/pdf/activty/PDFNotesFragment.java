/*
 * Shows a book's notes in a list and, when a note is tapped, moves the shared PDF view to that
 * note's page and closes the host activity. For some book types it also offers a button that opens
 * a notes-export web page. The adapter and header/footer view live in static fields, so the static
 * methods searchNotes, refreshNoteList and getHeaderFooterView act on the most recently created
 * view and depend on onCreateView having run first. Helper methods build and animate a flashing
 * overlay that is removed from the PDF view once its fade ends.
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
import android.util.Log;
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
import com.zendanor.ioffline.epubreader.activity.EpubSelectionListener;
import com.zendanor.ioffline.epubreader.activity.TabHeaderFooterView;
import com.zendanor.ioffline.main.pdf.adapter.PDFNotesAdapter;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;

public class PDFNotesFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced on every onCreateView. searchNotes checks it for null, but refreshNoteList needs it
     * already set.
     */
    private static PDFNotesAdapter tronNotesAdapter;
    /**
     * Read in onResume, so it must be assigned by onCreateView before the fragment resumes.
     */
    private static TabHeaderFooterView mHeaderFooterView;
    private BookItem mBookItem;
    private CompleteReaderPDFViewCtrl mPdfViewCtrl;
    /**
     * Assigned only through the static setter.
     */
    private static EpubSelectionListener mEpubSelectionListener;
    private Controller mController;
    private Button mExportButton;
    private Account account;
    Gson gson;
    /**
     * Path suffix joined to the portal or server base URL in onClick.
     */
    private static final String APPEND_EXPORT_NOTES_STRING = "/mysettings/epubnotes";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View snview = inflater.inflate(R.layout.tab_notelist, container,
                false);
        mHeaderFooterView = new TabHeaderFooterView(snview);
        ListView notesList = (ListView) snview.findViewById(R.id.notes_list);
        Bundle bundleData = getArguments();
        // The arguments bundle must be present and carry the book id under "bookid", since it is
        // read without a null check.
        String bookId = bundleData.getString("bookid");

        // Taken from the reader activity's static accessor. It may be null, so the item click
        // handler checks it before use.
        mPdfViewCtrl = SoldeBexReaderActivity.getInstance();

        mController = DBControllerFactory.getDBController(0,getActivity());
        mBookItem = mController.getBookItemFromBooksTable(bookId);

        mExportButton=(Button) snview.findViewById(R.id.export_notes_highlights);
        mExportButton.setOnClickListener(this);
        // export is offered only for book types 12 and 16
        if(mBookItem.getBookType()==12|| mBookItem.getBookType()==16) {
            mExportButton.setVisibility(View.VISIBLE);
            // Loaded only for the types that show the button. onClick reads it to build the portal
            // URL for type 12.
            account= mController.getAccountByAccountId(mBookItem.getAccountId());
        }else {
            mExportButton.setVisibility(View.GONE);
        }
        System.out.println("PDFNotesFragment : onCreateView : ");
        tronNotesAdapter = new PDFNotesAdapter(getActivity(), bookId);
        notesList.setAdapter(tronNotesAdapter);
        // Must come after the adapter assignment above, because refreshNoteList works through the
        // static field.
        refreshNoteList();
        notesList.setClickable(true);
        tronNotesAdapter.initializeHeaderFooterView();
        notesList
                .setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parentAdapterView,
                                            View itemView, int position, long id) {
                        // Assumes the adapter returns EpubSelectionItem objects, so the cast fails
                        // on any other item type.
                        EpubSelectionItem item = (EpubSelectionItem) parentAdapterView
                                .getAdapter().getItem(position);
                        if (mPdfViewCtrl != null && item != null) {
                            // The display page number must be numeric: "12" becomes page 12, while
                            // text that is not a number throws NumberFormatException.
                            int pageIndex = Integer.parseInt(item
                                    .getPageDisplayNo());
                            item.getSelectionRange();
                            mPdfViewCtrl.setCurrentPage(pageIndex);
                            Log.d("CHECK", "PDFNotebookActivity = 555");
                            // Reports the click with the note's display text before the host
                            // activity is closed.
                            PDFNotebookActivity.NoteBookActivityEvents("noteListItemClick", "notes",item.getSelectionDisplayText());
                            getActivity().finish();
                        } else {
                            System.out.println("tronHighlightAdapter is null");
                        }
                        getActivity().finish();
                    }
                });
        return snview;
    }

    public static void setEpubSelectionListener(
            EpubSelectionListener selectionListener) {
        mEpubSelectionListener = selectionListener;
    }

    public static TabHeaderFooterView getHeaderFooterView() {
        return mHeaderFooterView;
    }

    /**
     * A null query is ignored, and the call does nothing before the first view has created an
     * adapter.
     */
    public static void searchNotes(String query) {
        if (query != null) {
            if (tronNotesAdapter != null)
                tronNotesAdapter.searchNotes(query);
        }

    }

    public static View createFlashingView(Context context) {
        // A plain view filled with the annotation flashing colour. The caller sizes it and adds it
        // to the PDF view.
        View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(
                R.color.annotation_flashing_box));
        return view;
    }

    public static Animator createAlphaAnimator(View target,
                                               Animator.AnimatorListener listener) {
        // A null target returns null instead of an animator, so callers must handle that case.
        if (target == null) {
            return null;
        }

        // Alpha keyframes fade in, dip to 0.4, return to full and fade out. Over 1500 ms these
        // four even segments take 375 ms each.
        float[] floats = {0, 1, .4f, 1, 0};
        ValueAnimator animator = ObjectAnimator.ofFloat(target, "alpha", floats);
        int duration = 500 * 3;
        animator.setDuration(duration);
        animator.setEvaluator(new FloatEvaluator());
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Flashes the view and then removes it from the PDF view control, so the view is expected to
     * be a child of that control.
     */
    private void animateView(final View view) {
        // animate
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // On versions before Honeycomb, two 500 ms view animations are chained: fading in,
            // then fading out, for 1000 ms in total.
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            final AlphaAnimation anim2 = new AlphaAnimation(1, 0);
            anim.setDuration(500);
            anim2.setDuration(500);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Starting the fade-out from the fade-in's end listener makes the two steps
                    // run in order.
                    view.startAnimation(anim2);
                }
            });

            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Removal waits until the fade-out has ended, so the view stays visible for
                    // the whole flash.
                    if (mPdfViewCtrl != null)
                        mPdfViewCtrl.removeView(view);
                }
            });
            view.startAnimation(anim);
        } else {
            // From Honeycomb on, the property animator from createAlphaAnimator runs the 1500 ms
            // keyframe flash.
            Animator alphaAnimator = createAlphaAnimator(view,
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            mPdfViewCtrl.removeView(view);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    });

            AnimatorSet set = new AnimatorSet();
            // The set holds just one animator, so it plays exactly as that animator would alone.
            set.playTogether(alphaAnimator);
            set.start();
        }
    }

    public static void refreshNoteList() {
        // Depends on onCreateView having assigned the adapter.
        tronNotesAdapter.refreshNoteList();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, passing true to the header/footer view's bookmark check.
        mHeaderFooterView.BookmarkCheck(true);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        Intent openLinkIntent;
        // Stays null when the book type matches neither URL branch below.
        String portalUrl=null;


        // Only types 12, 11 and 16 trigger an offline sync before the browser opens; 21 syncs the
        // PDF's notes and bookmarks.
        if(view.getId()==R.id.export_notes_highlights) {
            if (mBookItem.getBookType() == 12 || mBookItem.getBookType() == 11 || mBookItem.getBookType() == 16)
                BookstoreClient.getInstance(getActivity()).syncOfflineServices(mBookItem, 21);
            if(mBookItem.getBookType()==12) {
                portalUrl = account.getPortalUrl()+APPEND_EXPORT_NOTES_STRING;
            } else if (mBookItem.getBookType() == 11 || mBookItem.getBookType() == 16) {
                portalUrl = "http://"+mBookItem.getServerUrl()+APPEND_EXPORT_NOTES_STRING;
            }
            // Only strings that match Android's WEB_URL pattern are opened, through an ACTION_VIEW
            // intent. Anything else shows a toast instead.
            if (Patterns.WEB_URL.matcher(portalUrl).matches()) {
                Uri webPage = Uri.parse(portalUrl);
                openLinkIntent = new Intent(Intent.ACTION_VIEW, webPage);
                getActivity().startActivity(openLinkIntent);
            } else {
                Toast.makeText(getContext(), "Invalid URL", Toast.LENGTH_LONG).show();
            }
        }
    }
}
