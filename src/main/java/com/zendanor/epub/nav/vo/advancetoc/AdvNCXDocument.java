/*
 * Sorts media points by type code into four maps, for images, video, audio and tables, each keyed
 * by the nav point the media belongs to. setMediaPointList picks the map and hands off to one of
 * four private add methods sharing the same append-or-create steps. Each map keeps nav points in
 * first-added order.
 */
package com.zendanor.epub.nav.vo.advancetoc;

import com.zendanor.android.commons.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AdvNCXDocument {
	public static final String IMAGE_TYPE = "IMG";
    public static final String GEN_TYPE = "GEN";
    public static final String VIDEO_TYPE = "VID";
    public static final String AUDIO_TYPE = "AUD";
    public static final String TABLE_TYPE = "TAB";
    public static final String SLIDES_TYPE = "SLID";
    /**
     * Quizzes share the "GEN" code, so type alone cannot tell them from general media.
     */
    public static final String QUIZ_TYPE = GEN_TYPE;
    
    /**
     * Each map stays null until its first media point arrives; keys match by nav point id, so two
     * objects with one id share a list.
     */
    private LinkedHashMap<AdvNavPoint, List<MediaPoint>> imageMediaPointList;
    private LinkedHashMap<AdvNavPoint, List<MediaPoint>> videoMediaPointList;
    private LinkedHashMap<AdvNavPoint, List<MediaPoint>> audMediaPointList;
    private LinkedHashMap<AdvNavPoint, List<MediaPoint>> tableMediaPointList;
	
	
    /**
     * Calls equals on the type, so it must not be null; a type matching none of the four codes,
     * such as GEN or SLID, is logged but not stored. Example: type "VID" for nav point n1 lands in
     * the video map under n1.
     */
    public void setMediaPointList(AdvNavPoint navPoint1, MediaPoint mediaPoint){
	    Logger.debug(getClass(), "Adding navpoint id is "+mediaPoint.getType());
    	if(mediaPoint.getType().equals(IMAGE_TYPE)){
			addToImageMap(navPoint1, mediaPoint);
		}else if (mediaPoint.getType().equals(VIDEO_TYPE)){
			addToVideoMap(navPoint1, mediaPoint);
		}else if (mediaPoint.getType().equals(AUDIO_TYPE)){			
			addToAudioMap(navPoint1, mediaPoint);				
			
		} else if (mediaPoint.getType().equals(TABLE_TYPE)){
    		 addToTableMap(navPoint1, mediaPoint);
    	 }
    }
	
	
	private void addToImageMap(AdvNavPoint advPoint, MediaPoint mediaPoint) {
	            if (imageMediaPointList==null){
                         imageMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();	
	            }
	            // Reuses this nav point's list or starts one; the put stores a new list and only
	            // re-stores an existing one without moving its key.
	            List<MediaPoint> mediaPointList = 
	        imageMediaPointList.get(advPoint);
	            if (mediaPointList == null) {
                  mediaPointList = new ArrayList();
	           }
	           mediaPointList.add(mediaPoint);
	           imageMediaPointList.put(advPoint, mediaPointList);
	}


	/**
	 * Same steps as addToImageMap, for the video map.
	 */
	private void addToVideoMap(AdvNavPoint advPoint, MediaPoint mediaPoint) {
		if (videoMediaPointList==null){
			       videoMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();	
		             }
		          List<MediaPoint> mediaPointList = 
		               videoMediaPointList.get(advPoint);
		                     if (mediaPointList == null) {
		                           mediaPointList = new ArrayList();
		                    }
		          mediaPointList.add(mediaPoint);
		      videoMediaPointList.put(advPoint, mediaPointList);
	}
	
	private void addToAudioMap(AdvNavPoint advPoint, MediaPoint mediaPoint){
		if (audMediaPointList==null){
		       audMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();	
	             }
	          List<MediaPoint> mediaPointList = 
	               audMediaPointList.get(advPoint);
	                     if (mediaPointList == null) {
	                           mediaPointList = new ArrayList();
	                    }
	          mediaPointList.add(mediaPoint);
	      audMediaPointList.put(advPoint, mediaPointList);
	}
	
	private void addToTableMap(AdvNavPoint advPoint, MediaPoint mediaPoint){
		if (tableMediaPointList==null){
		        tableMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();	
	             }
	          List<MediaPoint> mediaPointList = 
	               tableMediaPointList.get(advPoint);
	                     if (mediaPointList == null) {
	                           mediaPointList = new ArrayList();
	                    }
	          mediaPointList.add(mediaPoint);
	      tableMediaPointList.put(advPoint, mediaPointList);
	}
	
	
}
