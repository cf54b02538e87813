package com.zendanor.epub.vo;

import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCX;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Root of a parsed book; holds the OPF package, NCX, HTML5 nav and advanced TOC, each possibly
 * null.
 */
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
     * Gets the book path
     *
     * @return the book path
     */
    public String getBookPath() {
        // With no root files the book path is "/", never null; with root files it can be "" or
        // null from RootFile.
        if ((rootFiles == null) || rootFiles.isEmpty()) {
            return "/";
        }
        // Only the first root file counts, matching RootFile's rule that the first is used for
        // display.
        RootFile rootFile = rootFiles.get(0);
        return rootFile.getRootFolderPath();
    }


    /**
     * Get main chaptor list
     * @return AdvNavPoint list
     */
    public List<AdvNavPoint> getEnhancedTocMainChapters(){
        // Throws NullPointerException until setmAdvNavMap has been called with a non-null map.
        return mNavMap.getParentNavPoints();
    }

    /**
     * get sub-chaptor list
     * @return map of sub-chaptors with main chaptor as key
     */
    public LinkedHashMap<AdvNavPoint,List<AdvNavPoint>> getEnhancedTocSubChaptres(){
        // Returns the map's own field, so edits by the caller change the nav map itself.
        return mNavMap.mNavPointList;
    }
    
    /**
     * Gets the media point list for the corresponding subchapter inside Enhance TOC
     * @return the media point list
     */
    public List<MediaPoint> getChildMediaPointList(AdvNavPoint advNavPoint){
    	return mNavMap.getSubChapterMediaPointList(advNavPoint);
    }


    public List<MediaPoint> getGroupMediaPointList(AdvNavPoint advNavPoint){
        return mNavMap.getAllMediaPointsForGroupChapter(advNavPoint);
    }
    /**
     * Get list of rootFiles
     *
     * @return the rootFiles
     */
    public List<RootFile> getRootFiles() {
        // Created lazily so callers can add root files without a null check; the list returned is
        // the stored one.
        if(rootFiles == null) {
            rootFiles = new ArrayList<RootFile>();
        }
        return rootFiles;
    }

    /**
     * Get OPF Document
     *
     * @return the opf document.
     */
    public OPFDocument getContent() {
        return oPFDocument;
    }

    /**
     * Set content to EPUB
     * @param content the OPF document
     */
    public void setContent(OPFDocument content) {
        this.oPFDocument = content;
    }

    /**
     * gets the spine
     *
     * @return the spine
     */
    public Spine getSpine() {
        // Requires setContent first; a null OPF document throws NullPointerException here.
        return oPFDocument.getSpine();
    }

    /**
     * gets the book content items of the manifest
     *
     * @return the book content items
     */
    public List<Item> getAllBookContent() {
        // Same list as getBookListContent; requires both the OPF document and its manifest to be
        // set.
        return oPFDocument.getManifest().getBookcontentsItems();
    }

    /**
     * gets the navigator.
     *
     * @return the navigator
     */
    public Ncx getNavigator() {
        return navigator;
    }

    /**
     * Sets the navigator
     *
     * @param navigator the navigator to set
     */
    public void setNavigator(Ncx navigator) {
        this.navigator = navigator;
    }

    /**
     * Gets the HTML5 navigation info
     * @return the Html5 Navigation info
     */
    public Nav getNav() {
        return this.nav;
    }

    /**
     * Sets the HTML5
     * @param nav the Html5 Navigation info to set
     */
    public void setNav(Nav nav) {
        this.nav = nav;
    }

    /**
     * Get the table of contents, built from the navigator on first use
     *
     * @return the toc
     */
    public TOC getTableOfContents() {
        // Built once from the navigator and cached; later navigator changes do not rebuild it.
        // Stays null while there is no navigator.
        if(toc == null) {
            if(navigator != null) {
                toc = new TOC(navigator.getNavMap().getNavPoint());
            }
        }
        return toc;
    }

    /**
     * Get the first title.
     *
     * @return the title
     */
    public String getFirstTitle() {
        // Each level is checked for null so a partial OPF gives null rather than an exception.
        if ((oPFDocument != null) && (oPFDocument.getMetadata() != null)
                && (oPFDocument.getMetadata().getTitles() != null)
                && !oPFDocument.getMetadata().getTitles().isEmpty()) {
            return oPFDocument.getMetadata().getTitles().get(0).getContent();
        }
        return null;
    }

    /**
     * Get all titles as a single String.
     *
     * @return the single string of all the titles
     */
    public String getAllTitles() {
        if ((oPFDocument != null) && (oPFDocument.getMetadata() != null)
                && (oPFDocument.getMetadata().getTitles() != null)
                && !oPFDocument.getMetadata().getTitles().isEmpty()) {
            // Every title, including the last, ends with a newline: titles "A","B" give "A\nB\n".
            StringBuilder sb = new StringBuilder();
            for (GenericAttributes gattr : oPFDocument.getMetadata().getTitles()) {
                sb.append(gattr.getContent());
                sb.append("\n");
            }
            return sb.toString();
        }
        return null;

    }

    /**
     * Gets the fixed layout info of this ebook
     *
     * @return the fixed layout info
     */
    public FixedLayout getFixedLayout() {
        return fixedLayout;
    }

    /**
     * Sets the Fixed layout type
     *
     * @param fixedLayout the fixed layout info to set
     */
    public void setFixedLayout(FixedLayout fixedLayout) {
        this.fixedLayout = fixedLayout;
    }

    /**
     * Get Advance toc
     * @return the AdvNCX
     */
    public AdvNCX getmAdvNCX() {
        return mAdvNCX;
    }

    /**
     * Set the Advance ncx
     * @param enhanceTOC the advance ncx to set
     */
    public void setmAdvNCX(AdvNCX enhanceTOC) {
        this.mAdvNCX = enhanceTOC;
    }

    public AdvNavMap getmAdvNAvMap() {
        return mNavMap;
    }

    public void setmAdvNavMap(AdvNavMap mAdvNavMap) {
        this.mNavMap = mAdvNavMap;
    }


    /**
     * Same result as getAllBookContent.
     */
    public List<Item> getBookListContent() {
        return oPFDocument.getManifest().getBookcontentsItems();
    }
}
