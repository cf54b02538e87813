/*
 * One root-file entry from the container. It pairs a package document path with its media type and
 * derives the folder that holds that document.
 */
package com.zendanor.ioffline.parser.epub.vo;

import android.util.Log;

import com.zendanor.ioffline.commons.StringUtil;

import java.io.Serializable;

public class RootFile implements Serializable{
	
	private static final String TAG = RootFile.class.getSimpleName();
	
	public String fullPath;
	public String mediaType;

	public RootFile(String fullPath, String mediaType) {
		super();
		this.fullPath = fullPath;
		this.mediaType = mediaType;
	}
	
	
	
	/**
	 * Cuts the path at its last slash, so "OEBPS/content.opf" gives "OEBPS" and "a/b/c.opf" gives
	 * "a/b". A blank path, or one with no slash, gives an empty string, meaning the container
	 * root.
	 */
	public String getRootFolderPath(){
		
		Log.i(TAG,"fullPath on start::"+fullPath);
		
		if(StringUtil.isNotBlank(fullPath) && fullPath.indexOf('/') != -1){
			
			Log.i(TAG, "fullPath::"+fullPath);

			String path = fullPath.substring(0,fullPath.lastIndexOf('/'));
			
			if(path.equals(fullPath)){
				return "";
			}
			
			return path;
		}
		
		return "";
	}
	
	
	public RootFile(){		
		Log.i(TAG,"EMPTY Constructor ,,,,,");
	}
	public String getFullPath() {
		return fullPath;
	}
	public String getMediaType() {
		return mediaType;
	}
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Full-path=").append(fullPath).append(",media-type=").append(mediaType);
		
		
		return builder.toString();
	}
}
