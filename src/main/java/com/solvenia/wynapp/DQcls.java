/*
 * Presets two date fields to today; tapping either one opens a date picker that writes back into
 * the field named by rqindex. Find requests path with rq1 and rq2 and shows the rows with
 * Menushowbase, and nothing loads until Find is pressed. Both pickers share mYear, mMonth and
 * mDay. Subclasses only change getCmd and getTitleText, which onCreate reads once to build the
 * title and the path.
 */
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
 * 到期统计: leases whose end date falls between the picked start and end dates. SZMXcls lists its
 * report the same way.
 */
public class DQcls extends ListActivity {
	protected Button find;
	private Button back;
	protected TextView rq1;
	protected TextView rq2;

	public int mYear;
	public int mMonth;
	public int mDay;
	/**
	 * Set to 1 or 2 by the field that was tapped, so the shared date listener knows which field to
	 * fill.
	 */
	public int rqindex;

	public String path;
	private List<Xmllist> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hz1form);

		this.setTitle(SZ.Selxq + " - " + getTitleText());
		Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);
		rq1 = (TextView) findViewById(R.id.rq1);
		rq2 = (TextView) findViewById(R.id.rq2);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);

		// Calendar months count from 0, so 1 is added; this start-up text is built directly, while
		// picked dates go through SZ.padDate.
		String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();
		rq1.setText(days);
		rq2.setText(days);

		// Built once from getCmd(), so an override must not depend on state set later in onCreate.
		path = SZ.APIurl + "HZ.asp?cmd=" + getCmd() + SZ.Loginstr + "&xq=" + SZ.Selxq;

		rq1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rqindex = 1;
				// The picker opens on the last date picked in either field, or on today if none
				// has been picked yet.
				new DatePickerDialog(DQcls.this, onDateSetListener, mYear, mMonth, mDay).show();
			}
		});

		rq2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rqindex = 2;
				new DatePickerDialog(DQcls.this, onDateSetListener, mYear, mMonth, mDay).show();
			}
		});

		//查询的监听事件
		find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dates are sent exactly as the two fields show them.
				list = SZ.getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText());
				setListAdapter(new Menushowbase(DQcls.this, list));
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

	protected String getCmd() {
		return "loaddq";
	}

	protected String getTitleText() {
		return "到期统计";
	}

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Keeping the picked date here makes the next picker, for either field, open on it.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			String days = SZ.padDate(mYear, mMonth, mDay);

			if (rqindex == 1) {
				rq1.setText(days);
			} else {
				rq2.setText(days);
			}
		}
	};
}
