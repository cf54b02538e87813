/*
 * Book adds no members of its own and carries everything from ShelfItem.
 */
package com.zendanor.client.android.bookstore.reader.model;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

public class Book extends ShelfItem
{

}
