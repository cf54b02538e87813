/*
 * Root value object for a parsed book, holding the container's root files, the package document,
 * both navigation documents, the fixed-layout flag and the extended table of contents. Most
 * getters pass straight through to those parts. The spine, manifest and extended-TOC getters
 * dereference their backing object without checks, so setContent and setmAdvNavMap must run first.
 * The plain table of contents is built lazily from the navigation-control data and then cached.
 */
package com.zendanor.ioffline.parser.epub.vo;

import com.zendanor.ioffline.parser.epub.nav.vo.Nav;
import com.zendanor.ioffline.parser.epub.nav.vo.Ncx;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNCX;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EPub implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<RootFile> rootFiles;

	private OPFDocument oPFDocument;
	
	private Ncx navigator;
	
	private Nav nav;
	
	private TOC toc;
	
	private FixedLayout fixedLayout;
	
	private AdvNCX mAdvNCX;
	private AdvNavMap mNavMap;


	/**
	 * Created empty on first call, so callers add root files to the returned list.
	 */
	public List<RootFile> getRootFiles(){
		if(rootFiles==null){
			rootFiles = new ArrayList<RootFile>();
		}
		return rootFiles;
	}
	
	public OPFDocument getContent() {
		return oPFDocument;
	}

	public void setContent(OPFDocument openPackagingFormatDocument) {
		this.oPFDocument = openPackagingFormatDocument;
	}
	
	public Spine getSpine(){
		return oPFDocument.getSpine();
	}
	public List<Item> getAllBookContent(){
		return oPFDocument.getManifest().getBookcontentsItems();
	}
	
	public Ncx getNavigator() {
		return navigator;
	}
	public void setNavigator(Ncx navigator) {
		this.navigator = navigator;
	}
	
	public Nav getNav() {
		return nav;
	}
	public void setNav(Nav nav) {
		this.nav = nav;
	}
	

	/**
	 * Built once from the top-level nav points of the navigator's nav map and then kept, so a
	 * later setNavigator call does not rebuild it; returns null while no navigator is set.
	 */
	public TOC getTableOfContents() {
		if(toc == null && navigator != null){
			toc = new TOC(navigator.getNavMap().getNavPoint());			
		}
		return toc;
	}
	

	public String getFirstTitle() {
		if(oPFDocument != null && oPFDocument.getMetadata() != null && 
				oPFDocument.getMetadata().getTitles() != null && !oPFDocument.getMetadata().getTitles().isEmpty()){
			return oPFDocument.getMetadata().getTitles().get(0).getContent();
		}
		return null;
	}
	
	/**
	 * Every title's content is followed by a newline, so titles A and B give "A\nB\n"; returns
	 * null when there are no titles.
	 */
	public String getAllTitles(){
		
		if(oPFDocument != null && oPFDocument.getMetadata() != null && 
				oPFDocument.getMetadata().getTitles() != null && !oPFDocument.getMetadata().getTitles().isEmpty()){
			
			StringBuilder stringBuilder = new StringBuilder();
			
			for(GenericAttributes attribute :oPFDocument.getMetadata().getTitles()){
				stringBuilder.append(attribute.getContent());
				stringBuilder.append("\n");
			}
			
			return stringBuilder.toString();
		}
		
		return null;
	}
	

	public FixedLayout getFixedLayout() {
		return fixedLayout;
	}


	public void setFixedLayout(FixedLayout fixedLayout) {
		this.fixedLayout = fixedLayout;
	}
	
	/**
	 * Reads the field directly, so root files added through getRootFiles count. The first root
	 * file's folder may be an empty string, while having no root files at all gives "/".
	 */
	public String getBookPath() {
		if( rootFiles != null && !rootFiles.isEmpty())
			return rootFiles.get(0).getRootFolderPath();
		else
			return "/";
	}
	public AdvNCX getmAdvNCX() {
		return mAdvNCX;
	}


	public void setmAdvNCX(AdvNCX mAdvNCX) {
		this.mAdvNCX = mAdvNCX;
	}

	public AdvNavMap getmAdvNAvMap() {
		return mNavMap;
	}

	public void setmAdvNavMap(AdvNavMap mNavMap) {
		this.mNavMap = mNavMap;
	}
	
	public List<AdvNavPoint> getEnhancedTocMainChapters(){
		return mNavMap.getParentNavPoints();
	}
	
	public HashMap<AdvNavPoint,List<AdvNavPoint>>  getEnhancedTocSubChaptres(){
		return mNavMap.mNavPointList;
	}
	
	public List<MediaPoint> getChildMediaPointList(AdvNavPoint childChapter){
		return mNavMap.getSubChapterMediaPointList(childChapter);
		
	}
	
	public List<MediaPoint> getGroupMediaPointList(AdvNavPoint mainChapter){
		return mNavMap.getAllMediaPointsForGroupChapter(mainChapter);
		
	}
	public List<Item> getBookListContent(){
		return oPFDocument.getManifest().getBookcontentsItems();
	}
	

}
