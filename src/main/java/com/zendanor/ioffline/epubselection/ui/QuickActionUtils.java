/*
 * Keeps the quick-action menu selections in static fields, so every caller in the process reads
 * and overwrites the same values through paired getters and setters. Nothing is computed or
 * validated, and the last setter call wins.
 */
package com.zendanor.ioffline.epubselection.ui;

import java.util.ArrayList;

public class QuickActionUtils {
	/**
	 * Stays -1 until a caller sets a category; the orientation field works the same way.
	 */
	private static int mCategoryId = -1;
	private static int orientation = -1;
	private static ActionItem mSelectedSortActionItem;
	private static ActionItem mSelectedRetailActionItem;
	/**
	 * The sort type starts at 5 until setmSelectedSorttype runs.
	 */
	private static int mSelectedSorttype = 5;
	/**
	 * Null until setActionItem is called; the getter returns this stored list itself, so any
	 * change made through it is seen by every caller.
	 */
	private static ArrayList<ActionItem> mActionItemList;
	private static String selectedShelf = "ALL BOOKS";

	public static int getCategoryId() {
		return mCategoryId;
	}

	public static void setCategoryId(int mCategoryId) {
		QuickActionUtils.mCategoryId = mCategoryId;
	}

	public static int getOrientation() {
		return orientation;
	}

	public static void setOrientation(int orientation) {
		QuickActionUtils.orientation = orientation;
	}

	public static ActionItem getSelectedSortActionItem() {
		return mSelectedSortActionItem;
	}

	/**
	 * Sets the sort selection that getSelectedSortActionItem returns.
	 */
	public static void setmSelectedActionItem(ActionItem mSelectedActionItem) {
		QuickActionUtils.mSelectedSortActionItem = mSelectedActionItem;
	}

	public static int getmSelectedSorttype() {
		return mSelectedSorttype;
	}

	public static void setmSelectedSorttype(int mSelectedSorttype) {
		QuickActionUtils.mSelectedSorttype = mSelectedSorttype;
	}

	public static ArrayList<ActionItem> getActionItems() {
		return mActionItemList;
	}

	public static void setActionItem(ArrayList<ActionItem> mActionItem) {
		QuickActionUtils.mActionItemList = mActionItem;
	}

	public static String getSelectedShelf() {
		return selectedShelf;
	}

	public static void setSelectedShelf(String selectedShelf) {
		QuickActionUtils.selectedShelf = selectedShelf;
	}

	public static void setSelectedRetailActionItem(
			ActionItem mSelectedRetailActionItem) {
		QuickActionUtils.mSelectedRetailActionItem = mSelectedRetailActionItem;
	}

	public static ActionItem getSelectedRetailActionItem() {
		return mSelectedRetailActionItem;
	}
}
