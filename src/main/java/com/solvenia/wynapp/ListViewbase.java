/*
 * Maps Xmllist rows onto lv_list views, showing f1 as the name and f3 as the value, and hides the
 * value line when f3 is empty. Rows are recycled through a ViewHolder tag, so the two findViewById
 * lookups run only when a new row is inflated. The adapter keeps the list it was given.
 */
package com.solvenia.wynapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Extension-field rows: the field name (f1) and its value (f3), which the edit dialogs change.
 */
public class ListViewbase extends BaseAdapter {

    private LayoutInflater myInflater;
    private List<Xmllist> list;

    public ListViewbase(Context context,List<Xmllist> list) {
        myInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position){
    	return list.get(position);
    }

    public long getItemId(int position){
    	// The position doubles as the id, so ids shift when rows are added or removed.
    	return position;
    }

    public View getView(int position, View convertView, ViewGroup par) {
            ViewHolder holder;
            // A recycled convertView already carries its ViewHolder, so only new views need the
            // lookups.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.lv_list, null);
                holder = new ViewHolder();
                holder.xm = (TextView) convertView.findViewById(R.id.xm);
                holder.nr = (TextView) convertView.findViewById(R.id.nr);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Xmllist tmpKeyxml = list.get(position);
            holder.xm.setText(tmpKeyxml.getf1());
            holder.nr.setText(tmpKeyxml.getf3());
            // Visibility is set every time because a recycled row may have hidden its value for an
            // earlier item; f3 must not be null.
            holder.nr.setVisibility(tmpKeyxml.getf3().equals("") ? View.GONE : View.VISIBLE);
            return convertView;
    }

    private class ViewHolder {
        TextView xm;
        TextView nr;
    }
}
