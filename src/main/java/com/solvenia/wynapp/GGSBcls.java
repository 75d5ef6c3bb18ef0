package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

// 公共设备列表（巡检设备）
public class GGSBcls extends ListActivity {
	private List<Xmllist> list = null;
	private EditText key;
	private Button find,back;
	public String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keylist);
		setTitle(SZ.Selxq + " - 公共设备");
		key = (EditText) findViewById(R.id.key);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		ListView lv1 = (ListView) findViewById(android.R.id.list);
		lv1.setEmptyView(findViewById(R.id.no_data));

		// 与NFCadd.showSelsb相同，不带&xq=
		path = SZ.APIurl + "FHlist.asp?cmd=listxjsb" + SZ.Loginstr + "&topdata=30";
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
				setListAdapter(new HZshowbase(GGSBcls.this, list));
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
		showDialog(xml.getf1(), xml.getf2() + "\n" + xml.getf5());
	}

	private void showDialog(String title, String mess) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
		.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
}
