/*
 * Holds the same two settings as RowLayout and reads them from the same RowLayout styleable, so
 * both views accept identical XML attributes.
 */
package com.zendanor.ioffline.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zendanor.ioffline.R;

public class ShelfView extends LinearLayout{

    public ShelfView (Context context) {
        super(context);
    }
    private int columnCount = 1;
    private int pagesize;

    public ShelfView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.RowLayout, 0, 0);
        // Index 0 of the RowLayout styleable gives the column count and index 2 the page size,
        // each defaulting to 1 when absent.
        columnCount = styledAttrs.getInt(0, 1);
        pagesize=styledAttrs.getInt(2, 1);
    }
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Only the column setter invalidates the view to trigger a redraw; a page size change does
     * not.
     */
    public void setColumnCount(final int columnCount) {
        this.columnCount = columnCount;
        invalidate();
    }
    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(final int pagesize) {
        this.pagesize = pagesize;
    }
}
