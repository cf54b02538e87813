/*
 * Response holder whose list getter never returns null.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Response holder for the categories call, with the parsed categories.
 */
public class Categories {
	private List<Category> categories;

	public List<Category> getCategories() {
		// An empty list is created on first access, so callers can iterate over or add to the
		// result without a null check.
		if (categories == null) {
			categories = new ArrayList<Category>();
		}
		return categories;
	}
}
