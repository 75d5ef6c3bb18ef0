/*
 * Shows each row's f1 in a single TextView and colours the row at selectItem orange. The default
 * of -1 marks no row. Callers move the mark with setSelectItem and must make the list redraw
 * before the change appears.
 */
package com.solvenia.wynapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text (f1) a row; the row set by setSelectItem is marked.
 */
public class Listbase extends BaseAdapter {

    private LayoutInflater myInflater;
    private List<Xmllist> list;
    /**
     * -1 is the starting value; it, and any other index with no row, leaves every row unmarked.
     */
    private int selectItem = -1;

    public Listbase(Context context,List<Xmllist> list) {
        myInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position){
    	return list.get(position);
    }

    public long getItemId(int position){
    	return position;
    }

    public View getView(int position, View convertView, ViewGroup par) {
            TextView text;
            if (convertView == null) {
                // The inflated layout's root must itself be a TextView, because it is cast
                // directly.
                text = (TextView) myInflater.inflate(R.layout.sel_list_xml2, null);
            } else {
                text = (TextView) convertView;
            }
            text.setText(list.get(position).getf1());
            // Both branches set the background, since a recycled view may still carry the orange
            // of the row it showed before.
            if (position == selectItem) {
                text.setBackgroundColor(Color.parseColor("#FFB74D"));
            } else {
                text.setBackgroundColor(Color.TRANSPARENT);
            }
            return text;
    }
}
