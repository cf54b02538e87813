/*
 * Drives the grid of books a user can tick when filling a shelf. It loads every book of the "ALL
 * BOOKS" shelf and pairs each one, by index, with a BookSelection flag in selected_books, then
 * binds both into recycled item views. A tap on a cover flips the flag and passes it to
 * deSelectBooks, which keeps the accumulated selectedBooks list in step, and getSelectedBooks
 * later merges ticked flags into that same list. The notifyChangeByShelf methods reload the books,
 * rebuild the flags and re-tick them by book id, and they resize mBookItem, selected_books and
 * childStatus together. A per-item popup adds a single book straight to another shelf, and an
 * AsyncTask path can write a new shelf row and end the activity with it as the result.
 */
package com.zendanor.ioffline.main.viewcontroller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.adapters.IoffLineAddShelfListView;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.main.view.TransparentDialog;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

import java.util.ArrayList;
import java.util.List;

public class AddShelfViewController extends ViewController {
   private static final String TAG = AddShelfViewController.class.getSimpleName();
   /**
    * Spinner shown by ExecuteBookAditionTask: it is created in onPreExecute and dismissed in
    * onPostExecute, so in the shown code it is set only once that task has started.
    */
   TransparentDialog mProgressDialog;

   public AddShelfViewController(IoffLineAddShelf context,
         ServiceClient client) {
      super(context, client);
      // init reads context and mController, so it can only be called once super has run.
      init();
   }

   @Override
   public void init() {
      // Selection always starts from the full library: the "ALL BOOKS" shelf supplies every book
      // the grid can show.
      Shelf shelf = mController.getShelfByShelfName("ALL BOOKS");
      mBookItem = mController.getBookItemsInShelf(shelf.getShelfId());
      if (mBookItem != null) {
         // The flags are built first so that the "Add" branch below has one BookSelection per book
         // to pre-tick; on a null list the flags become an empty list instead.
         createBookSelectionList();
         mTotalBookCount = mBookItem.size();
         totalbooks = mTotalBookCount;
      } else {
         mTotalBookCount = 0;
         selected_books = new ArrayList<BookSelection>();
         totalbooks = mTotalBookCount;
      }
      // In "Add" mode, books that already belong to the target are ticked before the first bind.
      if (context.shelftype.equals("Add")) {
         setSelectedBooksInShelf(selected_books);
      }
      // Holds one expand flag per row, 0 or 1, sized to the current count; each reload reallocates
      // it when the count changes.
      childStatus = new int[mTotalBookCount];
   }

   @Override
   public void setSelectedBooksInShelf(List<BookSelection> selected_books) {
      for (BookSelection item : selected_books) {
         setSelectionInShelf(item);
      }
   }

   /**
    * Replaces selected_books with a fresh list holding one unticked BookSelection per entry of
    * mBookItem, in the same order, so index i of both lists names the same book. Any earlier ticks
    * are dropped, which is why the reload methods capture getSelectedBooks first.
    */
   private void createBookSelectionList() {
      Log.i(TAG,
            "AddShelfViewController createBookSelectionList------------- : ");
      selected_books = new ArrayList<BookSelection>();
      BookItem bookitem = null;
      BookSelection item = null;
      for (int i = 0; i < mBookItem.size(); i++) {
         bookitem = mBookItem.get(i);
         item = new BookSelection(bookitem.getBookId(), false);
         Log.i(TAG,
               "AddShelfViewController createBookSelectionList------------- : item.getBookId() = "
                     + item.getBookId());
         selected_books.add(item);
      }

      Log.i(TAG,
            "AddShelfViewController createBookSelectionList------------- : selected_books.size() = "
                  + selected_books.size());

   }

   @Override
   public int getCount() {
      // Testing the count first avoids touching mBookItem, which is null after a load that
      // returned no list.
      if (mTotalBookCount == 0) {
         return 0;
      } else {
         return mBookItem.size();
      }
   }

   @Override
   public Object getItem(int item) {
      return mBookItem.get(item);
   }

   @Override
   public long getItemId(int id) {
      return 0;
   }

   /**
    * Binds the row at position to a recycled view through the ViewHolder kept in its tag. The
    * title, selection icon and accessibility text come from mBookItem and selected_books at the
    * same index, so both lists must have the same length.
    */
   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      Log.i(TAG, "Inside getView:----------- " + parent);

      final ViewHolder holder1;

      // Screen metrics are read only for the log line below; nothing in the binding uses them.
      DisplayMetrics metrics = new DisplayMetrics();
      context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      Log.i(TAG, "Screen Dimensions:+++++++++++ " + metrics.widthPixels + "----"
            + metrics.heightPixels);

      // Fresh views are inflated and their child views cached in a ViewHolder stored as the tag,
      // so findViewById runs once per view; recycled views reuse that holder.
      if (convertView == null) {
         convertView = LayoutInflater.from(context).inflate(
               R.layout.addshelf_book_item, parent, false);

         LayoutInflater inflater = LayoutInflater.from(parent.getContext());
         column = (RelativeLayout) inflater.inflate(
               R.layout.addshelf_book_item, null);

         holder1 = new ViewHolder();
         holder1.coverAd = (CoverAd) convertView
               .findViewById(R.id.addshelf_item_booktemplate);
         holder1.selection_view = (ImageView) convertView
               .findViewById(R.id.addshelf_item_select);
         holder1.bookname = (TextView) convertView.findViewById(R.id.book_name);
         holder1.bookTitle = (TextView) convertView
               .findViewById(R.id.book_title_text);
         holder1.moreOptions = (ImageView) convertView
               .findViewById(R.id.more_options);
         convertView.setTag(holder1);

      } else {
         holder1 = (ViewHolder) convertView.getTag();
      }

      BookItem item = mBookItem.get(position);

      String bookName = item.getBookTitle()
            .replace("sd@", "")
            .replace(".epub", "");
      Log.i(TAG, "The BookItemType Title Name is ###: " + bookName);
      holder1.bookTitle.setText(bookName);
      boolean check = selected_books.get(position).getSelection();

      // The accessibility text, chosen from the current tick state, tells a screen-reader user
      // what a double tap will do.
      if (check) {
         holder1.coverAd.setContentDescription(bookName
               + " "
               + context.getResources().getString(
                     R.string.txt_double_tap_remove_shelf));
      } else {
         holder1.coverAd.setContentDescription(bookName
               + " "
               + context.getResources().getString(
                     R.string.txt_double_tap_add_shelf));
      }
      // The book id is stored under a resource-id key on both the row and the cover; the thumbnail
      // request below reads it back from the cover.
      convertView.setTag(R.id.bookshelf_item_booktemplate,
            item.getBookId());
      holder1.coverAd.setTag(R.id.bookshelf_item_booktemplate,
            item.getBookId());

      final BookSelection id = selected_books.get(position);
      // User guides cannot be ticked: their checkbox is hidden but keeps its space (INVISIBLE),
      // their menu icon leaves the layout (GONE), and ClickActionListener ignores taps on them.
      if (!isUserGuide(item.getBookId())) {
         holder1.selection_view.setVisibility(View.VISIBLE);
         holder1.moreOptions.setVisibility(View.VISIBLE);
         setCheckBoxSelection(id, holder1.selection_view);
      } else {
         holder1.selection_view.setVisibility(View.INVISIBLE);
         holder1.moreOptions.setVisibility(View.GONE);
      }
      holder1.coverAd.setTag(R.id.bookshelf_item_booktemplate,
            item.getBookId());
      // The position tag is set on every bind because a recycled cover may have shown another row.
      holder1.coverAd.setTag(R.id.thumbnailImage, position);
      holder1.coverAd.setClickable(true);
      holder1.bookname.setVisibility(View.INVISIBLE);

      ThumbnailManager.getThumbnailImage(context,
            (String) holder1.coverAd.getTag(R.id.bookshelf_item_booktemplate),
            holder1.coverAd, new TextView(context));

      // A new listener is attached on every bind so that its captured position and selection icon
      // match this row, not the row the recycled view showed before.
      holder1.coverAd.setOnClickListener(new ClickActionListener(bookName,
            position, holder1.selection_view));
      setAlphaStatus(holder1.coverAd);

      // Also re-attached on every bind, so the popup acts on the BookItem now in this row.
      showPopup(holder1.moreOptions, item);
      return convertView;
   }

   /**
    * Caches the child views of one grid cell so that recycling does not repeat the lookups.
    */
   static class ViewHolder {

      CoverAd coverAd;

      TextView bookname;
      TextView bookTitle;

      ImageView selection_view;
      ImageView moreOptions;

   }

   /**
    * Click handler for grid covers and list group indicators. The fields it needs depend on the
    * clicked view's id, so the constructor used must match: the cover case reads selection_view
    * and bookTitle, and the indicator case reads groupHolder.
    */
   public class ClickActionListener implements View.OnClickListener {
      int itemno;
      IoffLineAddShelfListView.GroupHolder groupHolder;
      ImageView selection_view;
      String bookTitle;

      public ClickActionListener(String nameTag, int itemno,
            ImageView selection_view) {
         this.itemno = itemno;
         this.selection_view = selection_view;
         this.bookTitle = nameTag;
      }

      public ClickActionListener(int itemno,
            IoffLineAddShelfListView.GroupHolder groupHolder2) {
         this.itemno = itemno;
         groupHolder = groupHolder2;
      }

      public ClickActionListener(int itemno, ImageView selection_view) {
         this.itemno = itemno;
         this.selection_view = selection_view;
      }

      @Override
      public void onClick(View clickedView) {
         // Dispatch goes by the clicked view's id, so a listener set on any other view does
         // nothing.
         switch (clickedView.getId()) {
         case R.id.addshelf_item_booktemplate:
         case R.id.bookshelf_item_booktemplate:
            // itemno is the position captured at bind time and indexes selected_books directly.
            BookSelection id = selected_books.get(itemno);
            if (ViewController.isUserGuide(id.getBookId())) {
               return;
            }
            // Toggle: a ticked book becomes unticked and an unticked one becomes ticked, and the
            // icon, flag and accessibility text change together.
            if (id.getSelection()) {

               selection_view.setImageResource(R.drawable.bookdeselect);
               id.setSelection(false);
               clickedView.setContentDescription(bookTitle
                     + " "
                     + context.getResources().getString(
                           R.string.txt_double_tap_remove_shelf));
            } else {
               selection_view.setImageResource(R.drawable.bookselect);
               id.setSelection(true);
               clickedView.setContentDescription(bookTitle
                     + " "
                     + context.getResources().getString(
                           R.string.txt_double_tap_add_shelf));
            }

            // Pushes the new state into the accumulated selectedBooks list so that it survives
            // list rebuilds.
            deSelectBooks(id);
            break;
         case R.id.group_indicator:
            expandOrCollapseView(groupHolder, itemno);
            break;
         default:
            break;
         }

      }

   }

   /**
    * Opens or closes one row's description and records the state in childStatus. Opening clears
    * every flag first, so at most one row is marked open: with four rows and position 2 the array
    * becomes 0,0,1,0. Closing clears only that row. position must be below childStatus.length.
    */
   public void expandOrCollapseView(IoffLineAddShelfListView.GroupHolder holder,
         int position) {
      if (holder.descriptionLayout.getVisibility() == View.VISIBLE) {
         holder.descriptionLayout.setVisibility(View.GONE);
         childStatus[position] = 0;
      } else {

         for (int i = 0; i < childStatus.length; i++) {
            childStatus[i] = 0;
         }
         holder.descriptionLayout.setVisibility(View.VISIBLE);
         childStatus[position] = 1;
      }

      // The adapter is refreshed so that every row redraws from the updated childStatus.
      context.mAddShelfAdapter.notifyDataSetChanged();

   }

   /**
    * Returns the largest shelf id, or 0 for an empty list; ids 1, 4 and 2 give 4.
    */
   public int getMaxShelfId(List<Shelf> listshelfs) {
      int max = 0;
      for (Shelf shelf : listshelfs) {
         if (max < shelf.getShelfId())
            max = shelf.getShelfId();
      }
      return max;
   }

   /**
    * Writes one shelf row and its book mappings, then ends the activity with the shelf name as the
    * result.
    */
   private void addBooksToTable() {
      Log.i(TAG, "AddShelfViewController addBooksToTable------------- : ");
      List listinputbooks = null;
      List<Shelf> listshelfs = mController.getAllFromShelvesTable();
      // The new id is one above the current maximum, so ids 1, 4 and 2 give 5; with no shelf list
      // it is 1.
      int shelfid = 1;
      int max = 0;
      if (listshelfs != null) {
         max = getMaxShelfId(listshelfs);
         shelfid = shelfid + max;
      }
      String shelfName = "ABC";
      listinputbooks = new ArrayList<>();
      // Names must be 1 to 199 characters long; otherwise nothing is written and the activity
      // stays open.
      if (shelfName.length() == 0 || shelfName.length() >= 200) {
         return;
      }

      // The shelf's stored book count comes from the mapping list size, so it matches the number
      // of mappings written next.
      Shelf shelf = new Shelf(shelfid, shelfName, "Description",
            listinputbooks.size());
      mController.addShelfToShelvesTable(shelf);
      mController.addMappingsToShelfToBookTable(listinputbooks);

      Intent intent = new Intent();
      // The caller gets both the bare name and a label with the count, e.g. "ABC(0)" for an empty
      // list.
      intent.putExtra("SHELF_NAME_COUNT", shelfName + "("
            + listinputbooks.size() + ")");
      intent.putExtra("SHELF_NAME", shelfName);
      // -1 is the value of Activity.RESULT_OK.
      context.setResult(-1, intent);
      Logger.FlURRY_INFO("ShelfCreateEvent", "New shelf created");
      context.finish();
   }

   /**
    * Runs addBooksToTable off the main thread behind a spinner that cannot be cancelled; the
    * dialog lives in the shared mProgressDialog field.
    */
   class ExecuteBookAditionTask extends AsyncTask<String, Integer, String> {

      @Override
      protected void onPreExecute() {
         mProgressDialog = new TransparentDialog(context);
         mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         mProgressDialog.setIndeterminate(true);
         mProgressDialog.setCancelable(false);
         mProgressDialog.setCanceledOnTouchOutside(false);
         mProgressDialog.setMessage(context.getResources().getString(
               R.string.loading_progress_dialog));
         mProgressDialog.show();
         super.onPreExecute();
      }

      @Override
      protected String doInBackground(String... params) {
         addBooksToTable();
         return null;
      }

      @Override
      protected void onPostExecute(String result) {
         // Dismisses the dialog created in onPreExecute; the result string goes unused.
         mProgressDialog.dismiss();
      }
   }

   @Override
   public void doLogout(Account account) {

   }

   /**
    * Wires the menu icon of one grid cell to a popup menu for item. Of its entries only add_book
    * does work: it lists the shelves after the first three and adds the book to the one picked.
    */
   private void showPopup(ImageView imageView, final BookItem item) {
      imageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View v) {
            Log.i(TAG, "onClick ");
            PopupMenu popup = new PopupMenu(context, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.addshelf_grid, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
               public boolean onMenuItemClick(MenuItem menuItem) {
                  Log.i(TAG, "Inside onMenuItemClick ");

                  switch (menuItem.getItemId()) {
                  case R.id.edit:
                     Log.i(TAG, "onMenuItemClick --edit ");
                     return true;
                  case R.id.add_book:
                     List<Shelf> shelfs = mController
                           .getAllFromShelvesTable();
                     final MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(
                           context, R.style.MaterialAlertDialogTheme);
                     dialog.setTitle(context.getResources().getString(
                           R.string.select_any_one_shelf));
                     dialog.setCancelable(false);
                     final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                           context, android.R.layout.select_dialog_item);
                     // _shelfs holds copies of the offered shelves in the same order as
                     // arrayAdapter, so the dialog's which index finds the matching shelf id: with
                     // five shelves, which 0 is shelfs.get(3).
                     final ArrayList<Shelf> _shelfs = new ArrayList<Shelf>();
                     // the first three shelves are not offered as targets
                     for (int i = 3; i < shelfs.size(); i++) {
                        arrayAdapter.add(shelfs.get(i).getShelfName());
                        Shelf shelf = new Shelf();
                        shelf.setShelfId(shelfs.get(i).getShelfId());
                        shelf.setShelfName(shelfs.get(i).getShelfName());
                        _shelfs.add(shelf);
                     }
                     dialog.setNegativeButton("Cancel",
                           new DialogInterface.OnClickListener() {

                              @Override
                              public void onClick(DialogInterface dialog,
                                    int which) {
                                 dialog.dismiss();
                              }

                           });

                     // With three or fewer shelves there is nothing to offer, so an info dialog
                     // takes the place of the picker.
                     if (shelfs.size() > 3) {
                        dialog.setAdapter(arrayAdapter,
                              new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog,
                                       int which) {
                                    String strName = arrayAdapter
                                          .getItem(which);
                                    String bookId = item.getBookId();
                                    int shelfId = _shelfs.get(which)
                                          .getShelfId();
                                    // The book is added as soon as a shelf is tapped; the dialog
                                    // that follows only confirms the addition and offers no undo.
                                    mController
                                          .addIndividualBookToShelfTable(
                                                item.getBookId(), shelfId);
                                    final MaterialAlertDialogBuilder confirmDialog = new MaterialAlertDialogBuilder(
                                          context,
                                          R.style.MaterialAlertDialogTheme);
                                    // The title is the resource text, then the shelf name, then a
                                    // closing quote.
                                    confirmDialog.setTitle(context.getResources()
                                          .getString(
                                                R.string.book_adding_confirm_msg)
                                          + strName + '\'');
                                    confirmDialog.setCancelable(false);
                                    confirmDialog.setPositiveButton(
                                          context.getResources().getString(
                                                R.string.ok),
                                          new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(
                                                   DialogInterface dialog,
                                                   int which) {
                                                dialog.dismiss();
                                             }
                                          });
                                    confirmDialog.show();
                                 }
                              });
                        dialog.show();
                     } else {
                        final MaterialAlertDialogBuilder infoDialog = new MaterialAlertDialogBuilder(
                              context, R.style.MaterialAlertDialogTheme);
                        infoDialog.setTitle(context.getResources().getString(
                              R.string.no_shelf_msg));
                        infoDialog.setCancelable(false);
                        infoDialog.setPositiveButton(
                              context.getResources().getString(R.string.ok),
                              new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(
                                       DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                 }
                              });
                        infoDialog.show();
                     }
                     Log.i(TAG, "onMenuItemClick --search ");

                     // Returning true marks the menu click as handled.
                     return true;
                  case R.id.add:
                     Log.i(TAG, "onMenuItemClick --add");
                     return true;
                  default:
                     Log.i(TAG, "onMenuItemClick --default ");
                     return false;
                  }
               }
            });
            popup.show();
         }
      });
   }

   /**
    * Keeps selectedBooks in step with one flag: a ticked book not yet listed is added, an unticked
    * book that is listed is removed, and when the list is empty only a ticked book is added.
    * Membership uses BookSelection.equals, so it matches by book id even when the object differs.
    */
   public void deSelectBooks(BookSelection item) {
      Log.i(TAG, "AddShelfViewController deSelectBooks------------- : ");

      Log.i(TAG,
            "AddShelfViewController deSelectBooks------------- : item.getBookId() = "
                  + item.getBookId());
      if (selectedBooks.size() != 0) {
         if (!selectedBooks.contains(item) && item.getSelection()) {
            selectedBooks.add(item);
            Log.i(TAG,
                  "AddShelfViewController deSelectBooks------------- : selectedBooks.size() if if = "
                        + selectedBooks.size());
         } else if (selectedBooks.contains(item) && !item.getSelection()) {
            selectedBooks.remove(item);
            Log.i(TAG,
                  "AddShelfViewController deSelectBooks------------- : selectedBooks.size() if else if = "
                        + selectedBooks.size());
         } else if (item.getSelection()) {
            selectedBooks.add(item);
            Log.i(TAG,
                  "AddShelfViewController deSelectBooks------------- : selectedBooks.size() else ggg = "
                        + selectedBooks.size());
         }
      } else if (item.getSelection()) {
         selectedBooks.add(item);
         Log.i(TAG,
               "AddShelfViewController deSelectBooks------------- : selectedBooks.size() else = "
                     + selectedBooks.size());
      }

   }

   @Override
   public void clearAll() {

   }

   @Override
   public void notifyChangeByCategory(Integer sort_type, int categoryId,
         String mFilter_String) {

   }

   /**
    * Reloads the grid from the "ALL BOOKS" shelf with the given sort and filter and keeps the
    * ticks across the reload.
    */
   @Override
   public void notifyChangeByShelf(int shelfId, int sort_type,
         String mFilter_String) {
      Log.i(TAG,
            "AddShelfViewController notifyChangeByShelf------------- : ");

      Shelf allBooks = mController.getShelfByShelfName("ALL BOOKS");
      mBookItem = mController.getBooksInShelf(allBooks.getShelfId(), 0,
            totalbooks, 3, sort_type, mFilter_String);
      if (null != mBookItem) {
         // Ticks are captured before createBookSelectionList replaces every flag with an unticked
         // one, then re-applied by book id.
         List<BookSelection> checkedItems = getSelectedBooks();
         createBookSelectionList();
         setBookstatusInEditMode(selected_books, checkedItems);
         mTotalBookCount = mBookItem.size();
      } else {
         // With no books both the count and the flags are emptied, so getCount and getView see no
         // rows.
         mTotalBookCount = 0;
         selected_books = new ArrayList<BookSelection>();
      }
      // childStatus is reallocated at the new count, which also closes every expanded row.
      childStatus = new int[mTotalBookCount];

   }

   /**
    * Ticks each entry of selected_books2 whose id appears in checkedItems. It only ticks and never
    * clears, and it does nothing when checkedItems is empty. The cost is the product of the two
    * list sizes.
    */
   public void setBookstatusInEditMode(List<BookSelection> selected_books2,
         List<BookSelection> checkedItems) {
      Log.i(TAG,
            "AddShelfViewController setBookstatusInEditMode------------- : ");
      if (checkedItems.size() != 0) {
         for (BookSelection book1 : selected_books2) {
            for (BookSelection book2 : checkedItems) {
               if (book2.getBookId().equals(book1.getBookId())) {
                  book1.setSelection(true);
               }
            }
         }

      }
   }

   @Override
   public void notifyChangeByShelf(String shelfName, int sort_type) {
      Log.i(TAG,
            "AddShelfViewController notifyChangeByShelf------------- : ");
      // Each single quote is doubled, e.g. "Kid's" becomes "Kid''s", the escaping that SQL string
      // literals use.
      String refinedShelfName = shelfName.replace("'", "''");
      Shelf selectedShelf = mController.getShelfByShelfName(refinedShelfName);
      // An unknown shelf name leaves the current list and flags untouched.
      if (null == selectedShelf) {
         Log.i(TAG, "notifyChangeByShelf:: return ");
         return;
      }
      mBookItem = mController.getBooksInShelf(selectedShelf.getShelfId(),
            null, null, 0, sort_type, null);
      if (null != mBookItem) {
         Log.i(TAG, "notifyChangeByShelf:: " + mBookItem.size());
         // The selection list is rebuilt to match the new book list in every mode, and ticks are
         // carried over by book id.
         List<BookSelection> checkedItems = getSelectedBooks();
         createBookSelectionList();
         setBookstatusInEditMode(selected_books, checkedItems);
         mTotalBookCount = mBookItem.size();
      } else {
         // Unlike the other overload, this branch keeps selected_books; getCount still reports
         // zero rows.
         mTotalBookCount = 0;
      }
      childStatus = new int[mTotalBookCount];

   }

   /**
    * Ticks item when its id appears in the list fetched with the "sort_type" extra of the
    * launching intent, unless it is a user guide; it never unticks.
    */
   public void setSelectionInShelf(BookSelection item) {
      Log.i(TAG,
            "AddShelfViewController setSelectionInShelf------------- : ");
      int sort_type = context.getIntent().getIntExtra("sort_type", 0);
      List<BookItem> bookItems = mController.getBookItemsInShelf(sort_type);
      if (null != bookItems && bookItems.size() != 0) {
         for (BookItem bitem : bookItems) {
            if (item.getBookId().equals(bitem.getBookId())) {
               if (!isUserGuide(bitem.getBookId()))
                  item.setSelection(true);
            }
         }
      }
   }

   @Override
   public String getSelectedShelf() {
      return selectedShelf;
   }

   /**
    * Merges every ticked flag of selected_books into selectedBooks, skipping ids already present,
    * and returns that same list object, so the caller sees later changes to it. Unticked entries
    * already in the list are not removed here; deSelectBooks does that.
    */
   @Override
   public List<BookSelection> getSelectedBooks() {
      if (selected_books != null && selected_books.size() != 0) {
         for (BookSelection book : selected_books) {
            if (book.getSelection()) {
               if (!selectedBooks.contains(book)) {
                  selectedBooks.add(book);
               }
            }
         }
      }

      return selectedBooks;
   }

   @Override
   public void setSelectedShelf(String shelf_name) {
      selectedShelf = shelf_name;

   }

}
