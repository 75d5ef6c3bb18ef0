/*
 * Screen that asks a server for a summary over a date range and lists the rows it returns.
 * onCreate builds the base request URL from the "http" entry of the "wyset" preferences plus SZ
 * values, puts today's date in both date fields, and wires the buttons. Tapping either date field
 * stores which field it was in rqindex and opens a picker that reports to one shared listener. The
 * query button appends both field texts to the URL, parses the XML reply with getRss and gives the
 * rows to the list adapter.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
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

public class HZ1cls extends ListActivity {
	private Button find;
	private Button back;
	private TextView rq1;
	private TextView rq2;
	public String usr;
    public String pws;
    Preferences prefer;
    SharedPreferences preference;
    
    /**
     * These hold the date the picker shows when it opens. They start at today and are overwritten
     * by each pick, so both fields reopen at the last date chosen in either one. mMonth counts
     * from 0, as Calendar and DatePicker do.
     */
    public int mYear;
    public int mMonth;
    public int mDay;
	/**
	 * Tells the shared date listener which field to write: 1 means rq1, and any other value means
	 * rq2.
	 */
	public int rqindex;
	
    public String path;
    /**
     * Rows from the latest query, the same list given to the adapter, so a row position indexes it
     * directly. Null until the first query.
     */
    private List<Xmllist> list = null;
    
    @Override	
    public void onCreate(Bundle savedInstanceState) {	
    	super.onCreate(savedInstanceState);	
    	setContentView(R.layout.hz1form);
        
        this.setTitle(SZ.Selxq + " - 基本收费汇总");
    	Calendar ca = Calendar.getInstance();    
    	mYear = ca.get(Calendar.YEAR);    
    	mMonth = ca.get(Calendar.MONTH);    
    	mDay = ca.get(Calendar.DAY_OF_MONTH);
    	rq1 = (TextView) findViewById(R.id.rq1); 
    	rq2 = (TextView) findViewById(R.id.rq2); 
        find = (Button) findViewById(R.id.Cmdfind);
        back = (Button) findViewById(R.id.Cmdback);       
        
        String days;    
    	// The month is shifted by one because Calendar.MONTH counts from 0. No zero padding is
    	// added here, unlike dates from the picker, so a day 5 in March shows as -3-5 rather than
    	// -03-05.
    	days = new StringBuffer().append(mYear).append("-").append(    
    					(mMonth + 1)).append("-").append(mDay).append("")    
    					.toString();    
        rq1.setText(days);    
        rq2.setText(days);    

        MyApplication app = (MyApplication)getApplication();
        this.usr = app.getUsername();
    	this.pws = app.getPass();
 	   	preference = getSharedPreferences("wyset",
                MODE_PRIVATE);
 	   	
 	   	Map<String, String> map = new HashMap<String, String>(); 
        map.put("http", preference.getString("http", "")); 
        // The base comes from stored settings and is "" if unset. That leaves a URL with no
        // protocol, which new URL rejects inside getRss, so the query shows a toast and returns an
        // empty list.
        path = map.get("http") + "HZ.asp?cmd=loadhz1" + SZ.Loginstr + "&xq=" + SZ.Selxq;            	      
        
    	
    	rq1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rqindex = 1;
				new DatePickerDialog(HZ1cls.this, onDateSetListener, mYear, mMonth,    
						mDay).show();    
			}
		});
	
	     rq2.setOnClickListener(new View.OnClickListener() {	
			@Override	
			public void onClick(View v) {	
				rqindex = 2;
				new DatePickerDialog(HZ1cls.this, onDateSetListener, mYear, mMonth,    
						mDay).show();    
			};
   	
   	
	    });	
         
	 
       //查询的监听事件
    	find.setOnClickListener(new View.OnClickListener() {	
   			@Override	
   			public void onClick(View v) {	
   				// The field texts are sent as displayed, so the server gets the unpadded form from
   				// onCreate or the padded form from the picker.
   				list = getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText());
				setListAdapter( new Menushowbase(HZ1cls.this, list));
   				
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

    @Override    
    public void onListItemClick(ListView l, View v, int position, long id) {    
    	Xmllist xmllist = this.list.get(position);    
    }    

    /**
     * Never returns null. Any failure, from the URL, the network or the parse, is shown as a toast
     * and gives an empty list.
     */
    private List<Xmllist> getRss(String path) {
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
			
			// Reached only when the parse completes; otherwise result stays the empty list created
			// above.
			result = myExampleHandler.getParsedData();
		} catch (Exception e) {
			SZ.showToast(this, e + "");
		}

		return result;
	}
    
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {	
		@Override	
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {	
			mYear = year;	
			mMonth = monthOfYear;	
			mDay = dayOfMonth;	
						
							
			String days;
			// Pads a month or day below 10 with a leading zero. For example, monthOfYear 2 and
			// dayOfMonth 5 give 03 and 05, while monthOfYear 11 and dayOfMonth 20 give 12 and 20.
			if ((mMonth + 1) < 10) {
				if (mDay < 10) {
					days = new StringBuffer().append(mYear).append("-").append(
							"0").append((mMonth + 1)).append("-").append("0").append(mDay)
							.append("").toString();
				} else {
					days = new StringBuffer().append(mYear).append("-").append(
							"0").append((mMonth + 1)).append("-").append(mDay).append("")
							.toString();
				}
			} else {
				if (mDay < 10) {
					days = new StringBuffer().append(mYear).append("-").append(
							(mMonth + 1)).append("-").append("0").append(mDay)
							.append("").toString();
				} else {
					days = new StringBuffer().append(mYear).append("-").append(
							(mMonth + 1)).append("-").append(mDay).append("")
							.toString();
				}
			}		
			
			// The picker was opened by the field named in rqindex, so the formatted date goes back
			// to that field.
			if (rqindex == 1) {
				rq1.setText(days);	
			}
			else {
				rq2.setText(days);
			}
	 	   }	

	}; 
 	/**
 	 * Shows a message with one button; its handler is empty, so tapping it only closes the dialog.
 	 */
 	private void showDialog( String title, String mess){
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(mess)
			.setNegativeButton("返回",
				new DialogInterface.OnClickListener(){//添加取消
					@Override
					public void onClick(DialogInterface dialog, int which) {
				
					}
				}	
			)
			.show(); 
	}
}
