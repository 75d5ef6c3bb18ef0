/*
 * Item record screen with two tabs, whose fragments read the bh and id extras through getBH and
 * getID. The extras are stored before initTabHost adds the tabs, so the getters return them once
 * those tabs' fragments run.
 */
package com.solvenia.wynapp;

import android.content.Intent;
import android.os.Bundle;

public class WPTab extends Tabform {
	private String bh, id;
	private String tabTagArray[] = {"tab1", "tab3"};
	private String tabTitleArray[] = {"物品信息", "扩展信息"};
	private int tabImgArray[] = {R.drawable.btabclick4, R.drawable.btabclick2};
	private Class<?> fragmentArray[] = {WPtab_1.class, WPtab_3.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		Bundle b = i.getExtras();
		id = b.getString("id");
		bh = b.getString("bh");
		setTitle("物品信息");
		initTabHost(tabTagArray, tabTitleArray, tabImgArray, fragmentArray);
	}

	public String getBH() {
		return this.bh;
	}

	public String getID() {
		return this.id;
	}
}
