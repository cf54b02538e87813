/*
 * Orders accounts alphabetically by account name, ignoring case; a null name throws
 * NullPointerException.
 */
package com.zendanor.ioffline.db.model;

import java.util.Comparator;

public class AccontNameComparator implements Comparator<Account> {

	@Override
	public int compare(final Account item1, final Account item2) {
		return item1.getAccountName().compareToIgnoreCase(item2.getAccountName());
	}
}
