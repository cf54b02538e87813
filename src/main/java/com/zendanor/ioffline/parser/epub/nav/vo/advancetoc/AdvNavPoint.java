/*
 * One chapter entry of the advanced TOC, holding a label, content, media data, play order, an id
 * and a title-chapter flag. Identity rests on the id alone, which lets instances serve as keys in
 * the nav map and media maps. The title is exposed lowercased, either as plain text or parsed as
 * HTML.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

import android.text.Html;
import android.text.Spanned;

public class AdvNavPoint
{

	AdvNavLabel navLabel;

	AdvContent navContent;
	
	MediaPoint mediaPoint;

	MediaMap mediaMap;
	
	private String playOrder;

	private String adv_nav_point_id;
	
	private boolean isTitleChapter;

	private int level;

	private String pathCoverArt;
	
	/**
	 * @return the isTitleChapter
	 */
	public boolean isTitleChapter() {
		return isTitleChapter;
	}

	/**
	 * @param isTitleChapter the isTitleChapter to set
	 */
	public void setTitleChapter(boolean isTitleChapter) {
		this.isTitleChapter = isTitleChapter;
	}

	/**
	 * @return the mediaPoint
	 */
	public MediaPoint getMediaPoint() {
		return mediaPoint;
	}

	/**
	 * @param mediaPoint the mediaPoint to set
	 */
	public void setMediaPoint(MediaPoint mediaPoint) {
		this.mediaPoint = mediaPoint;
	}

	/**
	 * @return the mediaMap
	 */
	public MediaMap getMediaMap() {
		return mediaMap;
	}

	/**
	 * @param mediaMap the mediaMap to set
	 */
	public void setMediaMap(MediaMap mediaMap) {
		this.mediaMap = mediaMap;
	}

	public AdvNavLabel getNavLabel()
	{
		return navLabel;
	}

	public void setNavLabel(AdvNavLabel navLabel)
	{
		this.navLabel = navLabel;
	}

	public AdvContent getNavContent()
	{
		return navContent;
	}

	public void setNavContent(AdvContent navContent)
	{
		this.navContent = navContent;
	}

	/**
	 * @return the adv_nav_point_id
	 */
	public String getAdv_nav_point_id()
	{
		return adv_nav_point_id;
	}

	/**
	 * @param advNavPointId
	 *            the adv_nav_point_id to set
	 */
	public void setAdv_nav_point_id(String advNavPointId)
	{
		this.adv_nav_point_id = advNavPointId;
	}

	/**
	 * @return the playOrder
	 */
	public String getPlayOrder() {
		return playOrder;
	}
	
	@Override
	public String toString() {
		// Needs navLabel, its text and its title all set; if any of them is null, this throws
		// NullPointerException.
		return  navLabel.getText().getTilte().toLowerCase();
	}
	public Spanned getString(){
		// Lowercases before parsing, so tag names and entities are lowercased too; Html.fromHtml
		// then turns the markup into styled spans.
		return Html.fromHtml(navLabel.getText().getTilte().toLowerCase());
	}

	/**
	 * @param playOrder the playOrder to set
	 */
	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}
	  /**
	   * Compares only the ids. The receiver's id must be non-null or this throws, while a null id
	   * on the argument simply yields false.
	   */
	  @Override
	    public boolean equals(Object o) {
	        
	        if(o instanceof AdvNavPoint) {
	            
	            AdvNavPoint advPoint = (AdvNavPoint) o;
	            return  adv_nav_point_id.equals(advPoint.adv_nav_point_id);
	            
	        }else {
	            return false;
	        }
	    }

	    @Override
	    public int hashCode() {
	        
	        // Agrees with equals, so equal ids hash alike; a null id throws NullPointerException.
	        return adv_nav_point_id.hashCode();
	    }

	public void setLevel(int level) {
		this.level = level;
	}

	public void setPathCoverArt(String pathCoverArt) {
		this.pathCoverArt = pathCoverArt;
	}
}
