package com.zendanor.ioffline.main.adapters;

import java.util.ArrayList;

/**
 * Callbacks for changes to the shelves.
 */
public interface OnShelfChangeListener {
    /**
     * Returns the updated shelf items.
     *
     * @return Array containing the shelf items
     */
    ArrayList<ShelfItem> onShelfUpdate();

    /**
     * Update the selected shelf data structures.
     *
     * @param seletedShelfItem - Selected ShelfItems
     */
    void onSelectShelf(ShelfItem seletedShelfItem);

    /**
     * Delete and updates the shelf data structures.
     */
    void onShelfDelete();

    /**
     * Update the book edit operation.
     *
     * @param selectedShelfItem
     */

    void onBookEditMode(ShelfItem selectedShelfItem);

    /**
     * Display the shelves.
     *
     * @param selectedShelfItem
     */
    void OnDisplayShelf(ShelfItem selectedShelfItem);
}
