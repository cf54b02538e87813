/*
 * Binds book items in the add-shelf retail list to rows, reusing rows through GroupHolder. The
 * book list, selection states, context and helpers such as isUserGuide, setCheckBoxSelection and
 * ClickActionListener come from RetailViewController. getView fills title, author, HTML
 * description and file size, and tags the row and cover with the book id and position. It then
 * loads the cover and retailer logo through ThumbnailManager and wires the cover click and a
 * details popup menu. setOpenorCloseArrow is a separate binder for expandable rows with
 * alternating backgrounds whose colour theme is read from shared preferences.
 */
package com.zendanor.ioffline.main.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.activity.FullDescriptionActivity;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.main.viewcontroller.BookSelection;
import com.zendanor.ioffline.main.viewcontroller.RetailViewController;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

/**
 * Book data and selection state live in RetailViewController; this class supplies the row layout
 * and the binding.
 */
public class RetailListViewAdapter extends RetailViewController {

    Typeface mCustom_font;
    private final static String TAG = RetailListViewAdapter.class.getSimpleName();

    public RetailListViewAdapter(IoffLineAddShelf RetailActivity,
                                 ServiceClient mServiceClient, String oswaldBook) {
        super(RetailActivity, mServiceClient);
        // Loaded once per adapter from the asset path passed in; getView applies it to the title,
        // but a later step replaces it.
        mCustom_font = Typeface.createFromAsset(RetailActivity.getAssets(), oswaldBook);
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupHolder holder = null;

        // First use of a row: inflate it and cache its child views in a GroupHolder tag; recycled
        // rows read the holder back.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.addshelf_listview_layout, null);

            holder = new GroupHolder();
            holder.coverAd = (CoverAd) view.findViewById(R.id.bookshelf_item_booktemplate);
            holder.bookTitle = (TextView) view.findViewById(R.id.listview_book_name);
            holder.authorName = (TextView) view.findViewById(R.id.author_publisher_name);
            holder.fileSize = (TextView) view.findViewById(R.id.book_file_size);
            holder.bookDescription = (TextView) view.findViewById(R.id.small_desc_about_book);
            holder.expireView = (ImageView) view.findViewById(R.id.book_expire_tag);
            holder.editShelf = (ImageView) view.findViewById(R.id.edit_shelf);
            // editShelf starts visible; the selection step below may hide it.
            holder.editShelf.setVisibility(View.VISIBLE);
            holder.mProgressView = (ProgressBar) view.findViewById(R.id.bookshelf_item_download_progress);
            holder.progressTextView = (TextView) view.findViewById(R.id.download_progress_text);
            holder.mRetailUserLogo = (ImageView) view.findViewById(R.id.ioffline_logo);
            holder.more = (ImageView) view.findViewById(R.id.store_text);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        // Any exception while binding is logged, and the row is returned as bound so far, skipping
        // the Roboto typefaces at the end.
        try {
            final BookItem item = mBookItem.get(position);

            // Strips the "sd@" marker and the ".epub" extension anywhere in the title, e.g. "sd@My
            // Book.epub" becomes "My Book"; the same text becomes the cover's content description.
            String titleName = item.getBookTitle().replace("sd@", "").replace(".epub", "");
            holder.bookTitle.setText(titleName);
            holder.coverAd.setContentDescription(titleName);
            String authorName = item.getAuthor();
            holder.authorName.setText(authorName);
            String description = item.getDescription();
            // A null or empty description shows as blank text; otherwise HTML markup is rendered
            // as styled text.
            if ((description != null) && (!description.isEmpty())
                    && (!description.equals(null))) {
                Spanned descTxt = Html.fromHtml(description);
                holder.bookDescription.setText(descTxt);
            } else
                holder.bookDescription.setText("");

            String bookFileSize = item.getFileSize();
            // A size of "0" or a null size is shown as blank.
            if (bookFileSize == null || bookFileSize.equals("0"))
                holder.fileSize.setText("");
            else
                holder.fileSize.setText(bookFileSize);

            float expectedPixels = 38;
            float actualPixels = convertPixelToSp(expectedPixels);
            holder.bookTitle.setTextColor(Color.parseColor("#2c82b3"));
            holder.bookTitle.setTypeface(null, Typeface.BOLD);
            expectedPixels = 30;
            actualPixels = convertPixelToSp(expectedPixels);
            holder.authorName.setTextColor(Color.parseColor("#000000"));
            holder.authorName.setTypeface(null, Typeface.BOLD);
            expectedPixels = 30;
            actualPixels = convertPixelToSp(expectedPixels);
            holder.fileSize.setTextColor(Color.parseColor("#000000"));
            holder.fileSize.setTypeface(null, Typeface.BOLD);
            expectedPixels = 28;
            actualPixels = convertPixelToSp(expectedPixels);
            holder.bookDescription.setTextColor(Color.parseColor("#000000"));

            // Keyed setTag stores the book id beside, not in place of, the GroupHolder stored by
            // setTag(Object), so recycling still finds the holder.
            view.setTag(R.id.bookshelf_item_booktemplate, item.getBookId());
            holder.coverAd.setTag(R.id.bookshelf_item_booktemplate,
                    item.getBookId());
            // The cover carries both the book id and the list position, under separate keys.
            holder.coverAd.setTag(R.id.thumbnailImage, position);
            holder.bookTitle.setTypeface(mCustom_font);
            // Expiry tag and download progress are hidden on every successful bind, which also
            // resets any state left from a recycled row.
            holder.expireView.setVisibility(View.INVISIBLE);
            holder.mProgressView.setVisibility(View.GONE);
            holder.progressTextView.setVisibility(View.GONE);

            // Selection applies only when selected_books covers this position; otherwise editShelf
            // keeps whatever visibility it already had.
            if (position < selected_books.size()) {
                BookSelection bookSelection = selected_books.get(position);
                holder.editShelf.setVisibility(View.VISIBLE);
                // User guide books never show the selection control; others reflect their
                // BookSelection through setCheckBoxSelection.
                if (isUserGuide(item.getBookId())) {
                    holder.editShelf.setVisibility(View.GONE);
                } else {
                    setCheckBoxSelection(bookSelection, holder.editShelf);
                }
            }
            ThumbnailManager.getThumbnailImage(context, item.getBookId(),
                    holder.coverAd, new TextView(context));
            ThumbnailManager.getRetailUserLogoById(item, item.getAccountId(), holder.mRetailUserLogo);

            isUserGuide(item.getBookId());

            holder.coverAd.setOnClickListener(new ClickActionListener(titleName, position, holder.editShelf));
            holder.coverAd.setClickable(true);
            showPopup(holder.more, item, titleName, description);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ :" + e.getMessage());
            return view;
        }
        // On success these Roboto fonts replace the typefaces set above: Medium for title, author
        // and size, and Light for the description.
        Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Roboto-Medium.ttf");
        holder.bookTitle.setTypeface(typeface);
        holder.authorName.setTypeface(typeface);
        holder.fileSize.setTypeface(typeface);
        Typeface typeface1 = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Roboto-Light.ttf");
        holder.bookDescription.setTypeface(typeface1);

        return view;
    }

    /**
     * Each bind replaces the more button's click listener, so the menu acts on the item currently
     * bound to the row. The details entry opens a FullDescriptionDialog with the item, cleaned
     * title and raw description and reports the click as handled; any other entry returns false.
     */
    private void showPopup(View more, final BookItem item, final String titleName, final String bookDesc) {
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(context, view);
                menu.getMenuInflater().inflate(R.menu.retail_popup, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.details:
                                FullDescriptionActivity.FullDescriptionDialog dialog = new FullDescriptionActivity.FullDescriptionDialog(context,
                                        item, titleName, bookDesc, null, null);
                                dialog.show();
                                return true;

                            default:
                                return false;
                        }

                    }
                });
                menu.show();
            }
        });
    }

    /**
     * Divides by scaledDensity, e.g. 38 px at a scaledDensity of 2.0 gives 19 sp.
     */
    private float convertPixelToSp(float expectedPixels) {
        return expectedPixels / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Returns 1 for portrait, 2 for landscape and 0 otherwise, the same values as Configuration's
     * ORIENTATION constants.
     */
    @SuppressLint("NewApi")
    public int getScreenOrientation() {
        int orientation = 0;// checking the orientation of the screen
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 2;
        } else {
            orientation = 0;
        }
        return orientation;

    }

    /**
     * Binds an expandable row: childStatus[position] == 1 means expanded, showing the close arrow
     * and the description layout; any other value collapses it. It also shades the row, cleans the
     * title by book format and applies selection state as getView does.
     */
    @SuppressLint("NewApi")
    public void setOpenorCloseArrow(int position, GroupHolder holder, View view, BookItem item) {

        if ((this.childStatus).length > 0 && childStatus[(position)] == 1) {
            holder.img.setImageResource(R.drawable.close_arrow);
            holder.descriptionLayout.setVisibility(View.VISIBLE);

        } else {
            holder.img.setImageResource(R.drawable.open_arrow);
            holder.descriptionLayout.setVisibility(View.GONE);
        }

        // Rows alternate by position: position 0 gives (0+1)%2 = 1 and takes the themed
        // background, while position 1 gives 0 and becomes transparent.
        if (((position) + 1) % 2 == 0) {
            view.setBackgroundColor(0);
        } else {
            this.colorSettings(getFromPersistenceStorage(), view);
        }

        // Format 8 titles have ".pdf" stripped; the others have ".epub" stripped and the "&#8217;"
        // entity replaced with a plain apostrophe.
        if (item.getBookFormat() == 8) {
            String titleName = item.getBookTitle().replace("sd@", "").replace(".pdf", "");
            holder.bookTitle.setText(titleName);
        } else {
            String titleName = item.getBookTitle().replace("sd@", "").replace(".epub", "");
            if (titleName.contains("&#8217;")) {
                titleName = titleName.replaceAll("&#8217;", "'");
                holder.bookTitle.setText(titleName);
            } else
                holder.bookTitle.setText(titleName);
        }

        if (position < selected_books.size()) {
            BookSelection bookSelection = selected_books.get(position);
            holder.editShelf.setVisibility(View.VISIBLE);
            if (isUserGuide(item.getBookId())) {
                holder.editShelf.setVisibility(View.GONE);
            } else {
                setCheckBoxSelection(bookSelection, holder.editShelf);
            }
        }
    }

    @Override
    public int getCount() {
        // A null book list yields no rows.
        if (mBookItem != null) {
            return mBookItem.size();
        }
        return 0;
    }

    /**
     * Child views of one row, stored as the row's tag so a recycled row is rebound without
     * lookups.
     */
    public class GroupHolder {

        public RelativeLayout descriptionLayout;
        CoverAd coverAd;
        ImageView editShelf;
        TextView bookTitle;
        ProgressBar mProgressView;
        TextView progressTextView;
        ImageView img;
        TextView fileSize;
        TextView authorName;
        ImageView expireView;
        TextView bookDescription;
        WebView description;
        Button mDeleteImageViewWeb;
        ImageView mRetailUserLogo;
        ImageView more;

    }

    /**
     * Theme ids 1 to 5 pick one of five list backgrounds; any other id leaves the view's
     * background unchanged.
     */
    public void colorSettings(int ColorID, View view) {
        switch (ColorID) {
            case 1:
                view.setBackgroundResource(R.drawable.ipc_listview_background);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.ipc_listview_background2);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.ipc_listview_background3);
                break;
            case 4:
                view.setBackgroundResource(R.drawable.ipc_listview_background4);
                break;
            case 5:
                view.setBackgroundResource(R.drawable.ipc_listview_background5);
                break;

        }
    }

    /**
     * Reads the theme id from the "app_preferences" file with a default of 4, so an unset
     * preference gives ipc_listview_background4 through colorSettings.
     */
    public int getFromPersistenceStorage() {
        SharedPreferences sharedPref = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        int setColor = sharedPref.getInt("setcolor", 4);
        return setColor;
    }

}
