/*
 * Adapts a list of parsed Xmllist rows to the sfmx_list row layout and reuses row views through a
 * tagged ViewHolder. Each row shows f1, f3 and f2, hides two of its fields and takes its
 * background colour from f12.
 */
package com.solvenia.wynapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class SFSKFSbase extends BaseAdapter{

	private LayoutInflater myInflater;
	/**
	 * This is the caller's list itself, so changes to its items show after notifyDataSetChanged.
	 */
	private List<Xmllist> list;
	private Context context;

	public SFSKFSbase(Context context, List<Xmllist> list) {
		this.myInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		RelativeLayout row;
		TextView xm;
		TextView key;
		TextView ssje;
		TextView ysje,yekc;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.sfmx_list, null);
			holder = new ViewHolder();
			holder.row = (RelativeLayout) convertView.findViewById(R.id.row);
			holder.xm = (TextView) convertView.findViewById(R.id.xm);
			holder.key = (TextView) convertView.findViewById(R.id.key);
			holder.ysje = (TextView) convertView.findViewById(R.id.ysje);
			holder.ssje = (TextView) convertView.findViewById(R.id.ssje);
			holder.yekc = (TextView) convertView.findViewById(R.id.yekc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Xmllist tmpKeyxml = list.get(position);
		holder.xm.setText(tmpKeyxml.getf1());
		holder.key.setText(tmpKeyxml.getf3());
		holder.ssje.setText(tmpKeyxml.getf2());
		// Hidden on every bind, so recycled views never show them.
		holder.yekc.setVisibility(View.GONE);
		holder.ysje.setVisibility(View.GONE);
		// f12 must be a colour string Color.parseColor accepts, such as #RRGGBB; any other value
		// makes it throw.
		holder.row.setBackgroundColor(Color.parseColor(tmpKeyxml.getf12().toString()));
		return convertView;
	}
}
