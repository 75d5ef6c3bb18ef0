/*
 * At start it calls getPath once, loads the list without a key and shows it. Find, or Enter in the
 * key box, reloads with &key= and the typed text appended. Each reload replaces list, so a
 * subclass's onListItemClick indexes the rows actually on screen. The no_data view appears when a
 * load returns no rows.
 */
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

/**
 * A server list narrowed by a key (layout keylist): 消息通知, 车位信息 and 公共设备 differ only in
 * their request, title and what a row does.
 */
public abstract class Keylist extends ListActivity {
	/**
	 * Protected so subclasses can read the row a tap refers to; each load replaces it rather than
	 * updating it.
	 */
	protected List<Xmllist> list = null;
	private EditText key;
	private Button find,back;
	public String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keylist);
		setTitle(SZ.Selxq + " - " + getTitleText());
		key = (EditText) findViewById(R.id.key);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		ListView lv1 = (ListView) findViewById(android.R.id.list);
		lv1.setEmptyView(findViewById(R.id.no_data));

		// Read once; every later search appends to this saved value.
		path = getPath();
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
				// With an empty key the URL still ends in &key=, unlike the first load, which
				// sends no key parameter at all.
				list = SZ.getRss(path + "&key=" + key.getText());
				setListAdapter(new HZshowbase(Keylist.this, list));
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//请求地址，含登录参数
	protected abstract String getPath();

	/**
	 * Appended after the estate name to form the window title.
	 */
	protected abstract String getTitleText();

	/**
	 * A single-button message for row details; the button only closes the dialog.
	 */
	protected void showDialog(String title, String mess) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
		.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
}
