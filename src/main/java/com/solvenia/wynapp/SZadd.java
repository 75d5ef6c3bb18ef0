/*
 * Records one income or expense entry: a date (today by default, changed through a
 * DatePickerDialog), a type chosen with two radio buttons, an item, an amount and a note. Save
 * requires the item and the amount. It then posts the fields, with the signed-in user name, to
 * WY.asp savesz for the selected community, and shows the server's reply in a dialog whose button
 * closes the form.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

// 收支登记
public class SZadd extends Activity {
	private RadioButton opt1,opt2;
	private TextView rq;
	private EditText xm,je,bz;
	private Button save,back;
	/**
	 * Last picked date. mMonth is 0-based, and the picker reopens at these values.
	 */
	public int mYear,mMonth,mDay;

	/**
	 * Writes the picked date back to rq, padded by SZ.padDate; this is the text sent as rq on
	 * save.
	 */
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
		setContentView(R.layout.szadd);
		setTitle("收支登记");
		final Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);

		rq = (TextView)findViewById(R.id.rq);
		opt1 = (RadioButton)findViewById(R.id.opt1);
		opt2 = (RadioButton)findViewById(R.id.opt2);
		xm = (EditText)findViewById(R.id.xm);
		je = (EditText)findViewById(R.id.je);
		bz = (EditText)findViewById(R.id.bz);
		save = (Button)findViewById(R.id.Cmdsave);
		back = (Button)findViewById(R.id.Cmdback);

		// Income is the default type.
		opt1.setChecked(true);
		String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")
		.append(mDay).append("").toString();
		rq.setText(days);
		rq.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				new DatePickerDialog(SZadd.this,onDateSetListener,mYear,mMonth,mDay).show();
			}
		});

		save.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The item is checked before the amount, so when both are empty only the item
				// message appears.
				if (TextUtils.isEmpty(xm.getText()))
				{ showDialog("提示","项目未录入！");}
				else if (TextUtils.isEmpty(je.getText()))
				{ showDialog("提示","金额未录入！");}
				else{
					MyApplication app = (MyApplication) getApplication();
					String path = SZ.APIurl + "WY.asp?cmd=savesz" + SZ.Loginstr + "&xq=" + SZ.Selxq;
					Map<String, String> params = new HashMap<String, String>();
					params.put("rq", rq.getText().toString());
					// Only a checked opt2 sends 支出; any other state sends 收入.
					params.put("lx", opt2.isChecked() ? "支出" : "收入");
					params.put("xm", xm.getText().toString());
					params.put("je", je.getText().toString());
					params.put("bz", bz.getText().toString());
					// The user name comes from MyApplication, not from SZ.
					params.put("user", app.getUsername());
					// Posts synchronously and shows whatever text the server returns.
					String strResult = HttpUtils.submitPostData(path, params, "utf-8");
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
	 * Only closes the message, leaving the form as it is so the entry can be corrected.
	 */
	private void showDialog(String title,String mess)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Its button also finishes the activity, so the form closes once the server's reply has been
	 * read.
	 */
	private void showDialog2(String title,String mess)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
