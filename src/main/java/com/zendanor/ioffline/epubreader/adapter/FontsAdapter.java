/*
 * Lists font names for selection, drawing each name in a bundled typeface chosen by its row
 * position and highlighting the row at selectedpos. Every getView call inflates a fresh row, so
 * nothing carried over from a recycled row needs resetting. selectedpos is static, so every
 * instance shares the same highlighted position.
 */
package com.zendanor.ioffline.epubreader.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.ioffline.R;

import java.util.ArrayList;

public class FontsAdapter extends BaseAdapter {
    ArrayList<String> fonts;
    public static ArrayList<ViewHolder> viewholder;
    /**
     * -1 matches no row, so nothing is highlighted until a caller assigns a position.
     */
    public static int selectedpos = -1;

    public FontsAdapter(ArrayList<String> feedListItems) {
        this.fonts = feedListItems;
    }

    @Override
    public int getCount() {
        return fonts != null ? fonts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return fonts != null ? fonts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    public class ViewHolder {

        public TextView txt_item;

        ViewHolder() {}

    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused. A fresh row starts with no background, which is why the
        // unselected branch below sets only the text color.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fonts_item, null);
        TextView txt_item = (TextView) convertView.findViewById(R.id.fonts_text);
        txt_item.setText(fonts.get(position));
        if (position == selectedpos) {
            // An alpha of 180 of 255 gives a partly transparent highlight behind white text.
            convertView.setBackgroundColor(Color.argb(180, 101, 126, 170));
            txt_item.setTextColor(Color.WHITE);
        } else {
            txt_item.setTextColor(parent.getContext().getResources().getColor(R.color.toc_content));
        }

        // Positions 0 to 5 map to fixed font assets whatever name sits in fonts, so the list order
        // must match this mapping. Rows at position 6 or later keep the default typeface.
        if (position == 0) {
            Typeface font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/CrimsonText-Regular.ttf");
            txt_item.setTypeface(font);
        } else if (position == 1) {
            Typeface font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/Lato-Regular.ttf");
            txt_item.setTypeface(font);
        } else if (position == 2) {
            Typeface font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/Roboto-Medium.ttf");
            txt_item.setTypeface(font);
        } else if (position == 3) {
            Typeface font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/SourceSerifPro-Regular.ttf");
            txt_item.setTypeface(font);
        } else if (position == 4) {
            Typeface font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/Roboto-Light.ttf");
            txt_item.setTypeface(font);
        } else if (position == 5) {
            Typeface font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/Tinos-Regular.ttf");
            txt_item.setTypeface(font);
        }

        return convertView;
    }

}
