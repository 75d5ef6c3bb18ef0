package com.solvenia.wynapp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

// 车位信息列表
public class CWcls extends ListActivity {
	private List<Xmllist> list = null;
	private EditText key;
	private Button find,back;
	public String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keylist);
		setTitle(SZ.Selxq + " - 车位信息");
		key = (EditText) findViewById(R.id.key);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		ListView lv1 = (ListView) findViewById(android.R.id.list);
		lv1.setEmptyView(findViewById(R.id.no_data));

		path = SZ.APIurl + "FHlist.asp?cmd=listcw" + SZ.Loginstr + "&xq=" + SZ.Selxq;
		list = SZ.getRss(path);
		setListAdapter(new HZshowbase(this, list));

		key.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					find.performClick();
				}
				return false;
			}
		});

		find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list = SZ.getRss(path + "&key=" + key.getText());
				setListAdapter(new HZshowbase(CWcls.this, list));
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
