package com.solvenia.wynapp;

import android.os.Bundle;

/**
 * 收支明细: income and expense entries of a date range. SZcls always sends loadrq1/loadrq2, so the
 * list loads at once; Find reloads after the dates change.
 */
public class SZMXcls extends DQcls {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		rq1.setText(b.getString("loadrq1"));
		rq2.setText(b.getString("loadrq2"));
		find.performClick();
	}

	@Override
	protected String getCmd() {
		return "loadszmx";
	}

	@Override
	protected String getTitleText() {
		return "收支明细";
	}
}
