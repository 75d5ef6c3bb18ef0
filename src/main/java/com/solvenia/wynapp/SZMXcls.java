package com.solvenia.wynapp;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * 收支明细: income and expense entries of a date range. SZcls always sends loadrq1/loadrq2, so the
 * list loads at once; Find reloads after the dates change.
 */
public class SZMXcls extends ListActivity {
	private Button find;
	private Button back;
	private TextView rq1;
	private TextView rq2;

	public int mYear;
	public int mMonth;
	public int mDay;
	public int rqindex;

	public String path;
	private List<Xmllist> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hz1form);

		this.setTitle(SZ.Selxq + " - 收支明细");
		Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);
		rq1 = (TextView) findViewById(R.id.rq1);
		rq2 = (TextView) findViewById(R.id.rq2);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);

		Bundle b = getIntent().getExtras();
		rq1.setText(b.getString("loadrq1"));
		rq2.setText(b.getString("loadrq2"));

		path = SZ.APIurl + "HZ.asp?cmd=loadszmx" + SZ.Loginstr + "&xq=" + SZ.Selxq;
		list = SZ.getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText());
		setListAdapter(new Menushowbase(this, list));

		rq1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rqindex = 1;
				new DatePickerDialog(SZMXcls.this, onDateSetListener, mYear, mMonth, mDay).show();
			}
		});

		rq2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rqindex = 2;
				new DatePickerDialog(SZMXcls.this, onDateSetListener, mYear, mMonth, mDay).show();
			}
		});

		//查询的监听事件
		find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list = SZ.getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText());
				setListAdapter(new Menushowbase(SZMXcls.this, list));
			}
		});

		//返回的监听事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			String days;
			if ((mMonth + 1) < 10) {
				if (mDay < 10) {
					days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append("0").append(mDay).append("").toString();
				} else {
					days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append(mDay).append("").toString();
				}
			} else {
				if (mDay < 10) {
					days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append("0").append(mDay).append("").toString();
				} else {
					days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();
				}
			}

			if (rqindex == 1) {
				rq1.setText(days);
			} else {
				rq2.setText(days);
			}
		}
	};
}
