/*
 * Shows a company income and expense summary list for SZ.Selxq between the two dates in the rq1
 * and rq2 boxes. onCreate fills both boxes with today's date, builds the base query path from the
 * stored "http" preference, and wires the buttons. Tapping a box records in rqindex which box the
 * shared onDateSetListener should update. The find button appends both dates to the path, fetches
 * and parses the XML through getRss, and binds the rows with Menushowbase, while find2 passes the
 * same dates on to SZMXcls. mYear, mMonth and mDay hold the last chosen date, so every picker
 * opens on it.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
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

public class SZcls extends ListActivity {
	/**
	 * Rows from the last find; this stays null until find is first pressed.
	 */
	private List<Xmllist> list = null;
	/**
	 * mMonth is zero-based, as Calendar returns it, so every displayed value adds 1.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	private TextView rq1;
	private TextView rq2;
	private Button  find;
	private Button  find2;
	private Button  back; 
	private ImageView add;
    public String path;
    public String usr;
    public String pws;
    /**
     * rq1's click listener sets this to 1 and rq2's sets it to 2; onDateSet writes to rq1 only
     * when it is 1, and otherwise to rq2.
     */
    public int rqindex;//日期事件类别否则为2	
    Preferences prefer;
    SharedPreferences preference;
	 
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		    
	    setContentView(R.layout.szlist);
	    this.setTitle(SZ.Selxq+" - 公司内部收支统计");
	     
		final Calendar ca = Calendar.getInstance();  
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);	  

	    rq1 = (TextView) findViewById(R.id.rq1);//日期选择框
	    rq2 = (TextView) findViewById(R.id.rq2);//日期选择框
	    
	    find = (Button) findViewById(R.id.Cmdfind);
	    find2 = (Button) findViewById(R.id.Cmdfind2);
	    back = (Button) findViewById(R.id.Cmdback);
	    add = (ImageView) findViewById(R.id.Cmdadd);

	   // 设置日期框显示的日期
	   String days = new StringBuffer().append(mYear).append("-").append(mMonth+1).append("-").append(mDay).append("").toString();
	   rq1.setText(days);	
	   rq2.setText(days);

	   MyApplication app = (MyApplication) getApplication();
	   usr = app.getUsername();
	   pws=app.getPass();

	   preference = getSharedPreferences("wyset", MODE_PRIVATE);
	   Map<String, String> map = new HashMap<String, String>();  
	   map.put("http", preference.getString("http", "")); 
	   // With no stored "http" value the prefix is empty and the path starts at HZ.asp; the date
	   // range is appended for each search when find is pressed.
	   path = map.get("http") +"HZ.asp?cmd=loadsz" + SZ.Loginstr+"&xq="+SZ.Selxq;

	   rq1.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		    rqindex =1;
			// Both boxes share one picker listener, and the picker opens on the last chosen date
			// rather than on the date in this box.
			new DatePickerDialog(SZcls.this, onDateSetListener, mYear,
			mMonth, mDay).show();
		  }	
        });
	  
	   rq2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    rqindex =2;
				new DatePickerDialog(SZcls.this, onDateSetListener, mYear,
				mMonth, mDay).show();
			  }	
	        });
	  
	  find.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 // The fetch and parse run inside the click handler, so the screen waits until
				 // getRss returns; on failure getRss yields an empty list and the adapter shows no
				 // rows.
				 list = getRss(path + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText());
				 setListAdapter(new Menushowbase(SZcls.this, list)); 
			  }	
	        });
	  
	  find2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    Intent SZMX = new Intent();
				SZMX.setClass(SZcls.this, SZMXcls.class);
		        Bundle b = new Bundle();
			    // The detail screen receives exactly the text shown in the boxes, under the keys
			    // loadrq1 and loadrq2.
			    b.putString("loadrq1",rq1.getText().toString());	 
			    b.putString("loadrq2",rq2.getText().toString());	 
				SZMX.putExtras(b);
				startActivityForResult(SZMX, 0);			    
			  }	
	        });
	  
	  back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SZcls.this.finish();
			  }	
	        });
	  
	  add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SZ.OpenForm(SZcls.this, SZadd.class);
			  }	
	        });
   }
	    // 日期修改事件
	    private DatePickerDialog.OnDateSetListener onDateSetListener = 
	    new DatePickerDialog.OnDateSetListener() {
	    	// Holds the last formatted string; the four branches differ only in whether the
	    	// 1-based month and the day get a leading zero below 10, so month index 2 and day 5
	    	// give -03-05.
	    	String days;
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				   // Storing the pick makes the next dialog, for either box, open on it.
				   mYear = year; 
				   mMonth = monthOfYear; 
				   mDay = dayOfMonth;             
				   if(mMonth+1 < 10){
					   if ( mDay < 10){
					   days = new StringBuffer().append(mYear)
				       .append("-").append("0").append(mMonth + 1)
					   .append("-").append("0").append(mDay).append("")
				       .toString(); 
					   }else{
					   days = new StringBuffer().append(mYear)
					   .append("-").append("0").append(mMonth + 1)
					   .append("-").append(mDay).append("")
					   .toString(); 
					   }
				   }else{
					   if ( mDay < 10){
					   days = new StringBuffer().append(mYear)
					   .append("-").append(mMonth + 1)
					   .append("-").append("0").append(mDay).append("")
					   .toString(); 
					   }else{
					   days = new StringBuffer().append(mYear)
					   .append("-").append(mMonth + 1)
					   .append("-").append(mDay).append("")
					   .toString(); 
					   }
				   }
				   if(rqindex == 1 ){rq1.setText(days); }else{rq2.setText(days); }

			}
};

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	  Xmllist xmllist = list.get(position);
	}
	
    // 解析网站数据
    private List<Xmllist> getRss(String path) { 
    	// The list is created before anything can throw, so a bad URL, network error or parse
    	// error shows a toast and returns this empty list instead of null; on success
    	// getParsedData replaces it.
    	List<Xmllist> result = null;
		try {
			result = new ArrayList<Xmllist>();
			URL url = new URL(path);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        
	        XmlHandler myExampleHandler = new XmlHandler();
	        //将myExampleHandler作为内容处理器，
	        //一旦解析到一个新元素或者遇到元素的结束等，则调用对象myExampleHandler里面的方法
	        xr.setContentHandler(myExampleHandler); 
	        // try-with-resources closes the stream whether parsing succeeds or throws.
	        try (InputStream in = url.openStream()) {
	        	xr.parse(new InputSource(in));
	        }
	        //通过getParsedData()方法取出解析后的数据
	        result = myExampleHandler.getParsedData();
		} catch (Exception e) {
			 SZ.showToast(SZcls.this,""+e);
		}

     return result;
   	} 

    private void showDialog(String title, String mess) {
   	 new AlertDialog.Builder(SZcls.this)
		.setTitle(title)
		.setMessage(mess)
		.setNegativeButton("返回",
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
						
					}
		}).show();
   }
 	  		
}
