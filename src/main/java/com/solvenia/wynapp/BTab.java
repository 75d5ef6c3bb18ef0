/*
 * Sets the selected estate to the one signed in to and shows it as the title. It then passes three
 * tabs to initTabHost. The four arrays are parallel, so index i of each describes the same tab,
 * and all four must keep the same length and order. SelTab switches the visible tab by index: 0 is
 * home, 1 is statistics and 2 is 我的.
 */
package com.solvenia.wynapp;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;

/**
 * Main screen after sign-in: home grid, statistics and settings tabs.
 */
public class BTab extends Tabform {
	private String[] tabTagArray = {"tab1", "tab2", "tab4"};
	private String[] tabTitleArray = {"首页", "汇总统计", "我的"};
	private int[] tabImgArray = {R.drawable.btabclick, R.drawable.btabclick2, R.drawable.btabclick4};
	private Class<?>[] fragmentArray = {Btab_1.class, Btab_2.class, Btab_4.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//登录的小区
		SZ.Selxq = SZ.lXQ;
		setTitle(SZ.Selxq);
		initTabHost(tabTagArray, tabTitleArray, tabImgArray, fragmentArray);
	}

	public void SelTab(int index) {
		FragmentTabHost tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabhost.setCurrentTab(index);
	}
}
