/*
 * On start, it fetches the category names with an empty-body POST and adds one radio button per
 * name, with 全部 always first. It then runs a first search for the category passed in. Any later
 * search rebuilds the request from path, the current lx and the key text, then replaces list with
 * a new HZshowbase adapter. Choosing a category, pressing Enter in the key box and clicking Find
 * all lead to that one search. Tapping a row shows that row's f1 as the dialog title and f3 as its
 * message.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 公告资讯列表，按分类(lx)筛选
public class ARTcls extends ListActivity {
	private List<Xmllist> list = null;
	private EditText key;
	private Button find,back;
	public String path;
	public String lx;
	public RadioGroup rg;
	public RadioButton rb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yglist);
		setTitle(SZ.Selxq + " - 公告资讯");
		key = (EditText) findViewById(R.id.key);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		// getExtras() must not be null, because the caller has to supply lx; lx picks which radio
		// button starts checked and is the category of the first search.
		lx = getIntent().getExtras().getString("lx");

		Map<String, String> map = new HashMap<String, String>();
		String strResult = HttpUtils.submitPostData(SZ.APIurl + "Main.asp?cmd=listartlx" + SZ.Loginstr + "&xq=" + SZ.Selxq, map, "utf-8");
		// An empty reply, which is also what HttpUtils returns on any failure, leaves 全部 as the
		// only choice; otherwise "A,B" becomes the buttons 全部, A and B.
		if(strResult.equals("")){
			strResult = "全部";
		}else{
			strResult = "全部," + strResult;
		}
		rg = (RadioGroup) findViewById(R.id.optgroup);
		String[] OText = strResult.split(",");
		for (int i = 0; i < OText.length; i++) {
			RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
			tempButton.setText(OText[i]);
			rg.addView(tempButton, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The check is made before the change listener is attached below, so it starts no
			// search of its own; if lx matches no name, no button starts checked.
			if (OText[i].equals(lx)) {
				tempButton.setChecked(true);
			}
		}
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkdId) {
				rb = (RadioButton) findViewById(checkdId);
				lx = rb.getText().toString();
				// Selecting a category goes through the Find handler, so the request is built in
				// one place.
				find.performClick();
			}
		});

		path = SZ.APIurl + "Main.asp?cmd=listart" + SZ.Loginstr + "&xq=" + SZ.Selxq;

		key.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					find.performClick();
				}
				// Returning false leaves the key event for the EditText to handle as usual.
				return false;
			}
		});

		find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// list is replaced on every search, and onListItemClick indexes this same list, so
				// the rows on screen and the rows read stay in step.
				list = SZ.getRss(path + "&lx=" + lx + "&key=" + key.getText());
				setListAdapter(new HZshowbase(ARTcls.this, list));
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This is the first load: the lx passed in and an empty key.
		find.performClick();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Xmllist xml = list.get(position);
		showDialog(xml.getf1(), xml.getf3());
	}

	private void showDialog(String title, String mess) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
		.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
}
