/*
 * Supplies the rows of an expandable table of contents built from the book's enhanced main
 * chapters and from the sub-chapter lists keyed by each chapter. Group rows show a two-letter icon
 * derived from the chapter title and are highlighted from a saved group preference that is read on
 * every draw. Child rows are highlighted from a saved group and child pair that is read once at
 * construction. As the list's scroll listener, the adapter hands the first visible position to a
 * PinnedHeaderExpListView so it can update its header.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.FontHelper;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter responsible for inflating the Main TOC and filling it with its
 * values.
 *
 */
public class EnhancedBookAdapter extends BaseExpandableListAdapter
        implements PinnedHeaderExpListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private List<AdvNavPoint> mParentList;
    private HashMap<AdvNavPoint, List<AdvNavPoint>> mChildList;
    private EPUBReader mEpubReader;
    private SharedPreferences preferences;
    /**
     * Saved group and child positions of the highlighted child row; both default to 0, so the
     * first child of the first group is highlighted when nothing has been saved.
     */
    private int grpPosition;
    private int chdPostion;
    private CurrentMediaList currentMediaList;
    private EPUBManager manager;

    /**
     * Constructor with parameters
     *
     * @param manager   : an EpubManager object corresponding to the book
     *                  retrieved
     * @param mActivity : instances of the EPUBReader activity currently
     *                  launched
     */
    public EnhancedBookAdapter(EPUBReader mActivity, EPUBManager manager) {
        this.mEpubReader = mActivity;
        this.manager = manager;
        this.currentMediaList = CurrentMediaList.getInstance();
        mParentList = this.manager.getEPub().getEnhancedTocMainChapters();
        mChildList = this.manager.getEPub().getEnhancedTocSubChaptres();
        // The positions are read only here, so later changes to these preferences show only in a
        // newly built adapter.
        preferences = mActivity.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
        grpPosition = preferences.getInt("selected_child_parent", 0);
        chdPostion = preferences.getInt("selected_child", 0);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Looks the child list up by the group's point itself, so that group needs an entry in the
        // map; getChildrenCount reports 0 for a group without one.
        AdvNavPoint mNavparams = (AdvNavPoint) getGroup(groupPosition);
        List<AdvNavPoint> chList = mChildList.get(mNavparams);
        return chList.get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return childPosition;
    }


    /**
     * Method used for inflating the child items.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        AdvNavPoint child = (AdvNavPoint) getChild(groupPosition, childPosition);

        // A fresh view is inflated every time so no highlight is carried over
        LayoutInflater infalInflater = (LayoutInflater) mEpubReader
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.enhancedbook_childitem, null);


        RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_child);
        TextView tvChildTitle = (TextView) convertView.findViewById(R.id.child_navpoint_title);
        FontHelper.applyFont(mEpubReader, convertView, "fonts/OpenSans-Regular.ttf");
        tvChildTitle.setText(child.toString());
        // No else branch is needed because the view was just inflated with its default background.
        if (grpPosition == groupPosition && chdPostion == childPosition) {
            rl.setBackgroundColor(Color.parseColor("#D6D6D6"));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        List<AdvNavPoint> chList = mChildList.get(mParentList
                .get(groupPosition));

        // A chapter with no entry in the map counts as having no children rather than failing.
        return (chList == null) ? 0 : chList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParentList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mParentList.size();
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    /**
     * Method used for inflating the parent items.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        AdvNavPoint parentItem = (AdvNavPoint) getGroup(groupPosition);

        // Group views are recycled, so every branch below must set both the background and the
        // arrow visibility to clear state left by a previous group.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mEpubReader
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.enhancedbook_parent_item, null);
        }

        TextView tvIcon = (TextView) convertView.findViewById(R.id.tv_lesson);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.parent_navpoint_title);
        ImageView imvArrow = (ImageView) convertView.findViewById(R.id.img_indicator);
        FontHelper.applyFont(mEpubReader, convertView, "fonts/OpenSans-Regular.ttf");
        LinearLayout rlGroup = (LinearLayout) convertView.findViewById(R.id.rl_group);
        // Read on every call, unlike the child positions, so a newly saved group shows as soon as
        // the rows are redrawn; this local hides the field of the same name.
        int grpPosition = preferences.getInt("enhanced_last_opend_group", 0);
        if (grpPosition == groupPosition) {
            rlGroup.setBackgroundColor(mEpubReader.getResources().getColor(android.R.color.holo_blue_bright));
            imvArrow.setVisibility(View.VISIBLE);
        } else {
            rlGroup.setBackgroundColor(mEpubReader.getResources().getColor(android.R.color.transparent));
            imvArrow.setVisibility(View.INVISIBLE);
        }

        String word = parentItem.toString();
        String[] arr = word.split(" ");
        String first;
        String second;

        String iconText;
        // For a title of two or more space-separated words, the icon is the upper-cased first
        // letters of the first two words, so "chapter one" gives "CO"; the displayed title then
        // comes from the point's getString.
        if (arr.length >= 2) {
            first = arr[0].substring(0, 1).toUpperCase();
            second = arr[1].substring(0, 1).toUpperCase();
            iconText = first + "";
            iconText += second;
            String parentTitle = first + "";
            parentTitle += arr[0].substring(1, arr[0].length());
            word = word.replace(arr[0], parentTitle);
            tvTitle.setText(parentItem.getString());
        } else {
            // A single-word title shorter than two characters gives an icon of whatever letters it has.
            iconText = arr[0].substring(0, Math.min(2, arr[0].length())).toUpperCase();
            // The Math.min bounds let a short word through without an index error: "intro" gives
            // icon "IN" and title "Intro", "a" gives "A" and "A", and an empty title gives empty
            // texts.
            String parentTitle = arr[0].substring(0, Math.min(1, arr[0].length())).toUpperCase();
            parentTitle += arr[0].substring(Math.min(1, arr[0].length()), arr[0].length());
            tvTitle.setText(parentTitle.toString());

        }
        tvIcon.setText(iconText);


        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {


        // Only the pinned-header list type receives the first visible item; any other list view is
        // ignored.
        if (view instanceof PinnedHeaderExpListView) {
            ((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
