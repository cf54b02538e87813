/*
 * Serializable value for one shelf row (name, id, book count), with a helper that writes the row
 * label into a TextView.
 */
package com.zendanor.ioffline.main.adapters;

import android.text.Html;
import android.widget.TextView;

import java.io.Serializable;

public class ShelfItem implements Serializable {
    private static final String TAG = ShelfItem.class.getSimpleName();
    private String shelfName;
    private Integer shelfId;
    private Integer booksCount;
    private String displayName;

    public String getShelfName() {
        return shelfName;
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public Integer getShelfId() {
        return shelfId;
    }

    public void setShelfId(Integer shelfId) {
        this.shelfId = shelfId;
    }

    public Integer getBooksCount() {
        return booksCount;
    }

    public void setBooksCount(Integer booksCount) {
        this.booksCount = booksCount;
    }

    /**
     * Sets the label instead of returning it. NOW READING and + ADD SHELF show plainly; any other
     * name, ALL BOOKS included, is followed by its count as small superscript text, so Fiction
     * with 4 books shows Fiction followed by (4).
     */
    public void getDisplayName(TextView text) {

        if (this.shelfName.equals("NOW READING")) {
            text.setText(shelfName);

        } else if (this.shelfName.equals("+ ADD SHELF")) {
            text.setText(shelfName);
        } else {
            text.setText(Html.fromHtml(shelfName + "<sup><small>(</<small></sup><sup><small>" + booksCount + "</<small></sup><sup><<small>)</<small></sup>"));

        }
    }

    /**
     * Compares names only, so same-named items with different ids are equal; the adapter's
     * duplicate checks rely on this.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean sameShelf = false;

        if (object instanceof ShelfItem)
        {
            sameShelf = this.shelfName.equals((((ShelfItem) object).shelfName));
        }

        return sameShelf;
    }
}
