/*
 * Fetches the fee-item list once in onCreate and shows it through HZshowbase; it has no search, no
 * refresh and no row action.
 */
package com.solvenia.wynapp;

import android.app.ListActivity;
import android.os.Bundle;

// 费用项目设置：只读的费用项目列表
public class FYXMcls extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fhlistdata);
		setTitle(SZ.Selxq + " - 费用项目设置");
		setListAdapter(new HZshowbase(this, SZ.getRss(SZ.APIurl + "QT.asp?cmd=loadfyxm" + SZ.Loginstr + "&xq=" + SZ.Selxq)));
	}
}
