/*
 * Receives the media points of a clicked child or group in the enhanced content list, with one
 * method for each kind of click.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;

import java.util.List;

public interface EnhancedContentListEvent {
	void onListChildClickListener(List<MediaPoint> mediaPoints);
	void onListGroupClickListener(List<MediaPoint> mediaPoints);
}
