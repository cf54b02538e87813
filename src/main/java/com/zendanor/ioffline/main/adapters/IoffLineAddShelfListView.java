/*
 * Builds the rows of a list in which the user picks books to place on shelves, and offers a
 * per-row menu that adds a single book to a chosen shelf. getView reuses or inflates a row and
 * caches its child views in a GroupHolder. It then fills in title, author, description and size,
 * applies selection state from the inherited selected_books list, and loads the thumbnail and logo
 * through ThumbnailManager. It also attaches the cover click listener and the more-options popup.
 * The popup reads the shelves table through the inherited mController and writes the book-to-shelf
 * link back through it. setOpenorCloseArrow and colorSettings style an expandable row using the
 * inherited childStatus array and a colour index kept in SharedPreferences.
 */
package com.zendanor.ioffline.main.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.main.viewcontroller.AddShelfViewController;
import com.zendanor.ioffline.main.viewcontroller.BookSelection;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter bound to the inherited mBookItem list. Rows are matched by index to entries of
 * selected_books, so both lists are read with the same position.
 */
public class IoffLineAddShelfListView extends AddShelfViewController {

    private static final String TAG = IoffLineAddShelfListView.class
            .getSimpleName();
    /**
     * Loaded once in the constructor from the given asset path and reused for every row title, so
     * no font is loaded while scrolling.
     */
    Typeface mCustom_font;

    public IoffLineAddShelfListView(IoffLineAddShelf mContext,
                                    ServiceClient mBookController, String mFontFamilyFileLocation) {
        super(mContext, mBookController);
        mCustom_font = Typeface.createFromAsset(mContext.getAssets(),
                mFontFamilyFileLocation);
    }

    /**
     * Called by the list for each visible position. A recycled convertView keeps whatever
     * visibility and listeners its previous binding left, so every field that can differ between
     * books is set again below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GroupHolder groupHolder;
        BookItem book = mBookItem.get(position);
        // Child views are looked up only when a row is inflated. Later bindings fetch the same
        // references from the view tag instead of calling findViewById again.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater
                    .inflate(R.layout.addshelf_listview_layout, null);

                groupHolder = new GroupHolder();

                groupHolder.coverAd = convertView
                        .findViewById(R.id.bookshelf_item_booktemplate);
                groupHolder.bookTitle = convertView
                        .findViewById(R.id.listview_book_name);
                groupHolder.authorName = convertView
                        .findViewById(R.id.author_publisher_name);
                groupHolder.fileSize = convertView
                        .findViewById(R.id.book_file_size);
                groupHolder.bookDescription = convertView
                        .findViewById(R.id.small_desc_about_book);
                groupHolder.expireView = convertView
                        .findViewById(R.id.book_expire_tag);
                groupHolder.editShelf = convertView
                        .findViewById(R.id.edit_shelf);
                // Visible by default on a new row; the selection block further down may hide it
                // again for a user guide.
                groupHolder.editShelf.setVisibility(View.VISIBLE);
                groupHolder.mProgressView = convertView
                        .findViewById(R.id.bookshelf_item_download_progress);
                groupHolder.progressTextView = convertView
                        .findViewById(R.id.download_progress_text);
                groupHolder.mRetailUserLogo= convertView
                        .findViewById(R.id.ioffline_logo);
               groupHolder.moreOptions=convertView
                       .findViewById(R.id.store_text);

                convertView.setTag(groupHolder);

        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // Setting Title
        String title = book.getBookTitle().replace("sd@", "");
        // For example, a stored title "sd@My Book.epub" becomes "My Book"; the same cleaned title
        // is used for the content description and the click listener.
        title = title.replace(".epub", "");
        groupHolder.bookTitle.setText(title);

        // Setting Author Name
        String authorName = book.getAuthor();
        groupHolder.authorName.setText(authorName);

        // Setting Description

        String description = book.getDescription();
        // A non-empty description is parsed as HTML so markup renders as styled text; a null or
        // empty value is passed straight to the view.
        if (description != null && !description.isEmpty() && !description.equals(null)) {
            groupHolder.bookDescription.setText(Html.fromHtml(description));
        } else {
            groupHolder.bookDescription.setText(description);
        }

        // Setting File Size for epub
        String fileSize = book.getFileSize();
        // A size of "0" or a null size is shown as blank rather than as zero.
        if (fileSize == null || fileSize.equals("0")) {
            groupHolder.fileSize.setText("");
        } else {
            groupHolder.fileSize.setText(fileSize);
        }
        // Setting Text color for Title,Author Name,FileSize
        groupHolder.bookTitle.setTextColor(Color.parseColor("#545454"));
        groupHolder.authorName.setTextColor(Color.parseColor("#727272"));
        groupHolder.fileSize.setTextColor(Color.parseColor("#727272"));
        groupHolder.bookDescription.setTextColor(Color.parseColor("#727272"));

        // Setting BookId
        convertView.setTag(R.id.bookshelf_item_booktemplate, book.getBookId());
        groupHolder.coverAd.setTag(R.id.bookshelf_item_booktemplate,book.getBookId());
        groupHolder.coverAd.setTag(R.id.thumbnailImage, position);
        // Setting Custom Font for title text
        groupHolder.bookTitle.setTypeface(mCustom_font);
        // Hiding the expiry tag and the download progress
        groupHolder.expireView.setVisibility(View.INVISIBLE);
        groupHolder.mProgressView.setVisibility(View.GONE);
        groupHolder.progressTextView.setVisibility(View.GONE);
        String bookTitle = book.getBookTitle();
        String accountId = book.getAccountId();


        // Positions past the end of selected_books get no selection handling, so a recycled row
        // there keeps the checkbox and menu visibility of its previous book.
        if (position < selected_books.size()) {
            BookSelection selection = selected_books.get(position);
            groupHolder.editShelf.setVisibility(View.VISIBLE);
            // User guide books cannot be selected or moved: the checkbox and the more-options menu
            // are hidden, and no content description is set.
            if(isUserGuide(book.getBookId())){
                groupHolder.editShelf.setVisibility(View.GONE);
                groupHolder.moreOptions.setVisibility(View.GONE);
            }else{
            setCheckBoxSelection(selection, groupHolder.editShelf);
                groupHolder.moreOptions.setVisibility(View.VISIBLE);
            // The content description appended to the title tells accessibility users whether a
            // double tap will add the book to the shelf or remove it.
            if (selection.getSelection()){
                groupHolder.coverAd.setContentDescription(title+ " "+context.getResources().getString(R.string.txt_double_tap_remove_shelf));
            }

            else
                groupHolder.coverAd.setContentDescription(title+ " "+context.getResources().getString(R.string.txt_double_tap_add_shelf));

                if(!accountId.equalsIgnoreCase("-37")){
                    if(bookTitle.startsWith("sd@")){
                    }
                }
            }

        }

            // Loads the cover image using the book id stored in the cover's tag a few lines above,
            // so that tag must be set before this call.
            ThumbnailManager.getThumbnailImage(context, (String) groupHolder.coverAd.getTag(R.id.bookshelf_item_booktemplate), groupHolder.coverAd, new TextView(context));

        ThumbnailManager.getRetailUserLogoById(book, book.getAccountId(), groupHolder.mRetailUserLogo);
        // User guide covers are left without the alpha treatment applied to other books.
        if (!isUserGuide(book.getBookId()))
            setAlphaStatus(groupHolder.coverAd);

        // A new listener is built on every binding, so the position, title and checkbox it carries
        // always belong to the book now shown in this row.
        AddShelfViewController.ClickActionListener listener = new
                AddShelfViewController.ClickActionListener(title,
                position, groupHolder.editShelf);
        groupHolder.coverAd.setOnClickListener(listener);
        groupHolder.coverAd.setClickable(true);
        // The popup listener is replaced on every binding for the same reason, so the menu always
        // acts on the current book.
        showPopup(groupHolder.moreOptions,book,title,description);
        return convertView;
    }

    /**
     * Registers a click handler that builds the popup menu only when the icon is tapped, not while
     * the row is being bound.
     */
    private void showPopup(ImageView moreOptions, final BookItem book, String title, String description) {
        moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.addshelf_list, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        // The add, edit and search items all open the same shelf picker; the
                        // handler returns true to mark them as consumed and false for any other
                        // item.
                        if (itemId == R.id.add || itemId == R.id.edit || itemId == R.id.search) {
                                // Shelves are read fresh on each tap, so shelves created since the
                                // row was bound are offered.
                                final List<Shelf> shelves=mController.getAllFromShelvesTable();
                                final MaterialAlertDialogBuilder builderSingle = new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme);
                                builderSingle.setTitle(context.getResources().getString(R.string.select_any_one_shelf));
                                // Tapping outside does not close the picker; only the Cancel
                                // button or a choice does.
                                builderSingle.setCancelable(false);
                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
                                final List<Shelf> listShelf=new ArrayList<>();
                                // The first three shelves from the table are never offered.
                                // listShelf is filled in the same order as the adapter, so a
                                // tapped index maps to the matching shelf id. With five shelves,
                                // both lists hold entries 3 and 4, and tapping entry 0 picks the
                                // shelf at table index 3.
                                for (int i = 3; i < shelves.size(); i++) {
                                    arrayAdapter.add(shelves.get(i).getShelfName());
                                    Shelf mshelf=new Shelf();
                                    mshelf.setShelfId(shelves.get(i).getShelfId());
                                    mshelf.setShelfName(shelves.get(i).getShelfName());
                                    listShelf.add(mshelf);
                                }
                                builderSingle.setNegativeButton(
                                        "Cancel",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                // Only a table with more than three shelves has anything to offer;
                                // otherwise a message dialog is shown instead of an empty picker.
                                if (shelves.size() > 3) {
                                    builderSingle.setAdapter(arrayAdapter,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    final String Name = arrayAdapter.getItem(which);
                                                    String bookId = book.getBookId();
                                                    List<Shelf> shelves = listShelf;
                                                    final int shelfId = shelves.get(which).getShelfId();
                                                    // The book is linked to the shelf as soon as an
                                                    // entry is tapped, so the dialog that follows only
                                                    // confirms; its OK button just dismisses it.
                                                    mController.addIndividualBookToShelfTable(book.getBookId(), shelfId);
                                                    final MaterialAlertDialogBuilder builderInner = new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme);
                                                    // The dialog title is the confirmation text from
                                                    // resources, followed by the shelf name and a
                                                    // closing quote.
                                                    builderInner
                                                            .setTitle(
                                                                    context.getResources().getString(
                                                                            R.string.book_adding_confirm_msg)
                                                                            + Name + "'")
                                                            .setCancelable(false)
                                                            .setPositiveButton(context.getResources().getString(R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                    builderInner.show();
                                                }
                                            });
                                    builderSingle.show();
                                } else {
                                    final MaterialAlertDialogBuilder builderNew = new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme);
                                    builderNew
                                            .setTitle(context.getResources().getString(R.string.no_shelf_msg))
                                            .setCancelable(false)
                                            .setPositiveButton(context.getResources().getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();

                                                        }
                                                    });
                                    builderNew.show();
                                }
                                // Returning true here stops the popup from passing the click on to
                                // other handlers.
                                return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Reads the current configuration on each call. It returns the portrait or landscape constant,
     * or 0 for any other orientation value.
     */
    public int getScreenOrientation() {

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Configuration.ORIENTATION_PORTRAIT;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return 0;
    }


    /**
     * Holds the child views of one inflated row. It is stored as the row's tag so a recycled row
     * can be rebound without new lookups.
     */
    public class GroupHolder {

        TextView bookTitle;
        TextView authorName;
        TextView fileSize;
        TextView bookDescription;
        WebView description;
        ImageView expireView;
        ImageView editShelf;
        ImageView img;
        ImageView ioffline_logo;
        CoverAd coverAd;
        public RelativeLayout descriptionLayout;
        Button mDeleteImageViewWeb;
        ProgressBar mProgressView;
        TextView progressTextView;
        ImageView mRetailUserLogo;
ImageView moreOptions;
    }

    /**
     * Styles one group row. childStatus[groupPosition] equal to 1 marks it expanded: the close
     * arrow shows and the description layout is visible. Any other value collapses it.
     */
    public void setOpenorCloseArrow(int groupPosition, GroupHolder textResource, View view,
                                    BookItem mBook) {

        if (childStatus[groupPosition] == 1) {
            textResource.img
                    .setImageResource(R.drawable.close_arrow);
            textResource.descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            textResource.img.setImageResource(R.drawable.open_arrow);
            textResource.descriptionLayout.setVisibility(View.GONE);
        }

        // Rows alternate backgrounds. groupPosition 1 gives (1+1)%2 == 0 and turns transparent,
        // while groupPosition 0 takes the colour stored in preferences.
        if ((groupPosition + 1) % 2 == 0) {
            // To set different color for alternated child
            view.setBackgroundColor(Color.TRANSPARENT);
        } else {
            colorSettings(getFromPersistenceStorage(), view);
        }



        // A book format value of 8 has ".pdf" removed from its title. Any other format has ".epub"
        // removed and the entity &#8217; replaced by a plain apostrophe.
        if (mBook.getBookFormat().intValue() == 8) {
            String title = mBook.getBookTitle().replace("sd@", "");
            title = title.replace(".pdf", "");
            textResource.bookTitle.setText(title);

        } else {
            String title = mBook.getBookTitle().replace("sd@", "");
            title = title.replace(".epub", "");
            title = title.replace("&#8217;", "'");
            textResource.bookTitle.setText(title);
        }

        // Same rule as in getView: the selection is applied only when selected_books has an entry
        // at this position, and user guides hide the checkbox.
        if (groupPosition < selected_books.size()) {
            BookSelection selection = selected_books.get(groupPosition);

            textResource.editShelf.setVisibility(View.VISIBLE);
            if(isUserGuide(mBook.getBookId())){
                textResource.editShelf.setVisibility(View.GONE);
            }else{
            setCheckBoxSelection(selection, textResource.editShelf);
            }
        }
    }

    /**
     * Reports the size of the loaded book list. Only when that list is null does it fall back to
     * the inherited mTotalBookCount.
     */
    @Override
    public int getCount() {

        if (mBookItem != null) {
            return mBookItem.size();
        }
        return mTotalBookCount;
    }



    /**
     * This method to find the color settings for the background
     *
     * @param mFeedList     accepts the stored color setting
     * @param changableview accepts the view
     */
    public void colorSettings(int mFeedList, View changableview) {
        // Index values 1 to 5 each select one background drawable; any other value leaves the
        // view's current background unchanged.
        switch (mFeedList) {
            case 1:
                changableview
                        .setBackgroundResource(R.drawable.ipc_listview_background1);
                break;
            case 2:
                changableview
                        .setBackgroundResource(R.drawable.ipc_listview_background2);
                break;
            case 3:
                changableview
                        .setBackgroundResource(R.drawable.ipc_listview_background3);
                break;
            case 4:
                changableview
                        .setBackgroundResource(R.drawable.ipc_listview_background4);
                break;
            case 5:
                changableview
                        .setBackgroundResource(R.drawable.ipc_listview_background5);
                break;

            default:
                break;
        }
    }
    /**
     * This method used to retrieve the colour settings from persistence storage Shared Preference
     */
    public int getFromPersistenceStorage() {
        int cur_color;
        // Read from a private preferences file on every call, so a colour saved elsewhere under
        // the same file and key takes effect on the next bind.
        SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        // When no colour has been saved yet, 4 is returned, which colorSettings maps to the fourth
        // background.
        cur_color = prefs.getInt("setcolor", 4);

        return cur_color;
    }

}
