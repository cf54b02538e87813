package com.zendanor.epub.vo;

import com.zendanor.epub.nav.vo.NavLabel;
import com.zendanor.epub.nav.vo.NavPoint;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Flattened table of contents with a cursor for next, previous and current chapter.
 */
public class TOC implements Serializable {

    private static final long serialVersionUID = 4198553584825592371L;

    private List<NavPoint> navPoints;

    private LinkedList<TOCItem> items;

    // Index counter to iterate between next Chapter , previous chapter and curernt chapter
    private int index = -1;

    /**
     * Default constructor.
     *
     * @param navPoints the assets
     */
    public TOC(List<NavPoint> navPoints) {
        this.navPoints = navPoints;
        items = new LinkedList<TOCItem>();
        init();
    }

    /**
     * get the next chapter
     *
     * @return the TOC item
     */
    public TOCItem getNextChapter() {
        if ((items == null) || items.isEmpty()) {
            return null;
        }
        // At the last item the cursor stays where it is and null is returned.
        return (index < items.size() - 1) ? items.get(++index) : null;
    }

    /**
     * get the previous chapter
     *
     * @return the TOC item
     */
    public TOCItem getPreviousChapter() {
        if ((items == null) || items.isEmpty()) {
            return null;
        }
        // At index 0 or -1 this returns null and leaves the cursor unchanged.
        return (index > 0) ? items.get(--index) : null;
    }

    /**
     *get the current chapter
     *
     * @return the TOC item
     */
    public TOCItem getCurrentChapter() {
        if ((items == null) || items.isEmpty()) {
            return null;
        }
        return (index >= 0) ? items.get(index) : null;
    }

    /**
     *get the first chapter
     *
     * @return the TOC item
     */
    public TOCItem getFirstChapter() {
        if ((items == null) || items.isEmpty()) {
            index = -1;
        } else {
            index = 0;
        }
        return (index == 0) ? items.getFirst() : null;
    }

    /**
     *get the last chapter
     *
     * @return the TOC item
     */
    public TOCItem getLastChapter() {
        if ((items == null) || items.isEmpty()) {
            index = -1;
        } else {
            index = items.size() - 1;
        }
        return (index >= 0) ? items.getLast() : null;
    }

    /**
     * initializes the TOC items
     */
    private void init() {
        // Depth-first, parents before children: A with children A1, A2 then B gives A(0), A1(1),
        // A2(1), B(0).
        for (NavPoint point : navPoints) {
            items.add(getTocItem(point, 0));
            if ((point.getNavPoint() != null) && !point.getNavPoint().isEmpty()) {
                parseMultilevelTOC(point.getNavPoint(), 1);
            }
        }
    }

    /**
     * process the nested TOC in TOC file
     */
    private void parseMultilevelTOC(List<NavPoint> points, int level) {
        for (NavPoint point : points) {
            items.add(getTocItem(point, level));
            if ((point.getNavPoint() != null) && !point.getNavPoint().isEmpty()) {
                parseMultilevelTOC(point.getNavPoint(), level + 1);
            }
        }
    }

    /**
     * gets the TOCItem from NavPoint
     *
     * @param point the navpoint object present in TOC
     * @param level the level up to which inner TOC items are present
     * @return the TOC item
     */
    private TOCItem getTocItem(NavPoint point, int level) {
        String id = point.getId();
        String playOrder = point.getPlayOrder();
        // Every nav point needs content, otherwise this throws NullPointerException.
        String href = point.getContent().getSrc();
        String title = null;
        // Only the first label is used; with no labels the title is null.
        if ((point.getNavLabel() != null) && !point.getNavLabel().isEmpty()) {
            NavLabel navLabel = point.getNavLabel().get(0);
            title = navLabel.getText();
        }
        return new TOCItem(id, playOrder, title, href, level);
    }

    /**
     * get the list of TOCItems
     *
     * @return the TOC items
     */
    public LinkedList<TOCItem> getItems() {
        return items;
    }

    /**
     * get total number of TOC items
     *
     * @return the number of TOC items
     */
    public int getTotalNumberOfPages() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * get the page number for id
     *
     * @param id the id of TOC Item
     * @return the page number for id
     */
    public int getPageNumber(String id) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i += 1) {
                // Returns a zero-based position; 0 also means not found, so a miss cannot be told
                // from the first item.
                if (items.get(i).getId().equals(id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * get the one-based page number of the chapter with the given href
     *
     * @param idRef the complete href of TOC Item
     * @return the page number for href
     */
    public int getPageNumberOfChapter(String idRef) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i += 1) {
    			// Returns a one-based position; 0 means not found. Exact href match, so a fragment
    			// must match too.
    			if (items.get(i).getCompleteHref().equals(idRef)) {
                    return i+1;
                }
            }
        }
        return 0;
    }

    /**
     * Method to get TOC chapter from position
     * @param position one-based position of the chapter
     * @return TOCItem
     */
    public TOCItem getChapter(int position){
        if(items != null){
            // Positions of 0 or below select the first item; positions past the end throw
            // IndexOutOfBoundsException. Moves the cursor.
            index = position > 0 ? position - 1 : 0;
            return items.get(index);
        }
        return null;
    }

    public int getIndexOfFileName(String src){
        if(items != null){
            int size = items.size();
            for(int i=0;i<size;i++){
                // Substring match, so a short src can hit an earlier item that merely contains it.
                // Zero-based, 0 when not found.
                if(items.get(i).getCompleteHref().contains(src)){
                    return i;
                }
            }
        }
        return 0;
    }
}
