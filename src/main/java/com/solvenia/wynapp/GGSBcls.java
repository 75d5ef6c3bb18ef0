/*
 * Gives Keylist the equipment request, sent with topdata=30, and its title. Tapping a row shows
 * its f1 as the title and f2 and f5 on two lines.
 */
package com.solvenia.wynapp;

import android.view.View;
import android.widget.ListView;

// 公共设备列表（巡检设备）
public class GGSBcls extends Keylist {
	@Override
	protected String getPath() {
		// 与NFCadd.showSelsb相同，不带&xq=
		return SZ.APIurl + "FHlist.asp?cmd=listxjsb" + SZ.Loginstr + "&topdata=30";
	}

	@Override
	protected String getTitleText() {
		return "公共设备";
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Xmllist xml = list.get(position);
		showDialog(xml.getf1(), xml.getf2() + "\n" + xml.getf5());
	}
}
