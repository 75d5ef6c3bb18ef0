package com.solvenia.wynapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

/**
 * Read-only view of one record, shared by TSshow and WXshow (started by FHdatacls with extras id,
 * dh, bh). It loads what the first tab of TSTab / WXTab loads and shows it with Listshowbase.
 */
public abstract class Recordshow extends Activity {
	public ListView lv;
	public String id, dh, bh;

	// title prefix, e.g. "投诉信息 "
	protected abstract String getMytitle();

	// QT.asp command, e.g. "loadts"
	protected abstract String getCmd();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxtab_1);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		id = b.getString("id");
		dh = b.getString("dh");
		bh = b.getString("bh");
		setTitle(getMytitle() + bh);
		lv = (ListView) findViewById(R.id.list);
		List<Xmllist> list = SZ.getRss(SZ.APIurl + "QT.asp?cmd=" + getCmd() + SZ.Loginstr + "&xq=" + SZ.Selxq + "&dh=" + dh + "&id=" + id);
		Listshowbase adapter = new Listshowbase(this, list);
		lv.setAdapter(adapter);
	}
}
