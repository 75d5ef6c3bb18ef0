/*
 * Gives Keylist the parking-space request and title. Tapping a row starts WYTab with the row's f6
 * as id and f1 as bh, using request code 0.
 */
package com.solvenia.wynapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

// 车位信息列表
public class CWcls extends Keylist {
	@Override
	protected String getPath() {
		return SZ.APIurl + "FHlist.asp?cmd=listcw" + SZ.Loginstr + "&xq=" + SZ.Selxq;
	}

	@Override
	protected String getTitleText() {
		return "车位信息";
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Xmllist xml = list.get(position);
		Intent intent = new Intent();
		intent.setClass(this, WYTab.class);
		Bundle ba = new Bundle();
		ba.putString("id", xml.getf6());
		ba.putString("bh", xml.getf1());
		intent.putExtras(ba);
		startActivityForResult(intent, 0);
	}
}
