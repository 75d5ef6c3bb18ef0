/*
 * Lists repair records for SZ.Selxq, filtered by two dates, a search key and a status label. A
 * status change, Enter in the key field and the find button each rebuild the same query on path
 * and replace both list and adapter with freshly parsed rows. Both date fields share one picker
 * callback that writes to whichever field rqindex names. The add buttons start WXadd with blank
 * extras, and tapping a row with a non-empty f9 opens WXTab for that record.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WXcls extends ListActivity {
    /**
     * Rows behind the current adapter; always reassigned with it so onListItemClick reads the rows
     * shown.
     */
    private List<Xmllist> list = null;
    public ListView lv1;
    private EditText key;
    private TextView rq1,rq2;
    private Button add,find,back;
    private ImageView add2;
    /**
     * rqindex 1 sends the next picked date to rq1 and any other value to rq2; each date field's
     * tap sets it before opening the picker.
     */
    public int mYear,mMonth,mDay,rqindex;
    /**
     * sel is the status label sent as zt; path is the base list URL, set once in onCreate.
     */
    public String liststr,sel,path,sj;
    public RadioButton rb;
	public RadioGroup rg;
	Preferences prefer;
    SharedPreferences preference;
	public String usr,pws;
    
    /**
     * Formats the picked date with two-digit month and day and writes it to the field rqindex
     * selects.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String days;
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// For example, monthOfYear 0 with dayOfMonth 15 gives month "01" and day "15";
			// monthOfYear 10 with day 3 gives "11" and "03".
			if(mMonth+1<10)
			{
				if(mDay<10){days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-")
				.append("0").append(mDay).append("").toString();} 
				else
				{days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-")
				.append(mDay).append("").toString();}
			}
			else
			{
				if(mDay<10){
			    	days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")
				.append("0").append(mDay).append("").toString();}
				else
				{days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")
				.append(mDay).append("").toString();}
			}
			// rqindex 2, or the unset value 0, falls through to rq2.
			if(rqindex==1){rq1.setText(days);}
			else{rq2.setText(days);}
			}
    };
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxlist);
        setTitle(SZ.Selxq + " - 报修记录");
        final Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        rq1 = (TextView) findViewById(R.id.rq1);
        rq2 = (TextView) findViewById(R.id.rq2);
		key = (EditText) findViewById(R.id.key);
		add = (Button) findViewById(R.id.Cmdadd);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		add2 = (ImageView) findViewById(R.id.Cmdadd2);
		lv1 = (ListView) findViewById(android.R.id.list);
		// The no_data view appears whenever the adapter is empty, including after a failed fetch.
		lv1.setEmptyView(findViewById(R.id.no_data));
    		
		// Both fields start at today with the month shifted from zero-based and no padding.
		String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")
		.append(mDay).append("").toString();
		rq1.setText(days);
		rq2.setText(days);
		
		// Split on commas into five radio buttons; the label text itself is what gets sent as zt.
		liststr = "已登记,已受理,维修中,已完结,全部";
    	RadioGroup group = (RadioGroup) findViewById(R.id.optgroup);
    	String[] OText = liststr.split(",");
    	for (int i=0;i<OText.length;i++)
    	{
    		RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
    		tempButton.setText(OText[i]);
    		group.addView(tempButton,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    		// The first button is checked before the change listener is attached, so no fetch
    		// fires here; sel is set to the same label below and the first load follows once path
    		// exists.
    		if (i==0){tempButton.setChecked(true);}   		
    	}	
    	
    	sel = "已登记";
    	rg = (RadioGroup) findViewById(R.id.optgroup);
        // 为RadioGroup绑定事件
        rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
   			public void onCheckedChanged(RadioGroup radioGroup, int checkdId) {
   			// checkdId is the id of the newly checked button, whose text becomes sel before the
   			// list reloads.
   			rb = (RadioButton) findViewById(checkdId);
   			sel = rb.getText().toString();
            // Only the key is URL-encoded; dates and status are appended as they are.
            list = getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText()  + "&key=" + Uri.encode(key.getText().toString()) + "&zt=" + sel);
	    	setListAdapter(new HZshowbase(WXcls.this, list));
   			}
   		});
        
        MyApplication app = (MyApplication) getApplication();
        usr = app.getUsername();
        pws = app.getPass();
        
        preference = getSharedPreferences("wyset", MODE_PRIVATE);
		
        Map<String, String> map = new HashMap<String, String>();
        map.put("http", preference.getString("http", ""));
                
        // path is assigned after the listener is registered, but that listener runs only on later
        // user taps, by which time path is set.
        path = map.get("http") + "FHlist.asp?cmd=listwx" + SZ.Loginstr + "&xq="+ SZ.Selxq;
        
        // First load: today for both dates, an empty key and the first status.
        list = getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + Uri.encode(key.getText().toString()) + "&zt=" + sel);
    	setListAdapter(new HZshowbase(this, list));
        

        rq1.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
        			rqindex=1;
        			new DatePickerDialog(WXcls.this,onDateSetListener,mYear,mMonth,mDay).show();
        	}
        });
        
        rq2.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
        			rqindex=2;
        			new DatePickerDialog(WXcls.this,onDateSetListener,mYear,mMonth,mDay).show();
        	}
        });
        
    	key.setOnKeyListener(new OnKeyListener(){
    		public boolean onKey(View v, int keyCode, KeyEvent event){
    				// Logs every key code that reaches the field.
    				Log.d("key", String.valueOf(keyCode));
    			    if(keyCode == KeyEvent.KEYCODE_ENTER){
    			    	list = getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + Uri.encode(key.getText().toString()) + "&zt=" + sel);
	    		        setListAdapter(new HZshowbase(WXcls.this, list));
    			}
    		// Returning false lets the EditText handle the key as usual.
    		return false;}
    	});
    	
    	find.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			list = getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText()  + "&key=" + Uri.encode(key.getText().toString()) + "&zt=" + sel);
	    		setListAdapter(new HZshowbase(WXcls.this, list));
    		}    		
    	});
    	
    	back.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
				finish();
				}
		});
    	
		//跳转登记报修
        add.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			// Starts WXadd with the four extras it reads, all empty, so its form begins blank;
    			// request code 0.
    			Intent WX = new Intent();
    			WX.setClass(WXcls.this, WXadd.class);
    			Bundle b = new Bundle();
    			b.putString("fh", "");
    			b.putString("xm", "");
    			b.putString("lxdh", "");
    			b.putString("wz", "");
    			WX.putExtras(b);
    			startActivityForResult(WX, 0);
				}
		});
    	
        add2.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			// Reuses add's handler through performClick.
    			add.performClick();
			}
        });
        
    	
    }
    
    /**
     * Rows whose f9 is empty do nothing; others open WXTab with id from f9, dh from f8 and fh from
     * f1.
     */
    @Override
    public void onListItemClick(ListView l,View v,int position,long id) {
    	Xmllist xml = list.get(position);
    	if (!(xml.getf9().equals(""))) {
    		Intent intent = new Intent();
        	intent.setClass(WXcls.this, WXTab.class);
    		Bundle ba = new Bundle();
    	    ba.putString("id", xml.getf9());
    	    ba.putString("dh",xml.getf8());
    	    ba.putString("fh",xml.getf1());    	    
    	    intent.putExtras(ba);
    	    startActivityForResult(intent, 0);
    	}
    	}
    
  //xml解析
    private List<Xmllist> getRss(String path) {
		// Same parsing as in WXadd: on any exception a toast shows only the exception text and
		// this empty list is returned, which brings up the no_data view.
		List<Xmllist> result = new ArrayList<Xmllist>();
		try {
			URL url = new URL(path);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result = myExampleHandler.getParsedData();
		} catch (Exception e) {
			SZ.showToast(this, "" + e);
		}

		return result;
	}
    
    private void showDialog(String title,String mess)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton(sj,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (sj.length()>0){
						Intent callsj = new Intent("android.intent.action.DIAL");
            			Uri data = Uri.parse("tel:" + sj);
            			callsj.setData(data);
            			startActivity(callsj);
            			}
						  }
				}).setPositiveButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//do nothing
					  }
				}).show();
	}
    
}
