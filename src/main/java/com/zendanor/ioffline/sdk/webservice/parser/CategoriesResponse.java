/*
 * Carries the categories parsed from a category reply and can reorder them into a tree-shaped list
 * in which each child follows its parent.
 */
package com.zendanor.ioffline.sdk.webservice.parser;

import com.zendanor.ioffline.db.model.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The Class CategoriesResponse.
 */
public class CategoriesResponse implements Serializable {
	private static final long serialVersionUID = -4005241753269302641L;
	/** The book categories. */
	private List<Category> categories;
	private String syncAnchor;

	/**
	 * Gets the categories.
	 * 
	 * 
	 * @return return the category
	 */
	public List<Category> getCategories() {
		if (categories == null) {
			categories = new ArrayList<Category>();
		}
		return categories;
	}

	/**
	 * Returns null, not an empty list, when there are no categories. Roots (parent id 0) are
	 * appended; any other category is placed after its parent, adding the parent first if needed,
	 * and after any siblings already placed. Example: [B(2, parent 1), A(1, root), C(3, parent 1)]
	 * gives [A] then [A,B]; A is then skipped as already present; C scans past B and yields
	 * [A,B,C]. A category whose parent is not in the list is left out.
	 */
	public List<Category> getSortedCategories() {
		List<Category> mCategories = null;
		if (categories != null && categories.size() > 0) {
			mCategories = new ArrayList<Category>();
			for (Category inputCategory : categories) {
				if (mCategories.contains(inputCategory)) {
					continue;
				}
				if (inputCategory.getParentCategoryId() == 0) {
					mCategories.add(inputCategory);
				} else {
					for (Category category : categories) {
						if (inputCategory.getParentCategoryId().equals(
								category.getCategoryId())) {
							if (!mCategories.contains(category)) {
								mCategories.add(category);
							}

							int index = mCategories.indexOf(category) + 1;
							while (index < mCategories.size()
									&& inputCategory.getParentCategoryId().equals(
											mCategories.get(index).getParentCategoryId())) {
								index++;
							}
							mCategories.add(index, inputCategory);

						}
					}
				}
			}
		}
		return mCategories;
	}

	/**
	 * Sets the categories.
	 * 
	 * @param categories
	 *            the categories to set
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}

}
