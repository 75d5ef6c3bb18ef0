/*
 * Inspection record form. With an empty dh extra it asks GetDH.asp for a new number; otherwise it
 * loads that record from loadxjd JSON and selects its level. The level buttons are built at run
 * time from a fixed list and tracked in jb by a change listener, and the device fields sb and sbmc
 * are filled only through the showSelsb picker. Save checks the content and the device, posts
 * every field to savexj, and shows the reply in a dialog that closes the form.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 巡检记录登记/查看：dh为空时新建，否则载入该单号
public class XJadd extends Activity {
	private EditText dh,nr;
	private TextView rq,sb,sbmc;
	private Button save,back,sel;
	public RadioGroup rg;
	/**
	 * Level text sent on save, kept in step with the checked button by the group listener.
	 */
	public String jb;
	public int mYear,mMonth,mDay;
	/**
	 * Rows of the device picker, replaced on every search so that taps index the rows shown.
	 */
	private List<Xmllist> listsb = null;

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
						mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String days = SZ.padDate(mYear, mMonth, mDay);
			rq.setText(days);
			}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjadd);
		setTitle("巡检记录");
		final Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);

		dh = (EditText)findViewById(R.id.dh);
		rq = (TextView)findViewById(R.id.rq);
		sb = (TextView)findViewById(R.id.sb);
		sbmc = (TextView)findViewById(R.id.sbmc);
		nr = (EditText)findViewById(R.id.nr);
		save = (Button)findViewById(R.id.Cmdsave);
		back = (Button)findViewById(R.id.Cmdback);
		sel = (Button)findViewById(R.id.Cmdsel);

		// Today, unless a loaded record replaces it.
		String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")
		.append(mDay).append("").toString();
		rq.setText(days);

		// 巡检级别
		String[] OText = "正常,普通,紧急,严重,非常严重".split(",");
		rg = (RadioGroup) findViewById(R.id.optgroup);
		// Adds one button per level, in list order; the first, 正常, starts checked.
		for (int i = 0; i < OText.length; i++) {
			RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
			tempButton.setText(OText[i]);
			rg.addView(tempButton, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				tempButton.setChecked(true);
			}
		}
		// Set directly because the first button is checked before the listener exists, so no
		// change event reports it.
		jb = "正常";
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkdId) {
				RadioButton rb = (RadioButton) findViewById(checkdId);
				// jb takes the button's label, so the level saved is that text itself.
				jb = rb.getText().toString();
			}
		});

		// The starting Intent must carry an extras bundle. An absent or empty dh means a new
		// record.
		String strdh = getIntent().getExtras().getString("dh");
		Map<String, String> params = new HashMap<String, String>();
		if (TextUtils.isEmpty(strdh)) {
			params.put("bs", "");
			// The text GetDH.asp returns becomes the record number unchanged.
			dh.setText(HttpUtils.submitPostData(SZ.APIurl + "GetDH.asp?cmd=xj" + SZ.Loginstr + "&xq=" + SZ.Selxq, params, "utf-8"));
		} else {
			dh.setText(strdh);
			params.put("dh", strdh);
			String strResult = HttpUtils.submitPostData(SZ.APIurl + "WY.asp?cmd=loadxjd" + SZ.Loginstr + "&xq=" + SZ.Selxq, params, "utf-8");
			// If the reply is not JSON, the exception text is toasted and the fields keep today's
			// date and their empty values.
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// optString gives an empty string for any missing key.
				rq.setText(jsonObject.optString("rq", ""));
				sb.setText(jsonObject.optString("sb", ""));
				sbmc.setText(jsonObject.optString("sbmc", ""));
				nr.setText(jsonObject.optString("nr", ""));
				String strjb = jsonObject.optString("jb", "");
				// Checks the button whose text equals the saved level. Checking it fires the group
				// listener attached above, which updates jb; with no match, 正常 stays checked and
				// jb stays 正常.
				for (int i = 0; i < rg.getChildCount(); i++) {
					RadioButton tempButton = (RadioButton) rg.getChildAt(i);
					if (tempButton.getText().toString().equals(strjb)) {
						tempButton.setChecked(true);
					}
				}
			} catch (Exception e) {
				SZ.showToast(this, "" + e);
			}
		}

		rq.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				new DatePickerDialog(XJadd.this,onDateSetListener,mYear,mMonth,mDay).show();
			}
		});

		sb.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showSelsb();
			}
		});

		sel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showSelsb();
			}
		});

		save.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Content is checked before the device, and the device field can only be filled
				// from the picker.
				if (TextUtils.isEmpty(nr.getText()))
				{ showDialog("提示","巡检内容未录入！");}
				else if (TextUtils.isEmpty(sb.getText()))
				{ showDialog("提示","设备未选择！");}
				else{
					MyApplication app = (MyApplication) getApplication();
					Map<String, String> params = new HashMap<String, String>();
					// Sends the number, date, device code and name, level, content and user; a
					// loaded record posts its own dh back.
					params.put("dh", dh.getText().toString());
					params.put("rq", rq.getText().toString());
					params.put("sb", sb.getText().toString());
					params.put("sbmc", sbmc.getText().toString());
					params.put("jb", jb);
					params.put("nr", nr.getText().toString());
					params.put("user", app.getUsername());
					String strResult = HttpUtils.submitPostData(SZ.APIurl + "WY.asp?cmd=savexj" + SZ.Loginstr + "&xq=" + SZ.Selxq, params, "utf-8");
					// The button of the result dialog closes the form.
					showDialog2("结果",strResult);
				}
			}
		});

		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Leaves the form open after a validation message.
	 */
	private void showDialog(String title,String mess)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void showDialog2(String title,String mess)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	// 选择设备，同NFCadd.showSelsb
	private void showSelsb() {
		// The dialog is shown before its list is filled, and each time it opens the list reloads
		// from the URL.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = LayoutInflater.from(this).inflate(R.layout.selfh, null);
		builder.setView(view);
		final AlertDialog dialog = builder.show();
		final ListView lv = (ListView)view.findViewById(android.R.id.list);
		final EditText key = (EditText) view.findViewById(R.id.key);
		final String selpath = SZ.APIurl + "FHlist.asp?cmd=listxjsb" + SZ.Loginstr + "&topdata=30";
		listsb = SZ.getRss(selpath);
		lv.setAdapter(new XJbase(this, listsb));
		key.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_ENTER) {
					// Enter replaces listsb and the adapter together, so a tap maps to the
					// filtered row.
					listsb = SZ.getRss(selpath + "&key=" + key.getText());
					lv.setAdapter(new XJbase(XJadd.this, listsb));
				}
				return false;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long arg3) {
				// f1 fills the device code sb, which save requires, and f2 fills its name; the
				// picker then closes.
				Xmllist xml = listsb.get(position);
				sb.setText(xml.getf1());
				sbmc.setText(xml.getf2());
				dialog.dismiss();
			}
		});
	}
}
