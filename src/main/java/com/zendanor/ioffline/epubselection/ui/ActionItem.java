/*
 * Mutable holder for one popup entry; equality and hash use only the title and the position, so
 * the icon, id, selected flag and listener do not affect comparisons or hash lookups.
 */
package com.zendanor.ioffline.epubselection.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction popup: its title, tick icon, position in its list and id.
 */
public class ActionItem {

	private String title;
	private Drawable icon;
	private int position;
	private int id;
	private boolean selected;
	private View.OnClickListener onClickListener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setselected(boolean selected) {
		this.selected = selected;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Entries rebuilt for the same menu line are equal: same title at the same position.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ActionItem)) {
			return false;
		}
		ActionItem other = (ActionItem) o;
		// For example, two items titled "Copy" at position 2 are equal even with different ids or
		// icons, and a null title equals only another null title.
		return position == other.position && (title == null ? other.title == null : title.equals(other.title));
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal items hash alike; a null title at
		// position 3 hashes to 3.
		return (title == null ? 0 : title.hashCode()) * 31 + position;
	}
}
