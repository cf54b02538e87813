/*
 * Nav point value object whose identity is its id alone: equals and hashCode both use
 * adv_nav_point_id, so it must be set before the point is compared or used as a map key, and
 * changing it afterwards would strand entries in hash maps. The other fields are plain stored
 * values with getters and setters.
 */
package com.zendanor.epub.nav.vo.advancetoc;

/*
 * AdvNavPoint represents a single navpoint in the advanceNCX.
 * It contains the navID, play order , text etc
 * It also had the media map for each navpoint.
 */

public class AdvNavPoint {
	private String pathCoverArt;

	public String getPathCoverArt() {
		return pathCoverArt;
	}

	public void setPathCoverArt(String pathCoverArt) {
		this.pathCoverArt = pathCoverArt;
	}

	/**
	 * Defaults to 0 until set.
	 */
	private int level;
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	private String adv_nav_point_id;

	/**
	 * Kept as text; the class never parses it.
	 */
	private String playOrder;

	private String parentNavId;

	private boolean isTitleChapter;

	MediaMap mediaMap;

	MediaPoint mediaPoint;

	AdvNavLabel navLabel;

	AdvContent navContent;

	public boolean isTitleChapter() {
		return isTitleChapter;
	}

	public void setTitleChapter(boolean isTitleChapter) {
		this.isTitleChapter = isTitleChapter;
	}

	public MediaPoint getMediaPoint() {
		return mediaPoint;
	}

	public void setMediaPoint(MediaPoint mediaPoint) {
		this.mediaPoint = mediaPoint;
	}

	public MediaMap getMediaMap() {
		return mediaMap;
	}

	public void setMediaMap(MediaMap mediaMap) {
		this.mediaMap = mediaMap;
	}

	public AdvNavLabel getNavLabel() {
		return navLabel;
	}

	public void setNavLabel(AdvNavLabel navLabel) {
		this.navLabel = navLabel;
	}

	public AdvContent getNavContent() {
		return navContent;
	}

	public void setNavContent(AdvContent navContent) {
		this.navContent = navContent;
	}

	public String getAdv_nav_point_id() {
		return adv_nav_point_id;
	}

	public void setAdv_nav_point_id(String adv_nav_point_id) {
		this.adv_nav_point_id = adv_nav_point_id;
	}

	public String getPlayOrder() {
		return playOrder;
	}

	/**
	 * Needs navLabel, its text and the title all set, or it throws; the result is the title
	 * lower-cased, so "Chapter 1" becomes "chapter 1".
	 */
	public String toString() {
		return navLabel.getText().getTilte().toLowerCase();
	}

	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}

	@Override
	public boolean equals(Object o) {
		// Points are equal when ids match, whatever their label, level or media.
		if (o instanceof AdvNavPoint) {
			AdvNavPoint that = ((AdvNavPoint) o);
			return adv_nav_point_id.equals(that.adv_nav_point_id);
		}
		return false;
	}

	public int hashCode() {
		return adv_nav_point_id.hashCode();
	}

	public String getParentNavId() {
		return parentNavId;
	}

	public void setParentNavId(String parentNavId) {
		this.parentNavId = parentNavId;
	}

}
