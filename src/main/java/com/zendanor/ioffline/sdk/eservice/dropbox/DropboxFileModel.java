/*
 * Holds one Dropbox file's details as strings plus a selection flag, and optionally a book id,
 * thumbnail URI and cover art URL; Dropbox.getFilesFromApp fills it from directory entries.
 */
package com.zendanor.ioffline.sdk.eservice.dropbox;

public class DropboxFileModel {

	/**
	 * These start as empty strings so their getters return "" rather than null on objects built
	 * with the shorter constructors; the book id, thumbnail and cover art fields have no default
	 * and stay null until set.
	 */
	private String mRevision = "";
	private String mName = "";
	private String mPath = "";
	private String mType = "";
	private String mSize = "";
	private boolean isSelected ;
	private String mBookId;
	private String mThumbUri;
	private String mCoverArtUrl;
	
	public DropboxFileModel(){
		
	}
	/**
	 * Leaves the book id, thumbnail URI and cover art URL null.
	 */
	public DropboxFileModel(String revision,String name,String path,String type,String size,boolean selection){
		this.mRevision = revision;
		this.mName = name;
		this.mPath = path;
		this.mType = type;
		this.mSize = size;
		this.isSelected = selection;
		
	}
	
	/**
	 * Sets only the name and flag; revision, path, type and size keep their empty-string defaults.
	 */
	public DropboxFileModel(String name,boolean selection){
		this.mName = name;
		this.isSelected = selection;
	}
	public DropboxFileModel(String revision,String name,String path,String type,String size,boolean selection,String dropbookId,String thumbUri, String coverArtUrl){
		this.mRevision = revision;
		this.mName = name;
		this.mPath = path;
		this.mType = type;
		this.mSize = size;
		this.isSelected = selection;
		this.mBookId = dropbookId;
		this.mThumbUri = thumbUri;
		this.mCoverArtUrl = coverArtUrl;
	}
	
	public void setFileRevision(String revision) {
		this.mRevision = revision;
	}

	public void setFileName(String name) {
		this.mName = name;
	}
	
	public void setFilePath(String path) {
		this.mPath = path;
	}
	
	public void setFileType(String type) {
		this.mType = type;
	}
	
	public void setFileSize(String size) {
		this.mSize = size;
	}
	
	public void setmBookId(String id){
		this.mBookId = id;
	}
	
	public void setmThumbUri(String thumbUri){
		this.mThumbUri = thumbUri;
	}
	
	public void setmCoverArtUrl(String coverArtUrl){
		this.mCoverArtUrl = coverArtUrl;
	}
	
	/**
	 * The flag holds whatever the creator passes; getFilesFromApp passes the entry's isDeleted
	 * value.
	 */
	public void setSelection(boolean selection) {
		this.isSelected = selection;
	}
	
	public String getFileRevision() {
		return this.mRevision;
	}
	
	public String getFileName() {
		return this.mName;
	}

	public String getFilePath() {
		return this.mPath;
	}

	public String getFileType() {
		return this.mType;
	}

	public String getFileSize() {
		return this.mSize;
	}

	public boolean getSelection(){
		return this.isSelected;
	}
	
	public String getBookId(){
		return this.mBookId;
	}
	
	public String getThumbUri(){
		return this.mThumbUri;
	}
	
	public String getCoverArtUrl(){
		return this.mCoverArtUrl;
	}
	
}
