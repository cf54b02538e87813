/*
 * Supplies autocomplete suggestions from the search list held by the shared CurrentMediaList
 * instance. The constructor keeps a reference to that list. The filter keeps each entry whose
 * toString() contains the typed text. publishResults swaps the matches into sugesstions, which
 * getCount and getItem read, and then notifies the attached view.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends ArrayAdapter<String> {

    protected static final String TAG = "SuggestionAdapter";

    private List<String> sugesstions;
    private List<AdvNavPoint> list;
    private CurrentMediaList currentMediaList;

    public SuggestionAdapter(Activity activity, String query) {
        super(activity, android.R.layout.simple_list_item_1);
        sugesstions = new ArrayList<String>();
        currentMediaList = CurrentMediaList.getInstance();
        // The search list is fetched once, here; performFiltering reads this field and does not
        // call getSearchList again.
        list = currentMediaList.getSearchList();

    }

    /**
     * getCount and getItem both read sugesstions, so the adapter shows the filter's output and
     * ignores ArrayAdapter's own item storage.
     */
    @Override
    public int getCount() {
        return sugesstions.size();
    }

    @Override
    public String getItem(int pos) {
        return sugesstions.get(pos);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // With a null constraint or a null or empty search list, results keeps null values
                // and a count of 0. publishResults then keeps the old suggestions and invalidates
                // the view.
                if (constraint != null && list != null && list.size() > 0) {
                    // A new list is filled here and handed over in results.values. publishResults
                    // swaps it in on the UI thread before notifying.
                    List<String> filtered = new ArrayList<String>();
                    for (int i = 0; i < list.size(); i++) {
                        // String.contains is a case-sensitive substring test. "Map" matches an
                        // entry whose text is "World Map" but not one whose text is "world map".
                        if (list.get(i).toString().contains(constraint)) {
                            filtered.add(list.get(i).toString());
                        }
                    }
                    results.values = filtered;
                    results.count = filtered.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A non-null but empty match list still replaces the suggestions, so the view ends
                // up empty. Only a null values field keeps the previous suggestions.
                if (results != null && results.values != null) {
                    @SuppressWarnings("unchecked")
                    List<String> filtered = (List<String>) results.values;
                    sugesstions = filtered;
                }
                // Any count of zero, including null results, calls notifyDataSetInvalidated
                // instead of notifyDataSetChanged.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
