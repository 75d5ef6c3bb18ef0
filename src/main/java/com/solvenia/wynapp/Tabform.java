/*
 * Builds a FragmentTabHost from four parallel arrays, where each index pairs a tag, an indicator
 * inflated with a title and icon, and the fragment class shown in realtabcontent. A subclass calls
 * initTabHost once from onCreate. The method sets the content view itself, so any layout set
 * before it is replaced.
 */
package com.solvenia.wynapp;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Tab host body shared by BTab, FHTab and WPTab (layout fhtabform, indicators btab_item). Index i selects
 * the tag, title, icon and fragment class together.
 */
public abstract class Tabform extends FragmentActivity {
	private LayoutInflater inflater;
	private FragmentTabHost tabhost;

	protected void initTabHost(String[] tabTagArray, String[] tabTitleArray, int[] tabImgArray, Class<?>[] fragmentArray) {
		setContentView(R.layout.fhtabform);
		inflater = LayoutInflater.from(this);
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The loop length comes from fragmentArray, so the tag, title and image arrays need at
		// least that many entries; any extra entries in them are ignored.
		for (int i = 0; i < fragmentArray.length; i++) {
			TabHost.TabSpec tabSpec = tabhost.newTabSpec(tabTagArray[i]).setIndicator(getTabItem(tabTitleArray[i], tabImgArray[i]));
			tabhost.addTab(tabSpec, fragmentArray[i], null);
		}
		// Removes the divider lines between the indicators.
		tabhost.getTabWidget().setDividerDrawable(null);
	}

	/**
	 * Each call inflates a new btab_item view, because a tab indicator view can belong to only one
	 * tab.
	 */
	private View getTabItem(String title, int img) {
		View view = inflater.inflate(R.layout.btab_item, null);
		ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		TextView textview = (TextView) view.findViewById(R.id.textview);
		textview.setText(title);
		imageview.setImageResource(img);
		return view;
	}
}
