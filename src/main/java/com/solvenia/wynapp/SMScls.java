/*
 * Lists message notifications: getPath builds the listsms URL from the login string and selected
 * community, and a tapped row shows its f1 and f3 fields in a dialog.
 */
package com.solvenia.wynapp;

import android.view.View;
import android.widget.ListView;

// 消息通知列表
public class SMScls extends Keylist {
	@Override
	protected String getPath() {
		return SZ.APIurl + "Main.asp?cmd=listsms" + SZ.Loginstr + "&xq=" + SZ.Selxq;
	}

	@Override
	protected String getTitleText() {
		return "消息通知";
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Xmllist xml = list.get(position);
		showDialog(xml.getf1(), xml.getf3());
	}
}
