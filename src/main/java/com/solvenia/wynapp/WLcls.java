/*
 * Lists the visitors of the selected community for a date range and a keyword. The query URL is
 * fixed in path during onCreate. The list loads once there for today's range, and again on each
 * Find or Enter in the key box, which rebuilds the HZshowbase adapter over a new list. Both date
 * fields share one picker listener, and rqindex, set by whichever field was tapped, decides which
 * field gets the padded date.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

// 外来人员列表
public class WLcls extends ListActivity {
	private List<Xmllist> list = null;
	private EditText key;
	private TextView rq1,rq2;
	private Button find,back;
	/**
	 * Picker state shared by both date fields: the last picked date, so each picker opens at it,
	 * and rqindex, which names the field that receives it.
	 */
	public int mYear,mMonth,mDay,rqindex;
	public String path;

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
						mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String days = SZ.padDate(mYear, mMonth, mDay);
			if(rqindex==1){rq1.setText(days);}
			else{rq2.setText(days);}
			}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yjlist);
		setTitle(SZ.Selxq + " - 外来人员");
		final Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);
		rq1 = (TextView) findViewById(R.id.rq1);
		rq2 = (TextView) findViewById(R.id.rq2);
		key = (EditText) findViewById(R.id.key);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		ListView lv1 = (ListView) findViewById(android.R.id.list);
		// The no_data view appears whenever the query returns no rows.
		lv1.setEmptyView(findViewById(R.id.no_data));

		String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")
		.append(mDay).append("").toString();
		rq1.setText(days);
		rq2.setText(days);

		// Built once; each query appends the two dates and the key text as they stand in the
		// fields.
		path = SZ.APIurl + "FHlist.asp?cmd=listwl" + SZ.Loginstr + "&xq=" + SZ.Selxq;

		// The first load uses today for both ends of the range and an empty key.
		list = SZ.getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + key.getText());
		setListAdapter(new HZshowbase(this, list));

		rq1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rqindex=1;
				new DatePickerDialog(WLcls.this,onDateSetListener,mYear,mMonth,mDay).show();
			}
		});

		rq2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				rqindex=2;
				new DatePickerDialog(WLcls.this,onDateSetListener,mYear,mMonth,mDay).show();
			}
		});

		key.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){
				// Enter runs the same query as Find. Returning false leaves the key event to the
				// text box as well.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					find.performClick();
				}
			return false;}
		});

		find.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// list is reassigned together with the adapter, so onListItemClick indexes the
				// rows that are on screen.
				list = SZ.getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + key.getText());
				setListAdapter(new HZshowbase(WLcls.this, list));
			}
		});

		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onListItemClick(ListView l,View v,int position,long id) {
		Xmllist xml = list.get(position);
		// The row's f1 becomes the dialog title and f5 the message.
		showDialog(xml.getf1(), xml.getf5());
	}

	private void showDialog(String title,String mess)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setPositiveButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
