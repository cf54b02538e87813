/*
 * Flattens a tree of nav points into one ordered list of table-of-contents items and walks that
 * list with a cursor. The constructor visits parents before children, depth first, giving
 * top-level points level 0 and each nested layer one level more. The cursor starts before the
 * first item. The navigation methods move it and return the item there or null. The lookups return
 * a list position, and each gives 0 when nothing matches.
 */
package com.zendanor.ioffline.parser.epub.vo;

import com.zendanor.ioffline.parser.epub.nav.vo.NavLabel;
import com.zendanor.ioffline.parser.epub.nav.vo.NavPoint;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TOC implements Serializable {

	private static final long serialVersionUID = 4198553584825592371L;

	private LinkedList<TOCItem> items;

	/**
	 * A value of -1 means no item is current, so getCurrentChapter returns null until a move sets
	 * the cursor.
	 */
	private int index = -1;

	private List<NavPoint> navPoints;

	public TOC(List<NavPoint> navPoints) {
		this.navPoints = navPoints;
		items = new LinkedList<TOCItem>();
		init();
	}

	/**
	 * From the start position -1, the first call returns item 0.
	 */
	public TOCItem getNextChapter() {

		if (items != null && !items.isEmpty()) {
			// At the last item the cursor stays where it is and null is returned.
			if (index < items.size() - 1) {
				index += 1;
				return items.get(index);
			}
		}

		return null;
	}

	/**
	 * At index 0, or before any move, this returns null and leaves the cursor unchanged.
	 */
	public TOCItem getPreviousChapter() {

		if (items != null && !items.isEmpty()) {
			if (index > 0) {
				index -= 1;
				return items.get(index);
			}
		}

		return null;
	}

	public TOCItem getCurrentChapter() {

		if (items != null && !items.isEmpty() && index >= 0) {
			return items.get(index);
		}

		return null;
	}

	public TOCItem getFirstChapter() {

		if (items != null && !items.isEmpty()) {
			index = 0;
			return items.getFirst();
		}

		index = -1;
		return null;
	}

	public TOCItem getLastChapter() {

		if (items != null && !items.isEmpty()) {
			index = items.size() - 1;
			return items.getLast();
		}

		index = -1;
		return null;
	}

	/**
	 * For nav points A (with children A1 and A2) and B, the list becomes A(0), A1(1), A2(1), B(0).
	 */
	private void init() {

		for (NavPoint navPoint : navPoints) {

			items.add(getTocItem(navPoint, 0));

			if (navPoint.getNavPoint() != null && !navPoint.getNavPoint().isEmpty()) {
				parseMultilevelTOC(navPoint.getNavPoint(), 1);
			}
		}
	}

	private void parseMultilevelTOC(List<NavPoint> navPointList, int level) {

		for (NavPoint navPoint : navPointList) {

			items.add(getTocItem(navPoint, level));

			if (navPoint.getNavPoint() != null && !navPoint.getNavPoint().isEmpty()) {
				parseMultilevelTOC(navPoint.getNavPoint(), level + 1);
			}
		}
	}

	/**
	 * href falls back to "" when reading the content source throws. The label is the text of the
	 * first nav label, or null when there is none.
	 */
	private TOCItem getTocItem(NavPoint navPoint, int level) {
		String id = navPoint.getId();
		String playOrder = navPoint.getPlayOrder();
		String href = "";
		try {
			href = navPoint.getContent().getSrc();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String label = null;

		if (navPoint.getNavLabel() != null && !navPoint.getNavLabel().isEmpty()) {

			label = ((NavLabel) navPoint.getNavLabel().get(0)).getText();
			System.out.println("TOC label " + label + " level " + level);

		}

		return new TOCItem(id, playOrder, label, href, level);
	}

	public LinkedList<TOCItem> getItems() {
		return items;
	}

	public int getTotalNumberOfPages() {
		return ((items != null) ? items.size() : 0);
	}

	/**
	 * Returns the zero-based position of the first item whose id equals chapterId.
	 */
	public int getPageNumber(String chapterId) {
		int page = 0;
		if (items != null) {
			int size = items.size();
			for (int pos = 0; pos < size; pos++) {
				if (items.get(pos).getId().equals(chapterId)) {
					page = pos;
					break;
				}
			}
		}
		return page;
	}

	/**
	 * Unlike getPageNumber, this is 1-based: with items a, b, c, b's href gives 2 while
	 * getPageNumber with b's id gives 1.
	 */
	public int getPageNumberOfChapter(String chapterCompleteHref) {
		int page = 0;
		if (items != null) {
			int size = items.size();
			for (int pos = 0; pos < size; pos++) {
				if (items.get(pos).getCompleteHref().equals(chapterCompleteHref)) {
					page = pos + 1;
					break;
				}
			}
		}
		return page;
	}

	public int getIndexOfChapterName(String chapterName) {
		int page = 0;
		if (items != null) {
			int size = items.size();
			for (int pos = 0; pos < size; pos++) {
				if (items.get(pos).getTitle().equals(chapterName)) {
					page = pos;
					break;
				}
			}
		}
		return page;
	}

	/**
	 * Matches by substring, so "ch1.xhtml" finds an item whose complete href is "OEBPS/ch1.xhtml".
	 * The first item that contains it wins, and its 0-based position is returned.
	 */
	public int getIndexOfFileName(String chapterCompleteHref) {
		int page = 0;
		if (items != null) {
			int size = items.size();
			for (int pos = 0; pos < size; pos++) {
				if (items.get(pos).getCompleteHref().contains(chapterCompleteHref)) {
					page = pos;
					break;
				}
			}
		}
		return page;
	}

	/**
	 * Takes a 1-based chapter number, moves the cursor there and returns that item; 0 or a
	 * negative number selects the first item.
	 */
	public TOCItem getChapter(int chapterNumber) {
		if (items != null) {
			if (chapterNumber > 0)
				index = chapterNumber - 1;
			else
				index = 0;
			return items.get(index);
		}
		return null;
	}
}
