/*
 * Pairs a book id with a tick flag that can change; lists of these entries compare them by id
 * alone.
 */
package com.zendanor.ioffline.main.viewcontroller;

public class BookSelection {
   String bookid;
   boolean isselected;

   BookSelection(String id, boolean select) {
      bookid = id;
      isselected = select;
   }

   public void setBookId(String id) {
      bookid = id;
   }

   public String getBookId() {
      return bookid;
   }

   public void setSelection(boolean isselected) {
      this.isselected = isselected;
   }

   public boolean getSelection() {
      return isselected;
   }

   /**
    * Equality ignores the flag: two entries with the same bookid are equal, so a list's contains
    * and remove find a book whatever its tick state.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj instanceof BookSelection) {
         BookSelection demobj = (BookSelection) obj;
         if (bookid.equals(demobj.bookid)) {
            return true;
         } else {
            return false;
         }
      }
      return false;
   }
}
