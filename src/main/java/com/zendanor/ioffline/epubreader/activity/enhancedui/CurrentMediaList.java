/*
 * Holds, in one process-wide instance, the reader's shared media and navigation state: lists of
 * media and navigation points, a string-keyed media map, the current group and child positions, a
 * group-selected flag, and the selected chapter title, image id and tab. Callers get the instance
 * through getInstance and then read or overwrite each value through plain getters and setters, so
 * every holder of the instance sees the same values. The setters store the given list and map
 * references as they are. Nothing here validates any value or derives one field from another.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;

import java.util.HashMap;
import java.util.List;

public class CurrentMediaList {

    private List<MediaPoint> mediaPointList;
    /**
     * currentGroup and currentChild start at 0 until set, and no range check is made against any
     * list.
     */
    private int currentGroup;
    private int currentChild;
    private boolean isGroupSelected;
    private String selectedChapterTitle;
    private String selectedImageId;
    private String currentTab;
    private List<MediaPoint> bookAllMediaList;
    private HashMap<String,MediaPoint> bookMediaMap;
    private AdvNavPoint currentNavPoint;
    private List<AdvNavPoint> allNavPointList;
    private List<AdvNavPoint> searchList;

    /**
     * Private so that outside code cannot construct one; getInstance is the way to obtain the
     * shared object.
     */
    private CurrentMediaList() {
    }

    /**
     * Package-visible shared instance; it stays null until the first getInstance call, and
     * setCurrentMediaList can replace it.
     */
    static CurrentMediaList currentMediaList;


    /**
     * Creates the instance lazily on the first call and returns that same object afterwards; after
     * setCurrentMediaList(null), the next call builds a fresh one whose ints are 0, whose flag is
     * false and whose references are null.
     */
    public static CurrentMediaList getInstance() {
        if (currentMediaList == null) {
            currentMediaList = new CurrentMediaList();
        }
        return currentMediaList;

    }

    public List<MediaPoint> getMediaPointList() {
        return mediaPointList;
    }

    public void setMediaPointList(List<MediaPoint> mediaPointList) {
        this.mediaPointList = mediaPointList;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }

    public List<MediaPoint> getBookAllMediaList() {
        return bookAllMediaList;
    }

    public void setBookAllMediaList(List<MediaPoint> bookAllMediaList) {
        this.bookAllMediaList = bookAllMediaList;
    }

    public HashMap<String, MediaPoint> getBookMediaMap() {
        return bookMediaMap;
    }

    public void setBookMediaMap(HashMap<String, MediaPoint> bookMediaMap) {
        this.bookMediaMap = bookMediaMap;
    }


    /**
     * Unlike getInstance, returns the field as it is, so it yields null before the first
     * getInstance call.
     */
    public static CurrentMediaList getCurrentMediaList() {
        return currentMediaList;
    }


    public static void setCurrentMediaList(CurrentMediaList currentMediaList) {
        CurrentMediaList.currentMediaList = currentMediaList;
    }


    public int getCurrentGroup() {
        return currentGroup;
    }


    public void setCurrentGroup(int currentGroup) {
        this.currentGroup = currentGroup;
    }


    public int getCurrentChild() {
        return currentChild;
    }


    public void setCurrentChild(int currentChild) {
        this.currentChild = currentChild;
    }


    public boolean isGroupSelected() {
        return isGroupSelected;
    }


    public void setGroupSelected(boolean isGroupSelected) {
        this.isGroupSelected = isGroupSelected;
    }


    public String getSelectedChapterTitle() {
        return selectedChapterTitle;
    }


    public void setSelectedChapterTitle(String selectedChapterTitle) {
        this.selectedChapterTitle = selectedChapterTitle;
    }

    public String getSelectedImageId() {
        return selectedImageId;
    }

    public void setSelectedImageId(String selectedImageId) {
        this.selectedImageId = selectedImageId;
    }

    public AdvNavPoint getCurrentNavPoint() {
        return currentNavPoint;
    }

    public void setCurrentNavPoint(AdvNavPoint currentNavPoint) {
        this.currentNavPoint = currentNavPoint;
    }

    public List<AdvNavPoint> getAllNavPointList() {
        return allNavPointList;
    }

    public void setAllNavPointList(List<AdvNavPoint> allNavPointList) {
        this.allNavPointList = allNavPointList;
    }

    public List<AdvNavPoint> getSearchList() {
        return searchList;
    }

    public void setSearchList(List<AdvNavPoint> searchList) {
        this.searchList = searchList;
    }
}
