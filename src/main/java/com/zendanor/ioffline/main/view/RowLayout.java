/*
 * LinearLayout that carries a column count and a page size, read from XML attributes or set in
 * code. It does not use them in any measuring or layout of its own.
 */
package com.zendanor.ioffline.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zendanor.ioffline.R;

public class RowLayout extends  LinearLayout {

    public RowLayout(Context context) {
        super(context);
    }
    /**
     * Field initializers run before the constructor bodies, so XML values overwrite these. The
     * code-only constructor keeps a column count of 1 and a page size of 0.
     */
    private int columnCount = 1;
    private int pagesize;

    public RowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.RowLayout, 0, 0);
        // Attributes are read by index from the RowLayout styleable: index 0 gives the column
        // count and index 2 the page size, each defaulting to 1.
        columnCount = styledAttrs.getInt(0, 1);
        pagesize=styledAttrs.getInt(2,1);
    }
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Changing the column count invalidates the view to trigger a redraw; setPagesize does not.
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
