/*
 * Reads the room number fh from the launching intent, shows a single owner-file tab, and lists
 * eight record types as options-menu items. Choosing an item starts FHdatacls with bh set to fh
 * and cmd set to the item's title text. The menu labels are therefore the commands the next screen
 * receives, and renaming a label changes what it gets. getFH returns the same room number.
 */
package com.solvenia.wynapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class FHTab extends Tabform {
	private String fh;
	private String[] tabTagArray = {"tab4"};
	private String[] tabTitleArray = {"业主档案"};
	private int[] tabImgArray = {R.drawable.btabclick4};
	private Class<?>[] fragmentArray = {FHtab_4.class};
	//菜单：本房号的各类记录，由FHdatacls显示
	private String[] dataArray = {"租户记录", "报修记录", "家庭成员", "押金记录", "充值记录", "投诉记录", "缴费记录", "临时费记录"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The intent must carry extras, because getExtras() is dereferenced without a null check.
		fh = b.getString("fh");
		setTitle(SZ.Selxq + " - " + "业主信息 " + fh);
		initTabHost(tabTagArray, tabTitleArray, tabImgArray, fragmentArray);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < dataArray.length; i++) {
			menu.add(dataArray[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		intent.setClass(FHTab.this, FHdatacls.class);
		Bundle b = new Bundle();
		b.putString("bh", fh);
		// The visible label is passed as cmd, so dataArray's text must match what FHdatacls
		// expects.
		b.putString("cmd", item.getTitle().toString());
		intent.putExtras(b);
		startActivity(intent);
		return true;
	}

	public String getFH() {
		return this.fh;
	}
}
