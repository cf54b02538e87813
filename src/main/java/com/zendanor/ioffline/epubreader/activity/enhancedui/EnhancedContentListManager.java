/*
 * Lazily created single instance that keeps an ordered list of EnhancedContentListEvent listeners
 * and passes each child or group click to all of them in registration order.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;

import java.util.ArrayList;
import java.util.List;

class EnhancedContentListManager {
	private static EnhancedContentListManager mEnhancedContentListManager = null;
	/**
	 * Duplicates are allowed, so a listener registered twice receives each event twice.
	 */
	List<EnhancedContentListEvent> listeners = new ArrayList<EnhancedContentListEvent>();

	private EnhancedContentListManager() {
	}

	public static EnhancedContentListManager getInstance() {
		if (mEnhancedContentListManager == null) {
			mEnhancedContentListManager = new EnhancedContentListManager();
		}
		return mEnhancedContentListManager;
	}
	
	public void registerListener(EnhancedContentListEvent mEvent) {
		listeners.add(mEvent);
	}
	
	public void unregisterListener(EnhancedContentListEvent mEvent) {

		// Removes one occurrence; an unknown listener is ignored.
		if (listeners.contains(mEvent))
			listeners.remove(mEvent);
	}
	
	public void onChildClick(List<MediaPoint> mediaPoints){
		// Each listener receives the same list object, in the order it registered.
		for(EnhancedContentListEvent event : listeners) {
			event.onListChildClickListener(mediaPoints);
		}
	}
	
	public void onGroupClick(List<MediaPoint> mediaPoints){
		for(EnhancedContentListEvent event : listeners) {
			event.onListGroupClickListener(mediaPoints);
		}
	}
}
