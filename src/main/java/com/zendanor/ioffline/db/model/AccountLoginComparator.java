/*
 * Sorts logged-in accounts before logged-out ones by comparing the second flag to the first, since
 * true ranks above false.
 */
package com.zendanor.ioffline.db.model;

import java.util.Comparator;

public class AccountLoginComparator implements Comparator<Account> {
	@Override
	public int compare(final Account item1, final Account item2) {
		Boolean firstLoggedIn = item1.isLoggedIn();
		Boolean secondLoggedIn = item2.isLoggedIn();
		return secondLoggedIn.compareTo(firstLoggedIn);
	}

}
