/*
 * Declares shared constants for the notebook screens and the callbacks a notebook view answers.
 * The string keys name selection fields, the button names label notebook actions, and the VIEW_
 * ints alias layout view ids. The color strings are hex RGB codes plus two markers, one for
 * underline and one for all colors. The four methods report the deletion of an EPUB or PDF
 * selection, navigation to a result given as a string map, and navigation to a table-of-contents
 * entry.
 */
package com.zendanor.ioffline.epubreader.activity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;

import java.util.HashMap;

public interface EpubSelectionListener {
	public static final String OPF_ID = "opfId";
	public static final String SELECTION_TYPE = "selectionType";
	public static final String SELECTION_TEXT = "selectionText";
	public static final String SELECTION_ID = "classId";
	public static final String SELECTION_PERCENTAGE = "selectionPercentage";
	public static final String cancel_button="cancel";
	public static final String delete_button="delete";
	public static final String edit_button="edit";
	public static final String search_button="search_notebook";
	public static final String search_bar="search";
	public static final String sync_button="sync";
	
	/**
	 * Five highlight colors as #RRGGBB strings. A color filter compares its code with each item's
	 * stored color by exact string equality, so a value here only matches items saved with the
	 * same spelling.
	 */
	public static final String color_code_red="#ff5b3b";
	public static final String color_code_blue="#78b4f3";
	public static final String color_code_green="#91ec88";
	public static final String color_code_yellow="#ffff55";
	public static final String color_code_voilet="#dfbdf9";
	/**
	 * EpubSelectionThread treats color_all as no filter and returns the full loaded list for it.
	 */
	public static final String color_underline="underline";
	public static final String color_all="all_color";
	
	/**
	 * VIEW_COLOR_CODE6 and VIEW_COLOR_CODE7 map to the underline and all-color views, not to
	 * further colors.
	 */
	public static final int VIEW_CANCEL_BUTTON=R.id.cancelbutton;
	public static final int VIEW_COLOR_CODE1=R.id.hilight_color1;
	public static final int VIEW_COLOR_CODE2=R.id.hilight_color2;
	public static final int VIEW_COLOR_CODE3=R.id.hilight_color3;
	public static final int VIEW_COLOR_CODE4=R.id.hilight_color4;
	public static final int VIEW_COLOR_CODE5=R.id.hilight_color5;
	public static final int VIEW_COLOR_CODE6=R.id.hilight_underline;
	public static final int VIEW_COLOR_CODE7=R.id.hilight_color_all;
	public static final int VIEW_DELETE_BUTTON=R.id.deletebutton;
	public static final int VIEW_EDIT_BUTTON=R.id.editbutton;
	public static final int VIEW_SEARCH_BUTTON=R.id.n_search;
	public static final int VIEW_SEARCHBAR=R.id.search_notebook;

	public void onDeletePDF(EpubSelectionItem pSelectedHighlight,
			int pSelectionType, int selctionSize);
	public void onNavigate(HashMap<String, String> result);

	public void onNavigateTOC(TOCItem matchedItem);
	public void onDelete(EpubSelectionItem pSelectedHighlight,int selectionType, String opfId);
}
