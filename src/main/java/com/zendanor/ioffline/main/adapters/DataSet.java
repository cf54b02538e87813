/*
 * Callbacks through which a view updates, filters or sorts the book data it shows.
 */
package com.zendanor.ioffline.main.adapters;

public interface DataSet {

	public void update(int selectedShelf, int selectedCount, int shelfType);

	public void filterByCategory(int filterFlag, String filterCriteria);

	public void sortByOrder(int sortType, String order);

}
